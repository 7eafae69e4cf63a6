package com.rsa.crypto;

/**
 * An object that can be copied through a public {@code clone}.
 */
public interface JCMCloneable extends Cloneable
{
    Object clone ();
}
