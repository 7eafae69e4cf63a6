package com.rsa.jcm.ec;

import java.io.Serializable;

//---------------------------------------------------------------------------
// The group operations on the points of one kind of curve.
//---------------------------------------------------------------------------

interface PointOperations extends Serializable
{
    ECPoint twice (ECPoint p);

    ECPoint negate (ECPoint p);

    ECPoint add (ECPoint p, ECPoint q);

    boolean isOnCurve (ECPoint p);

    //---------------------------------------------------------------------------
    // Tells whether p lies in the subgroup of the base point. With validate set
    // and a cofactor of 1, a point on the curve is taken as in it.
    //---------------------------------------------------------------------------

    boolean isInSubgroup (ECPoint p, boolean validate);
}
