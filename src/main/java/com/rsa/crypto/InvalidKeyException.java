package com.rsa.crypto;

/**
 * Thrown when a key is of the wrong type or size for the algorithm.
 */
public class InvalidKeyException extends CryptoException
{
    private static final long serialVersionUID = 1L;

    public InvalidKeyException (String message)
    {
        super (message);
    }
}
