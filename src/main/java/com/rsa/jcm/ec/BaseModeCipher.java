package com.rsa.jcm.ec;

import com.rsa.crypto.AlgorithmParams;
import com.rsa.crypto.Cipher;
import com.rsa.crypto.Key;
import com.rsa.crypto.SecureRandom;

//---------------------------------------------------------------------------
// The base of the block cipher modes: holds the block cipher, the opmode
// and the initialized state, and leaves the mode's work to the subclass.
//---------------------------------------------------------------------------

public abstract class BaseModeCipher extends AbstractKey implements Cipher
{
    private static final long serialVersionUID = 1L;

    //---------------------------------------
    // Instance Variables
    //---------------------------------------

    BlockCipher blockCipher;
    private int opmode;
    private boolean isInitialized;

    BaseModeCipher (CipherContext context)
    {
        super (context);
    }

    //---------------------------------------------------------------------------
    // Sets the block cipher the mode runs on; call before init.
    //---------------------------------------------------------------------------

    public void setBlockCipher (BlockCipher blockCipher)
    {
        this.blockCipher = blockCipher;
    }

    void checkInitialized ()
    {
        if (!isInitialized)
        {
            throw new IllegalStateException (ErrorMessages.uninitializedMessage);
        }
    }

    //---------------------------------------------------------------------------
    // Opmode 1 encrypts, 2 decrypts. Takes the params, keys the block cipher
    // and drops whatever a message in progress left in the working buffers.
    //---------------------------------------------------------------------------

    @Override
    public void init (int opmode, Key key, AlgorithmParams params, SecureRandom random)
    {
        this.opmode = opmode;
        setAlgorithmParams (params);
        initCipher (opmode, key, params, random);
        clearWorkingBuffers ();
        isInitialized = true;
    }

    void setAlgorithmParams (AlgorithmParams params)
    {
    }

    //---------------------------------------------------------------------------
    // Starts a new message with the same key, and with the new params when
    // given.
    //---------------------------------------------------------------------------

    @Override
    public void reInit (AlgorithmParams params)
    {
        checkInitialized ();
        if (params != null)
        {
            setAlgorithmParams (params);
        }
        clearWorkingBuffers ();
        setupCipherState ();
    }

    abstract void setupCipherState ();

    abstract void clearWorkingBuffers ();

    protected abstract void initCipher (int opmode, Key key, AlgorithmParams params, SecureRandom random);

    abstract String getModeName ();

    @Override
    public int doFinal (byte [] input, int inputOffset, int inputLength, byte [] output, int outputOffset)
    {
        int written = update (input, inputOffset, inputLength, output, outputOffset);
        return written + doFinal (output, outputOffset + written);
    }

    @Override
    public int getBlockSize ()
    {
        return blockCipher.getBlockSize ();
    }

    @Override
    public boolean isEncrypting ()
    {
        return isInitialized && (opmode == 1);
    }

    @Override
    public boolean isDecrypting ()
    {
        return isInitialized && (opmode != 1);
    }

    @Override
    public boolean initialized ()
    {
        return isInitialized;
    }

    @Override
    public String getAlg ()
    {
        return blockCipher.getAlg () + "/" + getModeName ();
    }

    @Override
    public void clearSensitiveData ()
    {
        Zeroizer.zeroize (blockCipher);
        isInitialized = false;
    }

    @Override
    public Object clone ()
    {
        BaseModeCipher duplicate = (BaseModeCipher) super.clone ();
        duplicate.blockCipher = (BlockCipher) Cloner.copy (blockCipher);
        return duplicate;
    }
}
