package com.rsa.jcm.ec;

/**
 * Password-based key derivation that iterates a digest over the password
 * followed by the salt. Call
 * {@link #setAlgorithmParams(com.rsa.crypto.AlgorithmParams) setAlgorithmParams}
 * to set the salt and iteration count.
 */
public final class PkixKdf extends AbstractPbeKdf {

	/**
	 * Run a digest operation over the passphrase and the salt, then
	 * re-digest the result for the remaining iterations.
	 * @param d The digest object to use.
	 * @param pwd The <i>password</i> to use to generate the key.
	 * @return The final digest.
	 */
	private byte[] digestIterated(Digest d, byte[] pwd) {		
		byte[] saltedPwd = appendSalt(pwd);
		byte[] digest = new byte[d.getDigestSize()];
		
		// Reset first so that leftover state in the shared digest does not mix into the result.
		d.reset();
		d.update(saltedPwd, 0, saltedPwd.length);
		d.digest(digest, 0);

		// perform subsequent iterations
		for (int i = iterCount - 1; i > 0; i--) {
			d.reset();
			d.update(digest, 0, digest.length);
			// The digest is written back into the array it was just read from.
			d.digest(digest, 0);
		}

		Zeroizer.zeroize(saltedPwd);

		return digest;
	}

	/**
	 * Combine pwd and salt into one.
	 * @param pwd The <i>password</i> to use to generate the key.
	 * @return A combination of the password and the salt.
	 */
	private byte[] appendSalt(byte[] pwd) {
		// Requires salt to be non-null, which means setAlgorithmParams must have supplied one.
		byte[] saltedPwd = new byte[pwd.length + salt.length];
		System.arraycopy(pwd, 0, saltedPwd, 0, pwd.length);
		System.arraycopy(salt, 0, saltedPwd, pwd.length, salt.length);
		return saltedPwd;
	}

	@Override
	public byte[][] deriveKey(Digest d, char[] password, int keySize,
			                  int ivSize) {
		// Unlike the other schemes, trailing NULs are kept. Each char keeps only its low 8 bits.
		byte[] pwd = new byte[password.length];
		try {
			if (password.length > 0) {
				for (int i = 0; i < password.length; i++) {
					pwd[i] = (byte) password[i];
				}
			}
			Zeroizer.zeroize(password);
			// keySize and ivSize are ignored; the result is always one digest-size array.
			return new byte[][] { digestIterated(d, pwd) };
		} finally {
			Zeroizer.zeroize(pwd);
		}
	}
	
	@Override
	public String getAlg() {
		return "PKIX";
	}
}
