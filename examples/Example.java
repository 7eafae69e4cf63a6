/*
 * Generates a P-256 key pair, encrypts a short UTF-8 message with ECIES under the public key,
 * decrypts the result with the private key, and prints the module version and the recovered text.
 * Both directions are built by newCipher and driven through run, so the only difference between
 * them is the opmode and which half of the pair keys the cipher.
 */
import com.rsa.crypto.KeyPair;
import com.rsa.crypto.SecureRandom;
import com.rsa.jcm.ec.CipherContext;
import com.rsa.jcm.ec.CurveFactory;
import com.rsa.jcm.ec.DigestImpl;
import com.rsa.jcm.ec.ECDHKeyAgreement;
import com.rsa.jcm.ec.ECKeyPairGenerator;
import com.rsa.jcm.ec.EciesXorCipher;
import com.rsa.jcm.ec.HmacMac;
import com.rsa.jcm.ec.Version;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

// Encrypts a message to a P-256 public key with ECIES, decrypts it with the private key, and
// prints the module's version. Run after the build: java -cp target/classes examples/Example.java
public class Example
{
    public static void main (String[] args)
    {
        CipherContext ctx = new CipherContext ();
        SecureRandom random = new SecureRandom ();

        ECKeyPairGenerator generator = new ECKeyPairGenerator (ctx);
        generator.initialize (CurveFactory.getNamedCurve ("P-256"), random);
        KeyPair pair = generator.generate (true);

        byte[] message = "Hello, ECIES".getBytes (StandardCharsets.UTF_8);
        // Opmode 1 makes newCipher key with the public key; the ciphertext it returns is the input
        // of the opmode 2 call below.
        byte[] ciphertext = run (newCipher (ctx, 1, pair, random), message);
        byte[] plaintext = run (newCipher (ctx, 2, pair, random), ciphertext);

        System.out.println (Version.getFullVersion ());
        System.out.println (ciphertext.length + " bytes of ciphertext decrypt to: "
            + new String (plaintext, StandardCharsets.UTF_8));
    }

    private static EciesXorCipher newCipher (CipherContext ctx, int opmode, KeyPair pair, SecureRandom random)
    {
        // Each cipher gets its own digest, HMAC (on a separate digest instance) and ECDH
        // agreement, so the encrypting and decrypting ciphers share no working state.
        EciesXorCipher cipher = new EciesXorCipher (ctx, new DigestImpl (ctx), new HmacMac (ctx, new DigestImpl (ctx)),
            new ECDHKeyAgreement (ctx));
        // The parameters are null.
        cipher.init (opmode, (opmode == 1) ? pair.getPublic () : pair.getPrivate (), null, random);
        return cipher;
    }

    private static byte[] run (EciesXorCipher cipher, byte[] input)
    {
        // The buffer is sized by getOutputSize, and the result is cut to the count doFinal
        // reports, so the returned array holds only the bytes actually written.
        byte[] output = new byte [cipher.getOutputSize (input.length)];
        int length = cipher.doFinal (input, 0, input.length, output, 0);
        return Arrays.copyOf (output, length);
    }
}
