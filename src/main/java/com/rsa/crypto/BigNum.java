package com.rsa.crypto;

/**
 * A non-negative big number.
 */
public interface BigNum
{
    /**
     * Returns the value as big-endian bytes, with no leading zero bytes.
     */
    byte[] toOctetString ();
}
