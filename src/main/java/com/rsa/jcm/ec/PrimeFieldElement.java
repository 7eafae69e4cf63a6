/*
 * Holds one element of a prime field as a multi-word value, and each arithmetic call returns a new
 * element that shares this element's field context. Addition and subtraction work on a clone of
 * this element's words and correct the result with at most one step of the modulus. Multiplication
 * hands the full product to the field's reduce, and division multiplies by a BigInteger modular
 * inverse. Operands are read through wordsOf, so they must be prime field elements as well.
 */
package com.rsa.jcm.ec;

import java.math.BigInteger;

//---------------------------------------------------------------------------
// An element of a prime field. Products are reduced by the field's fast
// reducer.
//---------------------------------------------------------------------------

final class PrimeFieldElement extends FieldElement
{
    private static final long serialVersionUID = 1L;

    private final FieldContext field;
    private final BigNumValue value;

    PrimeFieldElement (FieldContext field, BigNumValue value)
    {
        this.field = field;
        this.value = value;
    }

    @Override
    FieldElement add (FieldElement e)
    {
        BigNumValue sum = copyOfValue ();
        sum.add (wordsOf (e));
        // Operands below the modulus give a sum below twice the modulus, so one subtraction brings
        // it into range; with modulus 7, 5 + 4 = 9 becomes 2.
        if (sum.compare (field.getModulus ()) >= 0)
        {
            sum.subtract (field.getModulus ());
        }
        return new PrimeFieldElement (field, sum);
    }

    @Override
    FieldElement subtract (FieldElement e)
    {
        BigNumValue difference = copyOfValue ();
        // When this value is the smaller one, the modulus is added first so the word value never
        // goes negative; with modulus 7, 2 − 5 becomes 2 + 7 − 5 = 4.
        if (difference.compare (wordsOf (e)) < 0)
        {
            difference.add (field.getModulus ());
        }
        difference.subtract (wordsOf (e));
        return new PrimeFieldElement (field, difference);
    }

    @Override
    FieldElement multiply (FieldElement e)
    {
        BigNumValue product = value.multiply (wordsOf (e));
        // The double-width product is brought below the modulus in place by the field's fast
        // reducer before it is wrapped.
        field.reduce (product);
        return new PrimeFieldElement (field, product);
    }

    @Override
    FieldElement divide (FieldElement e)
    {
        // BigInteger.modInverse throws ArithmeticException when e has no inverse, which includes e
        // being zero.
        BigInteger inverse = e.toBigInteger ().modInverse (field.getModulus ().toBigInteger ());
        return multiply (valueOf (inverse));
    }

    @Override
    boolean isZero ()
    {
        return value.getWordCount () == 0;
    }

    @Override
    boolean isValid ()
    {
        return value.compare (field.getModulus ()) < 0;
    }

    @Override
    BigInteger toBigInteger ()
    {
        return value.toBigInteger ();
    }

    @Override
    FieldElement valueOf (BigInteger newValue)
    {
        return new PrimeFieldElement (field, new BigNumValue (newValue));
    }

    @Override
    public Object clone ()
    {
        return new PrimeFieldElement (field, copyOfValue ());
    }

    @Override
    public void clearSensitiveData ()
    {
        value.clearSensitiveData ();
    }

    private BigNumValue copyOfValue ()
    {
        // Add and subtract change their working value in place, so they must start from a clone
        // and leave this element untouched.
        return (BigNumValue) value.clone ();
    }

    private static BigNumValue wordsOf (FieldElement e)
    {
        // The cast throws ClassCastException for any other FieldElement subclass, and the
        // operand's own words are read directly rather than copied.
        return ((PrimeFieldElement) e).value;
    }
}
