/*
 * Implements the RC2 block cipher on 8-byte blocks using 16-bit word arithmetic. init checks the
 * secret key, applies the effective-key-bits parameter through setAlgorithmParams, and expands the
 * key through a byte table loaded from a resource. The result is a 64-word schedule that
 * encryptBlock and decryptBlock both read. init must run before any block call, and reInit only
 * works once init has stored a key. clearSensitiveData zeroes the schedule, and clone gives a copy
 * its own schedule array.
 */
package com.rsa.jcm.ec;

import com.rsa.crypto.AlgInputParams;
import com.rsa.crypto.AlgorithmParams;
import com.rsa.crypto.CryptoException;
import com.rsa.crypto.InvalidAlgorithmParameterException;
import com.rsa.crypto.InvalidKeyException;
import com.rsa.crypto.Key;
import com.rsa.crypto.SecretKey;

public final class RC2Cipher
  implements BlockCipher
{
  /**
   * Serves both as the upper limit on key length and as the size of the expansion buffer that init
   * builds.
   */
  private static final int MAX_KEY_BYTES = 128;
  private static final String INVALID_KEY_LENGTH_MESSAGE = "Invalid key length, expected bit length between 1 and 1024";
  public static final int BLOCK_SIZE = 8;
  /**
   * setAlgorithmParams rejects any effectiveKeyBits value outside these two bounds.
   */
  public static final int MIN_EFFECTIVE_KEY_BITS = 1;
  public static final int MAX_EFFECTIVE_KEY_BITS = 1024;
  /**
   * Takes the first array from the RC2.bin resource, loaded once at class initialization. Key
   * expansion indexes it with values from 0 to 255, so it must hold at least 256 entries.
   */
  private static final byte[] PI_TABLE = ResourceLoader.loadResource("RC2.bin")[0];
  private Key key;
  /**
   * The key schedule, which init fills. Each entry's low 16 bits are the key word, since a byte
   * pair is packed into it. Encryption consumes entries 0 to 63 in order and decryption in
   * reverse. The mashing steps pick entries by the low six bits of a data word.
   */
  private int[] expandedKey = new int[64];
  /**
   * The effective key size that init reduces the expanded key to. setAlgorithmParams sets it, so
   * it must run before the expansion reads it.
   */
  private int effectiveKeyBits = 128;
  
  /**
   * An empty key gives the fill loop nothing to repeat, and a key longer than 128 bytes would
   * overrun the expansion buffer, so both cases throw InvalidKeyException.
   */
  private byte[] extractKeyBytes(SecretKey secretKey)
    throws InvalidKeyException
  {
    byte[] keyBytes = secretKey.getKeyData();
    if ((keyBytes.length == 0) || (keyBytes.length > MAX_KEY_BYTES)) {
      throw new InvalidKeyException(INVALID_KEY_LENGTH_MESSAGE);
    }
    return keyBytes;
  }
  
  /**
   * Builds the schedule from the key in three stages. It stretches the key bytes to 128 with the
   * table, cuts the result back to effectiveKeyBits, and packs it into little-endian 16-bit words.
   * The mode argument is never read, so encryption and decryption share one schedule. The key type
   * and params are checked before expandedKey is touched, so a bad key or parameter throws with
   * the old schedule still in place.
   */
  @Override
  public void init(int mode, Key key, AlgorithmParams params)
    throws InvalidKeyException
  {
    if (!(key instanceof SecretKey)) {
      throw new InvalidKeyException(ErrorMessages.invalidKeyMessage);
    }
    byte[] keyBytes = extractKeyBytes((SecretKey)key);
    this.key = key;
    // Must come before the reduction below, which reads effectiveKeyBits. A null params resets it
    // to 128.
    setAlgorithmParams(params);
    
    // Expand the key to 128 bytes using the PI table
    byte[] buffer = new byte[MAX_KEY_BYTES];
    System.arraycopy(keyBytes, 0, buffer, 0, keyBytes.length);
    for (int i = keyBytes.length; i < MAX_KEY_BYTES; i++) {
      // Each new byte is the table entry at the sum of the previous byte and the byte
      // keyBytes.length places back. The & 0xFF applies to the whole sum, because + binds tighter,
      // and turns signed bytes into an index from 0 to 255. With a 5-byte key, buffer[5] =
      // PI_TABLE[(buffer[4] + buffer[0]) & 0xFF], and so on up to buffer[127].
      buffer[i] = PI_TABLE[(buffer[(i - 1)] + buffer[(i - keyBytes.length)] & 0xFF)];
    }
    // Reduce the expanded key to the effective key bits
    int effectiveKeyBytes = (effectiveKeyBits + 7) / 8;
    // effectiveKeyBytes rounds the bits up to whole bytes, and mask keeps only the used bits of
    // the top partial byte. Here - binds tighter than >>>. For 63 bits: (63 + 7) / 8 = 8 bytes, 70
    // % 8 = 6, and mask = 255 >>> 1 = 127, so 7 of 8 bits survive. For 128 bits the mask is 255,
    // and for 1 bit it is 255 >>> 7 = 1.
    int mask = 255 >>> 7 - (effectiveKeyBits + 7) % 8;
    // Replaces the lowest of the top effectiveKeyBytes bytes with the table entry of its masked
    // value. The mask is at most 255, so the sign-extended byte ANDed with it is always a valid
    // index.
    buffer[(MAX_KEY_BYTES - effectiveKeyBytes)] = PI_TABLE[(mask & buffer[(MAX_KEY_BYTES - effectiveKeyBytes)])];
    // Rewrites every byte below that position, walking downward. Each step uses the byte just
    // rewritten above it (m + 1) and the byte effectiveKeyBytes places higher. At 1024 bits
    // effectiveKeyBytes is 128, the position is 0, and this loop does not run.
    for (int m = 127 - effectiveKeyBytes; m >= 0; m--) {
      buffer[m] = PI_TABLE[((buffer[(m + 1)] ^ buffer[(m + effectiveKeyBytes)]) & 0xFF)];
    }
    // All 64 entries are rewritten by the next loop, so the clearing only matters if that loop is
    // interrupted.
    Zeroizer.zeroize(expandedKey);
    for (int m = 0; m < 64; m++)
    {
      // Words are little-endian, so bytes 0x34 then 0x12 give 0x1234. The shift happens before &
      // 0xFFFF, which strips the sign extension of a negative byte. The low byte is masked with
      // 0xFF for the same reason.
      int high = buffer[(m * 2 + 1)] << 8 & 0xFFFF;
      expandedKey[m] = (high + (buffer[(m * 2)] & 0xFF));
    }
    // Both working arrays are cleared once the words are built, leaving the key material in
    // expandedKey.
    Zeroizer.zeroize(keyBytes);
    Zeroizer.zeroize(buffer);
  }
  
  /**
   * Undoes encryptBlock by running its steps backwards. Each word is rotated right by the amount
   * encryption rotated it left, then the same key word and mix value are subtracted, using
   * schedule words 63 down to 0. The two mashing steps are undone at the matching points. All 8
   * input bytes are read before any output is written, so input and output may be the same array
   * at the same offset. Each array needs 8 bytes from its offset.
   */
  @Override
  public int decryptBlock(byte[] input, int inOff, byte[] output, int outOff)
  {
    int r0 = (input[(inOff++)] & 0xFF) + ((input[(inOff++)] & 0xFF) << 8);
    int r1 = (input[(inOff++)] & 0xFF) + ((input[(inOff++)] & 0xFF) << 8);
    int r2 = (input[(inOff++)] & 0xFF) + ((input[(inOff++)] & 0xFF) << 8);
    int r3 = (input[(inOff++)] & 0xFF) + ((input[(inOff++)] & 0xFF) << 8);
    // Rotates right by 5 within the low 16 bits. Masking first keeps stray high bits out of the
    // >>>. Bits left above bit 15 by << or by subtraction never matter, because later steps only
    // use the low 16 bits: through & 0x3F indexing, byte casts, or arithmetic whose low bits
    // depend only on low bits.
    r3 = (r3 & 0xFFFF) >>> 5 | r3 << 11;
    // (r2 & r1) + (~r2 & r0) takes each bit from r1 where r2 has a 1 and from r0 where it has a 0.
    // The two parts share no bits, so + acts as |.
    r3 -= (expandedKey[63] + (r2 & r1) + (~r2 & r0));
    r2 = (r2 & 0xFFFF) >>> 3 | r2 << 13;
    r2 -= (expandedKey[62] + (r1 & r0) + (~r1 & r3));
    r1 = (r1 & 0xFFFF) >>> 2 | r1 << 14;
    r1 -= (expandedKey[61] + (r0 & r3) + (~r0 & r2));
    r0 = (r0 & 0xFFFF) >>> 1 | r0 << 15;
    r0 -= (expandedKey[60] + (r3 & r2) + (~r3 & r1));
    r3 = (r3 & 0xFFFF) >>> 5 | r3 << 11;
    r3 -= (expandedKey[59] + (r2 & r1) + (~r2 & r0));
    r2 = (r2 & 0xFFFF) >>> 3 | r2 << 13;
    r2 -= (expandedKey[58] + (r1 & r0) + (~r1 & r3));
    r1 = (r1 & 0xFFFF) >>> 2 | r1 << 14;
    r1 -= (expandedKey[57] + (r0 & r3) + (~r0 & r2));
    r0 = (r0 & 0xFFFF) >>> 1 | r0 << 15;
    r0 -= (expandedKey[56] + (r3 & r2) + (~r3 & r1));
    r3 = (r3 & 0xFFFF) >>> 5 | r3 << 11;
    r3 -= (expandedKey[55] + (r2 & r1) + (~r2 & r0));
    r2 = (r2 & 0xFFFF) >>> 3 | r2 << 13;
    r2 -= (expandedKey[54] + (r1 & r0) + (~r1 & r3));
    r1 = (r1 & 0xFFFF) >>> 2 | r1 << 14;
    r1 -= (expandedKey[53] + (r0 & r3) + (~r0 & r2));
    r0 = (r0 & 0xFFFF) >>> 1 | r0 << 15;
    r0 -= (expandedKey[52] + (r3 & r2) + (~r3 & r1));
    r3 = (r3 & 0xFFFF) >>> 5 | r3 << 11;
    r3 -= (expandedKey[51] + (r2 & r1) + (~r2 & r0));
    r2 = (r2 & 0xFFFF) >>> 3 | r2 << 13;
    r2 -= (expandedKey[50] + (r1 & r0) + (~r1 & r3));
    r1 = (r1 & 0xFFFF) >>> 2 | r1 << 14;
    r1 -= (expandedKey[49] + (r0 & r3) + (~r0 & r2));
    r0 = (r0 & 0xFFFF) >>> 1 | r0 << 15;
    r0 -= (expandedKey[48] + (r3 & r2) + (~r3 & r1));
    r3 = (r3 & 0xFFFF) >>> 5 | r3 << 11;
    r3 -= (expandedKey[47] + (r2 & r1) + (~r2 & r0));
    r2 = (r2 & 0xFFFF) >>> 3 | r2 << 13;
    r2 -= (expandedKey[46] + (r1 & r0) + (~r1 & r3));
    r1 = (r1 & 0xFFFF) >>> 2 | r1 << 14;
    r1 -= (expandedKey[45] + (r0 & r3) + (~r0 & r2));
    r0 = (r0 & 0xFFFF) >>> 1 | r0 << 15;
    r0 -= (expandedKey[44] + (r3 & r2) + (~r3 & r1));
    // Reverse mashing round
    r3 -= expandedKey[(r2 & 0x3F)];
    r2 -= expandedKey[(r1 & 0x3F)];
    r1 -= expandedKey[(r0 & 0x3F)];
    // r0 is restored last, indexed by r3 after r3 has regained its pre-mash value. This reverses
    // encryption, where r0 was mashed first using that same r3.
    r0 -= expandedKey[(r3 & 0x3F)];
    r3 = (r3 & 0xFFFF) >>> 5 | r3 << 11;
    r3 -= (expandedKey[43] + (r2 & r1) + (~r2 & r0));
    r2 = (r2 & 0xFFFF) >>> 3 | r2 << 13;
    r2 -= (expandedKey[42] + (r1 & r0) + (~r1 & r3));
    r1 = (r1 & 0xFFFF) >>> 2 | r1 << 14;
    r1 -= (expandedKey[41] + (r0 & r3) + (~r0 & r2));
    r0 = (r0 & 0xFFFF) >>> 1 | r0 << 15;
    r0 -= (expandedKey[40] + (r3 & r2) + (~r3 & r1));
    r3 = (r3 & 0xFFFF) >>> 5 | r3 << 11;
    r3 -= (expandedKey[39] + (r2 & r1) + (~r2 & r0));
    r2 = (r2 & 0xFFFF) >>> 3 | r2 << 13;
    r2 -= (expandedKey[38] + (r1 & r0) + (~r1 & r3));
    r1 = (r1 & 0xFFFF) >>> 2 | r1 << 14;
    r1 -= (expandedKey[37] + (r0 & r3) + (~r0 & r2));
    r0 = (r0 & 0xFFFF) >>> 1 | r0 << 15;
    r0 -= (expandedKey[36] + (r3 & r2) + (~r3 & r1));
    r3 = (r3 & 0xFFFF) >>> 5 | r3 << 11;
    r3 -= (expandedKey[35] + (r2 & r1) + (~r2 & r0));
    r2 = (r2 & 0xFFFF) >>> 3 | r2 << 13;
    r2 -= (expandedKey[34] + (r1 & r0) + (~r1 & r3));
    r1 = (r1 & 0xFFFF) >>> 2 | r1 << 14;
    r1 -= (expandedKey[33] + (r0 & r3) + (~r0 & r2));
    r0 = (r0 & 0xFFFF) >>> 1 | r0 << 15;
    r0 -= (expandedKey[32] + (r3 & r2) + (~r3 & r1));
    r3 = (r3 & 0xFFFF) >>> 5 | r3 << 11;
    r3 -= (expandedKey[31] + (r2 & r1) + (~r2 & r0));
    r2 = (r2 & 0xFFFF) >>> 3 | r2 << 13;
    r2 -= (expandedKey[30] + (r1 & r0) + (~r1 & r3));
    r1 = (r1 & 0xFFFF) >>> 2 | r1 << 14;
    r1 -= (expandedKey[29] + (r0 & r3) + (~r0 & r2));
    r0 = (r0 & 0xFFFF) >>> 1 | r0 << 15;
    r0 -= (expandedKey[28] + (r3 & r2) + (~r3 & r1));
    r3 = (r3 & 0xFFFF) >>> 5 | r3 << 11;
    r3 -= (expandedKey[27] + (r2 & r1) + (~r2 & r0));
    r2 = (r2 & 0xFFFF) >>> 3 | r2 << 13;
    r2 -= (expandedKey[26] + (r1 & r0) + (~r1 & r3));
    r1 = (r1 & 0xFFFF) >>> 2 | r1 << 14;
    r1 -= (expandedKey[25] + (r0 & r3) + (~r0 & r2));
    r0 = (r0 & 0xFFFF) >>> 1 | r0 << 15;
    r0 -= (expandedKey[24] + (r3 & r2) + (~r3 & r1));
    r3 = (r3 & 0xFFFF) >>> 5 | r3 << 11;
    r3 -= (expandedKey[23] + (r2 & r1) + (~r2 & r0));
    r2 = (r2 & 0xFFFF) >>> 3 | r2 << 13;
    r2 -= (expandedKey[22] + (r1 & r0) + (~r1 & r3));
    r1 = (r1 & 0xFFFF) >>> 2 | r1 << 14;
    r1 -= (expandedKey[21] + (r0 & r3) + (~r0 & r2));
    r0 = (r0 & 0xFFFF) >>> 1 | r0 << 15;
    r0 -= (expandedKey[20] + (r3 & r2) + (~r3 & r1));
    // Reverse mashing round
    r3 -= expandedKey[(r2 & 0x3F)];
    r2 -= expandedKey[(r1 & 0x3F)];
    r1 -= expandedKey[(r0 & 0x3F)];
    r0 -= expandedKey[(r3 & 0x3F)];
    r3 = (r3 & 0xFFFF) >>> 5 | r3 << 11;
    r3 -= (expandedKey[19] + (r2 & r1) + (~r2 & r0));
    r2 = (r2 & 0xFFFF) >>> 3 | r2 << 13;
    r2 -= (expandedKey[18] + (r1 & r0) + (~r1 & r3));
    r1 = (r1 & 0xFFFF) >>> 2 | r1 << 14;
    r1 -= (expandedKey[17] + (r0 & r3) + (~r0 & r2));
    r0 = (r0 & 0xFFFF) >>> 1 | r0 << 15;
    r0 -= (expandedKey[16] + (r3 & r2) + (~r3 & r1));
    r3 = (r3 & 0xFFFF) >>> 5 | r3 << 11;
    r3 -= (expandedKey[15] + (r2 & r1) + (~r2 & r0));
    r2 = (r2 & 0xFFFF) >>> 3 | r2 << 13;
    r2 -= (expandedKey[14] + (r1 & r0) + (~r1 & r3));
    r1 = (r1 & 0xFFFF) >>> 2 | r1 << 14;
    r1 -= (expandedKey[13] + (r0 & r3) + (~r0 & r2));
    r0 = (r0 & 0xFFFF) >>> 1 | r0 << 15;
    r0 -= (expandedKey[12] + (r3 & r2) + (~r3 & r1));
    r3 = (r3 & 0xFFFF) >>> 5 | r3 << 11;
    r3 -= (expandedKey[11] + (r2 & r1) + (~r2 & r0));
    r2 = (r2 & 0xFFFF) >>> 3 | r2 << 13;
    r2 -= (expandedKey[10] + (r1 & r0) + (~r1 & r3));
    r1 = (r1 & 0xFFFF) >>> 2 | r1 << 14;
    r1 -= (expandedKey[9] + (r0 & r3) + (~r0 & r2));
    r0 = (r0 & 0xFFFF) >>> 1 | r0 << 15;
    r0 -= (expandedKey[8] + (r3 & r2) + (~r3 & r1));
    r3 = (r3 & 0xFFFF) >>> 5 | r3 << 11;
    r3 -= (expandedKey[7] + (r2 & r1) + (~r2 & r0));
    r2 = (r2 & 0xFFFF) >>> 3 | r2 << 13;
    r2 -= (expandedKey[6] + (r1 & r0) + (~r1 & r3));
    r1 = (r1 & 0xFFFF) >>> 2 | r1 << 14;
    r1 -= (expandedKey[5] + (r0 & r3) + (~r0 & r2));
    r0 = (r0 & 0xFFFF) >>> 1 | r0 << 15;
    r0 -= (expandedKey[4] + (r3 & r2) + (~r3 & r1));
    r3 = (r3 & 0xFFFF) >>> 5 | r3 << 11;
    r3 -= (expandedKey[3] + (r2 & r1) + (~r2 & r0));
    r2 = (r2 & 0xFFFF) >>> 3 | r2 << 13;
    r2 -= (expandedKey[2] + (r1 & r0) + (~r1 & r3));
    r1 = (r1 & 0xFFFF) >>> 2 | r1 << 14;
    r1 -= (expandedKey[1] + (r0 & r3) + (~r0 & r2));
    r0 = (r0 & 0xFFFF) >>> 1 | r0 << 15;
    r0 -= (expandedKey[0] + (r3 & r2) + (~r3 & r1));
    // Writes the low byte first, then the next, matching the little-endian layout the words were
    // read in. The byte cast drops everything above bit 15.
    output[(outOff++)] = ((byte)r0);
    output[(outOff++)] = ((byte)(r0 >>> 8));
    output[(outOff++)] = ((byte)r1);
    output[(outOff++)] = ((byte)(r1 >>> 8));
    output[(outOff++)] = ((byte)r2);
    output[(outOff++)] = ((byte)(r2 >>> 8));
    output[(outOff++)] = ((byte)r3);
    output[(outOff++)] = ((byte)(r3 >>> 8));
    return BLOCK_SIZE;
  }
  
  /**
   * Runs 16 mixing rounds of four word updates each, consuming schedule words 0 to 63 in order. A
   * mashing step follows the 5th round (after word 19) and the 11th round (after word 43). Each
   * update adds a key word and a mix of the other three words, then rotates left: by 1, 2, 3 and 5
   * for r0 to r3. The 8-byte and in-place rules of decryptBlock apply here too.
   */
  @Override
  public int encryptBlock(byte[] input, int inOff, byte[] output, int outOff)
  {
    int r0 = (input[(inOff++)] & 0xFF) + ((input[(inOff++)] & 0xFF) << 8);
    int r1 = (input[(inOff++)] & 0xFF) + ((input[(inOff++)] & 0xFF) << 8);
    int r2 = (input[(inOff++)] & 0xFF) + ((input[(inOff++)] & 0xFF) << 8);
    int r3 = (input[(inOff++)] & 0xFF) + ((input[(inOff++)] & 0xFF) << 8);
    r0 += (expandedKey[0] + (r3 & r2) + (~r3 & r1));
    // Rotates left by 1: (r0 & 0xFFFF) >>> 15 brings bit 15 down to bit 0, and r0 << 1 shifts the
    // rest up. For 0x8001 the low 16 bits become 0x0003.
    r0 = (r0 & 0xFFFF) >>> 15 | r0 << 1;
    r1 += (expandedKey[1] + (r0 & r3) + (~r0 & r2));
    r1 = (r1 & 0xFFFF) >>> 14 | r1 << 2;
    r2 += (expandedKey[2] + (r1 & r0) + (~r1 & r3));
    r2 = (r2 & 0xFFFF) >>> 13 | r2 << 3;
    r3 += (expandedKey[3] + (r2 & r1) + (~r2 & r0));
    r3 = (r3 & 0xFFFF) >>> 11 | r3 << 5;
    r0 += (expandedKey[4] + (r3 & r2) + (~r3 & r1));
    r0 = (r0 & 0xFFFF) >>> 15 | r0 << 1;
    r1 += (expandedKey[5] + (r0 & r3) + (~r0 & r2));
    r1 = (r1 & 0xFFFF) >>> 14 | r1 << 2;
    r2 += (expandedKey[6] + (r1 & r0) + (~r1 & r3));
    r2 = (r2 & 0xFFFF) >>> 13 | r2 << 3;
    r3 += (expandedKey[7] + (r2 & r1) + (~r2 & r0));
    r3 = (r3 & 0xFFFF) >>> 11 | r3 << 5;
    r0 += (expandedKey[8] + (r3 & r2) + (~r3 & r1));
    r0 = (r0 & 0xFFFF) >>> 15 | r0 << 1;
    r1 += (expandedKey[9] + (r0 & r3) + (~r0 & r2));
    r1 = (r1 & 0xFFFF) >>> 14 | r1 << 2;
    r2 += (expandedKey[10] + (r1 & r0) + (~r1 & r3));
    r2 = (r2 & 0xFFFF) >>> 13 | r2 << 3;
    r3 += (expandedKey[11] + (r2 & r1) + (~r2 & r0));
    r3 = (r3 & 0xFFFF) >>> 11 | r3 << 5;
    r0 += (expandedKey[12] + (r3 & r2) + (~r3 & r1));
    r0 = (r0 & 0xFFFF) >>> 15 | r0 << 1;
    r1 += (expandedKey[13] + (r0 & r3) + (~r0 & r2));
    r1 = (r1 & 0xFFFF) >>> 14 | r1 << 2;
    r2 += (expandedKey[14] + (r1 & r0) + (~r1 & r3));
    r2 = (r2 & 0xFFFF) >>> 13 | r2 << 3;
    r3 += (expandedKey[15] + (r2 & r1) + (~r2 & r0));
    r3 = (r3 & 0xFFFF) >>> 11 | r3 << 5;
    r0 += (expandedKey[16] + (r3 & r2) + (~r3 & r1));
    r0 = (r0 & 0xFFFF) >>> 15 | r0 << 1;
    r1 += (expandedKey[17] + (r0 & r3) + (~r0 & r2));
    r1 = (r1 & 0xFFFF) >>> 14 | r1 << 2;
    r2 += (expandedKey[18] + (r1 & r0) + (~r1 & r3));
    r2 = (r2 & 0xFFFF) >>> 13 | r2 << 3;
    r3 += (expandedKey[19] + (r2 & r1) + (~r2 & r0));
    r3 = (r3 & 0xFFFF) >>> 11 | r3 << 5;
    // Mashing round
    r0 += expandedKey[(r3 & 0x3F)];
    // Each mash adds the schedule entry chosen by the low six bits of the word updated just before
    // it. r3 selects for r0, then r0 for r1, r1 for r2 and r2 for r3, so the order cannot change
    // without breaking decryptBlock.
    r1 += expandedKey[(r0 & 0x3F)];
    r2 += expandedKey[(r1 & 0x3F)];
    r3 += expandedKey[(r2 & 0x3F)];
    r0 += (expandedKey[20] + (r3 & r2) + (~r3 & r1));
    r0 = (r0 & 0xFFFF) >>> 15 | r0 << 1;
    r1 += (expandedKey[21] + (r0 & r3) + (~r0 & r2));
    r1 = (r1 & 0xFFFF) >>> 14 | r1 << 2;
    r2 += (expandedKey[22] + (r1 & r0) + (~r1 & r3));
    r2 = (r2 & 0xFFFF) >>> 13 | r2 << 3;
    r3 += (expandedKey[23] + (r2 & r1) + (~r2 & r0));
    r3 = (r3 & 0xFFFF) >>> 11 | r3 << 5;
    r0 += (expandedKey[24] + (r3 & r2) + (~r3 & r1));
    r0 = (r0 & 0xFFFF) >>> 15 | r0 << 1;
    r1 += (expandedKey[25] + (r0 & r3) + (~r0 & r2));
    r1 = (r1 & 0xFFFF) >>> 14 | r1 << 2;
    r2 += (expandedKey[26] + (r1 & r0) + (~r1 & r3));
    r2 = (r2 & 0xFFFF) >>> 13 | r2 << 3;
    r3 += (expandedKey[27] + (r2 & r1) + (~r2 & r0));
    r3 = (r3 & 0xFFFF) >>> 11 | r3 << 5;
    r0 += (expandedKey[28] + (r3 & r2) + (~r3 & r1));
    r0 = (r0 & 0xFFFF) >>> 15 | r0 << 1;
    r1 += (expandedKey[29] + (r0 & r3) + (~r0 & r2));
    r1 = (r1 & 0xFFFF) >>> 14 | r1 << 2;
    r2 += (expandedKey[30] + (r1 & r0) + (~r1 & r3));
    r2 = (r2 & 0xFFFF) >>> 13 | r2 << 3;
    r3 += (expandedKey[31] + (r2 & r1) + (~r2 & r0));
    r3 = (r3 & 0xFFFF) >>> 11 | r3 << 5;
    r0 += (expandedKey[32] + (r3 & r2) + (~r3 & r1));
    r0 = (r0 & 0xFFFF) >>> 15 | r0 << 1;
    r1 += (expandedKey[33] + (r0 & r3) + (~r0 & r2));
    r1 = (r1 & 0xFFFF) >>> 14 | r1 << 2;
    r2 += (expandedKey[34] + (r1 & r0) + (~r1 & r3));
    r2 = (r2 & 0xFFFF) >>> 13 | r2 << 3;
    r3 += (expandedKey[35] + (r2 & r1) + (~r2 & r0));
    r3 = (r3 & 0xFFFF) >>> 11 | r3 << 5;
    r0 += (expandedKey[36] + (r3 & r2) + (~r3 & r1));
    r0 = (r0 & 0xFFFF) >>> 15 | r0 << 1;
    r1 += (expandedKey[37] + (r0 & r3) + (~r0 & r2));
    r1 = (r1 & 0xFFFF) >>> 14 | r1 << 2;
    r2 += (expandedKey[38] + (r1 & r0) + (~r1 & r3));
    r2 = (r2 & 0xFFFF) >>> 13 | r2 << 3;
    r3 += (expandedKey[39] + (r2 & r1) + (~r2 & r0));
    r3 = (r3 & 0xFFFF) >>> 11 | r3 << 5;
    r0 += (expandedKey[40] + (r3 & r2) + (~r3 & r1));
    r0 = (r0 & 0xFFFF) >>> 15 | r0 << 1;
    r1 += (expandedKey[41] + (r0 & r3) + (~r0 & r2));
    r1 = (r1 & 0xFFFF) >>> 14 | r1 << 2;
    r2 += (expandedKey[42] + (r1 & r0) + (~r1 & r3));
    r2 = (r2 & 0xFFFF) >>> 13 | r2 << 3;
    r3 += (expandedKey[43] + (r2 & r1) + (~r2 & r0));
    r3 = (r3 & 0xFFFF) >>> 11 | r3 << 5;
    // Mashing round
    r0 += expandedKey[(r3 & 0x3F)];
    r1 += expandedKey[(r0 & 0x3F)];
    r2 += expandedKey[(r1 & 0x3F)];
    r3 += expandedKey[(r2 & 0x3F)];
    r0 += (expandedKey[44] + (r3 & r2) + (~r3 & r1));
    r0 = (r0 & 0xFFFF) >>> 15 | r0 << 1;
    r1 += (expandedKey[45] + (r0 & r3) + (~r0 & r2));
    r1 = (r1 & 0xFFFF) >>> 14 | r1 << 2;
    r2 += (expandedKey[46] + (r1 & r0) + (~r1 & r3));
    r2 = (r2 & 0xFFFF) >>> 13 | r2 << 3;
    r3 += (expandedKey[47] + (r2 & r1) + (~r2 & r0));
    r3 = (r3 & 0xFFFF) >>> 11 | r3 << 5;
    r0 += (expandedKey[48] + (r3 & r2) + (~r3 & r1));
    r0 = (r0 & 0xFFFF) >>> 15 | r0 << 1;
    r1 += (expandedKey[49] + (r0 & r3) + (~r0 & r2));
    r1 = (r1 & 0xFFFF) >>> 14 | r1 << 2;
    r2 += (expandedKey[50] + (r1 & r0) + (~r1 & r3));
    r2 = (r2 & 0xFFFF) >>> 13 | r2 << 3;
    r3 += (expandedKey[51] + (r2 & r1) + (~r2 & r0));
    r3 = (r3 & 0xFFFF) >>> 11 | r3 << 5;
    r0 += (expandedKey[52] + (r3 & r2) + (~r3 & r1));
    r0 = (r0 & 0xFFFF) >>> 15 | r0 << 1;
    r1 += (expandedKey[53] + (r0 & r3) + (~r0 & r2));
    r1 = (r1 & 0xFFFF) >>> 14 | r1 << 2;
    r2 += (expandedKey[54] + (r1 & r0) + (~r1 & r3));
    r2 = (r2 & 0xFFFF) >>> 13 | r2 << 3;
    r3 += (expandedKey[55] + (r2 & r1) + (~r2 & r0));
    r3 = (r3 & 0xFFFF) >>> 11 | r3 << 5;
    r0 += (expandedKey[56] + (r3 & r2) + (~r3 & r1));
    r0 = (r0 & 0xFFFF) >>> 15 | r0 << 1;
    r1 += (expandedKey[57] + (r0 & r3) + (~r0 & r2));
    r1 = (r1 & 0xFFFF) >>> 14 | r1 << 2;
    r2 += (expandedKey[58] + (r1 & r0) + (~r1 & r3));
    r2 = (r2 & 0xFFFF) >>> 13 | r2 << 3;
    r3 += (expandedKey[59] + (r2 & r1) + (~r2 & r0));
    r3 = (r3 & 0xFFFF) >>> 11 | r3 << 5;
    r0 += (expandedKey[60] + (r3 & r2) + (~r3 & r1));
    r0 = (r0 & 0xFFFF) >>> 15 | r0 << 1;
    r1 += (expandedKey[61] + (r0 & r3) + (~r0 & r2));
    r1 = (r1 & 0xFFFF) >>> 14 | r1 << 2;
    r2 += (expandedKey[62] + (r1 & r0) + (~r1 & r3));
    r2 = (r2 & 0xFFFF) >>> 13 | r2 << 3;
    r3 += (expandedKey[63] + (r2 & r1) + (~r2 & r0));
    r3 = (r3 & 0xFFFF) >>> 11 | r3 << 5;
    // Outputs the words in the same order and byte layout decryptBlock reads them.
    output[(outOff++)] = ((byte)r0);
    output[(outOff++)] = ((byte)(r0 >>> 8));
    output[(outOff++)] = ((byte)r1);
    output[(outOff++)] = ((byte)(r1 >>> 8));
    output[(outOff++)] = ((byte)r2);
    output[(outOff++)] = ((byte)(r2 >>> 8));
    output[(outOff++)] = ((byte)r3);
    output[(outOff++)] = ((byte)(r3 >>> 8));
    return BLOCK_SIZE;
  }
  
  /**
   * Drops the key reference, restores the 128-bit default and clears the schedule. init has to be
   * called again to rebuild the schedule from a key.
   */
  @Override
  public void clearSensitiveData()
  {
    key = null;
    effectiveKeyBits = 128;
    Zeroizer.zeroize(expandedKey);
  }
  
  /**
   * super.clone copies fields shallowly, and init rewrites expandedKey in place. A shared array
   * would therefore let one object's init change the other's schedule, so expandedKey is replaced
   * with the result of Cloner.copy. The key reference stays shared.
   */
  @Override
  public Object clone()
  {
    try
    {
      RC2Cipher copy = (RC2Cipher)super.clone();
      copy.expandedKey = Cloner.copy(expandedKey);
      return copy;
    }
    catch (CloneNotSupportedException e)
    {
      // Rethrows the checked exception as CryptoException, so clone needs no throws clause.
      throw new CryptoException("Object.clone() unexpectedly threw CloneNotSupportedException.");
    }
  }
  
  @Override
  public String getAlg()
  {
    return "RC2";
  }
  
  @Override
  public int getBlockSize()
  {
    return BLOCK_SIZE;
  }
  
  /**
   * Rebuilds the schedule from the stored key using new params. Null params leave both the
   * schedule and effectiveKeyBits as they are. The mode value 1 passed on is never read by init.
   */
  @Override
  public void reInit(AlgorithmParams params)
  {
    if (params != null) {
      init(1, key, params);
    }
  }
  
  /**
   * A null params resets effectiveKeyBits to 128. An AlgInputParams supplies "effectiveKeyBits",
   * defaulting to 128, and any value outside 1 to 1024 throws. Any other params type leaves the
   * current value in place.
   */
  public void setAlgorithmParams(AlgorithmParams params)
    throws InvalidAlgorithmParameterException
  {
    if (params == null) {
      effectiveKeyBits = 128;
    } else if ((params instanceof AlgInputParams))
    {
      effectiveKeyBits = ParamUtil.getInt((AlgInputParams)params, "effectiveKeyBits", 128);
      if ((effectiveKeyBits < MIN_EFFECTIVE_KEY_BITS) || (effectiveKeyBits > MAX_EFFECTIVE_KEY_BITS)) {
        throw new InvalidAlgorithmParameterException(INVALID_KEY_LENGTH_MESSAGE);
      }
    }
  }
}
