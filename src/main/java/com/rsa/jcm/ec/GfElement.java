package com.rsa.jcm.ec;

import com.rsa.crypto.CryptoException;
import com.rsa.crypto.JCMCloneable;
import com.rsa.crypto.SensitiveData;

import java.util.Arrays;

//---------------------------------------------------------------------------
// An element of GF(2^128) in GCM's bit order (NIST SP 800-38D): the first
// bit of the 16-byte string is the coefficient of x^0.
//---------------------------------------------------------------------------

final class GfElement implements JCMCloneable, SensitiveData
{
    // The reduction constant R = 11100001 || 0^120, high half.
    private static final long reduction = 0xE100000000000000L;

    //---------------------------------------
    // Instance Variables
    //---------------------------------------

    // Bytes 0-7 and 8-15, big-endian.
    private long high;
    private long low;
    // For the hash subkey only: this element times x^i at [2i] (high) and
    // [2i + 1] (low), rebuilt by load.
    private long [] multiples;

    GfElement ()
    {
    }

    //---------------------------------------------------------------------------
    // A hash subkey keeps a table of its multiples by x^i for multiply.
    //---------------------------------------------------------------------------

    GfElement (boolean hashSubkey)
    {
        if (hashSubkey)
        {
            multiples = new long [256];
        }
    }

    //---------------------------------------------------------------------------
    // Sets this element from 16 bytes at offset.
    //---------------------------------------------------------------------------

    void load (byte [] data, int offset)
    {
        high = readLong (data, offset);
        low = readLong (data, offset + 8);
        if (multiples != null)
        {
            long vHigh = high;
            long vLow = low;
            for (int i = 0; i < 128; i++)
            {
                multiples [2 * i] = vHigh;
                multiples [2 * i + 1] = vLow;
                long carry = -(vLow & 1);
                vLow = (vLow >>> 1) | (vHigh << 63);
                vHigh = (vHigh >>> 1) ^ (reduction & carry);
            }
        }
    }

    private static long readLong (byte [] data, int offset)
    {
        long value = 0;
        for (int i = 0; i < 8; i++)
        {
            value = (value << 8) | (data [offset + i] & 0xFF);
        }
        return value;
    }

    //---------------------------------------------------------------------------
    // this ^= other.
    //---------------------------------------------------------------------------

    void xor (GfElement other)
    {
        high ^= other.high;
        low ^= other.low;
    }

    //---------------------------------------------------------------------------
    // result = this * x (SP 800-38D Algorithm 1), in constant time; result may
    // be x.
    //---------------------------------------------------------------------------

    void multiply (GfElement x, GfElement result)
    {
        long vHigh = high;
        long vLow = low;
        long zHigh = 0;
        long zLow = 0;
        for (int i = 0; i < 128; i++)
        {
            if (multiples != null)
            {
                vHigh = multiples [2 * i];
                vLow = multiples [2 * i + 1];
            }
            // All ones when bit i of x (counted from the first bit) is set.
            long mask = ((i < 64) ? (x.high << i) : (x.low << (i - 64))) >> 63;
            zHigh ^= vHigh & mask;
            zLow ^= vLow & mask;
            if (multiples == null)
            {
                long carry = -(vLow & 1);
                vLow = (vLow >>> 1) | (vHigh << 63);
                vHigh = (vHigh >>> 1) ^ (reduction & carry);
            }
        }
        result.high = zHigh;
        result.low = zLow;
    }

    byte [] toOctetString ()
    {
        byte [] output = new byte [16];
        BigEndianCodec.writeLong (high, output, 0);
        BigEndianCodec.writeLong (low, output, 8);
        return output;
    }

    //---------------------------------------------------------------------------
    // Sets the element, and its table, to zero.
    //---------------------------------------------------------------------------

    @Override
    public void clearSensitiveData ()
    {
        high = 0;
        low = 0;
        if (multiples != null)
        {
            Arrays.fill (multiples, 0);
        }
    }

    @Override
    public Object clone ()
    {
        try
        {
            GfElement duplicate = (GfElement) super.clone ();
            if (multiples != null)
            {
                duplicate.multiples = multiples.clone ();
            }
            return duplicate;
        }
        catch (CloneNotSupportedException e)
        {
            throw new CryptoException ("Object.clone() unexpectedly threw CloneNotSupportedException.");
        }
    }
}
