package com.rsa.jcm.ec;

import java.io.Serializable;

//---------------------------------------------------------------------------
// Reduces values modulo the prime of a field. Each subclass serves one prime.
//---------------------------------------------------------------------------

abstract class ModularReducer implements Serializable
{
    private static final long serialVersionUID = 1L;

    final BigNumValue modulus;

    ModularReducer (FieldContext field)
    {
        this (field, field.getModulus ());
    }

    ModularReducer (FieldContext field, BigNumValue modulus)
    {
        this.modulus = modulus;
    }

    //---------------------------------------------------------------------------
    // Reduces r in place. r is below the square of the modulus, such as the
    // product of two reduced values.
    //---------------------------------------------------------------------------

    abstract void reduce (BigNumValue r);
}
