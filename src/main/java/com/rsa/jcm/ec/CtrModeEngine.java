package com.rsa.jcm.ec;

import com.rsa.crypto.BadPaddingException;
import com.rsa.crypto.CryptoException;
import com.rsa.crypto.IllegalBlockSizeException;

//---------------------------------------------------------------------------
// Drives an authenticated counter mode through its AuthenticatedMode
// callbacks: orders AAD, data, lengths and tag, and on decryption holds
// back the last tag-length bytes so that plaintext leaves in update.
//---------------------------------------------------------------------------

class CtrModeEngine extends AbstractKey
{
    private static final long serialVersionUID = 1L;

    //---------------------------------------
    // Instance Variables
    //---------------------------------------

    private final long maxAadLength;
    private final long maxDataLength;
    private AuthenticatedMode mode;
    private boolean encrypting;
    private int tagLength;
    // Byte counts of the AAD and of the data processed so far.
    private long aadLength;
    private long dataLength;
    private boolean dataStarted;
    // Decrypting: the last input bytes, the tag candidate, heldLength of them.
    private byte [] heldBytes;
    private int heldLength;

    CtrModeEngine (CipherContext context, long maxAadLength, long maxDataLength, AuthenticatedMode mode)
    {
        super (context);

        this.maxAadLength = maxAadLength;
        this.maxDataLength = maxDataLength;
        this.mode = mode;
    }

    //---------------------------------------------------------------------------
    // Opmode 1 encrypts, any other decrypts; tagLength is in bytes.
    //---------------------------------------------------------------------------

    void init (int opmode, int tagLength)
    {
        encrypting = (opmode == 1);
        reset (tagLength);
    }

    //---------------------------------------------------------------------------
    // Starts a new message in the same direction.
    //---------------------------------------------------------------------------

    void reset (int tagLength)
    {
        this.tagLength = tagLength;
        Zeroizer.zeroize (heldBytes);
        heldBytes = new byte [tagLength];
        heldLength = 0;
        aadLength = 0;
        dataLength = 0;
        dataStarted = false;
    }

    void setMode (AuthenticatedMode mode)
    {
        this.mode = mode;
    }

    private static void checkLength (long current, long added, long maximum)
    {
        if (added > maximum - current)
        {
            throw new CryptoException ("Input exceeds the maximum length for the mode.");
        }
    }

    //---------------------------------------------------------------------------
    // Hashes AAD; only before the first data.
    //---------------------------------------------------------------------------

    void updateAAD (byte [] input, int offset, int length)
    {
        if (dataStarted)
        {
            throw new IllegalStateException ("AAD must be supplied before the data.");
        }
        checkLength (aadLength, length, maxAadLength);
        mode.hashAad (input, offset, length);
        aadLength += length;
    }

    //---------------------------------------------------------------------------
    // Encrypts, or decrypts all but the last tag-length bytes seen; returns
    // the bytes written.
    //---------------------------------------------------------------------------

    int update (byte [] input, int inputOffset, int length, byte [] output, int outputOffset)
    {
        if (encrypting)
        {
            checkLength (dataLength, length, maxDataLength);
            startData ();
            int written = mode.processBytes (input, inputOffset, length, output, outputOffset);
            mode.hashAad (output, outputOffset, written);
            dataLength += length;
            return written;
        }
        int release = heldLength + length - tagLength;
        if (release <= 0)
        {
            startData ();
            System.arraycopy (input, inputOffset, heldBytes, heldLength, length);
            heldLength += length;
            return 0;
        }
        checkLength (dataLength, release, maxDataLength);
        startData ();
        // The held bytes come first in the stream, then the input.
        int fromHeld = Math.min (heldLength, release);
        int fromInput = release - fromHeld;
        mode.hashAad (heldBytes, 0, fromHeld);
        mode.processBytes (heldBytes, 0, fromHeld, output, outputOffset);
        mode.hashAad (input, inputOffset, fromInput);
        mode.processBytes (input, inputOffset, fromInput, output, outputOffset + fromHeld);
        int kept = heldLength - fromHeld;
        System.arraycopy (heldBytes, fromHeld, heldBytes, 0, kept);
        System.arraycopy (input, inputOffset + fromInput, heldBytes, kept, length - fromInput);
        heldLength = tagLength;
        dataLength += release;
        return release;
    }

    private void startData ()
    {
        if (!dataStarted)
        {
            mode.finishAad ();
            dataStarted = true;
        }
    }

    //---------------------------------------------------------------------------
    // Hashes the lengths; encrypting, writes the tag and returns its length;
    // decrypting, checks the held-back tag and returns 0.
    //---------------------------------------------------------------------------

    int doFinal (byte [] output, int outputOffset)
    {
        if (!encrypting && (heldLength < tagLength))
        {
            throw new IllegalBlockSizeException ("Input shorter than the authentication tag.");
        }
        startData ();
        mode.finishData ();
        byte [] lengths = new byte [16];
        mode.encodeBitLength (aadLength, lengths, 0, tagLength);
        mode.encodeBitLength (dataLength, lengths, 8, tagLength);
        mode.hashAad (lengths, 0, lengths.length);
        if (encrypting)
        {
            mode.computeTag (output, outputOffset);
            return tagLength;
        }
        byte [] tag = new byte [tagLength];
        mode.computeTag (tag, 0);
        // Every byte is compared, so the time does not tell where a mismatch is.
        int difference = 0;
        for (int i = 0; i < tagLength; i++)
        {
            difference |= tag [i] ^ heldBytes [i];
        }
        Zeroizer.zeroize (tag);
        if (difference != 0)
        {
            throw new BadPaddingException ("Invalid authentication tag.");
        }
        return 0;
    }

    //---------------------------------------------------------------------------
    // The bytes that update and doFinal write for inputLength more bytes.
    //---------------------------------------------------------------------------

    int getOutputSize (int inputLength)
    {
        if (encrypting)
        {
            return inputLength + tagLength;
        }
        return Math.max (0, heldLength + inputLength - tagLength);
    }

    @Override
    public void clearSensitiveData ()
    {
        Zeroizer.zeroize (heldBytes);
        heldLength = 0;
    }

    @Override
    public Object clone ()
    {
        CtrModeEngine duplicate = (CtrModeEngine) super.clone ();
        duplicate.heldBytes = Cloner.copy (heldBytes);
        return duplicate;
    }
}
