/*
 * Encrypts single 8-byte blocks with RC2Cipher and compares them with the table V and with the
 * JDK's RC2/ECB/NoPadding, then decrypts each block back. The table rows run first, then 100
 * random keys and bit counts from a seeded Random. Further tests check that reInit changes the
 * effective bits for the same key, and that an empty key and bit counts of 0 or 1025 are refused.
 * Keys are built by DesCipherTest.key and hex is parsed by DesCipherTest.h.
 */
package com.rsa.jcm.ec;

import static org.junit.Assert.*;

import com.rsa.crypto.InvalidAlgorithmParameterException;
import com.rsa.crypto.InvalidKeyException;
import java.util.Random;
import javax.crypto.spec.RC2ParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import org.junit.Test;

//---------------------------------------------------------------------------
// RC2 against RFC 2268 section 5 and the JDK's RC2, effective key bits.
//---------------------------------------------------------------------------

public class RC2CipherTest
{
    // effective bits, key, plaintext, ciphertext (RFC 2268 section 5)
    static final String[] V = {
        "63", "0000000000000000", "0000000000000000", "ebb773f993278eff",
        "64", "ffffffffffffffff", "ffffffffffffffff", "278b27e42e2f0d49",
        "64", "3000000000000000", "1000000000000001", "30649edf9be7d2c2",
        "64", "88", "0000000000000000", "61a8a244adacccf0",
        "64", "88bca90e90875a", "0000000000000000", "6ccf4308974c267f",
        "64", "88bca90e90875a7f0f79c384627bafb2", "0000000000000000", "1a807d272bbe5db1",
        "128", "88bca90e90875a7f0f79c384627bafb2", "0000000000000000", "2269552ab0f85ca6",
        "129", "88bca90e90875a7f0f79c384627bafb216f80a6f85920584c42fceb0be255daf1e",
        "0000000000000000", "5b78d3a43dfff1f1" };

    /**
     * Parameters with a null context that carry only effectiveKeyBits.
     */
    static AlgParamsImpl bits (int n)
    {
        AlgParamsImpl p = new AlgParamsImpl (null);
        p.set ("effectiveKeyBits", Integer.valueOf (n));
        return p;
    }

    /**
     * Encrypts one 8-byte block from offset 0 into a new array.
     */
    static byte[] enc (RC2Cipher rc2, byte[] p)
    {
        byte[] c = new byte [8];
        rc2.encryptBlock (p, 0, c, 0);
        return c;
    }

    @Test
    public void rfcVectorsAndJdk () throws Exception
    {
        RC2Cipher rc2 = new RC2Cipher ();
        Random rnd = new Random (3);
        javax.crypto.Cipher jdk = javax.crypto.Cipher.getInstance ("RC2/ECB/NoPadding");
        // V.length / 4 is 8 table rows, followed by 100 random cases.
        for (int i = 0; i < V.length / 4 + 100; i++)
        {
            // Random bit counts run from 1 to 1024 and random keys from 5 to 128 bytes. They are
            // drawn on every pass, and table rows then replace them with their own values.
            int n = 1 + rnd.nextInt (1024);
            byte[] k = new byte [5 + rnd.nextInt (124)], p = new byte [8], back = new byte [8];
            rnd.nextBytes (k);
            rnd.nextBytes (p);
            if (i < V.length / 4)
            {
                n = Integer.parseInt (V [4 * i]);
                k = DesCipherTest.h (V [4 * i + 1]);
                p = DesCipherTest.h (V [4 * i + 2]);
            }
            rc2.init (1, DesCipherTest.key (k), bits (n));
            byte[] c = enc (rc2, p);
            if (i < V.length / 4)
                assertArrayEquals (DesCipherTest.h (V [4 * i + 3]), c);
            // The JDK comparison runs only for keys of at least 5 bytes, so only the table's
            // one-byte key is left out.
            if (k.length >= 5)
            {
                jdk.init (javax.crypto.Cipher.ENCRYPT_MODE, new SecretKeySpec (k, "RC2"), new RC2ParameterSpec (n));
                assertArrayEquals (jdk.doFinal (p), c);
            }
            // Decrypting must restore the plaintext in every case.
            rc2.decryptBlock (c, 0, back, 0);
            assertArrayEquals (p, back);
        }
    }

    @Test
    public void reInitChangesEffectiveBits ()
    {
        // no params means 128 bits; reInit re-expands the same key; reInit(null) keeps the schedule
        byte[] zero = new byte [8];
        RC2Cipher rc2 = new RC2Cipher ();
        // V[25] is the key of the 128-bit row, the same key the row before it uses. With no params
        // the result must be that row's ciphertext V[27].
        rc2.init (1, DesCipherTest.key (DesCipherTest.h (V [25])), null);
        assertArrayEquals (DesCipherTest.h (V [27]), enc (rc2, zero));
        // Effective bits 64 on the same key must give the previous row's ciphertext V[23].
        rc2.reInit (bits (64));
        assertArrayEquals (DesCipherTest.h (V [23]), enc (rc2, zero));
        // reInit(null) keeps the 64-bit setting instead of going back to 128.
        rc2.reInit (null);
        assertArrayEquals (DesCipherTest.h (V [23]), enc (rc2, zero));
    }

    @Test
    public void badKeysAndBitsRefused ()
    {
        RC2Cipher rc2 = new RC2Cipher ();
        try
        {
            // An empty key is refused with InvalidKeyException.
            rc2.init (1, DesCipherTest.key (new byte [0]), null);
            fail ();
        }
        catch (InvalidKeyException expected) { }
        // 0 and 1025 lie just outside the 1 to 1024 range the random cases use.
        for (int n : new int[] { 0, 1025 })
        {
            try
            {
                rc2.init (1, DesCipherTest.key (new byte [8]), bits (n));
                fail ();
            }
            catch (InvalidAlgorithmParameterException expected) { }
        }
    }
}
