package com.rsa.jcm.ec;

import com.rsa.crypto.Key;
import com.rsa.crypto.MAC;
import com.rsa.crypto.MessageDigest;

// STUB: to be written.
public class HmacMac extends AbstractKey implements MAC
{
    public HmacMac (CipherContext context, MessageDigest digest) { super (context); }
    public void init (Key key) { throw new UnsupportedOperationException ("stub"); }
    public void update (byte[] input, int offset, int length) { throw new UnsupportedOperationException ("stub"); }
    public int mac (byte[] output, int offset) { throw new UnsupportedOperationException ("stub"); }
    public boolean verify (byte[] expected, int offset, int length) { throw new UnsupportedOperationException ("stub"); }
    public int getMacLength () { throw new UnsupportedOperationException ("stub"); }
    public String getAlg () { throw new UnsupportedOperationException ("stub"); }
    public void clearSensitiveData () { throw new UnsupportedOperationException ("stub"); }
}
