/*
 * Computes HMAC with one message digest that init primes with the block of key bytes XOR 0x36.
 * update feeds message bytes into it. mac finishes the inner hash, then hashes the key XOR 0x5c
 * block followed by that result. It then primes the digest again, so the next message needs no new
 * init. verify builds on mac. clone and clearSensitiveData cover the digest and both pads, which
 * together are the keyed state.
 */
package com.rsa.jcm.ec;

import com.rsa.crypto.InvalidKeyException;
import com.rsa.crypto.Key;
import com.rsa.crypto.MAC;
import com.rsa.crypto.MessageDigest;
import com.rsa.crypto.SecretKey;

import java.util.Arrays;

//---------------------------------------------------------------------------
// HMAC (RFC 2104) over the message digest given at construction.
//---------------------------------------------------------------------------

public class HmacMac extends AbstractKey implements MAC
{
    private static final long serialVersionUID = 1L;

    // The digest's block size in bytes: 64 is SHA-256's, the only digest here.
    private static final int blockSize = 64;

    //---------------------------------------
    // Instance Variables
    //---------------------------------------

    private MessageDigest digest;
    /**
     * Both pads are blockSize long and are filled by init; mac and verify reuse them for every
     * message.
     */
    private byte [] innerPad = new byte [blockSize];
    private byte [] outerPad = new byte [blockSize];

    //---------------------------------------------------------------------------
    // Creates an HMAC over the digest.
    //---------------------------------------------------------------------------

    public HmacMac (CipherContext context, MessageDigest digest)
    {
        super (context);

        this.digest = digest;
    }

    //---------------------------------------------------------------------------
    // Keys the MAC with a secret key; a key longer than the block is hashed
    // first.
    //---------------------------------------------------------------------------

    @Override
    public void init (Key key)
    {
        if (!(key instanceof SecretKey))
        {
            throw new InvalidKeyException (ErrorMessages.invalidKeyMessage);
        }
        byte [] keyData = ((SecretKey) key).getKeyData ();
        try
        {
            // For example, a 100-byte key is replaced by its hash of getDigestSize bytes, while a
            // 20-byte key is used as is and zero-filled below.
            if (keyData.length > blockSize)
            {
                byte [] hashed = new byte [digest.getDigestSize ()];
                digest.reset ();
                digest.update (keyData, 0, keyData.length);
                digest.digest (hashed, 0);
                // The long key is cleared here because keyData is then pointed at the hash, and
                // the finally block clears only what keyData refers to by then.
                Zeroizer.zeroize (keyData);
                keyData = hashed;
            }
            for (int i = 0; i < blockSize; i++)
            {
                // Key bytes past the end count as 0, so those positions hold 0x36 in innerPad and
                // 0x5c in outerPad.
                byte keyByte = (i < keyData.length) ? keyData [i] : 0;
                innerPad [i] = (byte) (keyByte ^ 0x36);
                outerPad [i] = (byte) (keyByte ^ 0x5c);
            }
            digest.reset ();
            digest.update (innerPad, 0, blockSize);
        }
        finally
        {
            Zeroizer.zeroize (keyData);
        }
    }

    @Override
    public void update (byte [] input, int offset, int length)
    {
        digest.update (input, offset, length);
    }

    //---------------------------------------------------------------------------
    // Writes the tag at the offset and goes back to the keyed state.
    //---------------------------------------------------------------------------

    @Override
    public int mac (byte [] output, int offset)
    {
        final int length = digest.getDigestSize ();
        byte [] inner = new byte [length];
        try
        {
            // This finishes the inner hash. The next updates form H(outerPad || inner) only if
            // each digest call starts the digest on a new hash.
            digest.digest (inner, 0);
            digest.update (outerPad, 0, blockSize);
            digest.update (inner, 0, length);
            digest.digest (output, offset);
            // Re-primes with innerPad so a following update starts the next message under the same
            // key.
            digest.update (innerPad, 0, blockSize);
            return length;
        }
        finally
        {
            Zeroizer.zeroize (inner);
        }
    }

    //---------------------------------------------------------------------------
    // Compares the tag in constant time and goes back to the keyed state.
    //---------------------------------------------------------------------------

    @Override
    public boolean verify (byte [] expected, int offset, int length)
    {
        byte [] computed = new byte [digest.getDigestSize ()];
        mac (computed, 0);
        // copyOfRange gives exactly length bytes, and isEqual returns false when that differs from
        // the digest size, so a truncated tag never matches.
        boolean equal = java.security.MessageDigest.isEqual (computed, Arrays.copyOfRange (expected, offset, offset + length));
        Zeroizer.zeroize (computed);
        return equal;
    }

    @Override
    public int getMacLength ()
    {
        return digest.getDigestSize ();
    }

    @Override
    public String getAlg ()
    {
        return "HMAC/" + digest.getAlg ();
    }

    @Override
    public void clearSensitiveData ()
    {
        Zeroizer.zeroize (innerPad);
        Zeroizer.zeroize (outerPad);
        Zeroizer.zeroize (digest);
    }

    @Override
    public Object clone ()
    {
        final HmacMac duplicate = (HmacMac) super.clone ();

        duplicate.digest = (MessageDigest) Cloner.copy (digest);
        duplicate.innerPad = Cloner.copy (innerPad);
        duplicate.outerPad = Cloner.copy (outerPad);

        return duplicate;
    }
}
