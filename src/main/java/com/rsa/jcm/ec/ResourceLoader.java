/*
 * Reads resources through ResourceLoader's class and returns the bytes of each one in the order
 * the names are given. Each stream is copied in 256-byte chunks into a growing buffer. A missing
 * resource, or an IOException while reading, is raised as a CryptoException that carries the
 * resource's name.
 */
package com.rsa.jcm.ec;

import com.rsa.crypto.CryptoException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

//---------------------------------------------------------------------------
// Reads data files that lie on the class path beside the module's classes.
//---------------------------------------------------------------------------

final class ResourceLoader
{
    private ResourceLoader () { }

    //---------------------------------------------------------------------------
    // Returns the bytes of each named resource, in the order given.
    //---------------------------------------------------------------------------

    static byte[][] loadResource (String... names)
    {
        byte[][] contents = new byte [names.length][];
        for (int i = 0; i < names.length; i++)
        {
            // Class.getResourceAsStream resolves a name without a leading slash relative to this
            // class's package, and one with a leading slash from the class path root.
            InputStream in = ResourceLoader.class.getResourceAsStream (names [i]);
            if (in == null)
            {
                throw new CryptoException ("Resource not found: " + names [i]);
            }
            try
            {
                ByteArrayOutputStream out = new ByteArrayOutputStream ();
                byte[] chunk = new byte [256];
                // read returns −1 at end of stream; with a non-empty buffer it blocks until at
                // least one byte is available, so the loop ends only at the end.
                for (int n; (n = in.read (chunk)) > 0; )
                {
                    out.write (chunk, 0, n);
                }
                contents [i] = out.toByteArray ();
                in.close ();
            }
            catch (IOException e)
            {
                // A failure on any name ends the whole call, and resources already read are
                // discarded.
                throw new CryptoException ("Could not read resource " + names [i] + ": " + e.getMessage ());
            }
        }
        return contents;
    }
}
