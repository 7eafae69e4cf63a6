package com.rsa.jcm.ec;

import com.rsa.crypto.JCMCloneable;
import com.rsa.crypto.SensitiveData;
import java.io.Serializable;

// STUB
abstract class FieldElement implements JCMCloneable, SensitiveData, Serializable
{
    abstract FieldElement add (FieldElement e);
    abstract FieldElement multiply (FieldElement e);
    abstract FieldElement square ();
    abstract FieldElement divide (FieldElement e);
    abstract boolean isZero ();
    abstract boolean isValid ();
    public abstract Object clone ();
}
