/*
 * Holds a public key and its private key together and wipes both through their own
 * clearSensitiveData.
 */
package com.rsa.crypto;

import java.io.Serializable;

/**
 * A public key and its private key.
 */
public class KeyPair implements SensitiveData, Serializable
{
    private static final long serialVersionUID = 1L;

    private final PublicKey publicKey;
    private final PrivateKey privateKey;

    public KeyPair (PublicKey publicKey, PrivateKey privateKey)
    {
        this.publicKey = publicKey;
        this.privateKey = privateKey;
    }

    public PublicKey getPublic ()
    {
        return publicKey;
    }

    public PrivateKey getPrivate ()
    {
        return privateKey;
    }

    /**
     * Clears both keys.
     */
    @Override
    public void clearSensitiveData ()
    {
        // The keys are cleared through the same objects the getters return, so a caller still
        // holding either key sees it wiped.
        publicKey.clearSensitiveData ();
        privateKey.clearSensitiveData ();
    }
}
