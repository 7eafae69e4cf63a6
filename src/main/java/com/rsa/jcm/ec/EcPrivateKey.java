package com.rsa.jcm.ec;

import com.rsa.crypto.BigNum;
import com.rsa.crypto.ECParams;
import com.rsa.crypto.ECPrivateKey;

//---------------------------------------------------------------------------
// This class implements the ECPrivateKey interface, 
// which defines a basic elliptic curve private key.
//---------------------------------------------------------------------------

/**
 * {@code EcPrivateKey} implements the {@code ECPrivateKey} interface.
 */
public class EcPrivateKey extends AbstractKey implements ECPrivateKey
{
    /**
     * Both fields are final, so clearing wipes the private value in place, and the curve
     * parameters stay set afterwards.
     */
    private final BigNum    privateValue;
    private final ECParams  curveParams;

    //---------------------------------------------------------------------------
    // Creates an instance based on a given BigNum private value.
    //---------------------------------------------------------------------------

    public EcPrivateKey (CipherContext context, BigNum privateValue, ECParams curveParams)
    {
        super(context);

        this.privateValue = privateValue;
        this.curveParams = curveParams;
    }

    //---------------------------------------------------------------------------
    // Creates an instance based on a given private value represented as a Java array.
    //---------------------------------------------------------------------------

    public EcPrivateKey (CipherContext context, byte[] privateValue, ECParams curveParams)
    {
        // Wraps the raw bytes in a BigNumValue. This is the type clearSensitiveData and clone cast
        // to.
        this (context, new BigNumValue(privateValue), curveParams);
    }

    //---------------------------------------------------------------------------
    // Clears sensitive data held by the object.
    //---------------------------------------------------------------------------

    @Override
    public void clearSensitiveData ()
    {
        // The cast requires privateValue to be a BigNumValue. Any other BigNum passed to the first
        // constructor makes this throw ClassCastException. The curve parameters are not cleared.
        Zeroizer.zeroize((BigNumValue)privateValue);
    }

    //---------------------------------------------------------------------------
    // Returns a copy of the object.
    //---------------------------------------------------------------------------

    @Override
    public Object clone()
    {
        // Deep copies the private value but shares the same curve parameters object with the
        // original.
        return new EcPrivateKey (context, (BigNumValue)Cloner.copy ((BigNumValue)privateValue), this.curveParams);
    }

    //---------------------------------------------------------------------------
    // Gets the name of the algorithm associated with this key.
    //---------------------------------------------------------------------------

    public String getAlg()
    {
        // Always EC, whatever the curve parameters.
        return "EC";
    }

    //---------------------------------------------------------------------------
    // Obtains the d value.
    //---------------------------------------------------------------------------

    @Override
    public BigNum getD()
    {
        // Returns the held object itself, so clearing this key also clears any value a caller
        // obtained here.
        return privateValue;
    }

    //---------------------------------------------------------------------------
    // Obtains the EC parameters for this key (ECParams).
    //---------------------------------------------------------------------------

    @Override
    public ECParams getParams()
    {
        return curveParams;
    }

    //---------------------------------------------------------------------------
    // Validates the key.
    //---------------------------------------------------------------------------

    public boolean isValid()
    {
        // Validation is done entirely by KeyValidator.
        return KeyValidator.isValidPrivateKey( this );
    }
}
