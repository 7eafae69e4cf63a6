/*
 * Tests ECDH key agreement and EC private key range checks. A P-256 secret is compared with the
 * JDK's ECDH for the same private scalar and peer point. On the other curves the test checks that
 * both parties derive the same secret. isValid must refuse d = 0 and d = n. The generate helper is
 * shared with the ECIES tests.
 */
package com.rsa.jcm.ec;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.rsa.crypto.ECPublicKey;
import com.rsa.crypto.KeyPair;
import com.rsa.crypto.SecureRandom;

import java.math.BigInteger;
import java.security.AlgorithmParameters;
import java.security.KeyFactory;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPrivateKeySpec;
import java.security.spec.ECPublicKeySpec;

import javax.crypto.KeyAgreement;

import org.junit.Test;

public class EcKeyTest
{
    private final CipherContext ctx = new CipherContext ();

    static KeyPair generate (CipherContext ctx, String curve)
    {
        ECKeyPairGenerator generator = new ECKeyPairGenerator (ctx);
        generator.initialize (CurveFactory.getNamedCurve (curve), new SecureRandom ());
        return generator.generate (true);
    }

    /**
     * Runs a single-phase agreement of own's private key with other's public key and returns the
     * raw secret.
     */
    private byte[] agree (KeyPair own, KeyPair other)
    {
        ECDHKeyAgreement agreement = new ECDHKeyAgreement (ctx);
        agreement.init (own.getPrivate ());
        agreement.doPhase (other.getPublic (), true);
        return agreement.getSecret ();
    }

    // The P-256 secret equals the JDK's ECDH for the same private value and peer point.
    @Test
    public void p256SecretMatchesJdk () throws Exception
    {
        KeyPair alice = generate (ctx, "P-256");
        KeyPair bob = generate (ctx, "P-256");

        AlgorithmParameters parameters = AlgorithmParameters.getInstance ("EC");
        // The JDK's secp256r1 is the same curve as P-256, so both sides work on the same group.
        parameters.init (new ECGenParameterSpec ("secp256r1"));
        ECParameterSpec spec = parameters.getParameterSpec (ECParameterSpec.class);
        KeyFactory factory = KeyFactory.getInstance ("EC");
        // The private scalar d and the peer's affine coordinates are taken out through casts to
        // this module's classes, so the JDK can be handed the same key material.
        BigInteger d = ((BigNumValue) ((EcPrivateKey) alice.getPrivate ()).getD ()).toBigInteger ();
        ECPoint q = (ECPoint) ((ECPublicKey) bob.getPublic ()).getPublicPoint ();
        KeyAgreement jdk = KeyAgreement.getInstance ("ECDH");
        jdk.init (factory.generatePrivate (new ECPrivateKeySpec (d, spec)));
        jdk.doPhase (factory.generatePublic (new ECPublicKeySpec (new java.security.spec.ECPoint (
            q.getAffineX ().toBigInteger (), q.getAffineY ().toBigInteger ()), spec)), true);

        // The JDK's ECDH secret is the x-coordinate of the shared point at the field's byte
        // length, so this pins down both the value and the length of the output.
        assertArrayEquals (jdk.generateSecret (), agree (alice, bob));
    }

    // ECDH works on the other curves too: both sides reach the same secret.
    @Test
    public void bothSidesAgreeOnEveryCurve ()
    {
        for (String curve : new String[] { "P-192", "P-224", "K-163" })
        {
            KeyPair alice = generate (ctx, curve);
            KeyPair bob = generate (ctx, curve);
            // Each party combines its own private key with the other's public key, and both must
            // arrive at the same bytes.
            assertArrayEquals (curve, agree (alice, bob), agree (bob, alice));
        }
    }

    // isValid is true for a generated key, and false for d = 0 and d = n.
    @Test
    public void privateKeyRange ()
    {
        ECDomainParams params = CurveFactory.getNamedCurve ("P-256");
        assertTrue (((EcPrivateKey) generate (ctx, "P-256").getPrivate ()).isValid ());
        // An empty byte array gives d = 0, and the order's own octets give d = n; both lie outside
        // the range 1 to n − 1.
        assertFalse (new EcPrivateKey (ctx, new byte [0], params).isValid ());
        assertFalse (new EcPrivateKey (ctx, params.getOrder ().toOctetString (), params).isValid ());
    }
}
