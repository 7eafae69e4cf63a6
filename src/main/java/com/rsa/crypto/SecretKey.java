package com.rsa.crypto;

/**
 * A symmetric key.
 */
public interface SecretKey extends Key
{
    /**
     * Returns a copy of the key bytes; the caller should zeroize it after use.
     */
    byte[] getKeyData ();
}
