/*
 * Wraps the JDK's AES/ECB/NoPadding as a single-block cipher keyed by init. init copies the key
 * bytes out of the SecretKey and builds a JDK cipher fixed to one direction. encryptBlock and
 * decryptBlock then pass exactly one 16-byte block through it. clearSensitiveData and clone manage
 * the two pieces of key state, the byte copy and the JDK cipher that holds the schedule, together.
 */
package com.rsa.jcm.ec;

import com.rsa.crypto.AlgorithmParams;
import com.rsa.crypto.CryptoException;
import com.rsa.crypto.InvalidKeyException;
import com.rsa.crypto.Key;
import com.rsa.crypto.SecretKey;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

//---------------------------------------------------------------------------
// AES block encryption and decryption through the JDK's AES/ECB/NoPadding;
// the direction is fixed by init.
//---------------------------------------------------------------------------

public final class AesCipher implements BlockCipher
{
    private static final int blockSize = 16;

    //---------------------------------------
    // Instance Variables
    //---------------------------------------

    private byte [] keyBytes;
    /**
     * Kept so that clone can build its JDK cipher in the same direction as this one.
     */
    private boolean encrypting;
    private Cipher cipher;

    //---------------------------------------------------------------------------
    // Keys the cipher with a 16, 24 or 32-byte secret key; mode 1 encrypts,
    // any other mode decrypts.
    //---------------------------------------------------------------------------

    @Override
    public void init (int mode, Key key, AlgorithmParams params)
    {
        if (!(key instanceof SecretKey))
        {
            throw new InvalidKeyException (ErrorMessages.invalidKeyMessage);
        }
        byte [] keyData = ((SecretKey) key).getKeyData ();
        // Only the AES key sizes of 128, 192 and 256 bits are taken; the rejected copy is zeroized
        // before the throw, since getKeyData hands out a copy.
        if ((keyData.length != 16) && (keyData.length != 24) && (keyData.length != 32))
        {
            Zeroizer.zeroize (keyData);
            throw new InvalidKeyException (ErrorMessages.invalidKeyLengthMessage);
        }
        // The previous key's bytes are wiped before the new copy replaces them, so re-keying does
        // not leave the old key in memory.
        Zeroizer.zeroize (keyBytes);
        keyBytes = keyData;
        encrypting = (mode == 1);
        cipher = newJdkCipher (keyBytes, encrypting);
    }

    private static Cipher newJdkCipher (byte [] key, boolean encrypting)
    {
        try
        {
            // ECB with no padding turns one 16-byte block into one 16-byte block with no chaining,
            // so every call stands alone and no block depends on the ones before it.
            Cipher jdkCipher = Cipher.getInstance ("AES/ECB/NoPadding");
            jdkCipher.init (encrypting ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, new SecretKeySpec (key, "AES"));
            return jdkCipher;
        }
        catch (GeneralSecurityException e)
        {
            throw new CryptoException ("AES unavailable: " + e.getMessage ());
        }
    }

    //---------------------------------------------------------------------------
    // Transforms one block in the direction set by init.
    //---------------------------------------------------------------------------

    private int transformBlock (byte [] input, int inputOffset, byte [] output, int outputOffset)
    {
        try
        {
            // Always reads exactly blockSize bytes from inputOffset; the caller must supply a full
            // block there and room for 16 bytes of output.
            return cipher.update (input, inputOffset, blockSize, output, outputOffset);
        }
        catch (GeneralSecurityException e)
        {
            throw new CryptoException (e.getMessage ());
        }
    }

    @Override
    public int encryptBlock (byte [] input, int inputOffset, byte [] output, int outputOffset)
    {
        return transformBlock (input, inputOffset, output, outputOffset);
    }

    @Override
    public int decryptBlock (byte [] input, int inputOffset, byte [] output, int outputOffset)
    {
        // Same call as encryptBlock: which way the block goes was fixed when init built the JDK
        // cipher, not by the method chosen here.
        return transformBlock (input, inputOffset, output, outputOffset);
    }

    @Override
    public String getAlg ()
    {
        return "AES";
    }

    @Override
    public int getBlockSize ()
    {
        return blockSize;
    }

    /**
     * No per-message state exists, so starting a new message needs nothing.
     */
    @Override
    public void reInit (AlgorithmParams params)
    {
    }

    //---------------------------------------------------------------------------
    // Zeroizes the key bytes and drops the JDK cipher that holds the schedule.
    //---------------------------------------------------------------------------

    @Override
    public void clearSensitiveData ()
    {
        Zeroizer.zeroize (keyBytes);
        keyBytes = null;
        // After this the cipher has no key, and a block call fails until init runs again.
        cipher = null;
    }

    //---------------------------------------------------------------------------
    // Returns a copy with its own key bytes and its own JDK cipher.
    //---------------------------------------------------------------------------

    @Override
    public Object clone ()
    {
        try
        {
            // The shallow copy would share the key array and the JDK cipher, so both are replaced
            // below.
            AesCipher duplicate = (AesCipher) super.clone ();
            duplicate.keyBytes = Cloner.copy (keyBytes);
            // A never-keyed or cleared instance has no key bytes, so its copy gets no JDK cipher
            // either.
            if (keyBytes != null)
            {
                duplicate.cipher = newJdkCipher (duplicate.keyBytes, encrypting);
            }
            return duplicate;
        }
        catch (CloneNotSupportedException e)
        {
            throw new CryptoException ("Object.clone() unexpectedly threw CloneNotSupportedException.");
        }
    }
}
