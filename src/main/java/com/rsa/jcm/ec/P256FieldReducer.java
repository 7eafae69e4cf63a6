/*
 * Reduces a BigNumValue in place modulo the inherited modulus field, with a word layout fixed for
 * the P-256 prime. Values of at most eight 32-bit words need at most one subtraction. Longer
 * values, up to sixteen words, are folded into eight words. Each low word becomes a fixed signed
 * sum of input words, and a signed counter passes carries and borrows from word to word. Whole
 * moduli are then added or subtracted until that counter reaches zero, and a final
 * compare-and-subtract brings the result below the modulus before it is written back through
 * setWords.
 */
package com.rsa.jcm.ec;

public class P256FieldReducer extends ModularReducer {

    /**
     * Word count of a reduced value: eight 32-bit words hold 256 bits.
     */
    private static final int HALF_LIMBS = 8;
    /**
     * Size of the scratch buffer, enough for a sixteen-word (512-bit) input; System.arraycopy
     * throws IndexOutOfBoundsException if the value has more words.
     */
    private static final int DOUBLE_LIMBS = 16;

    P256FieldReducer(FieldContext context) {
        super(context);
    }

    /**
     * The word sums in reduce are fixed for the P-256 prime, whatever modulus is passed here.
     */
    P256FieldReducer(FieldContext context, BigNumValue modulus) {
        super(context, modulus);
    }

    @Override
    public void reduce(BigNumValue value) {
        final int[] limbs = value.getWords();
        int vl = value.getWordCount();
        
        // Values shorter than eight words are left unchanged and are treated as already below the
        // modulus.
        if (vl <= HALF_LIMBS) {
            if (vl == HALF_LIMBS) {
                // One subtraction is enough here: an eight-word value is below 2^256, and the
                // P-256 prime exceeds 2^255, so value minus modulus is already below the modulus.
                int cmp = value.compare(modulus);
                switch (cmp) {
                    case -1:
                        break;
                    case 0:
                        // A value equal to the modulus reduces to zero.
                        value.setValue(0);
                        break;
                    default:
                        value.subtract(modulus);
                        break;
                }
            }
        } else {
            // Fast reduction for the P-256 prime: each low result word is a
            // signed sum of input words, computed word by word. Unsigned
            // carries and borrows are counted into a signed carry that is
            // passed on to the next word (low 32 bits as unsigned value,
            // sign extension as carry).
            final int[] acc = new int[DOUBLE_LIMBS];
            // Words from index vl to 15 keep the zero that array creation gives them, so a
            // nine-word input reads zeros for acc[9..15]. Low words acc[0..7] are overwritten in
            // order while acc[8..15] are only read, so each block must read its own low word
            // before it stores it.
            System.arraycopy(limbs, 0, acc, 0, vl);
            int term, prev;

            // word 0
            int sum = acc[0];
            // Signed count of wraparounds: each addition adds 1 when it overflows 32 unsigned
            // bits, and each subtraction takes 1 away when it borrows.
            int carry = 0;
            term = acc[8];
            sum += term;
            // Computes the unsigned test sum < term, which is exactly the carry out of sum +=
            // term. If the top bits agree, the sign of the 31-bit difference decides; if they
            // differ, the carry is term's top bit. For example, old sum 1 plus term 0xFFFFFFFF
            // gives sum 0, the top bits differ and term's is set, so carry gains 1.
            carry += (~(term ^ sum) & (sum & 0x7fffffff) - (term & 0x7fffffff) | (term ^ sum) & term) >>> 31;
            term = acc[9];
            sum += term;
            carry += (~(term ^ sum) & (sum & 0x7fffffff) - (term & 0x7fffffff) | (term ^ sum) & term) >>> 31;
            prev = sum;
            sum -= acc[11];
            // Borrow test: a borrow happened exactly when prev < sum as unsigned values. It uses
            // the same top-bit split as the carry test. For example, prev 0 minus 1 gives sum
            // 0xFFFFFFFF, so carry loses 1; subtracting 0 leaves sum equal to prev and counts
            // nothing.
            carry -= (~(prev ^ sum) & (prev & 0x7fffffff) - (sum & 0x7fffffff) | (sum ^ prev) & sum) >>> 31;
            prev = sum;
            sum -= acc[12];
            carry -= (~(prev ^ sum) & (prev & 0x7fffffff) - (sum & 0x7fffffff) | (sum ^ prev) & sum) >>> 31;
            prev = sum;
            sum -= acc[13];
            carry -= (~(prev ^ sum) & (prev & 0x7fffffff) - (sum & 0x7fffffff) | (sum ^ prev) & sum) >>> 31;
            prev = sum;
            sum -= acc[14];
            carry -= (~(prev ^ sum) & (prev & 0x7fffffff) - (sum & 0x7fffffff) | (sum ^ prev) & sum) >>> 31;
            // Word 0 holds a0 + a8 + a9 - a11 - a12 - a13 - a14, where aN is input word N;
            // overflow beyond 32 bits is carried in the counter.
            acc[0] = sum;

            // word 1
            sum = carry;
            // After this shift carry is 0 or -1, the sign extension. For example, a count of -2
            // becomes sum 0xFFFFFFFE and carry -1, and -1 * 2^32 + 0xFFFFFFFE is -2.
            carry >>= 31;
            term = acc[1];
            sum += term;
            carry += (~(term ^ sum) & (sum & 0x7fffffff) - (term & 0x7fffffff) | (term ^ sum) & term) >>> 31;
            term = acc[9];
            sum += term;
            carry += (~(term ^ sum) & (sum & 0x7fffffff) - (term & 0x7fffffff) | (term ^ sum) & term) >>> 31;
            term = acc[10];
            sum += term;
            carry += (~(term ^ sum) & (sum & 0x7fffffff) - (term & 0x7fffffff) | (term ^ sum) & term) >>> 31;
            prev = sum;
            sum -= acc[12];
            carry -= (~(prev ^ sum) & (prev & 0x7fffffff) - (sum & 0x7fffffff) | (sum ^ prev) & sum) >>> 31;
            prev = sum;
            sum -= acc[13];
            carry -= (~(prev ^ sum) & (prev & 0x7fffffff) - (sum & 0x7fffffff) | (sum ^ prev) & sum) >>> 31;
            prev = sum;
            sum -= acc[14];
            carry -= (~(prev ^ sum) & (prev & 0x7fffffff) - (sum & 0x7fffffff) | (sum ^ prev) & sum) >>> 31;
            prev = sum;
            sum -= acc[15];
            carry -= (~(prev ^ sum) & (prev & 0x7fffffff) - (sum & 0x7fffffff) | (sum ^ prev) & sum) >>> 31;
            acc[1] = sum;

            // word 2
            sum = carry;
            carry >>= 31;
            term = acc[2];
            sum += term;
            carry += (~(term ^ sum) & (sum & 0x7fffffff) - (term & 0x7fffffff) | (term ^ sum) & term) >>> 31;
            term = acc[10];
            sum += term;
            carry += (~(term ^ sum) & (sum & 0x7fffffff) - (term & 0x7fffffff) | (term ^ sum) & term) >>> 31;
            term = acc[11];
            sum += term;
            carry += (~(term ^ sum) & (sum & 0x7fffffff) - (term & 0x7fffffff) | (term ^ sum) & term) >>> 31;
            prev = sum;
            sum -= acc[13];
            carry -= (~(prev ^ sum) & (prev & 0x7fffffff) - (sum & 0x7fffffff) | (sum ^ prev) & sum) >>> 31;
            prev = sum;
            sum -= acc[14];
            carry -= (~(prev ^ sum) & (prev & 0x7fffffff) - (sum & 0x7fffffff) | (sum ^ prev) & sum) >>> 31;
            prev = sum;
            sum -= acc[15];
            carry -= (~(prev ^ sum) & (prev & 0x7fffffff) - (sum & 0x7fffffff) | (sum ^ prev) & sum) >>> 31;
            acc[2] = sum;

            // word 3
            sum = carry;
            carry >>= 31;
            term = acc[3];
            sum += term;
            carry += (~(term ^ sum) & (sum & 0x7fffffff) - (term & 0x7fffffff) | (term ^ sum) & term) >>> 31;
            term = acc[11];
            sum += term;
            carry += (~(term ^ sum) & (sum & 0x7fffffff) - (term & 0x7fffffff) | (term ^ sum) & term) >>> 31;
            // Doubled terms are added twice rather than shifted, so the overflow of each addition
            // is caught by the same one-bit carry test.
            term = acc[11];
            sum += term;
            carry += (~(term ^ sum) & (sum & 0x7fffffff) - (term & 0x7fffffff) | (term ^ sum) & term) >>> 31;
            term = acc[12];
            sum += term;
            carry += (~(term ^ sum) & (sum & 0x7fffffff) - (term & 0x7fffffff) | (term ^ sum) & term) >>> 31;
            term = acc[12];
            sum += term;
            carry += (~(term ^ sum) & (sum & 0x7fffffff) - (term & 0x7fffffff) | (term ^ sum) & term) >>> 31;
            term = acc[13];
            sum += term;
            carry += (~(term ^ sum) & (sum & 0x7fffffff) - (term & 0x7fffffff) | (term ^ sum) & term) >>> 31;
            prev = sum;
            sum -= acc[8];
            carry -= (~(prev ^ sum) & (prev & 0x7fffffff) - (sum & 0x7fffffff) | (sum ^ prev) & sum) >>> 31;
            prev = sum;
            sum -= acc[9];
            carry -= (~(prev ^ sum) & (prev & 0x7fffffff) - (sum & 0x7fffffff) | (sum ^ prev) & sum) >>> 31;
            prev = sum;
            sum -= acc[15];
            carry -= (~(prev ^ sum) & (prev & 0x7fffffff) - (sum & 0x7fffffff) | (sum ^ prev) & sum) >>> 31;
            // Word 3 holds a3 + 2*a11 + 2*a12 + a13 - a8 - a9 - a15 plus the incoming carry.
            acc[3] = sum;

            // word 4
            sum = carry;
            carry >>= 31;
            term = acc[4];
            sum += term;
            carry += (~(term ^ sum) & (sum & 0x7fffffff) - (term & 0x7fffffff) | (term ^ sum) & term) >>> 31;
            term = acc[12];
            sum += term;
            carry += (~(term ^ sum) & (sum & 0x7fffffff) - (term & 0x7fffffff) | (term ^ sum) & term) >>> 31;
            term = acc[12];
            sum += term;
            carry += (~(term ^ sum) & (sum & 0x7fffffff) - (term & 0x7fffffff) | (term ^ sum) & term) >>> 31;
            term = acc[13];
            sum += term;
            carry += (~(term ^ sum) & (sum & 0x7fffffff) - (term & 0x7fffffff) | (term ^ sum) & term) >>> 31;
            term = acc[13];
            sum += term;
            carry += (~(term ^ sum) & (sum & 0x7fffffff) - (term & 0x7fffffff) | (term ^ sum) & term) >>> 31;
            term = acc[14];
            sum += term;
            carry += (~(term ^ sum) & (sum & 0x7fffffff) - (term & 0x7fffffff) | (term ^ sum) & term) >>> 31;
            prev = sum;
            sum -= acc[9];
            carry -= (~(prev ^ sum) & (prev & 0x7fffffff) - (sum & 0x7fffffff) | (sum ^ prev) & sum) >>> 31;
            prev = sum;
            sum -= acc[10];
            carry -= (~(prev ^ sum) & (prev & 0x7fffffff) - (sum & 0x7fffffff) | (sum ^ prev) & sum) >>> 31;
            // Word 4 holds a4 + 2*a12 + 2*a13 + a14 - a9 - a10 plus the incoming carry.
            acc[4] = sum;

            // word 5
            sum = carry;
            carry >>= 31;
            term = acc[5];
            sum += term;
            carry += (~(term ^ sum) & (sum & 0x7fffffff) - (term & 0x7fffffff) | (term ^ sum) & term) >>> 31;
            term = acc[13];
            sum += term;
            carry += (~(term ^ sum) & (sum & 0x7fffffff) - (term & 0x7fffffff) | (term ^ sum) & term) >>> 31;
            term = acc[13];
            sum += term;
            carry += (~(term ^ sum) & (sum & 0x7fffffff) - (term & 0x7fffffff) | (term ^ sum) & term) >>> 31;
            term = acc[14];
            sum += term;
            carry += (~(term ^ sum) & (sum & 0x7fffffff) - (term & 0x7fffffff) | (term ^ sum) & term) >>> 31;
            term = acc[14];
            sum += term;
            carry += (~(term ^ sum) & (sum & 0x7fffffff) - (term & 0x7fffffff) | (term ^ sum) & term) >>> 31;
            term = acc[15];
            sum += term;
            carry += (~(term ^ sum) & (sum & 0x7fffffff) - (term & 0x7fffffff) | (term ^ sum) & term) >>> 31;
            prev = sum;
            sum -= acc[10];
            carry -= (~(prev ^ sum) & (prev & 0x7fffffff) - (sum & 0x7fffffff) | (sum ^ prev) & sum) >>> 31;
            prev = sum;
            sum -= acc[11];
            carry -= (~(prev ^ sum) & (prev & 0x7fffffff) - (sum & 0x7fffffff) | (sum ^ prev) & sum) >>> 31;
            // Word 5 holds a5 + 2*a13 + 2*a14 + a15 - a10 - a11 plus the incoming carry.
            acc[5] = sum;

            // word 6
            sum = carry;
            carry >>= 31;
            term = acc[6];
            sum += term;
            carry += (~(term ^ sum) & (sum & 0x7fffffff) - (term & 0x7fffffff) | (term ^ sum) & term) >>> 31;
            term = acc[13];
            sum += term;
            carry += (~(term ^ sum) & (sum & 0x7fffffff) - (term & 0x7fffffff) | (term ^ sum) & term) >>> 31;
            term = acc[14];
            sum += term;
            carry += (~(term ^ sum) & (sum & 0x7fffffff) - (term & 0x7fffffff) | (term ^ sum) & term) >>> 31;
            term = acc[14];
            sum += term;
            carry += (~(term ^ sum) & (sum & 0x7fffffff) - (term & 0x7fffffff) | (term ^ sum) & term) >>> 31;
            term = acc[14];
            sum += term;
            carry += (~(term ^ sum) & (sum & 0x7fffffff) - (term & 0x7fffffff) | (term ^ sum) & term) >>> 31;
            term = acc[15];
            sum += term;
            carry += (~(term ^ sum) & (sum & 0x7fffffff) - (term & 0x7fffffff) | (term ^ sum) & term) >>> 31;
            term = acc[15];
            sum += term;
            carry += (~(term ^ sum) & (sum & 0x7fffffff) - (term & 0x7fffffff) | (term ^ sum) & term) >>> 31;
            prev = sum;
            sum -= acc[8];
            carry -= (~(prev ^ sum) & (prev & 0x7fffffff) - (sum & 0x7fffffff) | (sum ^ prev) & sum) >>> 31;
            prev = sum;
            sum -= acc[9];
            carry -= (~(prev ^ sum) & (prev & 0x7fffffff) - (sum & 0x7fffffff) | (sum ^ prev) & sum) >>> 31;
            // Word 6 holds a6 + a13 + 3*a14 + 2*a15 - a8 - a9 plus the incoming carry.
            acc[6] = sum;

            // word 7
            sum = carry;
            carry >>= 31;
            term = acc[7];
            sum += term;
            carry += (~(term ^ sum) & (sum & 0x7fffffff) - (term & 0x7fffffff) | (term ^ sum) & term) >>> 31;
            term = acc[8];
            sum += term;
            carry += (~(term ^ sum) & (sum & 0x7fffffff) - (term & 0x7fffffff) | (term ^ sum) & term) >>> 31;
            term = acc[15];
            sum += term;
            carry += (~(term ^ sum) & (sum & 0x7fffffff) - (term & 0x7fffffff) | (term ^ sum) & term) >>> 31;
            term = acc[15];
            sum += term;
            carry += (~(term ^ sum) & (sum & 0x7fffffff) - (term & 0x7fffffff) | (term ^ sum) & term) >>> 31;
            term = acc[15];
            sum += term;
            carry += (~(term ^ sum) & (sum & 0x7fffffff) - (term & 0x7fffffff) | (term ^ sum) & term) >>> 31;
            prev = sum;
            sum -= acc[10];
            carry -= (~(prev ^ sum) & (prev & 0x7fffffff) - (sum & 0x7fffffff) | (sum ^ prev) & sum) >>> 31;
            prev = sum;
            sum -= acc[11];
            carry -= (~(prev ^ sum) & (prev & 0x7fffffff) - (sum & 0x7fffffff) | (sum ^ prev) & sum) >>> 31;
            prev = sum;
            sum -= acc[12];
            carry -= (~(prev ^ sum) & (prev & 0x7fffffff) - (sum & 0x7fffffff) | (sum ^ prev) & sum) >>> 31;
            prev = sum;
            sum -= acc[13];
            carry -= (~(prev ^ sum) & (prev & 0x7fffffff) - (sum & 0x7fffffff) | (sum ^ prev) & sum) >>> 31;
            // Word 7 holds a7 + a8 + 3*a15 - a10 - a11 - a12 - a13. After this store, carry is the
            // signed number of 2^256 units that the eight words do not hold.
            acc[7] = sum;

            // final adjustment
            if (carry != 0) {
                // adjust to modulus range
                final int[] modLimbs = modulus.getWords();
                // A negative count means the true value is below the stored words, so the modulus
                // is added. A positive count means the modulus is subtracted.
                if (carry < 0) {
                    // add one or more moduli
                    do {
                        // Each pass adds the eight modulus words in place and folds LimbMath's
                        // returned value into carry; the loop ends only when the count reaches
                        // zero.
                        carry += LimbMath.addLimbs(acc, HALF_LIMBS, modLimbs, HALF_LIMBS, acc);
                    } while (carry != 0);
                } else {
                    // subtract one or more moduli
                    do {
                        // Same loop for subtraction: LimbMath's returned value is folded into
                        // carry until it reaches zero.
                        carry += LimbMath.subtractLimbs(acc, HALF_LIMBS, modLimbs, HALF_LIMBS, acc);
                    } while (carry != 0);
                }
            }
            // Only the eight low words form the result; acc[8..15] still hold input words and are
            // dropped.
            value.setWords(acc, HALF_LIMBS);
            // The eight-word result can still be at or above the modulus. Since it is below 2^256,
            // and so below twice the P-256 prime, one subtraction is enough.
            if (value.compare(modulus) >= 0) {
                value.subtract(modulus);
            }
        }
    }
}
