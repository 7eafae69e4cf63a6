package com.rsa.jcm.ec;

//---------------------------------------------------------------------------
// This class defines the version constants used by the Java Crypto Module.
//---------------------------------------------------------------------------

public final class VersionConstants
{
    /**
     * Only holds constants, so it is never instantiated.
     */
    private VersionConstants () { }

    //---------------------------------------
    // Version constants for all versions.
    //---------------------------------------

    // Version string.
    static final String VERSION_STRING = "6.2.4";
    // Version as a numeric constant.
    static final double VERSION_DOUBLE = 6.24;

    // Build date (YYYYMMDD) and time.
    static final String BUILD_DATE = "20180102";
    /**
     * Package-private like the other constants. Outside code reads them through the public getters
     * in Version.
     */
    static final String BUILD_TIME = "1224";
}
