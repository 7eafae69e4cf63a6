package com.rsa.jcm.ec;

//---------------------------------------------------------------------------
// Splits an algorithm name such as "HMAC/SHA256" into its parts.
//---------------------------------------------------------------------------

final class StringSplitter
{
    private StringSplitter () { }

    static String[] split (String name)
    {
        return name.split ("/");
    }
}
