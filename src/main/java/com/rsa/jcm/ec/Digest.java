package com.rsa.jcm.ec;

import com.rsa.crypto.MessageDigest;

//---------------------------------------------------------------------------
// The digest that the password-based schemes run; the same object as the
// API's MessageDigest.
//---------------------------------------------------------------------------

interface Digest extends MessageDigest
{
}
