package com.rsa.jcm.ec;

import java.io.Serializable;

// STUB
public final class CurveFactory implements Serializable
{
    PointFactory getPointFactory (ECDomainParams params) { throw new UnsupportedOperationException ("stub"); }
    public static ECDomainParams getNamedCurve (String name) { throw new UnsupportedOperationException ("stub"); }
}
