package com.rsa.crypto;

import java.io.Serializable;

/**
 * A key of some algorithm.
 */
public interface Key extends SensitiveData, JCMCloneable, Serializable
{
    String getAlg ();
}
