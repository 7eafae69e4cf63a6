package com.rsa.jcm.ec;

import com.rsa.crypto.AlgorithmParams;
import com.rsa.crypto.PrivateKey;
import com.rsa.crypto.PublicKey;
import com.rsa.crypto.SecureRandom;

//---------------------------------------------------------------------------
// The steps that set up an ECIES cipher, called by its init.
//---------------------------------------------------------------------------

interface EciesOperations
{
    // Sets up decryption with the recipient's private key.
    void initPrivate (PrivateKey key);

    // Sets up encryption to the recipient's public key.
    void initPublic (PublicKey key);

    // Takes the optional sharedData1 and sharedData2.
    void setAlgorithmParams (AlgorithmParams params);

    void setRandom (SecureRandom random);
}
