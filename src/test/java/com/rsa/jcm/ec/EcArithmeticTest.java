/*
 * Exercises the elliptic curve arithmetic on three prime curves and the binary K-163. It compares
 * each fast prime reducer with BigInteger.mod on edge values and on seeded random products. It
 * then checks the group law and the encoding round trip on every named curve, and confirms that
 * off-curve points, points outside the subgroup and malformed encodings are refused.
 */
package com.rsa.jcm.ec;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.rsa.crypto.CryptoException;

import java.math.BigInteger;
import java.util.Random;

import org.junit.Test;

public class EcArithmeticTest
{
    private static final String[] CURVES = { "P-192", "P-224", "P-256", "K-163" };

    // Each fast reducer, reached through its field, equals BigInteger.mod.
    @Test
    public void fastReducersAgreeWithMod ()
    {
        Random random = new Random (7);
        for (BigInteger p : new BigInteger[] { FieldContext.P192, FieldContext.P224, FieldContext.P256 })
        {
            FieldContext field = new FieldContext (new BigNumValue (p));
            BigInteger twoP = p.shiftLeft (1);
            // p reduces to 0, p + 1 to 1 and 2p − 1 to p − 1, while (p − 1)² is the largest
            // product of two field elements.
            BigInteger[] values = { p, p.add (BigInteger.ONE), twoP.subtract (BigInteger.ONE),
                twoP.subtract (BigInteger.valueOf (12345)), p.subtract (BigInteger.ONE).pow (2),
                // Folds that carry into word 6 (P-192) or out of word 10 (P-224), and a 12-word square
                p.subtract (BigInteger.ONE).multiply (p.subtract (BigInteger.ONE.shiftLeft (64)).subtract (BigInteger.ONE)),
                p.subtract (BigInteger.ONE).multiply (p.shiftRight (1).add (BigInteger.ONE.shiftLeft (96))),
                BigInteger.ONE.shiftLeft (192).subtract (BigInteger.ONE).pow (2) };
            for (BigInteger value : values)
            {
                assertReduces (field, value);
            }
            for (int i = 0; i < 2000; i++)
            {
                // The random values use a fixed seed of 7, so a failure repeats; each factor is
                // reduced mod p first, so every product is one that multiply can produce.
                assertReduces (field, new BigInteger (p.bitLength (), random).mod (p)
                    .multiply (new BigInteger (p.bitLength (), random).mod (p)));
            }
        }
    }

    private static void assertReduces (FieldContext field, BigInteger value)
    {
        BigNumValue number = new BigNumValue (value);
        field.reduce (number);
        // The value in hex is the failure message, so a failing input can be reproduced.
        assertEquals (value.toString (16), value.mod (field.getModulus ().toBigInteger ()), number.toBigInteger ());
    }

    // The group law holds on every named curve, binary and prime.
    @Test
    public void namedCurvesFollowTheGroupLaw ()
    {
        for (String name : CURVES)
        {
            ECDomainParams params = CurveFactory.getNamedCurve (name);
            PointOperations operations = params.getCurve ().operations;
            ECPoint g = params.getBasePoint ();
            assertTrue (name, g.isOnCurve () && g.isValid ());
            // Multiplying the base point by the group order n must give the point at infinity.
            assertTrue (name, g.multiplyByOrder ().isInfinite ());

            ECPoint threeG = operations.add (operations.twice (g), g);
            assertArrayEquals (name, g.multiply (new BigNumValue (new byte[] { 3 })).getEncoded (), threeG.getEncoded ());
            BigInteger nMinusOne = params.getOrder ().toBigInteger ().subtract (BigInteger.ONE);
            // (n − 1)G must equal −G, because n·G is the identity.
            assertArrayEquals (name, operations.negate (g).getEncoded (), g.multiply (new BigNumValue (nMinusOne)).getEncoded ());
            assertTrue (name, operations.add (g, operations.negate (g)).isInfinite ());

            byte[] encoding = threeG.getEncoded ();
            assertEquals (params.getCurve ().getEncodedPointSize (), encoding.length);
            // Decoding an encoding and encoding the result again must give back the same bytes, of
            // the size the curve declares.
            assertArrayEquals (name, encoding, new ECPoint (params.getCurve (), encoding, 0, encoding.length).getEncoded ());
        }
    }

    // A point off the curve, and a K-163 point outside the subgroup of G, are not valid.
    @Test
    public void invalidPointsAreRefused ()
    {
        for (String name : CURVES)
        {
            ECDomainParams params = CurveFactory.getNamedCurve (name);
            byte[] encoding = params.getBasePoint ().getEncoded ();
            // Flipping the lowest bit of the last byte changes y, and the assertion requires that
            // the changed point fails both checks.
            encoding [encoding.length - 1] ^= 1;
            ECPoint offCurve = new ECPoint (params.getCurve (), encoding, 0, encoding.length);
            assertFalse (name, offCurve.isOnCurve () || offCurve.isValid ());
        }

        // K-163 has cofactor 2: (0, 1) has order 2, and G + (0, 1) has order 2n.
        ECDomainParams k163 = CurveFactory.getNamedCurve ("K-163");
        FieldElement one = k163.getCurve ().getB ();
        // On K-163 b is 1, so b serves as the y-coordinate 1; valueOf(ZERO) gives the zero element
        // of the same field for x.
        ECPoint orderTwo = new ECPoint (k163, one.valueOf (BigInteger.ZERO), one);
        ECPoint outside = k163.getCurve ().operations.add (k163.getBasePoint (), orderTwo);
        assertTrue (orderTwo.isOnCurve () && outside.isOnCurve ());
        assertFalse (orderTwo.isValid () || outside.isValid ());
    }

    // A wrong first byte or length is refused.
    @Test
    public void badEncodingsThrow ()
    {
        ECCurve curve = CurveFactory.getNamedCurve ("P-256").getCurve ();
        byte[] encoding = CurveFactory.getNamedCurve ("P-256").getBasePoint ().getEncoded ();
        byte[] compressed = encoding.clone ();
        // A first byte of 2 marks a compressed point, and the constructor must refuse it, just as
        // it refuses the encoding cut short by one byte.
        compressed [0] = 2;
        for (byte[] bad : new byte[][] { compressed, java.util.Arrays.copyOf (encoding, encoding.length - 1) })
        {
            try
            {
                new ECPoint (curve, bad, 0, bad.length);
                fail ();
            }
            catch (CryptoException expected)
            {
            }
        }
    }
}
