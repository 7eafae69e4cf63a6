/*
 * Checks DesCipher against the JDK's DES/ECB/NoPadding on three published vectors and 200 seeded
 * random key and block pairs, and decrypts each result back to the plaintext. Checks DesxCipher by
 * rebuilding each DESX block from the JDK's DES and two XORs with slices of the 24-byte key. Both
 * tests also confirm that init refuses a key of the wrong size or kind.
 */
package com.rsa.jcm.ec;

import static org.junit.Assert.*;

import com.rsa.crypto.InvalidKeyException;
import com.rsa.crypto.Key;
import com.rsa.crypto.PasswordKey;
import java.util.Arrays;
import java.util.Random;
import javax.crypto.spec.SecretKeySpec;
import org.junit.Test;

//---------------------------------------------------------------------------
// DES against FIPS 81 / SP 800-17 answers and the JDK's DES, and
// DESX against the whitening and DES computed beside it.
//---------------------------------------------------------------------------

public class DesCipherTest
{
    /**
     * Decodes two hex characters per byte; if the string has an odd length, its last character is
     * dropped.
     */
    static byte[] h (String s)
    {
        byte[] b = new byte [s.length () / 2];
        for (int i = 0; i < b.length; i++)
            b [i] = (byte) Integer.parseInt (s.substring (2 * i, 2 * i + 2), 16);
        return b;
    }

    static KeyMaterial key (byte[] k)
    {
        return new KeyMaterial (null, k, 0, k.length);
    }

    static byte[] jdkDes (byte[] k, byte[] in, int off) throws Exception
    {
        javax.crypto.Cipher c = javax.crypto.Cipher.getInstance ("DES/ECB/NoPadding");
        // SecretKeySpec takes only bytes 0 to 7, so a 24-byte DESX key gives the JDK just its DES
        // part.
        c.init (javax.crypto.Cipher.ENCRYPT_MODE, new SecretKeySpec (k, 0, 8, "DES"));
        return c.doFinal (in, off, 8);
    }

    static byte[] xor (byte[] a, int aOff, byte[] b, int bOff)
    {
        byte[] r = new byte [8];
        for (int i = 0; i < 8; i++)
            r [i] = (byte) (a [aOff + i] ^ b [bOff + i]);
        return r;
    }

    /**
     * Mode 1 is the encrypting mode in these tests. A test fails unless init throws
     * InvalidKeyException.
     */
    static void refused (BlockCipher c, Key k)
    {
        try
        {
            c.init (1, k, null);
            fail ();
        }
        catch (InvalidKeyException expected) { }
    }

    @Test
    public void desKnownAnswersAndJdk () throws Exception
    {
        // key, plaintext, ciphertext: FIPS 81 appendix B, SP 800-17 variable plaintext and key
        String[] v = { "0123456789abcdef", "4e6f772069732074", "3fa40e8a984d4815",
                       "0101010101010101", "8000000000000000", "95f8a5e5dd31d900",
                       "8001010101010101", "0000000000000000", "95a8d72813daa94d" };
        Random rnd = new Random (1);
        DesCipher des = new DesCipher ();
        byte[] out = new byte [10], back = new byte [8];
        // Random bytes are drawn even in the first three passes, so the random cases that follow
        // come out the same whether or not the vectors replace them.
        for (int i = 0; i < 3 + 200; i++)
        {
            byte[] k = new byte [8], p = new byte [8];
            rnd.nextBytes (k);
            rnd.nextBytes (p);
            if (i < 3)
            {
                k = h (v [3 * i]);
                p = h (v [3 * i + 1]);
                // This checks the JDK itself against the published answer before that answer is
                // used as the reference.
                assertArrayEquals (h (v [3 * i + 2]), jdkDes (k, p, 0));
            }
            des.init (1, key (k), null);
            // Writing at offset 2 of a 10-byte buffer checks that the output offset is honoured.
            des.encryptBlock (p, 0, out, 2);
            byte[] c = Arrays.copyOfRange (out, 2, 10);
            assertArrayEquals (jdkDes (k, p, 0), c);
            des.init (2, key (k), null);
            des.decryptBlock (c, 0, back, 0);
            assertArrayEquals (p, back);
        }
        // A 7-byte key and a password key must both be refused.
        refused (des, key (new byte [7]));
        refused (des, new PasswordKey ("password".toCharArray ()));
    }

    @Test
    public void desxWhitensAroundDes () throws Exception
    {
        Random rnd = new Random (2);
        byte[] k = new byte [24], p = new byte [16], c = new byte [16], back = new byte [16];
        rnd.nextBytes (k);
        rnd.nextBytes (p);
        DesxCipher desx = new DesxCipher ();
        desx.init (1, key (k), null);
        // Each 8-byte block at offsets 0 and 8 is encrypted on its own, so the second block does
        // not depend on the first.
        for (int off = 0; off < 16; off += 8)
        {
            desx.encryptBlock (p, off, c, off);
            // as the code uses them: bytes 16-23 are XORed in before DES, bytes 8-15 after
            assertArrayEquals (xor (jdkDes (k, xor (p, off, k, 16), 0), 0, k, 8), Arrays.copyOfRange (c, off, off + 8));
        }
        desx.init (2, key (k), null);
        for (int off = 0; off < 16; off += 8)
            desx.decryptBlock (c, off, back, off);
        assertArrayEquals (p, back);
        // A 16-byte key is too short for DESX, which needs 24 bytes.
        refused (desx, key (new byte [16]));
    }
}
