package com.rsa.jcm.ec;

//---------------------------------------------------------------------------
// Creates the points of one set of domain parameters.
//---------------------------------------------------------------------------

final class PointFactory
{
    private final ECDomainParams params;

    PointFactory (ECDomainParams params)
    {
        this.params = params;
    }

    // The point takes the coordinates as they are, without copying them.
    ECPoint createPoint (FieldElement x, FieldElement y)
    {
        return new ECPoint (params, x, y);
    }

    ECPoint getPointAtInfinity ()
    {
        return new ECPoint (params, null, null);
    }
}
