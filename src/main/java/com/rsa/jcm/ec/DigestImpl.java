package com.rsa.jcm.ec;

// STUB: to be written (SHA-256).
public class DigestImpl extends AbstractKey implements Digest
{
    public DigestImpl (CipherContext context) { super (context); }
    public String getAlg () { throw new UnsupportedOperationException ("stub"); }
    public int getDigestSize () { throw new UnsupportedOperationException ("stub"); }
    public void reset () { throw new UnsupportedOperationException ("stub"); }
    public void update (byte[] input, int offset, int length) { throw new UnsupportedOperationException ("stub"); }
    public int digest (byte[] output, int offset) { throw new UnsupportedOperationException ("stub"); }
    public void clearSensitiveData () { throw new UnsupportedOperationException ("stub"); }
}
