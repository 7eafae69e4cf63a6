package com.rsa.jcm.ec;

import java.io.Serializable;

// STUB
final class ECCurve implements Serializable
{
    FieldElement getA () { throw new UnsupportedOperationException ("stub"); }
    FieldElement getB () { throw new UnsupportedOperationException ("stub"); }
    int getEncodedPointSize () { throw new UnsupportedOperationException ("stub"); }
}
