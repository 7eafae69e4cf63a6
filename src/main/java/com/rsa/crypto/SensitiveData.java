package com.rsa.crypto;

/**
 * An object that holds sensitive values, such as key material, and can wipe them.
 */
public interface SensitiveData
{
    /**
     * Overwrites the sensitive values held by this object.
     */
    void clearSensitiveData ();
}
