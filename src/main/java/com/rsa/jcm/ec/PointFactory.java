package com.rsa.jcm.ec;

// STUB
final class PointFactory
{
    ECPoint createPoint (FieldElement x, FieldElement y) { throw new UnsupportedOperationException ("stub"); }
    ECPoint getPointAtInfinity () { throw new UnsupportedOperationException ("stub"); }
}
