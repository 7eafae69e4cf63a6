/*
 * Holds fixed error message strings shared across the module; as interface fields they are
 * implicitly public, static and final, and any class can read them directly or by implementing the
 * interface.
 */
package com.rsa.jcm.ec;

//---------------------------------------------------------------------------
// Defines the constant strings containing error messages shared by the
// classes of the Java Crypto Module.
//---------------------------------------------------------------------------

public interface ErrorMessages
{
    //----------------------------------------
    // Error messages used throughout the Java Crypto Module.
    //----------------------------------------
    static final String uninitializedMessage = "Object has not been initialized.";
    /**
     * The messages contain no format placeholders, so the caller must concatenate any detail.
     */
    static final String noParamsAllowedMessage = "Algorithm does not accept parameters.";
    static final String paramsRequiredMessage = "Algorithm parameters required.";
    static final String invalidParamsMessage = "Parameters object invalid for algorithm.";
    static final String invalidKeyMessage = "Key invalid for algorithm.";
    /**
     * This and the next message end in "of type " so that the caller can append the expected key
     * type, whereas the EC and RSA variants below are complete sentences.
     */
    static final String publicKeyTypeMessage = "Expected public key of type ";
    static final String privateKeyTypeMessage = "Expected private key of type ";
    static final String ecPublicKeyMessage = "Expected public key of type EC.";
    static final String ecPrivateKeyMessage = "Expected private key of type EC.";
    static final String rsaPublicKeyMessage = "Expected public key of type RSA.";
    static final String rsaPrivateKeyMessage = "Expected private key of type RSA.";
    static final String invalidKeyLengthMessage = "Invalid key length.";
    static final String invalidAlgorithmMessage = "Invalid algorithm specified.";
}
