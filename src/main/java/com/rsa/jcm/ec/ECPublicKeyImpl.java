/*
 * Represents an elliptic-curve public key as a point plus the domain parameters it belongs to.
 * Both are supplied by the caller and kept as the given references. The getters hand back those
 * same objects. clone gives the duplicate its own copy of the point while both keys keep one
 * curveParams object.
 */
package com.rsa.jcm.ec;

import com.rsa.crypto.ECParams;
import com.rsa.crypto.ECPublicKey;

//---------------------------------------------------------------------------
// This class implements the ECPublicKey interface: the point Q = dG on the
// curve of its domain parameters.
//---------------------------------------------------------------------------

public class ECPublicKeyImpl extends AbstractKey implements ECPublicKey
{
    private static final long serialVersionUID = 1L;

    /**
     * Not final so that clone can replace it with a copy for the duplicate.
     */
    private ECPoint publicPoint;
    private final ECDomainParams curveParams;

    public ECPublicKeyImpl (CipherContext context, ECPoint publicPoint, ECDomainParams curveParams)
    {
        super (context);

        this.publicPoint = publicPoint;
        this.curveParams = curveParams;
    }

    @Override
    public String getAlg ()
    {
        return "EC";
    }

    @Override
    public ECParams getParams ()
    {
        return curveParams;
    }

    @Override
    public ECPoint getPublicPoint ()
    {
        return publicPoint;
    }

    @Override
    public void clearSensitiveData ()
    {
        Zeroizer.zeroize (publicPoint);
    }

    //---------------------------------------------------------------------------
    // Copies the point; the curve parameters are shared.
    //---------------------------------------------------------------------------

    @Override
    public Object clone ()
    {
        ECPublicKeyImpl duplicate = (ECPublicKeyImpl) super.clone ();
        duplicate.publicPoint = (ECPoint) Cloner.copy (publicPoint);
        return duplicate;
    }
}
