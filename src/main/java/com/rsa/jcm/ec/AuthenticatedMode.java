package com.rsa.jcm.ec;

// STUB: to be written.
interface AuthenticatedMode
{
    int processBytes (byte[] input, int inOffset, int inLength, byte[] output, int outOffset);
    void hashAad (byte[] aad, int offset, int length);
    void finishAad ();
    void finishData ();
    void encodeBitLength (long byteLength, byte[] output, int outputOffset, int tagLength);
    void computeTag (byte[] output, int outputOffset);
    boolean usesPadding ();
}
