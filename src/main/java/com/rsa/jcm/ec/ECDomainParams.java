package com.rsa.jcm.ec;

import com.rsa.crypto.ECParams;

import java.io.Serializable;
import java.math.BigInteger;

//---------------------------------------------------------------------------
// The domain parameters of an elliptic curve: the curve, the base point G,
// its order n and the cofactor h. CurveFactory.getNamedCurve gives the named
// curves.
//---------------------------------------------------------------------------

public final class ECDomainParams implements ECParams, Serializable
{
    private static final long serialVersionUID = 1L;

    private final ECCurve curve;
    private final ECPoint basePoint;
    private final BigNumValue order;
    private final int cofactor;

    ECDomainParams (ECCurve curve, BigInteger gx, BigInteger gy, BigInteger order, int cofactor)
    {
        this.curve = curve;
        curve.params = this;
        this.basePoint = new ECPoint (this, curve.getA ().valueOf (gx), curve.getA ().valueOf (gy));
        this.order = new BigNumValue (order);
        this.cofactor = cofactor;
    }

    ECCurve getCurve ()
    {
        return curve;
    }

    ECPoint getBasePoint ()
    {
        return basePoint;
    }

    BigNumValue getOrder ()
    {
        return order;
    }

    int getCofactor ()
    {
        return cofactor;
    }
}
