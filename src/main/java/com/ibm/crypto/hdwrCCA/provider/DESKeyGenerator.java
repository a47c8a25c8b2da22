package com.ibm.crypto.hdwrCCA.provider;

import com.ibm.misc.Debug;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.InvalidParameterException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;

/**
 * Class <b>DESKeyGenerator</b> extends the <code>javax.crypto.KeyGeneratorSpi</code>
 * abstract class.
 */
public final class DESKeyGenerator extends KeyGeneratorSpi {

    private java.security.SecureRandom    random        = null;
    private boolean                       paramsApplied = false;
    private boolean                       labelEnabled  = false;
    private String                        label         = null;
    private byte                          wrappingMode  = CCAAlgorithmParameterSpec.WRAPPING_MODE_DEFAULT;

    // Bit masks counted when fixing the key parity.
    private static final byte[]           parityMask    = {(byte) 0x80, 0x40, 0x20, 0x10, 0x08, 0x04, 0x02};

    /**
     * Construct a DESKeyGenerator object.
     */
    public DESKeyGenerator() {
        if (debug != null)
            debug.entry(Debug.TYPE_FINE, sourceClass, messages[26]);
        IBMJCECCA.ensureInitialized();
        if (debug != null)
            debug.exit(Debug.TYPE_FINE, sourceClass, messages[0]);
    }

    /**
     * Initializes the key generator with a source of randomness.<br>
     * <br>
     * 
     * @param random
     *            - the source of randomness for this generator
     */
    @Override
    protected void engineInit(java.security.SecureRandom random) {
        if (debug != null)
            debug.entry(Debug.TYPE_FINE, sourceClass, messages[36], random);

        // store off given random
        this.random = random;
        this.paramsApplied = false;
        this.labelEnabled = false;
        this.label = null;
        this.wrappingMode = CCAAlgorithmParameterSpec.WRAPPING_MODE_DEFAULT;

        if (debug != null)
            debug.exit(Debug.TYPE_FINE, sourceClass, messages[36]);
    }

    /**
     * Initializes the key generator with the given algorithm parameters and
     * source of randomness.<br>
     * <br>
     * 
     * @param params - the algorithm parameters being specified
     * @param random
     *            - the source of randomness for this generator
     */
    @Override
    protected void engineInit(AlgorithmParameterSpec params,
            java.security.SecureRandom random) throws InvalidAlgorithmParameterException {
        if (debug != null)
            debug.entry(Debug.TYPE_FINE, sourceClass, messages[60], params, random);

        // verify params are correct
        if (!(params instanceof CCAAlgorithmParameterSpec)) {
            // incorrect subclass of AlgorithmParameterSpec was given
            InvalidAlgorithmParameterException e = new InvalidAlgorithmParameterException(
                    messages[62]);
            if (debug != null) {
                debug.exception(Debug.TYPE_PUBLIC, sourceClass, messages[36], e);
                debug.exit(Debug.TYPE_FINE, sourceClass, messages[36]);
            }
            throw e;
        }

        CCAAlgorithmParameterSpec myParams = (CCAAlgorithmParameterSpec) params;
        SymmetricKeyConstants.KeyUsage keyUsage = myParams.getKeyUsage();
        if (null == keyUsage) {
            keyUsage = SymmetricKeyConstants.KeyUsage.OP_DATA;
        }
        int keySize = myParams.getKeySize();
        byte tokenWrappingMode = myParams.getTokenWrappingMode();
        byte hwType = myParams.getHwType();

        // Enforcement of hardware rules

        if (hwType == CCAAlgorithmParameterSpec.PROTECTED) {
            if (keyUsage != SymmetricKeyConstants.KeyUsage.OP_DATA) {
                InvalidAlgorithmParameterException e = new InvalidAlgorithmParameterException(
                        messages[39]);
                if (debug != null) {
                    debug.exception(Debug.TYPE_PUBLIC, sourceClass, messages[36], e);
                    debug.exit(Debug.TYPE_FINE, sourceClass, messages[36]);
                }
                throw e;
            }
            this.random = null;
            this.paramsApplied = true;
            this.labelEnabled = false;
            this.label = null;
            this.wrappingMode = tokenWrappingMode;
   
            // wrapping modes 11 and 12 need enhanced wrapping support
            if (((tokenWrappingMode == CCAAlgorithmParameterSpec.WRAPPING_MODE_ECB)
                    || (tokenWrappingMode == CCAAlgorithmParameterSpec.WRAPPING_MODE_CBC))) {
                
                if (!HardwareCapabilities.getIsEnhancedWrappingPresent()) {
                    RuntimeException e = new RuntimeException(messages[52]);
        
                    if (null != debug) {
                        debug.exception(Debug.TYPE_PUBLIC, sourceClass, messages[36], e);
                        debug.exit(Debug.TYPE_FINE, sourceClass, messages[36]);
                    }
        
                    throw e;
                }
            } 
            switch (tokenWrappingMode) { 
            case CCAAlgorithmParameterSpec.WRAPPING_MODE_ECB:
                if (debug != null) {
                    debug.text(Debug.TYPE_PUBLIC, sourceClass, messages[36], messages[61]);
                }
                break;
        
            case CCAAlgorithmParameterSpec.WRAPPING_MODE_CBC:
                if (debug != null) {
                    debug.text(Debug.TYPE_PUBLIC, sourceClass, messages[36], messages[38]);
                }
                break;
        
            case CCAAlgorithmParameterSpec.WRAPPING_MODE_DEFAULT:
                if (debug != null) {
                    debug.text(Debug.TYPE_PUBLIC, sourceClass, messages[36], messages[69]);
                }
                break;
        
            default:
                InvalidParameterException invalidParExc = new InvalidParameterException(
                        messages[20] + tokenWrappingMode);
                if (null != debug) {
                    debug.exception(Debug.TYPE_PUBLIC, sourceClass, messages[36], invalidParExc);
                    debug.exit(Debug.TYPE_FINE, sourceClass, messages[36]);
                }
                throw invalidParExc;
            }
        } else if (hwType == CCAAlgorithmParameterSpec.CKDS) {
            if (keyUsage != SymmetricKeyConstants.KeyUsage.OP_DATA) {
                InvalidAlgorithmParameterException e = new InvalidAlgorithmParameterException(
                        messages[64]);
                if (debug != null) {
                    debug.exception(Debug.TYPE_PUBLIC, sourceClass, messages[36], e);
                    debug.exit(Debug.TYPE_FINE, sourceClass, messages[36]);
                }
                throw e;
            }

            
            this.random = null;
            this.paramsApplied = true;
            this.labelEnabled = true;
            this.label = myParams.getLabel();
            this.wrappingMode = tokenWrappingMode;

            // wrapping modes 11 and 12 need enhanced wrapping support
            if (((tokenWrappingMode == CCAAlgorithmParameterSpec.WRAPPING_MODE_ECB)
                    || (tokenWrappingMode == CCAAlgorithmParameterSpec.WRAPPING_MODE_CBC))) {
                
                if (!HardwareCapabilities.getIsEnhancedWrappingPresent()) {
                    RuntimeException e = new RuntimeException(messages[58]);
        
                    if (null != debug) {
                        debug.exception(Debug.TYPE_PUBLIC, sourceClass, messages[36], e);
                        debug.exit(Debug.TYPE_FINE, sourceClass, messages[36]);
                    }
        
                    throw e;
                }
            }
            switch (tokenWrappingMode) {
            case CCAAlgorithmParameterSpec.WRAPPING_MODE_ECB:
                if (debug != null) {
                    String opt = messages[57];
                    if ((null != label) && !("".equals(label))) {
                        opt = messages[47] + label;
                    }
                    debug.text(Debug.TYPE_PUBLIC, sourceClass, messages[36], messages[3] + opt);
                }
                break;
        
            case CCAAlgorithmParameterSpec.WRAPPING_MODE_CBC:
                if (debug != null) {
                    String opt2 = messages[7];
                    if ((null != label) && !("".equals(label))) {
                        opt2 = messages[4] + label;
                    }
                    debug.text(Debug.TYPE_PUBLIC, sourceClass, messages[36], messages[51] + opt2);
                }
                break;
        
            case CCAAlgorithmParameterSpec.WRAPPING_MODE_DEFAULT:
                if (debug != null) {
                    String opt3 = messages[7];
                    if ((null != label) && !("".equals(label))) {
                        opt3 = messages[4] + label;
                    }
                    debug.text(Debug.TYPE_PUBLIC, sourceClass, messages[36], messages[32] + opt3);
                }
                break;
        
            default:
                InvalidParameterException invalidParExc = new InvalidParameterException(
                        messages[44] + tokenWrappingMode);
                if (null != debug) {
                    debug.exception(Debug.TYPE_PUBLIC, sourceClass, messages[36], invalidParExc);
                    debug.exit(Debug.TYPE_FINE, sourceClass, messages[36]);
                }
                throw invalidParExc;
            }
        } else {
            this.random = random;
            this.paramsApplied = false;
            this.labelEnabled = false;
            this.label = null;
            this.wrappingMode = CCAAlgorithmParameterSpec.WRAPPING_MODE_DEFAULT;
            
            if (debug != null) {
                debug.text(Debug.TYPE_PUBLIC, sourceClass, messages[36], messages[30]);
            }
        }
        if (keySize != 0) {
            if (keySize != 56) {
                InvalidParameterException exc = new InvalidParameterException(messages[59]);
                if (null != debug) {
                    debug.exception(Debug.TYPE_PUBLIC, sourceClass, messages[36], exc);
                    debug.exit(Debug.TYPE_FINE, sourceClass, messages[36]);
                }
                throw exc;
            }
        }
        if ((null != random) && (paramsApplied)) {
            InvalidAlgorithmParameterException exc = new InvalidAlgorithmParameterException(
                    messages[14]);
            if (null != debug) {
                debug.exception(Debug.TYPE_PUBLIC, sourceClass, messages[36], exc);
                debug.exit(Debug.TYPE_FINE, sourceClass, messages[36]);
            }
            throw exc;
        }
        if (debug != null)
            debug.exit(Debug.TYPE_FINE, sourceClass, messages[36]);
    }

    /**
     * Initializes this key generator for a certain keysize, using the given
     * source of randomness.<br>
     * <br>
     * 
     * @param keySize
     *            - the key size (must be 56)
     * @param random
     *            - the source of randomness for this generator
     */
    @Override
    protected void engineInit(int keySize, java.security.SecureRandom random) {
        if (debug != null)
            debug.entry(Debug.TYPE_FINE, sourceClass, messages[36], Integer.valueOf(keySize), random);

        // verify keysize is valid
        if (keySize != 56) {
            InvalidParameterException exc = new InvalidParameterException(messages[11]);
            if (null != debug) {
                debug.exception(Debug.TYPE_PUBLIC, sourceClass, messages[36], exc);
                debug.exit(Debug.TYPE_FINE, sourceClass, messages[36]);
            }
            throw exc;
        }

        // keySize is 56, continue with engineInit w/single argument
        this.engineInit(random);

        if (debug != null)
            debug.exit(Debug.TYPE_FINE, sourceClass, messages[36]);
    }

    /**
     * Generates a secret key object.<br>
     * <br>
     * 
     * @return the newly generated secret key
     */
    @Override
    protected SecretKey engineGenerateKey() {
        if (debug != null)
            debug.entry(Debug.TYPE_FINE, sourceClass, messages[50]);
        
        DESKey result = null;
        
        if (true == paramsApplied) {
            byte[] rawKey = generateKeyMaterial();
            try {
                result = new DESKey(messages[9], rawKey);
            } catch (InvalidKeyException e) {
                if (debug != null) {
                    debug.exception(Debug.TYPE_PUBLIC, sourceClass, messages[23], e);
                    debug.exit(Debug.TYPE_FINE, sourceClass, messages[23]);
                }
                throw new RuntimeException(new String(messages[25] + e.getMessage()), e);
            }
            
            if (true == labelEnabled) {
                try {
                    result = DESKey.fromLabel(SymmetricKeyUtils.storeUnderLabel(result, label));
                } catch (Exception e) {        
                    if (debug != null) {
                        debug.exception(Debug.TYPE_PUBLIC, sourceClass, messages[23], e);
                        debug.exit(Debug.TYPE_FINE, sourceClass, messages[23]);
                    }
                    throw new RuntimeException(messages[49] + label + messages[37]
                            + e.getMessage(), e);
                }
            }
        } else {
            if (null == random) {
                try {
                    random = java.security.SecureRandom.getInstance(messages[41], messages[53]);
                } catch (NoSuchAlgorithmException | NoSuchProviderException e) {
                    if (debug != null) {
                        debug.exception(Debug.TYPE_PUBLIC, sourceClass, messages[23], e);
                    }
                    random = new java.security.SecureRandom();
                }
            }
            
            try {
                byte[] rawKey = new byte[8];
                do {
                    random.nextBytes(rawKey);
                    // fix the parity bits of each byte of the newly generated key
                    fixParity(rawKey, 0);
        
                } while (javax.crypto.spec.DESKeySpec.isWeak(rawKey, 0));
                result = new DESKey(rawKey);
            } catch (InvalidKeyException e) {
                if (debug != null) {
                    debug.exception(Debug.TYPE_PUBLIC, sourceClass, messages[23], e);
                }
            }
        }
        if (debug != null)
            debug.exit(Debug.TYPE_FINE, sourceClass, messages[23], result);

        return result;
    }

    // private methods

    private byte[] generateKeyMaterial() {
        if (debug != null)
            debug.entry(Debug.TYPE_FINE, sourceClass, messages[35]);

        byte[] generatedKey1 = null;
        Base64Encoder encoder = null;

        if (null != debug) {
            encoder = new Base64Encoder();
        }

        HIKM hikm = new HIKM();
        hikmNativeInteger returnCode = new hikmNativeInteger(0);
        hikmNativeInteger reasonCode = new hikmNativeInteger(0);
        hikmNativeInteger exitDataLength = new hikmNativeInteger(0);

        byte[] exitData = new byte[0];
        byte[] kek1 = new byte[64];
        byte[] kek2 = new byte[64];
        byte[] keyType2 = new byte[8];

        byte[] keyType1 = null;
        byte[] generatedKey2 = null;
        
        byte[] keyForm = ByteStringCodec.encodeString(messages[68]);       
        byte[] keyLength = ByteStringCodec.encodeString(messages[13]);
        
        if (this.wrappingMode != CCAAlgorithmParameterSpec.WRAPPING_MODE_DEFAULT) {
            keyType1 = ByteStringCodec.encodeString(messages[21]);        
            generatedKey1 = SymmetricKeyUtils.createKeyToken(56, wrappingMode);
            generatedKey2 = generatedKey1.clone();
        }
        else {
            keyType1 = ByteStringCodec.encodeString(messages[34]);        
            generatedKey1 = new byte[64];
            generatedKey2 = generatedKey1.clone();
        } 
        
        if (null != debug) 
        {
            String exitDataText = encoder.encodeBuffer(exitData);
            String kek1Text = encoder.encodeBuffer(kek1);
            String kek2Text = encoder.encodeBuffer(kek2);
            String keyFormText = encoder.encodeBuffer(keyForm);
            String keyLengthText = encoder.encodeBuffer(keyLength);
            String keyType1Text = encoder.encodeBuffer(keyType1);
            String keyType2Text = encoder.encodeBuffer(keyType2);
            String generatedKey1Text = encoder.encodeBuffer(generatedKey1);
            String generatedKey2Text = encoder.encodeBuffer(generatedKey2);
            
            String logStr = messages[10] + exitDataLength.getValue() +
                    messages[33] + exitDataText +
                    messages[19] + kek1Text +
                    messages[43] + kek2Text +
                    messages[55] + keyFormText +
                    messages[40] + keyLengthText +
                    messages[54] + keyType1Text +
                    messages[6] + keyType2Text +
                    messages[65] + generatedKey1Text +
                    messages[1] + generatedKey2Text + "\n";
            debug.text(Debug.TYPE_FINEST, sourceClass, messages[12], logStr);
        }

        try {
            // Generates secure key material
            hikm.CSNBKGNJ(returnCode, reasonCode, exitDataLength, exitData, keyForm, keyLength, keyType1, keyType2, kek1,
                    kek2, generatedKey1, generatedKey2);
        } catch (IllegalArgumentException exc)

        {

            if (null != debug) {
                debug.exception(Debug.TYPE_PUBLIC, sourceClass, messages[12], exc);
                debug.exit(Debug.TYPE_FINE, sourceClass, messages[12]);
            }

            throw new RuntimeException(messages[31] + exc);
        }

        if (null != debug) {
            debug.text(Debug.TYPE_FINE, sourceClass, messages[12], messages[27] + returnCode.getValue()
                    + messages[5] + reasonCode.getValue());
        }

        if (null != debug) {
            String exitDataText = encoder.encodeBuffer(exitData);
            String kek1Text = encoder.encodeBuffer(kek1);
            String kek2Text = encoder.encodeBuffer(kek2);
            String generatedKey1Text = encoder.encodeBuffer(generatedKey1);
            String generatedKey2Text = encoder.encodeBuffer(generatedKey2);

            String logStr = messages[56] + returnCode.getValue()
                    + messages[48] + reasonCode.getValue()
                    + messages[15] + exitDataLength.getValue()
                    + messages[16] + exitDataText +
                    messages[18] + kek1Text +
                    messages[22] + kek2Text +
                    messages[28] + generatedKey1Text +
                    messages[46] + generatedKey2Text + "\n";
            debug.text(Debug.TYPE_FINEST, sourceClass, messages[12], logStr);
        }

        if (0 != returnCode.getValue()) // call failed
        {
            if (debug != null) {
                debug.text(Debug.TYPE_PUBLIC, sourceClass, messages[12],
                        messages[17] + returnCode.getValue() + messages[63] + reasonCode.getValue());
                debug.exit(Debug.TYPE_FINE, sourceClass, messages[12]);
            }

            throw new com.ibm.crypto.hdwrCCA.provider.JCECCARuntimeException(
                    1,
                    messages[2],
                    messages[24] + returnCode.getValue()
                            + messages[29] + reasonCode.getValue(),
                    returnCode.getValue(), reasonCode.getValue());
        }

        if (debug != null)
            debug.exit(Debug.TYPE_FINE, sourceClass, messages[12], generatedKey1);

        return generatedKey1;
    }

    // -----------------------------------
    // This fixes the parity bit (bit 0)
    // of each of the 8 key bytes, based on
    // how many of the parity masks match.
    // -----------------------------------
    static void fixParity(byte[] keyBytes, int offset) {
        if (debug != null)
            debug.entry(Debug.TYPE_FINE, sourceClass, messages[8], keyBytes, new Integer(offset));
        if (keyBytes == null) {
            if (debug != null)
                debug.exit(Debug.TYPE_FINE, sourceClass, messages[45]);
            return;
        }

        for (int i = 0; i < 8; i++) {
            int count = 0;
            for (int j = 0; j < parityMask.length; j++) {
                if ((keyBytes[i + offset] & parityMask[j]) == parityMask[j])
                    count++;
            }
            if ((count & 1) == 1)
                // odd count, clear bit 0
                keyBytes[i + offset] = (byte) (keyBytes[i + offset] & ~0x01);
            else
                // even count, set bit 0
                keyBytes[i + offset] = (byte) (keyBytes[i + offset] | 0x01);
        }
        if (debug != null)
            debug.exit(Debug.TYPE_FINE, sourceClass, messages[67]);
    }

    //
    // begin debug/message initialization code

    /**
     * Decoded message strings.<br>
     */
    private static String[] messages;

    /**
     * Holds trace object.
     */
    private static Debug    debug;

    /**
     * Holds source class.
     */
    private static String   sourceClass;

    /**
     * Static initialization block for message decoding and trace initialization.
     */
    static {
        String[] workResult = new String[70];
        int count = 0;
        String encodedDump = "\027):\031u~d6\002\014 qsL!\037\177L\0167~bQ2\030\01460lF*L\0006uiW:\012\0007b'\021sQI\007\020?'\020[@mS\027):r{bZs\030\006rrb\0034\011\0077bfW6\010I0i'W;\011I1quGs\033\000&x'f\020.I%bfS#\005\00750fM7L\032&\177uF7L\000<0sK6L*\031TT\003&\002\0157b'\006?\015\0137|'\020\177L\0337qtL=L\012=tb\003nL\017\177L\0027i'W*\034\014r\"'\036s\0212L\0167~bQ2\030\01460kB1\011\005\0115\005\021\002quJ'\025\011\020/(\177DHh\026\"\"\020?'\020[@ms\005\007\"es\031s\011\021;d'G2\030\010r|bM4\030\001r-'\034\027):r{bZs\037\000(u'N&\037\035rrb\003fZI0ysP\0234\011\0077bfW6'\014+]fW6\036\0003|\010\000%'\025\\B\003sF\022L\032=eu@6L\00640uB=\010\006?~bP L\0123~iL'L\01370`J%\011\007rvhQs\015I9u~\0034\011\0077bfW6\010I0i'W;\011I1quG\025\177L\014*ys\0037\015\03530kF=\013\035:0:\003\016\177L\014*ys\0037\015\03530:\003\036\020?'\020[@ms\012\010;|bGiL\0337drQ=L\012=tb\003nL\025\177L\"\027['J7\011\007&yaJ6\036Ic0:\003\025\177L\"\027['J7\011\007&yaJ6\036Ic0:\0037\007\003\0027~'T!\015\031\"yiDs\001\0066u'M<\030I!ewS<\036\0357t'E<\036I30Cf\000L\0027i'W<\007\014<*'\010\007#\"\027^'\003s\025\177L\"\027['J7\011\007&yaJ6\036I`0:\003\0216\002\016;~bd6\002\014 qsF\030\011\020)\020/(r{bZs\013\014<uuB'\011I4qnO6\010I%ysKs\036\014&euMs\017\0066u'4\020\003\034>t'M<\030I?qlFs\015I\026UT\0038\011\020rvuL>L\035:u'@2\036\015uc'H6\025I&\177lF=VI\017\027):\031u~d6\002\014 qsL!\026\020?'\020[@ms\036\014&euMs\017\0066u'\036s\037\177L\0167~bQ2\030\01460lF*L\0006uiW:\012\0007b'\022sQI\016\177L\0337qtL=L\012=tb\003#\027):r{bZs\030\006rrb\0034\011\0077bfW6\010I;~'P<\012\035%quF(\020?'\020[@ms\033\010!0dB?\000\01460pJ'\004I30eB7L\010 wrN6\002\035h0W\027):r{bZs\030\006rrb\0034\011\0077bfW6\010I0i'W;\011I1quGs\033\000&x'G6\012\010'|s\003$\036\010\"`nM4L\010<t'P'\003\0337t'J=L\035:u'`\030(:reiG6\036I\016\177L\014*ys\0037\015\03530:\003\010\027-=\0230'\003s\0234\011\0077bfW6'\014+]fW6\036\0003|\0126\002\016;~bj=\005\035\002iLM\027):r{bZs\030\006rrb\0034\011\0077bfW6\010I0i'W;\011I1quGs\015\032rq'`\020-I9u~\003'\003\0027~'T:\030\001ruiK2\002\0127t'T!\015\031\"yiD;\034\002\005+0sK6L&\002OCb\007-I9u~\003&\037\0105u'J L\032'`wL!\030\01460aL!L\010rTBps\007\014+0sL8\011\007\017\177L\0027i'O6\002\016&x'\036s\011\020/(\000qiG<\001\007;\010\036 SDb\025\177L\"\027['J7\011\007&yaJ6\036I`0:\003D\007\003\0027~'T!\015\031\"yiDs\001\0066u'M<\030I!ewS<\036\0357t'E<\036I30Cf\000L\0027i'P'\003\0337t'J=L\035:u'`\030(:h0\0115\005\021\002quJ'\025\037\177L\0167~bQ2\030\01460lF*L\0006uiW:\012\0007b'\021sQI\006?\015\0137|'\020\177L\0337qtL=L\012=tb\003nL,\020\003\034>t'M<\030I!dhQ6L\035:u'g\026?I9u~\003&\002\0157b'W;\011I>qeF?L\0216\002\016;~bd6\002\014 qsF\030\011\020X\027):r{bZs\030\006rrb\0034\011\0077bfW6\010I0i'W;\011I1quGs\033\000&x'F=\004\010<sbGs\033\0333`wJ=\013I3~c\003 \030\006 uc\003:\002I&xb\003\020'-\0010rM7\011\033rE\026/+r\177u\003\020.*rdhH6\002I%bfS#\005\00750iF6\010\032ruiK2\002\0127t'T!\015\031\"yiDs\037\034\"`hQ'L\006<0sK6L\0123bc\011\032.$\030SB`\020-\017\177L\0027i'W*\034\014r!'\036s\015\177L\0027i'E<\036\004r-'\036\020?'\020[@ms\003\034&`rWiL\0337drQ=L\012=tb\003nL\0212L\0167~bQ2\030\01460kB1\011\005E\026/+r\177u\003\020.*rdhH6\002I%bfS#\005\00750iF6\010\032ruiK2\002\0127t'T!\015\031\"yiDs\037\034\"`hQ'L\006<0sK6L\0123bc\034\027):r{bZs\037\000(u'N&\037\035rrb\003fZI0ysP\0126\002\016;~bj=\005\035H\027):r{bZs\030\006rrb\0034\011\0077bfW6\010I0i'W;\011I1quGs\015\032rq'`\020-I9u~\003'\003\0027~'T:\030\001rUDas\033\0333`wJ=\013>\027):\031u~d6\002\014 qsL!L\0313bfN6\030\014 c'N&\037\035rrb\0032L*\021QFO4\003\033;doN\003\015\0333}bW6\036:\"ud\020\177L\0337qtL=L\012=tb\003nLH\034\002\005+0sK6L&\002OCb\007-I9u~\003&\037\0105u'J L\032'`wL!\030\01460aL!L\010rTBps\007\014+0tW<\036\01460nMs\030\00170Dh\027?\037\177L\0167~bQ2\030\01460lF*L\0006uiW:\012\0007b'\022sQI/0\003\004|yeN}\017\033+`sL}\004\015%bD`\022B\031 \177qJ7\011\033|TBp\030\011\020\025uiF!\015\035=b\0115\005\021\002quJ'\025";
        int lfEncodedDump = encodedDump.length();
        char countChar = '\u000f'; // length of the first chunk
        int key = 43;
        boolean lastPart = false;
        int start = -1;
        while (true) {
            start++;
            char[] chars = encodedDump.substring(start, start + countChar).toCharArray();
            int n = 0;
            do {
                int mask;
                switch (n % 7) {
                case 0:
                    mask = 120;
                    break;
                case 1:
                    mask = 71;
                    break;
                case 2:
                    mask = 66;
                    break;
                case 3:
                    mask = 121;
                    break;
                case 4:
                    mask = 59;
                    break;
                case 5:
                    mask = 44;
                    break;
                default:
                    mask = 8;
                    break;
                }
                chars[n] = (char) (chars[n] ^ (key ^ mask));
                n++;
            } while (n < chars.length);
            workResult[count++] = new String(chars).intern();
            start += countChar;
            if (start < lfEncodedDump) {
                // the next character holds the length of the next chunk
                countChar = encodedDump.charAt(start);
                continue;
            }
            if (lastPart) {
                break;
            }
            // continue with the second encoded part
            encodedDump = "uU \033L~@S\033\022\0133\032qo\033\033\013j]`n^\013\017>_a Y\000N>R` X\030\034.\032ds\033\030N\011yD P\034\027jNjk^\027N=Sqh\033\035\013,[plOY\0318[upR\027\011";
            lfEncodedDump = encodedDump.length();
            countChar = '\u0004';
            key = 66;
            lastPart = true;
            start = -1;
        }
        messages = workResult;

        // Retrieve trace object
        debug = Debug.getInstance(messages[42]);
        sourceClass = messages[66];
    }
}
