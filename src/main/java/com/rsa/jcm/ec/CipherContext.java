package com.rsa.jcm.ec;

import java.io.Serializable;

//---------------------------------------------------------------------------
// The context that the module's objects are created in. Objects keep it and
// hand it to the objects they create.
//---------------------------------------------------------------------------

public final class CipherContext implements Serializable
{
    private static final long serialVersionUID = 1L;
}
