package com.rsa.jcm.ec;

import com.rsa.crypto.ECParams;
import com.rsa.crypto.ECPublicKey;

// STUB
public class ECPublicKeyImpl extends AbstractKey implements ECPublicKey
{
    public ECPublicKeyImpl (CipherContext context, ECPoint point, ECDomainParams params) { super (context); }
    public String getAlg () { throw new UnsupportedOperationException ("stub"); }
    public ECParams getParams () { throw new UnsupportedOperationException ("stub"); }
    public ECPoint getPublicPoint () { throw new UnsupportedOperationException ("stub"); }
    public void clearSensitiveData () { throw new UnsupportedOperationException ("stub"); }
}
