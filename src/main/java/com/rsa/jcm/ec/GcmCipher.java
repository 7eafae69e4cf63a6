/*
 * Provides GCM authenticated encryption on top of the base class's block cipher: a 32-bit
 * counter-mode keystream encrypts the data, and GHASH multiplication in GF(2^128) by the subkey H
 * builds the authentication value. init keys the block cipher and then derives H and the initial
 * counter block J0 in setupCipherState, using the IV and tag length chosen by setAlgorithmParams.
 * update, updateAAD, getOutputSize and doFinal delegate to a CtrModeEngine that holds a reference
 * to this object, so it can call back the AuthenticatedMode hooks such as processBytes, hashAad,
 * finishAad, finishData, encodeBitLength and computeTag. The keystream state (counterBlock,
 * keystreamBlock, keystreamOffset) and the hash state (ghashState, aadBuffer, aadBufferLength)
 * live here and are shared by those hooks. doFinal rewinds the counter to J0 before the engine
 * finishes and always ends with reInit.
 */
package com.rsa.jcm.ec;

import com.rsa.crypto.AlgInputParams;
import com.rsa.crypto.AlgorithmParams;
import com.rsa.crypto.IllegalBlockSizeException;
import com.rsa.crypto.InvalidAlgorithmParameterException;
import com.rsa.crypto.InvalidKeyException;
import com.rsa.crypto.Key;
import com.rsa.crypto.SecureRandom;

public class GcmCipher extends BaseModeCipher implements AuthenticatedMode
{
    private static final int blockSize = 16;
    private static final String invalidIvMessage = "Invalid IV input.";
    private static final String conflictingIvMessage = "Invalid IV input."
            + "Only one of fullIv, rawIv and partialIv can be specified.";
    /**
     * A 12-byte IV becomes J0 directly in setupCipherState; any other length is run through GHASH
     * first.
     */
    private static final int standardIvLength = blockSize - 4;
    /**
     * The tag is cut from one GHASH block, so it can't be longer than 16 bytes.
     */
    private static final int maxTagLength = blockSize;
    /**
     * Equals 2^36 − 32 bytes, that is 2^39 − 256 bits; this limit and maxAadLength (2^61 − 1) are
     * only handed to the CtrModeEngine.
     */
    private static final long maxDataLength = 68719476704L;
    private static final long maxAadLength = (((long) 1) << 61) - 1;

    private static final int initialCounterValue = 1;
    private static final int nonceLength = blockSize - 4;
    /**
     * Source of zero padding for finishAad and finishData; it is only ever read.
     */
    private static final byte[] zeroBlock = new byte[blockSize];

    /**
     * Supplies the IV when the parameters give none, only a tag byte, or only a partial IV.
     */
    RandomIvSource ivGenerator;
    /**
     * Tag length in bytes, 16 until setAlgorithmParams sets it from the full IV's first byte or
     * from "macLen".
     */
    int tagLength = blockSize;
    GfElement hashSubkey = new GfElement(true);
    GfElement blockValue = new GfElement();
    /**
     * J0, kept for the whole key and IV so that doFinal can rewind counterBlock to it.
     */
    byte[] initialCounterBlock;
    /**
     * The next counter block to encrypt; after setup it holds J0 + 1.
     */
    byte[] counterBlock = new byte[blockSize];
    GfElement ghashState = new GfElement();
    byte[] aadBuffer = new byte[blockSize];
    /**
     * Number of pending bytes in aadBuffer that don't yet fill a block, always 0 to 15.
     */
    int aadBufferLength;
    byte[] keystreamBlock = new byte[blockSize];
    /**
     * Count of keystreamBlock bytes already used; 0 means no partly used block is pending.
     */
    int keystreamOffset;
    byte[] initializationVector;
    CtrModeEngine counterCipher;

    public GcmCipher(CipherContext context)
    {
        super(context);
        // The engine gets this object so it can call the AuthenticatedMode hooks below.
        this.counterCipher = new CtrModeEngine(context, maxAadLength, maxDataLength,
                this);
        this.ivGenerator = RandomIvSource.getInstance();
    }

    /**
     * Drops any pending partial keystream and partial hash block by count only, without wiping
     * their bytes.
     */
    private void resetBufferCounts()
    {
        keystreamOffset = 0;
        aadBufferLength = 0;
    }

    // Increments the 32-bit big-endian counter held in the last four bytes of the counter block.
    private void incrementCounter()
    {
        counterBlock[blockSize - 1]++;
        // Carry example: ..00 FF becomes ..01 00; FF FF FF FF becomes 00 00 00 00 with the byte
        // before untouched, so the counter wraps mod 2^32.
        if (counterBlock[blockSize - 1] == (byte) 0)
        {
            counterBlock[blockSize - 2]++;
            if (counterBlock[blockSize - 2] == (byte) 0)
            {
                counterBlock[blockSize - 3]++;
                if (counterBlock[blockSize - 3] == (byte) 0)
                {
                    counterBlock[blockSize - 4]++;
                }
            }
        }
    }

    /**
     * XORs dataLen bytes with keystream, first using up a partly used block and then fresh blocks.
     * Example from offset 0 with dataLen 20: one full block and 4 bytes of a new block, leaving
     * keystreamOffset 4; a next call of 20 uses the 12 left, then 8 of another block, so
     * keystreamOffset ends at 8.
     */
    private int xorWithKeystream(byte[] inBuffer, int inOffset, byte[] outBuffer, int outOffset,
                                 int dataLen)
    {
        int blockOffset = 0;
        if (keystreamOffset > 0)
        {
            // Uses at most the rest of the current block; a short input leaves the block partly
            // used.
            int blockDataLength =
                    ((dataLen) > (blockSize - this.keystreamOffset) ? (blockSize - this.keystreamOffset) :
                            dataLen);
            for (int i = 0; i < blockDataLength; ++i)
            {
                outBuffer[outOffset + i] = (byte) (inBuffer[inOffset + i] ^ this.keystreamBlock[this.keystreamOffset + i]);
            }
            outOffset += blockDataLength;
            inOffset += blockDataLength;
            blockOffset += blockDataLength;
            // The modulo brings the offset back to 0 once the block is used up.
            keystreamOffset = (this.keystreamOffset + blockDataLength) % blockSize;
        }
        while ((dataLen - blockOffset) >= blockSize)
        {
            // Each full block is encrypted straight into the output, and the input is then XORed
            // over it.
            blockCipher.encryptBlock(this.counterBlock, 0, outBuffer, outOffset);
            xorInto(outBuffer, outOffset, inBuffer, inOffset, blockSize);
            this.incrementCounter();
            outOffset += blockSize;
            inOffset += blockSize;
            blockOffset += blockSize;
        }
        // The tail gets a new keystream block and keeps its unused bytes for the next call.
        if (blockOffset < dataLen)
        {
            blockCipher.encryptBlock(this.counterBlock, 0, this.keystreamBlock, 0);
            this.keystreamOffset = dataLen - blockOffset;
            this.incrementCounter();
            for (int i = 0; i < keystreamOffset; ++i)
            {
                outBuffer[outOffset + i] = (byte) (inBuffer[inOffset + i] ^ this.keystreamBlock[i]);
            }
        }
        // Always reports the whole dataLen as processed.
        return dataLen;
    }

    private static void xorInto(byte[] outBuffer, int outOffset, byte[] inBuffer, int inOffset,
                                int dataLen)
    {
        for (int i = 0; i < dataLen; ++i)
        {
            outBuffer[outOffset + i] ^= inBuffer[inOffset + i];
        }
    }

    // Folds one block into the GHASH state: state = (state ^ block) * H.
    private void ghashBlock(byte[] inData, int inDataOffset)
    {
        this.blockValue.load(inData, inDataOffset);
        this.blockValue.xor(this.ghashState);
        this.hashSubkey.multiply(this.blockValue, this.ghashState);
    }

    /**
     * Feeds bytes into GHASH a block at a time, keeping a partial block in aadBuffer. Example:
     * with 10 bytes pending and len 20, 6 bytes complete and hash a block, and the other 14 become
     * the new pending bytes.
     */
    private void ghashUpdate(byte[] inBuffer, int offset, int len)
    {
        int blockOffset = 0;
        // This step is skipped if the new bytes can't complete the pending block; the tail step
        // then appends them.
        if (aadBufferLength > 0 && len >= blockSize - aadBufferLength)
        {
            int bytesCopied = blockSize - aadBufferLength;
            System.arraycopy(inBuffer, offset, aadBuffer, aadBufferLength, bytesCopied);
            ghashBlock(this.aadBuffer, 0);
            offset += bytesCopied;
            blockOffset += bytesCopied;
            aadBufferLength = 0;
        }
        while ((len - blockOffset) >= blockSize)
        {
            ghashBlock(inBuffer, offset);
            offset += blockSize;
            blockOffset += blockSize;
        }
        if (blockOffset < len)
        {
            System.arraycopy(inBuffer, offset, aadBuffer, aadBufferLength, len
                    - blockOffset);
            aadBufferLength += len - blockOffset;
        }
    }

    // Derives the hash subkey H and the initial counter block J0 from the IV.
    @Override
    void setupCipherState()
    {
        byte[] zeroBuffer = new byte[blockSize];
        byte[] hashSubkeyBytes = new byte[blockSize];
        try
        {
            // H is the block cipher applied to the zero block.
            blockCipher.encryptBlock(zeroBuffer, 0, hashSubkeyBytes, 0);
            this.hashSubkey.load(hashSubkeyBytes, 0);
            // Wipes the previous J0 before it is replaced.
            Zeroizer.zeroize(this.initialCounterBlock);
            this.initialCounterBlock = new byte[blockSize];
            if (this.initializationVector.length == standardIvLength)
            {
                System.arraycopy(this.initializationVector, 0, this.initialCounterBlock,
                        0, initializationVector.length);
                // J0 is the IV followed by the 32-bit counter value 1.
                this.initialCounterBlock[blockSize - 1] = (byte) initialCounterValue;
            }
            else
            {
                byte[] expandedIv;
                // The IV is zero-padded to whole blocks plus one length block. Example: a 20-byte
                // IV gives 20 + 12 + 16 = 48 bytes, and a 16-byte IV gives 32.
                if (this.initializationVector.length % blockSize == 0)
                {
                    expandedIv = new byte[initializationVector.length + blockSize];
                }
                else
                {
                    expandedIv = new byte[initializationVector.length
                            + (blockSize - this.initializationVector.length % blockSize) + blockSize];
                }
                System.arraycopy(this.initializationVector, 0, expandedIv, 0,
                        this.initializationVector.length);
                // The last 8 bytes hold the IV length in bits; the 8 bytes before them stay zero.
                BigEndianCodec.writeLong(this.initializationVector.length * 8, expandedIv,
                        expandedIv.length - 8);
                GfElement ghashOutput = new GfElement();
                try
                {
                    // Uses the same fold as ghashBlock, but into a local accumulator so that
                    // ghashState is left untouched.
                    for (int i = 0; i < expandedIv.length >> 4; ++i)
                    {
                        blockValue.load(expandedIv, i * blockSize);
                        this.blockValue.xor(ghashOutput);
                        this.hashSubkey.multiply(this.blockValue, ghashOutput);
                    }
                    this.initialCounterBlock = ghashOutput.toOctetString();
                }
                finally
                {
                    Zeroizer.zeroize(ghashOutput);
                }
            }
        }
        finally
        {
            Zeroizer.zeroize(hashSubkeyBytes);
        }
        // J0 itself is reserved for masking the tag, so data encryption starts at J0 + 1.
        System.arraycopy(this.initialCounterBlock, 0, this.counterBlock, 0,
                blockSize);
        this.incrementCounter();
        this.resetBufferCounts();
    }

    @Override
    void clearWorkingBuffers()
    {
        // Wipes only the per-message state; H, J0 and the IV stay in place.
        Zeroizer.zeroize(this.keystreamBlock);
        Zeroizer.zeroize(this.aadBuffer);
        Zeroizer.zeroize(counterBlock);
        Zeroizer.zeroize(this.ghashState);
    }

    @Override
    protected void initCipher(int opmode, Key key, AlgorithmParams params,
                              SecureRandom random)
    {
        // This class only ever calls encryptBlock on blockCipher, for H, counters and the tag, so
        // it is set up with the same fixed mode value 1 whatever opmode is.
        blockCipher.init(1, key, params);
    }

    // Writes the given byte count as a 64-bit big-endian bit count.
    @Override
    public void encodeBitLength(long bitLength, byte[] outputBuffer,
                                int outputOffset, int authenticationTagLength)
    {
        // Example: 20 bytes are written as the 64-bit value 160.
        BigEndianCodec.writeLong(bitLength * 8, outputBuffer, outputOffset);
    }

    @Override
    public void hashAad(byte[] AAD, int offset, int len)
    {
        ghashUpdate(AAD, offset, len);
    }

    @Override
    public void clearSensitiveData()
    {
        // Wipes everything that depends on the key or IV, including the engine's own state.
        super.clearSensitiveData();
        Zeroizer.zeroize(this.initializationVector);
        Zeroizer.zeroize(this.initialCounterBlock);
        Zeroizer.zeroize(this.hashSubkey);
        Zeroizer.zeroize(this.ghashState);
        Zeroizer.zeroize(blockValue);
        this.counterCipher.clearSensitiveData();
        this.resetBufferCounts();
    }

    @Override
    public Object clone()
    {
        // Mutable arrays and field elements are copied so that the clone and this object don't
        // share working state.
        GcmCipher result = (GcmCipher) super.clone();
        result.hashSubkey = (GfElement) Cloner.copy(this.hashSubkey);
        result.blockValue = (GfElement) Cloner.copy(this.blockValue);
        result.initialCounterBlock = Cloner.copy(this.initialCounterBlock);
        result.counterBlock = Cloner.copy(this.counterBlock);
        result.ghashState = (GfElement) Cloner.copy(this.ghashState);
        result.aadBuffer = Cloner.copy(this.aadBuffer);
        result.keystreamBlock = Cloner.copy(this.keystreamBlock);
        result.initializationVector = Cloner.copy(this.initializationVector);
        result.counterCipher = (CtrModeEngine) this.counterCipher.clone();
        // Points the cloned engine's callbacks at the clone rather than at this object.
        result.counterCipher.setMode(result);
        return result;
    }

    @Override
    public int doFinal(byte[] output, int outputOffset)
            throws IllegalBlockSizeException
    {
        checkInitialized();
        // With the offset cleared and the counter back at J0, the next keystream block produced is
        // E(J0), which computeTag relies on.
        keystreamOffset = 0;
        System.arraycopy(this.initialCounterBlock, 0, this.counterBlock, 0,
                blockSize);
        try
        {
            return counterCipher.doFinal(output, outputOffset);
        }
        finally
        {
            // Runs even if the engine throws, so the cipher is always reset for a next message.
            reInit(null);
        }
    }

    // The tag is the GHASH state encrypted with the keystream of the initial counter block.
    @Override
    public void computeTag(byte[] outBuffer, int outOffset)
    {
        // Only the first tagLength bytes of the 16-byte GHASH value are masked and written.
        xorWithKeystream(this.ghashState.toOctetString(), 0, outBuffer, outOffset,
                this.tagLength);
    }

    @Override
    public AlgorithmParams getAlgorithmParams()
    {
        checkInitialized();
        // Uses the same layout that setAlgorithmParams reads for "iv": a tag-length byte, then the
        // IV. Example: a tag of 16 with a 12-byte IV gives 13 bytes.
        byte[] fullIv = new byte[1 + this.initializationVector.length];
        fullIv[0] = (byte) this.tagLength;
        System.arraycopy(initializationVector, 0, fullIv, 1,
                this.initializationVector.length);
        AlgInputParams params = new AlgParamsImpl(this.context);
        params.set("iv", fullIv);
        return params;
    }

    @Override
    public int getOutputSize(int inputLength)
    {
        return counterCipher.getOutputSize(inputLength);
    }

    @Override
    public int processBytes(byte[] input, int inOffset, int inLength, byte[] output,
                            int outOffset)
    {
        // Encrypting and decrypting are the same keystream XOR, so opmode isn't needed here.
        return xorWithKeystream(input, inOffset, output, outOffset, inLength);
    }

    @Override
    public void init(int opmode, Key key, AlgorithmParams params,
                     SecureRandom random) throws InvalidAlgorithmParameterException,
            InvalidKeyException
    {
        super.init(opmode, key, params, random);
        // Starts the engine with the tag length in effect after super.init, then derives H and J0
        // from the keyed cipher.
        this.counterCipher.init(opmode, this.tagLength);
        setupCipherState();
    }

    @Override
    public void reInit(AlgorithmParams algParams) throws IllegalStateException
    {
        super.reInit(algParams);
        // Resets the engine for a new message with the current tag length.
        this.counterCipher.reset(this.tagLength);
    }

    @Override
    void setAlgorithmParams(AlgorithmParams params)
            throws InvalidAlgorithmParameterException
    {
        super.setAlgorithmParams(params);
        byte[] fullIv;
        byte[] rawIv;
        byte[] partialIv;
        if (!(params instanceof AlgInputParams))
        {
            throw new InvalidAlgorithmParameterException(
                    ErrorMessages.invalidParamsMessage);
        }
        AlgInputParams algParams = (AlgInputParams) params;
        // Exactly one of the three IV forms may be given; giving none makes a random IV.
        fullIv = (byte[]) algParams.get("iv");
        rawIv = (byte[]) algParams.get("rawIv");
        partialIv = (byte[]) algParams.get("partialIv");
        if (fullIv != null)
        {
            if ((rawIv != null) || (partialIv != null))
            {
                throw new InvalidAlgorithmParameterException(conflictingIvMessage);
            }
            if (fullIv.length < 1)
            {
                throw new InvalidAlgorithmParameterException(
                        invalidIvMessage
                                + ": full IV must contain at least 1 bytes.");
            }
            // The first byte of a full IV carries the tag length.
            this.tagLength = fullIv[0];
            // A full IV holding only the tag byte gets a generated IV.
            if ((fullIv.length - 1) > 0)
            {
                this.initializationVector = new byte[fullIv.length - 1];
                System.arraycopy(fullIv, 1, this.initializationVector, 0,
                        this.initializationVector.length);
            }
            else
            {
                this.initializationVector = this.ivGenerator.generateIv();
            }
        }
        else
        {
            if ((rawIv != null) && partialIv != null)
            {
                throw new InvalidAlgorithmParameterException(conflictingIvMessage);
            }
            // Without a full IV, the tag length comes from "macLen" and defaults to the cipher's
            // block size.
            this.tagLength = ParamUtil.getInt(algParams, "macLen",
                    blockCipher.getBlockSize());
            if (rawIv != null)
            {
                this.initializationVector = ParamUtil.getBytes(algParams, "rawIv",
                        ivGenerator.generateIv());
            }
            else if (partialIv != null)
            {
                // A partial IV is passed to the generator to be completed.
                this.initializationVector = this.ivGenerator.completeIv(partialIv);
            }
            else
            {
                this.initializationVector = this.ivGenerator.generateIv();
            }
        }
        // Allowed tag lengths are 4, 8 and 12 to 16. Example: 10 fails, and a first byte of 0x80
        // reads as −128 and also fails.
        if ((this.tagLength != 4) && (this.tagLength != 8)
                && (this.tagLength < 12 || this.tagLength > maxTagLength))
        {
            throw new InvalidAlgorithmParameterException(invalidIvMessage
                    + ": Allowable authentication tag length is 4, 8 or between 12"
                    + " and "
                    + blockSize);
        }
    }

    @Override
    public int update(byte[] input, int inputOffset, int length, byte[] output,
                      int outputOffset)
    {
        checkInitialized();
        return counterCipher.update(input, inputOffset, length, output,
                outputOffset);
    }

    @Override
    public void updateAAD(byte[] inBuffer, int offset, int len)
    {
        checkInitialized();
        this.counterCipher.updateAAD(inBuffer, offset, len);
    }

    // Pads a pending partial block with zeros and hashes it.
    @Override
    public void finishAad()
    {
        // Pads the pending bytes up to exactly one block, so ghashUpdate hashes it and clears the
        // count. Example: 5 pending bytes get 11 zeros.
        if (this.aadBufferLength > 0)
        {
            hashAad(zeroBlock, 0, blockSize - this.aadBufferLength);
        }
    }

    // Pads a pending partial block with zeros and hashes it.
    @Override
    public void finishData()
    {
        // Same padding as finishAad, applied to whatever hashAad has left pending.
        if (this.aadBufferLength > 0)
        {
            hashAad(zeroBlock, 0, blockSize - this.aadBufferLength);
        }
    }

    @Override
    public boolean usesPadding()
    {
        // Any input length can be XORed with the keystream, so no padding is added.
        return false;
    }

    @Override
    String getModeName()
    {
        return "GCM";
    }
}
