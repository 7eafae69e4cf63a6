/*
 * Holds an unsigned big number as little-endian 32-bit words and gives word-level arithmetic on
 * it. Every method that changes the value ends in normalize, so the word count never includes a
 * zero top word, and compare relies on that. Byte conversion goes in through the byte constructor
 * and out through toOctetString. setWords is the usual way to install a value: it copies the
 * words, wipes the old array and normalizes.
 */
package com.rsa.jcm.ec;

import com.rsa.crypto.BigNum;
import com.rsa.crypto.JCMCloneable;
import com.rsa.crypto.SensitiveData;

import java.io.Serializable;
import java.math.BigInteger;

//---------------------------------------------------------------------------
// A non-negative big number held as little-endian 32-bit words: word 0 is the
// least significant. The word count leaves out leading zero words, so zero
// has no words.
//---------------------------------------------------------------------------

public final class BigNumValue implements BigNum, JCMCloneable, SensitiveData, Serializable
{
    private static final long serialVersionUID = 1L;
    private static final long WORD_MASK = 0xFFFFFFFFL;

    private int[] words;
    private int count;

    //---------------------------------------------------------------------------
    // Creates an instance from big-endian bytes, read as unsigned.
    //---------------------------------------------------------------------------

    public BigNumValue (byte[] value)
    {
        // Example: five bytes 01 02 03 04 05 need two words; the loop reads from the last byte,
        // giving word 0 = 0x02030405 and word 1 = 0x00000001.
        words = new int [(value.length + 3) / 4];
        for (int i = 0; i < value.length; i++)
        {
            words [i / 4] |= (value [value.length - 1 - i] & 0xFF) << (8 * (i % 4));
        }
        count = words.length;
        normalize ();
    }

    BigNumValue (BigInteger value)
    {
        // A sign byte that toByteArray adds in front comes out as a zero top word, which normalize
        // drops.
        this (value.toByteArray ());
    }

    //---------------------------------------------------------------------------
    // The word API. getWords returns the array itself, which may be longer
    // than the word count.
    //---------------------------------------------------------------------------

    int[] getWords ()
    {
        return words;
    }

    int getWordCount ()
    {
        return count;
    }

    int[] toIntArray ()
    {
        int[] copy = new int [count];
        System.arraycopy (words, 0, copy, 0, count);
        return copy;
    }

    //---------------------------------------------------------------------------
    // Takes the first n words of the array as the new value.
    //---------------------------------------------------------------------------

    void setWords (int[] source, int n)
    {
        // The source is copied before the old array is wiped, so passing the current word array as
        // the source still reads the value first.
        int[] copy = new int [n];
        System.arraycopy (source, 0, copy, 0, n);
        Zeroizer.zeroize (words);
        words = copy;
        count = n;
        normalize ();
    }

    void setValue (int value)
    {
        // setValue(0) leaves a word count of zero.
        setWords (new int[] { value }, 1);
    }

    void setBit (int bit, int value)
    {
        int index = bit / 32;
        if (index >= words.length)
        {
            // Clearing a bit past the array changes nothing, because those bits are already zero.
            if (value == 0)
            {
                return;
            }
            // Only the first count words are carried over; the others are zero after
            // normalization.
            int[] longer = new int [index + 1];
            System.arraycopy (words, 0, longer, 0, count);
            words = longer;
        }
        if (value == 0)
        {
            words [index] &= ~(1 << (bit % 32));
        }
        else
        {
            words [index] |= 1 << (bit % 32);
        }
        // Clearing the top bit can make the top word zero, and normalize then lowers the count.
        count = Math.max (count, index + 1);
        normalize ();
    }

    //---------------------------------------------------------------------------
    // Returns -1, 0 or 1 as this value is less than, equal to or greater than
    // the other.
    //---------------------------------------------------------------------------

    int compare (BigNumValue other)
    {
        // With both values normalized, more words means a larger value, so only equal counts need
        // a word-by-word scan.
        if (count != other.count)
        {
            return (count < other.count) ? -1 : 1;
        }
        for (int i = count - 1; i >= 0; i--)
        {
            if (words [i] != other.words [i])
            {
                // The mask compares words as unsigned; a signed compare would put 0x80000000 below
                // 1.
                return ((words [i] & WORD_MASK) < (other.words [i] & WORD_MASK)) ? -1 : 1;
            }
        }
        return 0;
    }

    void add (BigNumValue other)
    {
        int n = Math.max (count, other.count);
        int[] sum = new int [n + 1];
        // The operand with more words is always passed first to addLimbs, and its return value
        // goes into the extra top word; setWords removes that word again when it is zero.
        if (count >= other.count)
        {
            sum [n] = LimbMath.addLimbs (words, count, other.words, other.count, sum);
        }
        else
        {
            sum [n] = LimbMath.addLimbs (other.words, other.count, words, count, sum);
        }
        setWords (sum, n + 1);
    }

    //---------------------------------------------------------------------------
    // Subtracts a value that is not greater than this one.
    //---------------------------------------------------------------------------

    void subtract (BigNumValue other)
    {
        // The difference is written over this value's own words, and normalize drops the top words
        // that have become zero.
        LimbMath.subtractLimbs (words, count, other.words, other.count, words);
        normalize ();
    }

    //---------------------------------------------------------------------------
    // Returns the product of this value and the other as a new value.
    //---------------------------------------------------------------------------

    BigNumValue multiply (BigNumValue other)
    {
        int[] product = new int [count + other.count];
        for (int i = 0; i < count; i++)
        {
            long carry = 0;
            for (int j = 0; j < other.count; j++)
            {
                // Each step is at most (2^32 − 1)^2 + 2·(2^32 − 1) = 2^64 − 1, which fits in the
                // long read as unsigned; the shift with >>> keeps the carry unsigned.
                carry += (words [i] & WORD_MASK) * (other.words [j] & WORD_MASK) + (product [i + j] & WORD_MASK);
                product [i + j] = (int) carry;
                carry >>>= 32;
            }
            product [i + other.count] = (int) carry;
        }
        // setWords copies the product into the result, so the working array can then be wiped.
        BigNumValue result = new BigNumValue (new byte [0]);
        result.setWords (product, product.length);
        Zeroizer.zeroize (product);
        return result;
    }

    BigInteger toBigInteger ()
    {
        return new BigInteger (1, toOctetString ());
    }

    @Override
    public byte[] toOctetString ()
    {
        // The byte length comes from the bit length. Example: count 1 and word 0x00012345 have 15
        // leading zeros, giving 17 bits and (17 + 7) / 8 = 3 bytes: 01 23 45. A zero value gives
        // an empty array.
        int length = (32 * count - ((count == 0) ? 0 : Integer.numberOfLeadingZeros (words [count - 1])) + 7) / 8;
        byte[] value = new byte [length];
        for (int i = 0; i < length; i++)
        {
            value [length - 1 - i] = (byte) (words [i / 4] >>> (8 * (i % 4)));
        }
        return value;
    }

    @Override
    public void clearSensitiveData ()
    {
        Zeroizer.zeroize (words);
        count = 0;
    }

    @Override
    public Object clone ()
    {
        // setWords copies only the first count words, so the copy has its own array.
        BigNumValue duplicate = new BigNumValue (new byte [0]);
        duplicate.setWords (words, count);
        return duplicate;
    }

    private void normalize ()
    {
        while ((count > 0) && (words [count - 1] == 0))
        {
            count--;
        }
    }
}
