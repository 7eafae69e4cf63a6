package com.rsa.jcm.ec;

import com.rsa.crypto.JCMCloneable;
import com.rsa.crypto.SensitiveData;

import java.io.Serializable;
import java.math.BigInteger;

//---------------------------------------------------------------------------
// An element of the field that a curve is defined over. Operations return new
// elements and leave their operands unchanged.
//---------------------------------------------------------------------------

abstract class FieldElement implements JCMCloneable, SensitiveData, Serializable
{
    private static final long serialVersionUID = 1L;

    abstract FieldElement add (FieldElement e);

    abstract FieldElement subtract (FieldElement e);

    abstract FieldElement multiply (FieldElement e);

    FieldElement square ()
    {
        return multiply (this);
    }

    // Returns this / e; e must not be zero.
    abstract FieldElement divide (FieldElement e);

    abstract boolean isZero ();

    // Tells whether the value lies in the field, such as below the prime.
    abstract boolean isValid ();

    abstract BigInteger toBigInteger ();

    // Returns the element of the same field with the given value.
    abstract FieldElement valueOf (BigInteger value);

    @Override
    public abstract Object clone ();

    @Override
    public boolean equals (Object other)
    {
        return (other instanceof FieldElement) && toBigInteger ().equals (((FieldElement) other).toBigInteger ());
    }

    @Override
    public int hashCode ()
    {
        return toBigInteger ().hashCode ();
    }
}
