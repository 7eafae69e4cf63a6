/*
 * Holds a private copy of length bytes taken from data at offset, so later changes to the caller's
 * array do not reach the key. getKeyData returns a fresh clone each time, so a caller that
 * zeroizes it, as HmacMac.init does, leaves the stored bytes intact. Only clearSensitiveData
 * clears them.
 */
package com.rsa.jcm.ec;

import com.rsa.crypto.SecretKey;

//---------------------------------------------------------------------------
// A secret key holding its own copy of the key bytes.
//---------------------------------------------------------------------------

public class KeyMaterial extends AbstractKey implements SecretKey
{
    private static final long serialVersionUID = 1L;

    private byte[] keyData;
    private final String algorithm;

    public KeyMaterial (CipherContext context, byte[] data, int offset, int length)
    {
        // No algorithm name is recorded, so getAlg returns null.
        this (context, data, offset, length, null);
    }

    public KeyMaterial (CipherContext context, byte[] data, int offset, int length, String algorithm)
    {
        super (context);

        this.keyData = new byte [length];
        System.arraycopy (data, offset, keyData, 0, length);
        this.algorithm = algorithm;
    }

    @Override
    public byte[] getKeyData ()
    {
        return keyData.clone ();
    }

    @Override
    public String getAlg ()
    {
        return algorithm;
    }

    @Override
    public void clearSensitiveData ()
    {
        Zeroizer.zeroize (keyData);
    }

    @Override
    public Object clone ()
    {
        KeyMaterial duplicate = (KeyMaterial) super.clone ();
        duplicate.keyData = Cloner.copy (keyData);
        return duplicate;
    }
}
