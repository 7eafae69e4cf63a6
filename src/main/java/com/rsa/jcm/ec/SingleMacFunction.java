package com.rsa.jcm.ec;

import com.rsa.crypto.MAC;
import com.rsa.crypto.SecretKey;

//---------------------------------------------------------------------------
// The SingleMacFunction class computes a MAC keyed directly with the
// given secret key.
//---------------------------------------------------------------------------

public class SingleMacFunction extends MacBasedCipher
{
    //---------------------------------------
    // Instance Variables
    //---------------------------------------

    private MAC mac;

    //---------------------------------------------------------------------------
    // Creates an instance of the single MAC function.
    //---------------------------------------------------------------------------

    public SingleMacFunction (CipherContext context, MAC mac)
    {
        super (context);

        this.mac = mac;
    }

    //---------------------------------------------------------------------------
    // Calculates the MAC.
    //---------------------------------------------------------------------------

    @Override
    /* default */ void calculateMac (SecretKey sharedSecret, byte [] data, byte [] sharedData, byte [] output)
    {
        // Re-keyed on every call, so a MAC left over from a previous key is never reused.
        mac.init (sharedSecret);
        // The length of output decides how many MAC bytes are produced.
        applyMac (mac, data, sharedData, output, 0, output.length);
    }

    //---------------------------------------------------------------------------
    // Clears all sensitive data in the object
    //---------------------------------------------------------------------------

    @Override
    public void clearSensitiveData ()
    {
        // Only the MAC holds key material. This object keeps nothing else that needs clearing.
        mac.clearSensitiveData();
    }

    //---------------------------------------------------------------------------
    // Returns a duplicate copy of the object.
    //---------------------------------------------------------------------------

    @Override
    public Object clone ()
    {
        final SingleMacFunction duplicate = (SingleMacFunction) super.clone();

        // The clone gets its own MAC, so initializing one copy never changes the other.
        duplicate.mac = (MAC) Cloner.copy (this.mac);

        return duplicate;
    }
}
