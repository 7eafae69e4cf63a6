package com.rsa.jcm.ec;

import com.rsa.crypto.BigNum;
import com.rsa.crypto.DHPrivateKey;
import com.rsa.crypto.DSAPrivateKey;
import com.rsa.crypto.PQGParams;

//---------------------------------------------------------------------------
// This class implements a basic DH or DSA private key.
//---------------------------------------------------------------------------

/**
 * {@code DhDsaPrivateKey} implements the {@code DSAPrivateKey} and 
 * {@code DHPrivateKey} interfaces.
 */
public class DhDsaPrivateKey extends AbstractKey implements DHPrivateKey, DSAPrivateKey
{
    /**
     * Final, so clearSensitiveData wipes this value in place rather than replacing it.
     */
    private final BigNum privateValue;
    private PQGParams domainParams;

    // Algorithm name. Allows same class to be used for DSA and DH keys.

    private String algorithmName;

    //---------------------------------------------------------------------------
    // Creates an instance based on a given BigNum private value.
    //---------------------------------------------------------------------------

    public DhDsaPrivateKey (CipherContext context, BigNum privateValue, PQGParams domainParams, String algorithmName)
    {
        super(context);

        this.privateValue = privateValue;
        this.domainParams = domainParams;
        this.algorithmName = algorithmName;
    }

    //---------------------------------------------------------------------------
    // Creates an instance based on a given private value represented as a Java array.
    //---------------------------------------------------------------------------

    public DhDsaPrivateKey (CipherContext context, byte[] privateValue, PQGParams domainParams, String algorithmName)
    {
        // Wraps the raw bytes in a BigNumValue. This is the type clearSensitiveData and clone cast
        // to.
        this (context, new BigNumValue(privateValue), domainParams, algorithmName);
    }

    //---------------------------------------------------------------------------
    // Clears sensitive data held by the object.
    //---------------------------------------------------------------------------

    @Override
    public void clearSensitiveData ()
    {
        // The cast requires privateValue to be a BigNumValue. Any other BigNum passed to the first
        // constructor makes this throw ClassCastException.
        Zeroizer.zeroize((BigNumValue)privateValue);
        // After clearing, getParams returns null.
        domainParams = null;
    }

    //---------------------------------------------------------------------------
    // Creates a copy of the object.
    //---------------------------------------------------------------------------

    @Override
    public Object clone()
    {
        // Deep copies the private value. The domain parameters and algorithm name are shared with
        // the original.
        return new DhDsaPrivateKey (context, (BigNumValue)Cloner.copy ((BigNumValue)privateValue), domainParams, algorithmName);
    }

    //---------------------------------------------------------------------------
    // Obtains the algorithm name for this key.
    //---------------------------------------------------------------------------

    public String getAlg()
    {
        // Whatever name was passed in. The same class serves both DH and DSA keys.
        return algorithmName;
    }

    //---------------------------------------------------------------------------
    // Obtains the PQG Parameters associated with this key.
    //---------------------------------------------------------------------------

    @Override
    public PQGParams getParams()
    {
        return this.domainParams;
    }

    //---------------------------------------------------------------------------
    // Obtains the value x for that corresponds to ( y = g^x mod p ).
    //---------------------------------------------------------------------------

    @Override
    public BigNum getX()
    {
        // Returns the held object itself, so clearing this key also clears any value a caller
        // obtained here.
        return privateValue;
    }
    public boolean isValid()
    {
        // Validation is done entirely by KeyValidator.
        return KeyValidator.isValidPrivateKey( this );
    }

}
