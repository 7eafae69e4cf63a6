/*
 * Builds domain parameters for the named curves and hands out point factories. A lookup first
 * checks K-163, a binary-field curve built from its reduction polynomial, then scans the
 * prime-curve table by name. Each curve gets its own new CurveFactory inside its point arithmetic.
 * An unknown or null name ends in an exception.
 */
package com.rsa.jcm.ec;

import com.rsa.crypto.InvalidAlgorithmParameterException;

import java.io.Serializable;
import java.math.BigInteger;

//---------------------------------------------------------------------------
// Builds the named curves of FIPS 186-4, and the point factories that the
// point operations create their results with.
//---------------------------------------------------------------------------

public final class CurveFactory implements Serializable
{
    private static final long serialVersionUID = 1L;

    // The reduction polynomial of K-163: x^163 + x^7 + x^6 + x^3 + 1.
    private static final BigInteger K163_POLYNOMIAL = BigInteger.ONE.shiftLeft (163).or (BigInteger.valueOf (0xC9));

    // Name, then b, Gx, Gy and n in hexadecimal (FIPS 186-4 appendix D.1.2).
    private static final String[][] PRIME_CURVES = {
        { "P-192",
          "64210519E59C80E70FA7E9AB72243049FEB8DEECC146B9B1",
          "188DA80EB03090F67CBF20EB43A18800F4FF0AFD82FF1012",
          "07192B95FFC8DA78631011ED6B24CDD573F977A11E794811",
          "FFFFFFFFFFFFFFFFFFFFFFFF99DEF836146BC9B1B4D22831" },
        { "P-224",
          "B4050A850C04B3ABF54132565044B0B7D7BFD8BA270B39432355FFB4",
          "B70E0CBD6BB4BF7F321390B94A03C1D356C21122343280D6115C1D21",
          "BD376388B5F723FB4C22DFE6CD4375A05A07476444D5819985007E34",
          "FFFFFFFFFFFFFFFFFFFFFFFFFFFF16A2E0B8F03E13DD29455C5C2A3D" },
        { "P-256",
          "5AC635D8AA3A93E7B3EBBD55769886BC651D06B0CC53B0F63BCE3C3E27D2604B",
          "6B17D1F2E12C4247F8BCE6E563A440F277037D812DEB33A0F4A13945D898C296",
          "4FE342E2FE1A7F9B8EE7EB4A7C0F9E162BCE33576B315ECECBB6406837BF51F5",
          "FFFFFFFF00000000FFFFFFFFFFFFFFFFBCE6FAADA7179E84F3B9CAC2FC632551" },
    };

    /**
     * Each call returns a new PointFactory for the given parameters; nothing is cached.
     */
    PointFactory getPointFactory (ECDomainParams params)
    {
        return new PointFactory (params);
    }

    //---------------------------------------------------------------------------
    // Returns new domain parameters for "P-192", "P-224", "P-256" or "K-163".
    //---------------------------------------------------------------------------

    public static ECDomainParams getNamedCurve (String name)
    {
        if ("K-163".equals (name))
        {
            // a = b = 1, cofactor 2 (FIPS 186-4 appendix D.1.3).
            FieldElement one = new BinaryFieldElement (BigInteger.ONE, K163_POLYNOMIAL);
            // The size 21 is the bytes in one coordinate, (163 + 7) / 8, the same rounding the
            // prime curves compute; this binary curve gets PointArithmetic rather than
            // PrimePointArithmetic.
            ECCurve curve = new ECCurve (one, one, 21, new PointArithmetic (new CurveFactory ()));
            return new ECDomainParams (curve, hex ("02FE13C0537BBC11ACAA07D793DE4E6D5E5C94EEE8"),
                hex ("0289070FB05D38FF58321F2E800536D538CCDAA3D9"), hex ("04000000000000000000020108A2E0CC0D99F8A5EF"), 2);
        }
        // Names match exactly and case-sensitively; a null name fails the K-163 check and every
        // equals here, so it reaches the exception.
        for (int i = 0; i < PRIME_CURVES.length; i++)
        {
            String[] values = PRIME_CURVES [i];
            if (values [0].equals (name))
            {
                // The constants array is indexed by the table row, so its order must stay the same
                // as PRIME_CURVES: row 0 pairs with P192 and row 2 with P256.
                BigInteger p = new BigInteger[] { FieldContext.P192, FieldContext.P224, FieldContext.P256 } [i];
                // zero only supplies the field of p, so that valueOf can build a and b in it; the
                // coordinate size rounds bits up to bytes, so a 224-bit p gives (224 + 7) / 8 =
                // 28.
                FieldElement zero = new PrimeFieldElement (new FieldContext (new BigNumValue (p)), new BigNumValue (new byte [0]));
                // a = p - 3 on every NIST prime curve.
                ECCurve curve = new ECCurve (zero.valueOf (p.subtract (BigInteger.valueOf (3))), zero.valueOf (hex (values [1])),
                    (p.bitLength () + 7) / 8, new PrimePointArithmetic (new CurveFactory ()));
                // values[2], values[3] and values[4] are Gx, Gy and n; every prime curve here
                // takes cofactor 1.
                return new ECDomainParams (curve, hex (values [2]), hex (values [3]), hex (values [4]), 1);
            }
        }
        throw new InvalidAlgorithmParameterException (ErrorMessages.invalidAlgorithmMessage + " " + name);
    }

    private static BigInteger hex (String value)
    {
        // Parses a table entry as a base-16 magnitude; a malformed string throws
        // NumberFormatException.
        return new BigInteger (value, 16);
    }
}
