package com.rsa.crypto;

/**
 * A DSA private key: the value x.
 */
public interface DSAPrivateKey extends PrivateKey
{
    BigNum getX ();

    PQGParams getParams ();
}
