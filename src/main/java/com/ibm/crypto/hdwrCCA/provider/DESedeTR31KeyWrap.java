/*
 * Wraps a DES or DESede key into a key block under a DESede key-encrypting key. It also unwraps
 * such a block back into a DES or DESede key object, handing tokens or labels to native calls on
 * one shared library object. An engineInit overload must run first: it validates the mode, key and
 * optional CCAAlgorithmParameterSpec through checkInitParams, then records the wrap or unwrap
 * state, the key-encrypting key, the usage, the key type, the label and any optional data blocks.
 * engineWrap turns the optional data blocks into one byte buffer through collectOptionalData,
 * builds a keyword rule array from the usage and calls the native export routine; engineUnwrap
 * builds its own rule array and calls the native import routine. Each of the three native results
 * is checked by its return code, and message and trace text is taken from a string table decoded
 * once in the static initializer.
 */
package com.ibm.crypto.hdwrCCA.provider;

import com.ibm.misc.Debug;
import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.InvalidParameterException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidParameterSpecException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;

import com.ibm.crypto.hdwrCCA.provider.SymmetricKeyConstants.KeyType;
import com.ibm.crypto.hdwrCCA.provider.SymmetricKeyConstants.KeyUsage;

/**
 * State set by the last init call persists across later wrap or unwrap calls, so one instance
 * serves one mode until it is initialized again.
 */
public final class DESedeTR31KeyWrap
    extends SymmetricKeyWrap
{
    /**
     * Shared by all instances and used for every native call; created in the static initializer
     * once the string table is filled.
     */
    private static final HIKM nativeLib;

    /**
     * The length (in bytes) of a single length DES key.
     */
    private static final int DES_KEY_LENGTH = 16;

    /**
     * Key field length passed to the export call for a DESedeKey; engineGetOutputSize also doubles
     * it to 64 for unwrap, matching the size of engineUnwrap's result buffer.
     */
    private static final int DESEDE_KEY_LENGTH = 32;

    //
    // Instance data - private
    //

    private CipherState             cipherState = CipherState.UNINITIALIZED  ;
    /**
     * The key-encrypting key from the last init; engineWrap and engineUnwrap cast it to DESedeKey,
     * which cannot fail because both init paths reject any other key type.
     */
    private Key                     key         = null                       ;

    /**
     * Decides where an unwrapped key ends up: when it equals KeyType.CKDS, engineUnwrap stores the
     * key under label and returns a key that refers to that label.
     */
    private KeyType                 keyType     = DEFAULT_KEY_TYPE           ;
    /**
     * Label used only when an unwrapped key is stored for the CKDS key type; stays null when no
     * spec supplied one.
     */
    private String                  label       = null                       ;
    /**
     * Null only before the first init; every init path leaves it non-null, which lets wrap and
     * unwrap call equals on it directly.
     */
    private KeyUsage                keyUsage    = null                       ;

    /**
     * Number of optional data blocks accepted at init; zero makes engineWrap skip
     * collectOptionalData and send an empty optional data buffer.
     */
    private int                     optionalDataCount = 0                    ;
    /**
     * Blocks taken from the spec once all their IDs passed validation; read by collectOptionalData
     * in index order.
     */
    private TR31OptionalDataBlock[] optionalDataBlocks = null                ;

    /**
     * Concatenated optional data produced by collectOptionalData for the current wrap and passed
     * as-is to the native export call.
     */
    private byte[]                  optionalData = null;
    /**
     * Valid length of optionalData as reported by the last native optional-data call; becomes the
     * optional data length argument of the export call.
     */
    private int                     dataLength = 0;


    //
    // Constructor
    //
    public DESedeTR31KeyWrap()
    {
        super();
        if  ( debug != null ){debug.entry(Debug.TYPE_FINE, className, strings[148]);}
        IBMJCECCA.ensureInitialized();
        // Construction is refused with a SecurityException when the provider does not report this
        // class as verified, so no instance exists without passing this check.
        if (!IBMJCECCA.isClassVerified(this.getClass()))
        {
            SecurityException ex =
                new SecurityException(strings[106]);
            if (debug != null)
            {
                debug.exception(Debug.TYPE_PUBLIC, className, strings[103], ex);
                debug.exit(Debug.TYPE_FINE, className, strings[103]);
            }

            throw ex;
        }
        if  ( debug != null ){debug.exit(Debug.TYPE_FINE, className, strings[103]);}
        return;
    }

    @Override
    protected int engineGetBlockSize()
    {
        // Always throws: this cipher only wraps and unwraps, so callers asking for a block size
        // get an UnsupportedOperationException instead of a value.
        UnsupportedOperationException ex =
            new UnsupportedOperationException(strings[96]);
        if (debug != null)
        {
            debug.entry(Debug.TYPE_FINE, className, strings[23]);
            debug.exception(Debug.TYPE_PUBLIC, className, strings[55], ex);
            debug.exit(Debug.TYPE_FINE, className, strings[55]);
        }
        throw ex;
    }

    @Override
    protected int engineGetOutputSize(int keyLength)
    {
        if (debug != null) { debug.entry(Debug.TYPE_FINE, className, strings[94], keyLength); }

        // The keyLength argument is not used. In wrap mode, or before any init, the answer is the
        // fixed size of engineWrap's native result buffer; in unwrap mode it is 32 * 2 = 64, the
        // size of engineUnwrap's result buffer.
        int len = 9992;
        if (CipherState.UNWRAP == cipherState) len = DESedeTR31KeyWrap.DESEDE_KEY_LENGTH * 2;

        if (debug != null) { debug.exit(Debug.TYPE_FINE, className, strings[50], len); }
        return len;
    }

    @Override
    protected int engineGetKeySize(Key key)
    {
        if (debug != null)
        {
            debug.entry(Debug.TYPE_FINE, className, strings[27], key);
        }

        // The key argument is not consulted; the result is the JCE policy's maximum allowed key
        // length for the algorithm named by the table entry, and 128 is kept if that algorithm is
        // unknown.
        int keyLength = 128;
        try { keyLength = Cipher.getMaxAllowedKeyLength(strings[138]); }
        catch (NoSuchAlgorithmException ex)
        {
            if (debug != null)
            {
                debug.exception(Debug.TYPE_PUBLIC, className, strings[119], ex);
            }
        }
        if (debug != null)
        {
            debug.exit(Debug.TYPE_FINE, className, strings[119], keyLength);
        }
        return keyLength;
    }

    @Override
    protected void engineInit( final int      opmode,
                               final Key      key,
                               final java.security.SecureRandom random )
        throws InvalidKeyException
    {
        if  ( debug != null ){Object[] args = {opmode, key, random};
        debug.entry(Debug.TYPE_FINE, className, strings[71], args);}
        // Mode and key checks still run with a null spec and can throw; only the spec checks are
        // skipped.
        try { checkInitParams(opmode, key, null); }

        //
        // no parameters are given, so no InvalidAlgorithmParameterException is expected
        //
        catch ( final InvalidAlgorithmParameterException ex ) {}

        //
        // Ensure the key is a DESedeKey object
        //
        if ( !(key instanceof DESedeKey) )
        {
            // Raised for every key that is not a DESedeKey, DESKey included, because the
            // key-encrypting key is later cast to DESedeKey.
            InvalidKeyException ex =
                new InvalidKeyException(strings[122]);
            if (debug != null)
            {
                debug.exception(Debug.TYPE_PUBLIC, className, strings[7], ex);
                debug.exit(Debug.TYPE_FINE, className, strings[7]);
            }

            throw ex;
        }

        //
        // Initialize ourselves for a wrap or unwrap
        //
        cipherState = (Cipher.WRAP_MODE == opmode)
                      ? CipherState.WRAP
                      : CipherState.UNWRAP  ;

        // checkInitParams lets only WRAP_MODE and UNWRAP_MODE reach this point, so the ternary
        // above maps them exactly. Every per-operation field is reset below so nothing from an
        // earlier init survives a re-init.
        this.key         = key                        ;

        // Without a spec, usage defaults to OP_CIPHER, key type to DEFAULT_KEY_TYPE, and no label
        // or optional data blocks are used.
        this.keyUsage    = KeyUsage.OP_CIPHER         ;
        this.keyType     = DEFAULT_KEY_TYPE           ;
        this.label       = null                       ;
        this.optionalDataCount = 0                    ;
        // A zero-length array rather than null, so code walking the blocks simply finds none.
        this.optionalDataBlocks = new TR31OptionalDataBlock[optionalDataCount];
        this.optionalData = null;
        this.dataLength = 0;

        if  ( debug != null ){debug.exit(Debug.TYPE_FINE, className, strings[7]);}
        return;

    } // end method engineInit


    @Override
    protected void engineInit( final int                     opmode,
                               final Key                     key,
                               final AlgorithmParameterSpec  spec,
                               final java.security.SecureRandom random )
        throws InvalidKeyException,
               InvalidAlgorithmParameterException
    {
        if  ( debug != null ){Object[] args = {opmode, key, spec, random};
        debug.entry(Debug.TYPE_FINE, className, strings[11], args);}
        //
        // Verify the initialization parameters are valid
        //
        checkInitParams(opmode, key, spec);

        //
        // Ensure the key is a DESedeKey object
        //
        if ( !(key instanceof DESedeKey) )
        {
            // Raised for every key that is not a DESedeKey, because engineWrap and engineUnwrap
            // cast the stored key to that type.
            InvalidKeyException ex =
                new InvalidKeyException(strings[143]);
            if (debug != null)
            {
                debug.exception(Debug.TYPE_PUBLIC, className, strings[16], ex);
                debug.exit(Debug.TYPE_FINE, className, strings[16]);
            }

            throw ex;
        }

        //
        // Initialize ourselves for a wrap or unwrap
        //
        cipherState = (Cipher.WRAP_MODE == opmode)
                      ? CipherState.WRAP
                      : CipherState.UNWRAP  ;

        // Fields are reset to the no-spec defaults first, so a spec that leaves a value out falls
        // back to the same defaults as the other init overload.
        this.key             = key            ;
        this.keyType         = DEFAULT_KEY_TYPE;
        this.label           = null           ;
        this.keyUsage        = KeyUsage.OP_CIPHER;
        this.optionalDataCount = 0            ;
        this.optionalDataBlocks = new TR31OptionalDataBlock[optionalDataCount];
        this.optionalData = null              ;
        this.dataLength = 0                   ;

        // The cast cannot fail: checkInitParams has already thrown for any non-null spec that is
        // not a CCAAlgorithmParameterSpec.
        CCAAlgorithmParameterSpec ccaAlgParams =
            (CCAAlgorithmParameterSpec)spec;

        if (ccaAlgParams != null)
        {
            // Converts the spec's hardware type byte to a KeyType, passing the default just
            // assigned as the second argument.
            byte keyType   = ccaAlgParams.getHwType()  ;
            this.keyType   = KeyType.fromHwType(keyType, this.keyType);

            this.label     = ccaAlgParams.getLabel()   ;
            this.keyUsage  = ccaAlgParams.getKeyUsage();
            // A spec without usage keeps the OP_CIPHER default, so keyUsage is non-null after
            // every successful init.
            if (null == this.keyUsage)
            {
                this.keyUsage = KeyUsage.OP_CIPHER;
            }

            TR31OptionalDataBlock[] optionalDataBlocks = ccaAlgParams.getTR31OptionalDataBlocks();
            if (null != optionalDataBlocks)
            {
                // The count is taken from the spec array before validation; the blocks themselves
                // are stored only if every ID passes.
                this.optionalDataCount = optionalDataBlocks.length;

                // Every block is checked before anything is thrown, so one exception names all bad
                // IDs with their block indexes. Example: IDs "AB", null and "XYZ" give errCount 2
                // and a message naming blocks 1 and 2, with the separator entry between the two.
                int errCount = 0;
                StringBuilder errMsg = new StringBuilder();
                for (int block = 0; block < this.optionalDataCount; block++)
                {
                    String id = optionalDataBlocks[block].getOptDataID();

                    int len = 0;
                    // A null ID counts as length 0 and is reported like any other ID that is not
                    // exactly two characters.
                    if (null != id)
                    {
                        len = id.length();
                    }
                    if (2 != len)
                    {
                        // optional data IDs must be two characters long
                        if (0 < errCount)
                        {
                            errMsg.append(strings[129]);
                        }
                        errMsg.append(id);
                        errMsg.append(strings[101]);
                        errMsg.append(block);
                        errMsg.append("");
                        errCount++;
                    }
                }

                if (0 < errCount)
                {
                    String errMsgStr = errMsg.toString();
                    InvalidParameterException ex = null;
                    // The message prefix differs for a single error and for several; errCount is
                    // at least 1 here, so one of the two branches always creates ex.
                    if (1 < errCount)
                    {
                        ex = new InvalidParameterException(strings[121] + errMsgStr);
                    }
                    else if (1 == errCount)
                    {
                        ex = new InvalidParameterException(strings[5] + errMsgStr);
                    }
                    if (debug != null)
                    {
                        debug.exception(Debug.TYPE_PUBLIC, className, strings[16], ex);
                        debug.exit(Debug.TYPE_FINE, className, strings[16]);
                    }
                    throw ex;
                }

                // The array returned by the spec is stored directly and read later by
                // collectOptionalData.
                this.optionalDataBlocks = optionalDataBlocks;
            }
        }
        if  ( debug != null ){debug.exit(Debug.TYPE_FINE, className, strings[16]);}
        return;

    } // end method engineInit

    @Override
    protected void engineInit( final int                        opmode,
                               final Key                        key,
                               final AlgorithmParameters        params,
                               final java.security.SecureRandom random )
        throws InvalidKeyException,
               InvalidAlgorithmParameterException
    {
        if  ( debug != null ){Object[] args = {opmode, key, params, random};
        debug.entry(Debug.TYPE_FINE, className, strings[40], args);}
        CCAAlgorithmParameterSpec finalSpec = null;
        //
        // Extract the parameter spec object representing the given
        // algorithm parameters
        //
        if (params != null)
        {
            // Only parameters convertible to a CCAAlgorithmParameterSpec are accepted; a
            // conversion failure is rethrown with the original exception attached as its cause.
            try { finalSpec = params.getParameterSpec(CCAAlgorithmParameterSpec.class); }
            catch (InvalidParameterSpecException ipsEx)
            {
                InvalidAlgorithmParameterException ex =
                    new InvalidAlgorithmParameterException( strings[21], ipsEx );
                if (debug != null)
                {
                    debug.exception(Debug.TYPE_PUBLIC, className, strings[43], ex);
                    debug.exit(Debug.TYPE_FINE, className, strings[43]);
                }

                throw ex;
            }
        }
        // Null params become a null spec, so this overload then behaves like the spec overload
        // without a spec and uses the default usage and key type.
        engineInit( opmode, key, finalSpec, random )  ;

        if  ( debug != null ){debug.exit(Debug.TYPE_FINE, className, strings[43]);}
        return;
    } // end method engineInit

    @Override
    protected byte[] engineWrap(Key key)
        throws InvalidKeyException
    {
        if  ( debug != null ){debug.entry(Debug.TYPE_FINE, className, strings[46], key);
        // The static encoder is created only when tracing, and every later use of it sits inside a
        // debug check.
        encoder    = new Base64Encoder();}
        //
        // If parameter was null, complain now.
        //
        if ( key == null )
        {
            NullPointerException ex =
                new NullPointerException(strings[61]);
            if (debug != null)
            {
                debug.exception(Debug.TYPE_PUBLIC, className, strings[82], ex);
                debug.exit(Debug.TYPE_FINE, className, strings[82]);
            }
            throw ex;
        }

        //
        // Reject keys in an unsupported format
        //
        if ( key.getFormat().equals( strings[69] ) )
        {
            // Keys whose format equals this table entry are refused before the state check, so
            // this error wins even on an uninitialized instance.
            InvalidKeyException ex =
                new InvalidKeyException(strings[110]);
            if (debug != null)
            {
                debug.exception(Debug.TYPE_PUBLIC, className, strings[82], ex);
                debug.exit(Debug.TYPE_FINE, className, strings[82]);
            }
            throw ex;
        }

        //
        // Verify we've been initialized for wrapping
        if (cipherState != CipherState.WRAP)
        {
            // A wrap on an instance initialized for unwrap, or never initialized, fails here
            // before any native work is done.
            IllegalStateException ex =
                new IllegalStateException(strings[97]);
            if (debug != null)
            {
                debug.exception(Debug.TYPE_PUBLIC, className, strings[82], ex);
                debug.exit(Debug.TYPE_FINE, className, strings[82]);
            }
            throw ex;
        }

        // keyLength becomes the key field length for the native call. wrapKeyBytes becomes what
        // identifies the key: its label, formatted and encoded, when the key's format matches the
        // label entry, otherwise its raw token.
        int    keyLength;
        byte[] wrapKeyBytes;

        // get the key length and the label or token of the key we are wrapping

        if (key instanceof DESKey)
        {
            // DESKey is tested before DESedeKey, so a key object that is both is treated as a
            // DESKey with length 16.
            DESKey singleLenKey = (DESKey)key   ;
            keyLength = DES_KEY_LENGTH          ;
            if (singleLenKey.getFormat().equalsIgnoreCase(strings[114]))
            {
                wrapKeyBytes = ByteStringCodec.encodeString(String.format(strings[66], singleLenKey.getLabelString()));
            }
            else
            {
                wrapKeyBytes = singleLenKey.getToken()  ;
            }
        }
        else if (key instanceof DESedeKey)
        {
            DESedeKey doubleLenKey = (DESedeKey)key      ;
            keyLength = DESEDE_KEY_LENGTH                ;
            if (doubleLenKey.getFormat().equalsIgnoreCase(strings[114]))
            {
                wrapKeyBytes = ByteStringCodec.encodeString(String.format(strings[66], doubleLenKey.getLabelString()));
            }
            else
            {
                wrapKeyBytes = doubleLenKey.getToken()  ;
            }
        }
        else
        {
            // Only DESKey and DESedeKey instances can be wrapped; any other key type reaches this
            // exception.
            InvalidKeyException ex =
                new InvalidKeyException(strings[30]);
            if (debug != null)
            {
                debug.exception(Debug.TYPE_PUBLIC, className, strings[82], ex);
                debug.exit(Debug.TYPE_FINE, className, strings[82]);
            }
            throw ex;
        }

        // Optional data must be collected before optionalDataLength is built below, because that
        // holder is created from this.dataLength, which collectOptionalData sets. Without blocks,
        // dataLength stays at the 0 set by init.
        if (0 < this.optionalDataCount)
        {
            collectOptionalData();
        }
        else
        {
            this.optionalData = new byte[0];
        }

        // These holders carry values into the native call and are read back with getValue
        // afterwards; return and reason codes start at 0.
        final hikmNativeInteger optionalDataLength = new hikmNativeInteger(this.dataLength);
        final hikmNativeInteger returnCode             = new hikmNativeInteger(0);
        final hikmNativeInteger reasonCode       = new hikmNativeInteger(0);
        byte[] exitData                           = new byte[0];
        final hikmNativeInteger exitDataLength    = new hikmNativeInteger(0);

        // The rule array is a concatenation of keyword strings, and usageCount must equal the
        // number appended. Both branches append four: the leading entry, then either two entries
        // for OP_CIPHER or OP_DATA or a usage entry plus an exporter-or-other entry, and finally
        // the closing entry.
        int    usageCount                       = 0                              ;
        StringBuilder usageBuilder              = new StringBuilder()            ;

        usageBuilder.append(strings[13]);
        usageCount++;
        if (  (keyUsage.equals(KeyUsage.OP_CIPHER))
            ||(keyUsage.equals(KeyUsage.OP_DATA  )) )
        {
            usageBuilder.append(strings[99]);
            usageCount++;
            usageBuilder.append(strings[22]);
            usageCount++;
        }
        else
        {
            usageBuilder.append(strings[54]);
            usageCount++;
            if ( keyUsage.equals(KeyUsage.OP_EXPORTER) )
            {
                usageBuilder.append(strings[118]);
                usageCount++;
            }
            else
            {
                usageBuilder.append(strings[111]);
                usageCount++;
            }
        }
        usageBuilder.append(strings[62]);
        usageCount++;

        final String keyUsageString = usageBuilder.toString();
        // The whole keyword string is encoded as one byte array, and the native call separates the
        // keywords using ruleArrayCount.
        byte[] ruleArray        = ByteStringCodec.encodeString(keyUsageString);

        final hikmNativeInteger ruleArrayCount = new hikmNativeInteger(usageCount);
        // The key version entry and the empty unwrap key-encrypting key are fixed inputs to every
        // export call.
        byte[] keyVersionNumber                 = ByteStringCodec.encodeString(strings[144]);
        final hikmNativeInteger keyFieldLength = new hikmNativeInteger( keyLength );

        final hikmNativeInteger sourceKeyLength     = new hikmNativeInteger( wrapKeyBytes.length );

        final byte[] unwrapKek = new byte[0];
        final hikmNativeInteger unwrapKekLength = new hikmNativeInteger( unwrapKek.length );

        // The key-encrypting key is identified the same way as the key being wrapped: a formatted
        // label when its format matches the label entry, otherwise its token.
        byte[] kekToken;
        DESedeKey ourKey = (DESedeKey) this.key;
        if (ourKey.getFormat().equalsIgnoreCase(strings[114]))
        {
            kekToken = ByteStringCodec.encodeString(String.format(strings[66], ourKey.getLabelString()));
        }
        else
        {
            kekToken = ourKey.getToken();
        }

        final hikmNativeInteger kekTokenLength = new hikmNativeInteger( kekToken.length );

        // The native call writes the key block into this fixed buffer and reports the number of
        // bytes it used through resultLength.
        byte[] resultBuffer                   = new byte[9992];
        final hikmNativeInteger resultLength  = new hikmNativeInteger( resultBuffer.length );

        // at this point in the code, wrapKeyBytes is the token/label of the key as appropriate.

        if ( null != debug )
        {
            // Trace only: each binary input is Base64 encoded and the full parameter list is
            // logged at the finest level, with a placeholder for empty optional data.
            String ruleArrayString = encoder.encodeBuffer(ruleArray);
            String keyVersionString = encoder.encodeBuffer(keyVersionNumber);
            String openKeyTokenString = encoder.encodeBuffer(wrapKeyBytes);
            String unwrapKekString = strings[130];
            String kekTokenString = encoder.encodeBuffer(kekToken);
            String optionalDataString = strings[130];
            if ((null != this.optionalData) && (0 < this.optionalData.length))
            {
                optionalDataString = encoder.encodeBuffer(this.optionalData);
            }
            String dbgString = strings[81] +
                               returnCode.getValue() +
                               strings[123] +
                               reasonCode.getValue() +
                               strings[141] +
                               ruleArrayCount.getValue() +
                               strings[102] +
                               ruleArrayString +
                               strings[24] +
                               keyVersionString +
                               strings[116] +
                               keyFieldLength.getValue() +
                               strings[139] +
                               sourceKeyLength.getValue() +
                               strings[83] +
                               openKeyTokenString +
                               strings[29] +
                               unwrapKekLength.getValue() +
                               strings[15] +
                               unwrapKekString +
                               strings[38] +
                               kekTokenLength.getValue() +
                               strings[98] +
                               kekTokenString +
                               strings[49] +
                               optionalDataLength.getValue() +
                               strings[33] +
                               optionalDataString +
                               strings[44] +
                               resultLength.getValue() +
                               "\n";
            debug.text(Debug.TYPE_FINEST, className, strings[82], dbgString);
        }

        try
        {
            // Arguments follow the native signature order. A Java exception from the call is
            // rethrown as a RuntimeException whose message contains the original exception's text,
            // without chaining it as the cause.
            nativeLib.CSNBT31XJ(returnCode,
                                reasonCode,
                                exitDataLength,
                                exitData,
                                ruleArrayCount,
                                ruleArray,
                                keyVersionNumber,
                                keyFieldLength,
                                sourceKeyLength,
                                wrapKeyBytes,
                                unwrapKekLength,
                                unwrapKek,
                                kekTokenLength,
                                kekToken,
                                optionalDataLength,
                                optionalData,
                                resultLength,
                                resultBuffer);
        }
        catch (Exception ex)
        {
            if (debug != null) { debug.exception(Debug.TYPE_PUBLIC, className, strings[82], ex); }
            throw new RuntimeException(strings[124] + ex);
        }
        if (debug != null) { debug.text(Debug.TYPE_FINE, className, strings[82], strings[120] + returnCode.getValue() + strings[86] + reasonCode.getValue()); }
        // Only the first resultLength bytes are meaningful, so exactly that many are copied; a
        // reported length of 80 gives an 80-byte result. The copy happens before the return code
        // is checked.
        int newSize = resultLength.getValue();
        final byte[] returnBuffer = new byte[newSize];
        for (int i = 0; i < newSize; i++)
        {
            returnBuffer[i] = resultBuffer[i];
        }

        if ( null != debug )
        {
            // Trace only: exit data and the key block are encoded only when non-empty, otherwise
            // the placeholder entry is shown.
            String exitDataString = strings[130] ;
            if (0 < exitDataLength.getValue())
            {
                exitDataString = encoder.encodeBuffer(exitData);
            }
            String keyBlockString = strings[130];
            if (0 < newSize)
            {
                keyBlockString = encoder.encodeBuffer(returnBuffer);
            }
            String dbgString = strings[113] +
                               returnCode.getValue() +
                               strings[146] +
                               reasonCode.getValue() +
                               strings[133] +
                               exitDataLength.getValue() +
                               strings[73] +
                               exitDataString +
                               strings[137] +
                               newSize +
                               strings[32] +
                               keyBlockString +
                               "\n";
            debug.text(Debug.TYPE_FINEST, className, strings[82], dbgString);
        }

        //
        // Now validate the return values
        //
        // if the wrap produced something bad, throw an exception
        if ( 0 !=  returnCode.getValue() )
        {
            // Any non-zero return code fails the wrap, and the exception carries both return and
            // reason codes; a zero return code is accepted whatever the reason code.
            JCECCARuntimeException ex =
                new JCECCARuntimeException(
                        1,
                        strings[136],
                        strings[100] + returnCode.getValue() + strings[6] + reasonCode.getValue(),
                        returnCode.getValue(),
                        reasonCode.getValue() );

            if (debug != null)
            {
                debug.exception(Debug.TYPE_PUBLIC, className, strings[82], ex);
                debug.exit(Debug.TYPE_PUBLIC, className, strings[82]);
            }
            throw ex;
        }

        if (debug != null) { debug.exit(Debug.TYPE_FINE, className, strings[82], returnBuffer); }
        return returnBuffer;
    } // end method engineWrap

    @Override
    protected Key engineUnwrap( final byte[]             wrappedKey,
                                final String             wrappedKeyAlgorithm,
                                final int                wrappedKeyType )
        throws InvalidKeyException
    {
        if  ( debug != null ){Object[] args = {wrappedKey, wrappedKeyAlgorithm, wrappedKeyType};
        debug.entry(Debug.TYPE_FINE, className, strings[127], args);
        encoder = new Base64Encoder();
        }

        // Kept for the final algorithm test, which chooses between building a DESKey and a
        // DESedeKey.
        String unwrapKeyAlgorithm = wrappedKeyAlgorithm;

        // Fresh holders for each call; the native call updates them and they are read back with
        // getValue.
        hikmNativeInteger returnCode       = new hikmNativeInteger(0);
        hikmNativeInteger reasonCode = new hikmNativeInteger(0);
        byte[] exitData               = new byte[0];
        hikmNativeInteger exitDataLength = new hikmNativeInteger(0);

        // Verify that the caller hasn't passed in an empty or null key.
        if ( wrappedKey == null )
        {
            // A null array fails with a NullPointerException before the algorithm, type or state
            // is checked.
            NullPointerException ex =
                new NullPointerException(strings[48]);

            if (debug != null)
            {
                debug.exception(Debug.TYPE_PUBLIC, className, strings[74], ex);
                debug.exit(Debug.TYPE_FINE, className, strings[74]);
            }
            throw ex;
        }
        // An empty array is refused as an invalid key rather than being passed to the native call.
        if ( 0 == wrappedKey.length )
        {
            InvalidKeyException ex =
                new InvalidKeyException(strings[76]);
            if (debug != null)
            {
                debug.exception(Debug.TYPE_PUBLIC, className, strings[74], ex);
                debug.exit(Debug.TYPE_FINE, className, strings[74]);
            }
            throw ex;
        }

        // Verify that the caller is requesting that key we can import into hardware.
        if  ((strings[59].equalsIgnoreCase(wrappedKeyAlgorithm))
                ||(strings[20].equalsIgnoreCase(wrappedKeyAlgorithm))
                ||(strings[9].equalsIgnoreCase(wrappedKeyAlgorithm))
                ||(strings[77].equalsIgnoreCase(wrappedKeyAlgorithm)) )
        {
            // caller is requesting a supported key
        }
        else
        {
            // Only the four algorithm names accepted above, compared without regard to case, can
            // be unwrapped; anything else fails here.
            InvalidKeyException ex =
                new InvalidKeyException(strings[17]);
            if (debug != null)
            {
                debug.exception(Debug.TYPE_PUBLIC, className, strings[74], ex);
                debug.exit(Debug.TYPE_FINE, className, strings[74]);
            }
            throw ex;
        }

        // Verify that the caller is only asking for a secret key
        if (wrappedKeyType != (Cipher.SECRET_KEY))
        {
            // Only Cipher.SECRET_KEY is supported; requests for a private or public key are
            // refused.
            InvalidKeyException ex =
                new InvalidKeyException(strings[42]);
            if (debug != null)
            {
                debug.exception(Debug.TYPE_PUBLIC, className, strings[74], ex);
                debug.exit(Debug.TYPE_FINE, className, strings[74]);
            }
            throw ex;
        }

        //
        // Verify we have been initialized for unwrapping
        //
        if ( cipherState != CipherState.UNWRAP )
        {
            // Unwrapping on an instance initialized for wrap, or never initialized, fails here,
            // after the argument checks.
            IllegalStateException ex =
                new IllegalStateException(strings[72]);
            if (debug != null)
            {
                debug.exception(Debug.TYPE_PUBLIC, className, strings[74], ex);
                debug.exit(Debug.TYPE_FINE, className, strings[74]);
            }

            throw ex;
        }

        // Unwrap rule array: the leading keyword plus one more when the usage is OP_EXPORTER or
        // OP_IMPORTER. usageCount is therefore 2 for those two usages and 1 for OP_CIPHER, OP_DATA
        // or any other usage.
        int usageCount = 0;
        StringBuilder usageBuilder = new StringBuilder();

        usageBuilder.append(strings[41]);
        usageCount++;
        if (keyUsage.equals(KeyUsage.OP_EXPORTER))
        {
            usageBuilder.append(strings[65]);
            usageCount++;
        }
        else if (keyUsage.equals(KeyUsage.OP_IMPORTER))
        {
            usageBuilder.append(strings[140]);
            usageCount++;
        }

        byte[] ruleArray = ByteStringCodec.encodeString(usageBuilder.toString());
        hikmNativeInteger ruleArrayCount = new hikmNativeInteger(usageCount);
        // The whole wrapped array is passed with its full length; nothing is trimmed or inspected
        // in Java.
        hikmNativeInteger wrappedKeyLength = new hikmNativeInteger(wrappedKey.length);

        byte[] kekToken;
        // The key-encrypting key is passed as a formatted label when its format matches this
        // entry, otherwise as its token; the table entries used here differ from those in
        // engineWrap.
        DESedeKey ourKey = (DESedeKey) this.key;
        if (ourKey.getFormat().equalsIgnoreCase(strings[91]))
        {
            kekToken = ByteStringCodec.encodeString(String.format(strings[80], ourKey.getLabelString()));
        }
        else
        {
            kekToken = ourKey.getToken();
        }

        hikmNativeInteger kekTokenLength = new hikmNativeInteger( kekToken.length );

        // No second key-encrypting key is supplied, so an empty array with length 0 is passed.
        byte[] wrapKek = new byte[0];
        hikmNativeInteger wrapKekLength = new hikmNativeInteger( wrapKek.length );

        // The imported key is written into this 64-byte buffer, the same size engineGetOutputSize
        // reports for unwrap; the native call updates resultBufferLength.
        byte[] resultBuffer                 = new byte[64];
        final hikmNativeInteger resultBufferLength = new hikmNativeInteger( resultBuffer.length );

        // Further outputs of the import call; they are only written to the trace and never
        // influence the returned key.
        hikmNativeInteger tr31BlockCount = new hikmNativeInteger(0);
        hikmNativeInteger cvSource = new hikmNativeInteger(0);
        hikmNativeInteger protectionMethod = new hikmNativeInteger(0);

        // Trace of the inputs; finalOutputKeyForm is a placeholder taken from the table and is not
        // passed to the native call.
        if ( null != debug )
        {
            String ruleArrayString = encoder.encodeBuffer(ruleArray);
            String kekTokenString = encoder.encodeBuffer(kekToken);
            String finalOutputKeyForm = strings[125];
            String openTokenString = encoder.encodeBuffer(wrappedKey);
            String resultString = encoder.encodeBuffer(resultBuffer);
            String dbgString = strings[149] +
                                returnCode.getValue() +
                                strings[45] +
                                reasonCode.getValue() +
                                strings[134] +
                                ruleArrayCount.getValue() +
                                strings[37] +
                                ruleArrayString +
                                strings[8] +
                                wrappedKeyLength.getValue() +
                                strings[145] +
                                openTokenString +
                                strings[105] +
                                kekTokenLength.getValue() +
                                strings[35] +
                                kekTokenString +
                                strings[75] +
                                wrapKekLength.getValue() +
                                strings[126] +
                                finalOutputKeyForm +
                                strings[89] +
                                resultBufferLength.getValue() +
                                strings[64] +
                                resultString +
                                "\n";
            debug.text(Debug.TYPE_FINEST, className, strings[74], dbgString);
        }

        try
        {
            // Arguments follow the native signature order. A Java exception from the call is
            // rethrown as a RuntimeException carrying the original only as text in its message.
            nativeLib.CSNBT31IJ(returnCode,
                                reasonCode,
                                exitDataLength,
                                exitData,
                                ruleArrayCount,
                                ruleArray,
                                wrappedKeyLength,
                                wrappedKey,
                                kekTokenLength,
                                kekToken,
                                wrapKekLength,
                                wrapKek,
                                resultBufferLength,
                                resultBuffer,
                                tr31BlockCount,
                                cvSource,
                                protectionMethod);
        }
        catch (Exception ex)
        {
            if (debug != null) { debug.exception(Debug.TYPE_PUBLIC, className, strings[74], ex); }
            throw new RuntimeException(strings[108] + ex);
        }
        if (debug != null) { debug.text(Debug.TYPE_FINE, className, strings[74], strings[51] + returnCode.getValue() + strings[95] + reasonCode.getValue()); }

        if (null != debug)
        {
            String exitDataString = strings[130] ;
            if (0 < exitDataLength.getValue())
            {
                exitDataString = encoder.encodeBuffer(exitData);
            }
            // Trace only: the whole 64-byte buffer is encoded whenever the reported length is
            // above zero, not just the reported part.
            int finalTRBlockLength = resultBufferLength.getValue();
            String keyString = strings[130];
            if (0 < finalTRBlockLength)
            {
                keyString = encoder.encodeBuffer(resultBuffer);
            }

            String dbgString = strings[53] +
                               returnCode.getValue() +
                               strings[18] +
                               reasonCode.getValue() +
                               strings[135] +
                               exitDataLength.getValue() +
                               strings[142] +
                               exitDataString +
                               strings[3] +
                               resultBufferLength.getValue() +
                               strings[132] +
                               keyString +
                               strings[1] +
                               tr31BlockCount.getValue() +
                               strings[109] +
                               cvSource.getValue() +
                               strings[90] +
                               protectionMethod.getValue() +
                               "\n";
            debug.text(Debug.TYPE_FINEST, className, strings[74], dbgString);
        }
        //
        // Now validate the return values
        //
        // if the unwrap produced something bad, throw an exception
        if ( 0 !=  returnCode.getValue() )
        {
            // Any non-zero return code fails the unwrap and reports both codes; the buffer is not
            // wiped on this path because the exception is thrown before the key-building block.
            JCECCARuntimeException ex =
                new JCECCARuntimeException(
                        1,
                        strings[14],
                        strings[52] + returnCode.getValue() + strings[25] + reasonCode.getValue(),
                        returnCode.getValue(),
                        reasonCode.getValue() );

            if (debug != null)
            {
                debug.exception(Debug.TYPE_PUBLIC, className, strings[74], ex);
                debug.exit(Debug.TYPE_PUBLIC, className, strings[74]);
            }

            throw ex;
        }

        //
        // Everything is looking good - build the return key object
        //
        SecretKey key;
        // Whether the result is a DESKey or a DESedeKey depends only on whether the requested
        // algorithm matches this entry; every other accepted name yields a DESedeKey. The full
        // 64-byte buffer is passed, not trimmed to resultBufferLength.
        if ( strings[47].equalsIgnoreCase(unwrapKeyAlgorithm) )
        {
            try
            {
                key = new DESKey( strings[112], resultBuffer );
                // For the CKDS key type the key is stored under the label from init and replaced
                // by a key that refers to that label; label may be null when no spec supplied one.
                if (this.keyType == KeyType.CKDS)
                {
                    key = DESKey.fromLabel(SymmetricKeyUtils.storeUnderLabel(key, label));
                }
            }
            finally
            {
                Arrays.fill( resultBuffer, (byte)0 ); // wipe the local token raw contents for safety
            }
        }
        else
        {
            try
            {
                key = new DESedeKey( strings[78], resultBuffer );
                // Same CKDS handling as the DES branch: the stored key's label form is returned
                // instead of the token-based key.
                if (this.keyType == KeyType.CKDS)
                {
                    key = DESedeKey.fromLabel(SymmetricKeyUtils.storeUnderLabel(key, label));
                }
            }
            finally
            {
                Arrays.fill( resultBuffer, (byte)0 ); // wipe the local token raw contents for safety
            }
        }
        if (debug != null) { debug.exit(Debug.TYPE_FINE, className, strings[74], key); }
        return key;
    } // end method engineUnwrap


    //
    // helper method that verifies all the given initialization parameters
    // are valid.
    //
    private void checkInitParams( final int                    opmode,
                                  final Key                    key,
                                  final AlgorithmParameterSpec spec )
        throws InvalidKeyException,
               InvalidAlgorithmParameterException
    {
        if  ( debug != null ){debug.entry(Debug.TYPE_FINE, className, strings[115]);}

        // Verify operation mode
        if ( (opmode != Cipher.ENCRYPT_MODE) &&
             (opmode != Cipher.DECRYPT_MODE) )
        {
            if ( (opmode != Cipher.WRAP_MODE) &&
                 (opmode != Cipher.UNWRAP_MODE) )
            {
                InvalidParameterException ex =
                    new InvalidParameterException( strings[57] +
                        opmode );

                if (debug != null)
                {
                    debug.exception(Debug.TYPE_PUBLIC, className, strings[4], ex);
                    debug.exit(Debug.TYPE_FINE, className, strings[4]);
                }
                throw ex;
            }
        }
        else
        {
            UnsupportedOperationException ex =
                new UnsupportedOperationException(strings[128]);

            if (debug != null)
            {
                debug.exception(Debug.TYPE_PUBLIC, className, strings[4], ex);
                debug.exit(Debug.TYPE_FINE, className, strings[4]);
            }

            throw ex;
        }

        // Make sure the key has been provided and is in a format that allows
        // for key wrapping.
        if ( key == null )
        {
            // A null key fails here with a NullPointerException, before engineInit's instanceof
            // test could reject it.
            NullPointerException ex =
                new NullPointerException(strings[19]);

            if (debug != null)
            {
                debug.exception(Debug.TYPE_PUBLIC, className, strings[4], ex);
                debug.exit(Debug.TYPE_FINE, className, strings[4]);
            }

            throw ex;
        }
        // Keys whose format equals this table entry cannot serve as the key-encrypting key.
        if ( key.getFormat().equals( strings[2] ) )
        {
            InvalidKeyException ex =
                new InvalidKeyException(strings[56]);

            if (debug != null)
            {
                debug.exception(Debug.TYPE_PUBLIC, className, strings[4], ex);
                debug.exit(Debug.TYPE_FINE, className, strings[4]);
            }

            throw ex;
        }


        // Verify algorithm parameters given
        if (spec == null)
        {
            // Without a spec no further checks apply; engineInit then falls back to its defaults.
            if (debug == null) return;
            debug.exit(Debug.TYPE_FINE, className, strings[4]);
            return;
        }

        // Verify that the given parameter spec object is the correct type
        if ( !(spec instanceof CCAAlgorithmParameterSpec) )
        {
            InvalidAlgorithmParameterException ex =
                new InvalidAlgorithmParameterException( strings[12] );

            if (debug != null)
            {
                debug.exception(Debug.TYPE_PUBLIC, className, strings[4], ex);
                debug.exit(Debug.TYPE_FINE, className, strings[4]);
            }

            throw ex;
        }

        CCAAlgorithmParameterSpec ccaSpec =
            (CCAAlgorithmParameterSpec)spec;

        // A spec whose getNoCvKEK returns true is rejected outright.
        if ( ccaSpec.getNoCvKEK() )
        {
            InvalidParameterException ex =
                new InvalidParameterException(strings[68]);

            if (debug != null)
            {
                debug.exception(Debug.TYPE_PUBLIC, className, strings[4], ex);
                debug.exit(Debug.TYPE_FINE, className, strings[4]);
            }

            throw ex;
        }

        // A null usage passes, since engineInit substitutes OP_CIPHER; a non-null usage must be
        // one of KeyUsage.supportedUsages().
        KeyUsage keyUsage = ccaSpec.getKeyUsage();
        if ((keyUsage != null)
                && !(KeyUsage.supportedUsages().contains(keyUsage)))
        {
            InvalidParameterException ex =
                new InvalidParameterException(strings[87]);

            if (debug != null)
            {
                debug.exception(Debug.TYPE_PUBLIC, className, strings[4], ex);
                debug.exit(Debug.TYPE_FINE, className, strings[4]);
            }

            throw ex;
        }

        // Only for unwrap: a hardware type that maps to KeyType.CLEAR is refused, so unwrap cannot
        // target that key type. Null or any other mapping passes this check.
        if ( Cipher.UNWRAP_MODE == opmode )
        {
            byte keyType = ccaSpec.getHwType();
            KeyType tkey = KeyType.fromHwType(keyType, null);
            if (tkey == KeyType.CLEAR)
            {
                InvalidAlgorithmParameterException ex =
                    new InvalidAlgorithmParameterException(strings[0]);

                if (debug != null)
                {
                    debug.exception(Debug.TYPE_PUBLIC, className, strings[4], ex);
                    debug.exit(Debug.TYPE_FINE, className, strings[4]);
                }

                throw ex;
            }
        }

        if  ( debug != null ){debug.exit(Debug.TYPE_FINE, className, strings[4]);}
        return;
    } // end method checkInitParams

    /**
     * Turns each stored optional data block into bytes through one native call per block, with all
     * calls sharing one output buffer and its length and count holders. It then copies the final
     * valid portion into optionalData and records its length in dataLength. engineWrap calls it
     * only when optionalDataCount is above zero.
     */
    private void collectOptionalData()
    {
        if (debug != null)
        {
            debug.entry(Debug.TYPE_FINE, className, strings[34]);
            encoder = new Base64Encoder();
        }

        // Shared output buffer; its capacity is passed as resultBufferLength, and the same array
        // is handed to every call.
        byte[] cachedData = new byte[9992];
        // No rule array keywords are passed: the count is 0 and the array is empty.
        final hikmNativeInteger ruleArrayCount = new hikmNativeInteger( 0 );

        byte[] ruleArray = new byte[0];

        byte[] exitData = new byte[0];

        final hikmNativeInteger exitDataLength = new hikmNativeInteger( 0 );
        final hikmNativeInteger resultBufferLength = new hikmNativeInteger( cachedData.length );
        // blockCount and cachedLength are created once outside the loop, so each call receives the
        // values the previous call left in them. Only cachedLength after the last call decides how
        // many bytes are kept.
        final hikmNativeInteger blockCount = new hikmNativeInteger( 0 );
        final hikmNativeInteger cachedLength = new hikmNativeInteger( 0 );

        for (int i = 0; i < optionalDataCount; i++)
        {
            // Return and reason codes are fresh for each block, so a result is never read from an
            // earlier call.
            hikmNativeInteger returnCode = new hikmNativeInteger(0);
            hikmNativeInteger reasonCode = new hikmNativeInteger(0);
            // ID and data strings are encoded to bytes; init has already required each ID to be
            // exactly two characters.
            byte[] optDataIDBytes = ByteStringCodec.encodeString(optionalDataBlocks[i].getOptDataID());
            byte[] optDataBytes = ByteStringCodec.encodeString(optionalDataBlocks[i].getOptData());
            hikmNativeInteger optDataLength = new hikmNativeInteger(optDataBytes.length);

            if ( null != debug )
            {
                // Trace only: shows the inputs for this block, with the shared buffer trimmed to
                // its current valid length.
                String cache1 = strings[130];
                if (null != ruleArray)
                {
                    cache1 = encoder.encodeBuffer(ruleArray);
                }
                String cache2 = strings[130];
                int cacheLength = cachedLength.getValue();
                if (0 < cacheLength)
                {
                    byte[] cacheTrimmed = new byte[cacheLength];
                    // Copies the first cacheLength bytes so the trace shows only the valid part of
                    // the shared buffer.
                    for (int index = 0, j = 0; j < cacheLength; index++, j++)
                    {
                        cacheTrimmed[index] = cachedData[index];
                    }
                    cache2 = encoder.encodeBuffer(cacheTrimmed);
                }
                String idString = strings[130];
                if (null != optDataIDBytes)
                {
                    idString = encoder.encodeBuffer(optDataIDBytes);
                }
                String dataString = strings[130];
                if (null != optDataBytes)
                {
                    dataString = encoder.encodeBuffer(optDataBytes);
                }
                String dbgString = strings[131] +
                                   returnCode.getValue() +
                                   strings[123] +
                                   reasonCode.getValue() +
                                   strings[141] +
                                   ruleArrayCount.getValue() +
                                   strings[102] +
                                   cache1 +
                                   strings[117] +
                                   resultBufferLength.getValue() +
                                   strings[85] +
                                   blockCount.getValue() +
                                   strings[60] +
                                   cachedLength.getValue() +
                                   strings[107] +
                                   cache2 +
                                   strings[63] +
                                   idString +
                                   strings[92] +
                                   optDataLength.getValue() +
                                   strings[84] +
                                   dataString +
                                   "\n";
                debug.text(Debug.TYPE_FINEST, className, strings[10], dbgString);
            }

            try
            {
                // Each call adds one block to the shared buffer state; a Java exception is
                // rethrown as a RuntimeException, and the trace records which block index failed.
                nativeLib.CSNBT31OJ(returnCode,
                                    reasonCode,
                                    exitDataLength,
                                    exitData,
                                    ruleArrayCount,
                                    ruleArray,
                                    resultBufferLength,
                                    cachedLength,
                                    cachedData,
                                    blockCount,
                                    optDataIDBytes,
                                    optDataLength,
                                    optDataBytes);
            }
            catch (Exception ex)
            {
                if (debug != null)
                {
                    debug.text(Debug.TYPE_FINE, className, strings[10], strings[88] + i);
                    debug.exception(Debug.TYPE_PUBLIC, className, strings[10], ex);
                }
                throw new RuntimeException(strings[70] + ex);
            }

            if (debug != null) { debug.text(Debug.TYPE_FINE, className, strings[10], strings[36] + returnCode.getValue() + strings[86] + reasonCode.getValue()); }
            if ( null != debug )
            {
                // Trace only: shows the shared buffer after this block, trimmed to the length the
                // call reported.
                String cache2 = strings[130];
                int cacheLength = cachedLength.getValue();
                if (0 < cacheLength)
                {
                    byte[] cacheTrimmed = new byte[cacheLength];
                    for (int index = 0, j = 0; j < cacheLength; index++, j++)
                    {
                        cacheTrimmed[index] = cachedData[index];
                    }
                    cache2 = encoder.encodeBuffer(cacheTrimmed);
                }
                String dbgString = strings[39] +
                                   returnCode.getValue() +
                                   strings[123] +
                                   reasonCode.getValue() +
                                   strings[58] +
                                   resultBufferLength.getValue() +
                                   strings[28] +
                                   blockCount.getValue() +
                                   strings[26] +
                                   cachedLength.getValue() +
                                   strings[31] +
                                   cache2 +
                                   "\n";
                debug.text(Debug.TYPE_FINEST, className, strings[10], dbgString);
            }

            if ( 0 !=  returnCode.getValue() )
            {
                // Any block with a non-zero return code stops the loop. The message includes the
                // block index i, and this.optionalData is not assigned on this path.
                JCECCARuntimeException ex =
                    new JCECCARuntimeException(
                            1,
                            strings[79],
                            strings[67] + returnCode.getValue() + strings[6] + reasonCode.getValue() + strings[104] + i,
                            returnCode.getValue(),
                            reasonCode.getValue() );

                if (debug != null)
                {
                    debug.exception(Debug.TYPE_PUBLIC, className, strings[10], ex);
                    debug.exit(Debug.TYPE_PUBLIC, className, strings[10]);
                }

                throw ex;
            }
        }

        // Example: if the last call leaves cachedLength at 24, optionalData becomes the first 24
        // bytes of cachedData and engineWrap passes 24 as the optional data length.
        this.dataLength = cachedLength.getValue();
        this.optionalData = new byte[this.dataLength];

        for (int i = 0; i < this.optionalData.length; i++)
        {
            this.optionalData[i] = cachedData[i];
        }

        if (debug != null) { debug.exit(Debug.TYPE_FINE, className, strings[10]); }
        return;
    }

    /**
     * Shared by all instances: debug is null when tracing is off, which every trace branch tests.
     */
    private static Debug debug; private static String className;
    /**
     * encoder is replaced whenever a traced method starts; strings is the decoded table indexed
     * throughout the class.
     */
    private static Base64Encoder encoder; private static final String[] strings;

    /**
     * Decodes the string table, then creates the native library object and looks up the trace
     * logger. This order is needed because the logger name and className are table entries.
     */
    static
    {
        // Decode the string table: each segment is a sequence of length-prefixed chunks
        String[] table = new String[150];
        // Next free slot in table; after both segments it equals the number of decoded chunks.
        int count = 0;
        // First of two encoded segments. The first chunk's length comes from chunkSize rather than
        // from the text; each later chunk's length is the char that follows the previous chunk.
        String encoded = "\034&\026-z\025YciC\027_J\013\"i_\027\\WJ3iU\025MY\030r\"S\000\022\030\002%\035O\011M\030)\036\014w+\010J\0174<E\034L\023~iX\014Eg\005\"=i\033DW\0119:\026D\010\003\000\010a!~iY\014\\H\037&\026]\034Qg\0036,X\015A^\0037;i\025MV\015&!\026D\010\0171!S\032Cq\004;=f\030ZY\007!+\0359B\020GV\013>iR\030\\YJ0%Y\032C\030#\026iX\026\\\030\036%&\026\032@Y\0303*B\034ZKPr\016~iD\034IK\005<iU\026L]J\0127'Q\020F]#< B\032~iB\013\033\01159,O&JT\0051\"i\025MV\015&!\026D\010\011\006;_\011D].\027\032\0231&Z\025M[\036\0359B\020GV\013>\015W\015I\0127'Q\020F]#< B.\002(D\030E]\0367;EYEM\031&iT\034\010YJ\021\012w8D_\005  B\021Eh\013 ([\034\\]\030\0019S\032\010\004\010d=znG\020\010\021\032x;|\013[\033\032~iC\027_J\013\"\026]\034Cg\0036,X\015A^\0037;\026D\010\0127'Q\020F]#< B)\035'Z\000\010|/\001iW\027L\030.\027\032S\035M\030\00170EYKY\004r+SY]V\035 (F\011M\\\020~iD\034IK\005<\026U\026L]Joi\025\034&\026\022MAG7'U\013QH\036;'QYC]\023\006\026\014e\034L].\002(D\030E]\0367;EYIJ\017r'Y\015\010YJ\021\012w8D_\005  B\021Eh\013 ([\034\\]\030\0019S\032\010\027\007u=m{Jr\0227'Q\020F]-7=t\025G[\001\001 L\034\027~i]\034Qg\0347;E\020GV5<<[\033MJJoi\016~iD\034IK\005<iU\026L]J\026~iY\011\\g\010>&U\022[g\0067'Q\015@\030Wr\0207'Q\020F]-7=}\034Qk\003(,\023~iX\014Eg\005\"=i\033DW\0119:\026D\010!~iC\027_J\013\"\026]\034Cg\0036,X\015A^\0037;i\025MV\015&!\026D\010+\035'Z\000\010YJ\026\014e2MAJ=;\026\030\010|/\001,R\034c]\023r*W\027\010Z\017r>D\030XH\0176\017~iY\011\\g\010>&U\022[\030Wr\023~iB\013\033\01159,O&JT\0051\"\026D\010\017~iY\011\\g\010>&U\022[\030Wr\0231&Z\025M[\036\0359B\020GV\013>\015W\015I\032~iC\027_J\013\"\026]\034Cg\0036,X\015A^\0037;\026D\010\027\021\032x;|\013[\035iD\034\\M\030<\026U\026L]Joi\017~iD\014D]53;D\030Q\030Wr\037~iA\013IH59,]&A\\\017<=_\037A]\030\015%S\027OL\002rt\026 \021\032x;|\013[\035iD\034[M\006&:\014YZ]\036';X&KW\0167i\013Y\0127'Q\020F]#< B\010\033\007b<zv+\036\"\035'Z\000\010YJ!,U\013MLJ9,OYKY\004r+SY]V\035 (F\011M\\\0127'Q\020F]#< B\032~iB\013\033\01159,O&JT\0051\"i\025MV\015&!\026D\010\020~iD\034IK\005<\026U\026L]Joi\0127'Q\020F]= (F\003\026\014e\026\034&\026\022MAJ0%Y\032C\030\036=iC\027_J\013\"\026~iY\011\\g\010>&U\022[g\0067'Q\015@\030Wr\0237'Q\020F]-7=y\014\\H\037&\032_\003M\027\021\032x;|\013[\033iD\034\\M\030<\026U\026L]Joi!\006\033\033J\031\030\003?9Y\013\\\030\0143 Z\034L\002J ,B\014ZVJ1&R\034\010 \021\032x;|\013[\033iD\034[M\006&:\014YZ]\036';X&KW\0167i\013Y\010\031\014}Y\010\030Jr\0227'Q\020F]-7=t\025G[\001\001 L\0346\023iU\025MY\030r\"S\000\010[\013<'Y\015\010Z\017r(\026\022MAG7'U\013QH\036;'QYC]\023r&PY\\P\017r*W\013L\023\034&BYI\030\011;9^\034Z\030\007=-SC\010\032~iY\011\\g\010>&U\022[g\0104;i\025MV\015&!\026D\010\003\026\014e\026~iY\011\\g\010>&U\022[g\0067'Q\015@\030Wr\016\034&\026\022MAJ&&\026\016ZY\032\010\027\021fTiv3r\021~iY\011\\g\010>&U\022wQ\016rt\026\032~iY\014\\H\037&\026]\034Qg\0036,X\015A^\0037;\026D\010\010\027\021f6zl/\000\005wd\000M[/\006\033\033J\031\030\005\"=_\026FY\006r+Z\026KSJ0<_\025L\030\0143 Z\034L\002J ,B\014ZVJ1&R\034\010C\023ib+\005\013[r\"S\000\010O\03039\026\015IS\017!iX\026\010S\017+dS\027KJ\023\"=_\027O\030\00170\026\016AL\002=<BYKW\004&;Y\025\010N\0171=Y\013\003\000\010a\036\021\032x;|\013[\035iU\026]T\016r'Y\015\010Z\017r*W\025D]\016hi\0127'Q\020F]#< B%\021 F\021MJJ<&BYAV\003& W\025AB\0176iP\026Z\030\037<>D\030XH\003<.\016~iS\001AL56(B\030\010\005J\0147'Q\020F]?<>D\030X\037~iA\013IH59,]&A\\\017<=_\037A]\030\015%S\027OL\002rt\026\017\027$F\015Q\030\00170\026\033DW\0119\004a\015s*\011\021\012wT|w!\027\007\010\021\032x;|\013[\035\005wd\000M[#\021\032x;|\013[\012iF\030ZY\0077=S\013[\002J ,B\014ZV51&R\034\010\005J\0127'Q\020F]= (F\032~iE\026]J\0117\026]\034Qg\0036,X\015A^\0037;\026D\010\023~iY\011\\g\010>&U\022w\\\013&(\026D\010\023~iX\014Eg\005\"=i\033DW\0119:\026D\010\020~iD\034IK\005<\026U\026L]Joi\027\031,OY]K\0135,\026\027GLJ!<F\011GJ\0367-(\021\032x;|\013[\035iP\030AT\0176iY\027\010W\032& Y\027ITJ0%Y\032C\030\003<-S\001\010!~iY\014\\H\037&\026]\034Qg\0036,X\015A^\0037;i\025MV\015&!\026D\010\026~iF\013GL\0171=_\026Fg\0077=^\026L\030Wr\012\021\002r*\005t+\020\014z\032~iY\011\\g\010>&U\022w\\\013&(i\025MV\015&!\026D\01011&[WAZ\007|*D\000XL\005|!R\016Z{)\023gF\013GN\0036,DWl}97-S-z\013[\031,O.ZY\032\0237'Q\020F]-7=y\014\\H\037&\032_\003M\020~iD\034IK\005<\026U\026L]Joi#\023i]\034Q\025\035 (FYKQ\032:,DY@Y\031r'YYJT\0051\"\026\012AB\017#\021 F\021MJJ<&BYAV\003& W\025AB\0176iP\026Z\030\035 (F\011AV\015\030~iA\013IH59,]&A\\\017<=_\037A]\030rt\026\010\027\007uY\010\030Jr!\006\033\033J\031\030\017*9Y\013\\\030\0143 Z\034L\002J ,B\014ZVJ1&R\034\010\012r(BYAV\01671\026\017~iD\014D]53;D\030Q\030Wr";
        int encodedLength = encoded.length();
        // A char used as a number: '6' is 54, so the first chunk is the 54 chars at positions 0 to
        // 53.
        char chunkSize = '6';
        // Starts at -1 because the loop increments position before reading a chunk, which also
        // steps past each length char.
        int position = -1;
        // Per-segment key combined with the position mask: 21 for the first segment and 116 for
        // the second.
        int chunkKey = 21;
        boolean lastSegment = false;
        while (true)
        {
            position++;
            char[] chunk = encoded.substring(position, position + chunkSize).toCharArray();
            int index = 0;
            do
            {
                int mask;
                // The mask cycles through seven values by the char's index within its chunk,
                // restarting at each chunk, and each char is XORed with chunkKey ^ mask.
                switch (index % 7)
                {
                    case 0:
                        mask = 71;
                        break;
                    case 1:
                        mask = 92;
                        break;
                    case 2:
                        mask = 35;
                        break;
                    case 3:
                        mask = 108;
                        break;
                    case 4:
                        mask = 61;
                        break;
                    case 5:
                        mask = 45;
                        break;
                    default:
                        mask = 127;
                        break;
                }
                chunk[index] = (char) (chunk[index] ^ (chunkKey ^ mask));
                index++;
            }
            while (index < chunk.length);
            // Decoded strings are interned and stored in order, so table indexes follow chunk
            // order across both segments.
            table[count++] = new String(chunk).intern();
            // Steps past the chunk; if text remains, the char at the new position is the next
            // chunk length. Example: after the first 54-char chunk, position becomes 54, the char
            // there sets the next length, and the next pass starts reading at 55.
            if ((position += chunkSize) < encodedLength)
            {
                chunkSize = encoded.charAt(position);
                continue;
            }
            // After the second segment ends the loop stops; after the first, the code below
            // switches to the second segment.
            if (lastSegment)
            {
                break;
            }
            encoded = "wm\004}-<_a\033fS, \\AI'\027\037\0108h=0d]I;8+5dPCwq'=nK\010!\037\010\"v>+jCw<}\"\006bWM9l ?bVZ\010t,7lG@w%i!g@289+dEA3};~x\023K;y:*+P@2{\"ymRA;}-\017\037\0108h=\006i_G4s:y6\023\036p{\031Z\035j:z\0104w<5o\023F8li;n\023K6t%<o\011\010\016\037\0104n\026*dFZ4}id+)r\0104t,8y\023C2ai:j]F8li;n\023_%y9)nW\0105ai-cV\0104y;=\010wm\0245\006\027Gj\011pk\0265\035\026@vf p{\031Z\035j:k\010%}:,gG[m8;<\177FZ9G*6oV\010j8\012pc\023Kd\025Jqm\033\017P@2{\"\020eZ\\\007y;8f@\025\037\010<}0\006mZM;|\0265n]O#pid+\032\037\0108h=\006i_G4s:\006iUZ\010t,7lG@w%i\010vf\0245\006\027Gj\020VF0q'<LV\\\034}0\012bIM\027p{\031Z\035j:k\010%}=,y]w4w-<+\016\010,|X#q&7j_\0103y=8+QD8{\"yBw[wv&-+G_88*1jAI4l,+x\011\010*g@28\"<r\036M9{; {GA9\177i2nJ\010:m:-+QMwyi\035N`M3}\002<r\020\037\010%}(*d]w4w-<+\016\010\036p{\031Z\035j:k\0104w<5o\023F8li;n\023K6t%<o\011\010\004]G9}\030\037\010 j()TXM<G =n]\\>~ <y\023\025w\014VF0q'<^]_%y9-r\010<}0t|AI'8*0{[M%8&7gJ\010 j()x\023I9|i,eDZ6h:y`VQ$\002\010\010\004]];t#p{\031Z\035j:|\010'y;8fV\\2j:c+AM#m;7TPG3}id+\032\037\0108m=)~Gw<}0\006bWM9l ?bVZw%i\025\037\0102` -TWI#y\0265n]O#pid+\025\037\010%m%<TRZ%y0\006h\\]9lid+\025\037\0102` -TWI#y\0265n]O#pid+\010p{\031Z\035j:k\032\037\010#jzhTXM.G+5dPC\010t,7lG@w%i\006wm\004}-<!\037\010$w<+hVw<}0\006bWM9l ?bVZ\010t,7lG@w%i\010ze\007W\033\015Na\025\037\010%m%<TRZ%y0\006h\\]9lid+\016\037\0102` -TWI#yid+*g@28\"<r\036M9{; {GA9\177i2nJ\010:m:-+QMwyi\035N`M3}\002<r\002\003\030\023\037\010#jzhTXM.G+5dPCw%i\020\037\010%}(*d]w4w-<+\016\010\007[L j\012\032J\021wm\004}-<_a\033fS, \\AI'#p{\031Z\035j:z\010'y;8fV\\2j:c+AM#m;7TPG3}id+";
            encodedLength = encoded.length();
            chunkSize = '\u0011';
            position = -1;
            chunkKey = 116;
            lastSegment = true;
        }
        // Must be assigned before debug and className below read from it.
        strings = table;
        nativeLib = new HIKM();
        debug = Debug.getInstance(strings[147]);
        className = strings[93];
        // Left null until a traced method creates one, since only trace output uses it.
        encoder = null;
    }
} // end class DESedeTR31KeyWrap
