package com.rsa.jcm.ec;

import com.rsa.crypto.AlgorithmParams;
import com.rsa.crypto.CryptoException;
import com.rsa.crypto.InvalidAlgorithmParameterException;
import com.rsa.crypto.InvalidKeyException;
import com.rsa.crypto.Key;
import com.rsa.crypto.SecretKey;

/**
 * Class DesxCipher represents the DESX block cipher algorithm: DES with a
 * whitening key XOR'd into the block before the DES step and another one
 * XOR'd in after it. The 24 bytes of key material hold the DES key followed by
 * the two 8-byte whitening keys.
 */

public final class DesxCipher implements BlockCipher {

	private byte[] key;

	private DesCipher des;

	private static final String errorMessage = "Expected 24 bytes of key data";

	private static final int blockSize = 8;

	public DesxCipher() {
		des = new DesCipher();
	}

	@Override
	public void init(int mode, Key key, AlgorithmParams spec) throws InvalidKeyException {
		Zeroizer.zeroize(this.key);
		// get key data from SecretKeyData object

		this.key = ((SecretKey) key).getKeyData();
		if ((this.key == null) || (this.key.length != 24)) {
			throw new InvalidKeyException(errorMessage);
		}

		KeyMaterial desKey = new KeyMaterial(null, this.key, 0, blockSize, "DES");

		des.init(mode, desKey, null);
	}

	/*
	 * encryptBlock() and decryptBlock() differ only in which whitening key is
	 * applied before and which after the DES step. The first 8 bytes of the key
	 * array serve as scratch space for the whitened input block.
	 */

	@Override
	public int encryptBlock(byte[] in, int inOffset, byte[] out, int outOffset) {
		for (int i = 0; i < blockSize; i++)
			key[i] = (byte) (in[inOffset++] ^ key[16 + i]);
		des.decryptBlock(key, 0, out, outOffset);
		for (int i = blockSize; i < 2 * blockSize; i++)
			out[outOffset++] ^= key[i];
		return blockSize;
	}

	@Override
	public int decryptBlock(byte[] in, int inOffset, byte[] out, int outOffset) {
		for (int i = 0; i < blockSize; i++)
			key[i] = (byte) (in[inOffset++] ^ key[blockSize + i]);

		des.decryptBlock(key, 0, out, outOffset);

		for (int i = 2 * blockSize; i < 3 * blockSize; i++)
			out[outOffset++] ^= key[i];

		return blockSize;
	}

	@Override
	public String getAlg() {
		return "DESX";
	}

	@Override
	public int getBlockSize() {
		return blockSize;
	}

	@Override
	public void clearSensitiveData() {
		Zeroizer.zeroize(des);
		Zeroizer.zeroize(key);
		key = null;
	}

	@Override
	public Object clone() {
		try {
			DesxCipher c = (DesxCipher) super.clone();
			c.des = (DesCipher) this.des.clone();
			c.key = Cloner.copy(this.key);
			return c;
		} catch (CloneNotSupportedException ce) {
			// this should never happen
			throw new CryptoException("Object.clone() unexpectedly threw CloneNotSupportedException.");
		}
	}

	@Override
	public void reInit(AlgorithmParams algorithmParams) {
		// does nothing.
	}

	public void setAlgorithmParams(AlgorithmParams spec) throws InvalidAlgorithmParameterException {
		// does nothing.
	}
}
