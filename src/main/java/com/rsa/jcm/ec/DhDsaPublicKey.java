package com.rsa.jcm.ec;

import com.rsa.crypto.BigNum;
import com.rsa.crypto.DHPublicKey;
import com.rsa.crypto.DSAPublicKey;
import com.rsa.crypto.PQGParams;
import com.rsa.crypto.SecureRandom;

//---------------------------------------------------------------------------
// This class implements a basic DH or DSA public key.
//---------------------------------------------------------------------------

/**
 * {@code DhDsaPublicKey} implements the {@code DSAPublicKey} and {@code DHPublicKey}
 * interfaces.
 */
public class DhDsaPublicKey extends AbstractKey implements DHPublicKey, DSAPublicKey
{
    private BigNum publicValue;
    private PQGParams domainParams;
    private String algorithmName;

    /**
     * Creates an instance based on a given BigNum public value.
     * @param context The context.
     * @param publicValue The public value.
     * @param domainParams The domain parameters.
     * @param algorithmName The algorithm name.
     */
    public DhDsaPublicKey (CipherContext context, BigNum publicValue, PQGParams domainParams, String algorithmName)
    {
        super(context);

        this.publicValue = publicValue;
        this.domainParams = domainParams;
        this.algorithmName = algorithmName;
    }

    /**
     * Creates an instance based on a given public value represented as a Java array.
     * @param context The context.
     * @param publicValue The public value.
     * @param domainParams The domain parameters.
     * @param algorithmName The algorithm name.
     */
    public DhDsaPublicKey (CipherContext context, byte[] publicValue, PQGParams domainParams, String algorithmName)
    {
        this (context, new BigNumValue (publicValue), domainParams, algorithmName);
    }

    // Clears sensitive data held by the object.
    @Override
    public void clearSensitiveData()
    {
        // The cast requires publicValue to be a BigNumValue. Any other BigNum passed to the first
        // constructor makes this throw ClassCastException.
        Zeroizer.zeroize((BigNumValue)publicValue);
        // After clearing, getParams returns null.
        domainParams = null;
    }

    // Creates a copy of the object.
    @Override
    public Object clone()
    {
        // Shallow copy first, then the public value is replaced with its own copy. The domain
        // parameters and algorithm name stay shared.
        DhDsaPublicKey duplicate = (DhDsaPublicKey)super.clone();
        duplicate.publicValue = (BigNumValue) Cloner.copy((BigNumValue)publicValue);
        return duplicate;
    }

    /**
     * Gets the name of the algorithm associated with this key.
     * @return The algorithm name.
     */
    @Override
    public String getAlg()
    {
        return algorithmName;
    }

    /**
     * Gets the PQG Parameters associated with this key.
     */
    @Override
    public PQGParams getParams()
    {
        return this.domainParams;
    }

    /**
     * Gets the value y for this key (corresponding to (y = g^x mod p)).
     */
    @Override
    public BigNum getY()
    {
        // Returns the held object itself, not a copy.
        return publicValue;
    }

    /**
     * Validates the Key.
     * 
     * @param rng
     *            a random number generator.
     * @return The validity of the key.
     */
    public boolean isValid( SecureRandom rng )
    {
        // The generator is passed straight to KeyValidator, which the public-key check needs and
        // the private-key check does not.
        return KeyValidator.isValidPublicKey( this, rng );
    }
}
