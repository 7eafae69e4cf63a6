package com.rsa.jcm.ec;

/**
 * Password-based key derivation using the SSLCPBE scheme: the password and
 * salt are digested and re-digested until enough key bytes are produced. An
 * IV, when requested, is taken from the start of the salt. Call
 * {@link #setAlgorithmParams(com.rsa.crypto.AlgorithmParams) setAlgorithmParams}
 * to set the salt and iteration count.
 */
public final class SslCpbeKdf extends AbstractPbeKdf {

	@Override
	public byte[][] deriveKey(Digest d, char[] password, int keySize,
			int ivSize) {
		int keylen = (keySize + 7) / 8;
		byte[] key = new byte[keylen];
		int offset = 0;

		int ivlen = (ivSize + 7) / 8;

		int dlen = d.getDigestSize();
		byte[] digest = new byte[dlen];
		byte[] tmp;

		// Reset before the first block so that no earlier digest state leaks in.
		d.reset();
		byte[] pwd = new byte[password.length];

		// Leave out a single trailing '\0' character
		int strlen = password.length;
		// Only one trailing NUL is dropped, unlike PBKDF2, which drops all of them.
		if ((strlen > 0) && (password[password.length-1] == '\0')) {
			strlen--;
		}
		
		for (int i = 0; i < password.length; i++) {
			pwd[i] = (byte) password[i];
		}
		Zeroizer.zeroize(password);

		for (;;) {
			// digest the password, salt, and digest
			d.update(pwd, 0, strlen);
			d.update(salt, 0, salt.length);
			
			int tmplen = d.digest(digest, 0);

			// perform subsequent iterations
			for (int i = iterCount - 1; i > 0; i--) {
				d.reset();
				d.update(digest, 0, tmplen);
				tmplen = d.digest(digest, 0);
			}

			int bitOverrun = keylen * 8 - keySize;
			if (bitOverrun > 0) {
				// The mask is applied to the first byte of every digest block, not only to the
				// first block.
				digest[0] &= (byte)(0xFF >>> bitOverrun);
			}
			int size;
			if (tmplen <= keylen - offset) {
				size = tmplen;
			} else {
				size = keylen - offset;
			}
			System.arraycopy(digest, 0, key, offset, size);
			offset += size;
			// When keySize is 0, keylen is 0 and the loop ends after one block that copies
			// nothing.
			if (offset == keylen) {
				break;
			}
			d.reset();
			d.update(digest, 0, tmplen);
		}

		Zeroizer.zeroize(pwd);

		tmp = new byte[keylen];
		System.arraycopy(key, 0, tmp, 0, keylen);

		if (ivSize == 0) {
			return new byte[][] { tmp };
		}
		// The IV is taken from the start of the salt
		byte[] iv = new byte[ivlen];
		// The salt must be at least ivlen bytes long, or the copy throws.
		System.arraycopy(salt, 0, iv, 0, ivlen);
		return new byte[][] { tmp, iv };
	}
	
	@Override
	public void clearSensitiveData() {
		super.clearSensitiveData();
	}

	@Override
	public String getAlg() {
		return "SSLCPBE";
	}
}
