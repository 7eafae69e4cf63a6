package com.rsa.jcm.ec;

import com.rsa.crypto.ECParams;
import java.io.Serializable;

// STUB
public final class ECDomainParams implements ECParams, Serializable
{
    ECCurve getCurve () { throw new UnsupportedOperationException ("stub"); }
    BigNumValue getOrder () { throw new UnsupportedOperationException ("stub"); }
    int getCofactor () { throw new UnsupportedOperationException ("stub"); }
}
