package com.rsa.jcm.ec;

import com.rsa.crypto.MAC;
import com.rsa.crypto.SecretKey;

//---------------------------------------------------------------------------
// The DualMacFunction class splits the MAC key into two halves, computes a
// MAC with each half and XORs the two results.
//---------------------------------------------------------------------------

public class DualMacFunction extends MacBasedCipher
{
    //---------------------------------------
    // Instance Variables
    //---------------------------------------

    private MAC leftMac;
    private MAC rightMac;

    //---------------------------------------------------------------------------
    // Creates an instance of the dual MAC function.
    //---------------------------------------------------------------------------

    public DualMacFunction (CipherContext context, MAC leftMac, MAC rightMac)
    {
        super (context);

        this.leftMac = leftMac;
        this.rightMac = rightMac;
    }

    //---------------------------------------------------------------------------
    // Calculates the two halves of the dual MAC.
    //---------------------------------------------------------------------------

    @Override
    /* default */ void calculateMac (SecretKey macKey, byte [] data, byte [] sharedData, byte [] output)
    {
        // Derive two new keys from the passed key, each half the size of the key.
        byte [] keyData = macKey.getKeyData();
        // Rounds up, so an odd-length key still gives two equal halves. A 32-byte key gives 16 and
        // 16 with no overlap. A 33-byte key gives 17 and 17, and the middle byte (index 16) is
        // used by both halves.
        int halfBytes = (keyData.length + 1) >> 1;

        KeyMaterial leftKey = new KeyMaterial (context, keyData, 0, halfBytes);
        // Taken from the end of the key, so both half keys have exactly halfBytes bytes.
        KeyMaterial rightKey = new KeyMaterial (context, keyData, keyData.length - halfBytes, halfBytes);

        // Each MAC fills a full output-length buffer of its own. The two buffers are then combined
        // byte by byte.
        byte [] leftOutput = new byte [output.length];
        byte [] rightOutput = new byte [output.length];

        // Generate a MAC for the first key.
        leftMac.init (leftKey);
        applyMac (leftMac, data, sharedData, leftOutput, 0, leftOutput.length);

        // Generate a MAC for the second key.
        rightMac.init (rightKey);
        applyMac (rightMac, data, sharedData, rightOutput, 0, rightOutput.length);

        // Finally, XOR the two MAC values;
        for (int i = 0; i < output.length; i++)
        {
            output [i] = (byte) (leftOutput [i] ^ rightOutput [i]);
        }

        // Wipes the key bytes and both derived half keys once the XOR has been written to output.
        Zeroizer.zeroize (keyData);
        Zeroizer.zeroize (leftKey);
        Zeroizer.zeroize (rightKey);
    }

    //---------------------------------------------------------------------------
    // Clears all sensitive data in the object
    //---------------------------------------------------------------------------

    @Override
    public void clearSensitiveData ()
    {
        leftMac.clearSensitiveData();
        rightMac.clearSensitiveData();
    }

    //---------------------------------------------------------------------------
    // Returns a duplicate copy of the object.
    //---------------------------------------------------------------------------

    @Override
    public Object clone ()
    {
        final DualMacFunction duplicate = (DualMacFunction) super.clone();

        // Deep copies, so the clone and the original never share MAC state or keys.
        duplicate.leftMac = (MAC) Cloner.copy (this.leftMac);
        duplicate.rightMac = (MAC) Cloner.copy (this.rightMac);

        return duplicate;
    }
}
