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

public final class DESedeTR31KeyWrap
    extends SymmetricKeyWrap
{
    private static final HIKM nativeLib;

    /**
     * The length (in bytes) of a single length DES key.
     */
    private static final int DES_KEY_LENGTH = 16;

    private static final int DESEDE_KEY_LENGTH = 32;

    //
    // Instance data - private
    //

    private CipherState             cipherState = CipherState.UNINITIALIZED  ;
    private Key                     key         = null                       ;

    private KeyType                 keyType     = DEFAULT_KEY_TYPE           ;
    private String                  label       = null                       ;
    private KeyUsage                keyUsage    = null                       ;

    private int                     optionalDataCount = 0                    ;
    private TR31OptionalDataBlock[] optionalDataBlocks = null                ;

    private byte[]                  optionalData = null;
    private int                     dataLength = 0;


    //
    // Constructor
    //
    public DESedeTR31KeyWrap()
    {
        super();
        if  ( debug != null ){debug.entry(Debug.TYPE_FINE, className, strings[148]);}
        IBMJCECCA.ensureInitialized();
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
        if  ( debug != null ){Object[] useState = {opmode, key, random};
        debug.entry(Debug.TYPE_FINE, className, strings[71], useState);}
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

        this.key         = key                        ;

        this.keyUsage    = KeyUsage.OP_CIPHER         ;
        this.keyType     = DEFAULT_KEY_TYPE           ;
        this.label       = null                       ;
        this.optionalDataCount = 0                    ;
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
        if  ( debug != null ){Object[] useState = {opmode, key, spec, random};
        debug.entry(Debug.TYPE_FINE, className, strings[11], useState);}
        //
        // Verify the initialization parameters are valid
        //
        checkInitParams(opmode, key, spec);

        //
        // Ensure the key is a DESedeKey object
        //
        if ( !(key instanceof DESedeKey) )
        {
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

        this.key             = key            ;
        this.keyType         = DEFAULT_KEY_TYPE;
        this.label           = null           ;
        this.keyUsage        = KeyUsage.OP_CIPHER;
        this.optionalDataCount = 0            ;
        this.optionalDataBlocks = new TR31OptionalDataBlock[optionalDataCount];
        this.optionalData = null              ;
        this.dataLength = 0                   ;

        CCAAlgorithmParameterSpec ccaAlgParams =
            (CCAAlgorithmParameterSpec)spec;

        if (ccaAlgParams != null)
        {
            byte keyType   = ccaAlgParams.getHwType()  ;
            this.keyType   = KeyType.fromHwType(keyType, this.keyType);

            this.label     = ccaAlgParams.getLabel()   ;
            this.keyUsage  = ccaAlgParams.getKeyUsage();
            if (null == this.keyUsage)
            {
                this.keyUsage = KeyUsage.OP_CIPHER;
            }

            TR31OptionalDataBlock[] optionalDataBlocks = ccaAlgParams.getTR31OptionalDataBlocks();
            if (null != optionalDataBlocks)
            {
                this.optionalDataCount = optionalDataBlocks.length;

                int errCount = 0;
                StringBuilder errMsg = new StringBuilder();
                for (int block = 0; block < this.optionalDataCount; block++)
                {
                    String id = optionalDataBlocks[block].getOptDataID();

                    int len = 0;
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
        if  ( debug != null ){Object[] useState = {opmode, key, params, random};
        debug.entry(Debug.TYPE_FINE, className, strings[40], useState);}
        CCAAlgorithmParameterSpec finalSpec = null;
        //
        // Extract the parameter spec object representing the given
        // algorithm parameters
        //
        if (params != null)
        {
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
        engineInit( opmode, key, finalSpec, random )  ;

        if  ( debug != null ){debug.exit(Debug.TYPE_FINE, className, strings[43]);}
        return;
    } // end method engineInit

    @Override
    protected byte[] engineWrap(Key key)
        throws InvalidKeyException
    {
        if  ( debug != null ){debug.entry(Debug.TYPE_FINE, className, strings[46], key);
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
            IllegalStateException ex =
                new IllegalStateException(strings[97]);
            if (debug != null)
            {
                debug.exception(Debug.TYPE_PUBLIC, className, strings[82], ex);
                debug.exit(Debug.TYPE_FINE, className, strings[82]);
            }
            throw ex;
        }

        int    keyLength;
        byte[] wrapKeyBytes;

        // get the key length and the label or token of the key we are wrapping

        if (key instanceof DESKey)
        {
            DESKey singleLenKey = (DESKey)key   ;
            keyLength = DESEDE_KEY_LENGTH / 2   ;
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
            InvalidKeyException ex =
                new InvalidKeyException(strings[30]);
            if (debug != null)
            {
                debug.exception(Debug.TYPE_PUBLIC, className, strings[82], ex);
                debug.exit(Debug.TYPE_FINE, className, strings[82]);
            }
            throw ex;
        }

        if (0 < this.optionalDataCount)
        {
            collectOptionalData();
        }
        else
        {
            this.optionalData = new byte[0];
        }

        final hikmNativeInteger optionalDataLength = new hikmNativeInteger(this.dataLength);
        final hikmNativeInteger errno             = new hikmNativeInteger(0);
        final hikmNativeInteger errnoReason       = new hikmNativeInteger(0);
        byte[] hwRuleArray                        = new byte[0];
        final hikmNativeInteger ruleArrayCount    = new hikmNativeInteger(0);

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
        byte[] keyUsageBytes        = ByteStringCodec.encodeString(keyUsageString);

        final hikmNativeInteger keyUsageCount = new hikmNativeInteger(usageCount);
        byte[] keyAlgorithm                 = ByteStringCodec.encodeString(strings[144]);
        final hikmNativeInteger outputKeyForm = new hikmNativeInteger( keyLength );

        final hikmNativeInteger kekLength     = new hikmNativeInteger( wrapKeyBytes.length );

        final byte[] kekZeroLengthToken = new byte[0];
        final hikmNativeInteger kekZeroLength = new hikmNativeInteger( kekZeroLengthToken.length );

        byte[] importerKEKTokenBER;
        DESedeKey ourKey = (DESedeKey) this.key;
        if (ourKey.getFormat().equalsIgnoreCase(strings[114]))
        {
            importerKEKTokenBER = ByteStringCodec.encodeString(String.format(strings[66], ourKey.getLabelString()));
        }
        else
        {
            importerKEKTokenBER = ourKey.getToken();
        }
        byte[] kekToken = importerKEKTokenBER;

        final hikmNativeInteger kekTokenLength = new hikmNativeInteger( kekToken.length );

        byte[] resultBuffer                   = new byte[9992];
        final hikmNativeInteger resultLength  = new hikmNativeInteger( resultBuffer.length );

        // at this point in the code, wrapKeyBytes is the token/label of the key as appropriate.

        if ( null != debug )
        {
            String kusage = encoder.encodeBuffer(keyUsageBytes);
            String openKeyLabelString = encoder.encodeBuffer(keyAlgorithm);
            String openKeyTokenString = encoder.encodeBuffer(wrapKeyBytes);
            String kekTokenString = strings[130];
            String aesTokenString = encoder.encodeBuffer(kekToken);
            String optionalDataString = strings[130];
            if ((null != this.optionalData) && (0 < this.optionalData.length))
            {
                optionalDataString = encoder.encodeBuffer(this.optionalData);
            }
            String dbgString = strings[81] +
                               errno.value() +
                               strings[123] +
                               errnoReason.value() +
                               strings[141] +
                               keyUsageCount.value() +
                               strings[102] +
                               kusage +
                               strings[24] +
                               openKeyLabelString +
                               strings[116] +
                               outputKeyForm.value() +
                               strings[139] +
                               kekLength.value() +
                               strings[83] +
                               openKeyTokenString +
                               strings[29] +
                               kekZeroLength.value() +
                               strings[15] +
                               kekTokenString +
                               strings[38] +
                               kekTokenLength.value() +
                               strings[98] +
                               aesTokenString +
                               strings[49] +
                               optionalDataLength.value() +
                               strings[33] +
                               optionalDataString +
                               strings[44] +
                               resultLength.value() +
                               "\n";
            debug.text(Debug.TYPE_FINEST, className, strings[82], dbgString);
        }

        try
        {
            nativeLib.CSNBT31XJ(errno,
                                errnoReason,
                                ruleArrayCount,
                                hwRuleArray,
                                keyUsageCount,
                                keyUsageBytes,
                                keyAlgorithm,
                                outputKeyForm,
                                kekLength,
                                wrapKeyBytes,
                                kekZeroLength,
                                kekZeroLengthToken,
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
        if (debug != null) { debug.text(Debug.TYPE_FINE, className, strings[82], strings[120] + errno.value() + strings[86] + errnoReason.value()); }
        int newSize = resultLength.value();
        final byte[] returnBuffer = new byte[newSize];
        int j = 0;
        for (int i = 0; i < newSize; i++)
        {
            returnBuffer[j] = resultBuffer[i];
            j++;
        }

        if ( null != debug )
        {
            String aeskip = strings[130] ;
            if (0 < ruleArrayCount.value())
            {
                aeskip = encoder.encodeBuffer(hwRuleArray);
            }
            String aesRCTA = strings[130];
            if (0 < newSize)
            {
                aesRCTA = encoder.encodeBuffer(returnBuffer);
            }
            String dbgString = strings[113] +
                               errno.value() +
                               strings[146] +
                               errnoReason.value() +
                               strings[133] +
                               ruleArrayCount.value() +
                               strings[73] +
                               aeskip +
                               strings[137] +
                               newSize +
                               strings[32] +
                               aesRCTA +
                               "\n";
            debug.text(Debug.TYPE_FINEST, className, strings[82], dbgString);
        }

        //
        // Now validate the return values
        //
        // if the wrap produced something bad, throw an exception
        if ( 0 !=  errno.value() )
        {
            JCECCARuntimeException ex =
                new JCECCARuntimeException(
                        1,
                        strings[136],
                        strings[100] + errno.value() + strings[6] + errnoReason.value(),
                        errno.value(),
                        errnoReason.value() );

            if (debug != null)
            {
                debug.exception(8192L, className, strings[82], ex);
                debug.exit(8192L, className, strings[82]);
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
        if  ( debug != null ){Object[] useState = {wrappedKey, wrappedKeyAlgorithm, wrappedKeyType};
        debug.entry(Debug.TYPE_FINE, className, strings[127], useState);
        encoder = new Base64Encoder();
        }

        String unwrapKeyAlgorithm = wrappedKeyAlgorithm;

        hikmNativeInteger errno       = new hikmNativeInteger(0);
        hikmNativeInteger errnoReason = new hikmNativeInteger(0);
        byte[] hwRuleArray            = new byte[0];
        hikmNativeInteger ruleArrayCount = new hikmNativeInteger(0);

        // Verify that the caller hasn't passed in an empty or null key.
        if ( wrappedKey == null )
        {
            NullPointerException ex =
                new NullPointerException(strings[48]);

            if (debug != null)
            {
                debug.exception(Debug.TYPE_PUBLIC, className, strings[74], ex);
                debug.exit(Debug.TYPE_FINE, className, strings[74]);
            }
            throw ex;
        }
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
            IllegalStateException ex =
                new IllegalStateException(strings[72]);
            if (debug != null)
            {
                debug.exception(Debug.TYPE_PUBLIC, className, strings[74], ex);
                debug.exit(Debug.TYPE_FINE, className, strings[74]);
            }

            throw ex;
        }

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

        byte[] keyUsageBytes = ByteStringCodec.encodeString(usageBuilder.toString());
        hikmNativeInteger keyUsageCount = new hikmNativeInteger(usageCount);
        hikmNativeInteger wrappedKeyLength = new hikmNativeInteger(wrappedKey.length);

        byte[] kekToken;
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

        byte[] exportedKeyToken = new byte[0];
        hikmNativeInteger exportedKeyTokenLength = new hikmNativeInteger( exportedKeyToken.length );

        byte[] resultBuffer                 = new byte[64];
        final hikmNativeInteger resultBufferLength = new hikmNativeInteger( resultBuffer.length );

        hikmNativeInteger tr31BlockCount = new hikmNativeInteger(0);
        hikmNativeInteger tr31ForwardIndex = new hikmNativeInteger(0);
        hikmNativeInteger tr31ReverseIndex = new hikmNativeInteger(0);

        if ( null != debug )
        {
            String keyUsageString = encoder.encodeBuffer(keyUsageBytes);
            String kekTokenString = encoder.encodeBuffer(kekToken);
            String finalOutputKeyForm = strings[125];
            String openTokenString = encoder.encodeBuffer(wrappedKey);
            String resultString = encoder.encodeBuffer(resultBuffer);
            String dbgString = strings[149] +
                                errno.value() +
                                strings[45] +
                                errnoReason.value() +
                                strings[134] +
                                keyUsageCount.value() +
                                strings[37] +
                                keyUsageString +
                                strings[8] +
                                wrappedKeyLength.value() +
                                strings[145] +
                                openTokenString +
                                strings[105] +
                                kekTokenLength.value() +
                                strings[35] +
                                kekTokenString +
                                strings[75] +
                                exportedKeyTokenLength.value() +
                                strings[126] +
                                finalOutputKeyForm +
                                strings[89] +
                                resultBufferLength.value() +
                                strings[64] +
                                resultString +
                                "\n";
            debug.text(Debug.TYPE_FINEST, className, strings[74], dbgString);
        }

        try
        {
            nativeLib.CSNBT31IJ(errno,
                                errnoReason,
                                ruleArrayCount,
                                hwRuleArray,
                                keyUsageCount,
                                keyUsageBytes,
                                wrappedKeyLength,
                                wrappedKey,
                                kekTokenLength,
                                kekToken,
                                exportedKeyTokenLength,
                                exportedKeyToken,
                                resultBufferLength,
                                resultBuffer,
                                tr31BlockCount,
                                tr31ForwardIndex,
                                tr31ReverseIndex);
        }
        catch (Exception ex)
        {
            if (debug != null) { debug.exception(Debug.TYPE_PUBLIC, className, strings[74], ex); }
            throw new RuntimeException(strings[108] + ex);
        }
        if (debug != null) { debug.text(Debug.TYPE_FINE, className, strings[74], strings[51] + errno.value() + strings[95] + errnoReason.value()); }

        if (null != debug)
        {
            String aeskip = strings[130] ;
            if (0 < ruleArrayCount.value())
            {
                aeskip = encoder.encodeBuffer(hwRuleArray);
            }
            int finalTRBlockLength = resultBufferLength.value();
            String importedAESKey = strings[130];
            if (0 < finalTRBlockLength)
            {
                importedAESKey = encoder.encodeBuffer(resultBuffer);
            }

            String dbgString = strings[53] +
                               errno.value() +
                               strings[18] +
                               errnoReason.value() +
                               strings[135] +
                               ruleArrayCount.value() +
                               strings[142] +
                               aeskip +
                               strings[3] +
                               resultBufferLength.value() +
                               strings[132] +
                               importedAESKey +
                               strings[1] +
                               tr31BlockCount.value() +
                               strings[109] +
                               tr31ForwardIndex.value() +
                               strings[90] +
                               tr31ReverseIndex.value() +
                               "\n";
            debug.text(Debug.TYPE_FINEST, className, strings[74], dbgString);
        }
        //
        // Now validate the return values
        //
        // if the unwrap produced something bad, throw an exception
        if ( 0 !=  errno.value() )
        {
            JCECCARuntimeException ex =
                new JCECCARuntimeException(
                        1,
                        strings[14],
                        strings[52] + errno.value() + strings[25] + errnoReason.value(),
                        errno.value(),
                        errnoReason.value() );

            if (debug != null)
            {
                debug.exception(8192L, className, strings[74], ex);
                debug.exit(8192L, className, strings[74]);
            }

            throw ex;
        }

        //
        // Everything is looking good - build the return key object
        //
        SecretKey key;
        if ( strings[47].equalsIgnoreCase(unwrapKeyAlgorithm) )
        {
            try
            {
                key = new DESKey( strings[112], resultBuffer );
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
            NullPointerException ex =
                new NullPointerException(strings[19]);

            if (debug != null)
            {
                debug.exception(Debug.TYPE_PUBLIC, className, strings[4], ex);
                debug.exit(Debug.TYPE_FINE, className, strings[4]);
            }

            throw ex;
        }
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

        KeyUsage keyUsage = ccaSpec.getKeyUsage();
        if ((keyUsage != null)
                && !(KeyUsage.all().contains(keyUsage)))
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

    private void collectOptionalData()
    {
        if (debug != null)
        {
            debug.entry(Debug.TYPE_FINE, className, strings[34]);
            encoder = new Base64Encoder();
        }

        byte[] cachedData = new byte[9992];
        final hikmNativeInteger ruleArrayCount = new hikmNativeInteger( 0 );

        byte[] ruleArray = new byte[0];

        byte[] exitData = new byte[0];

        final hikmNativeInteger exitDataLength = new hikmNativeInteger( 0 );
        final hikmNativeInteger resultBufferLength = new hikmNativeInteger( cachedData.length );
        final hikmNativeInteger blockCount = new hikmNativeInteger( 0 );
        final hikmNativeInteger cachedLength = new hikmNativeInteger( 0 );

        for (int i = 0; i < optionalDataCount; i++)
        {
            hikmNativeInteger errno = new hikmNativeInteger(0);
            hikmNativeInteger errnoReason = new hikmNativeInteger(0);
            byte[] optDataIDBytes = ByteStringCodec.encodeString(optionalDataBlocks[i].getOptDataID());
            byte[] optDataBytes = ByteStringCodec.encodeString(optionalDataBlocks[i].getOptData());
            hikmNativeInteger optDataLength = new hikmNativeInteger(optDataBytes.length);

            if ( null != debug )
            {
                String cache1 = strings[130];
                if (null != ruleArray)
                {
                    cache1 = encoder.encodeBuffer(ruleArray);
                }
                String cache2 = strings[130];
                int cacheLength = cachedLength.value();
                if (0 < cacheLength)
                {
                    byte[] cacheTrimmed = new byte[cacheLength];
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
                                   errno.value() +
                                   strings[123] +
                                   errnoReason.value() +
                                   strings[141] +
                                   ruleArrayCount.value() +
                                   strings[102] +
                                   cache1 +
                                   strings[117] +
                                   resultBufferLength.value() +
                                   strings[85] +
                                   blockCount.value() +
                                   strings[60] +
                                   cachedLength.value() +
                                   strings[107] +
                                   cache2 +
                                   strings[63] +
                                   idString +
                                   strings[92] +
                                   optDataLength.value() +
                                   strings[84] +
                                   dataString +
                                   "\n";
                debug.text(Debug.TYPE_FINEST, className, strings[10], dbgString);
            }

            try
            {
                nativeLib.CSNBT31OJ(errno,
                                    errnoReason,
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

            if (debug != null) { debug.text(Debug.TYPE_FINE, className, strings[10], strings[36] + errno.value() + strings[86] + errnoReason.value()); }
            if ( null != debug )
            {
                String cache2 = strings[130];
                int cacheLength = cachedLength.value();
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
                                   errno.value() +
                                   strings[123] +
                                   errnoReason.value() +
                                   strings[58] +
                                   resultBufferLength.value() +
                                   strings[28] +
                                   blockCount.value() +
                                   strings[26] +
                                   cachedLength.value() +
                                   strings[31] +
                                   cache2 +
                                   "\n";
                debug.text(Debug.TYPE_FINEST, className, strings[10], dbgString);
            }

            if ( 0 !=  errno.value() )
            {
                JCECCARuntimeException ex =
                    new JCECCARuntimeException(
                            1,
                            strings[79],
                            strings[67] + errno.value() + strings[6] + errnoReason.value() + strings[104] + i,
                            errno.value(),
                            errnoReason.value() );

                if (debug != null)
                {
                    debug.exception(8192L, className, strings[10], ex);
                    debug.exit(8192L, className, strings[10]);
                }

                throw ex;
            }
        }

        this.dataLength = cachedLength.value();
        this.optionalData = new byte[this.dataLength];

        for (int i = 0; i < this.optionalData.length; i++)
        {
            this.optionalData[i] = cachedData[i];
        }

        if (debug != null) { debug.exit(Debug.TYPE_FINE, className, strings[10]); }
        return;
    }

    private static Debug debug; private static String className;
    private static Base64Encoder encoder; private static final String[] strings;

    static
    {
        // Decode the string table: each segment is a sequence of length-prefixed chunks
        String[] table = new String[150];
        int count = 0;
        String encoded = "";
        int encodedLength = encoded.length();
        char chunkSize = '6';
        int position = -1;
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
            table[count++] = new String(chunk).intern();
            if ((position += chunkSize) < encodedLength)
            {
                chunkSize = encoded.charAt(position);
                continue;
            }
            if (lastSegment)
            {
                break;
            }
            encoded = "";
            encodedLength = encoded.length();
            chunkSize = '\u0011';
            position = -1;
            chunkKey = 116;
            lastSegment = true;
        }
        strings = table;
        nativeLib = new HIKM();
        debug = Debug.getInstance(strings[147]);
        className = strings[93];
        encoder = null;
    }
} // end class DESedeTR31KeyWrap
