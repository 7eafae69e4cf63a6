/*
 * Converts ints and longs to big-endian bytes, most significant byte first.
 */
package com.rsa.jcm.ec;

//---------------------------------------------------------------------------
// Writes integers as big-endian bytes.
//---------------------------------------------------------------------------

final class BigEndianCodec
{
    private BigEndianCodec () { }

    static byte[] intToBytes (int value)
    {
        // Example: 0x01020304 gives {0x01, 0x02, 0x03, 0x04}.
        return new byte[] { (byte) (value >>> 24), (byte) (value >>> 16), (byte) (value >>> 8), (byte) value };
    }

    static void writeLong (long value, byte[] output, int offset)
    {
        for (int i = 7; i >= 0; i--)
        {
            // Filled from the last byte back, so 0x0102030405060708 puts 0x01 at offset and 0x08
            // at offset + 7.
            output [offset + i] = (byte) value;
            value >>>= 8;
        }
    }
}
