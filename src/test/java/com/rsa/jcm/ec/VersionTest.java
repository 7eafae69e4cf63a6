/*
 * Checks the static Version getters against fixed values, then sets the fips140 system property to
 * true and to false and reads the product name each time.
 */
package com.rsa.jcm.ec;

import static org.junit.Assert.*;

import org.junit.Test;

//---------------------------------------------------------------------------
// The version getters, and the product name following the FIPS 140 mode.
//---------------------------------------------------------------------------

public class VersionTest
{
    @Test
    public void versionAndProductNameFollowFipsMode ()
    {
        // The first word can be any text without spaces, and the rest must match exactly.
        assertTrue (Version.getFullVersion ().matches ("\\S+ Java Crypto Module 6\\.2\\.4 20180102 1224"));
        assertEquals ("6.2.4", Version.getVersionString ());
        assertEquals (6.24, Version.getVersionDouble (), 0);

        // The old value is saved so the finally block restores it, or clears it if it was unset,
        // leaving other tests unaffected.
        String name = "com.rsa.jcm.ec.fips140", old = System.getProperty (name);
        try
        {
            System.setProperty (name, "true");
            assertEquals ("Java Crypto Module FIPS140", Version.getProductName ());
            System.setProperty (name, "false");
            assertEquals ("Java Crypto Module", Version.getProductName ());
        }
        finally
        {
            if (old == null)
                System.clearProperty (name);
            else
                System.setProperty (name, old);
        }
    }
}
