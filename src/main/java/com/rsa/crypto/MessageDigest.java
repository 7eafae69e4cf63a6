package com.rsa.crypto;

/**
 * A message digest.
 */
public interface MessageDigest extends SensitiveData, JCMCloneable
{
    String getAlg ();

    int getDigestSize ();

    void reset ();

    void update (byte[] input, int offset, int length);

    /**
     * Writes the digest at the offset, resets, and returns the number of bytes written.
     */
    int digest (byte[] output, int offset);
}
