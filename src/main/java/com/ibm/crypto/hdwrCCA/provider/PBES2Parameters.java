package com.ibm.crypto.hdwrCCA.provider;

import com.ibm.misc.Debug;
import com.ibm.security.util.DerOutputStream;
import com.ibm.security.util.DerValue;
import com.ibm.security.util.ObjectIdentifier;

import java.io.IOException;
import java.security.AlgorithmParametersSpi;
import java.security.NoSuchAlgorithmException;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidParameterSpecException;

import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEParameterSpec;

/**
 * This class implements the parameter set used for password-bases encryption
 * as defined in the PKCS #5 standard. This implementation only supports
 * PBES2 transformations, using PBKDF2 as the key derivation function,
 * HmacSHA1 (or similar) as the MAC/PRF, and AES in CBC mode as
 * the encryption function:
 * <pre><code>
 * PBES2-params ::= SEQUENCE {
 *   keyDerivationFunc AlgorithmIdentifier {{PBES2-KDFs}},
 *   encryptionScheme AlgorithmIdentifier {{PBES2-Encs}}
 * }
 * </code></pre>
 *
 */
abstract class PBES2Parameters extends AlgorithmParametersSpi {

    private static Debug debug = null;

    private static String className = null;

    private static final int[] pbkdf2OidBytes = new int[]{
        1, 2, 840, 113549, 1, 5, 12};

    private static final int[] pbes2OidBytes = new int[]{
        1, 2, 840, 113549, 1, 5, 13};

    private static final int[] hmacSha1OidBytes = new int[]{
        1, 2, 840, 113549, 2, 7};

    private static final int[] hmacSha224OidBytes = new int[]{
        1, 2, 840, 113549, 2, 8};

    private static final int[] hmacSha256OidBytes = new int[]{
        1, 2, 840, 113549, 2, 9};

    private static final int[] hmacSha384OidBytes = new int[]{
        1, 2, 840, 113549, 2, 10};

    private static final int[] hmacSha512OidBytes = new int[]{
        1, 2, 840, 113549, 2, 11};

    private static final int[] aes128CbcOidBytes = new int[]{
        2, 16, 840, 1, 101, 3, 4, 1, 2};

    private static ObjectIdentifier pbkdf2Oid = null;
    private static ObjectIdentifier pbes2Oid = null;
    private static ObjectIdentifier hmacSha1Oid = null;
    private static ObjectIdentifier hmacSha224Oid = null;
    private static ObjectIdentifier hmacSha256Oid = null;
    private static ObjectIdentifier hmacSha384Oid = null;
    private static ObjectIdentifier hmacSha512Oid = null;
    private static ObjectIdentifier aes128CbcOid = null;

    private static final String[] strings;

    private String algorithm = null;
    private byte[] salt = null;
    private int iterationCount = 0;
    private AlgorithmParameterSpec paramSpec = null;
    private ObjectIdentifier prfOid = hmacSha1Oid;
    private ObjectIdentifier cipherOid = null;
    private int keySize = -1;

    static {
        String[] decoded = new String[56];
        int count = decode(decoded, 0, "h9O39\0374h#x;%\033\036h#M(\004\012\026n\016h9O39\037'b\004\\(>\024\024/n8Et>\030\036#4Z#'\016\034#?L-%90LyX(8\014\032i2Zt\00786^ex;%\033\036h#M($\007]\025m\015>\016\033\012E:I9\00422?b\036I]\025c\036\021HS~6D.w\023\000-9G.w\033\035-\030k\016\022.S^\003z\023\031=S%8\\22\010S~6D.w\011\034x%K?$Z\022\1772\01048\016S~\"X*8\010\007h3\001\010E:I9\00422<\017]\025m\011e*\022\1776E?#\037\001~\020h9O39\0374h#m44\025\027h3#]\025m\011eZ\003l%I72\016\026\177$\010;%\037Sc8\\z6Z H\006}\037\03196@D9I*'\010\034}%A;#\037S}6Z;:\037\007h%\010)'\037\020d1A96\016\032b9\022z\00786]6Z;:\037\007h%{*2\031Sh/X?4\016\026i\033]\005nz'\033\001l:M.2\010\000-6Z?w\024\034ywf\017\0336\012E:I9\004228f\032\012E:I9\00422?e\034\033~6D.w\023\000-9G.w\033\035-\030k\016\022.S^\003z\023\031=<X9[/'\012\034\177#M>w\037\035n%Q*#\023\034cw[9?\037\036hm\01059\026\012-\026m\011zKA5zk\030\024Z\032~w[/'\012\034\177#M>\025X9[/'\012\034\177#M>w\021\026tw[3-\037S\012h9O39\037:c>\\%F2Qz3\037\001d!I.>\025\035-1]44\016\032b9\0103$Z\035b#\010\012\02517Ke\021X9[/'\012\034\177#M>w*!Km\010\012E:I9\00422>o\034\003L9L@D9I*'\010\034}%A;#\037S}6Z;:\037\007h%\010)'\037\020d1A96\016\032b9\022z\00786]6Z;:\037\007h%{*2\031Sh/X?4\016\026i4N6F48\016Sh9K53\037Sy?Mz\00786^e\010*6\010\022`2\\?%\011Sz>\\28\017\007-6Fz\026? -\036~\003L\022{\010}6Z)2*\001k\017]\025m\011e*\022\1776E?#\037\001~\012h9O39\037:c>\\\033]\005nz'\033\001l:M.2\010\000-6Z?w\024\034ywf\017\0336\007L\022{\005fHK%f2Qz3\037\001d!I.>\025\035-1]44\016\032b9\0103$Z\035b#\010\012\02517Ke\024X9[/'\012\034\177#M>w\031\032}?M(mZ\012E:I9\00422>o\034\017x9[/'\012\034\177#M>w*!K\003L9L\007e3_(\024920]\025m\011eZ\003l%I72\016\026\177$\010>8Z\035b#\010)#\033\001yw_3#\022Sy?Mz\00786^e\010\025\036>\012E:I9\00422?b\036\021c8\\z#\022\026-\007j\037\004HSB\036l\013}6Z)29\032}?M(\020h9O39\0374h#m44\025\027h3\007]\025m\015>\016\033(X9[/'\012\034\177#M>w*!KwA4w\016\033hwx\030\034>5?wX;%\033\036h#M($\036D9^;;\023\027-\007j\037\004HSl;O5%\023\007e:\01046\027\0267w\003O>\\\013}6Z)29\032}?M(\012E:I9\004228f\032\012E:I9\00422?e\034$h9K(.\012\007d8Fz$\031\033h:Mz>\011Sc8\\z\026?  f\032bz91N\005-1G(w\020h9O39\0374h#m44\025\027h3\010E:I9\00422<\010}6Z)2*\001k\012D\001\0107>\011\000d9O", '\u0016', 15, new int[]{2, 88, 39, 85, 88, 117, 124});
        decode(decoded, count, "/3E*u1_\027o\013gX\001n'K50\014\024}uO66\027\025f;Mx0\012\003`'\020x\006= Z\020d\033\020X\024w%O;!\035\025", '\u0005', 13, new int[]{2, 88, 39, 85, 88, 117, 124});
        strings = decoded;
        debug = Debug.getInstance(strings[35]);
        className = strings[2];
        try {
            pbkdf2Oid = new ObjectIdentifier(PBES2Parameters.pbkdf2OidBytes);
            pbes2Oid = new ObjectIdentifier(PBES2Parameters.pbes2OidBytes);
            hmacSha1Oid = new ObjectIdentifier(PBES2Parameters.hmacSha1OidBytes);
            hmacSha224Oid = new ObjectIdentifier(PBES2Parameters.hmacSha224OidBytes);
            hmacSha256Oid = new ObjectIdentifier(PBES2Parameters.hmacSha256OidBytes);
            hmacSha384Oid = new ObjectIdentifier(PBES2Parameters.hmacSha384OidBytes);
            hmacSha512Oid = new ObjectIdentifier(PBES2Parameters.hmacSha512OidBytes);
            aes128CbcOid = new ObjectIdentifier(PBES2Parameters.aes128CbcOidBytes);
        } catch (IOException e) {
        }
    }

    /**
     * Unpacks length-prefixed, XOR-masked strings into target, starting at
     * index. The first string's length is given; each following string is
     * preceded by its length. Returns the index after the last string written.
     */
    private static int decode(String[] target, int index, String packed, int firstLength, int key, int[] mask) {
        int length = firstLength;
        int pos = 0;
        while (true) {
            char[] chars = packed.substring(pos, pos + length).toCharArray();
            for (int n = 0; n < chars.length; n++) {
                chars[n] = (char) (chars[n] ^ (key ^ mask[n % 7]));
            }
            target[index++] = new String(chars).intern();
            pos += length;
            if (pos >= packed.length()) {
                return index;
            }
            length = packed.charAt(pos);
            pos++;
        }
    }

    /**
     * Creates parameters without an algorithm name; they are set up when
     * the object is initialized from an encoding. Initialized from a spec,
     * they keep the PRF HmacSHA1 and the cipher AES-128 in CBC mode.
     */
    PBES2Parameters() {
        cipherOid = aes128CbcOid;
        keySize = 128;
    }

    /**
     * @param algo name of a specific PBE algorithm to implement
     * @exception NoSuchAlgorithmException if algo is not of the right form
     */
    protected PBES2Parameters(String algo) throws NoSuchAlgorithmException {
        if (PBES2Parameters.debug != null) {
            PBES2Parameters.debug.entry(16384L, PBES2Parameters.className, strings[7], algo);
        }

        // parse algorithm name into subcomponents
        int and = -1;
        String cipherTransformStr = null;
        String cipherAlgoStr = null;
        String digestAlgoStr = null;
        algorithm = algo;
        if (algo.startsWith(strings[3]) &&
            ((and = algo.indexOf(strings[34], 8)) > 0)) {

            digestAlgoStr = algo.substring(7, and);
            cipherTransformStr = algo.substring(and + 3);
            // the key size may be given in front of a separator or after an
            // underscore; it is separated from the cipher algorithm string
            int keySizeStart = -1;
            if ((keySizeStart = cipherTransformStr.indexOf(strings[44])) > 0) {
                // key size is specified inside the transform string
                keySize = Integer.parseInt(cipherTransformStr.
                                substring(0, keySizeStart));
                cipherAlgoStr = cipherTransformStr.substring(keySizeStart + 3);
            } else if ((keySizeStart = cipherTransformStr.indexOf('_')) > 0) {
                int slashIndex = -1;
                if ((slashIndex = cipherTransformStr.indexOf('/', keySizeStart + 1)) > 0) {
                    keySize = Integer.parseInt(cipherTransformStr.
                                substring(keySizeStart + 1, slashIndex));
                } else {
                    keySize = Integer.parseInt(cipherTransformStr.
                                substring(keySizeStart + 1));
                }
                // strip out the key size suffix
                cipherAlgoStr = cipherTransformStr.substring(0, keySizeStart);
            } else {
                // then get the plain cipher algorithm
                cipherAlgoStr = cipherTransformStr;
            }
            // now convert the digest algorithm string into the PRF OID
            if (digestAlgoStr.equals(strings[51])) {
                prfOid = hmacSha1Oid;
            } else if (digestAlgoStr.equals(strings[13])) {
                prfOid = hmacSha224Oid;
            } else if (digestAlgoStr.equals(strings[37])) {
                prfOid = PBES2Parameters.hmacSha256Oid;
            } else if (digestAlgoStr.equals(strings[20])) {
                prfOid = hmacSha384Oid;
            } else if (digestAlgoStr.equals(strings[12])) {
                prfOid = hmacSha512Oid;
            } else {
                NoSuchAlgorithmException ee = new NoSuchAlgorithmException(strings[19] + digestAlgoStr);
                if (PBES2Parameters.debug != null) {
                    PBES2Parameters.debug.text(16384L, PBES2Parameters.className, strings[26], strings[19] + digestAlgoStr);
                    PBES2Parameters.debug.exception(16384L, PBES2Parameters.className, strings[26], ee);
                }
                throw ee;
            }
            // then derive the PBES2 parameters from the cipher transform
            if (!cipherAlgoStr.equals(strings[24])) {
                NoSuchAlgorithmException ee = new NoSuchAlgorithmException(strings[31] + cipherAlgoStr);
                if (PBES2Parameters.debug != null) {
                    PBES2Parameters.debug.text(16384L, PBES2Parameters.className, strings[26], strings[31] + cipherAlgoStr);
                    PBES2Parameters.debug.exception(16384L, PBES2Parameters.className, strings[26], ee);
                }
                throw ee;
            }
            switch (keySize) {
            case 128:
                cipherOid = aes128CbcOid;
                break;
            default:
                {
                    NoSuchAlgorithmException ee = new NoSuchAlgorithmException(strings[16] + keySize + strings[54] + cipherAlgoStr);
                    if (PBES2Parameters.debug != null) {
                        PBES2Parameters.debug.text(16384L, PBES2Parameters.className, strings[26], strings[31] + keySize + strings[49] + cipherAlgoStr);
                        PBES2Parameters.debug.exception(16384L, PBES2Parameters.className, strings[26], ee);
                    }
                    throw ee;
                }
            }
        }
        else
        {
            NoSuchAlgorithmException ee = new NoSuchAlgorithmException(strings[43] + algo);
            if (PBES2Parameters.debug != null) {
                PBES2Parameters.debug.text(16384L, PBES2Parameters.className, strings[26], strings[19] + algo);
                PBES2Parameters.debug.exception(16384L, PBES2Parameters.className, strings[26], ee);
            }
            throw ee;
        }
        if (PBES2Parameters.debug != null) {
            PBES2Parameters.debug.exit(16384L, PBES2Parameters.className, strings[26]);
        }
    }

    /**
     * Initializes this PBE parameter object with the given
     * <code>PBEParameterSpec</code>.
     *
     * @param spec the PBE parameter specification
     * @exception InvalidParameterSpecException if spec is not a
     * <code>PBEParameterSpec</code>
     */
    @Override
    protected void engineInit(AlgorithmParameterSpec spec) throws InvalidParameterSpecException {
        if (PBES2Parameters.debug != null) {
            PBES2Parameters.debug.entry(16384L, PBES2Parameters.className, strings[17], spec);
        }

        if (!(spec instanceof PBEParameterSpec)) {
            InvalidParameterSpecException ee = new InvalidParameterSpecException(strings[22]);
            if (PBES2Parameters.debug != null) {
                PBES2Parameters.debug.text(16384L, PBES2Parameters.className, strings[17], strings[10]);
                PBES2Parameters.debug.exception(16384L, PBES2Parameters.className, strings[17], ee);
            }
            throw ee;
        }

        salt = ((PBEParameterSpec) spec).getSalt().clone();
        iterationCount = ((PBEParameterSpec) spec).getIterationCount();
        paramSpec = ((PBEParameterSpec) spec).getParameterSpec();
        if (PBES2Parameters.debug != null) {
            PBES2Parameters.debug.exit(16384L, PBES2Parameters.className, strings[17]);
        }
    }

    /**
     * Initializes this PBE parameter object with a byte array specified as
     * follows:
     * <pre>
     * PBES2-params ::= SEQUENCE {
     *     keyDerivationFunc AlgorithmIdentifier {{PBES2-KDFs}},
     *     encryptionScheme AlgorithmIdentifier {{PBES2-Encs}}
     * }
     *
     * PBKDF2-params ::= SEQUENCE {
     *     salt CHOICE {
     *         specified OCTET STRING,
     *         otherSource AlgorithmIdentifier {{PBKDF2-SaltSources}}
     *     },
     *     iterationCount INTEGER (1..MAX),
     *     keyLength INTEGER (1..MAX) OPTIONAL,
     *     prf AlgorithmIdentifier {{PBKDF2-PRFs}} DEFAULT algid-hmacWithSHA1
     * }
     * </pre>
     *
     * @param params the byte array containing the PBE parameters.  It is
     *        assumed the array contains a single DER encoded PBE parameter.
     * @exception IOException on decoding errors
     */
    @Override
    protected void engineInit(byte[] params) throws IOException {
        if (PBES2Parameters.debug != null) {
            PBES2Parameters.debug.entry(16384L, PBES2Parameters.className, strings[27]);
        }

        // parse the params
        DerValue val = new DerValue(params);
        // parse PBES2-params
        if (val.getTag() != DerValue.tag_Sequence) {
            IOException ee = new IOException(strings[9]);
            if (PBES2Parameters.debug != null) {
                PBES2Parameters.debug.text(16384L, PBES2Parameters.className, strings[17], strings[55]);
                PBES2Parameters.debug.exception(16384L, PBES2Parameters.className, strings[17], ee);
            }
            throw ee;
        }

        // the PBES2-params, or (as written before RFC 8018) the PBES2 OID followed by them
        boolean oidFirst = val.getData().getDerValue().getTag() != DerValue.tag_Sequence;
        val.getData().reset();
        if (oidFirst && !pbes2Oid.equals(val.getData().getOID())) {
            IOException ee = new IOException(strings[36]);
            if (PBES2Parameters.debug != null) {
                PBES2Parameters.debug.text(16384L, PBES2Parameters.className, strings[17], strings[38]);
                PBES2Parameters.debug.exception(16384L, PBES2Parameters.className, strings[17], ee);
            }
            throw ee;
        }
        if (val.getTag() != DerValue.tag_Sequence) {
            IOException ee = new IOException(strings[55]);
            if (PBES2Parameters.debug != null) {
                PBES2Parameters.debug.text(16384L, PBES2Parameters.className, strings[17], strings[55]);
                PBES2Parameters.debug.exception(16384L, PBES2Parameters.className, strings[17], ee);
            }
            throw ee;
        }

        // the PBES2-params sequence holds keyDerivationFunc and encryptionScheme
        DerValue val2 = oidFirst ? val.getData().getDerValue() : val;
        if (val2.getTag() != DerValue.tag_Sequence) {
            IOException ee = new IOException(strings[55]);
            if (PBES2Parameters.debug != null) {
                PBES2Parameters.debug.text(16384L, PBES2Parameters.className, strings[17], strings[55]);
                PBES2Parameters.debug.exception(16384L, PBES2Parameters.className, strings[17], ee);
            }
            throw ee;
        }

        // parse keyDerivationFunc, should be PBKDF2
        String prfDesc = parsePrf(val2.getData().getDerValue());

        // parse encryptionScheme now
        if (val2.getTag() != DerValue.tag_Sequence) {
            IOException ee = new IOException(strings[55]);
            if (PBES2Parameters.debug != null) {
                PBES2Parameters.debug.text(16384L, PBES2Parameters.className, strings[17], strings[55]);
                PBES2Parameters.debug.exception(16384L, PBES2Parameters.className, strings[17], ee);
            }
            throw ee;
        }

        String cipherDesc = parseCipher(val2.getData().getDerValue());
        // construct a new transformation
        algorithm = strings[41] + prfDesc + strings[21] + cipherDesc;
        if (PBES2Parameters.debug != null) {
            PBES2Parameters.debug.exit(16384L, PBES2Parameters.className, strings[17]);
        }
    }

    private String parsePrf(DerValue val) throws IOException {
        if (PBES2Parameters.debug != null) {
            PBES2Parameters.debug.entry(16384L, PBES2Parameters.className, strings[25]);
        }

        String prfDesc = strings[6];
        // parse PBKDF2-params
        if (!pbkdf2Oid.equals(val.getData().getOID())) {
            IOException ee = new IOException(strings[18]);
            if (PBES2Parameters.debug != null) {
                PBES2Parameters.debug.text(16384L, PBES2Parameters.className, strings[52], strings[30]);
                PBES2Parameters.debug.exception(16384L, PBES2Parameters.className, strings[52], ee);
            }
            throw ee;
        }
        if (val.getTag() != DerValue.tag_Sequence) {
            IOException ee = new IOException(strings[55]);
            if (PBES2Parameters.debug != null) {
                PBES2Parameters.debug.text(16384L, PBES2Parameters.className, strings[52], strings[55]);
                PBES2Parameters.debug.exception(16384L, PBES2Parameters.className, strings[52], ee);
            }
            throw ee;
        }

        DerValue val2 = val.getData().getDerValue();
        if (val2.getTag() != DerValue.tag_Sequence) {
            IOException ee = new IOException(strings[55]);
            if (PBES2Parameters.debug != null) {
                PBES2Parameters.debug.text(16384L, PBES2Parameters.className, strings[52], strings[55]);
                PBES2Parameters.debug.exception(16384L, PBES2Parameters.className, strings[52], ee);
            }
            throw ee;
        }

        // NOTE: we support specified salt value only for now
        DerValue saltVal = val2.getData().getDerValue();
        if (saltVal.getTag() == DerValue.tag_OctetString) {
            salt = saltVal.getOctetString();
        } else {
            IOException ee = new IOException(strings[5]);
            if (PBES2Parameters.debug != null) {
                PBES2Parameters.debug.text(16384L, PBES2Parameters.className, strings[52], strings[14]);
                PBES2Parameters.debug.exception(16384L, PBES2Parameters.className, strings[52], ee);
            }
            throw ee;
        }
        iterationCount = val2.getData().getInteger().intValue();
        // may or may not specify a keyLength = sequence[2] here
        DerValue keyLengthVal = val2.getData().available() != 0 ? val2.getData().getDerValue() : null;
        if (keyLengthVal != null && keyLengthVal.getTag() == DerValue.tag_Integer) {
            // get keysize in bytes converted to - bits
            keySize = keyLengthVal.getInteger().intValue() * 8;
            keyLengthVal = val2.getData().available() != 0 ? val2.getData().getDerValue() : null;
        }

        // get prf, which is in AlgorithmIdentifier type (DEFAULT hmacWithSHA1)
        if (keyLengthVal != null) {
            DerValue val3 = keyLengthVal;
            prfOid = val3.getData().getOID();
            if (hmacSha1Oid.equals(prfOid)) {
                prfDesc = strings[6];
            }
            else if (hmacSha224Oid.equals(prfOid)) {
                prfDesc = strings[47];
            }
            else if (hmacSha256Oid.equals(prfOid)) {
                prfDesc = strings[4];
            }
            else if (hmacSha384Oid.equals(prfOid)) {
                prfDesc = strings[32];
            }
            else if (hmacSha512Oid.equals(prfOid)) {
                prfDesc = strings[46];
            }
            else {
                IOException ee = new IOException(strings[42]);
                if (PBES2Parameters.debug != null) {
                    PBES2Parameters.debug.text(16384L, PBES2Parameters.className, strings[52], strings[33]);
                    PBES2Parameters.debug.exception(16384L, PBES2Parameters.className, strings[52], ee);
                }
                throw ee;
            }
            // parse out AlgorithmParameters from AlgorithmIdentifier
            if ((val3.getData().available() != 0) &&
                (val3.getData().getDerValue().getTag() != DerValue.tag_Null)) {
                IOException ee = new IOException(strings[28]);
                if (PBES2Parameters.debug != null) {
                    PBES2Parameters.debug.text(16384L, PBES2Parameters.className, strings[52], strings[11]);
                    PBES2Parameters.debug.exception(16384L, PBES2Parameters.className, strings[52], ee);
                }
                throw ee;
            }
        }

        if (PBES2Parameters.debug != null) {
            PBES2Parameters.debug.exit(16384L, PBES2Parameters.className, strings[52], prfDesc);
        }
        return prfDesc;
    }

    private String parseCipher(DerValue val) throws IOException {
        if (PBES2Parameters.debug != null) {
            PBES2Parameters.debug.entry(16384L, PBES2Parameters.className, strings[45]);
        }

        String cipherDesc = null;
        cipherOid = val.getData().getOID();

        // NOTE: right now, we only support AES encryption scheme
        if (aes128CbcOid.equals(cipherOid)) {
            cipherDesc = strings[29];
            paramSpec = new IvParameterSpec(val.getData().getOctetString());
            keySize = 128;
        }
        else {
            IOException ee = new IOException(strings[15]);
            if (PBES2Parameters.debug != null) {
                PBES2Parameters.debug.text(16384L, PBES2Parameters.className, strings[39], strings[48]);
                PBES2Parameters.debug.exception(16384L, PBES2Parameters.className, strings[39], ee);
            }
            throw ee;
        }

        if (PBES2Parameters.debug != null) {
            PBES2Parameters.debug.exit(16384L, PBES2Parameters.className, strings[39], cipherDesc);
        }
        return cipherDesc;
    }

    /**
     * Initializes this PBE parameter object with the specified byte
     * array.
     *
     * @param params the byte array containing the PBE parameters
     * @param decodingMethod the name of the decoding method.
     * If <code>null</code> then this implementation will use an implementation
     * dependant default format.  The default encoding format dfined by the
     * Cryptographic Service Provider is expected to be the ASN.1 encoding of
     * the parameters.
     * @exception IOException if there is a problem with the parameters being
     * decoded
     */
    @Override
    protected void engineInit(byte[] params, String decodingMethod)
        throws IOException {
        engineInit(params);
    }

    /**
     * Returns a (transparent) specification of the PBE parameters
     * encapsulated in this <code>AlgorithmParametersSpi</code>
     * object. <code>paramSpec</code> identifies the specification class in
     * which the PBE parameters should be returned. It could, for example, be
     * <code>PBEParameterSpec.class</code>, to indicate that the PBE parameters
     * should be returned in an instance of the <code>PBEParameterSpec</code>
     * class.
     *
     * @param paramSpec the the specification class in which
     * the PBE parameters should be returned.
     *
     * @exception InvalidParameterSpecException if the requested
     * parameter specification is not valid for PBE parameters.
     */
    @Override
    protected <T extends AlgorithmParameterSpec> T engineGetParameterSpec(
            Class<T> paramSpec) throws InvalidParameterSpecException {
        if (PBEParameterSpec.class.isAssignableFrom(paramSpec)) {
            return paramSpec.cast(new PBEParameterSpec(salt, iterationCount, this.paramSpec));
        }

        InvalidParameterSpecException e =
            new InvalidParameterSpecException(strings[10]);
        if (PBES2Parameters.debug != null) {
            PBES2Parameters.debug.text(16384L, PBES2Parameters.className, strings[0], strings[10]);
            PBES2Parameters.debug.exception(16384L, PBES2Parameters.className, strings[0], e);
        }

        throw e;
    }

    /**
     * Returns the PBE parameters in its default encoding format. This
     * will generate the ASN.1 encoding of the PBE parameters
     * as defined in the PKCS #5 standard using DER.
     *
     * @return the PBE parameters in ASN.1 DER encoding format as described in
     * the class documentation.
     *
     * @exception IOException if there is a problem with the parameter.
     */
    @Override
    protected byte[] engineGetEncoded() throws IOException {

        if (PBES2Parameters.debug != null) {
            PBES2Parameters.debug.entry(16384L, PBES2Parameters.className, strings[50]);
        }

        DerOutputStream out = new DerOutputStream();
        DerOutputStream pbes2Params = new DerOutputStream();
        DerOutputStream kdf = new DerOutputStream();
        kdf.putOID(pbkdf2Oid);
        DerOutputStream p = new DerOutputStream();
        p.putOctetString(salt);
        p.putInteger(iterationCount);
        p.putInteger(keySize / 8); // in bytes
        DerOutputStream prf = new DerOutputStream();
        prf.putOID(prfOid);
        prf.putNull();
        p.write(DerValue.tag_Sequence, prf);
        kdf.write(DerValue.tag_Sequence, p);
        pbes2Params.write(DerValue.tag_Sequence, kdf);
        DerOutputStream encAlgId = new DerOutputStream();
        encAlgId.putOID(cipherOid);

        if ((paramSpec == null) ||
            !(paramSpec instanceof IvParameterSpec)) {
            IOException ex = new IOException(strings[23]);
            if (PBES2Parameters.debug != null) {
                PBES2Parameters.debug.text(16384L, PBES2Parameters.className, strings[8], strings[53]);
                PBES2Parameters.debug.exception(16384L, PBES2Parameters.className, strings[0], ex);
            }
            throw ex;
        }

        encAlgId.putOctetString(((IvParameterSpec) paramSpec).getIV());
        pbes2Params.write(DerValue.tag_Sequence, encAlgId);
        out.write(DerValue.tag_Sequence, pbes2Params);
        if (PBES2Parameters.debug != null) {
            PBES2Parameters.debug.exit(16384L, PBES2Parameters.className, strings[40]);
        }

        return out.toByteArray();
    }


    /**
     * Returns the PBE parameters in the encoding format specified by
     * <code>encodingMethod</code>.  If <code>encodingMethod</code> is null,
     * the parameters will be returned in the default ASN.1 encoding format.
     *
     * @param encodingMethod the encoding method.
     * If <code>null</code> then the implementation will use an implementation
     * dependant default format.  The default encoding format dfined by the
     * Cryptographic Service Provider is expected to be the ASN.1 encoding of
     * the parameters.
     *
     * @return the PBE parameters encoded using the
     * specified encoding scheme.
     *
     * @exception IOException on encoding errors.
     */
    @Override
    protected byte[] engineGetEncoded(String encodingMethod)
        throws IOException {
        return engineGetEncoded();
    }

    /**
     * Returns a formatted string describing the parameters.
     *
     * @return a formatted string describing the parameters.
     */
    @Override
    protected String engineToString() {
        if (PBES2Parameters.debug != null) {
            PBES2Parameters.debug.exit(16384L, PBES2Parameters.className, strings[1], algorithm);
        }
        return algorithm;
    }

    /*
     * Parameters of the HmacSHA1AndAES_128 transformation.
     */
    public static final class HmacSHA1AndAES_128 extends PBES2Parameters {

        private static final String[] strings;

        static {
            String[] decoded = new String[3];
            decode(decoded, 0, "Ze9KHd\011?\034\025DOv\004-re\030\023\0226@5Ix\177\000Ol:Njr\022!\034f\022\031.o\021}BC)6@5Ix\177\000Ol:Njr\022!\034f\022", '\u0013', 107, new int[]{21, 70, 63, 65, 64, 92, 42});
            strings = decoded;
        }

        public HmacSHA1AndAES_128()
            throws NoSuchAlgorithmException {
            super(strings[2]);
            if (PBES2Parameters.debug != null) {
                PBES2Parameters.debug.exit(16384L, PBES2Parameters.className + strings[0], strings[1]);
            }
        }

    }

    /*
     * Parameters without a fixed algorithm; they are set up on initialization.
     */
    public static final class General extends PBES2Parameters {

        private static final String[] strings;

        static {
            String[] decoded = new String[2];
            decode(decoded, 0, "\027@\017N\002\035\014_\007tb\004E\025\016\001", '\b', 52, new int[]{7, 51, 94, 20, 83, 91, 89});
            strings = decoded;
        }

        public General()
            throws NoSuchAlgorithmException {
            if (PBES2Parameters.debug != null) {
                PBES2Parameters.debug.exit(16384L, PBES2Parameters.className + strings[0], strings[1]);
            }
        }

    }
}
