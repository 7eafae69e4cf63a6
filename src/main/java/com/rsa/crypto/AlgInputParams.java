package com.rsa.crypto;

/**
 * Algorithm parameters held as named values.
 */
public interface AlgInputParams extends AlgorithmParams
{
    /**
     * Returns the value set under the name, or {@code null} when there is none.
     */
    Object get (String name);

    void set (String name, Object value);
}
