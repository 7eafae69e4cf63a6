package com.rsa.crypto;

/**
 * An elliptic curve public key: the point Q.
 */
public interface ECPublicKey extends PublicKey
{
    ECParams getParams ();

    ECPoint getPublicPoint ();
}
