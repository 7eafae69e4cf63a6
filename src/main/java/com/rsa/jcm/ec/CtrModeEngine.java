package com.rsa.jcm.ec;

// STUB: to be written.
class CtrModeEngine extends AbstractKey
{
    CtrModeEngine (CipherContext context, long maxAadLength, long maxDataLength, AuthenticatedMode mode) { super (context); }
    void init (int opmode, int tagLength) { throw new UnsupportedOperationException ("stub"); }
    void reset (int tagLength) { throw new UnsupportedOperationException ("stub"); }
    void setMode (AuthenticatedMode mode) { throw new UnsupportedOperationException ("stub"); }
    void updateAAD (byte[] input, int offset, int length) { throw new UnsupportedOperationException ("stub"); }
    int update (byte[] input, int inputOffset, int length, byte[] output, int outputOffset) { throw new UnsupportedOperationException ("stub"); }
    int doFinal (byte[] output, int outputOffset) { throw new UnsupportedOperationException ("stub"); }
    int getOutputSize (int inputLength) { throw new UnsupportedOperationException ("stub"); }
    public void clearSensitiveData () { throw new UnsupportedOperationException ("stub"); }
}
