package com.rsa.jcm.ec;

import com.rsa.crypto.CryptoException;
import com.rsa.crypto.ECParams;
import com.rsa.crypto.InvalidAlgorithmParameterException;
import com.rsa.crypto.KeyPair;
import com.rsa.crypto.SecureRandom;

import java.math.BigInteger;

//---------------------------------------------------------------------------
// Generates elliptic curve key pairs on given domain parameters.
//---------------------------------------------------------------------------

public class ECKeyPairGenerator extends AbstractKey
{
    private static final long serialVersionUID = 1L;

    // Extra random bits, so that d reduced modulo n - 1 is near uniform (FIPS 186-4 B.4.1).
    private static final int EXTRA_BITS = 64;

    private ECDomainParams curveParams;
    private SecureRandom random;

    public ECKeyPairGenerator (CipherContext context)
    {
        super (context);
    }

    public void initialize (ECParams params, SecureRandom random)
    {
        if (!(params instanceof ECDomainParams))
        {
            throw new InvalidAlgorithmParameterException (ErrorMessages.invalidParamsMessage);
        }
        this.curveParams = (ECDomainParams) params;
        this.random = random;
    }

    //---------------------------------------------------------------------------
    // Generates d in [1, n-1] and Q = dG. With validate set, the pair is
    // checked before it is returned: d in range, and Q on the curve and in the
    // subgroup of G. Ephemeral keys skip the check.
    //---------------------------------------------------------------------------

    public KeyPair generate (boolean validate)
    {
        BigInteger n = curveParams.getOrder ().toBigInteger ();
        BigInteger c = new BigInteger (n.bitLength () + EXTRA_BITS, random);
        BigNumValue d = new BigNumValue (c.mod (n.subtract (BigInteger.ONE)).add (BigInteger.ONE));
        ECPoint q = curveParams.getBasePoint ().multiply (d);

        EcPrivateKey privateKey = new EcPrivateKey (context, d, curveParams);
        ECPublicKeyImpl publicKey = new ECPublicKeyImpl (context, q, curveParams);
        if (validate && !(privateKey.isValid () && q.isValid ()))
        {
            throw new CryptoException ("Generated key pair failed validation.");
        }
        return new KeyPair (publicKey, privateKey);
    }

    @Override
    public void clearSensitiveData ()
    {
        curveParams = null;
        random = null;
    }
}
