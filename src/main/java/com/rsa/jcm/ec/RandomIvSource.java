/*
 * Supplies 12-byte GCM initialization vectors from one SecureRandom shared by every caller.
 * generateIv fills a fresh array with random bytes, and completeIv takes such an array and
 * overwrites its start with the caller's partial IV.
 */
package com.rsa.jcm.ec;

import com.rsa.crypto.InvalidAlgorithmParameterException;

import java.security.SecureRandom;

//---------------------------------------------------------------------------
// Makes random 12-byte GCM IVs, whole or completing a caller's partial IV.
//---------------------------------------------------------------------------

final class RandomIvSource
{
    private static final int ivLength = 12;
    /**
     * The single instance is created when the class loads, so every caller draws from the same
     * generator.
     */
    private static final RandomIvSource instance = new RandomIvSource ();

    private final SecureRandom random = new SecureRandom ();

    private RandomIvSource () { }

    static RandomIvSource getInstance ()
    {
        return instance;
    }

    //---------------------------------------------------------------------------
    // Returns 12 random bytes.
    //---------------------------------------------------------------------------

    byte [] generateIv ()
    {
        byte [] iv = new byte [ivLength];
        random.nextBytes (iv);
        return iv;
    }

    //---------------------------------------------------------------------------
    // Returns the partial IV followed by random bytes up to 12 bytes.
    //---------------------------------------------------------------------------

    byte [] completeIv (byte [] partialIv)
    {
        // A null partial IV fails here with NullPointerException; an empty one yields 12 wholly
        // random bytes, and one of exactly 12 bytes is returned as a copy.
        if (partialIv.length > ivLength)
        {
            throw new InvalidAlgorithmParameterException ("Invalid IV input: partial IV longer than " + ivLength + " bytes.");
        }
        byte [] iv = generateIv ();
        // A 4-byte partial IV fills bytes 0 to 3, and bytes 4 to 11 keep their random values.
        System.arraycopy (partialIv, 0, iv, 0, partialIv.length);
        return iv;
    }
}
