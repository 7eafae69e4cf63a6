package com.rsa.crypto;

/**
 * A cipher. Opmode 1 encrypts; opmode 2 decrypts.
 */
public interface Cipher
{
    void init (int opmode, Key key, AlgorithmParams params, SecureRandom random);

    int update (byte[] input, int inputOffset, int inputLength, byte[] output, int outputOffset);

    void updateAAD (byte[] input, int offset, int length);

    int doFinal (byte[] output, int outputOffset);

    int doFinal (byte[] input, int inputOffset, int inputLength, byte[] output, int outputOffset);

    int getOutputSize (int inputLength);

    int getBlockSize ();

    boolean isEncrypting ();

    boolean isDecrypting ();

    boolean initialized ();

    String getAlg ();

    AlgorithmParams getAlgorithmParams ();

    /**
     * Starts a new message with the same key, and with the new parameters when given.
     */
    void reInit (AlgorithmParams params);
}
