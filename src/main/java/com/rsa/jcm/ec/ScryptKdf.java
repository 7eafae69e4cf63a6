package com.rsa.jcm.ec;

import com.rsa.crypto.AlgInputParams;
import com.rsa.crypto.AlgorithmParams;
import com.rsa.crypto.InvalidAlgorithmParameterException;
import com.rsa.crypto.InvalidKeyException;
import com.rsa.crypto.KDF;
import com.rsa.crypto.Key;
import com.rsa.crypto.PasswordKey;
import com.rsa.crypto.SecretKey;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;

/**
 * Implementation of the scrypt key derivation function, built on PBKDF2 with
 * an HMAC. The password comes from a {@link PasswordKey}; the salt, key bits,
 * cost parameter, block size and parallelization parameter come from the
 * parameters given to {@link #generate(Key, AlgorithmParams) generate}.
 */
public class ScryptKdf extends AbstractKey implements KDF {
	/** The number of 32-bit words in each block. */
	private static final int WORDS_PER_BLOCK = 16;

	/** The PBEKDF function to use. */
	private Pbkdf2Kdf pbkdf;

	/**
	 * Create a scrypt KDF.
	 * @param ctx CipherContext for which this instance is used.  
	 */
	public ScryptKdf(CipherContext ctx) {
		super(ctx);
		DigestImpl digestAlg;
		HmacMac hmacAlg;
		digestAlg = new DigestImpl(ctx);
		hmacAlg = new HmacMac(ctx, digestAlg);
		// Scrypt runs PBKDF2 over an HMAC of a DigestImpl from the same context.
		pbkdf = new Pbkdf2Kdf(hmacAlg);		
	}

	/**
	 * Perform scrypt ROMix on one block of {@code b}, in place.
	 * @param n The cost parameter.
	 * @param r The block size.
	 * @param b Input/output: the block is read and written as
	 *            little-endian 32-bit integers.
	 * @param bOff The offset of the first byte of the block in {@code b}.
	 */
	static void roMix(final int n, final int r, byte[] b, final int bOff) {
		int[] x, y, v, z;
		// A block is 32 * r ints, which is 128 * r bytes. For example, r = 8 gives 256 ints, or
		// 1024 bytes.
		int blkLen = 32 * r;
		// v holds all n blocks. For example, n = 1024 and r = 8 gives 262144 ints, or 1 MiB. n *
		// 32 * r must fit in an int.
		v = new int[n * blkLen];
		x = new int[blkLen];
		// y and z are the same array, so clearing y also clears z.
		y = z = new int[blkLen];
		try {
			// Load our block into v[0] as a LE int array:
			IntBuffer ibuf = ByteBuffer.wrap(b, bOff, 4 * blkLen).
			        order(ByteOrder.LITTLE_ENDIAN).asIntBuffer();
			ibuf.get(v, 0, blkLen); // v[0..blkLen)
			int vOff_i = 0;
			int vOff_im1 = blkLen * (0);
			// Fill v: each block is the BlockMix of the block before it
			for (int i = 1; i < n; i++, vOff_im1 = vOff_i) {
				vOff_i = blkLen * i;
				// v[i] = BlockMix(v[i-1]). When n is 1 this loop does not run and vOff_i stays 0.
				blockMix(r, v, vOff_im1, v, vOff_i);
			}
			// z is the BlockMix of the last stored block, which is the starting X for the second
			// loop.
			blockMix(r, v, vOff_i, z, 0);
			for (int j = 0; j < n; j++) {
				// z[blkLen - 16] is the first int of the last 16-int block. Masking with n - 1
				// reaches every block only when n is a power of two; for example, n = 1024 masks
				// with 1023.
				vOff_i = blkLen * ((z[blkLen - 16] & (n - 1)));
				xorBlocks(z, v, vOff_i, x, blkLen);
				blockMix(r, x, 0, z, 0);
			}
			((Buffer) ibuf).rewind();
			// ibuf is a view of b starting at bOff, so after rewind this overwrites the input
			// block in place.
			ibuf.put(z); // write output back as a LE int array
		} finally {
			Zeroizer.zeroize(v);
			Zeroizer.zeroize(x);
			Zeroizer.zeroize(y);
		}
	}

	/**
	 * Compute scrypt BlockMix with the Salsa20/8 core.
	 * @param r The block size.
	 * @param b Input: 2 * r blocks of 16 integers.
	 * @param bOff Offset in {@code b} of the first input block.
	 * @param y Output: 2 * r blocks of 16 integers.
	 * @param yOff Offset in {@code y} of the first output block.
	 */
	static void blockMix(final int r, int[] b, final int bOff, int[] y, int yOff) {
		// Start from the last input block
		int B_0 = bOff + 16 * (2 * r - 1);
		// B is copied out because the output regions are written while later input blocks are
		// still being read.
		int[] B = new int[16];
		B[0] = b[B_0 + 0];
		B[1] = b[B_0 + 1];
		B[2] = b[B_0 + 2];
		B[3] = b[B_0 + 3];
		B[4] = b[B_0 + 4];
		B[5] = b[B_0 + 5];
		B[6] = b[B_0 + 6];
		B[7] = b[B_0 + 7];
		B[8] = b[B_0 + 8];
		B[9] = b[B_0 + 9];
		B[10] = b[B_0 + 10];
		B[11] = b[B_0 + 11];
		B[12] = b[B_0 + 12];
		B[13] = b[B_0 + 13];
		B[14] = b[B_0 + 14];
		B[15] = b[B_0 + 15];
		// y may be b itself only if the output region does not overlap the input. With r = 2, i =
		// 1 writes y at 32, which is read again at i = 2.
		for (int i = 0; i < 2 * r; i++) {
			int bi = 16 * i;
			// Even blocks go to the first half of y, odd blocks to the second
			int yi = ((i >> 1) + (i & 1) * r) * 16;

			int Bi0 = bOff + bi + 0;
			int Bi1 = bOff + bi + 1;
			int Bi2 = bOff + bi + 2;
			int Bi3 = bOff + bi + 3;
			int Bi4 = bOff + bi + 4;
			int Bi5 = bOff + bi + 5;
			int Bi6 = bOff + bi + 6;
			int Bi7 = bOff + bi + 7;
			int Bi8 = bOff + bi + 8;
			int Bi9 = bOff + bi + 9;
			int Bi10 = bOff + bi + 10;
			int Bi11 = bOff + bi + 11;
			int Bi12 = bOff + bi + 12;
			int Bi13 = bOff + bi + 13;
			int Bi14 = bOff + bi + 14;
			int Bi15 = bOff + bi + 15;
			int xi0 = B[0] ^ b[Bi0];
			int xi1 = B[1] ^ b[Bi1];
			int xi2 = B[2] ^ b[Bi2];
			int xi3 = B[3] ^ b[Bi3];
			int xi4 = B[4] ^ b[Bi4];
			int xi5 = B[5] ^ b[Bi5];
			int xi6 = B[6] ^ b[Bi6];
			int xi7 = B[7] ^ b[Bi7];
			int xi8 = B[8] ^ b[Bi8];
			int xi9 = B[9] ^ b[Bi9];
			int xi10 = B[10] ^ b[Bi10];
			int xi11 = B[11] ^ b[Bi11];
			int xi12 = B[12] ^ b[Bi12];
			int xi13 = B[13] ^ b[Bi13];
			int xi14 = B[14] ^ b[Bi14];
			int xi15 = B[15] ^ b[Bi15];
			// Salsa20/8 core: four double rounds
			int j0 = xi0, j1 = xi1, j2 = xi2, j3 = xi3, j4 = xi4;
			int j5 = xi5, j6 = xi6, j7 = xi7, j8 = xi8, j9 = xi9;
			int j10 = xi10, j11 = xi11, j12 = xi12, j13 = xi13;
			int j14 = xi14, j15 = xi15;
			int x0, x1, x2, x3, x4, x5, x6, x7, x8, x9;
			int x10, x11, x12, x13, x14, x15;
			int t;
			for (int round = 4; round > 0; round--) {
				// Column round
				t = j0 + j12;
				// (t >>> 25) | (t << 7) rotates t left by 7; the other pairs rotate by 9, 13 and
				// 18.
				x4 = j4 ^ ((t >>> 25) | (t << 7));
				t = x4 + j0;
				x8 = j8 ^ ((t >>> 23) | (t << 9));
				t = x8 + x4;
				x12 = j12 ^ ((t >>> 19) | (t << 13));
				t = x12 + x8;
				x0 = j0 ^ ((t >>> 14) | (t << 18));
				t = j5 + j1;
				x9 = j9 ^ ((t >>> 25) | (t << 7));
				t = x9 + j5;
				x13 = j13 ^ ((t >>> 23) | (t << 9));
				t = x13 + x9;
				x1 = j1 ^ ((t >>> 19) | (t << 13));
				t = x1 + x13;
				x5 = j5 ^ ((t >>> 14) | (t << 18));
				t = j10 + j6;
				x14 = j14 ^ ((t >>> 25) | (t << 7));
				t = x14 + j10;
				x2 = j2 ^ ((t >>> 23) | (t << 9));
				t = x2 + x14;
				x6 = j6 ^ ((t >>> 19) | (t << 13));
				t = x6 + x2;
				x10 = j10 ^ ((t >>> 14) | (t << 18));
				t = j15 + j11;
				x3 = j3 ^ ((t >>> 25) | (t << 7));
				t = x3 + j15;
				x7 = j7 ^ ((t >>> 23) | (t << 9));
				t = x7 + x3;
				x11 = j11 ^ ((t >>> 19) | (t << 13));
				t = x11 + x7;
				x15 = j15 ^ ((t >>> 14) | (t << 18));
				// Row round
				t = x0 + x3;
				j1 = x1 ^ ((t >>> 25) | (t << 7));
				t = j1 + x0;
				j2 = x2 ^ ((t >>> 23) | (t << 9));
				t = j2 + j1;
				j3 = x3 ^ ((t >>> 19) | (t << 13));
				t = j3 + j2;
				j0 = x0 ^ ((t >>> 14) | (t << 18));
				t = x5 + x4;
				j6 = x6 ^ ((t >>> 25) | (t << 7));
				t = j6 + x5;
				j7 = x7 ^ ((t >>> 23) | (t << 9));
				t = j7 + j6;
				j4 = x4 ^ ((t >>> 19) | (t << 13));
				t = j4 + j7;
				j5 = x5 ^ ((t >>> 14) | (t << 18));
				t = x10 + x9;
				j11 = x11 ^ ((t >>> 25) | (t << 7));
				t = j11 + x10;
				j8 = x8 ^ ((t >>> 23) | (t << 9));
				t = j8 + j11;
				j9 = x9 ^ ((t >>> 19) | (t << 13));
				t = j9 + j8;
				j10 = x10 ^ ((t >>> 14) | (t << 18));
				t = x15 + x14;
				j12 = x12 ^ ((t >>> 25) | (t << 7));
				t = j12 + x15;
				j13 = x13 ^ ((t >>> 23) | (t << 9));
				t = j13 + j12;
				j14 = x14 ^ ((t >>> 19) | (t << 13));
				t = j14 + j13;
				j15 = x15 ^ ((t >>> 14) | (t << 18));
			} // for... round
			// Feed-forward: the round output is added to the round input. int addition wraps mod
			// 2^32, as Salsa20 requires.
			xi0 += j0;
			xi1 += j1;
			xi2 += j2;
			xi3 += j3;
			xi4 += j4;
			xi5 += j5;
			xi6 += j6;
			xi7 += j7;
			xi8 += j8;
			xi9 += j9;
			xi10 += j10;
			xi11 += j11;
			xi12 += j12;
			xi13 += j13;
			xi14 += j14;
			xi15 += j15;
			B[0] = xi0;
			B[1] = xi1;
			B[2] = xi2;
			B[3] = xi3;
			B[4] = xi4;
			B[5] = xi5;
			B[6] = xi6;
			B[7] = xi7;
			B[8] = xi8;
			B[9] = xi9;
			B[10] = xi10;
			B[11] = xi11;
			B[12] = xi12;
			B[13] = xi13;
			B[14] = xi14;
			B[15] = xi15;
			y[yOff + yi + 0] = xi0;
			y[yOff + yi + 1] = xi1;
			y[yOff + yi + 2] = xi2;
			y[yOff + yi + 3] = xi3;
			y[yOff + yi + 4] = xi4;
			y[yOff + yi + 5] = xi5;
			y[yOff + yi + 6] = xi6;
			y[yOff + yi + 7] = xi7;
			y[yOff + yi + 8] = xi8;
			y[yOff + yi + 9] = xi9;
			y[yOff + yi + 10] = xi10;
			y[yOff + yi + 11] = xi11;
			y[yOff + yi + 12] = xi12;
			y[yOff + yi + 13] = xi13;
			y[yOff + yi + 14] = xi14;
			y[yOff + yi + 15] = xi15;
		} // for... i
	}

	/**
	 * Xor two integer vectors into an output vector.
	 * @param in The first vector, read from index 0.
	 * @param to The second vector.
	 * @param toOff The offset in {@code to} at which to start reading.
	 * @param i The output vector, written from index 0.
	 * @param len The length of the vectors, in integers, not bytes.
	 */
	static void xorBlocks(int[] in, int[] to, int toOff, int[] i, int len) {
		for (int j = 0; j < len; j++) {
			// Each in[j] is read before i[j] is written, so i may be the same array as in.
			i[j] = in[j] ^ to[toOff + j];
		}
	}
	
	/**
	 * Derive a key using the scrypt algorithm.
	 * 
	 * @param password The password to use in creating the key.
	 * @param salt The salt to use in creating the key.
	 * @param costParameter the cost to use in creating the key.
	 * @param blockSize the block size to use in creating the key.
	 * @param parallelizationParameter The parallelization parameter to use in creating the key.
	 * @param keyBits The length of the created key.
	 * @param pbkdf The algorithm to use to derive the key.
	 * @param ctx CipherContext for which this function is invoked.
	 * @return The key created.
	 * @throws InvalidAlgorithmParameterException If the PBKDF2 parameters are rejected.
	 */
	static byte[] scryptDerive(char[] password, byte[] salt,
			int costParameter, int blockSize, int parallelizationParameter,
			int keyBits, Pbkdf2Kdf pbkdf, CipherContext ctx)
			throws InvalidAlgorithmParameterException {
		byte[] derivedKeyVector = null;
		// 128 * r bytes per block. For example, r = 8 gives 1024 bytes.
		int mBytes = blockSize * WORDS_PER_BLOCK * 2 * 4;

		AlgInputParams inParams = new AlgParamsImpl(ctx);
		// Both PBKDF2 passes use a single iteration.
		inParams.set("iterCount", 1);
		try {
			inParams.set("salt", salt);
			pbkdf.setAlgorithmParams(inParams);
			derivedKeyVector = pbkdf.deriveKey(null,
					password.clone(),
					(parallelizationParameter * mBytes) * 8, 0)[0];
			for (int blockIndex = 0; blockIndex < parallelizationParameter; blockIndex++) {
				// Each of the p blocks is mixed independently and in place.
				ScryptKdf.roMix(costParameter, blockSize, derivedKeyVector,
						blockIndex * mBytes);
			}
			// The second pass uses the mixed vector as the salt.
			inParams.set("salt", derivedKeyVector);
			pbkdf.setAlgorithmParams(inParams);
			// The caller's password array is zeroed by this call.
			return pbkdf.deriveKey(null, password, keyBits, 0)[0];
		} finally {
			Zeroizer.zeroize(derivedKeyVector);
			// Runs even on failure, leaving pbkdf with no salt and an iteration count of zero.
			pbkdf.clearSensitiveData();			
		}
	}
	
	@Override
	public void clearSensitiveData() {
		Zeroizer.zeroize(pbkdf);
	}
	
	@Override
	public Object clone() {
		ScryptKdf ret = (ScryptKdf) super.clone();
		// Deep clone, so the two objects do not share PBKDF2 or MAC state.
		ret.pbkdf = (Pbkdf2Kdf) Cloner.copy(pbkdf);
		return ret;
	}
	
	@Override
	public SecretKey generate(Key baseKey, AlgorithmParams params)
			throws InvalidKeyException, InvalidAlgorithmParameterException {
		byte[] derivedKey = null;
		char[] password = null;
		if (!(baseKey instanceof PasswordKey)) {
			throw new InvalidKeyException(
			        "Key invalid for algorithm. Expected PasswordKey.");
		}
		if (!(params instanceof AlgInputParams)) {
			throw new InvalidAlgorithmParameterException(
			        ErrorMessages.invalidParamsMessage);
		}
		AlgInputParams inParams = (AlgInputParams)params;

		try {
			byte[] salt = ParamUtil.getBytes(inParams, "salt");
			int keyBits = ParamUtil.getInt(inParams, "keyBits");
			int costParameter = ParamUtil.getInt(inParams, "costParameter");
			int blockSize = ParamUtil.getInt(inParams, "blockSize");
			int parallelizationParameter =	ParamUtil.getInt(inParams, "parallelizationParameter");
			password = ((PasswordKey)baseKey).getPassword();
			derivedKey = scryptDerive(password, salt, costParameter, blockSize, 
					parallelizationParameter, keyBits, pbkdf, context);
			return new KeyMaterial(context, derivedKey, 0, derivedKey.length);
		} finally {
			Zeroizer.zeroize(derivedKey);
			// The array from getPassword is zeroed here as well as inside scryptDerive.
			Zeroizer.zeroize(password);
		}
	}
}
