package com.rsa.jcm.ec;

import com.rsa.crypto.AlgorithmParams;
import com.rsa.crypto.CryptoException;
import com.rsa.crypto.InvalidKeyException;
import com.rsa.crypto.Key;
import com.rsa.crypto.SecretKey;

/**
 * Class DesCipher represents the Data Encryption Standard symmetric block
 * encryption algorithm. Encryption and decryption run the same block function;
 * the direction is fixed by the order in which init lays out the key schedule.
 */

public class DesCipher implements BlockCipher {

	/*
	 * subkeys is an array of 128 bytes: 16 groups of 8 bytes, each group holds the
	 * subkey for one round of the DES algorithm, 6 bits per byte
	 */
	private byte[] subkeys;

	// S[8][64] - S boxes used for substitution step of the algorithm

	private final static int sbox1[] = { 0x00808200, 0x00000000, 0x00008000, 0x00808202, 0x00808002, 0x00008202,
			0x00000002, 0x00008000, 0x00000200, 0x00808200, 0x00808202, 0x00000200, 0x00800202, 0x00808002, 0x00800000,
			0x00000002, 0x00000202, 0x00800200, 0x00800200, 0x00008200, 0x00008200, 0x00808000, 0x00808000, 0x00800202,
			0x00008002, 0x00800002, 0x00800002, 0x00008002, 0x00000000, 0x00000202, 0x00008202, 0x00800000, 0x00008000,
			0x00808202, 0x00000002, 0x00808000, 0x00808200, 0x00800000, 0x00800000, 0x00000200, 0x00808002, 0x00008000,
			0x00008200, 0x00800002, 0x00000200, 0x00000002, 0x00800202, 0x00008202, 0x00808202, 0x00008002, 0x00808000,
			0x00800202, 0x00800002, 0x00000202, 0x00008202, 0x00808200, 0x00000202, 0x00800200, 0x00800200, 0x00000000,
			0x00008002, 0x00008200, 0x00000000, 0x00808002, };

	private final static int sbox2[] = { 0x40084010, 0x40004000, 0x00004000, 0x00084010, 0x00080000, 0x00000010,
			0x40080010, 0x40004010, 0x40000010, 0x40084010, 0x40084000, 0x40000000, 0x40004000, 0x00080000, 0x00000010,
			0x40080010, 0x00084000, 0x00080010, 0x40004010, 0x00000000, 0x40000000, 0x00004000, 0x00084010, 0x40080000,
			0x00080010, 0x40000010, 0x00000000, 0x00084000, 0x00004010, 0x40084000, 0x40080000, 0x00004010, 0x00000000,
			0x00084010, 0x40080010, 0x00080000, 0x40004010, 0x40080000, 0x40084000, 0x00004000, 0x40080000, 0x40004000,
			0x00000010, 0x40084010, 0x00084010, 0x00000010, 0x00004000, 0x40000000, 0x00004010, 0x40084000, 0x00080000,
			0x40000010, 0x00080010, 0x40004010, 0x40000010, 0x00080010, 0x00084000, 0x00000000, 0x40004000, 0x00004010,
			0x40000000, 0x40080010, 0x40084010, 0x00084000, };

	private final static int sbox3[] = { 0x00000104, 0x04010100, 0x00000000, 0x04010004, 0x04000100, 0x00000000,
			0x00010104, 0x04000100, 0x00010004, 0x04000004, 0x04000004, 0x00010000, 0x04010104, 0x00010004, 0x04010000,
			0x00000104, 0x04000000, 0x00000004, 0x04010100, 0x00000100, 0x00010100, 0x04010000, 0x04010004, 0x00010104,
			0x04000104, 0x00010100, 0x00010000, 0x04000104, 0x00000004, 0x04010104, 0x00000100, 0x04000000, 0x04010100,
			0x04000000, 0x00010004, 0x00000104, 0x00010000, 0x04010100, 0x04000100, 0x00000000, 0x00000100, 0x00010004,
			0x04010104, 0x04000100, 0x04000004, 0x00000100, 0x00000000, 0x04010004, 0x04000104, 0x00010000, 0x04000000,
			0x04010104, 0x00000004, 0x00010104, 0x00010100, 0x04000004, 0x04010000, 0x04000104, 0x00000104, 0x04010000,
			0x00010104, 0x00000004, 0x04010004, 0x00010100, };

	private final static int sbox4[] = { 0x80401000, 0x80001040, 0x80001040, 0x00000040, 0x00401040, 0x80400040,
			0x80400000, 0x80001000, 0x00000000, 0x00401000, 0x00401000, 0x80401040, 0x80000040, 0x00000000, 0x00400040,
			0x80400000, 0x80000000, 0x00001000, 0x00400000, 0x80401000, 0x00000040, 0x00400000, 0x80001000, 0x00001040,
			0x80400040, 0x80000000, 0x00001040, 0x00400040, 0x00001000, 0x00401040, 0x80401040, 0x80000040, 0x00400040,
			0x80400000, 0x00401000, 0x80401040, 0x80000040, 0x00000000, 0x00000000, 0x00401000, 0x00001040, 0x00400040,
			0x80400040, 0x80000000, 0x80401000, 0x80001040, 0x80001040, 0x00000040, 0x80401040, 0x80000040, 0x80000000,
			0x00001000, 0x80400000, 0x80001000, 0x00401040, 0x80400040, 0x80001000, 0x00001040, 0x00400000, 0x80401000,
			0x00000040, 0x00400000, 0x00001000, 0x00401040, };

	private final static int sbox5[] = { 0x00000080, 0x01040080, 0x01040000, 0x21000080, 0x00040000, 0x00000080,
			0x20000000, 0x01040000, 0x20040080, 0x00040000, 0x01000080, 0x20040080, 0x21000080, 0x21040000, 0x00040080,
			0x20000000, 0x01000000, 0x20040000, 0x20040000, 0x00000000, 0x20000080, 0x21040080, 0x21040080, 0x01000080,
			0x21040000, 0x20000080, 0x00000000, 0x21000000, 0x01040080, 0x01000000, 0x21000000, 0x00040080, 0x00040000,
			0x21000080, 0x00000080, 0x01000000, 0x20000000, 0x01040000, 0x21000080, 0x20040080, 0x01000080, 0x20000000,
			0x21040000, 0x01040080, 0x20040080, 0x00000080, 0x01000000, 0x21040000, 0x21040080, 0x00040080, 0x21000000,
			0x21040080, 0x01040000, 0x00000000, 0x20040000, 0x21000000, 0x00040080, 0x01000080, 0x20000080, 0x00040000,
			0x00000000, 0x20040000, 0x01040080, 0x20000080, };

	private final static int sbox6[] = { 0x10000008, 0x10200000, 0x00002000, 0x10202008, 0x10200000, 0x00000008,
			0x10202008, 0x00200000, 0x10002000, 0x00202008, 0x00200000, 0x10000008, 0x00200008, 0x10002000, 0x10000000,
			0x00002008, 0x00000000, 0x00200008, 0x10002008, 0x00002000, 0x00202000, 0x10002008, 0x00000008, 0x10200008,
			0x10200008, 0x00000000, 0x00202008, 0x10202000, 0x00002008, 0x00202000, 0x10202000, 0x10000000, 0x10002000,
			0x00000008, 0x10200008, 0x00202000, 0x10202008, 0x00200000, 0x00002008, 0x10000008, 0x00200000, 0x10002000,
			0x10000000, 0x00002008, 0x10000008, 0x10202008, 0x00202000, 0x10200000, 0x00202008, 0x10202000, 0x00000000,
			0x10200008, 0x00000008, 0x00002000, 0x10200000, 0x00202008, 0x00002000, 0x00200008, 0x10002008, 0x00000000,
			0x10202000, 0x10000000, 0x00200008, 0x10002008, };

	private final static int sbox7[] = { 0x00100000, 0x02100001, 0x02000401, 0x00000000, 0x00000400, 0x02000401,
			0x00100401, 0x02100400, 0x02100401, 0x00100000, 0x00000000, 0x02000001, 0x00000001, 0x02000000, 0x02100001,
			0x00000401, 0x02000400, 0x00100401, 0x00100001, 0x02000400, 0x02000001, 0x02100000, 0x02100400, 0x00100001,
			0x02100000, 0x00000400, 0x00000401, 0x02100401, 0x00100400, 0x00000001, 0x02000000, 0x00100400, 0x02000000,
			0x00100400, 0x00100000, 0x02000401, 0x02000401, 0x02100001, 0x02100001, 0x00000001, 0x00100001, 0x02000000,
			0x02000400, 0x00100000, 0x02100400, 0x00000401, 0x00100401, 0x02100400, 0x00000401, 0x02000001, 0x02100401,
			0x02100000, 0x00100400, 0x00000000, 0x00000001, 0x02100401, 0x00000000, 0x00100401, 0x02100000, 0x00000400,
			0x02000001, 0x02000400, 0x00000400, 0x00100001, };

	private final static int sbox8[] = { 0x08000820, 0x00000800, 0x00020000, 0x08020820, 0x08000000, 0x08000820,
			0x00000020, 0x08000000, 0x00020020, 0x08020000, 0x08020820, 0x00020800, 0x08020800, 0x00020820, 0x00000800,
			0x00000020, 0x08020000, 0x08000020, 0x08000800, 0x00000820, 0x00020800, 0x00020020, 0x08020020, 0x08020800,
			0x00000820, 0x00000000, 0x00000000, 0x08020020, 0x08000020, 0x08000800, 0x00020820, 0x00020000, 0x00020820,
			0x00020000, 0x08020800, 0x00000800, 0x00000020, 0x08020020, 0x00000800, 0x00020820, 0x08000800, 0x00000020,
			0x08000020, 0x08020000, 0x08020020, 0x08000000, 0x00020000, 0x08000820, 0x00000000, 0x08020820, 0x00020020,
			0x08000020, 0x08020000, 0x08000800, 0x08000820, 0x00000000, 0x08020820, 0x00020800, 0x00020800, 0x00000820,
			0x00000820, 0x00020020, 0x08000000, 0x08020800, };

	/**
	 * Constructor. Allocates the key schedule; init fills it in.
	 */
	public DesCipher() {
		subkeys = new byte[128];
	}

	/* Basic Des key scheduling algorithm. */

	private static void scheduleKey(byte[] subkeys, byte[] key, boolean encrypt) {
		final int shift[] = {
				// rotation per round
				0x01, // 1 16
				0x01, // 2 15
				0x02, // 3 14
				0x02, // 4 13
				0x02, // 5 12
				0x02, // 6 11
				0x02, // 7 10
				0x02, // 8 9
				0x01, // 9 8
				0x02, // 10 7
				0x02, // 11 6
				0x02, // 12 5
				0x02, // 13 4
				0x02, // 14 3
				0x02, // 15 2
				0x01 // 16 1
		};

		/* loop counter */
		int round, shift2;
		/* original subkey index */
		int index, rev_index;
		int c, d;
		int tmp, tmp2, tmp3, tmp4;

		/*
		 * apply the permutation PC1 to the key; the parity bits are dropped
		 */

		c = ((int) key[0] & 0x0ff) + (((int) key[1] & 0x0ff) << 8) + (((int) key[2] & 0x0ff) << 16)
				+ (((int) key[3] & 0x0ff) << 24);
		d = ((int) key[4] & 0x0ff) + (((int) key[5] & 0x0ff) << 8) + (((int) key[6] & 0x0ff) << 16)
				+ (((int) key[7] & 0x0ff) << 24);

		tmp3 = 0x0f0f0f0f;
		tmp4 = tmp3 << 4;

		// following are permutation operations
		tmp = (d & tmp3) + ((c & tmp3) << 4);
		tmp2 = (c & tmp4) + ((d >>> 4) & tmp3);
		c = tmp >>> 24 | (tmp >>> 8) & 0x00ff00 | (tmp & 0x0ff00) << 8 | tmp << 24;
		d = tmp2;

		tmp = (d >>> 9 ^ d) & 0x00550055;
		d = d ^ (tmp + (tmp << 9));
		tmp = (c >>> 7 ^ c) & 0x00aa00aa;
		c = c ^ (tmp + (tmp << 7));
		tmp = (d >>> 18 ^ d) & 0x00003333;
		d = d ^ (tmp + (tmp << 18));
		tmp = (c >>> 14 ^ c) & 0x0000cccc;
		c = c ^ (tmp + (tmp << 14));

		/* split into the two 28-bit key halves */
		tmp = d;
		d = (c >>> 8) + ((tmp >>> 4) & 0x0f000000);
		c = tmp & 0x0fffffff;

		/*
		 * generate the key schedule based on the current c and d, and number of rounds
		 */

		for (index = 15, round = 16; round != 0; round = round - 1, index = index - 1) {
			shift2 = 28 - shift[index];

			if (encrypt)
				rev_index = index;
			else
				rev_index = 15 - index;

			/* rev_index selects the 8-byte subkey group for this round */

			subkeys[(rev_index << 3) + 0] = (byte) ((((c >>> 8) & 0x020) | ((c >>> 12) & 0x0010)
					| ((c >>> 7) & 0x0008) | ((c >>> 21) & 0x0004) | ((c << 1) & 0x0002) | ((c >>> 4) & 0x0001)) & 0x0ff);

			subkeys[(rev_index << 3) + 1] = (byte) ((((c << 3) & 0x020) | ((c >>> 23) & 0x0010)
					| ((c >>> 11) & 0x0008) | ((c >>> 3) & 0x0004) | ((c >>> 19) & 0x0002) | ((c >>> 9) & 0x0001)) & 0x0ff);

			subkeys[(rev_index << 3) + 2] = (byte) ((((c >>> 17) & 0x020) | ((c >>> 14) & 0x0010)
					| ((c >>> 8) & 0x0008) | ((c >>> 1) & 0x0004) | ((c >>> 24) & 0x0002) | ((c >>> 7) & 0x0001)) & 0x0ff);

			subkeys[(rev_index << 3) + 3] = (byte) ((((c >>> 10) & 0x020) | ((c >>> 2) & 0x0010)
					| ((c >>> 23) & 0x0008) | ((c >>> 17) & 0x0004) | ((c >>> 11) & 0x0002) | ((c >>> 1) & 0x0001)) & 0x0ff);

			subkeys[(rev_index << 3) + 4] = (byte) ((((d >>> 7) & 0x020) | ((d >>> 19) & 0x0010)
					| ((d << 1) & 0x0008) | ((d >>> 6) & 0x0004) | ((d >>> 17) & 0x0002) | ((d >>> 26) & 0x0001)) & 0x0ff);

			subkeys[(rev_index << 3) + 5] = (byte) ((((d << 4) & 0x020) | ((d >>> 7) & 0x0010)
					| ((d >>> 19) & 0x0008) | ((d >>> 14) & 0x0004) | ((d >>> 3) & 0x0002) | ((d >>> 19) & 0x0001)) & 0x0ff);

			subkeys[(rev_index << 3) + 6] = (byte) ((((d >>> 10) & 0x020) | ((d >>> 16) & 0x0010)
					| ((d >>> 7) & 0x0008) | ((d >>> 25) & 0x0004) | ((d >>> 4) & 0x0002) | ((d >>> 24) & 0x0001)) & 0x0ff);

			subkeys[(rev_index << 3) + 7] = (byte) ((((d >>> 12) & 0x020) | ((d >>> 9) & 0x0010)
					| ((d >>> 18) & 0x0008) | ((d >>> 5) & 0x0004) | ((d << 1) & 0x0002) | ((d >>> 3) & 0x0001)) & 0x0ff);

			/*
			 * rotate the key halves for the next round
			 */

			c = c >>> shift2 | c << shift[index];
			d = d << shift[index] | d >>> shift2;

		}
	} // end scheduleKey

	/*
	 * inBlock and outBlock can be the same array!
	 */

	/*
	 * transforms one 8-byte block of in at offset into out at out_offset using the
	 * current key schedule
	 */

	private void cryptBlock(byte[] in, int offset, byte[] out, int out_offset) {
		int l, r, mask, tmp, index, round;
		int i;

		/*
		 * read the block: l from bytes 4..7, r from bytes 0..3
		 */
		i = offset + 7;

		l = ((int) in[i--] & 0x0ff);
		tmp = (int) in[i--] & 0x0ff;
		l = l + (tmp << 8);
		tmp = (int) in[i--] & 0x0ff;
		l = l + (tmp << 16);
		tmp = (int) in[i--] & 0x0ff;
		l = l + (tmp << 24);

		r = ((int) in[i--] & 0x0ff);
		tmp = (int) in[i--] & 0x0ff;
		r = r + (tmp << 8);
		tmp = (int) in[i--] & 0x0ff;
		r = r + (tmp << 16);
		tmp = (int) in[i--] & 0x0ff;
		r = r + (tmp << 24);

		/*
		 * This is the initial permutation IP
		 */

		tmp = (r >>> 1 ^ l) & 0x55555555;
		l = l ^ tmp;
		r = r ^ (tmp << 1);

		tmp = (l >>> 12 ^ l) & 0x0000f0f0;
		l = l ^ (tmp + (tmp << 12));
		tmp = (r >>> 12 ^ r) & 0x0000f0f0;
		r = r ^ (tmp + (tmp << 12));

		tmp = (l >>> 6 ^ l) & 0x00cc00cc;
		l = l ^ (tmp + (tmp << 6));
		tmp = (r >>> 6 ^ r) & 0x00cc00cc;
		r = r ^ (tmp + (tmp << 6));

		tmp = (l >>> 3 ^ l) & 0x0a0a0a0a;
		l = l ^ (tmp + (tmp << 3));
		tmp = (r >>> 3 ^ r) & 0x0a0a0a0a;
		r = r ^ (tmp + (tmp << 3));

		tmp = (l >>> 3 ^ l) & 0x11111111;
		l = l ^ (tmp + (tmp << 3));
		tmp = (r >>> 3 ^ r) & 0x11111111;
		r = r ^ (tmp + (tmp << 3));

		/*
		 * the key scheduling has already ordered the subkeys for the direction;
		 * each pass of the loop runs two rounds
		 */

		for (round = 0; round <= 112; round += 16) {

			/* Left to Right */

			index = ((l << (5)) | (l >>> 27)) & 0x03f;
			index = index ^ (subkeys[round] & 0x0ff);
			mask = sbox1[index];

			index = (l >>> 23) & 0x03f;
			index = index ^ (subkeys[round + 1] & 0x0ff);
			mask = mask | sbox2[index];

			index = (l >>> 19) & 0x03f;
			index = index ^ (subkeys[round + 2] & 0x0ff);
			mask = mask | sbox3[index];

			index = (l >>> 15) & 0x03f;
			index = index ^ (subkeys[round + 3] & 0x0ff);
			mask = mask | sbox4[index];

			index = (l >>> 11) & 0x03f;
			index = index ^ (subkeys[round + 4] & 0x0ff);
			mask = mask | sbox5[index];

			index = (l >>> 7) & 0x03f;
			index = index ^ (subkeys[round + 5] & 0x0ff);
			mask = mask | sbox6[index];

			index = (l >>> 3) & 0x03f;
			index = index ^ (subkeys[round + 6] & 0x0ff);
			mask = mask | sbox7[index];

			index = ((l << (1)) | (l >>> 31)) & 0x03f;
			index = index ^ (subkeys[round + 7] & 0x0ff);
			mask = mask | sbox8[index];

			r = r ^ mask;

			// do it all over again
			index = ((r << (5)) | (r >>> 27)) & 0x03f;
			index = index ^ (subkeys[round + 8] & 0x0ff);
			mask = sbox1[index];

			index = (r >>> 23) & 0x03f;
			index = index ^ (subkeys[round + 9] & 0x0ff);
			mask = mask | sbox2[index];

			index = (r >>> 19) & 0x03f;
			index = index ^ (subkeys[round + 10] & 0x0ff);
			mask = mask | sbox3[index];

			index = (r >>> 15) & 0x03f;
			index = index ^ (subkeys[round + 11] & 0x0ff);
			mask = mask | sbox4[index];

			index = (r >>> 11) & 0x03f;
			index = index ^ (subkeys[round + 12] & 0x0ff);
			mask = mask | sbox5[index];

			index = (r >>> 7) & 0x03f;
			index = index ^ (subkeys[round + 13] & 0x0ff);
			mask = mask | sbox6[index];

			index = (r >>> 3) & 0x03f;
			index = index ^ (subkeys[round + 14] & 0x0ff);
			mask = mask | sbox7[index];

			index = ((r << (1)) | (r >>> 31)) & 0x03f;
			index = index ^ (subkeys[round + 15] & 0x0ff);
			mask = mask | sbox8[index];

			l = l ^ mask;
		}

		/*
		 * This is the final permutation which ends DES; for DES the output is always
		 * 8 bytes
		 */

		tmp = (l >>> 4 ^ r) & 0x0f0f0f0f;
		r = r ^ tmp;
		l = l ^ (tmp << 4);

		tmp = (r >>> 18 ^ r) & 0x00003333;
		r = r ^ (tmp + (tmp << 18));
		tmp = (l >>> 18 ^ l) & 0x00003333;
		l = l ^ (tmp + (tmp << 18));

		tmp = (r >>> 9 ^ r) & 0x00550055;
		r = r ^ (tmp + (tmp << 9));
		tmp = (l >>> 9 ^ l) & 0x00550055;
		l = l ^ (tmp + (tmp << 9));

		tmp = (r >>> 6 ^ r) & 0x03030303;
		r = r ^ (tmp + (tmp << 6));
		tmp = (l >>> 6 ^ l) & 0x03030303;
		l = l ^ (tmp + (tmp << 6));

		tmp = (r >>> 3 ^ r) & 0x11111111;
		r = r ^ (tmp + (tmp << 3));
		tmp = (l >>> 3 ^ l) & 0x11111111;
		l = l ^ (tmp + (tmp << 3));

		/*
		 * This is the converting from two (32 bit) int to 8 byte output
		 */
		i = out_offset + 7;
		out[i--] = (byte) (r & 0x0ff);
		out[i--] = (byte) ((r >> 8) & 0x0ff);
		out[i--] = (byte) ((r >> 16) & 0x0ff);
		out[i--] = (byte) ((r >> 24) & 0x0ff);

		out[i--] = (byte) (l & 0x0ff);
		out[i--] = (byte) ((l >> 8) & 0x0ff);
		out[i--] = (byte) ((l >> 16) & 0x0ff);
		out[i--] = (byte) ((l >> 24) & 0x0ff);

		return;
	}

	/**
	 * Internal-use Only. This is a utility method for obtaining the name of the
	 * algorithm for an engine implementation.
	 */
	@Override
	public String getAlg() {
		return "DES";
	}

	/**
	 * Internal-use Only. Clears the key schedule.
	 */
	@Override
	public void clearSensitiveData() {
		Zeroizer.zeroize(subkeys);
		return;
	}

	/**
	 * Internal-use Only. Builds the key schedule from an 8-byte SecretKey. Mode 1
	 * lays the subkeys out in forward order, any other mode in reverse order. The
	 * key data obtained from the key is cleared afterwards.
	 */
	@Override
	public void init(int mode, Key key, AlgorithmParams params) throws InvalidKeyException {
		// first make sure the key passed is the correct type
		if (!(key instanceof SecretKey)) {
			throw new InvalidKeyException("Expected SecretKeyData.");
		}

		Zeroizer.zeroize(subkeys);
		byte[] temp = ((SecretKey) key).getKeyData();
		if (temp.length != keySize)
			throw new InvalidKeyException("Invalid key size, expected 8 bytes");
		scheduleKey(subkeys, temp, mode == 1);

		Zeroizer.zeroize(temp);
	}

	@Override
	public void reInit(AlgorithmParams gp) {
	}

	public void setAlgorithmParams(AlgorithmParams gp) {
	}

	@Override
	public int getBlockSize() {
		return DesCipher.blockSize;
	}

	public static final int keySize = 8;

	/**
	 * Internal-use only. The data block buffer size is always 8 bytes.
	 */
	public static final int blockSize = 8;

	/**
	 * Internal-use Only. Transforms one 8-byte block; the direction is fixed by
	 * the key schedule built in init.
	 */
	@Override
	public int encryptBlock(byte[] input, int ioffset, byte[] output, int ooffset) {
		cryptBlock(input, ioffset, output, ooffset);
		return DesCipher.blockSize;
	}

	/**
	 * Internal-use only. See javadoc entry for encryptBlock.
	 */
	@Override
	public int decryptBlock(byte[] input, int ioffset, byte[] output, int ooffset) {
		cryptBlock(input, ioffset, output, ooffset);
		return DesCipher.blockSize;
	}

	@Override
	public Object clone() {
		try {
			DesCipher c = (DesCipher) super.clone();
			c.subkeys = Cloner.copy(this.subkeys);
			return c;
		} catch (CloneNotSupportedException ce) {
			// this should never happen
			throw new CryptoException("Object.clone() unexpectedly threw CloneNotSupportedException.");
		}
	}
}
