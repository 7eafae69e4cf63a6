package com.rsa.jcm.ec;

import com.rsa.crypto.AlgorithmParams;
import com.rsa.crypto.Key;

// STUB: to be written.
public final class AesCipher implements BlockCipher
{
    public void init (int mode, Key key, AlgorithmParams params) { throw new UnsupportedOperationException ("stub"); }
    public int encryptBlock (byte[] input, int inputOffset, byte[] output, int outputOffset) { throw new UnsupportedOperationException ("stub"); }
    public int decryptBlock (byte[] input, int inputOffset, byte[] output, int outputOffset) { throw new UnsupportedOperationException ("stub"); }
    public String getAlg () { throw new UnsupportedOperationException ("stub"); }
    public int getBlockSize () { throw new UnsupportedOperationException ("stub"); }
    public void reInit (AlgorithmParams params) { throw new UnsupportedOperationException ("stub"); }
    public void clearSensitiveData () { throw new UnsupportedOperationException ("stub"); }
    public Object clone () { throw new UnsupportedOperationException ("stub"); }
}
