package com.rsa.jcm.ec;

//---------------------------------------------------------------------------
// Tells whether the module runs in FIPS 140 mode. The system property
// com.rsa.jcm.ec.fips140 set to "true" turns it on; it is read at every call.
//---------------------------------------------------------------------------

final class FipsMode
{
    static final String PROPERTY = "com.rsa.jcm.ec.fips140";

    private FipsMode () { }

    static boolean isFips140 ()
    {
        return Boolean.getBoolean (PROPERTY);
    }
}
