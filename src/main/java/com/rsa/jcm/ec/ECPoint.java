package com.rsa.jcm.ec;

import com.rsa.crypto.CryptoException;
import com.rsa.crypto.JCMCloneable;
import com.rsa.crypto.SensitiveData;

import java.io.Serializable;
import java.math.BigInteger;
import java.util.Arrays;

//---------------------------------------------------------------------------
// A point on an elliptic curve, in affine coordinates. The point at infinity
// has no coordinates.
//---------------------------------------------------------------------------

public final class ECPoint implements com.rsa.crypto.ECPoint, JCMCloneable, SensitiveData, Serializable
{
    private static final long serialVersionUID = 1L;

    private final ECDomainParams params;
    private FieldElement x;
    private FieldElement y;

    ECPoint (ECDomainParams params, FieldElement x, FieldElement y)
    {
        this.params = params;
        this.x = x;
        this.y = y;
    }

    //---------------------------------------------------------------------------
    // Decodes an uncompressed point, 04 || X || Y. Whether the point lies on
    // the curve is left to isValid.
    //---------------------------------------------------------------------------

    ECPoint (ECCurve curve, byte[] encoding, int offset, int length)
    {
        this.params = curve.params;

        int size = curve.getFieldSize ();
        if ((length != curve.getEncodedPointSize ()) || (encoding [offset] != 4))
        {
            throw new CryptoException ("Invalid point encoding.");
        }
        x = curve.getA ().valueOf (new BigInteger (1, Arrays.copyOfRange (encoding, offset + 1, offset + 1 + size)));
        y = curve.getA ().valueOf (new BigInteger (1, Arrays.copyOfRange (encoding, offset + 1 + size, offset + length)));
    }

    //---------------------------------------------------------------------------
    // Returns 04 || X || Y, each coordinate at the field size; the point at
    // infinity is the single byte 00.
    //---------------------------------------------------------------------------

    @Override
    public byte[] getEncoded ()
    {
        if (isInfinite ())
        {
            return new byte [1];
        }
        int size = params.getCurve ().getFieldSize ();
        byte[] encoding = new byte [1 + 2 * size];
        encoding [0] = 4;
        writeCoordinate (x, encoding, 1, size);
        writeCoordinate (y, encoding, 1 + size, size);
        return encoding;
    }

    FieldElement getX ()
    {
        return x;
    }

    FieldElement getAffineX ()
    {
        return x;
    }

    FieldElement getAffineY ()
    {
        return y;
    }

    boolean isInfinite ()
    {
        return x == null;
    }

    boolean isOnCurve ()
    {
        return params.getCurve ().operations.isOnCurve (this);
    }

    //---------------------------------------------------------------------------
    // A valid point is a finite point on the curve and in the subgroup of G.
    //---------------------------------------------------------------------------

    boolean isValid ()
    {
        return !isInfinite () && params.getCurve ().operations.isInSubgroup (this, true);
    }

    //---------------------------------------------------------------------------
    // Returns k times this point, by doubling and adding from the top bit of k.
    // Each intermediate point is cleared once it is replaced.
    //---------------------------------------------------------------------------

    ECPoint multiply (BigNumValue k)
    {
        PointOperations operations = params.getCurve ().operations;
        int[] words = k.getWords ();
        ECPoint result = new ECPoint (params, null, null);
        for (int bit = 32 * k.getWordCount () - 1; bit >= 0; bit--)
        {
            ECPoint next = operations.twice (result);
            Zeroizer.zeroize (result);
            result = next;
            if (((words [bit / 32] >>> (bit % 32)) & 1) != 0)
            {
                next = operations.add (result, this);
                Zeroizer.zeroize (result);
                result = next;
            }
        }
        return result;
    }

    ECPoint multiplyByOrder ()
    {
        return multiply (params.getOrder ());
    }

    ECDomainParams getCurveParams ()
    {
        return params;
    }

    @Override
    public Object clone ()
    {
        return new ECPoint (params, (FieldElement) Cloner.copy (x), (FieldElement) Cloner.copy (y));
    }

    @Override
    public void clearSensitiveData ()
    {
        Zeroizer.zeroize (x);
        Zeroizer.zeroize (y);
    }

    private static void writeCoordinate (FieldElement coordinate, byte[] output, int offset, int size)
    {
        byte[] value = coordinate.toBigInteger ().toByteArray ();
        int length = Math.min (value.length, size);
        System.arraycopy (value, value.length - length, output, offset + size - length, length);
    }
}
