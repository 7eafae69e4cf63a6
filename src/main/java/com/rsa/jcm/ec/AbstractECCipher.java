/*
 * Implements the shared machinery of an elliptic-curve integrated encryption cipher that encrypts
 * with a recipient's EC public key and decrypts with an EC private key. init checks the mode and
 * key type, wipes earlier state, and then takes one of two paths. For encryption it generates an
 * ephemeral key pair and agrees a secret at once. For decryption it prepares a buffer that
 * acceptEphemeralPoint fills with the sender's point taken from the ciphertext. deriveKeyMaterial
 * stretches the shared secret into key bytes by hashing it with a counter and optional
 * sharedData1, and update and doFinal pass work to the subclass's four encrypt/decrypt steps only
 * after initialization.
 */
package com.rsa.jcm.ec;

import com.rsa.crypto.AlgInputParams;
import com.rsa.crypto.AlgorithmParams;
import com.rsa.crypto.BadPaddingException;
import com.rsa.crypto.Cipher;
import com.rsa.crypto.CryptoException;
import com.rsa.crypto.ECPrivateKey;
import com.rsa.crypto.ECPublicKey;
import com.rsa.crypto.IllegalBlockSizeException;
import com.rsa.crypto.InvalidAlgorithmParameterException;
import com.rsa.crypto.InvalidKeyException;
import com.rsa.crypto.Key;
import com.rsa.crypto.KeyAgreement;
import com.rsa.crypto.KeyPair;
import com.rsa.crypto.MessageDigest;
import com.rsa.crypto.PrivateKey;
import com.rsa.crypto.PublicKey;
import com.rsa.crypto.SecureRandom;

abstract class AbstractECCipher extends AbstractKey implements Cipher, EciesOperations {
    private static final String NOT_INITIALIZED_MESSAGE = "Object not initialized.";
    /**
     * resetState clears this counter and the other buffers and positions below between operations.
     */
    int blockCount;
    HmacMac symmetricCipher;
    boolean decrypting;
    Key key;
    /**
     * Both shared data arrays come from the parameter set. sharedData1 is mixed into every KDF
     * block, while this class only stores and reports sharedData2.
     */
    byte[] sharedData1;
    byte[] sharedData2;
    MessageDigest digest;
    ECDomainParams domainParams;
    KeyAgreement keyAgreement;
    /**
     * This is the key agreement output. initPublic sets it for encryption; for decryption,
     * acceptEphemeralPoint sets it once the sender's point is complete.
     */
    byte[] sharedSecret;
    int sharedSecretLen;
    /**
     * When encrypting this holds the encoded ephemeral public point; when decrypting it collects
     * the sender's point from the input.
     */
    byte[] pointBuffer;
    /**
     * This counts how many bytes of the sender's point have been collected so far.
     */
    int pointBufferPos;
    boolean initialized;
    SecureRandom random;
    byte[] workBuffer;
    int workPos;
    /**
     * The KDF counter starts at 1, and both the constructor and resetState set it to that value.
     */
    int kdfCounter;
    /**
     * This becomes true only after acceptEphemeralPoint has completed the key agreement on the
     * decrypt side.
     */
    boolean phaseDone;
    
    AbstractECCipher(CipherContext context) {
        super(context);
        kdfCounter = 1;
    }
    
    @Override
    public void clearSensitiveData() {
        // Buffers and counters are wiped first, then the helper objects. The shared data arrays
        // and domainParams are dropped without wiping, so init must apply parameters again
        // afterwards.
        resetState();
        Zeroizer.zeroize(digest);
        Zeroizer.zeroize(keyAgreement);
        Zeroizer.zeroize(symmetricCipher);
        sharedData1 = null;
        sharedData2 = null;
        domainParams = null;
        random = null;
    }
    
    @Override
    public Object clone() {
        // Arrays, the key and the helper objects are copied so the clone and the source don't
        // share working state, but domainParams is shared by reference.
        AbstractECCipher copy = (AbstractECCipher)super.clone();
        copy.key = (Key)Cloner.copy(key);
        copy.pointBuffer = Cloner.copy(pointBuffer);
        copy.sharedSecret = Cloner.copy(sharedSecret);
        copy.sharedData1 = Cloner.copy(sharedData1);
        copy.sharedData2 = Cloner.copy(sharedData2);
        copy.domainParams = domainParams;
        copy.workBuffer = Cloner.copy(workBuffer);
        copy.keyAgreement = (KeyAgreement)Cloner.copy(keyAgreement);
        copy.symmetricCipher = (HmacMac)Cloner.copy(symmetricCipher);
        copy.digest = (MessageDigest)Cloner.copy(digest);
        return copy;
    }
    
    @Override
    public int doFinal(byte[] output, int outputOffset) throws BadPaddingException, IllegalBlockSizeException {
        if (!initialized) {
            throw new IllegalStateException(NOT_INITIALIZED_MESSAGE);
        }
        try {
            // A failure in the final step becomes the checked exception that matches the
            // direction: bad padding when decrypting, illegal block size when encrypting.
            return decrypting ? decryptFinal(output, outputOffset) : encryptFinal(output, outputOffset);
        }
        catch (CryptoException ex) {
            if (decrypting) {
                throw new BadPaddingException(ex.getMessage());
            }
            throw new IllegalBlockSizeException(ex.getMessage());
        }
    }
    
    @Override
    public int doFinal(byte[] input, int inputOffset, int inputLength, byte[] output, int outputOffset) throws BadPaddingException, IllegalBlockSizeException {
        int written = 0;
        // A null input skips the update, so only the final step writes. Otherwise the final output
        // is placed right after the bytes that update wrote, and the method returns the total of
        // both.
        if (input != null) {
            written = update(input, inputOffset, inputLength, output, outputOffset);
        }
        return written + doFinal(output, outputOffset + written);
    }
    
    @Override
    public boolean isDecrypting() {
        // Both queries return false before init, so an uninitialized object is neither encrypting
        // nor decrypting.
        return initialized && decrypting;
    }
    
    @Override
    public boolean isEncrypting() {
        return initialized && !decrypting;
    }
    
    void resetState() {
        Zeroizer.zeroize(sharedSecret);
        Zeroizer.zeroize(workBuffer);
        Zeroizer.zeroize(pointBuffer);
        kdfCounter = 1;
        blockCount = 0;
        pointBufferPos = 0;
        sharedSecretLen = 0;
        workPos = 0;
        initialized = false;
        phaseDone = false;
    }
    
    public AlgorithmParams getAlgorithmParams() {
        AlgInputParams params;
        // This returns null when neither shared data array is set. Otherwise it returns a new
        // parameter object holding only the arrays that are present, in a form reInit can pass
        // back to init.
        if (sharedData1 == null && sharedData2 == null) {
            params = null;
        }
        else {
            params = new AlgParamsImpl(context);
            if (sharedData1 != null) {
                params.set("sharedData1", sharedData1);
            }
            if (sharedData2 != null) {
                params.set("sharedData2", sharedData2);
            }
        }
        return params;
    }
    
    @Override
    public int getBlockSize() {
        return 0;
    }
    
    public int getMaxInputLen() {
        return -1;
    }
    
    String getTransformation() {
        // The name joins the digest name, the second element of the MAC algorithm name as split by
        // StringSplitter, and the key agreement name, with slashes between them. All three helpers
        // must be set.
        return digest.getAlg() + "/" + StringSplitter.split(symmetricCipher.getAlg())[1] + "/" + keyAgreement.getAlg();
    }
    
    @Override
    public void init(final int opmode, final Key key, final AlgorithmParams params, final SecureRandom random) throws InvalidAlgorithmParameterException, InvalidKeyException {
        // Mode 1 encrypts with an EC public key and mode 2 decrypts with an EC private key. Any
        // other value is rejected before any state is touched.
        if (opmode != 1 && opmode != 2) {
            throw new IllegalArgumentException("Invalid opmode");
        }
        clearSensitiveData();
        // The random source is set before the key step because initPublic uses it to generate the
        // ephemeral key pair.
        setRandom(random);
        if (opmode == 1) {
            if (!(key instanceof ECPublicKey)) {
                throw new InvalidKeyException(ErrorMessages.ecPublicKeyMessage);
            }
            initPublic((ECPublicKey)key);
        }
        else {
            if (!(key instanceof ECPrivateKey)) {
                throw new InvalidKeyException(ErrorMessages.ecPrivateKeyMessage);
            }
            initPrivate((ECPrivateKey)key);
        }
        // Parameters are applied last because clearSensitiveData above has just set both shared
        // data arrays to null.
        setAlgorithmParams(params);
    }
    
    @Override
    public boolean initialized() {
        return initialized;
    }
    
    public void reInit(final AlgorithmParams params) {
        if (!initialized) {
            throw new IllegalStateException(ErrorMessages.uninitializedMessage);
        }
        // Mode, key, parameters and random are captured before resetState so that init can rebuild
        // the same setup. A null argument reuses the current shared data, and in encrypt mode init
        // generates a new ephemeral key pair and a new secret.
        final int opMode = decrypting ? 2 : 1;
        final Key currentKey = key;
        final AlgorithmParams newParams = params == null ? getAlgorithmParams() : params;
        final SecureRandom currentRandom = random;
        resetState();
        init(opMode, currentKey, newParams, currentRandom);
    }
    
    @Override
    public void initPrivate(final PrivateKey key) throws InvalidKeyException {
        this.key = key;
        // The curve comes from the private key. pointBuffer is sized to that curve's encoded
        // point, so acceptEphemeralPoint knows how many input bytes make up the sender's point,
        // and no secret exists until that point is complete.
        domainParams = (ECDomainParams)((ECPrivateKey)key).getParams();
        keyAgreement.init(this.key);
        pointBuffer = new byte[domainParams.getCurve().getEncodedPointSize()];
        initialized = true;
        decrypting = true;
    }
    
    @Override
    public void initPublic(final PublicKey publicKey) throws InvalidKeyException {
        key = publicKey;
        final ECPublicKey ecPublicKey = (ECPublicKey)publicKey;
        // Each initialization generates a new ephemeral key pair on the recipient's curve and
        // keeps its encoded public point in pointBuffer.
        final ECKeyPairGenerator ecKeyPairGenerator = new ECKeyPairGenerator(context);
        ecKeyPairGenerator.initialize(ecPublicKey.getParams(), random);
        final KeyPair keyPair = ecKeyPairGenerator.generate(false);
        final ECPublicKey ephemeralPublicKey = (ECPublicKey)keyPair.getPublic();
        final PrivateKey privateKey = keyPair.getPrivate();
        pointBuffer = ephemeralPublicKey.getPublicPoint().getEncoded();
        try {
            // The agreement between the ephemeral private key and the recipient's public key gives
            // the secret at once. initialized is set only if this step succeeds.
            keyAgreement.init(keyPair.getPrivate());
            keyAgreement.doPhase(publicKey, true);
            sharedSecret = keyAgreement.getSecret();
            sharedSecretLen = sharedSecret.length;
            initialized = true;
            decrypting = false;
        }
        finally {
            // The ephemeral key objects and the generator are wiped whether or not the agreement
            // succeeded.
            Zeroizer.zeroize(ephemeralPublicKey);
            Zeroizer.zeroize(privateKey);
            Zeroizer.zeroize(keyPair);
            Zeroizer.zeroize(ecKeyPairGenerator);
        }
    }
    
    @Override
    public void setAlgorithmParams(final AlgorithmParams algorithmParams) throws InvalidAlgorithmParameterException {
        if (algorithmParams != null) {
            // Only AlgInputParams are accepted. A null argument leaves the shared data fields as
            // they are.
            if (!(algorithmParams instanceof AlgInputParams)) {
                throw new InvalidAlgorithmParameterException(ErrorMessages.invalidParamsMessage);
            }
            final AlgInputParams algInputParams = (AlgInputParams)algorithmParams;
            sharedData1 = (byte[])algInputParams.get("sharedData1");
            sharedData2 = (byte[])algInputParams.get("sharedData2");
        }
    }
    
    @Override
    public void setRandom(final SecureRandom random) {
        this.random = random;
    }
    
    @Override
    public void updateAAD(final byte[] input, final int offset, final int length) {
        // Additional authenticated data is not supported and always raises an exception.
        throw new UnsupportedOperationException();
    }
    
    @Override
    public int update(final byte[] input, final int inputOffset, final int inputLength, final byte[] output, final int outputOffset) {
        if (!initialized) {
            throw new IllegalStateException(NOT_INITIALIZED_MESSAGE);
        }
        return decrypting ? decryptUpdate(input, inputOffset, inputLength, output, outputOffset) : encryptUpdate(input, inputOffset, inputLength, output, outputOffset);
    }
    
    void copyStateTo(final Object o) {
        final AbstractECCipher target = (AbstractECCipher)o;
        // Every field is transferred, including counters and positions, so the target picks up
        // mid-operation. context, random and domainParams are shared by reference; the key, arrays
        // and helper objects are copied.
        target.context = context;
        target.key = (Key)Cloner.copy(key);
        target.initialized = initialized;
        target.decrypting = decrypting;
        target.random = random;
        target.pointBuffer = Cloner.copy(pointBuffer);
        target.pointBufferPos = pointBufferPos;
        target.sharedSecret = Cloner.copy(sharedSecret);
        target.sharedSecretLen = sharedSecretLen;
        target.sharedData1 = Cloner.copy(sharedData1);
        target.sharedData2 = Cloner.copy(sharedData2);
        target.domainParams = domainParams;
        target.workBuffer = Cloner.copy(workBuffer);
        target.workPos = workPos;
        target.kdfCounter = kdfCounter;
        target.blockCount = blockCount;
        target.phaseDone = phaseDone;
        target.keyAgreement = (KeyAgreement)Cloner.copy(keyAgreement);
        target.symmetricCipher = (HmacMac)Cloner.copy(symmetricCipher);
        target.digest = (MessageDigest)Cloner.copy(digest);
    }
    
    // Collects the sender's encoded ephemeral point; once complete and valid, derives the shared secret.
    // Returns the number of input bytes consumed when the point was completed, else 0.
    int acceptEphemeralPoint(final byte[] input, final int offset, final int length) {
        // Input that doesn't finish the point is stored and 0 is returned. For example, with a
        // 33-byte point, 20 bytes already held and 5 bytes offered, pointBufferPos becomes 25.
        if (length < pointBuffer.length - pointBufferPos) {
            System.arraycopy(input, offset, pointBuffer, pointBufferPos, length);
            pointBufferPos += length;
            return 0;
        }
        System.arraycopy(input, offset, pointBuffer, pointBufferPos, pointBuffer.length - pointBufferPos);
        // Once the buffer is full it is parsed as a point on the private key's curve and checked
        // for validity before it is used in the agreement.
        final ECPublicKey ecPublicKey = new ECPublicKeyImpl(context, new ECPoint(domainParams.getCurve(), pointBuffer, 0, pointBuffer.length), domainParams);
        try {
            if (((ECPoint)ecPublicKey.getPublicPoint()).isValid()) {
                keyAgreement.doPhase(ecPublicKey, true);
                sharedSecret = keyAgreement.getSecret();
                sharedSecretLen = sharedSecret.length;
                phaseDone = true;
                // The return counts only the bytes taken from this call, and pointBufferPos is not
                // advanced here. For example, with 30 of 33 bytes held and 10 offered, 3 are
                // copied and 3 is returned.
                return pointBuffer.length - pointBufferPos;
            }
        }
        catch (InvalidKeyException ex) {
            // A rejected key returns 0 and leaves phaseDone false, the same as an invalid point.
            // Because a partial point also returns 0, callers tell these cases apart through
            // phaseDone.
            return 0;
        }
        finally {
            ecPublicKey.clearSensitiveData();
        }
        return 0;
    }
    
    // Counter-based KDF over the shared secret (and sharedData1), returning length bytes starting at
    // byte offset of the keystream.
    byte[] deriveKeyMaterial(final int length, int kdfCounter, final int offset) {
        // Worked example with a 32-byte digest, length=40 and offset=10: 50 bytes are needed in
        // total, so lastBlockBytes=18 and blockTotal=2. The first block drops its leading 10 bytes,
        // leaving 22, and the last block keeps 18, giving 22+18=40.
        final int lastBlockBytes = (length + offset) % digest.getDigestSize();
        // blockTotal is the number of digest blocks needed to cover length+offset bytes, rounded
        // up. The kdfCounter parameter shadows the field, so the increments below never change the
        // field, and the caller chooses the starting counter.
        int blockTotal;
        if (lastBlockBytes == 0) {
            blockTotal = (length + offset) / digest.getDigestSize();
        }
        else {
            blockTotal = (length + offset) / digest.getDigestSize() + 1;
        }
        final byte[][] blocks = new byte[blockTotal][];
        try {
            int block = 0;
            while (block < blockTotal) {
                blocks[block] = new byte[digest.getDigestSize()];
                // The digest is reused for every block, so it is reset first. Each block hashes
                // the secret, then the counter as four bytes from BigEndianCodec.intToBytes, then
                // sharedData1 if present.
                digest.reset();
                digest.update(sharedSecret, 0, sharedSecretLen);
                digest.update(BigEndianCodec.intToBytes(kdfCounter), 0, 4);
                if (sharedData1 != null) {
                    digest.update(sharedData1, 0, sharedData1.length);
                }
                digest.digest(blocks[block], 0);
                ++block;
                ++kdfCounter;
            }
            // With one block the output is a slice of it, taken from offset for length bytes. For
            // example, length=5 and offset=3 take bytes 3 to 7. The block is returned whole only
            // when offset is 0 and length fills it exactly.
            if (blockTotal == 1) {
                if (offset > 0 || lastBlockBytes > 0) {
                    final byte[] slice = new byte[length];
                    System.arraycopy(blocks[0], offset, slice, 0, length);
                    blocks[0] = slice;
                }
            }
            else {
                // Only the first block is trimmed at the front, so offset must be smaller than the
                // digest size when more than one block is produced.
                if (offset > 0) {
                    final byte[] firstBlock = new byte[blocks[0].length - offset];
                    System.arraycopy(blocks[0], offset, firstBlock, 0, firstBlock.length);
                    blocks[0] = firstBlock;
                }
                // When length+offset is an exact multiple of the digest size, lastBlockBytes is 0 and
                // the last block is kept whole.
                if (lastBlockBytes > 0) {
                    final byte[] lastBlock = new byte[lastBlockBytes];
                    System.arraycopy(blocks[blockTotal - 1], 0, lastBlock, 0, lastBlock.length);
                    blocks[blockTotal - 1] = lastBlock;
                }
            }
            // With length=0 and offset=0, blockTotal is 0, so an empty array is returned.
            final byte[] keyMaterial = new byte[length];
            int pos = 0;
            for (int i = 0; i < blockTotal; ++i) {
                System.arraycopy(blocks[i], 0, keyMaterial, pos, blocks[i].length);
                pos += blocks[i].length;
            }
            return keyMaterial;
        }
        finally {
            // The intermediate blocks are wiped even when an exception is thrown. The returned
            // array is not wiped here.
            Zeroizer.zeroize(blocks);
        }
    }
    
    /**
     * update and doFinal call these four steps only after checking that the object is initialized,
     * and doFinal turns their CryptoException into the exception that matches the direction.
     */
    abstract int decryptFinal(final byte[] output, final int outputOffset) throws CryptoException;
    
    abstract int decryptUpdate(final byte[] input, final int inputOffset, final int inputLength, final byte[] output, final int outputOffset) throws CryptoException;
    
    abstract int encryptFinal(final byte[] output, final int outputOffset) throws CryptoException;
    
    abstract int encryptUpdate(final byte[] input, final int inputOffset, final int inputLength, final byte[] output, final int outputOffset) throws CryptoException;
}
