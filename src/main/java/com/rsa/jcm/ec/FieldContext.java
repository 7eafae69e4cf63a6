/*
 * Binds a prime modulus to a reducer chosen once at construction, by matching the modulus by value
 * against the three NIST primes P-192, P-224 and P-256. Any other modulus is refused with a
 * CryptoException. Later reduce calls go straight to that reducer, so all arithmetic over the
 * field reuses the one choice.
 */
package com.rsa.jcm.ec;

import com.rsa.crypto.CryptoException;

import java.io.Serializable;
import java.math.BigInteger;

//---------------------------------------------------------------------------
// A prime field: its modulus and the fast reducer for that prime.
//---------------------------------------------------------------------------

final class FieldContext implements Serializable
{
    private static final long serialVersionUID = 1L;

    // The NIST primes that have fast reducers.
    static final BigInteger P192 = power (192).subtract (power (64)).subtract (BigInteger.ONE);
    static final BigInteger P224 = power (224).subtract (power (96)).add (BigInteger.ONE);
    static final BigInteger P256 = power (256).subtract (power (224)).add (power (192)).add (power (96))
        .subtract (BigInteger.ONE);

    private final BigNumValue modulus;
    private final ModularReducer reducer;

    FieldContext (BigNumValue modulus)
    {
        // Set before any reducer is built, because reducers receive this half-built context and
        // the ModularReducer(FieldContext) constructor reads getModulus from it.
        this.modulus = modulus;

        BigInteger prime = modulus.toBigInteger ();
        if (prime.equals (P192))
        {
            reducer = new FastReducerP192 (this);
        }
        else if (prime.equals (P224))
        {
            reducer = new FastReducerP224 (this);
        }
        else if (prime.equals (P256))
        {
            reducer = new P256FieldReducer (this);
        }
        else
        {
            throw new CryptoException (ErrorMessages.invalidParamsMessage);
        }
    }

    BigNumValue getModulus ()
    {
        return modulus;
    }

    //---------------------------------------------------------------------------
    // Reduces a value below the square of the modulus, in place.
    //---------------------------------------------------------------------------

    void reduce (BigNumValue value)
    {
        reducer.reduce (value);
    }

    /**
     * This is 1 shifted left by exponent places; for example, power(64) is 2^64, the middle term
     * that P192 subtracts.
     */
    private static BigInteger power (int exponent)
    {
        return BigInteger.ONE.shiftLeft (exponent);
    }
}
