package com.rsa.crypto;

/**
 * Thrown when decrypted data fails its check, such as a MAC or an authentication tag.
 */
public class BadPaddingException extends CryptoException
{
    private static final long serialVersionUID = 1L;

    public BadPaddingException ()
    {
        super ();
    }

    public BadPaddingException (String message)
    {
        super (message);
    }
}
