package com.rsa.jcm.ec;

import com.rsa.crypto.AlgInputParams;
import com.rsa.crypto.AlgorithmParams;
import com.rsa.crypto.CryptoException;
import com.rsa.crypto.InvalidAlgorithmParameterException;
import com.rsa.crypto.JCMCloneable;
import com.rsa.crypto.SensitiveData;

import java.io.Serializable;

/**
 * Base class for the password-based key derivation schemes.
 */
public abstract class AbstractPbeKdf implements JCMCloneable, SensitiveData,
Serializable {

	/** The number of hash iterations. */
	int iterCount;

	/** The salt to mix with the password. */
	byte[] salt;

	/** The active flag, copied along with the state. */
	boolean active = true;

	/** Return the salt and iteration count as parameters.
	 * @param ctx The context for the parameters object.
	 * @return The parameters.
	 */
	public AlgorithmParams toAlgorithmParams(CipherContext ctx) {
		AlgInputParams ret;
		ret = new AlgParamsImpl(ctx);
		ret.set("salt", salt);
		ret.set("iterCount", iterCount);
		return ret;
	}

	/** Copy salt, iteration count, and active status to the output object.
	 * @param o The object to copy to.
	 */
	protected void copyStateTo(Object o) {
		AbstractPbeKdf to = (AbstractPbeKdf) o;
		// Plain field copies; the salt goes through Cloner.copy.
		to.active = active;
		to.iterCount = iterCount;
		to.salt = Cloner.copy(salt);
	}

	/**
	 * Derive the key(s) from password using this PBE scheme.
	 * @param d The digest to use (only needed for some PBE schemes).
	 * @param password The password to use to generate the key.
	 * @param keySize The size (in BITS) of the resulting key.
	 * @param ivSize The size (in BITS) of the resulting IV.
	 * @return An array of the requested key bytes and any additional IV.
	 */
	public abstract byte[][] deriveKey(Digest d, char[] password, int keySize, int ivSize);

	/**
	 * Set whether this object is active or inactive.
	 * @param a The value to set.
	 */
	public void setActive(boolean a) {
		active = a;
	}

	/**
	 * Return the algorithm identifier.
	 * @return The algorithm identifier.
	 */
	public abstract String getAlg();

	/**
	 * Zero all sensitive data.
	 */
	@Override
	public void clearSensitiveData() {
		Zeroizer.zeroize(salt);
		// After this, deriveKey in the subclasses needs setAlgorithmParams again, because they
		// read salt.length.
		salt = null;
		iterCount = 0;
	}

	/** Create and return a clone of this object.
	 */
	@Override
	public Object clone() {
		Object ret = null;
		try {
			// Object.clone is shallow; copyStateTo gives the clone its own salt, so clearing
			// either object leaves the other's salt intact.
			ret = super.clone();
			copyStateTo(ret);
		} catch (CloneNotSupportedException e) {
			throw new CryptoException(
			        "Object.clone() unexpectedly threw CloneNotSupportedException.");
		}
		return ret;
	}

	/**
	 * Sets the algorithm parameters.
	 * @param params The salt and iteration count to use from the <code>AlgorithmParams</code> object.
	 * @throws InvalidAlgorithmParameterException If the parameters are not valid for this algorithm.
	 */
	public void setAlgorithmParams(AlgorithmParams params) throws InvalidAlgorithmParameterException {
		// Rejected before any field changes, so the previous salt and iteration count stay in
		// place.
		if (!(params instanceof AlgInputParams)) {
			throw new InvalidAlgorithmParameterException(
			ErrorMessages.invalidParamsMessage);
		}
		AlgInputParams ep = (AlgInputParams)params;
		
		// Clear the old salt before replacing it.
		Zeroizer.zeroize(salt);
		// Falls back to null when no salt is given; the failure then surfaces only at derive time.
		salt = ParamUtil.getBytes(ep, "salt", null);
		iterCount = ParamUtil.getInt(ep, "iterCount");
	}
}
