package com.rsa.jcm.ec;

import com.rsa.crypto.AlgorithmParams;
import com.rsa.crypto.JCMCloneable;
import com.rsa.crypto.Key;
import com.rsa.crypto.SensitiveData;

//---------------------------------------------------------------------------
// A block cipher: transforms one block at a time with the key schedule that
// init builds. Mode 1 sets it up for encryption.
//---------------------------------------------------------------------------

public interface BlockCipher extends JCMCloneable, SensitiveData
{
    void init (int mode, Key key, AlgorithmParams params);

    int encryptBlock (byte[] input, int inputOffset, byte[] output, int outputOffset);

    int decryptBlock (byte[] input, int inputOffset, byte[] output, int outputOffset);

    String getAlg ();

    int getBlockSize ();

    void reInit (AlgorithmParams params);
}
