package com.rsa.jcm.ec;

import com.rsa.crypto.AlgInputParams;
import com.rsa.crypto.AlgorithmParams;
import com.rsa.crypto.InvalidAlgorithmParameterException;
import com.rsa.crypto.InvalidKeyException;
import com.rsa.crypto.KDF;
import com.rsa.crypto.Key;
import com.rsa.crypto.MAC;
import com.rsa.crypto.SecretKey;

//---------------------------------------------------------------------------
// The base of the MAC functions: a KDF that expands a secret key with the
// P_hash construction of RFC 5246 section 5.
//---------------------------------------------------------------------------

public abstract class MacBasedCipher extends AbstractKey implements KDF
{
    private static final long serialVersionUID = 1L;

    /* default */ MacBasedCipher (CipherContext context)
    {
        super (context);
    }

    //---------------------------------------------------------------------------
    // Fills output with the MAC function of the secret over data and
    // sharedData.
    //---------------------------------------------------------------------------

    /* default */ abstract void calculateMac (SecretKey secret, byte [] data, byte [] sharedData, byte [] output);

    //---------------------------------------------------------------------------
    // Writes length bytes of P_hash (RFC 5246 section 5) at output[offset],
    // with the keyed MAC over the seed data || sharedData (sharedData may be
    // null): A(0) = seed, A(i) = MAC(A(i-1)), output = MAC(A(1) || seed) ||
    // MAC(A(2) || seed) || ...
    //---------------------------------------------------------------------------

    /* default */ void applyMac (MAC mac, byte [] data, byte [] sharedData, byte [] output, int offset, int length)
    {
        final int macLength = mac.getMacLength ();
        byte [] a = new byte [macLength];
        byte [] block = new byte [macLength];
        try
        {
            updateSeed (mac, data, sharedData);
            mac.mac (a, 0);
            for (int done = 0; done < length; done += macLength)
            {
                mac.update (a, 0, macLength);
                updateSeed (mac, data, sharedData);
                mac.mac (block, 0);
                System.arraycopy (block, 0, output, offset + done, Math.min (macLength, length - done));

                mac.update (a, 0, macLength);
                mac.mac (a, 0);
            }
        }
        finally
        {
            Zeroizer.zeroize (a);
            Zeroizer.zeroize (block);
        }
    }

    //---------------------------------------------------------------------------
    // Derives (keyBits + 7) / 8 bytes from the secret key with the params
    // "data", "sharedData" (optional) and "keyBits".
    //---------------------------------------------------------------------------

    @Override
    public SecretKey generate (Key secretKey, AlgorithmParams params)
    {
        if (!(secretKey instanceof SecretKey))
        {
            throw new InvalidKeyException (ErrorMessages.invalidKeyMessage);
        }
        if (!(params instanceof AlgInputParams))
        {
            throw new InvalidAlgorithmParameterException (ErrorMessages.invalidParamsMessage);
        }
        AlgInputParams inParams = (AlgInputParams) params;
        byte [] data = ParamUtil.getBytes (inParams, "data");
        byte [] sharedData = ParamUtil.getBytes (inParams, "sharedData", null);
        int keyBits = ParamUtil.getInt (inParams, "keyBits");

        byte [] output = new byte [(keyBits + 7) / 8];
        try
        {
            calculateMac ((SecretKey) secretKey, data, sharedData, output);
            return new KeyMaterial (context, output, 0, output.length);
        }
        finally
        {
            Zeroizer.zeroize (output);
        }
    }

    private static void updateSeed (MAC mac, byte [] data, byte [] sharedData)
    {
        mac.update (data, 0, data.length);
        if (sharedData != null)
        {
            mac.update (sharedData, 0, sharedData.length);
        }
    }
}
