package com.rsa.crypto;

import java.io.Serializable;

/**
 * The domain parameters of a DH or DSA group: the prime p, the subgroup order q (may be
 * {@code null} for DH) and the generator g.
 */
public class PQGParams implements Serializable
{
    private static final long serialVersionUID = 1L;

    private final BigNum p;
    private final BigNum q;
    private final BigNum g;

    public PQGParams (BigNum p, BigNum q, BigNum g)
    {
        this.p = p;
        this.q = q;
        this.g = g;
    }

    public BigNum getP ()
    {
        return p;
    }

    public BigNum getQ ()
    {
        return q;
    }

    public BigNum getG ()
    {
        return g;
    }
}
