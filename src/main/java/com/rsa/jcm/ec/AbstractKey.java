package com.rsa.jcm.ec;

import com.rsa.crypto.CryptoException;
import com.rsa.crypto.JCMCloneable;
import com.rsa.crypto.SensitiveData;

import java.io.Serializable;

//---------------------------------------------------------------------------
// The base of the module's keys and of the objects that hold key material:
// it keeps the context, and is serializable, cloneable and clearable.
//---------------------------------------------------------------------------

abstract class AbstractKey implements JCMCloneable, SensitiveData, Serializable
{
    private static final long serialVersionUID = 1L;

    CipherContext context;

    AbstractKey (CipherContext context)
    {
        this.context = context;
    }

    //---------------------------------------------------------------------------
    // Returns a shallow copy; subclasses replace what must not be shared.
    //---------------------------------------------------------------------------

    @Override
    public Object clone ()
    {
        try
        {
            return super.clone ();
        }
        catch (CloneNotSupportedException e)
        {
            throw new CryptoException ("Object.clone() unexpectedly threw CloneNotSupportedException.");
        }
    }
}
