package com.rsa.jcm.ec;

import com.rsa.crypto.CryptoException;

import java.math.BigInteger;

//---------------------------------------------------------------------------
// An element of GF(2^m) in polynomial basis: bit i of the value is the
// coefficient of x^i, and the field is reduced by the polynomial f(x) of
// degree m.
//---------------------------------------------------------------------------

final class BinaryFieldElement extends FieldElement
{
    private static final long serialVersionUID = 1L;

    private BigInteger value;
    private final BigInteger polynomial;

    BinaryFieldElement (BigInteger value, BigInteger polynomial)
    {
        this.value = value;
        this.polynomial = polynomial;
    }

    // Addition and subtraction are both XOR.
    @Override
    FieldElement add (FieldElement e)
    {
        return valueOf (value.xor (e.toBigInteger ()));
    }

    @Override
    FieldElement subtract (FieldElement e)
    {
        return add (e);
    }

    //---------------------------------------------------------------------------
    // Shift-and-add from the top bit of e, reducing by f(x) at every shift so
    // that the product stays below degree m.
    //---------------------------------------------------------------------------

    @Override
    FieldElement multiply (FieldElement e)
    {
        BigInteger other = e.toBigInteger ();
        int degree = polynomial.bitLength () - 1;
        BigInteger product = BigInteger.ZERO;
        for (int i = other.bitLength () - 1; i >= 0; i--)
        {
            product = product.shiftLeft (1);
            if (product.testBit (degree))
            {
                product = product.xor (polynomial);
            }
            if (other.testBit (i))
            {
                product = product.xor (value);
            }
        }
        return valueOf (product);
    }

    //---------------------------------------------------------------------------
    // Multiplies by the inverse of e, found with the extended Euclidean
    // algorithm for polynomials: g1·e = u and g2·e = v (mod f) hold throughout,
    // until u = 1.
    //---------------------------------------------------------------------------

    @Override
    FieldElement divide (FieldElement e)
    {
        if (e.isZero ())
        {
            throw new CryptoException ("Division by zero.");
        }
        BigInteger u = e.toBigInteger ();
        BigInteger v = polynomial;
        BigInteger g1 = BigInteger.ONE;
        BigInteger g2 = BigInteger.ZERO;
        while (!u.equals (BigInteger.ONE))
        {
            int shift = u.bitLength () - v.bitLength ();
            if (shift < 0)
            {
                BigInteger swap = u;
                u = v;
                v = swap;
                swap = g1;
                g1 = g2;
                g2 = swap;
                shift = -shift;
            }
            u = u.xor (v.shiftLeft (shift));
            g1 = g1.xor (g2.shiftLeft (shift));
        }
        return multiply (valueOf (g1));
    }

    @Override
    boolean isZero ()
    {
        return value.signum () == 0;
    }

    @Override
    boolean isValid ()
    {
        return (value.signum () >= 0) && (value.bitLength () < polynomial.bitLength ());
    }

    @Override
    BigInteger toBigInteger ()
    {
        return value;
    }

    @Override
    FieldElement valueOf (BigInteger newValue)
    {
        return new BinaryFieldElement (newValue, polynomial);
    }

    @Override
    public Object clone ()
    {
        return valueOf (value);
    }

    //---------------------------------------------------------------------------
    // A BigInteger cannot be overwritten, so clearing drops the value.
    //---------------------------------------------------------------------------

    @Override
    public void clearSensitiveData ()
    {
        value = BigInteger.ZERO;
    }
}
