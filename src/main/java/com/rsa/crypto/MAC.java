package com.rsa.crypto;

/**
 * A message authentication code.
 */
public interface MAC extends SensitiveData, JCMCloneable
{
    void init (Key key);

    void update (byte[] input, int offset, int length);

    /**
     * Writes the MAC at the offset, returns its length and goes back to the keyed state.
     */
    int mac (byte[] output, int offset);

    /**
     * Tells whether the MAC of the data so far equals the given one, and goes back to the keyed
     * state.
     */
    boolean verify (byte[] expected, int offset, int length);

    int getMacLength ();

    String getAlg ();
}
