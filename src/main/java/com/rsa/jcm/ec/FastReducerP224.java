package com.rsa.jcm.ec;

import java.util.Arrays;

/**
 * Reduces modulo the NIST P-224 prime p = 2^224 - 2^96 + 1, using 2^224 ≡ 2^96 - 1 (mod p). High
 * words 7..13 are added three words up and subtracted from the low words.
 */
public class FastReducerP224
    extends ModularReducer
{
    private static final int WORDS = 7;
    private static final int DOUBLE_WORDS = 14;
    private static final int MID_INDEX = 7;
    private static final int HIGH_START = 11;
    private static final int SUB_OFFSET = 3;
    private static final long WORD_MASK = 0xFFFFFFFFL;
    private static final int ALL_ONES = -1;

    /**
     * Creates a new fast reducer over the P-224 field.
     *
     * @param field field context over which reductions occur.
     */
    FastReducerP224 (final FieldContext field)
    {
        super(field);
    }


    FastReducerP224(final FieldContext field, final BigNumValue init)
    {
        super(field, init);
    }


    /**
     * Reduce <tt>r</tt> modulo the P-224 prime, using the NIST fast reduction.
     *
     * @param r value to reduce; reduced value is stored here.
     */
    @Override
    public void reduce(final BigNumValue r)
    {
        int[] rbuf;
        int rlen;
        int j;
        int k;
        int cflg;

        rbuf = r.toIntArray();
        rlen = rbuf.length;

        if (rlen > WORDS)
        {
            // A shorter value is zero-filled up to word 13, so a carry can ripple into any word.
            rbuf = Arrays.copyOf(rbuf, Math.max(rlen, DOUBLE_WORDS));
            k = WORDS;

            if (rlen < DOUBLE_WORDS)
            {
                j = rlen;
            }
            else
            {
                j = DOUBLE_WORDS;
            }

            cflg = 0;

            // add rbuf[11..13] into rbuf[7..10]
            for (int i = HIGH_START; i < j; i++)
            {
                // If sum wraps to zero (an all-ones word plus carry), cflg stays 1 and the next
                // add cannot wrap, so the carry passes on unchanged.
                int sum = rbuf[k] + cflg;
                if ((sum & WORD_MASK) >= (cflg & WORD_MASK))
                {
                    cflg = 0;
                }
                rbuf[k] = rbuf[i] + sum;
                // An unsigned add wrapped exactly when the result is below the addend. For
                // example, 0xFFFFFFFF + 2 = 1, which is less than 2.
                if ((rbuf[k] & WORD_MASK) < (sum & WORD_MASK))
                {
                    cflg = 1;
                }
                ++k;
            }

            // now add the carry
            while ((k < DOUBLE_WORDS) && (cflg != 0))
            {
                rbuf[k]++;

                if (rbuf[k++] != 0)
                {
                    cflg = 0;
                    break;
                }
            }

            // j counts the net multiple of 2^224 left over: carries raise it and borrows lower it.
            j = 0;
            j += cflg;

            // a carry out of the top words is counted as -1, because words 7..13, subtracted
            // below, then lack that 2^224
            if (j == 1)
            {
                j = ALL_ONES;
            }

            // a carry out of word 10 is the 2^224 term of the sum added into words 3..6 below
            if (k > HIGH_START)
            {
                j++;
            }

            // add rbuf[7..10] into rbuf[3..6]
            int start = HIGH_START;

            // A shorter input has fewer middle words to add into words 3..6.
            if (rlen < HIGH_START)
            {
                start = rlen;
            }

            k = SUB_OFFSET;

            cflg = 0;

            for (int i = MID_INDEX; i < start; i++)
            {
                int sum = rbuf[k] + cflg;
                if ((sum & WORD_MASK) >= (cflg & WORD_MASK))
                {
                    cflg = 0;
                }
                rbuf[k] = rbuf[i] + sum;
                if ((rbuf[k] & WORD_MASK) < (sum & WORD_MASK))
                {
                    cflg = 1;
                }
                ++k;
            }

            // now add the carry
            while ((k < WORDS) && (cflg != 0))
            {
                rbuf[k]++;

                if (rbuf[k++] != 0)
                {
                    cflg = 0;
                    break;
                }
            }
            j += cflg;

            // subtract rbuf[7..13] from rbuf[0..6], all seven words even for a shorter value,
            // because the first carry may have rippled into a word that it lacks
            rlen = DOUBLE_WORDS;
            cflg = 0;
            k = 0;

            for (int i = MID_INDEX; i < rlen; i++)
            {
                int sum = rbuf[i] + cflg;
                if ((sum & WORD_MASK) >= (cflg & WORD_MASK))
                {
                    cflg = 0;
                    if ((rbuf[k] & WORD_MASK) < (sum & WORD_MASK))
                    {
                        cflg = 1;
                    }
                    rbuf[k] -= sum;
                }
                ++k;
            }

            // now subtract the borrow
            while ((k < WORDS) && (cflg != 0))
            {
                --rbuf[k];
                if (rbuf[k++] != ALL_ONES)
                {
                    cflg = 0;
                    break;
                }
            }

            j -= cflg;

            // apply the remaining carry or borrow held in j
            if (j == -1)
            {
                // With j = -1 the true value is the words minus 2^224. Adding p and clearing bit
                // 224 takes that 2^224 off and leaves an equal residue.
                r.setWords(rbuf, WORDS);
                r.add(modulus);
                r.setBit(224, 0);
            }
            else
            {
                if (j > 0)
                {
                    // A positive j stands for j·2^224 ≡ j·2^96 - j, so j is subtracted at word 0
                    // and added at word 3. Each step ripples its borrow or carry upward.
                    k = 0;
                    if ((rbuf[k] & WORD_MASK) >= (j & WORD_MASK))
                    {
                        rbuf[k] -= j;
                    }
                    else
                    {
                        rbuf[k] -= j;
                        rbuf[++k]--;
                        while (rbuf[k] == ALL_ONES)
                        {
                            rbuf[++k]--;
                        }
                    }
                    rbuf[3] += j;
                    if ((rbuf[3] & WORD_MASK) < (j & WORD_MASK))
                    {
                        k = 3;
                        rbuf[++k]++;
                        while (rbuf[k] == 0)
                        {
                            rbuf[++k]++;
                        }
                    }
                }

                // Only seven words are kept, because the higher words have been folded in.
                r.setWords(rbuf, WORDS);

                if (r.compare(modulus) >= 0) // r >= m (so requires reduction)
                {
                    r.subtract(modulus);
                }
            }
        }
        else
        {
            // A value of seven words or fewer is below 2^224, which is less than 2p, so one
            // subtraction at most is needed. Shorter values are left as they are.
            if (rlen == WORDS)
            {
                switch (r.compare(modulus))
                {
                    case -1:    // r < m (no reduction necessary)
                        break;

                    case 0: // r == m, so the result is zero
                        r.setValue(0);
                        break;

                    default: // actual reduction necessary
                        r.subtract(modulus);
                        break;
                }
            }
        }
    }   // end of reduce(r)
}
