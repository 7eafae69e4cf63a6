package com.rsa.crypto;

/**
 * An elliptic curve private key: the scalar d.
 */
public interface ECPrivateKey extends PrivateKey
{
    BigNum getD ();

    ECParams getParams ();
}
