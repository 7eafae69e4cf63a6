/*
 * Tests EciesXorCipher built from a digest, an HMAC and ECDH on P-256 and K-163. Each message is
 * fed in two update calls and finished with doFinal. The tests cover round trips with and without
 * shared data, tampering refused with BadPaddingException, reuse for a second message and a public
 * key refused for decryption. The last test serializes a cipher in the middle of a message and
 * finishes the message after reading it back.
 */
package com.rsa.jcm.ec;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.rsa.crypto.AlgInputParams;
import com.rsa.crypto.BadPaddingException;
import com.rsa.crypto.InvalidKeyException;
import com.rsa.crypto.Key;
import com.rsa.crypto.KeyPair;
import com.rsa.crypto.SecureRandom;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Arrays;

import org.junit.Test;

public class EciesXorCipherTest
{
    /**
     * The message is longer than 32 bytes, one SHA-256 output, so the keystream spans more than
     * one digest block.
     */
    private static final byte[] MESSAGE = "a message longer than one SHA-256 block of keystream".getBytes ();

    private final CipherContext ctx = new CipherContext ();
    private final SecureRandom random = new SecureRandom ();

    private EciesXorCipher cipher (int opmode, Key key, AlgInputParams params)
    {
        // Each call builds fresh digest, HMAC and ECDH objects, so no state carries over between
        // ciphers. Mode 1 encrypts to a public key, and mode 2 decrypts with a private key.
        EciesXorCipher cipher = new EciesXorCipher (ctx, new DigestImpl (ctx), new HmacMac (ctx, new DigestImpl (ctx)),
            new ECDHKeyAgreement (ctx));
        cipher.init (opmode, key, params, random);
        return cipher;
    }

    private AlgInputParams sharedData (String data1, String data2)
    {
        AlgInputParams params = new AlgParamsImpl (ctx);
        params.set ("sharedData1", (data1 == null) ? null : data1.getBytes ());
        params.set ("sharedData2", (data2 == null) ? null : data2.getBytes ());
        return params;
    }

    // Feeds the input in two update calls, then finishes.
    private static byte[] run (EciesXorCipher cipher, byte[] input)
    {
        // The buffer is sized by getOutputSize for the whole input. The first update takes 5
        // bytes, so the input must be at least that long.
        byte[] output = new byte [cipher.getOutputSize (input.length)];
        int length = cipher.update (input, 0, 5, output, 0);
        length += cipher.update (input, 5, input.length - 5, output, length);
        length += cipher.doFinal (output, length);
        // Decryption writes fewer bytes than the buffer holds, so the result is cut to the count
        // actually produced.
        return Arrays.copyOf (output, length);
    }

    private static void assertRefused (EciesXorCipher cipher, byte[] input)
    {
        try
        {
            run (cipher, input);
            // Any change to the ciphertext, key or shared data must end in BadPaddingException;
            // returning normally fails the test.
            fail ();
        }
        catch (BadPaddingException expected)
        {
        }
    }

    // Round trip on a prime and a binary curve, with and without shared data.
    @Test
    public void roundTrip ()
    {
        for (String curve : new String[] { "P-256", "K-163" })
        {
            KeyPair pair = EcKeyTest.generate (ctx, curve);
            // The three cases are no parameters, both shared data values, and only sharedData2
            // with sharedData1 set to null.
            for (AlgInputParams params : new AlgInputParams[] { null, sharedData ("one", "two"), sharedData (null, "two") })
            {
                EciesXorCipher encryptor = cipher (1, pair.getPublic (), params);
                int size = encryptor.getOutputSize (MESSAGE.length);
                byte[] ciphertext = run (encryptor, MESSAGE);
                // For encryption the size that getOutputSize predicts must be exact.
                assertEquals (size, ciphertext.length);
                assertArrayEquals (curve, MESSAGE, run (cipher (2, pair.getPrivate (), params), ciphertext));
            }
        }
    }

    // A changed byte anywhere, the wrong key or other sharedData2 fails; the objects go on to a
    // second message.
    @Test
    public void tamperingAndReuse ()
    {
        KeyPair pair = EcKeyTest.generate (ctx, "P-256");
        AlgInputParams params = sharedData ("one", "two");
        EciesXorCipher encryptor = cipher (1, pair.getPublic (), params);
        assertEquals ("ECIES/XOR/SHA256/SHA256/ECDH", encryptor.getAlg ());
        byte[] ciphertext = run (encryptor, MESSAGE);
        // Flipping bit 4 of each byte in turn covers every part of the ciphertext.
        for (int i = 0; i < ciphertext.length; i++)
        {
            byte[] changed = ciphertext.clone ();
            changed [i] ^= 0x10;
            assertRefused (cipher (2, pair.getPrivate (), params), changed);
        }
        assertRefused (cipher (2, EcKeyTest.generate (ctx, "P-256").getPrivate (), params), ciphertext);
        // Only sharedData2 differs, which on its own must be enough for decryption to fail.
        assertRefused (cipher (2, pair.getPrivate (), sharedData ("one", "other")), ciphertext);

        EciesXorCipher decryptor = cipher (2, pair.getPrivate (), params);
        assertArrayEquals (MESSAGE, run (decryptor, ciphertext));
        // The same encryptor and decryptor handle a second message after finishing the first, with
        // no new init.
        byte[] second = run (encryptor, "second message".getBytes ());
        assertArrayEquals ("second message".getBytes (), run (decryptor, second));

        try
        {
            // init itself must refuse a public key for decryption.
            cipher (2, pair.getPublic (), params);
            fail ();
        }
        catch (InvalidKeyException expected)
        {
        }
    }

    /**
     * Round-trips a cipher through Java serialization in memory and returns the copy.
     */
    private static EciesXorCipher reload (EciesXorCipher cipher) throws Exception
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream ();
        ObjectOutputStream out = new ObjectOutputStream (bytes);
        out.writeObject (cipher);
        out.close ();
        return (EciesXorCipher) new ObjectInputStream (new ByteArrayInputStream (bytes.toByteArray ())).readObject ();
    }

    // A cipher serialized after update finishes the message once read back, both ways.
    @Test
    public void resumesAfterSerialization () throws Exception
    {
        KeyPair pair = EcKeyTest.generate (ctx, "P-256");
        AlgInputParams params = sharedData ("one", "two");

        EciesXorCipher encryptor = cipher (1, pair.getPublic (), params);
        // A null output buffer is passed, so the test relies on this update writing nothing.
        encryptor.update (MESSAGE, 0, 10, null, 0);
        EciesXorCipher resumed = reload (encryptor);
        byte[] ciphertext = new byte [resumed.getOutputSize (MESSAGE.length - 10)];
        resumed.doFinal (MESSAGE, 10, MESSAGE.length - 10, ciphertext, 0);

        EciesXorCipher decryptor = cipher (2, pair.getPrivate (), params);
        // After 70 bytes of ciphertext, the decryptor is serialized in the middle of its input,
        // and the copy must finish the message from the rest.
        decryptor.update (ciphertext, 0, 70, null, 0);
        resumed = reload (decryptor);
        byte[] plaintext = new byte [ciphertext.length];
        int length = resumed.doFinal (ciphertext, 70, ciphertext.length - 70, plaintext, 0);
        assertArrayEquals (MESSAGE, Arrays.copyOf (plaintext, length));
    }
}
