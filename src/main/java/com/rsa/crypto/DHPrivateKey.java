package com.rsa.crypto;

/**
 * A DH private key: the value x.
 */
public interface DHPrivateKey extends PrivateKey
{
    BigNum getX ();

    PQGParams getParams ();
}
