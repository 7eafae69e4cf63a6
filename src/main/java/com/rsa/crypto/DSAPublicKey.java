package com.rsa.crypto;

/**
 * A DSA public key: the value y = g^x mod p.
 */
public interface DSAPublicKey extends PublicKey
{
    BigNum getY ();

    PQGParams getParams ();
}
