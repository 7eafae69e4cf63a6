package com.rsa.jcm.ec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.rsa.crypto.PQGParams;
import com.rsa.crypto.SecureRandom;

import java.math.BigInteger;
import java.security.KeyPairGenerator;
import java.security.interfaces.DSAParams;
import java.security.interfaces.DSAPrivateKey;
import java.security.interfaces.DSAPublicKey;

import org.junit.Before;
import org.junit.Test;

public class DhDsaKeyTest
{
    private final CipherContext ctx = new CipherContext ();
    private final SecureRandom rng = new SecureRandom ();
    private BigInteger p, q, g, x, y;
    private PQGParams params;

    // A real 1024-bit DSA group and key pair from the JDK.
    @Before
    public void group () throws Exception
    {
        KeyPairGenerator generator = KeyPairGenerator.getInstance ("DSA");
        generator.initialize (1024);
        java.security.KeyPair pair = generator.generateKeyPair ();
        DSAParams dsa = ((DSAPublicKey) pair.getPublic ()).getParams ();
        p = dsa.getP ();
        q = dsa.getQ ();
        g = dsa.getG ();
        x = ((DSAPrivateKey) pair.getPrivate ()).getX ();
        y = ((DSAPublicKey) pair.getPublic ()).getY ();
        params = new PQGParams (big (p), big (q), big (g));
    }

    private static BigNumValue big (BigInteger value)
    {
        return new BigNumValue (value);
    }

    private boolean publicValid (BigInteger value, PQGParams group)
    {
        return new DhDsaPublicKey (ctx, big (value), group, "DH").isValid (rng);
    }

    // Keys of a real group are valid for both names; values out of range are not.
    @Test
    public void validation ()
    {
        for (String name : new String[] { "DH", "DSA" })
        {
            assertTrue (name, new DhDsaPrivateKey (ctx, big (x), params, name).isValid ());
            assertTrue (name, new DhDsaPublicKey (ctx, big (y), params, name).isValid (rng));
        }
        assertFalse (new DhDsaPrivateKey (ctx, big (BigInteger.ZERO), params, "DSA").isValid ());
        assertFalse (new DhDsaPrivateKey (ctx, big (q), params, "DSA").isValid ());
        assertFalse (publicValid (BigInteger.ONE, params));
        assertFalse (publicValid (p.subtract (BigInteger.ONE), params));
        // 2 generates a subgroup other than the one of order q.
        assertFalse (publicValid (BigInteger.valueOf (2), params));
        // Without q the range alone counts: p - 2 is valid, and p - 1 is not.
        PQGParams noQ = new PQGParams (big (p), null, big (g));
        assertTrue (new DhDsaPrivateKey (ctx, big (p.subtract (BigInteger.valueOf (2))), noQ, "DH").isValid ());
        assertFalse (new DhDsaPrivateKey (ctx, big (p.subtract (BigInteger.ONE)), noQ, "DH").isValid ());
        // A p or q that is not prime fails the primality test; y^(3q) mod p is still 1.
        assertFalse (publicValid (y, new PQGParams (big (p.multiply (BigInteger.valueOf (3))), big (q), big (g))));
        assertFalse (publicValid (y, new PQGParams (big (p), big (q.multiply (BigInteger.valueOf (3))), big (g))));
    }

    // The values come back as given; a clone keeps its value once the original is cleared.
    @Test
    public void copyAndClear ()
    {
        DhDsaPrivateKey privateKey = new DhDsaPrivateKey (ctx, x.toByteArray (), params, "DSA");
        DhDsaPublicKey publicKey = new DhDsaPublicKey (ctx, y.toByteArray (), params, "DH");
        assertEquals (x, new BigInteger (1, privateKey.getX ().toOctetString ()));
        assertEquals ("DSA", privateKey.getAlg ());
        assertSame (params, publicKey.getParams ());

        DhDsaPrivateKey privateCopy = (DhDsaPrivateKey) privateKey.clone ();
        DhDsaPublicKey publicCopy = (DhDsaPublicKey) publicKey.clone ();
        privateKey.clearSensitiveData ();
        publicKey.clearSensitiveData ();
        assertEquals (x, new BigInteger (1, privateCopy.getX ().toOctetString ()));
        assertEquals (y, new BigInteger (1, publicCopy.getY ().toOctetString ()));
        assertEquals (0, privateKey.getX ().toOctetString ().length);
        assertNull (privateKey.getParams ());
        assertNull (publicKey.getParams ());
        assertTrue (publicCopy.isValid (rng));
    }
}
