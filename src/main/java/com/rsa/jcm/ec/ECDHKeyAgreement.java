package com.rsa.jcm.ec;

import com.rsa.crypto.ECPrivateKey;
import com.rsa.crypto.ECPublicKey;
import com.rsa.crypto.InvalidKeyException;
import com.rsa.crypto.Key;
import com.rsa.crypto.KeyAgreement;

import java.util.Arrays;

//---------------------------------------------------------------------------
// Elliptic curve Diffie-Hellman: the secret is the x-coordinate of dQ, at the
// field size.
//---------------------------------------------------------------------------

public class ECDHKeyAgreement extends AbstractKey implements KeyAgreement
{
    private static final long serialVersionUID = 1L;

    private ECPrivateKey privateKey;
    private byte[] secret;

    public ECDHKeyAgreement (CipherContext context)
    {
        super (context);
    }

    @Override
    public void init (Key key)
    {
        if (!(key instanceof ECPrivateKey))
        {
            throw new InvalidKeyException (ErrorMessages.ecPrivateKeyMessage);
        }
        Zeroizer.zeroize (secret);
        secret = null;
        privateKey = (ECPrivateKey) key;
    }

    //---------------------------------------------------------------------------
    // Computes the secret with the other side's public key. ECDH has a single
    // phase, so lastPhase changes nothing.
    //---------------------------------------------------------------------------

    @Override
    public void doPhase (Key key, boolean lastPhase)
    {
        if (privateKey == null)
        {
            throw new IllegalStateException (ErrorMessages.uninitializedMessage);
        }
        if (!(key instanceof ECPublicKey))
        {
            throw new InvalidKeyException (ErrorMessages.ecPublicKeyMessage);
        }
        ECPoint shared = ((ECPoint) ((ECPublicKey) key).getPublicPoint ()).multiply ((BigNumValue) privateKey.getD ());
        try
        {
            if (shared.isInfinite ())
            {
                throw new InvalidKeyException (ErrorMessages.invalidKeyMessage);
            }
            byte[] encoding = shared.getEncoded ();
            secret = Arrays.copyOfRange (encoding, 1, 1 + (encoding.length - 1) / 2);
            Zeroizer.zeroize (encoding);
        }
        finally
        {
            Zeroizer.zeroize (shared);
        }
    }

    // Returns a copy of the secret.
    @Override
    public byte[] getSecret ()
    {
        return Cloner.copy (secret);
    }

    @Override
    public String getAlg ()
    {
        return "ECDH";
    }

    //---------------------------------------------------------------------------
    // Wipes the secret and lets go of the private key, which belongs to the
    // caller and is not cleared.
    //---------------------------------------------------------------------------

    @Override
    public void clearSensitiveData ()
    {
        Zeroizer.zeroize (secret);
        secret = null;
        privateKey = null;
    }

    @Override
    public Object clone ()
    {
        ECDHKeyAgreement duplicate = (ECDHKeyAgreement) super.clone ();
        duplicate.secret = Cloner.copy (secret);
        return duplicate;
    }
}
