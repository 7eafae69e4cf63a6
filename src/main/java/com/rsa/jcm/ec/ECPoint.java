package com.rsa.jcm.ec;

import com.rsa.crypto.JCMCloneable;
import com.rsa.crypto.SensitiveData;
import java.io.Serializable;

// STUB
public final class ECPoint implements com.rsa.crypto.ECPoint, JCMCloneable, SensitiveData, Serializable
{
    ECPoint (ECCurve curve, byte[] encoding, int offset, int length) { throw new UnsupportedOperationException ("stub"); }
    public byte[] getEncoded () { throw new UnsupportedOperationException ("stub"); }
    FieldElement getX () { throw new UnsupportedOperationException ("stub"); }
    FieldElement getAffineX () { throw new UnsupportedOperationException ("stub"); }
    FieldElement getAffineY () { throw new UnsupportedOperationException ("stub"); }
    boolean isInfinite () { throw new UnsupportedOperationException ("stub"); }
    boolean isOnCurve () { throw new UnsupportedOperationException ("stub"); }
    boolean isValid () { throw new UnsupportedOperationException ("stub"); }
    ECPoint multiplyByOrder () { throw new UnsupportedOperationException ("stub"); }
    ECDomainParams getCurveParams () { throw new UnsupportedOperationException ("stub"); }
    public Object clone () { throw new UnsupportedOperationException ("stub"); }
    public void clearSensitiveData () { throw new UnsupportedOperationException ("stub"); }
}
