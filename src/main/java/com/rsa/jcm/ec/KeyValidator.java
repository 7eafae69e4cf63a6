package com.rsa.jcm.ec;

import com.rsa.crypto.BigNum;
import com.rsa.crypto.PQGParams;
import com.rsa.crypto.SecureRandom;

import java.math.BigInteger;

//---------------------------------------------------------------------------
// Checks that key values lie in the range their domain parameters allow.
//---------------------------------------------------------------------------

final class KeyValidator
{
    // Miller-Rabin rounds for the primality check: an error below 2^-100.
    private static final int PRIME_TEST_ROUNDS = 50;
    private static final BigInteger TWO = BigInteger.valueOf (2);

    private KeyValidator () { }

    //---------------------------------------------------------------------------
    // An EC private value d is valid when 1 <= d <= n-1.
    //---------------------------------------------------------------------------

    static boolean isValidPrivateKey (EcPrivateKey key)
    {
        BigInteger d = toBigInteger (key.getD ());
        BigInteger n = ((ECDomainParams) key.getParams ()).getOrder ().toBigInteger ();
        return (d.signum () > 0) && (d.compareTo (n) < 0);
    }

    //---------------------------------------------------------------------------
    // A DH or DSA private value x is valid when 1 <= x <= q-1, or 1 <= x <= p-2
    // when the group has no q.
    //---------------------------------------------------------------------------

    static boolean isValidPrivateKey (DhDsaPrivateKey key)
    {
        PQGParams params = key.getParams ();
        BigInteger x = toBigInteger (key.getX ());
        BigInteger limit = (params.getQ () != null) ? toBigInteger (params.getQ ())
            : toBigInteger (params.getP ()).subtract (BigInteger.ONE);
        return (x.signum () > 0) && (x.compareTo (limit) < 0);
    }

    //---------------------------------------------------------------------------
    // A DH or DSA public value y is valid when 2 <= y <= p-2, y^q mod p = 1 when
    // q is known, and p and q pass a primality test whose bases come from rng.
    //---------------------------------------------------------------------------

    static boolean isValidPublicKey (DhDsaPublicKey key, SecureRandom rng)
    {
        PQGParams params = key.getParams ();
        BigInteger p = toBigInteger (params.getP ());
        BigInteger y = toBigInteger (key.getY ());
        if ((y.compareTo (TWO) < 0) || (y.compareTo (p.subtract (TWO)) > 0) || !isProbablePrime (p, rng))
        {
            return false;
        }
        if (params.getQ () == null)
        {
            return true;
        }
        BigInteger q = toBigInteger (params.getQ ());
        return y.modPow (q, p).equals (BigInteger.ONE) && isProbablePrime (q, rng);
    }

    //---------------------------------------------------------------------------
    // The Miller-Rabin test with random bases.
    //---------------------------------------------------------------------------

    private static boolean isProbablePrime (BigInteger n, SecureRandom rng)
    {
        if (n.compareTo (BigInteger.valueOf (3)) <= 0)
        {
            return n.compareTo (BigInteger.ONE) > 0;
        }
        if (!n.testBit (0))
        {
            return false;
        }
        BigInteger nMinusOne = n.subtract (BigInteger.ONE);
        int s = nMinusOne.getLowestSetBit ();
        BigInteger d = nMinusOne.shiftRight (s);
        for (int round = 0; round < PRIME_TEST_ROUNDS; round++)
        {
            BigInteger base;
            do
            {
                base = new BigInteger (n.bitLength (), rng);
            }
            while ((base.compareTo (BigInteger.ONE) <= 0) || (base.compareTo (nMinusOne) >= 0));
            BigInteger x = base.modPow (d, n);
            int i = 1;
            while (!x.equals (BigInteger.ONE) && !x.equals (nMinusOne) && (i < s))
            {
                x = x.modPow (TWO, n);
                i++;
            }
            if (!x.equals (nMinusOne) && ((i > 1) || !x.equals (BigInteger.ONE)))
            {
                return false;
            }
        }
        return true;
    }

    private static BigInteger toBigInteger (BigNum value)
    {
        return new BigInteger (1, value.toOctetString ());
    }
}
