package com.rsa.jcm.ec;

import com.rsa.crypto.JCMCloneable;
import com.rsa.crypto.SensitiveData;

// STUB: to be written.
final class GfElement implements JCMCloneable, SensitiveData
{
    GfElement () { }
    GfElement (boolean hashSubkey) { }
    void load (byte[] data, int offset) { throw new UnsupportedOperationException ("stub"); }
    void xor (GfElement other) { throw new UnsupportedOperationException ("stub"); }
    void multiply (GfElement x, GfElement result) { throw new UnsupportedOperationException ("stub"); }
    byte[] toOctetString () { throw new UnsupportedOperationException ("stub"); }
    public void clearSensitiveData () { throw new UnsupportedOperationException ("stub"); }
    public Object clone () { throw new UnsupportedOperationException ("stub"); }
}
