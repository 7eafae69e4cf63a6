package com.rsa.jcm.ec;

import java.io.Serializable;

// STUB
final class FieldContext implements Serializable
{
    FieldContext (BigNumValue modulus) { throw new UnsupportedOperationException ("stub"); }
    BigNumValue getModulus () { throw new UnsupportedOperationException ("stub"); }
    void reduce (BigNumValue value) { throw new UnsupportedOperationException ("stub"); }
}
