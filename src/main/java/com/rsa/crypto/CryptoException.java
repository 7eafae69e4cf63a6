package com.rsa.crypto;

/**
 * The base of the module's exceptions. It is unchecked, so that the init and reInit chains can
 * pass a failure on without declaring it.
 */
public class CryptoException extends RuntimeException
{
    private static final long serialVersionUID = 1L;

    public CryptoException ()
    {
        super ();
    }

    public CryptoException (String message)
    {
        super (message);
    }
}
