/*
 * Computes SHA-256 hashes by delegating to a JDK MessageDigest that getEngine creates on first
 * use, so any operation, reset included, may trigger that lookup. Calls run update, then digest,
 * and digest leaves the engine reset for the next message. Cloning copies the engine's running
 * state, so the copy and the original continue independently. Clearing sensitive data is the same
 * as a reset.
 */
package com.rsa.jcm.ec;

import com.rsa.crypto.CryptoException;

import java.security.DigestException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

//---------------------------------------------------------------------------
// The SHA-256 message digest, computed by the JDK's implementation.
//---------------------------------------------------------------------------

public class DigestImpl extends AbstractKey implements Digest
{
    private static final long serialVersionUID = 1L;

    /**
     * 32 bytes, the SHA-256 output length; digest asks the JDK for exactly this many bytes, so the
     * output needs that much room after offset.
     */
    private static final int digestSize = 32;

    //---------------------------------------
    // Instance Variables
    //---------------------------------------

    // Not serialized; created again when null, so a deserialized digest starts empty.
    private transient MessageDigest engine;

    //---------------------------------------------------------------------------
    // Creates a SHA-256 digest.
    //---------------------------------------------------------------------------

    public DigestImpl (CipherContext context)
    {
        super (context);
    }

    @Override
    public String getAlg ()
    {
        return "SHA256";
    }

    @Override
    public int getDigestSize ()
    {
        return digestSize;
    }

    @Override
    public void reset ()
    {
        // On a digest that has never been used, this creates the engine just to reset it.
        getEngine ().reset ();
    }

    //---------------------------------------------------------------------------
    // Adds the bytes to the digest; zero bytes do nothing, even on a null array.
    //---------------------------------------------------------------------------

    @Override
    public void update (byte[] input, int offset, int length)
    {
        if (length == 0)
        {
            return;
        }
        getEngine ().update (input, offset, length);
    }

    //---------------------------------------------------------------------------
    // Writes the digest at the offset, resets, and returns its length.
    //---------------------------------------------------------------------------

    @Override
    public int digest (byte[] output, int offset)
    {
        try
        {
            // The JDK call both writes the hash and resets the engine, so a second digest with no
            // update in between gives the hash of empty input.
            return getEngine ().digest (output, offset, digestSize);
        }
        catch (DigestException e)
        {
            throw new CryptoException ("Could not complete digest.");
        }
    }

    @Override
    public void clearSensitiveData ()
    {
        reset ();
    }

    //---------------------------------------------------------------------------
    // Returns an independent copy carrying the current state.
    //---------------------------------------------------------------------------

    @Override
    public Object clone ()
    {
        DigestImpl duplicate = (DigestImpl) super.clone ();
        try
        {
            // A null engine stays null, so the copy also creates its own on first use; a provider
            // digest that cannot be cloned ends the clone with a CryptoException.
            duplicate.engine = (engine == null) ? null : (MessageDigest) engine.clone ();
        }
        catch (CloneNotSupportedException e)
        {
            throw new CryptoException ("SHA-256 state could not be cloned.");
        }
        return duplicate;
    }

    private MessageDigest getEngine ()
    {
        if (engine == null)
        {
            try
            {
                // The JDK returns the SHA-256 of the first installed provider that offers it.
                engine = MessageDigest.getInstance ("SHA-256");
            }
            catch (NoSuchAlgorithmException e)
            {
                throw new CryptoException ("SHA-256 is not available.");
            }
        }
        return engine;
    }
}
