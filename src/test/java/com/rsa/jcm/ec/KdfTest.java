/*
 * Tests the module's key derivations against the JDK's MessageDigest, Mac and SecretKeyFactory or
 * against fixed vectors: Pbkdf2Kdf, PkixKdf, SslCpbeKdf, ScryptKdf, SingleMacFunction and
 * DualMacFunction. Each is built on an HmacMac or a DigestImpl sharing one CipherContext. Each is
 * configured through AlgParamsImpl values made by GcmCipherTest.params. Besides the outputs, the
 * tests check parameter read-back, clone and clearing, refusal of wrong key or parameter types,
 * and what happens to the caller's password and salt arrays.
 */
package com.rsa.jcm.ec;

import static com.rsa.jcm.ec.GcmCipherTest.params;
import static org.junit.Assert.*;

import com.rsa.crypto.AlgInputParams;
import com.rsa.crypto.AlgorithmParams;
import com.rsa.crypto.InvalidAlgorithmParameterException;
import com.rsa.crypto.InvalidKeyException;
import com.rsa.crypto.PasswordKey;
import java.security.MessageDigest;
import java.util.Arrays;
import javax.crypto.Mac;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;
import org.junit.Test;

public class KdfTest
{
    private final CipherContext ctx = new CipherContext ();

    /**
     * Each call builds a new HmacMac over a new DigestImpl, so a test that needs two MACs gets two
     * independent states.
     */
    private HmacMac hmac ()
    {
        return new HmacMac (ctx, new DigestImpl (ctx));
    }

    /**
     * Hashes all the parts in order as one message.
     */
    private static byte[] sha256 (byte[]... parts) throws Exception
    {
        MessageDigest md = MessageDigest.getInstance ("SHA-256");
        for (byte[] p : parts)
            md.update (p);
        return md.digest ();
    }

    // P_SHA256 of RFC 5246 section 5, by the JDK's HmacSHA256.
    private static byte[] pHash (byte[] key, byte[] seed, int len) throws Exception
    {
        Mac mac = Mac.getInstance ("HmacSHA256");
        mac.init (new SecretKeySpec (key, "HmacSHA256"));
        // a starts as the seed. Each round sets a to HMAC(a) and emits HMAC(a followed by seed),
        // trimming the last round; len 75 takes three rounds of 32, 32 and 11 bytes.
        byte[] out = new byte[len], a = seed;
        for (int done = 0; done < len; done += 32)
        {
            a = mac.doFinal (a);
            // doFinal resets the Mac, so this update and the next doFinal form a new HMAC over a
            // and then the seed.
            mac.update (a);
            System.arraycopy (mac.doFinal (seed), 0, out, done, Math.min (32, len - done));
        }
        return out;
    }

    /**
     * deriveKey takes a digest (null here), the password chars, the key length in bits and the IV
     * length in bits, and returns the key as element 0.
     */
    private byte[] pbkdf2 (char[] pw, byte[] salt, int count, int bits)
    {
        Pbkdf2Kdf kdf = new Pbkdf2Kdf (hmac ());
        kdf.setAlgorithmParams (params ("salt", salt, "iterCount", count));
        return kdf.deriveKey (null, pw, bits, 0)[0];
    }

    @Test
    public void pbkdf2MatchesJdkAndRfc7914 () throws Exception
    {
        byte[] salt = "NaCl-salt".getBytes ();
        char[] pw = new char[66]; // two trailing NULs; over 64 bytes HMAC hashes the key, so they count
        Arrays.fill (pw, 0, 64, 'a');
        // The JDK gets only the 64 'a's while the module also gets the two NULs, and the results
        // must match. 400 bits gives 50 bytes.
        PBEKeySpec spec = new PBEKeySpec (Arrays.copyOf (pw, 64), salt, 1000, 400);
        assertArrayEquals (SecretKeyFactory.getInstance ("PBKDF2WithHmacSHA256").generateSecret (spec).getEncoded (),
                pbkdf2 (pw, salt, 1000, 400));
        // pw held 'a's before the call, so this shows deriveKey zeroes the caller's password
        // array.
        assertArrayEquals (new char[66], pw);
        // One iteration and 512 bits give the 64-byte expected value.
        assertArrayEquals (DesCipherTest.h ("55ac046e56e3089fec1691c22544b605f94185216dde0465e68b9d57c20dacbc"
                + "49ca9cccf179b645991664b39d77ef317c71b845b1e30bd509112041d3a19783"),
                pbkdf2 ("passwd".toCharArray (), "salt".getBytes (), 1, 512));
    }

    @Test
    public void pkixIteratesSha256OverPasswordAndSalt () throws Exception
    {
        byte[] salt = {1, 2, 3, 4, 5, 6, 7, 8};
        PkixKdf kdf = new PkixKdf ();
        kdf.setAlgorithmParams (params ("salt", salt, "iterCount", 3));
        DigestImpl d = new DigestImpl (ctx);
        d.update (null, 0, 0); // nothing, as ECIES needs
        d.update (salt, 0, 4); // leftover state, reset by the scheme
        // Expected is three SHA-256 rounds for iterCount 3: the first over the bytes 'p', 'w', 0
        // and then the salt, and the next two over the previous digest.
        assertArrayEquals (sha256 (sha256 (sha256 (new byte[] {'p', 'w', 0}, salt))),
                kdf.deriveKey (d, "pw\0".toCharArray (), 256, 0)[0]);
    }

    @Test
    public void sslcKeySpansTwoDigestsAndIvIsSaltHead () throws Exception
    {
        byte[] salt = {9, 8, 7, 6, 5, 4, 3, 2, 1, 0};
        byte[] pw = {'p', 'w', 0}; // one of the two trailing NULs dropped
        // With iterCount 2, d1 is SHA-256 applied twice starting from the password and the salt,
        // and it supplies the first 32 of the 40 key bytes.
        byte[] d1 = sha256 (sha256 (pw, salt));
        byte[] key = Arrays.copyOf (d1, 40);
        // The last 8 key bytes come from a second chain of two hashes, starting from d1, then the
        // password, then the salt.
        System.arraycopy (sha256 (sha256 (d1, pw, salt)), 0, key, 32, 8);
        SslCpbeKdf kdf = new SslCpbeKdf ();
        kdf.setAlgorithmParams (params ("salt", salt, "iterCount", 2));
        // 320 bits of key is 40 bytes, so it spans two digests. 64 bits of IV is 8 bytes, expected
        // to be the first 8 salt bytes.
        byte[][] out = kdf.deriveKey (new DigestImpl (ctx), "pw\0\0".toCharArray (), 320, 64);
        assertArrayEquals (key, out[0]);
        assertArrayEquals (Arrays.copyOf (salt, 8), out[1]);
    }

    @Test
    public void pbeParamsReadBackRefuseCopyAndClear ()
    {
        Pbkdf2Kdf kdf = new Pbkdf2Kdf (hmac ());
        kdf.setAlgorithmParams (params ("salt", new byte[] {1, 2, 3, 4}, "iterCount", 5));
        try
        {
            // A params object that is not the implementation the KDF reads is refused with
            // InvalidAlgorithmParameterException.
            kdf.setAlgorithmParams (new AlgorithmParams () { });
            fail ();
        }
        catch (InvalidAlgorithmParameterException e) { }
        // toAlgorithmParams gives back the salt and iteration count that were set above.
        AlgInputParams back = (AlgInputParams) kdf.toAlgorithmParams (ctx);
        assertArrayEquals (new byte[] {1, 2, 3, 4}, (byte[]) back.get ("salt"));
        assertEquals (5, back.get ("iterCount"));
        // The clone still derives the same key after the original is cleared, so it keeps its own
        // salt and count.
        Pbkdf2Kdf copy = (Pbkdf2Kdf) kdf.clone ();
        byte[] key = kdf.deriveKey (null, "pw".toCharArray (), 256, 0)[0];
        kdf.clearSensitiveData ();
        assertArrayEquals (key, copy.deriveKey (null, "pw".toCharArray (), 256, 0)[0]);
        // After clearSensitiveData the original reports a null salt and a count of 0.
        back = (AlgInputParams) kdf.toAlgorithmParams (ctx);
        assertNull (back.get ("salt"));
        assertEquals (0, back.get ("iterCount"));
    }

    /**
     * keyBits 512 gives 64-byte keys; n, r and p go in as costParameter, blockSize and
     * parallelizationParameter.
     */
    private byte[] scrypt (ScryptKdf kdf, String pw, String salt, int n, int r, int p)
    {
        return kdf.generate (new PasswordKey (pw.toCharArray ()), params ("salt", salt.getBytes (), "keyBits", 512,
                "costParameter", n, "blockSize", r, "parallelizationParameter", p)).getKeyData ();
    }

    @Test
    public void scryptRfc7914VectorsAndRefusals ()
    {
        ScryptKdf kdf = new ScryptKdf (ctx);
        // An empty password and salt with n 16, r 1 and p 1.
        assertArrayEquals (DesCipherTest.h ("77d6576238657b203b19ca42c18a0497f16b4844e3074ae8dfdffa3fede21442"
                + "fcd0069ded0948f8326a753a0fc81f17e8d3e0fb2e0d3628cf35e20c38d18906"), scrypt (kdf, "", "", 16, 1, 1));
        assertArrayEquals (DesCipherTest.h ("fdbabe1c9d3472007856e7190d01e9fe7c6ad7cbc8237830e77376634b373162"
                + "2eaf30d92e22a3886ff109279d9830dac727afb94a83ee6d8360cbdfa2cc0640"),
                scrypt (kdf, "password", "NaCl", 1024, 8, 16));
        try
        {
            // A KeyMaterial is not a PasswordKey, so generate throws InvalidKeyException; null
            // parameters below throw InvalidAlgorithmParameterException.
            kdf.generate (new KeyMaterial (ctx, new byte[4], 0, 4), params ());
            fail ();
        }
        catch (InvalidKeyException e) { }
        try
        {
            kdf.generate (new PasswordKey (new char[1]), null);
            fail ();
        }
        catch (InvalidAlgorithmParameterException e) { }
    }

    @Test
    public void scryptSameParamsTwiceGiveSameKeyAndKeepCallerSalt ()
    {
        ScryptKdf kdf = new ScryptKdf (ctx);
        byte[] salt = "saltsalt".getBytes ();
        AlgParamsImpl p = params ("salt", salt, "keyBits", 256, "costParameter", 16, "blockSize", 1,
                "parallelizationParameter", 1);
        // Generating twice with one params object gives the same key, and the caller's salt array
        // is left unchanged.
        byte[] first = kdf.generate (new PasswordKey ("pw".toCharArray ()), p).getKeyData ();
        assertArrayEquals (first, kdf.generate (new PasswordKey ("pw".toCharArray ()), p).getKeyData ());
        assertArrayEquals ("saltsalt".getBytes (), salt);
    }

    @Test
    public void singleMacFunctionIsPSha256AndHmacVerifies () throws Exception
    {
        byte[] secret = "0123456789abcdefghij".getBytes (), data = {1, 2, 3}, longKey = new byte[100];
        for (int i = 0; i < 100; i++)
            longKey[i] = (byte) i;
        KeyMaterial key = new KeyMaterial (ctx, secret, 0, 20);
        SingleMacFunction f = new SingleMacFunction (ctx, hmac ());
        // The seed is data 1, 2, 3 followed by sharedData 4, 5, and 600 bits is 75 bytes, three
        // HMAC rounds.
        assertArrayEquals (pHash (secret, new byte[] {1, 2, 3, 4, 5}, 75),
                f.generate (key, params ("data", data, "sharedData", new byte[] {4, 5}, "keyBits", 600)).getKeyData ());
        // A 100-byte key is longer than the 64-byte SHA-256 block, so HMAC hashes the key first,
        // and the module must agree with the JDK.
        assertArrayEquals (pHash (longKey, data, 32),
                f.generate (new KeyMaterial (ctx, longKey, 0, 100), params ("data", data, "keyBits", 256)).getKeyData ());
        try
        {
            // A PasswordKey is refused with InvalidKeyException, and null parameters with
            // InvalidAlgorithmParameterException.
            f.generate (new PasswordKey (new char[1]), params ());
            fail ();
        }
        catch (InvalidKeyException e) { }
        try
        {
            f.generate (key, null);
            fail ();
        }
        catch (InvalidAlgorithmParameterException e) { }

        HmacMac m = hmac ();
        m.init (key);
        byte[] tag = new byte[32];
        m.update (data, 0, 3);
        // mac writes the 32-byte tag, and each verify needs the same three bytes fed again, so
        // every check covers one fresh message.
        m.mac (tag, 0);
        m.update (data, 0, 3);
        assertTrue (m.verify (tag, 0, 32));
        // One flipped bit in the tag must fail verify.
        tag[31] ^= 1;
        m.update (data, 0, 3);
        assertFalse (m.verify (tag, 0, 32));
        m.update (data, 0, 3);
        // The intact first 16 bytes of the flipped tag are passed as a 16-byte tag, and verify
        // must still fail.
        assertFalse (m.verify (tag, 0, 16));
    }

    @Test
    public void dualMacFunctionXorsHalvesEvenAndOdd () throws Exception
    {
        byte[] data = {1, 2, 3};
        // Two separate HmacMac instances, one for each half of the secret.
        DualMacFunction f = new DualMacFunction (ctx, hmac (), hmac ());
        for (int len = 32; len <= 33; len++)
        {
            byte[] secret = new byte[len];
            for (int i = 0; i < len; i++)
                secret[i] = (byte) (i + 1);
            int half = (len + 1) / 2; // 33 bytes: 0-16 and 16-32, the middle byte in both
            // Expected is P_SHA256 of the left half XOR P_SHA256 of the right half, 40 bytes each
            // for 320 bits. For 32 bytes the halves are bytes 0 to 15 and 16 to 31.
            byte[] expected = pHash (Arrays.copyOf (secret, half), data, 40);
            byte[] right = pHash (Arrays.copyOfRange (secret, len - half, len), data, 40);
            for (int i = 0; i < 40; i++)
                expected[i] ^= right[i];
            assertArrayEquals (expected,
                    f.generate (new KeyMaterial (ctx, secret, 0, len), params ("data", data, "keyBits", 320)).getKeyData ());
        }
    }
}
