/*
 * Fetches named values from AlgInputParams with a cast to the expected type. The two-argument
 * forms refuse an absent name, and the three-argument forms fall back to the given default. A
 * value of the wrong type fails the cast with ClassCastException, and byte arrays come back
 * through Cloner.copy.
 */
package com.rsa.jcm.ec;

import com.rsa.crypto.AlgInputParams;
import com.rsa.crypto.InvalidAlgorithmParameterException;

//---------------------------------------------------------------------------
// Reads typed values out of named algorithm parameters.
//---------------------------------------------------------------------------

final class ParamUtil
{
    private ParamUtil () { }

    //---------------------------------------------------------------------------
    // Returns a copy of the required byte array; a missing one is refused.
    //---------------------------------------------------------------------------

    static byte[] getBytes (AlgInputParams params, String name)
    {
        return Cloner.copy ((byte[]) getRequired (params, name));
    }

    static byte[] getBytes (AlgInputParams params, String name, byte[] defaultValue)
    {
        Object value = params.get (name);
        // The default also goes through Cloner.copy, exactly as a stored value would.
        return Cloner.copy ((value == null) ? defaultValue : (byte[]) value);
    }

    //---------------------------------------------------------------------------
    // Returns the required int; a missing one is refused.
    //---------------------------------------------------------------------------

    static int getInt (AlgInputParams params, String name)
    {
        return ((Integer) getRequired (params, name)).intValue ();
    }

    static int getInt (AlgInputParams params, String name, int defaultValue)
    {
        Object value = params.get (name);
        return (value == null) ? defaultValue : ((Integer) value).intValue ();
    }

    private static Object getRequired (AlgInputParams params, String name)
    {
        Object value = params.get (name);
        if (value == null)
        {
            // The message names the missing parameter; for example, it ends in " Missing: keyBits"
            // for the key length that MacBasedCipher.generate asks for.
            throw new InvalidAlgorithmParameterException (ErrorMessages.paramsRequiredMessage + " Missing: " + name);
        }
        return value;
    }
}
