package com.rsa.jcm.ec;

//---------------------------------------------------------------------------
// The callbacks through which CtrModeEngine drives an authenticated mode:
// the keystream, the hash over AAD and data, and the tag.
//---------------------------------------------------------------------------

interface AuthenticatedMode
{
    // XORs the input with the keystream into the output; returns the bytes written.
    int processBytes (byte [] input, int inOffset, int inLength, byte [] output, int outOffset);

    // Hashes AAD, ciphertext and the length block alike.
    void hashAad (byte [] aad, int offset, int length);

    // Pads and hashes the last partial AAD block; called once, before the first data.
    void finishAad ();

    // Pads and hashes the last partial ciphertext block.
    void finishData ();

    // Writes the length field for a byte count into output.
    void encodeBitLength (long byteLength, byte [] output, int outputOffset, int tagLength);

    // Writes the tag over everything hashed so far.
    void computeTag (byte [] output, int outputOffset);

    boolean usesPadding ();
}
