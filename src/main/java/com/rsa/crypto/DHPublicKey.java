package com.rsa.crypto;

/**
 * A DH public key: the value y = g^x mod p.
 */
public interface DHPublicKey extends PublicKey
{
    BigNum getY ();

    PQGParams getParams ();
}
