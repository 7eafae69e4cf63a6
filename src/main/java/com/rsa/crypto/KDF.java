package com.rsa.crypto;

/**
 * A key derivation function.
 */
public interface KDF
{
    SecretKey generate (Key baseKey, AlgorithmParams params);
}
