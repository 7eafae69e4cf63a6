package com.rsa.crypto;

/**
 * A key agreement: a private key and the other side's public key give a shared secret.
 */
public interface KeyAgreement extends SensitiveData, JCMCloneable
{
    void init (Key privateKey);

    void doPhase (Key publicKey, boolean lastPhase);

    byte[] getSecret ();

    String getAlg ();
}
