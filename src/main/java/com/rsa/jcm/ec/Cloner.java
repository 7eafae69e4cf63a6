package com.rsa.jcm.ec;

import com.rsa.crypto.JCMCloneable;

//---------------------------------------------------------------------------
// Copies arrays and cloneable objects. Every method returns null for null.
//---------------------------------------------------------------------------

final class Cloner
{
    private Cloner () { }

    static byte[] copy (byte[] data)
    {
        return (data == null) ? null : data.clone ();
    }

    static int[] copy (int[] data)
    {
        return (data == null) ? null : data.clone ();
    }

    //---------------------------------------------------------------------------
    // Returns the object's own clone; an object that cannot be cloned is
    // returned as it is.
    //---------------------------------------------------------------------------

    static Object copy (Object object)
    {
        return (object instanceof JCMCloneable) ? ((JCMCloneable) object).clone () : object;
    }
}
