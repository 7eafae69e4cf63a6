package com.rsa.jcm.ec;

import com.rsa.crypto.AlgorithmParams;
import com.rsa.crypto.Cipher;
import com.rsa.crypto.Key;
import com.rsa.crypto.SecureRandom;

// STUB: to be written.
public abstract class BaseModeCipher extends AbstractKey implements Cipher
{
    BlockCipher blockCipher;
    BaseModeCipher (CipherContext context) { super (context); }
    public void setBlockCipher (BlockCipher blockCipher) { this.blockCipher = blockCipher; }
    void checkInitialized () { throw new UnsupportedOperationException ("stub"); }
    public void init (int opmode, Key key, AlgorithmParams params, SecureRandom random) { throw new UnsupportedOperationException ("stub"); }
    void setAlgorithmParams (AlgorithmParams params) { }
    public void reInit (AlgorithmParams params) { throw new UnsupportedOperationException ("stub"); }
    abstract void setupCipherState ();
    abstract void clearWorkingBuffers ();
    protected abstract void initCipher (int opmode, Key key, AlgorithmParams params, SecureRandom random);
    abstract String getModeName ();
    public int doFinal (byte[] input, int inputOffset, int inputLength, byte[] output, int outputOffset) { throw new UnsupportedOperationException ("stub"); }
    public int getBlockSize () { throw new UnsupportedOperationException ("stub"); }
    public boolean isEncrypting () { throw new UnsupportedOperationException ("stub"); }
    public boolean isDecrypting () { throw new UnsupportedOperationException ("stub"); }
    public boolean initialized () { throw new UnsupportedOperationException ("stub"); }
    public String getAlg () { throw new UnsupportedOperationException ("stub"); }
    public void clearSensitiveData () { throw new UnsupportedOperationException ("stub"); }
}
