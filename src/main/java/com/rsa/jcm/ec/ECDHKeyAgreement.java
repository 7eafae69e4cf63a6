package com.rsa.jcm.ec;

import com.rsa.crypto.Key;
import com.rsa.crypto.KeyAgreement;

// STUB
public class ECDHKeyAgreement extends AbstractKey implements KeyAgreement
{
    public ECDHKeyAgreement (CipherContext context) { super (context); }
    public void init (Key privateKey) { throw new UnsupportedOperationException ("stub"); }
    public void doPhase (Key publicKey, boolean lastPhase) { throw new UnsupportedOperationException ("stub"); }
    public byte[] getSecret () { throw new UnsupportedOperationException ("stub"); }
    public String getAlg () { throw new UnsupportedOperationException ("stub"); }
    public void clearSensitiveData () { throw new UnsupportedOperationException ("stub"); }
}
