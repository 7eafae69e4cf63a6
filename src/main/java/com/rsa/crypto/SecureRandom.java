package com.rsa.crypto;

/**
 * The random number generator that the module's operations take.
 */
public class SecureRandom extends java.security.SecureRandom
{
    private static final long serialVersionUID = 1L;
}
