package com.rsa.jcm.ec;

/**
 * Reduces modulo the NIST P-192 prime p = 2^192 - 2^64 - 1, using 2^192 ≡ 2^64 + 1 (mod p) to fold
 * high words into low ones. Word 0 is the least significant 32-bit word.
 */
public class FastReducerP192
    extends ModularReducer
{
    private static final int DOUBLE_WORDS = 12;
    private static final int HALF_WORDS = 6;
    private static final long WORD_MASK = 0xFFFFFFFFL;

    /**
     * Creates a new fast reducer over the NIST P-192 field.
     *
     * @param field field context over which reductions occur.
     */
    FastReducerP192(final FieldContext field)
    {
        super(field);
    }


    FastReducerP192(final FieldContext field, final BigNumValue init)
    {
        super(field, init);
    }


    /**
     * Reduce r modulo the P-192 prime, using the NIST fast reduction.
     *
     * @param r value to reduce; reduced value is stored here.
     */
    @Override
    public void reduce(final BigNumValue r)
    {
        int[] rbuf;
        int rlen;
        int cflg;
        int j;
        int k;
        int ovf;
        int diff;
        int idx;

        rbuf = r.getWords();
        rlen = r.getWordCount();


        // Any value of six words or fewer is below 2^192, which is less than 2p, so one
        // subtraction at most brings it below p. Shorter values are left as they are.
        if (rlen <= HALF_WORDS)
        {
            // See if we need to reduce at all...
            if (rlen == HALF_WORDS)
            {
                switch (r.compare(modulus))
                {
                    case -1:	// r < m (no reduction necessary)
                        break;

                    case 0: // r == m, so the result is zero
                        r.subtract(r);
                        break;

                    default: // actual reduction necessary
                        r.subtract(modulus);
                        break;
                }   // end switch on compare
            }
        }
        else
        {
            // Twelve words hold the product of two reduced elements. A longer input makes
            // arraycopy throw, and any words above rlen stay zero.
            int[] buf = new int[DOUBLE_WORDS];

            System.arraycopy(rbuf, 0, buf, 0, rlen);

            // Fold the high words into the low six words; each carry is
            // taken from the sign bit of the masked partial results.
            j = buf[6] + buf[10];
            // Bit 31 of this expression is the unsigned carry out of buf[6] + buf[10], found
            // without branches from the operand and sum bits. For example, 0xFFFFFFFF + 1 gives j
            // = 0 with carry 1.
            cflg = (buf[6] & (buf[6] ^ j) | (j & 0x7fffffff) - (buf[6] & 0x7fffffff) & ~(buf[6] ^ j)) >>> 31;

            buf[0] += j;
            ovf = (buf[0] ^ j) & j;
            diff = (buf[0] & 0x7fffffff) - (j & 0x7fffffff);
            cflg = ((~(j ^ buf[0]) & diff | ovf) >>> 31) + cflg;

            // Word sums are 0: 6+10, 1: 7+11, 2: 6+8+10, 3: 7+9+11, 4: 8+10, 5: 9+11. k takes the
            // incoming carry first, so cflg can count more than one carry before the next add.
            k = buf[7] + cflg;
            j = k + buf[11];
            cflg = ((~(cflg ^ k) & (k & 0x7fffffff) - (cflg & 0x7fffffff) | (cflg ^ k) & cflg) >>> 31)
                + ((buf[11] & (buf[11] ^ j) | (j & 0x7fffffff) - (buf[11] & 0x7fffffff) & ~(buf[11] ^ j)) >>> 31);

            buf[1] += j;
            ovf = (buf[1] ^ j) & j;
            diff = (buf[1] & 0x7fffffff) - (j & 0x7fffffff);
            cflg = cflg + ((~(j ^ buf[1]) & diff | ovf) >>> 31);

            k = buf[6] + cflg;
            j = k + buf[8];
            cflg = ((~(cflg ^ k) & (k & 0x7fffffff) - (cflg & 0x7fffffff) | (cflg ^ k) & cflg) >>> 31)
                + ((buf[8] & (buf[8] ^ j) | (j & 0x7fffffff) - (buf[8] & 0x7fffffff) & ~(buf[8] ^ j)) >>> 31);
            j += buf[10];
            cflg = cflg + ((buf[10] & (buf[10] ^ j) | (j & 0x7fffffff) - (buf[10] & 0x7fffffff) & ~(buf[10] ^ j))
                >>> 31);

            buf[2] += j;
            ovf = (buf[2] ^ j) & j;
            diff = (buf[2] & 0x7fffffff) - (j & 0x7fffffff);
            cflg = ((~(j ^ buf[2]) & diff | ovf) >>> 31) + cflg;

            k = buf[7] + cflg;
            j = k + buf[9];
            cflg = ((~(cflg ^ k) & (k & 0x7fffffff) - (cflg & 0x7fffffff) | (cflg ^ k) & cflg) >>> 31)
                + ((buf[9] & (buf[9] ^ j) | (j & 0x7fffffff) - (buf[9] & 0x7fffffff) & ~(buf[9] ^ j)) >>> 31);
            j += buf[11];
            cflg = cflg + ((buf[11] & (buf[11] ^ j) | (j & 0x7fffffff) - (buf[11] & 0x7fffffff) & ~(buf[11] ^ j))
                >>> 31);

            buf[3] += j;
            ovf = (buf[3] ^ j) & j;
            diff = (buf[3] & 0x7fffffff) - (j & 0x7fffffff);
            cflg = cflg + ((~(j ^ buf[3]) & diff | ovf) >>> 31);

            k = buf[8] + cflg;
            j = k + buf[10];
            cflg = ((~(cflg ^ k) & (k & 0x7fffffff) - (cflg & 0x7fffffff) | (cflg ^ k) & cflg) >>> 31)
                + ((buf[10] & (buf[10] ^ j) | (j & 0x7fffffff) - (buf[10] & 0x7fffffff) & ~(buf[10] ^ j)) >>> 31);

            buf[4] += j;
            ovf = (buf[4] ^ j) & j;
            diff = (buf[4] & 0x7fffffff) - (j & 0x7fffffff);
            cflg = cflg + ((~(j ^ buf[4]) & diff | ovf) >>> 31);

            k = buf[9] + cflg;
            j = k + buf[11];
            cflg = ((~(cflg ^ k) & (k & 0x7fffffff) - (cflg & 0x7fffffff) | (cflg ^ k) & cflg) >>> 31)
                + ((buf[11] & (buf[11] ^ j) | (j & 0x7fffffff) - (buf[11] & 0x7fffffff) & ~(buf[11] ^ j)) >>> 31);

            buf[5] += j;
            ovf = (buf[5] ^ j) & j;
            diff = (buf[5] & 0x7fffffff) - (j & 0x7fffffff);
            cflg = ((~(j ^ buf[5]) & diff | ovf) >>> 31) + cflg;

            buf[6] = 0;

            // A leftover carry c stands for c·2^192 ≡ c·2^64 + c, so it is added at word 0 and at
            // word 2. Each do-while ripples the wrap upward until a word stops becoming zero.
            if (cflg != 0)
            {
                buf[0] += cflg;
                if ((buf[0] & WORD_MASK) < (cflg & WORD_MASK))
                {
                    idx = 0;
                    do
                    {
                        ++buf[++idx];
                    }
                    while (buf[idx] == 0);
                }
                buf[2] += cflg;
                if ((buf[2] & WORD_MASK) < (cflg & WORD_MASK))
                {
                    idx = 2;
                    do
                    {
                        ++buf[++idx];
                    }
                    while (buf[idx] == 0);
                }
            }

            // The low six words and word 6 are kept: every higher word has been folded in, and a
            // ripple that runs past word 5 leaves its carry in word 6.
            r.setWords(buf, HALF_WORDS + 1);

            // This should only be a subtract by m....
            if (r.compare(modulus) >= 0) // r >= m (so requires reduction)
            {
                r.subtract(modulus);
            }
        }   // end if (rlen <= HALF_WORDS)
    }   // end of reduce(r)

}
