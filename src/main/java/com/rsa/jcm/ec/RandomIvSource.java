package com.rsa.jcm.ec;

// STUB: to be written.
final class RandomIvSource
{
    static RandomIvSource getInstance () { return new RandomIvSource (); }
    byte[] generateIv () { throw new UnsupportedOperationException ("stub"); }
    byte[] completeIv (byte[] partialIv) { throw new UnsupportedOperationException ("stub"); }
}
