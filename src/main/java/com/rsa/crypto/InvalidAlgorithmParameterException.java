package com.rsa.crypto;

/**
 * Thrown when algorithm parameters are missing, of the wrong type or out of range.
 */
public class InvalidAlgorithmParameterException extends CryptoException
{
    private static final long serialVersionUID = 1L;

    public InvalidAlgorithmParameterException (String message)
    {
        super (message);
    }
}
