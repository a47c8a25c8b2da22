/*
 * Produces AES secret keys for a JCE KeyGenerator, either as random bytes from a SecureRandom or
 * through the CCA hardware, optionally wrapped under a key-encrypting key and stored under a
 * label. One of the three engineInit overloads sets the instance fields (size, hardware flag,
 * wrapping, usage, label, key-encrypting key), and engineGenerateKey reads them to choose a path:
 * software bytes, a hardware token from generateKeyBytes, or a token pair from createKeyBlob. The
 * exportable field is shared between generateKeyBytes, which may clear it, and engineGenerateKey,
 * which reads it and restores it to true. Every text used by the class comes from a static table
 * filled once at class load, and each log call is skipped while debug is null.
 */
package com.ibm.crypto.hdwrCCA.provider;

import com.ibm.misc.Debug;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.InvalidParameterException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Arrays;

import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;

/**
 * This class is used to generate AES keys, either in software or with the
 * CCA hardware.
 */
public final class AESKeyGenerator extends KeyGeneratorSpi {

    /**
     * Default key size if not explicitly specified for initialize()
     */
    private static final int defaultKeySize = 128;

    /**
     * Default key usage if not explicitly specified for initialize()
     */
    private static final SymmetricKeyConstants.KeyUsage defaultKeyUsage = SymmetricKeyConstants.KeyUsage.OP_DATA;

    /**
     * source of randomness for the generation of a software key
     */
    private java.security.SecureRandom random = null;

    /**
     * the key size to use
     */
    private int keySize = 128;

    /**
     * whether the key is to be generated with the CCA hardware
     */
    private boolean hardwareKey = false;

    /**
     * whether or not to return a CCA token wrapped key
     */
    private boolean wrapped        = false;

    /**
     * the intended usage of the AES key to be generated
     */
    private SymmetricKeyConstants.KeyUsage keyUsage        = null;

    /**
     * whether the hardware AES key should be exportable
     */
    private boolean exportable     = true;

    /**
     * does the key need to be stored under a label
     */
    private boolean labelRequired  = false;

    /**
     * label to store the key under
     */
    private String label           = null;

    /**
     * AES key used in creating a wrapped AES CCA token
     */
    private SecretKey key2KeyEncryptingKey = null;

    /**
     * Logger taken from the message table at class load; it may be null, so every use below is
     * guarded by a null check.
     */
    private static Debug debug;

    /**
     * Name passed with every entry, exit, text and exception record so that log lines can be
     * attributed to this class.
     */
    private static String debugClassName;

    /**
     * Holds every string the class uses, indexed by position; slots are filled in order by the
     * static initializer and read by fixed index throughout.
     */
    private static final String[] messages = new String[80];

    static {
        // Decodes the message table: each part is preceded by its length and
        // masked by a seed combined with a key that depends on the position.
        int count = 0;
        // First packed source: each part is a length character followed by that many encoded
        // characters, except the first part, whose length comes from the initial value of len.
        String messageSource = "ml<\"p\015Eka2m@\010c@b`A[]|P-|K\017\011gAbOk|]dA;.^N\024}\0047`JJ\017/M6}\016C\034mA.4\016\010kw-@v\026K|\030XN\021f@#zKd\030va,m\\V\015{M,ieJ\0045m@\010c@b`A[]bE)k\016N\023/e\007]\016D\030v\004$|AB]{L'.MN\017k\0031.EJ\004/P-eKAG/\020\002\017\017jE1a@\017\036`@'.\023\017\015M]\030nP'EKV?cK \026m|3Mo\005@\016]\030{Q0`\016L\022kAb3\016\020\002\017\017jE1a@\017\036`@'.\023\017\017\002\017\026j]bzW_\030/\026b3\0168zG\030/e\007]\016D\030v\011'`M]\004\177P+`I\017\026j]bc[\\\011/J-z\016M\030/EbmBJ\034}\004j\\oxT/O'w\016\002\017\030wM6.JN\011n\004\177.\017\002\017\026j]bbKA\032{Lb3\016\003|n*6oj./O'w\016[\022/F'.IJ\023jV#zKK]m]bzFJ]lE0j\016N\016/EbMmn]dA;.Z@\026jJ\"m|3Mo\005@\016F\023\177Q64\016J\005fPbjO[\034/H'`I[\025/\031b\010gb-@v\026K|/zG\030/e\007]eJ\004HA,k\\N\011`VbmBN\016|\004!a[C\031/J-z\016M\030/R'|GI\024j@\007m|3Mo\005@\011G\\<cH\030k\\@\037\002\017\032jJ'|O[\030k\004)kW\017\024kA,zGI\024jVb<\016\022]\020\002\017\017jE1a@\017\036`@'.\023\017\011gm0Eg\007Mmn,m@\010c@b`A[]|P-|K\017\011gAbOk|]dA;.[A\031jVbzFJ]cE kB\017)oj./O'w\016\\\024uAbc[\\\011/F'.\037\035E#\004s7\034\017\022}\004p;\030\017\037fP1\006BN\037jHb\012KA\032fJ'G@F\011\015\002\017\026j]bhA]\020/\031b\011ml<\"p\015Eka\010ej$Cjs8\016\017\002\017\026j]bzW_\030/\025b3\016\021O\017\032jJ'|O[\030k\004.oLJ\021\011ml<]E,jABAoj./O'w\016[\022/F'.IJ\023jV#zKK]m]bzFJ]lE0j\016N\023k\0041zA]\030k\004+`\016[\025j\004\001Ej|]zJ&k\\\017\025\002\0176JobgJJ\023{M$gK]]>\004\177.\020\002\017\017jE1a@\017\036`@'.\023\017>oj.DA;IKA\030}E6a\\\017\015nV#cK[\030}Wbc[\\\011/F'.O\017>Le\003bI@\017fP*c~N\017nI'zK].\177A!\030XN\021f@#zKd\030va,m\\V\015{M,ieJ\004\011G\\<cH\030k\\@\037\002\017\032jJ'|O[\030k\004)kW\017\024kA,zGI\024jVb?\016\022]/M@\020!M c\000L\017vT6a\000G\031xV\001Mo\001\015}K4gJJ\017!e\007]eJ\004HA,k\\N\011`V\025\002\0176JobgJJ\023{M$gK]]=\004\177.\016\002\017\030wM6.JN\011n\004\177.)oj./O'w\016\\\024uAbc[\\\011/F'.\037\035E#\004s7\034\017\022}\004p;\030\017\037fP1:oj./O'w\016Z\016nC'.@@\011/W7~^@\017{A&.H@\017/EbeKV]|P-|KK]fJbzFJ]Lo\006]\024\017\021KA\032fJ'IKA\030}E6keJ\004(m|3Mo\005@\016X\034|\004!oBC\030k\0045gZG]n\004 oJ\017\034}C7cKA\0115\004\007FK\012}g\001O\003oj.\016\002\017\017jE1a@\017\036`@'.Fo\017\016`Q0mK\017\022i\0040o@K\022bJ'}]\017\036nJ,aZ\017\037j\004%gXJ\023/B-|\016N]dA;.IJ\023jV#zKK]m]bzFJ]lE0j\020IJ\023jV#zKd\030vf;zK\\\010gb-@v\026K|\036m|3Mo\005@\016@\010{T7z\024\017\017jP7|@\017\036`@'.\023\017\010oj.Ke\026O\016\002\024\017\036m|3Mo\005@\016I\034fH'j\024\017\017jP7|@\017\036`@'.\023\017\037\002\017\032jJ'|O[\030k\004)kW\017\024kA,zGI\024jVb?\016\022]\012KA\032fJ'G@F\011:m|3Mo\005@\016H\034yAbo\016D\030v\0046fO[]lE,`A[]mAbkV_\022}P'j\024\017\017jP7|@\017\036`@'.\023\017#oj./O'w\016[\022/F'.IJ\023jV#zKK]fJb}AI\011xE0k\037\002\017\032jJ'|O[\030k\004)kW\017\024kA,zGI\024jVb<\016\022]\010ej$Cjp:\016)ml</O'w\016H\030aA0oZJ]iE+bKK]xM6f\016]\030{Q0`\016L\022kAb7oj./O'w\003J\023lV;~ZF\023h\004)kW\017\015nM0}\016A\030j@bGm|;/l\001\\\031\030D?\004-|\016C\034{A0\010kw-@v\026K|\010ej$Cjq<\0168oA]Na\021.EJ\004\"A,m\\V\015{M,i\016D\030v\004+}\016]\030~Q+|KK]iK0.ZG\024|\004)kW\017\010|E%k\004a\177]/\025\002\017\030wM6.JN\011n\004.k@H\011g\004\177.\020IJ\023jV#zKd\030vf;zK\\1oj./O'w\016Z\016nC'.@@\011/W7~^@\017{A&.H@\017/EbMmn]dA;.Z@\026jJx.\025\002\0176JobgJJ\023{M$gK]]=\004\177.\012md9\\\011\016Olj1\015M]\030nP'EKV?cK 4m@\010c@b`A[]bE)k\016N\023/e\007]\016D\030v\004$|AB]{L'.MN\017k\0031.EJ\004/T#g\\\025]\025\002\0176JobgJJ\023{M$gK]]>\004\177.,zG\030/e\007]\016D\030v\011'`M]\004\177P+`I\017\026j]bc[\\\011/F'.OA]Na\021EKV";
        int ln = messageSource.length();
        // Length of the first part, which has no length character in front of it.
        int len = 9;
        // Starts at -1 because the loop increments idx before taking each substring, so the first
        // part begins at index 0.
        int idx = -1;
        // Seed that is combined with the position mask for each character; it differs between the
        // two sources.
        int value = 90;
        // Set once the second source is in use, so that exhausting it ends the loop instead of
        // switching again.
        boolean lastSource = false;
        while (true) {
            idx++;
            // Copies the current part into a fresh array, so the XOR below works on a copy and
            // leaves the source string unchanged.
            char[] buffer = messageSource.substring(idx, idx + len).toCharArray();
            int i = 0;
            do {
                int mask;
                // The mask repeats every seven characters within a part, restarting at position 0
                // for each part.
                switch (i % 7) {
                case 0:
                    mask = 116;
                    break;
                case 1:
                    mask = 117;
                    break;
                case 2:
                    mask = 39;
                    break;
                case 3:
                    mask = 85;
                    break;
                case 4:
                    mask = 126;
                    break;
                case 5:
                    mask = 24;
                    break;
                default:
                    mask = 84;
                    break;
                }
                // XOR with (value ^ mask) is its own inverse, so the same step both encodes and
                // decodes a character.
                buffer[i] = (char) (buffer[i] ^ (value ^ mask));
                i++;
            } while (i < buffer.length);

            // Each decoded part goes into the next slot, so the order of parts in the sources
            // fixes the index every caller uses.
            messages[count++] = new String(buffer).intern();
            // Moves idx onto the length character of the next part.
            idx += len;
            if (idx < ln) {
                // The char value itself is the length of the following part; the loop then
                // increments idx past it before taking the substring.
                len = messageSource.charAt(idx);
                continue;
            }
            // The end of the second source stops decoding; the end of the first one falls through
            // and switches sources.
            if (lastSource) {
                break;
            }
            // Second source, decoded the same way but with its own first length of 17 and seed of
            // 3.
            messageSource = "\022\030C?\023~\020\022\030A$\034o2<\023]563wv\026~.\004VW#\015k8\005\002\0049\023w.W\002L3]\1772\021\027Q:\011;#\030\035A8]l%\026\006T?\023|w\032\031@3";
            ln = messageSource.length();
            len = 17;
            idx = -1;
            value = 3;
            lastSource = true;
        }
        // Runs only after both sources are decoded, since it reads slots filled from them.
        debug = Debug.getInstance(messages[47]);
        debugClassName = messages[40];
    }

    /**
     * This constructor will instantiate an AESKeyGenerator object.
     */
    public AESKeyGenerator () {
        // Construction fails with a SecurityException unless the provider class reports this class
        // as verified, so no instance exists without that check passing.
        if (!IBMJCECCA.isClassVerified(this.getClass())) {
            throw new SecurityException(messages[17]);
        }
    }

    /**
     * <p>
     * Initializes the generator for a software key of the default size,
     * using the given source of randomness.
     * </p>
     *
     * @param   random
     *          The source of randomness for the key generator. If
     *          <code>random</code> is null, a SecureRandom instance is
     *          obtained when the key is generated.
     */
    @Override
    protected void engineInit(java.security.SecureRandom random) {
        // Resets every field to its software default, so settings left by an earlier hardware or
        // labelled initialisation never carry over.
        if (debug != null) debug.entry(Debug.TYPE_FINE, debugClassName, messages[58], random);
        // A null random is kept as is; engineGenerateKey then obtains one on first use and stores
        // it in this field.
        this.random     = random;
        this.keySize    = defaultKeySize;
        this.hardwareKey = false;
        this.wrapped = false;
        this.keyUsage = null;
        this.exportable = true;
        this.labelRequired = false;
        this.label = null;
        this.key2KeyEncryptingKey = null;
        // Exit is logged under the same message index as the other two init overloads.
        if (debug != null) debug.exit(Debug.TYPE_FINE, debugClassName, messages[58]);
    }

    /**
     * <p>
     * Initializes the AES generator with a <code>CCAAlgorithmParameterSpec</code>
     * and a source of randomness.
     * </p>
     *
     * <p>
     * A hardware type of 1 or 0 selects a key generated by the CCA hardware,
     * where type 0 also stores the key under the label of the spec. Any other
     * hardware type selects a software key. For hardware keys the source of
     * randomness must be null.
     * </p>
     *
     * @param   parm
     *          The CCAAlgorithmParameterSpec to be used for parameterization.
     *
     * @param   random
     *          The source of randomness for a software key.
     *
     * @exception InvalidAlgorithmParameterException
     *          if the given parameters are inapplicable for this key generator.
     */
    @Override
    protected void engineInit(AlgorithmParameterSpec parm,
                                   java.security.SecureRandom random)
                                                           throws InvalidAlgorithmParameterException {
        // Only a CCAAlgorithmParameterSpec is accepted; any other spec, including null, fails the
        // instanceof check and raises InvalidAlgorithmParameterException.
        if (debug != null) debug.entry(Debug.TYPE_FINE, debugClassName, messages[26], parm, random);
        if (!(parm instanceof CCAAlgorithmParameterSpec)) {
            InvalidAlgorithmParameterException e = new InvalidAlgorithmParameterException(messages[36]);
            if (debug != null) {
                debug.exception(Debug.TYPE_PUBLIC, debugClassName, messages[58], e);
                debug.exit(Debug.TYPE_FINE, debugClassName, messages[58]);
            }
            throw e;
        }
        // All values are read from the spec into locals before any field is assigned.
        int                         tmpKeySize    = ((CCAAlgorithmParameterSpec) parm).getKeySize();
        SymmetricKeyConstants.KeyUsage tmpKeyUsage   = ((CCAAlgorithmParameterSpec) parm).getKeyUsage();
        byte                        tmpHwType     = ((CCAAlgorithmParameterSpec) parm).getHwType();
        byte						tmpWrappingMode = ((CCAAlgorithmParameterSpec) parm).getTokenWrappingMode();
        SecretKey                   tmpKeyEncryptingKey = ((CCAAlgorithmParameterSpec) parm).getKey2KeyEncryptingKey();
        // A key size of 0 means unspecified and becomes 128; any other value is checked against
        // 128, 192 and 256 only after a branch has assigned the fields.
        if (tmpKeySize  == 0) tmpKeySize = defaultKeySize;
        // A null usage falls back to OP_DATA, which produces an unwrapped hardware key.
        if (tmpKeyUsage == null) tmpKeyUsage = defaultKeyUsage;

        // Only the default wrapping mode is supported; any other mode raises a plain
        // RuntimeException before any field is changed.
        if (tmpWrappingMode != CCAAlgorithmParameterSpec.WRAPPING_MODE_DEFAULT) {
            RuntimeException e = new RuntimeException(messages[79]);
            if (null != debug) {
                debug.exception(Debug.TYPE_PUBLIC, debugClassName, messages[58], e);
                debug.exit(Debug.TYPE_FINE, debugClassName, messages[58]);
            }
            throw e;
        }
        // Protected hardware key: random is cleared because the hardware makes the key, and no
        // label is used.
        if (tmpHwType == CCAAlgorithmParameterSpec.PROTECTED) {
            this.random       = null;
            this.keySize      = tmpKeySize;
            this.hardwareKey  = true;
            this.keyUsage     = tmpKeyUsage;
            this.exportable   = true;
            this.labelRequired = false;
            this.label        = null;
            // Usage decides wrapping: either OPEX usage needs a key-encrypting key, validated
            // before it is kept, while OP_DATA produces an unwrapped key and drops any
            // key-encrypting key.
            switch (this.keyUsage) {
            case OPEX_EXPORTER_IMPORTER:
            case OPEX_IMPORTER_EXPORTER:
                this.wrapped      = true;
                this.key2KeyEncryptingKey = validateKeyEncryptingKey(tmpKeyEncryptingKey);
                break;
            case OP_DATA:
                this.wrapped      = false;
                this.key2KeyEncryptingKey = null;
                break;
            // Any other usage raises InvalidParameterException, after the size, hardware flag and
            // usage fields above have already been overwritten.
            default:
                InvalidParameterException e = new InvalidParameterException(messages[71] + tmpKeyUsage);
                if (debug != null) {
                    debug.exception(Debug.TYPE_PUBLIC, debugClassName, messages[58], e);
                    debug.exit(Debug.TYPE_FINE, debugClassName, messages[58]);
                }
                throw e;
            }
            if (debug != null) debug.text(Debug.TYPE_PUBLIC, debugClassName, messages[58], messages[14]);
        } else if (tmpHwType == CCAAlgorithmParameterSpec.CKDS) {
            // the hardware key is stored under the label of the spec
            this.random       = null;
            // Same settings as the protected branch, except that a label is required and copied
            // from the spec, so engineGenerateKey stores the new key under it.
            this.keySize      = tmpKeySize;
            this.hardwareKey  = true;
            this.keyUsage     = tmpKeyUsage;
            this.exportable   = true;
            this.labelRequired = true;
            // The label is copied without checks here; the debug text below treats null and empty
            // alike, reporting it as absent.
            this.label = ((CCAAlgorithmParameterSpec)parm).getLabel();
            // Same usage rules as the protected branch, but rejected usages are reported with
            // their own message.
            switch (this.keyUsage) {
            case OPEX_EXPORTER_IMPORTER:
            case OPEX_IMPORTER_EXPORTER:
                this.wrapped      = true;
                this.key2KeyEncryptingKey = validateKeyEncryptingKey(tmpKeyEncryptingKey);
                break;
            case OP_DATA:
                this.wrapped      = false;
                this.key2KeyEncryptingKey = null;
                break;
            default:
                InvalidParameterException e = new InvalidParameterException(messages[44] + tmpKeyUsage);
                if (debug != null) {
                    debug.exception(Debug.TYPE_PUBLIC, debugClassName, messages[58], e);
                    debug.exit(Debug.TYPE_FINE, debugClassName, messages[58]);
                }
                throw e;
            }
            if (debug != null) {
                String labelText = messages[31];
                if (null != this.label && !"".equals(this.label)) labelText = messages[25] + this.label;
                debug.text(Debug.TYPE_PUBLIC, debugClassName, messages[58], messages[33] + labelText);
            }
        } else {
            // Any other hardware type gives a software key that uses the caller's random, which
            // may be null.
            this.random       = random;
            this.keySize      = tmpKeySize;
            this.hardwareKey  = false;
            this.wrapped      = false;
            this.keyUsage     = null;
            this.exportable   = true;
            this.labelRequired = false;
            this.label        = null;
            this.key2KeyEncryptingKey = null;
            if (debug != null)  debug.text(Debug.TYPE_PUBLIC, debugClassName, messages[58], messages[60]);
        }
        // Worked case: a spec size of 0 became 128 and passes; 512 fails here with
        // InvalidParameterException, after the fields were already set by the branch above.
        if (!(tmpKeySize == 128 || tmpKeySize == 192 || tmpKeySize == 256)) {
            InvalidParameterException e = new InvalidParameterException(messages[43]);
            if (debug != null) {
                debug.exception(Debug.TYPE_PUBLIC, debugClassName, messages[58], e);
                debug.exit(Debug.TYPE_FINE, debugClassName, messages[58]);
            }
            throw e;
        }
        // Tests the random argument, not the field, which the hardware branches have already set
        // to null; a hardware key requested with a non-null random is rejected.
        if (null != random && this.hardwareKey) {
            InvalidAlgorithmParameterException e = new InvalidAlgorithmParameterException(messages[50]);
            if (debug != null) {
                debug.exception(Debug.TYPE_PUBLIC, debugClassName, messages[58], e);
                debug.exit(Debug.TYPE_FINE, debugClassName, messages[58]);
            }
            throw e;
        }
        if (debug != null) debug.exit(Debug.TYPE_FINE, debugClassName, messages[58]);
    }

    /**
     * <p>
     * Initializes the key generator for a software key of a certain keySize,
     * using the given source of randomness.
     * </p>
     *
     * @param   keySize
     *          the key size to use
     *
     * @param   random
     *          the source of randomness for this generator
     *
     * @exception InvalidParameterException
     *          if the keySize is not supported by this KeyGenerator.
     */
    @Override
    protected void engineInit(int keySize, java.security.SecureRandom random) {
        // Validates the size first, so an unsupported size throws before any field is reset.
        if (debug != null) debug.entry(Debug.TYPE_FINE, debugClassName, messages[58], Integer.valueOf(keySize), random);
        // Only 128, 192 and 256 bits are accepted; for example 64 throws
        // InvalidParameterException.
        if (!(keySize == 128 || keySize == 192 || keySize == 256)) {
            InvalidParameterException e = new InvalidParameterException(messages[24]);
            if (debug != null) {
                debug.exception(Debug.TYPE_PUBLIC, debugClassName, messages[58], e);
                debug.exit(Debug.TYPE_FINE, debugClassName, messages[58]);
            }
            throw e;
        }
        // Must run before keySize is assigned, because engineInit(random) resets the size to the
        // default of 128 along with every other field.
        engineInit(random);
        this.keySize = keySize;
        if (debug != null) debug.exit(Debug.TYPE_FINE, debugClassName, messages[58]);
    }

    /**
     * Checks that the key encrypting key is a usable AESKey.
     *
     * @param   kek
     *          the key encrypting key to check
     *
     * @return  the given key
     */
    private static final SecretKey validateKeyEncryptingKey(SecretKey kek) {
        // Called only for the two OPEX usages; on success the same key object is returned
        // unchanged and kept as the key-encrypting key.
        if (debug != null) debug.entry(Debug.TYPE_PUBLIC, debugClassName, messages[3], kek);
        // A wrapped key cannot be built without a key-encrypting key, so null is rejected at init
        // time instead of failing later at generation.
        if (kek == null) {
            InvalidParameterException e = new InvalidParameterException(messages[67]);
            if (debug != null) {
                debug.exception(Debug.TYPE_PUBLIC, debugClassName, messages[37], e);
                debug.exit(Debug.TYPE_PUBLIC, debugClassName, messages[37]);
            }
            throw e;
        }
        // Keys of any other SecretKey class are rejected, even when they hold AES material.
        if (!(kek instanceof AESKey)) {
            InvalidParameterException e = new InvalidParameterException(messages[77]);
            if (debug != null) {
                debug.exception(Debug.TYPE_PUBLIC, debugClassName, messages[37], e);
                debug.exit(Debug.TYPE_PUBLIC, debugClassName, messages[37]);
            }
            throw e;
        }
        // The key's format is compared without regard to case against one format from the table; a
        // key in that format is rejected.
        String encodingFormat = kek.getFormat();
        if (encodingFormat.equalsIgnoreCase(messages[13])) {
            InvalidParameterException e = new InvalidParameterException(messages[10]);
            if (debug != null) {
                debug.exception(Debug.TYPE_PUBLIC, debugClassName, messages[37], e);
                debug.exit(Debug.TYPE_PUBLIC, debugClassName, messages[37]);
            }
            throw e;
        }
        if (debug != null) debug.exit(Debug.TYPE_PUBLIC, debugClassName, messages[37], kek);
        return kek;
    }

    /**
     * <p>
     * Generates a key.
     * </p>
     *
     * @return  the new key
     *
     * @throws UnsupportedOperationException
     *          if a wrapped key is requested and the CCA hardware present
     *          does not support it.
     *
     * @throws RuntimeException
     *          if the key cannot be generated, converted to an AESKey or
     *          stored under its label.
     */
    @Override
    protected SecretKey engineGenerateKey() {
        // Branches on the fields set by engineInit: hardware wrapped, hardware unwrapped, or
        // software.
        if (debug != null) debug.entry(Debug.TYPE_FINE, debugClassName, messages[45]);
        AESKey retKey = null;
        if (this.hardwareKey) {
            // Wrapped keys come from createKeyBlob as a key token plus a paired token and are
            // built from both.
            if (this.wrapped) {
                KeyBlob kb = createKeyBlob();
                byte[] keyToken = kb.getKeyToken();
                byte[] pairedToken = kb.getPairedToken();
                try {
                    retKey = new AESKey(messages[28], keyToken, pairedToken);
                } catch (InvalidKeyException e) {
                    if (debug != null) {
                        debug.exception(Debug.TYPE_PUBLIC, debugClassName, messages[78], e);
                        debug.exit(Debug.TYPE_FINE, debugClassName, messages[78]);
                    }
                    throw new RuntimeException(messages[75] + e.getMessage(), e);
                } finally {
                    // Both token arrays are cleared in finally, whether or not the AESKey
                    // constructor succeeds.
                    Arrays.fill(keyToken, (byte)0);
                    Arrays.fill(pairedToken, (byte)0);
                }
                // With a label, the key is stored first and then rebuilt from the result of
                // storeUnderLabel, keeping the paired external token of the key just built.
                if (labelRequired) {
                    try {
                        retKey = AESKey.fromLabelWithPairedToken(SymmetricKeyUtils.storeUnderLabel(retKey, label), retKey.getPairedExternalToken());
                    } catch (InvalidKeyException e) {
                        if (debug != null) {
                            debug.exception(Debug.TYPE_PUBLIC, debugClassName, messages[78], e);
                            debug.exit(Debug.TYPE_FINE, debugClassName, messages[78]);
                        }
                        throw new RuntimeException(messages[1] + e.getMessage(), e);
                    }
                }
            } else {
                // Must run before exportable is read, because generateKeyBytes sets it to false
                // for the accepted warning result.
                byte[] tmpKey = generateKeyBytes();
                // Reads the flag into a local and restores the field to true at once, so one
                // non-exportable result does not affect the next key from this generator.
                boolean localExportable = exportable;
                exportable = true;
                try {
                    retKey = new AESKey(messages[0], tmpKey);
                    // Applies the flag recorded for this key; with the accepted warning result the
                    // key is marked as not storable.
                    retKey.setCanBeStored(localExportable);
                } catch (InvalidKeyException e) {
                    if (debug != null) {
                        debug.exception(Debug.TYPE_PUBLIC, debugClassName, messages[78], e);
                        debug.exit(Debug.TYPE_FINE, debugClassName, messages[78]);
                    }
                    throw new RuntimeException(messages[4] + e.getMessage(), e);
                } finally {
                    // Clears the token bytes in finally, whether or not the key is built.
                    Arrays.fill(tmpKey, (byte)0);
                }
                if (labelRequired) {
                    try {
                        // Any exception from storing or rebuilding is wrapped in a
                        // RuntimeException whose message includes the label.
                        retKey = AESKey.fromLabel(SymmetricKeyUtils.storeUnderLabel(retKey, label));
                    } catch (Exception e) {
                        if (debug != null) {
                            debug.exception(Debug.TYPE_PUBLIC, debugClassName, messages[78], e);
                            debug.exit(Debug.TYPE_FINE, debugClassName, messages[78]);
                        }
                        throw new RuntimeException(messages[23]
                                  + label + messages[55]
                                  + e.getMessage(), e);
                    }
                }
            }
        } else {
            // A random is obtained only on first use and kept in the field, so later calls reuse
            // it.
            if (this.random == null) {
                try {
                    // Asks for a specific algorithm from a specific provider; if either is
                    // missing, the default SecureRandom is used.
                    this.random = java.security.SecureRandom.getInstance(messages[32], messages[22]);
                } catch (NoSuchAlgorithmException | NoSuchProviderException e) {
                    if (debug != null) {
                        debug.exception(Debug.TYPE_PUBLIC, debugClassName, messages[78], e);
                    }
                    this.random = new java.security.SecureRandom();
                }
            }
            // Key bytes are keySize / 8, for example 192 bits gives 24 bytes and 256 bits gives
            // 32.
            byte[] tmpKey = new byte[keySize / 8];
            this.random.nextBytes(tmpKey);
            try {
                retKey = new AESKey(tmpKey);
            } catch (InvalidKeyException e) {
                if (debug != null) {
                    debug.exception(Debug.TYPE_PUBLIC, debugClassName, messages[78], e);
                    debug.exit(Debug.TYPE_FINE, debugClassName, messages[78]);
                }
                throw new RuntimeException(e.getMessage());
            } finally {
                // The raw key bytes are cleared in finally once the AESKey has been built or has
                // failed.
                Arrays.fill(tmpKey, (byte)0);
            }
        }
        if (debug != null) debug.exit(Debug.TYPE_FINE, debugClassName, messages[78], retKey);
        return retKey;
    }

    /**
     * Generates an AES key token with the CCA hardware (CSNBKGNJ).
     * A return code of 8 with reason code 2093 and a non-empty token is
     * accepted, but the key is then marked as not exportable.
     *
     * @return  the generated key token
     */
    private byte[] generateKeyBytes() {
        // The encoder is created only when debug is on and is used only inside blocks guarded by
        // the same check.
        Base64Encoder base64Encoder = null;
        if (debug != null) {
            debug.entry(Debug.TYPE_FINE, debugClassName, messages[70]);
            base64Encoder = new Base64Encoder();
        }
        HIKM keyManager         = new HIKM();
        hikmNativeInteger returnCode = new hikmNativeInteger(0);
        hikmNativeInteger reasonCode = new hikmNativeInteger(0);
        hikmNativeInteger exitDataLength   = new hikmNativeInteger(0);
        byte[] exitData = new byte[0];
        // Both key-encrypting key fields are zero-filled 64-byte buffers, and keyType2 is eight
        // zero bytes.
        byte[] kek1 = new byte[64];
        byte[] kek2 = new byte[64];
        byte[] keyForm       = ByteStringCodec.encodeString(messages[68]);
        // Picks the length keyword by size: 256 and 192 have their own entries, and every other
        // size, meaning 128 after init, takes the last one.
        byte[] keyLength = (this.keySize == 256 ? ByteStringCodec.encodeString(messages[66]) :
                            this.keySize == 192 ? ByteStringCodec.encodeString(messages[62]) :
                                                  ByteStringCodec.encodeString(messages[29]));
        byte[] keyType1 = ByteStringCodec.encodeString(messages[54]);
        byte[] keyType2       = new byte[8];
        byte[] generatedKey1 = new byte[64];
        // A separate array of the same 64 zero bytes, so the native call gets two distinct output
        // buffers.
        byte[] generatedKey2  = generatedKey1.clone();

        if (null != debug) {
            String exitDataText = base64Encoder.encodeBuffer(exitData);
            String kek1Text = base64Encoder.encodeBuffer(kek1);
            String kek2Text = base64Encoder.encodeBuffer(kek2);
            String keyFormText = base64Encoder.encodeBuffer(keyForm);
            String keyLengthText = base64Encoder.encodeBuffer(keyLength);
            String keyType1Text = base64Encoder.encodeBuffer(keyType1);
            String keyType2Text = base64Encoder.encodeBuffer(keyType2);
            String generatedKey1Text = base64Encoder.encodeBuffer(generatedKey1);
            String generatedKey2Text = base64Encoder.encodeBuffer(generatedKey2);
            // Logs every input buffer in Base64 before the call, at the finest trace level only.
            debug.text(Debug.TYPE_FINEST, debugClassName, messages[51],
                       messages[15] + exitDataLength.getValue()
                       + messages[11] + exitDataText
                       + messages[34] + kek1Text
                       + messages[41] + kek2Text
                       + messages[27] + keyFormText
                       + messages[12] + keyLengthText
                       + messages[30] + keyType1Text
                       + messages[9] + keyType2Text
                       + messages[39] + generatedKey1Text
                       + messages[20] + generatedKey2Text + "\n");
        }
        try {
            // The native call reports through returnCode and reasonCode and fills generatedKey1 in
            // place; only generatedKey1 is returned.
            keyManager.CSNBKGNJ(returnCode, reasonCode, exitDataLength,
                                exitData,
                                keyForm, keyLength, keyType1,
                                keyType2,
                                kek1, kek2,
                                generatedKey1,
                                generatedKey2);
        } catch (IllegalArgumentException e) {
            if (debug != null) {
                debug.exception(Debug.TYPE_PUBLIC, debugClassName, messages[51], e);
                debug.exit(Debug.TYPE_FINE, debugClassName, messages[51]);
            }
            // An IllegalArgumentException from the native layer becomes a RuntimeException whose
            // message contains the original exception.
            throw new RuntimeException(messages[46] + e);
        }
        if (debug != null) {
            debug.text(Debug.TYPE_FINE, debugClassName, messages[51],
                       messages[7] + returnCode.getValue() + messages[21] + reasonCode.getValue());
        }
        if (debug != null) {
            String exitDataText = base64Encoder.encodeBuffer(exitData);
            String kek1Text = base64Encoder.encodeBuffer(kek1);
            String kek2Text = base64Encoder.encodeBuffer(kek2);
            String generatedKey1Text = base64Encoder.encodeBuffer(generatedKey1);
            String generatedKey2Text = base64Encoder.encodeBuffer(generatedKey2);
            debug.text(Debug.TYPE_FINEST, debugClassName, messages[51],
                       messages[53] + returnCode.getValue()
                       + messages[5] + reasonCode.getValue()
                       + messages[69] + exitDataLength.getValue()
                       + messages[42] + exitDataText
                       + messages[76] + kek1Text
                       + messages[72] + kek2Text
                       + messages[57] + generatedKey1Text
                       + messages[61] + generatedKey2Text + "\n");
        }
        // Any non-zero return code fails, except return code 8 with reason 2093 when generatedKey1
        // is not all zero bytes.
        if (returnCode.getValue()    != 0) {
            if (returnCode.getValue()    == 8 &&
                reasonCode.getValue() == 2093 &&
                !isAllZero(generatedKey1)) {
                if (debug != null) {
                    debug.text(Debug.TYPE_PUBLIC, debugClassName, messages[51],
                               messages[59] + returnCode.getValue()
                               + messages[8] + reasonCode.getValue());
                }
                // Accepted warning: the token is returned but the key is marked not exportable,
                // which engineGenerateKey reads and then resets.
                exportable = false;
            } else {
                if (debug != null) {
                    debug.text(Debug.TYPE_PUBLIC, debugClassName, messages[51],
                               messages[56] + returnCode.getValue()
                               + messages[35] + reasonCode.getValue());
                    debug.exit(Debug.TYPE_FINE, debugClassName, messages[51]);
                }
                // Every other failure raises JCECCARuntimeException carrying both codes, for
                // example return code 8 with another reason, or return code 12.
                throw new JCECCARuntimeException(1,
                                                 messages[18],
                                                 messages[63]
                                                 + returnCode.getValue()
                                                 + messages[49]
                                                 + reasonCode.getValue(),
                                                 returnCode.getValue(),
                                                 reasonCode.getValue());
            }
        }
        if (debug != null) debug.exit(Debug.TYPE_FINE, debugClassName, messages[51], generatedKey1);
        return generatedKey1;
    }

    /**
     * Creates the wrapped key tokens for the key usage, protected by the
     * key encrypting key.
     *
     * @return  the key blob holding the key token and its paired token
     */
    private final KeyBlob createKeyBlob() {
        // Reached only for wrapped keys, so key2KeyEncryptingKey has already passed
        // validateKeyEncryptingKey.
        if (debug != null) debug.entry(Debug.TYPE_PUBLIC, debugClassName, messages[74]);
        // The hardware must report the required level; otherwise UnsupportedOperationException is
        // thrown before any token is built.
        if (!HardwareCapabilities.getIsHCR7790OrLaterPresent()) {
            UnsupportedOperationException e = new UnsupportedOperationException(messages[64]);
            if (debug != null) {
                debug.exception(Debug.TYPE_PUBLIC, debugClassName, messages[6], e);
                debug.exit(Debug.TYPE_PUBLIC, debugClassName, messages[6]);
            }
            throw e;
        }
        String keyType, keySubtype;
        // OPEX_EXPORTER_IMPORTER gets one type and subtype pair; every other usage, in practice
        // OPEX_IMPORTER_EXPORTER, gets the other pair.
        switch (keyUsage) {
        case OPEX_EXPORTER_IMPORTER:
            keyType = messages[65];
            keySubtype = messages[16];
            break;
        default:
            keyType = messages[52];
            keySubtype = messages[2];
        }
        int version = 2;
        String algorithmIdentifier = messages[48];
        int keyBitLength = keySize;
        // Passed as null, so no key identifier is supplied to generateKeyBlob.
        byte[] preserveKeyIdentifier = null;
        byte[] encodedKEK = key2KeyEncryptingKey.getEncoded();
        // On an ASCII platform, an encoded key in one specific format is converted from native
        // encoding to Latin-1 before it is passed on; all other keys pass unchanged.
        if (ByteStringCodec.isAsciiPlatform() && (key2KeyEncryptingKey.getFormat().equals(messages[73]))) encodedKEK = ByteStringCodec.nativeToLatin1(encodedKEK);
        KeyBlob blob = SymmetricKeyUtils.generateKeyBlob(version, algorithmIdentifier, keyBitLength, keyType, keySubtype, preserveKeyIdentifier, encodedKEK);
        if (debug != null) debug.exit(Debug.TYPE_PUBLIC, debugClassName, messages[6], blob);
        return blob;
    }

    /**
     * This method tests whether a byte array consists only of 0x00's.
     *
     * @param   bytes
     *          The bytes to test.
     *
     * @return  true if only 0x00 bytes found; false otherwise
     */
    private static final boolean isAllZero(byte[] bytes) {
        // An empty array has no non-zero byte and so returns true.
        if (debug != null) debug.entry(Debug.TYPE_FINE, debugClassName, messages[38], bytes);
        for (int i = 0; i < bytes.length; i++) {
            // Returns at the first non-zero byte, so for {0, 0, 5, 0} it stops at index 2 with
            // false.
            if (bytes[i] != (byte) 0x00) {
                if (debug != null) debug.exit(Debug.TYPE_FINE, debugClassName, messages[19], false);
                return false;
            }
        }
        if (debug != null) debug.exit(Debug.TYPE_FINE, debugClassName, messages[19], true);
        return true;
    }
}
