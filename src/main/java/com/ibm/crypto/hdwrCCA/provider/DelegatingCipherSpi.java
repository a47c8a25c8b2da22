/*
 * Forwards every engine call to one Cipher that Cipher.getInstance picks, by the providers'
 * preference order, for the algorithm string a subclass gives. The mode and padding setters only
 * check their argument and forward nothing, so the wrapped cipher's behaviour is fixed by that
 * string when the object is built. Results, IV and parameters come straight from the wrapped
 * cipher.
 */
package com.ibm.crypto.hdwrCCA.provider;

import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.CipherSpi;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.ShortBufferException;

/**
 * A CipherSpi that hands its work to the installed software provider's cipher of the same name (the
 * password-based ciphers that KeyProtector and KeyProtector2 seal with), in CBC mode with PKCS5Padding.
 */
abstract class DelegatingCipherSpi extends CipherSpi {

    private final Cipher cipher;

    DelegatingCipherSpi(String algorithm) throws NoSuchAlgorithmException, NoSuchPaddingException {
        // A failed look-up throws out of the constructor as NoSuchAlgorithmException or
        // NoSuchPaddingException.
        cipher = Cipher.getInstance(algorithm);
    }

    /**
     * Any mode but CBC, in any letter case, is refused; CBC itself is not passed on to the wrapped
     * cipher.
     */
    protected void engineSetMode(String mode) throws NoSuchAlgorithmException {
        if (!mode.equalsIgnoreCase("CBC")) {
            throw new NoSuchAlgorithmException("Invalid cipher mode: " + mode);
        }
    }

    protected void engineSetPadding(String padding) throws NoSuchPaddingException {
        if (!padding.equalsIgnoreCase("PKCS5Padding")) {
            throw new NoSuchPaddingException("Invalid padding: " + padding);
        }
    }

    protected int engineGetBlockSize() {
        return cipher.getBlockSize();
    }

    protected int engineGetOutputSize(int inputLen) {
        return cipher.getOutputSize(inputLen);
    }

    /**
     * The wrapped cipher's IV is returned without a further copy here.
     */
    protected byte[] engineGetIV() {
        return cipher.getIV();
    }

    protected AlgorithmParameters engineGetParameters() {
        return cipher.getParameters();
    }

    /**
     * Unlike the spec overload below, this overload passes a null random on as given.
     */
    protected void engineInit(int opmode, Key key, SecureRandom random) throws InvalidKeyException {
        cipher.init(opmode, key, random);
    }

    /** Without a random (KeyProtector2.seal gives none), a default SecureRandom (for a new IV). */
    protected void engineInit(int opmode, Key key, AlgorithmParameterSpec params, SecureRandom random)
            throws InvalidKeyException, InvalidAlgorithmParameterException {
        cipher.init(opmode, key, params, random != null ? random : new SecureRandom());
    }

    protected void engineInit(int opmode, Key key, AlgorithmParameters params, SecureRandom random)
            throws InvalidKeyException, InvalidAlgorithmParameterException {
        cipher.init(opmode, key, params, random);
    }

    /**
     * Cipher.update returns null when the input does not yet produce output, and that null is
     * returned as is.
     */
    protected byte[] engineUpdate(byte[] input, int offset, int len) {
        return cipher.update(input, offset, len);
    }

    protected int engineUpdate(byte[] input, int offset, int len, byte[] output, int outputOffset)
            throws ShortBufferException {
        return cipher.update(input, offset, len, output, outputOffset);
    }

    /**
     * Cipher.doFinal leaves the wrapped cipher reset to its last init, so this object can be used
     * again without a new init.
     */
    protected byte[] engineDoFinal(byte[] input, int offset, int len)
            throws IllegalBlockSizeException, BadPaddingException {
        return cipher.doFinal(input, offset, len);
    }

    protected int engineDoFinal(byte[] input, int offset, int len, byte[] output, int outputOffset)
            throws ShortBufferException, IllegalBlockSizeException, BadPaddingException {
        return cipher.doFinal(input, offset, len, output, outputOffset);
    }
}
