package com.rsa.jcm.ec;

//---------------------------------------------------------------------------
// Addition and subtraction of numbers held as little-endian 32-bit words.
//---------------------------------------------------------------------------

final class LimbMath
{
    private static final long WORD_MASK = 0xFFFFFFFFL;

    private LimbMath () { }

    //---------------------------------------------------------------------------
    // result = a + b over alen words (alen >= blen); returns the carry out,
    // 0 or 1. result may be a or b.
    //---------------------------------------------------------------------------

    static int addLimbs (int[] a, int alen, int[] b, int blen, int[] result)
    {
        long carry = 0;
        for (int i = 0; i < alen; i++)
        {
            carry += (a [i] & WORD_MASK) + ((i < blen) ? (b [i] & WORD_MASK) : 0);
            result [i] = (int) carry;
            carry >>>= 32;
        }
        return (int) carry;
    }

    //---------------------------------------------------------------------------
    // result = a - b over alen words (alen >= blen); returns minus the borrow
    // out, 0 or -1. result may be a or b.
    //---------------------------------------------------------------------------

    static int subtractLimbs (int[] a, int alen, int[] b, int blen, int[] result)
    {
        long borrow = 0;
        for (int i = 0; i < alen; i++)
        {
            borrow += (a [i] & WORD_MASK) - ((i < blen) ? (b [i] & WORD_MASK) : 0);
            result [i] = (int) borrow;
            borrow >>= 32;
        }
        return (int) borrow;
    }
}
