package com.rsa.jcm.ec;

import com.rsa.crypto.CryptoException;
import com.rsa.crypto.InvalidKeyException;
import com.rsa.crypto.MAC;

/**
 * Password-based key derivation using PBKDF2 (PKCS #5 v2) over the MAC given
 * at construction. Call
 * {@link #setAlgorithmParams(com.rsa.crypto.AlgorithmParams) setAlgorithmParams}
 * to set the salt and iteration count.
 */
public final class Pbkdf2Kdf extends AbstractPbeKdf {

	/** The HMAC instance to use in the algorithm. */
	private MAC mac;

	/**
	 * Create a PBKDF2 PBE KDF.
	 * @param mac The HMAC instance to use.
	 */
	public Pbkdf2Kdf(MAC mac) {
		// The MAC is kept, not copied, and is re-initialised with the password key for every HMAC
		// computation in deriveKey.
		this.mac = mac;
	}

	/**
	 * Increment the 4-byte big-endian block counter.
	 * @param counter The counter to increment.
	 */
	private void incrementCounter(byte[] counter) {
		// Treats the 4 bytes as one big-endian number and carries into the next byte when one
		// wraps to zero. For example, {0,0,0,0xFF} becomes {0,0,1,0}. The counter starts at zero
		// and is bumped before each use, so the first block number is 1.
		for (int i = 3; i >= 0; i--) {
			counter[i]++;
			if (counter[i] != 0) {
				break;
			}
		}
	}

	/**
	 * Generate the key from the password.
	 * @param digest Not used; the MAC given at construction is used.
	 * @param password The password to use to generate the key; it is cleared.
	 * @param keyBits The number of bits in the key.
	 * @param ivBits Not used.
	 * @return A one-element array holding the derived key.
	 */
	@Override
	public byte[][] deriveKey(Digest digest, char[] password,
			                  int keyBits, int ivBits) {
		byte[] kpasswd = null;
		byte[][] ret = null;
		KeyMaterial q = null;
		byte[] u = null;
		byte[] t = null;
		
		try {
			
			// Strip trailing '\0' characters
			int strlen = password.length;
			// Every trailing NUL is dropped, so a password made only of NULs derives from an empty
			// key.
			while ((strlen > 0) && (password[strlen-1] == '\0')) {
				strlen--;
			}
			
			// Convert the password to bytes (low 8 bits of each char).
			kpasswd = new byte[strlen];
			for (int i = 0 ; i < kpasswd.length; i++) {
				// Only the low 8 bits of each char are kept, so 0x0141 becomes 0x41.
				kpasswd[i] = (byte) password[i];
			}
			
			// Initialize the HMAC instance.
			q = new KeyMaterial(null, kpasswd, 0, kpasswd.length);
			mac.init(q);
			
			// Number of key bytes still to produce.
			int keyBytes = (keyBits + 7) / 8;
			int dk_offset = 0;
			byte[] dk = new byte[keyBytes];
			final int hlen = mac.getMacLength();
			t = new byte[hlen];
			u = new byte[hlen];
			
			// Compute number of blocks needed to generate key.
			int l = (keyBytes + hlen - 1) / hlen;
			byte[] bytesi = new byte[4];
			for (int i = 1; i <= l; i++) {
				// Compute the initial block
				mac.init(q);
				mac.update(salt, 0, salt.length);
				incrementCounter(bytesi);
				mac.update(bytesi, 0, bytesi.length);
				mac.mac(u, 0);
				System.arraycopy(u, 0, t, 0, u.length);
				
				// Compute subsequent blocks
				for(int j = 1; j < iterCount; j++){
					mac.init(q);
					mac.update(u, 0, u.length);
					mac.mac(u, 0);
					for (int k = 0; k < t.length; k++) {
						t[k] ^= u[k];
					}
				}
				
				// Collect the key data.
				int size = 0;
				if (keyBytes > hlen) {
					size = hlen;
				} else {
					size = keyBytes;
				}
				System.arraycopy(t, 0, dk, dk_offset, size);
				keyBytes -= size;
				dk_offset += size;
				
			} // for i
			
			int bitOverrun = (dk.length * 8) - keyBits;
			if (bitOverrun > 0) {
				dk[0] &= (byte)(0xFF >>> bitOverrun);
			}
			ret = new byte[1][];
			ret[0] = dk;
		} catch (InvalidKeyException e) {
			// The cause is not attached; only the generic message reaches the caller.
			throw new CryptoException("Could not complete operation.");
		} finally {
			// These run even on failure. The caller's password is always zeroed, so a caller that
			// needs it again must pass a copy.
			Zeroizer.zeroize(kpasswd);
			Zeroizer.zeroize(password);
			Zeroizer.zeroize(u);
			Zeroizer.zeroize(t);
			Zeroizer.zeroize(q);
		}
		
		return ret;
	}

	/**
	 * Zero all sensitive information, including all input parameters
	 * and the underlying MAC object.
	 */
	@Override
	public void clearSensitiveData() {
		super.clearSensitiveData();
		Zeroizer.zeroize(mac);
	}

	/**
	 * Clone this object and its sensitive data (including input parameters and
	 * the underlying MAC object).
	 */
	@Override
	public Object clone() {
		Pbkdf2Kdf ret = (Pbkdf2Kdf) super.clone();		
		// super.clone is shallow, so without this the clone and the original would share one MAC
		// and its key state.
		ret.mac = (MAC) Cloner.copy(mac);
		return ret;
	}

	@Override
	public String getAlg() {
		return "PKCS5V2";
	}
}
