/*
 * Checks the module's AES-GCM cipher against fixed test vectors and against the JDK's
 * AES/GCM/NoPadding, feeding AAD and data in uneven pieces through shared helpers. The helpers
 * build parameter sets from name/value pairs and initialise a GcmCipher over AesCipher. They then
 * drive it through updateAAD, update and doFinal in that order. Further tests cover the three IV
 * parameter forms and tag lengths, refusal of tampered or misused input, and how reInit, init and
 * clone affect a message in progress. One CipherContext and one seeded Random are shared by every
 * test, so the random inputs depend on the order the tests run in.
 */
package com.rsa.jcm.ec;

import static org.junit.Assert.*;

import com.rsa.crypto.BadPaddingException;
import com.rsa.crypto.CryptoException;
import com.rsa.crypto.IllegalBlockSizeException;
import com.rsa.crypto.InvalidAlgorithmParameterException;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.Random;
import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import org.junit.Test;

public class GcmCipherTest
{
    static final CipherContext CTX = new CipherContext ();
    /**
     * The fixed seed 7 makes inputs repeatable for a given test order, and each rnd call advances
     * this shared stream.
     */
    static final Random RND = new Random (7);

    static byte[] rnd (int n)
    {
        byte[] b = new byte[n];
        RND.nextBytes (b);
        return b;
    }

    /**
     * kv must alternate a String name and its value, so its length must be even, or kv[i + 1] runs
     * past the end.
     */
    static AlgParamsImpl params (Object... kv)
    {
        AlgParamsImpl p = new AlgParamsImpl (CTX);
        for (int i = 0; i < kv.length; i += 2)
        {
            p.set ((String) kv[i], kv[i + 1]);
        }
        return p;
    }

    /**
     * Builds the "iv" form by putting one tag-length byte before the nonce; tag 16 with a 12-byte
     * nonce gives a 13-byte array.
     */
    static byte[] fullIv (int tag, byte[] iv)
    {
        byte[] f = new byte[iv.length + 1];
        f[0] = (byte) tag;
        System.arraycopy (iv, 0, f, 1, iv.length);
        return f;
    }

    /**
     * op 1 encrypts and 2 decrypts, the same values as Cipher.ENCRYPT_MODE and DECRYPT_MODE.
     * AesCipher is set as the block cipher before init, and the key covers the whole array.
     */
    static GcmCipher gcm (int op, byte[] key, AlgParamsImpl p)
    {
        GcmCipher c = new GcmCipher (CTX);
        c.setBlockCipher (new AesCipher ());
        c.init (op, new KeyMaterial (CTX, key, 0, key.length), p, null);
        return c;
    }

    // Feeds AAD and input in pieces of step bytes, then doFinal.
    static byte[] run (GcmCipher c, byte[] aad, byte[] in, int step)
    {
        // All AAD goes in before any data, because updateAAD after update is refused, as
        // tamperingAndMisuseAreRefused checks.
        for (int i = 0; aad != null && i < aad.length; i += step)
        {
            c.updateAAD (aad, i, Math.min (step, aad.length - i));
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream ();
        // One buffer sized for the whole input is reused for every piece and for doFinal, so it is
        // large enough for any single call's output.
        byte[] buf = new byte[c.getOutputSize (in.length)];
        for (int i = 0; i < in.length; i += step)
        {
            // Only the count that update reports is copied out, since a call may write fewer bytes
            // than it was given.
            out.write (buf, 0, c.update (in, i, Math.min (step, in.length - i), buf, 0));
        }
        out.write (buf, 0, c.doFinal (buf, 0));
        return out.toByteArray ();
    }

    /**
     * Reference result from the JDK provider with a 128-bit tag, so encrypt output is the
     * ciphertext followed by 16 tag bytes.
     */
    static byte[] jdk (int op, byte[] key, byte[] iv, byte[] aad, byte[] in) throws Exception
    {
        Cipher c = Cipher.getInstance ("AES/GCM/NoPadding");
        c.init (op, new SecretKeySpec (key, "AES"), new GCMParameterSpec (128, iv));
        if (aad != null)
        {
            c.updateAAD (aad);
        }
        return c.doFinal (in);
    }

    /**
     * Passes only when r throws a RuntimeException of the given type. Another RuntimeException
     * fails the assertion and shows its text, and a normal return fails as well.
     */
    static void refused (Class<?> type, Runnable r)
    {
        try
        {
            r.run ();
            fail ("expected " + type.getSimpleName ());
        }
        catch (RuntimeException e)
        {
            assertTrue (e.toString (), type.isInstance (e));
        }
    }

    @Test
    public void nistCasesAndJdkAgree () throws Exception
    {
        // SP 800-38D / GCM spec test cases 2 and 4.
        byte[] z = new byte[16];
        // Zero key, 12 zero IV bytes, one zero block and no AAD. The expected 32 bytes are 16 of
        // ciphertext and then the 16-byte tag.
        assertArrayEquals (DesCipherTest.h ("0388dace60b6a392f328c2b971b2fe78ab6e47d42cec13bdf53a67b21257bddf"),
                run (gcm (1, z, params ("rawIv", new byte[12])), null, z, 16));
        byte[] k4 = DesCipherTest.h ("feffe9928665731c6d6a8f9467308308");
        byte[] iv4 = DesCipherTest.h ("cafebabefacedbaddecaf888");
        byte[] a4 = DesCipherTest.h ("feedfacedeadbeeffeedfacedeadbeefabaddad2");
        byte[] p4 = DesCipherTest.h ("d9313225f88406e5a55909c5aff5269a86a7a9531534f7da2e4c303d8a318a72"
                + "1c3c0c95956809532fcf0e2449a6b525b16aedf5aa0de657ba637b39");
        byte[] c4 = DesCipherTest.h ("42831ec2217774244b7221b784d0d49ce3aa212f2c02a4e035c17e2329aca12e"
                + "21d514b25466931c7d8f6a5aac84aa051ba30b396a0aac973d58e091"
                + "5bc94fbc3221a5db94fae95ae7121a47");
        // Encrypts in 5-byte pieces and decrypts in 3-byte pieces, so block and AAD boundaries
        // fall inside pieces.
        assertArrayEquals (c4, run (gcm (1, k4, params ("iv", fullIv (16, iv4))), a4, p4, 5));
        assertArrayEquals (p4, run (gcm (2, k4, params ("iv", fullIv (16, iv4))), a4, c4, 3));
        // Against the JDK: 12-byte and other IVs, AES-128/256, with and without AAD, odd pieces.
        int[][] cases = { { 16, 12, 0, 41, 1 }, { 32, 8, 13, 33, 7 }, { 16, 60, 17, 100, 13 }, { 24, 16, 32, 0, 3 } };
        // Each row gives key bytes, IV bytes, AAD bytes (0 means none), plaintext bytes and piece
        // size. For example, the second row uses AES-256, an 8-byte IV, 13 AAD bytes and 33
        // plaintext bytes in pieces of 7.
        for (int[] t : cases)
        {
            byte[] key = rnd (t[0]), iv = rnd (t[1]), pt = rnd (t[3]);
            byte[] aad = t[2] == 0 ? null : rnd (t[2]);
            byte[] ct = jdk (Cipher.ENCRYPT_MODE, key, iv, aad, pt);
            assertArrayEquals (ct, run (gcm (1, key, params ("rawIv", iv)), aad, pt, t[4]));
            // Decryption uses pieces 4 bytes larger than encryption, so the two runs split the
            // data differently.
            assertArrayEquals (pt, run (gcm (2, key, params ("rawIv", iv)), aad, ct, t[4] + 4));
        }
    }

    @Test
    public void ivFormsAndTagLengths () throws Exception
    {
        byte[] key = rnd (16), iv = rnd (12), pt = rnd (21);
        // With 21 plaintext bytes the JDK gives 37 bytes: 21 of ciphertext and then a 16-byte tag.
        // Keeping 21 + 12 or 21 + 4 bytes therefore compares 12-byte and 4-byte tags.
        byte[] ct = jdk (Cipher.ENCRYPT_MODE, key, iv, null, pt);
        // "iv": first byte the tag length; a shorter tag is the head of the full one.
        assertArrayEquals (Arrays.copyOf (ct, 21 + 12), run (gcm (1, key, params ("iv", fullIv (12, iv))), null, pt, 21));
        // "rawIv" with "macLen".
        assertArrayEquals (Arrays.copyOf (ct, 21 + 4), run (gcm (1, key, params ("rawIv", iv, "macLen", 4)), null, pt, 21));
        // "partialIv": completed to 12 bytes; getAlgorithmParams gives the full IV back.
        byte[] partial = rnd (5);
        // With macLen 8 the full IV read back has 13 bytes: the tag length 8 first, then the 5
        // partial bytes at offsets 1 to 5, then the 7 completed bytes.
        GcmCipher c = gcm (1, key, params ("partialIv", partial, "macLen", 8));
        byte[] full = (byte[]) ((AlgParamsImpl) c.getAlgorithmParams ()).get ("iv");
        assertEquals (13, full.length);
        assertEquals (8, full[0]);
        assertArrayEquals (partial, Arrays.copyOfRange (full, 1, 6));
        byte[] out = run (c, null, pt, 21);
        // 29 is the 21 ciphertext bytes plus the 8-byte tag.
        assertArrayEquals (Arrays.copyOf (jdk (Cipher.ENCRYPT_MODE, key, Arrays.copyOfRange (full, 1, 13), null, pt), 29), out);
        // Decrypting with the read-back "iv" restores the plaintext, so that form carries the
        // whole nonce and the tag length.
        assertArrayEquals (pt, run (gcm (2, key, params ("iv", full)), null, out, 21));
        // Two IV forms at once, and tag lengths 0, 9 and 17, are refused.
        final byte[] k = key;
        // Each row is a complete name/value list, passed to params(p) as the varargs array itself.
        Object[][] bad = { { "iv", fullIv (16, iv), "rawIv", iv }, { "rawIv", iv, "partialIv", partial },
                { "iv", fullIv (0, iv) }, { "iv", fullIv (9, iv) }, { "rawIv", iv, "macLen", 17 } };
        for (final Object[] p : bad)
        {
            refused (InvalidAlgorithmParameterException.class, () -> gcm (1, k, params (p)));
        }
    }

    @Test
    public void tamperingAndMisuseAreRefused () throws Exception
    {
        // ct holds 40 ciphertext bytes and then 16 tag bytes, so flips at 3 and 39 hit the
        // ciphertext and flips at 40 and 55 hit the first and last tag bytes.
        final byte[] key = rnd (16), iv = rnd (12), aad = rnd (20), pt = rnd (40);
        byte[] ct = jdk (Cipher.ENCRYPT_MODE, key, iv, aad, pt);
        for (int i : new int[] { 3, 39, 40, 55 })
        {
            final byte[] bad = ct.clone ();
            bad[i] ^= 1;
            refused (BadPaddingException.class, () -> run (gcm (2, key, params ("rawIv", iv)), aad, bad, 7));
        }
        final byte[] badAad = aad.clone ();
        // One flipped bit in the last AAD byte must also fail the tag check.
        badAad[19] ^= (byte) 0x80;
        refused (BadPaddingException.class, () -> run (gcm (2, key, params ("rawIv", iv)), badAad, ct, 7));
        // 15 bytes are shorter than the 16-byte default tag, so decryption throws
        // IllegalBlockSizeException.
        refused (IllegalBlockSizeException.class, () -> run (gcm (2, key, params ("rawIv", iv)), aad, new byte[15], 15));
        final GcmCipher c = gcm (1, key, params ("rawIv", iv));
        // One byte through update starts the data, after which any more AAD is refused.
        c.update (pt, 0, 1, new byte[1], 0);
        refused (IllegalStateException.class, () -> c.updateAAD (aad, 0, 1));
        // A cipher that was never initialised refuses update.
        refused (IllegalStateException.class, () -> new GcmCipher (CTX).update (pt, 0, 1, new byte[1], 0));
        // A 15-byte key is not an AES key length, so init throws CryptoException.
        refused (CryptoException.class, () -> gcm (1, new byte[15], params ("rawIv", iv)));
    }

    @Test
    public void nextMessageReInitAndClone () throws Exception
    {
        byte[] key = rnd (16), iv = rnd (12), iv2 = rnd (12), aad = rnd (9), pt = rnd (50);
        byte[] ct = jdk (Cipher.ENCRYPT_MODE, key, iv, aad, pt);
        GcmCipher c = gcm (1, key, params ("rawIv", iv));
        // 11-byte pieces split both the 9-byte AAD and the 16-byte blocks.
        assertArrayEquals (ct, run (c, aad, pt, 11));
        // After doFinal the next message starts with the same key and IV.
        assertArrayEquals (ct, run (c, aad, pt, 50));
        // reInit with new params starts one with the new IV, and drops the message in progress.
        c.update (pt, 0, 20, new byte[20], 0);
        c.reInit (params ("rawIv", iv2));
        assertArrayEquals (jdk (Cipher.ENCRYPT_MODE, key, iv2, aad, pt), run (c, aad, pt, 50));
        // So does a new init mid-message.
        c.updateAAD (aad, 0, 9);
        c.update (pt, 0, 17, new byte[17], 0);
        // The init uses the same key and the first IV, so the result must equal the first
        // ciphertext, with nothing left over from the 17 bytes already fed in.
        c.init (1, new KeyMaterial (CTX, key, 0, 16), params ("rawIv", iv), null);
        assertArrayEquals (ct, run (c, aad, pt, 50));
        // A clone taken mid-message finishes as the original does, in both directions.
        for (int op = 1; op <= 2; op++)
        {
            // Encryption takes the plaintext and decryption takes the ciphertext with its tag. 23
            // bytes go in before the clone, so it is taken in the middle of the second block.
            byte[] in = op == 1 ? pt : ct;
            GcmCipher a = gcm (op, key, params ("rawIv", iv));
            a.updateAAD (aad, 0, 9);
            byte[] head = new byte[50];
            int n = a.update (in, 0, 23, head, 0);
            // b and a must finish with the same output even though a finishes first, so the clone
            // carries the buffered data and running state apart from the original.
            GcmCipher b = (GcmCipher) a.clone ();
            // 70 bytes is more than the remaining input plus a 16-byte tag. Unused tails stay zero
            // in both buffers, so comparing whole arrays is fair.
            byte[] restA = new byte[70], restB = new byte[70];
            int na = a.doFinal (in, 23, in.length - 23, restA, 0);
            assertEquals (na, b.doFinal (in, 23, in.length - 23, restB, 0));
            assertArrayEquals (restA, restB);
            // The head written before the clone and the rest from doFinal together must equal the
            // full JDK result.
            ByteArrayOutputStream all = new ByteArrayOutputStream ();
            all.write (head, 0, n);
            all.write (restA, 0, na);
            assertArrayEquals (op == 1 ? ct : pt, all.toByteArray ());
        }
    }
}
