package com.rsa.crypto;

/**
 * A password used as the base key of a password-based key derivation.
 */
public class PasswordKey implements Key
{
    private static final long serialVersionUID = 1L;

    private char[] password;

    /**
     * Creates a key holding a copy of the password.
     */
    public PasswordKey (char[] password)
    {
        this.password = password.clone ();
    }

    /**
     * Returns a copy of the password; the caller should zeroize it after use.
     */
    public char[] getPassword ()
    {
        return password.clone ();
    }

    @Override
    public String getAlg ()
    {
        return "Password";
    }

    @Override
    public void clearSensitiveData ()
    {
        java.util.Arrays.fill (password, '\0');
    }

    @Override
    public Object clone ()
    {
        return new PasswordKey (password);
    }
}
