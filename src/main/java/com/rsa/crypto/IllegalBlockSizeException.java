package com.rsa.crypto;

/**
 * Thrown when the input length does not fit the operation.
 */
public class IllegalBlockSizeException extends CryptoException
{
    private static final long serialVersionUID = 1L;

    public IllegalBlockSizeException (String message)
    {
        super (message);
    }
}
