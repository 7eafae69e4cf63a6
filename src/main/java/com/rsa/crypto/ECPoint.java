package com.rsa.crypto;

/**
 * A point on an elliptic curve.
 */
public interface ECPoint
{
    /**
     * Returns the uncompressed encoding of the point.
     */
    byte[] getEncoded ();
}
