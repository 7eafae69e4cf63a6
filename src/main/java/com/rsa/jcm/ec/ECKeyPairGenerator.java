package com.rsa.jcm.ec;

import com.rsa.crypto.ECParams;
import com.rsa.crypto.KeyPair;
import com.rsa.crypto.SecureRandom;

// STUB
public class ECKeyPairGenerator extends AbstractKey
{
    public ECKeyPairGenerator (CipherContext context) { super (context); }
    public void initialize (ECParams params, SecureRandom random) { throw new UnsupportedOperationException ("stub"); }
    public KeyPair generate (boolean pairwiseCheck) { throw new UnsupportedOperationException ("stub"); }
    public void clearSensitiveData () { throw new UnsupportedOperationException ("stub"); }
}
