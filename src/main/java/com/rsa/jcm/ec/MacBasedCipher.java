package com.rsa.jcm.ec;

import com.rsa.crypto.AlgorithmParams;
import com.rsa.crypto.KDF;
import com.rsa.crypto.Key;
import com.rsa.crypto.MAC;
import com.rsa.crypto.SecretKey;

// STUB: to be written.
public abstract class MacBasedCipher extends AbstractKey implements KDF
{
    MacBasedCipher (CipherContext context) { super (context); }
    abstract void calculateMac (SecretKey secret, byte[] data, byte[] sharedData, byte[] output);
    void applyMac (MAC mac, byte[] data, byte[] sharedData, byte[] output, int offset, int length) { throw new UnsupportedOperationException ("stub"); }
    public SecretKey generate (Key secretKey, AlgorithmParams params) { throw new UnsupportedOperationException ("stub"); }
}
