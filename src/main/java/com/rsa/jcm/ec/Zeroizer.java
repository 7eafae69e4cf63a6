/*
 * Overwrites key material and intermediate values in place. The typed overloads fill byte, int or
 * char arrays with zeros. The Object overload dispatches on the runtime type: it calls
 * clearSensitiveData on SensitiveData objects, zeros primitive arrays, and descends into object
 * arrays.
 */
package com.rsa.jcm.ec;

import com.rsa.crypto.SensitiveData;

import java.util.Arrays;

//---------------------------------------------------------------------------
// Overwrites sensitive values. Every method accepts null and then does
// nothing.
//---------------------------------------------------------------------------

final class Zeroizer
{
    private Zeroizer () { }

    static void zeroize (byte[] data)
    {
        if (data != null)
        {
            Arrays.fill (data, (byte) 0);
        }
    }

    static void zeroize (int[] data)
    {
        if (data != null)
        {
            Arrays.fill (data, 0);
        }
    }

    static void zeroize (char[] data)
    {
        if (data != null)
        {
            Arrays.fill (data, '\0');
        }
    }

    //---------------------------------------------------------------------------
    // Clears a SensitiveData object or a primitive array; an array of objects
    // or of arrays is cleared element by element.
    //---------------------------------------------------------------------------

    static void zeroize (Object object)
    {
        // SensitiveData is tested first, so such an object clears itself by its own method.
        if (object instanceof SensitiveData)
        {
            ((SensitiveData) object).clearSensitiveData ();
        }
        else if (object instanceof byte[])
        {
            // The cast selects the typed overload, so this does not recurse back into the Object
            // version.
            zeroize ((byte[]) object);
        }
        else if (object instanceof int[])
        {
            zeroize ((int[]) object);
        }
        else if (object instanceof char[])
        {
            zeroize ((char[]) object);
        }
        else if (object instanceof Object[])
        {
            // Nested arrays are cleared to any depth. Elements that are null, or of any other type
            // such as long[] or String, are passed over silently.
            for (Object element : (Object[]) object)
            {
                zeroize (element);
            }
        }
    }
}
