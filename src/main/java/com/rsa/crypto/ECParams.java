package com.rsa.crypto;

/**
 * Marks the domain parameters of an elliptic curve.
 */
public interface ECParams
{
}
