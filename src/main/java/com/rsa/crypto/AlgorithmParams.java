package com.rsa.crypto;

/**
 * Marks an object that carries parameters for an algorithm.
 */
public interface AlgorithmParams
{
}
