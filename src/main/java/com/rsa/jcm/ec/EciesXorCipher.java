/*
 * Encrypts by XORing buffered plaintext with keystream from a key derivation function, then
 * authenticates the ciphertext with an HMAC keyed from further output of that function. The result
 * is laid out as the ephemeral point, then the ciphertext, then the MAC. Update calls only buffer
 * input and return 0; all work happens in the final calls, so output appears only at the end.
 * Keystream and MAC key come from one KDF position, tracked by the inherited kdfCounter and
 * blockCount, which applyKeystream advances; the MAC key is derived after the keystream.
 * Serialization goes through writeReplace and readResolve, which carry buffered input as a byte
 * array.
 */
package com.rsa.jcm.ec;

import com.rsa.crypto.BadPaddingException;
import com.rsa.crypto.CryptoException;
import com.rsa.crypto.KeyAgreement;
import com.rsa.crypto.MessageDigest;

import java.io.ByteArrayOutputStream;

//---------------------------------------------------------------------------
// The XorCipher implements ECIES with the XOR function as the symmetric
// cipher. In this usage, the KDF output is XORed with the plaintext to
// produce the ciphertext.
//---------------------------------------------------------------------------

public final class EciesXorCipher extends AbstractECCipher
{
    //---------------------------------------
    // Instance Variables
    //---------------------------------------
    //Used to buffer all the data for calculating the MAC correctly
    //before running underlying MAC implementation.
    private ByteArrayOutputStream buffer;

    //Serialized buffer data
    private byte[] serializedBuffer;

    //---------------------------------------
    // Public Methods
    //---------------------------------------

    public EciesXorCipher (CipherContext context, MessageDigest digest, HmacMac symmetricCipher, KeyAgreement keyAgreement)
    {
        super (context);

        // The digest size sets the KDF block length used in applyKeystream, and the HMAC's MAC
        // length sets both the trailing tag size and the derived MAC key length.
        this.digest = digest;
        this.symmetricCipher = symmetricCipher;
        this.keyAgreement = keyAgreement;
    }

    //---------------------------------------------------------------------------
    // Finishes the decryption process.
    //---------------------------------------------------------------------------

    @Override
    int decryptFinal (final byte [] output, int outputOffset) throws CryptoException
    {
        final int outLength;

        final byte [] buffer = this.buffer.toByteArray();

        KeyMaterial macKey = null;
        try
        {        
            // Rejects input too short to hold the point and a tag; for example, a 65-byte point
            // and a 32-byte MAC need at least 97 bytes, which is the case of an empty plaintext.
            if (buffer.length < pointBuffer.length + symmetricCipher.getMacLength())
            {
                throw new BadPaddingException();
            }
    
            final byte [] receivedMac = new byte [symmetricCipher.getMacLength()];
    
            // acceptEphemeralPoint returns the offset just past the point, and the ciphertext runs
            // from there up to the last getMacLength() bytes.
            int offset = acceptEphemeralPoint (buffer, 0, buffer.length);
    
            applyKeystream (buffer, offset, output, outputOffset, buffer.length - offset - receivedMac.length);
            // Derived after applyKeystream, so the counters have already moved past the keystream
            // bytes, which is the same order encryptFinal uses; both sides therefore pass the same
            // counters.
            final byte [] key = deriveKeyMaterial (symmetricCipher.getMacLength(), kdfCounter, blockCount);
    
            System.arraycopy (buffer, buffer.length - receivedMac.length, receivedMac, 0, receivedMac.length);
    
            macKey = new KeyMaterial (context, key, 0, key.length);
   
            symmetricCipher.init (macKey);
            symmetricCipher.update (buffer, offset, buffer.length - offset - receivedMac.length);
    
            // The plaintext is as long as the ciphertext, since XOR does not change size.
            outLength = buffer.length - offset - receivedMac.length;
            if (sharedData2 != null)
            {
                symmetricCipher.update (sharedData2, 0, sharedData2.length);
            }
    
            // On a mismatch the exception skips reInit, and the finally block still zeroizes the
            // buffer copy and the MAC key.
            if (!symmetricCipher.verify (receivedMac, 0, receivedMac.length))
            {
                throw new BadPaddingException ("Invalid MAC.");
            }
    
            reInit (null);
        }
        finally
        {
            // This is the local copy made by toByteArray, not the stream field; the stream itself
            // is emptied only by resetState.
            Zeroizer.zeroize(buffer);
            Zeroizer.zeroize(macKey);
        }

        return outLength;
    }

    //---------------------------------------------------------------------------
    // Buffers input for decryption.
    //---------------------------------------------------------------------------

    @Override
    /*default*/ int decryptUpdate (byte[] bytes, int offset, int inputLength, byte[] output, int outputOffset)
    {
        if (buffer == null)
        {
            // The capacity is only an initial size hint; the stream grows on later writes, so
            // repeated update calls accumulate.
            buffer = new ByteArrayOutputStream (bytes.length - offset);
        }

        buffer.write (bytes, offset, inputLength);

        return 0;
    }

    //---------------------------------------------------------------------------
    // Runs the XOR cipher
    //---------------------------------------------------------------------------

    /* default */ void applyKeystream (byte [] in, int inoff, byte [] out, int outoff, int len)
    {
        final byte [] keystream = deriveKeyMaterial (len, kdfCounter, blockCount);
        // Advances the KDF position by len bytes as whole digest blocks plus a remainder; with a
        // 32-byte digest, blockCount 20 and len 50, kdfCounter grows by 2 (70/32) and blockCount
        // becomes 6 (70%32).
        kdfCounter += (blockCount + len) / digest.getDigestSize();
        blockCount = (blockCount + len) % digest.getDigestSize();

        for (int i = 0; i < len; i++)
        {
            out [i + outoff] = (byte) (in [i + inoff] ^ keystream [i]);
        }
        
        Zeroizer.zeroize(keystream);
    }

    //---------------------------------------------------------------------------
    // Finishes the encryption process.
    //---------------------------------------------------------------------------

    @Override
    /* default */ int encryptFinal (final byte [] output, int outputOffset) throws CryptoException
    {
        final byte [] buffer = this.buffer.toByteArray();

        KeyMaterial macKey = null;
        try
        {
            // output must hold getOutputSize bytes from outputOffset, because the point, the
            // ciphertext and the MAC are written back to back.
            System.arraycopy (pointBuffer, 0, output, outputOffset, pointBuffer.length);
            int offset = outputOffset + pointBuffer.length;
    
            applyKeystream (buffer, 0, output, offset, buffer.length);
    
            final byte [] key = deriveKeyMaterial (symmetricCipher.getMacLength(), kdfCounter, blockCount);
    
            macKey = new KeyMaterial (context, key, 0, key.length);
   
            symmetricCipher.init (macKey);
            // The MAC covers the ciphertext just written to output, not the plaintext, which
            // matches what decryptFinal checks.
            symmetricCipher.update (output, offset, buffer.length);
            offset += buffer.length;
    
            if (sharedData2 != null)
            {
                symmetricCipher.update (sharedData2, 0, sharedData2.length);
            }
    
            // The MAC value is generated... and copied to the output buffer.
            int outlen = offset + symmetricCipher.mac (output, offset) - outputOffset;
            // outlen subtracts outputOffset because offset is absolute; for example, outputOffset
            // 10, a 65-byte point, a 100-byte body and a 32-byte MAC give 197.
            reInit (null);
            return outlen;
        }
        finally
        {
            Zeroizer.zeroize(buffer);
            Zeroizer.zeroize(macKey);
        }
    }

    //---------------------------------------------------------------------------
    // Buffers input for encryption.
    //---------------------------------------------------------------------------

    @Override
    /*default*/ int encryptUpdate (byte[] bytes, int offset, int inputLength, byte[] output, int outputOffset)
    {
        if (buffer == null)
        {
            buffer = new ByteArrayOutputStream (bytes.length - offset);
        }

        buffer.write (bytes, offset, inputLength);

        return 0;
    }

    //---------------------------------------------------------------------------
    // Returns a copy of the object. The underlying key material is shared.
    //---------------------------------------------------------------------------

    @Override
    public Object clone ()
    {
        final EciesXorCipher duplicate = (EciesXorCipher) super.clone();

        if (buffer != null)
        {
            // Copies the buffered bytes into a new stream, so later updates on either object do
            // not affect the other.
            duplicate.buffer = new ByteArrayOutputStream();
            duplicate.buffer.write (buffer.toByteArray(), 0, buffer.size());
        }

        return duplicate;
    }

    //---------------------------------------------------------------------------
    // Clears the buffered data, then calls the super implementation to clear
    // the remaining state.
    //---------------------------------------------------------------------------

    @Override
    /* default */ void resetState()
    {
        super.resetState();
        if (buffer != null)
        {
            // reset empties the stream but keeps the object, so later updates reuse it.
            buffer.reset();
        }
    }

    @Override
    public String getAlg ()
    {
        return "ECIES/XOR/" + getTransformation();
    }

    @Override
    public int getOutputSize (int inputLength)
    {
        // Before initialization this returns inputLength. After it, the buffered bytes, the point
        // and the MAC are added; for example, 100 new bytes, 20 buffered, a 65-byte point and a
        // 32-byte MAC give 217. For decryption it is an upper bound.
        return initialized ? inputLength + ((buffer == null) ? 0 : buffer.size()) + pointBuffer.length  + symmetricCipher.getMacLength() : inputLength;
    }

    //---------------------------------------
    // Implements the Java Serializable interface
    //---------------------------------------
    public Object readResolve ()
    {
       // Rebuilds the cipher from the deserialized replacement, copying the inherited state and
       // turning serializedBuffer back into a stream.
       EciesXorCipher xorCipher = new EciesXorCipher (context, digest, symmetricCipher, keyAgreement);
       super.copyStateTo (xorCipher);
       if (serializedBuffer != null)
       {
           xorCipher.buffer = new ByteArrayOutputStream ();
           xorCipher.buffer.write (serializedBuffer, 0, serializedBuffer.length);
       }
       return xorCipher;
    }

    public Object writeReplace ()
    {
        // The replacement starts with a null buffer, so buffered input travels only as the
        // serializedBuffer byte array.
        EciesXorCipher xorCipher = new EciesXorCipher (context, digest, symmetricCipher, keyAgreement);
        super.copyStateTo (xorCipher); 
        if (buffer != null)
        {
            xorCipher.serializedBuffer = buffer.toByteArray ();
        }
        return xorCipher;
    }
}
