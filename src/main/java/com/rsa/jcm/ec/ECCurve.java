package com.rsa.jcm.ec;

import java.io.Serializable;

//---------------------------------------------------------------------------
// An elliptic curve: its coefficients a and b, the size of a coordinate and
// the point operations of its kind. It knows the domain parameters it belongs
// to, so that a point decoded on it can reach them.
//---------------------------------------------------------------------------

final class ECCurve implements Serializable
{
    private static final long serialVersionUID = 1L;

    private final FieldElement a;
    private final FieldElement b;
    private final int fieldSize;
    final PointOperations operations;
    // Set by the ECDomainParams that is built on this curve.
    ECDomainParams params;

    ECCurve (FieldElement a, FieldElement b, int fieldSize, PointOperations operations)
    {
        this.a = a;
        this.b = b;
        this.fieldSize = fieldSize;
        this.operations = operations;
    }

    FieldElement getA ()
    {
        return a;
    }

    FieldElement getB ()
    {
        return b;
    }

    // Bytes in one coordinate.
    int getFieldSize ()
    {
        return fieldSize;
    }

    // Bytes in an uncompressed point: 04 || X || Y.
    int getEncodedPointSize ()
    {
        return 1 + 2 * fieldSize;
    }
}
