/*
 * Stand-in for the CCA crypto card and its host library (a device, not rebuilt here). The JNI library
 * stubs/native/hikmcard.c forwards each HIKM native to the static method of the same name and
 * parameters below, which does the card's work with the JDK's own crypto (EC with BouncyCastle). It
 * answers as a card does: return code and reason code in the first two arguments, keywords in the
 * platform's charset (EBCDIC on z/OS, Latin-1 elsewhere). It is a stand-in: it holds no secret away
 * from the caller.
 */
package cca;

import com.ibm.crypto.hdwrCCA.provider.hikmNativeInteger;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class CcaCard {

    private static final SecureRandom RANDOM = new SecureRandom();

    private CcaCard() {
    }

    /** Called by the JNI library: runs the verb of that name with the native's arguments. */
    static void dispatch(String verb, Object[] args) throws Throwable {
        for (Method m : CcaCard.class.getDeclaredMethods()) {
            if (m.getName().equals(verb) && m.getParameterCount() == args.length) {
                try {
                    m.invoke(null, args);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
                return;
            }
        }
        throw new UnsatisfiedLinkError("card stand-in has no verb " + verb);
    }

    /** The charset of the keywords and labels the card takes: the platform's own. */
    static Charset charset() {
        return "z/OS".equals(System.getProperty("os.name")) ? Charset.forName("IBM1047") : StandardCharsets.ISO_8859_1;
    }

    static String keyword(byte[] ruleArray, int index) {
        return new String(ruleArray, index * 8, 8, charset()).trim();
    }

    static byte[] field(String text, int length) {
        byte[] out = new byte[length];
        Arrays.fill(out, " ".getBytes(charset())[0]);
        byte[] b = text.getBytes(charset());
        System.arraycopy(b, 0, out, 0, Math.min(b.length, length));
        return out;
    }

    static void answer(hikmNativeInteger returnCode, hikmNativeInteger reasonCode, int rc, int rsn) {
        returnCode.setValue(rc);
        reasonCode.setValue(rsn);
    }

    // ---- host library ----

    static void CacheHikmNatIntFID(hikmNativeInteger owner) {
        // the Java side reaches hikmNativeInteger through its methods: no field ID to cache
    }

    static void LoadCCALibrary() {
        // the stand-in is this class: nothing further to load
    }

    /** Fills the capability flags of HardwareCapabilities and the ICSF level, as on z/OS. */
    static void SetupCardInformation(Object capabilities, byte[] icsfInfo) throws ReflectiveOperationException {
        for (String flag : new String[] { "IsPCICAPresent", "IsPCIXCCPresent", "IsPCICCPresent", "IsCryptoAssistPresent",
                "IsDESCryptoAssistPresent", "Is3DESCryptoAssistPresent", "IsICSFPresent", "IsSHACryptoAssistPresent",
                "Is4096RNGLSupported", "IsSHA256CryptoAssistPresent", "IsSHA512CryptoAssistPresent",
                "IsAES128CryptoAssistPresent", "IsAES192CryptoAssistPresent", "IsAES256CryptoAssistPresent", "Is64Bit" }) {
            java.lang.reflect.Field f = capabilities.getClass().getDeclaredField(flag);
            f.setAccessible(true);
            f.setBoolean(null, true);
        }
        System.arraycopy(field("HCR77D1", 8), 0, icsfInfo, 0, 8);
    }

    /** ICSF Query Facility: the wrapping method, and the status fields of the algorithms and ECC keys. */
    static void CSFIQF(hikmNativeInteger returnCode, hikmNativeInteger reasonCode, hikmNativeInteger exitDataLength,
            byte[] exitData, hikmNativeInteger ruleArrayCount, byte[] ruleArray, hikmNativeInteger returnedDataLength,
            byte[] returnedData, hikmNativeInteger reservedLength, byte[] reserved) {
        byte[] data;
        switch (keyword(ruleArray, 0)) {
        case "WRAPMTHD":
            data = field("WRAP-ENHWRAP-ECB", 16);
            break;
        case "ICSFST2":
            data = field("", 96);
            System.arraycopy(field("8", 8), 0, data, 24, 8);
            break;
        case "STATECC":
            data = field("", 96);
            System.arraycopy(field("3", 8), 0, data, 56, 8);
            break;
        default:
            answer(returnCode, reasonCode, 8, 33);
            return;
        }
        System.arraycopy(data, 0, returnedData, 0, Math.min(data.length, returnedData.length));
        returnedDataLength.setValue(data.length);
        answer(returnCode, reasonCode, 0, 0);
    }

    // ---- random numbers ----

    static boolean randomForm(byte[] ruleArray) {
        return keyword(ruleArray, 0).equals("RANDOM");
    }

    /** Random Number Generate: 8 random bytes. */
    static void CSNBRNGJ(hikmNativeInteger returnCode, hikmNativeInteger reasonCode, hikmNativeInteger exitDataLength,
            byte[] exitData, byte[] form, byte[] random) {
        if (!randomForm(form)) {
            answer(returnCode, reasonCode, 8, 33);
            return;
        }
        byte[] eight = new byte[8];
        RANDOM.nextBytes(eight);
        System.arraycopy(eight, 0, random, 0, 8);
        answer(returnCode, reasonCode, 0, 0);
    }

    /** Random Number Generate Long: randomLength random bytes, at most 8192. */
    static void CSNBRNGLJ(hikmNativeInteger returnCode, hikmNativeInteger reasonCode, hikmNativeInteger exitDataLength,
            byte[] exitData, hikmNativeInteger ruleArrayCount, byte[] ruleArray, hikmNativeInteger seedLength,
            byte[] seed, hikmNativeInteger randomLength, byte[] random) {
        int n = randomLength.getValue();
        if (ruleArrayCount.getValue() != 1 || !randomForm(ruleArray)) {
            answer(returnCode, reasonCode, 8, 33);
            return;
        }
        if (n < 0 || n > 8192 || n > random.length) {
            answer(returnCode, reasonCode, 8, 1);
            return;
        }
        byte[] bytes = new byte[n];
        RANDOM.nextBytes(bytes);
        System.arraycopy(bytes, 0, random, 0, n);
        answer(returnCode, reasonCode, 0, 0);
    }

    // ---- symmetric keys ----
    //
    // Key tokens of DES, DESede and AES keys: 64 bytes in the stand-in's own layout (the project passes them
    // on and never parses them). The other verbs (ciphers with card keys, key export and import, TR-31) read a key
    // through keyToken(identifier) and keyValue(token).
    //   [0]       0x01 internal token (the key under the card's master key), 0x02 external (under a KEK)
    //   [4]       algorithm: 0x00 DES or DESede, 0x04 AES (as the version byte of CCA's fixed-length tokens)
    //   [5]       length of the key value in bytes: 8, 16 or 24 (DES), 16, 24 or 32 (AES); in a skeleton
    //             from CSNBKTB the length asked for
    //   [6]       token wrapping method asked for in CSNBKTB: 0 the default, 11 WRAP-ECB, 12 WRAP-ENH
    //   [7]       flags: 0x01 NO-CV (a key-encrypting key used without control vector)
    //   [8..16)   key type, 8 bytes Latin-1: "DATA    ", "AESDATA ", "EXPORTER", "IMPORTER"
    //   [16..48)  the key value, zero-padded to 32 bytes: in the clear in an internal token; in an external
    //             token the 32 bytes are enciphered (ECB) under the value of the KEK, with DESede for a DES
    //             KEK (a 16-byte value used as K1 K2 K1) or AES for an AES KEK
    //   [48..64)  zero
    // The CKDS holds key records by label (64 bytes in the card's charset; trailing blanks do not count).
    // Reason codes (rc 8): 33 keyword, 2 key length, 181 key token or KEK, 10012 no such label,
    // 10016 label not valid, 10020 label already in use.

    static final Map<String, byte[]> CKDS = new ConcurrentHashMap<>();

    /** The label named by 64 bytes in the card's charset, or null if it is not a valid CKDS label. */
    static String ckdsLabel(byte[] label) {
        String text = new String(label, 0, Math.min(64, label.length), charset()).stripTrailing();
        return text.matches("[A-Z@#$][A-Z0-9@#$.]{0,63}") ? text : null;
    }

    /** The internal token a key identifier names: the token itself, or the token stored under a label. */
    public static byte[] keyToken(byte[] identifier) {
        if (identifier.length >= 64 && identifier[0] == 0x01) {
            return identifier;
        }
        String label = ckdsLabel(identifier);
        byte[] stored = label == null ? null : CKDS.get(label);
        return stored != null && stored.length == 64 && stored[0] == 0x01 ? stored : null;
    }

    /** The key value held in the clear by an internal token. */
    public static byte[] keyValue(byte[] token) {
        return Arrays.copyOfRange(token, 16, 16 + token[5]);
    }

    /** Builds a token: its type [0], algorithm, key length, wrapping method, flags and key type. */
    static byte[] token(int kind, int algorithm, int length, int wrapping, int flags, String keyType) {
        byte[] token = new byte[64];
        token[0] = (byte) kind;
        token[4] = (byte) algorithm;
        token[5] = (byte) length;
        token[6] = (byte) wrapping;
        token[7] = (byte) flags;
        System.arraycopy(String.format("%-8s", keyType).getBytes(StandardCharsets.ISO_8859_1), 0, token, 8, 8);
        return token;
    }

    static int keyLength(String keyword) {
        switch (keyword) {
        case "SINGLE": case "KEYLN8":
            return 8;
        case "DOUBLE": case "KEYLN16":
            return 16;
        case "TRIPLE": case "KEYLN24":
            return 24;
        case "KEYLN32":
            return 32;
        default:
            return 0;
        }
    }

    /** Key Token Build: a skeleton token of a key type, from rule-array keywords. */
    static void CSNBKTB(hikmNativeInteger returnCode, hikmNativeInteger reasonCode, hikmNativeInteger exitDataLength,
            byte[] exitData, byte[] keyToken, byte[] keyType, hikmNativeInteger ruleArrayCount, byte[] ruleArray,
            byte[] keyValue, hikmNativeInteger masterKeyVersion, hikmNativeInteger keyRegister, byte[] tokenData,
            byte[] controlVector, byte[] initializationVector, hikmNativeInteger padCharacter, byte[] periodStart,
            byte[] masterKeyPattern) {
        int kind = 1, algorithm = 0, length = 0, wrapping = 0, flags = 0;
        for (int i = 0; i < ruleArrayCount.getValue(); i++) {
            String rule = keyword(ruleArray, i);
            if (rule.equals("INTERNAL") || rule.equals("EXTERNAL")) {
                kind = rule.equals("INTERNAL") ? 1 : 2;
            } else if (rule.equals("DES") || rule.equals("AES")) {
                algorithm = rule.equals("DES") ? 0 : 4;
            } else if (rule.equals("WRAP-ECB") || rule.equals("WRAP-ENH")) {
                wrapping = rule.equals("WRAP-ECB") ? 11 : 12;
            } else if (rule.equals("NO-CV")) {
                flags |= 1;
            } else if (keyLength(rule) != 0) {
                length = keyLength(rule);
            } else {
                answer(returnCode, reasonCode, 8, 33);
                return;
            }
        }
        String type = keyword(keyType, 0);
        if (!type.matches("DATA|AESDATA|EXPORTER|IMPORTER")) {
            answer(returnCode, reasonCode, 8, 33);
            return;
        }
        System.arraycopy(token(kind, algorithm, length, wrapping, flags, type), 0, keyToken, 0, 64);
        answer(returnCode, reasonCode, 0, 0);
    }

    /**
     * Key Generate: key form OP (one internal token) or OPEX (an internal token of key type 1 and an external
     * token of key type 2 holding the same key under KEK 2). Key type TOKEN takes the skeleton given in the
     * generated key identifier.
     */
    static void CSNBKGNJ(hikmNativeInteger returnCode, hikmNativeInteger reasonCode, hikmNativeInteger exitDataLength,
            byte[] exitData, byte[] keyForm, byte[] keyLength, byte[] keyType1, byte[] keyType2, byte[] kek1,
            byte[] kek2, byte[] generated1, byte[] generated2) throws GeneralSecurityException {
        String form = new String(keyForm, 0, 4, charset()).trim();
        boolean opex = form.equals("OPEX");
        byte[] skeleton1 = skeleton(keyword(keyType1, 0), generated1);
        byte[] skeleton2 = opex ? skeleton(keyword(keyType2, 0), generated2) : null;
        if (!(opex || form.equals("OP")) || skeleton1 == null || (opex && skeleton2 == null)) {
            answer(returnCode, reasonCode, 8, 33);
            return;
        }
        int length = keyLength(keyword(keyLength, 0));
        boolean aes = skeleton1[4] == 4;
        if (!(aes ? length >= 16 : length > 0 && length <= 24) || (opex && skeleton2[4] != skeleton1[4])) {
            answer(returnCode, reasonCode, 8, 2);
            return;
        }
        byte[] kek = opex ? keyToken(kek2) : null;
        if (opex && kek == null) {
            answer(returnCode, reasonCode, 8, 181);
            return;
        }
        byte[] field = new byte[32];
        RANDOM.nextBytes(field);
        Arrays.fill(field, length, 32, (byte) 0);
        for (int i = 0; !aes && i < length; i++) {
            field[i] = (byte) ((field[i] & 0xFE) | (Integer.bitCount(field[i] & 0xFE) + 1) % 2);
        }
        skeleton1[0] = 1;
        skeleton1[5] = (byte) length;
        System.arraycopy(field, 0, skeleton1, 16, 32);
        System.arraycopy(skeleton1, 0, generated1, 0, 64);
        if (opex) {
            skeleton2[0] = 2;
            skeleton2[5] = (byte) length;
            System.arraycopy(encipher(kek, field), 0, skeleton2, 16, 32);
            System.arraycopy(skeleton2, 0, generated2, 0, 64);
        }
        answer(returnCode, reasonCode, 0, 0);
    }

    /** The token template of a key type: a copy of the skeleton given for TOKEN, else a new one. */
    static byte[] skeleton(String keyType, byte[] given) {
        switch (keyType) {
        case "TOKEN":
            return given[0] == 1 || given[0] == 2 ? given.clone() : null;
        case "AESDATA":
            return token(1, 4, 0, 0, 0, keyType);
        case "DATA": case "EXPORTER": case "IMPORTER":
            return token(1, 0, 0, 0, 0, keyType);
        default:
            return null;
        }
    }

    /** Enciphers 32 bytes (ECB) under the value of a KEK token: AES for an AES KEK, else DESede. */
    static byte[] encipher(byte[] kekToken, byte[] data) throws GeneralSecurityException {
        return underKek(Cipher.ENCRYPT_MODE, kekToken, data);
    }

    /** Enciphers or deciphers (ECB) under the value of a KEK token: AES for an AES KEK, else DESede. */
    static byte[] underKek(int opmode, byte[] kekToken, byte[] data) throws GeneralSecurityException {
        byte[] value = keyValue(kekToken);
        Cipher cipher;
        if (kekToken[4] == 4) {
            cipher = Cipher.getInstance("AES/ECB/NoPadding", "SunJCE");
            cipher.init(opmode, new SecretKeySpec(value, "AES"));
        } else {
            byte[] k = new byte[24]; // K1 K2 K3, K1 K2 K1 or K1 K1 K1
            for (int i = 0; i < 24; i++) {
                k[i] = value[i % value.length];
            }
            cipher = Cipher.getInstance("DESede/ECB/NoPadding", "SunJCE");
            cipher.init(opmode, new SecretKeySpec(k, "DESede"));
        }
        return cipher.doFinal(data);
    }

    /** Key Record Create: an empty CKDS record under a label. */
    static void CSNBKRCJ(hikmNativeInteger returnCode, hikmNativeInteger reasonCode, hikmNativeInteger exitDataLength,
            byte[] exitData, byte[] keyLabel) {
        String label = ckdsLabel(keyLabel);
        if (label == null) {
            answer(returnCode, reasonCode, 8, 10016);
        } else if (CKDS.putIfAbsent(label, new byte[0]) != null) {
            answer(returnCode, reasonCode, 8, 10020);
        } else {
            answer(returnCode, reasonCode, 0, 0);
        }
    }

    /** Key Record Write: an internal token into the CKDS record of a label. */
    static void CSNBKRWJ(hikmNativeInteger returnCode, hikmNativeInteger reasonCode, hikmNativeInteger exitDataLength,
            byte[] exitData, byte[] keyToken, byte[] keyLabel) {
        String label = ckdsLabel(keyLabel);
        if (label == null || !CKDS.containsKey(label)) {
            answer(returnCode, reasonCode, 8, 10012);
        } else if (keyToken.length != 64 || keyToken[0] != 1) {
            answer(returnCode, reasonCode, 8, 181);
        } else {
            CKDS.put(label, keyToken.clone());
            answer(returnCode, reasonCode, 0, 0);
        }
    }

    /** Key Record Delete: the CKDS record of a label (rule LABEL-DL). */
    static void CSNBKRDJ(hikmNativeInteger returnCode, hikmNativeInteger reasonCode, hikmNativeInteger exitDataLength,
            byte[] exitData, hikmNativeInteger ruleArrayCount, byte[] ruleArray, byte[] keyLabel) {
        String label = ckdsLabel(keyLabel);
        if (ruleArrayCount.getValue() != 1 || !keyword(ruleArray, 0).equals("LABEL-DL")) {
            answer(returnCode, reasonCode, 8, 33);
        } else if (label == null || CKDS.remove(label) == null) {
            answer(returnCode, reasonCode, 8, 10012);
        } else {
            answer(returnCode, reasonCode, 0, 0);
        }
    }

    // ---- PKA (RSA) ----
    //
    // PKA key tokens, in CCA's layouts (lengths big-endian). Each starts with a header:
    //   [0]       0x1E external token (a public key, a skeleton, a private key in the clear), 0x1F internal
    //             token (a private key under the card's master key: the stand-in keeps it in the clear)
    //   [1]       0, [2..4) the token's length, [4..8) 0
    //   [8]       the first section's identifier, which tells the key's algorithm and kind:
    //             0x04 RSA public key, 0x08 RSA private key in CRT form (DSA and EC add theirs)
    // RSA public key section: [0] 0x04, [1] 0, [2..4) its length 12+e+n, [4..6) 0, [6..8) e length,
    //   [8..10) modulus bits, [10..12) modulus length, then e and n. A public key token is the header and it.
    // RSA private key token (CRT form), the layout CrtToken reads: [8] 0x08, [9] 0, [10..12) section length,
    //   [36] key format 0x40 (clear), [58] key usage 0x80 KEY-MGMT or 0x00 SIG-ONLY, [62..74) the lengths
    //   of p, q, dp, dq, U (q^-1 mod p) and n, [78..80) pad length 0, other bytes to 140 zero; then p, q,
    //   dp, dq, U, n; then a public key section with e and modulus length 0. A skeleton has no p..n.
    // Key value structure of CSNDPKB for RSA: nine 2-byte lengths (modulus bits, n, e, 0, p, q, dp, dq, U),
    //   then n, e, p, q, dp, dq, U (a skeleton for key generation: the modulus bits and e alone).
    // The PKDS holds key records by label (labels as in the CKDS). Key identifiers: a token, or a 64-byte label.
    // Reason codes: rc 8 as above (2 a length or size, 33 keyword, 181 key token); rc 4 reason 429 a signature
    // that does not verify.

    static final Map<String, byte[]> PKDS = new ConcurrentHashMap<>();

    static int u16(byte[] b, int offset) {
        return (b[offset] & 0xff) << 8 | b[offset + 1] & 0xff;
    }

    static byte[] magnitude(java.math.BigInteger value) {
        byte[] b = value.toByteArray();
        return b[0] == 0 && b.length > 1 ? Arrays.copyOfRange(b, 1, b.length) : b;
    }

    /** A PKA token: the header, then the sections. */
    static byte[] pkaToken(int kind, byte[]... sections) {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        out.writeBytes(new byte[8]);
        for (byte[] section : sections) {
            out.writeBytes(section);
        }
        byte[] token = out.toByteArray();
        token[0] = (byte) kind;
        token[2] = (byte) (token.length >> 8);
        token[3] = (byte) token.length;
        return token;
    }

    static byte[] rsaPublicSection(int bits, byte[] e, byte[] n) {
        java.nio.ByteBuffer b = java.nio.ByteBuffer.allocate(12 + e.length + n.length);
        b.put((byte) 0x04).put((byte) 0).putShort((short) b.capacity()).putShort((short) 0).putShort((short) e.length)
                .putShort((short) bits).putShort((short) n.length).put(e).put(n);
        return b.array();
    }

    /** An RSA private key token; values p, q, dp, dq, U, n (none for a skeleton). */
    static byte[] rsaPrivateToken(int kind, int usage, int bits, byte[] e, byte[]... values) {
        int length = 132;
        for (byte[] v : values) {
            length += v.length;
        }
        java.nio.ByteBuffer b = java.nio.ByteBuffer.allocate(length);
        b.put((byte) 0x08).put((byte) 0).putShort((short) length);
        b.put(28, (byte) 0x40).put(50, (byte) usage).position(54);
        for (byte[] v : values) {
            b.putShort((short) v.length);
        }
        b.position(132);
        for (byte[] v : values) {
            b.put(v);
        }
        return pkaToken(kind, b.array(), rsaPublicSection(bits, e, new byte[0]));
    }

    /**
     * The RSA key of a token: {bits, n, e} from a public key token, {bits, n, e, p, q, dp, dq, U} from a
     * private one (n null in a skeleton); null if it is no RSA token.
     */
    static java.math.BigInteger[] rsaKey(byte[] token) {
        try {
            if ((token[0] != 0x1E && token[0] != 0x1F) || u16(token, 2) > token.length) {
                return null;
            }
            if (token[8] == 0x04) {
                int e = u16(token, 14);
                return new java.math.BigInteger[] { java.math.BigInteger.valueOf(u16(token, 16)),
                        new java.math.BigInteger(1, Arrays.copyOfRange(token, 20 + e, 20 + e + u16(token, 18))),
                        new java.math.BigInteger(1, Arrays.copyOfRange(token, 20, 20 + e)) };
            }
            if (token[8] != 0x08) {
                return null;
            }
            java.math.BigInteger[] key = new java.math.BigInteger[8];
            int at = 140;
            int[] order = { 3, 4, 5, 6, 7, 1 }; // p, q, dp, dq, U, n
            for (int i = 0; i < 6; i++) {
                int length = u16(token, 62 + 2 * i);
                key[order[i]] = length == 0 ? null : new java.math.BigInteger(1, Arrays.copyOfRange(token, at, at + length));
                at += length + (i == 4 ? u16(token, 78) : 0);
            }
            key[0] = java.math.BigInteger.valueOf(u16(token, at + 8));
            key[2] = new java.math.BigInteger(1, Arrays.copyOfRange(token, at + 12, at + 12 + u16(token, at + 6)));
            return key;
        } catch (IndexOutOfBoundsException e) {
            return null;
        }
    }

    /** The token that a key identifier names: the token itself, or the one stored under a PKDS label. */
    static byte[] pkaKey(byte[] identifier, int length) {
        if (length == 64 && identifier[0] != 0x1E && identifier[0] != 0x1F) {
            String label = ckdsLabel(identifier);
            return label == null ? null : PKDS.get(label);
        }
        return Arrays.copyOf(identifier, length);
    }

    static java.security.interfaces.RSAPrivateKey rsaPrivateKey(java.math.BigInteger[] k) throws GeneralSecurityException {
        java.math.BigInteger p1 = k[3].subtract(java.math.BigInteger.ONE), q1 = k[4].subtract(java.math.BigInteger.ONE);
        java.math.BigInteger d = k[2].modInverse(p1.multiply(q1).divide(p1.gcd(q1)));
        return (java.security.interfaces.RSAPrivateKey) java.security.KeyFactory.getInstance("RSA", "SunRsaSign")
                .generatePrivate(new java.security.spec.RSAPrivateCrtKeySpec(k[1], k[2], d, k[3], k[4], k[5], k[6], k[7]));
    }

    /** RSA with PKCS #1 v1.5 block type 1 padding: ENCRYPT_MODE with a private key signs, DECRYPT_MODE with a public key opens. */
    static Cipher rsaCipher(int mode, java.security.Key key) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding", "SunJCE");
        cipher.init(mode, key);
        return cipher;
    }

    /** Answers a token in a field of the caller's length: rc 8 reason 2 where it does not fit. */
    static void answerToken(hikmNativeInteger returnCode, hikmNativeInteger reasonCode, byte[] token, byte[] field,
            hikmNativeInteger length) {
        if (token.length > Math.min(field.length, length.getValue())) {
            answer(returnCode, reasonCode, 8, 2);
            return;
        }
        System.arraycopy(token, 0, field, 0, token.length);
        length.setValue(token.length);
        answer(returnCode, reasonCode, 0, 0);
    }

    /** PKA Key Token Build: RSA-CRT (usage KEY-MGMT or SIG-ONLY) or RSA-PUBL, from a key value structure. */
    static void CSNDPKBJ(hikmNativeInteger returnCode, hikmNativeInteger reasonCode, hikmNativeInteger exitDataLength,
            byte[] exitData, hikmNativeInteger ruleArrayCount, byte[] ruleArray, hikmNativeInteger keyValuesLength,
            byte[] keyValues, hikmNativeInteger nameLength, byte[] name, hikmNativeInteger reserved1Length,
            byte[] reserved1, hikmNativeInteger reserved2Length, byte[] reserved2, hikmNativeInteger reserved3Length,
            byte[] reserved3, hikmNativeInteger reserved4Length, byte[] reserved4, hikmNativeInteger reserved5Length,
            byte[] reserved5, hikmNativeInteger tokenLength, byte[] token) {
        if (keyword(ruleArray, 0).startsWith("DSS-")) { dssTokenBuild(returnCode, reasonCode, ruleArrayCount, ruleArray, keyValues, tokenLength, token); return; }
        if (keyword(ruleArray, 0).startsWith("ECC-")) { pkbEc(returnCode, reasonCode, ruleArrayCount, ruleArray, keyValuesLength, keyValues, tokenLength, token); return; }
        String type = keyword(ruleArray, 0);
        String usage = ruleArrayCount.getValue() > 1 ? keyword(ruleArray, 1) : "SIG-ONLY";
        if (!(type.equals("RSA-CRT") || type.equals("RSA-PUBL")) || !usage.matches("KEY-MGMT|SIG-ONLY")) {
            answer(returnCode, reasonCode, 8, 33);
            return;
        }
        byte[][] v = new byte[7][]; // n, e, p, q, dp, dq, U
        int bits = u16(keyValues, 0), at = 18;
        for (int i = 0; i < 7; i++) {
            int length = i < 2 ? u16(keyValues, 2 + 2 * i) : u16(keyValues, 8 + 2 * (i - 2));
            v[i] = Arrays.copyOfRange(keyValues, at, at + length);
            at += length;
        }
        boolean skeleton = v[0].length == 0;
        if (bits < 512 || bits > 4096 || (!skeleton && new java.math.BigInteger(1, v[0]).bitLength() != bits)
                || (type.equals("RSA-PUBL") && (skeleton || v[1].length == 0))) {
            answer(returnCode, reasonCode, 8, 2);
            return;
        }
        byte[] built = type.equals("RSA-PUBL") ? pkaToken(0x1E, rsaPublicSection(bits, v[1], v[0]))
                : skeleton ? rsaPrivateToken(0x1E, usage.equals("KEY-MGMT") ? 0x80 : 0, bits, v[1])
                : rsaPrivateToken(0x1E, usage.equals("KEY-MGMT") ? 0x80 : 0, bits, v[1], v[2], v[3], v[4], v[5], v[6], v[0]);
        answerToken(returnCode, reasonCode, built, token, tokenLength);
    }

    /** PKA Key Generate: the key of a skeleton, as an internal token (MASTER) or in the clear (CLEAR). */
    static void CSNDPKGJ(hikmNativeInteger returnCode, hikmNativeInteger reasonCode, hikmNativeInteger exitDataLength,
            byte[] exitData, hikmNativeInteger ruleArrayCount, byte[] ruleArray, hikmNativeInteger regenerationDataLength,
            byte[] regenerationData, hikmNativeInteger skeletonLength, byte[] skeleton, byte[] transportKey,
            hikmNativeInteger generatedLength, byte[] generated) throws GeneralSecurityException {
        if (isDss(skeleton)) { dssGenerate(returnCode, reasonCode, ruleArrayCount, ruleArray, Arrays.copyOf(skeleton, skeletonLength.getValue()), generatedLength, generated); return; }
        if (isEc(skeleton)) { pkgEc(returnCode, reasonCode, ruleArrayCount, ruleArray, skeletonLength, skeleton, generatedLength, generated); return; }
        String form = keyword(ruleArray, 0);
        if (ruleArrayCount.getValue() != 1 || !(form.equals("MASTER") || form.equals("CLEAR"))) {
            answer(returnCode, reasonCode, 8, 33);
            return;
        }
        byte[] template = Arrays.copyOf(skeleton, skeletonLength.getValue());
        java.math.BigInteger[] k = rsaKey(template);
        if (k == null || k.length != 8 || k[1] != null) {
            answer(returnCode, reasonCode, 8, 181);
            return;
        }
        java.security.KeyPairGenerator generator = java.security.KeyPairGenerator.getInstance("RSA", "SunRsaSign");
        generator.initialize(new java.security.spec.RSAKeyGenParameterSpec(k[0].intValue(),
                k[2].signum() == 0 ? java.security.spec.RSAKeyGenParameterSpec.F4 : k[2]), RANDOM);
        java.security.interfaces.RSAPrivateCrtKey key = (java.security.interfaces.RSAPrivateCrtKey) generator.generateKeyPair().getPrivate();
        byte[] token = rsaPrivateToken(form.equals("MASTER") ? 0x1F : 0x1E, template[58], k[0].intValue(),
                magnitude(key.getPublicExponent()), magnitude(key.getPrimeP()), magnitude(key.getPrimeQ()),
                magnitude(key.getPrimeExponentP()), magnitude(key.getPrimeExponentQ()), magnitude(key.getCrtCoefficient()),
                magnitude(key.getModulus()));
        answerToken(returnCode, reasonCode, token, generated, generatedLength);
    }

    /** PKA Key Import: a private key token in the clear becomes an internal token. */
    static void CSNDPKIJ(hikmNativeInteger returnCode, hikmNativeInteger reasonCode, hikmNativeInteger exitDataLength,
            byte[] exitData, hikmNativeInteger ruleArrayCount, byte[] ruleArray, hikmNativeInteger sourceLength,
            byte[] source, byte[] importer, hikmNativeInteger targetLength, byte[] target) {
        if (isDss(source)) { dssImport(returnCode, reasonCode, Arrays.copyOf(source, sourceLength.getValue()), targetLength, target); return; }
        if (isEc(source)) { pkiEc(returnCode, reasonCode, sourceLength, source, targetLength, target); return; }
        byte[] token = Arrays.copyOf(source, sourceLength.getValue());
        java.math.BigInteger[] k = rsaKey(token);
        if (k == null || k.length != 8 || k[1] == null || token[0] != 0x1E || token[36] != 0x40) {
            answer(returnCode, reasonCode, 8, 181);
            return;
        }
        token[0] = 0x1F;
        answerToken(returnCode, reasonCode, token, target, targetLength);
    }

    /** PKDS Key Record Create: a record under a label, holding a token (or empty). */
    static void CSNDKRCJ(hikmNativeInteger returnCode, hikmNativeInteger reasonCode, hikmNativeInteger exitDataLength,
            byte[] exitData, hikmNativeInteger ruleArrayCount, byte[] ruleArray, byte[] keyLabel,
            hikmNativeInteger tokenLength, byte[] token) {
        String label = ckdsLabel(keyLabel);
        if (label == null) {
            answer(returnCode, reasonCode, 8, 10016);
        } else if (PKDS.putIfAbsent(label, Arrays.copyOf(token, tokenLength.getValue())) != null) {
            answer(returnCode, reasonCode, 8, 10020);
        } else {
            answer(returnCode, reasonCode, 0, 0);
        }
    }

    /** PKDS Key Record Delete: the record of a label (rule LABEL-DL, the default). */
    static void CSNDKRDJ(hikmNativeInteger returnCode, hikmNativeInteger reasonCode, hikmNativeInteger exitDataLength,
            byte[] exitData, hikmNativeInteger ruleArrayCount, byte[] ruleArray, byte[] keyLabel) {
        String label = ckdsLabel(keyLabel);
        if (ruleArrayCount.getValue() > 1 || (ruleArrayCount.getValue() == 1 && !keyword(ruleArray, 0).equals("LABEL-DL"))) {
            answer(returnCode, reasonCode, 8, 33);
        } else if (label == null || PKDS.remove(label) == null) {
            answer(returnCode, reasonCode, 8, 10012);
        } else {
            answer(returnCode, reasonCode, 0, 0);
        }
    }

    /** PKA Public Key Extract: the public key token of a private key (a token or a PKDS label). */
    static void CSNDPKXJ(hikmNativeInteger returnCode, hikmNativeInteger reasonCode, hikmNativeInteger exitDataLength,
            byte[] exitData, hikmNativeInteger ruleArrayCount, byte[] ruleArray, hikmNativeInteger sourceLength,
            byte[] source, hikmNativeInteger targetLength, byte[] target) {
        if (isDss(pkaKey(source, sourceLength.getValue()))) { dssExtract(returnCode, reasonCode, pkaKey(source, sourceLength.getValue()), targetLength, target); return; }
        if (isEc(pkaKey(source, sourceLength.getValue()))) { pkxEc(returnCode, reasonCode, pkaKey(source, sourceLength.getValue()), targetLength, target); return; }
        byte[] token = pkaKey(source, sourceLength.getValue());
        java.math.BigInteger[] k = token == null ? null : rsaKey(token);
        if (k == null || k[1] == null) {
            answer(returnCode, reasonCode, 8, token == null ? 10012 : 181);
            return;
        }
        byte[] extracted = pkaToken(0x1E, rsaPublicSection(k[0].intValue(), magnitude(k[2]), magnitude(k[1])));
        answerToken(returnCode, reasonCode, extracted, target, targetLength);
    }

    /** Digital Signature Generate, PKCS-1.1: the hash field (a DigestInfo or any data) padded and signed. */
    static void CSNDDSGJ(hikmNativeInteger returnCode, hikmNativeInteger reasonCode, hikmNativeInteger exitDataLength,
            byte[] exitData, hikmNativeInteger ruleArrayCount, byte[] ruleArray, hikmNativeInteger keyLength,
            byte[] keyIdentifier, hikmNativeInteger hashLength, byte[] hash, hikmNativeInteger signatureFieldLength,
            hikmNativeInteger signatureBitLength, byte[] signature) throws GeneralSecurityException {
        if (keyword(ruleArray, 0).equals("DSS")) { dssSign(returnCode, reasonCode, ruleArrayCount, keyLength, keyIdentifier, hashLength, hash, signatureFieldLength, signatureBitLength, signature); return; }
        if (keyword(ruleArray, 0).equals("ECDSA")) { dsgEc(returnCode, reasonCode, ruleArrayCount, keyLength, keyIdentifier, hashLength, hash, signatureFieldLength, signatureBitLength, signature); return; }
        if (ruleArrayCount.getValue() != 1 || !keyword(ruleArray, 0).equals("PKCS-1.1")) {
            answer(returnCode, reasonCode, 8, 33);
            return;
        }
        byte[] token = pkaKey(keyIdentifier, keyLength.getValue());
        java.math.BigInteger[] k = token == null ? null : rsaKey(token);
        if (k == null || k.length != 8 || k[1] == null || token[0] != 0x1F) {
            answer(returnCode, reasonCode, 8, token == null ? 10012 : 181);
            return;
        }
        byte[] signed;
        try {
            signed = rsaCipher(Cipher.ENCRYPT_MODE, rsaPrivateKey(k)).doFinal(hash, 0, hashLength.getValue());
        } catch (GeneralSecurityException e) {
            answer(returnCode, reasonCode, 8, 2);
            return;
        }
        signatureBitLength.setValue(k[0].intValue());
        answerToken(returnCode, reasonCode, signed, signature, signatureFieldLength);
    }

    /** Digital Signature Verify, PKCS-1.1, with a public key token: rc 4 reason 429 if it does not verify. */
    static void CSNDDSVJ(hikmNativeInteger returnCode, hikmNativeInteger reasonCode, hikmNativeInteger exitDataLength,
            byte[] exitData, hikmNativeInteger ruleArrayCount, byte[] ruleArray, hikmNativeInteger keyLength,
            byte[] keyIdentifier, hikmNativeInteger hashLength, byte[] hash, hikmNativeInteger signatureLength,
            byte[] signature) throws GeneralSecurityException {
        if (keyword(ruleArray, 0).equals("DSS")) { dssVerify(returnCode, reasonCode, ruleArrayCount, keyLength, keyIdentifier, hashLength, hash, signatureLength, signature); return; }
        if (keyword(ruleArray, 0).equals("ECDSA")) { dsvEc(returnCode, reasonCode, ruleArrayCount, keyLength, keyIdentifier, hashLength, hash, signatureLength, signature); return; }
        if (ruleArrayCount.getValue() != 1 || !keyword(ruleArray, 0).equals("PKCS-1.1")) {
            answer(returnCode, reasonCode, 8, 33);
            return;
        }
        java.math.BigInteger[] k = rsaKey(Arrays.copyOf(keyIdentifier, keyLength.getValue()));
        if (k == null || k[1] == null) {
            answer(returnCode, reasonCode, 8, 181);
            return;
        }
        if (signatureLength.getValue() != (k[1].bitLength() + 7) / 8) {
            answer(returnCode, reasonCode, 8, 2);
            return;
        }
        boolean good;
        try {
            byte[] recovered = rsaCipher(Cipher.DECRYPT_MODE, java.security.KeyFactory.getInstance("RSA", "SunRsaSign")
                    .generatePublic(new java.security.spec.RSAPublicKeySpec(k[1], k[2]))).doFinal(signature, 0, signatureLength.getValue());
            good = Arrays.equals(recovered, Arrays.copyOf(hash, hashLength.getValue()));
        } catch (javax.crypto.BadPaddingException e) {
            good = false;
        }
        answer(returnCode, reasonCode, good ? 0 : 4, good ? 0 : 429);
    }

    // ---- symmetric ciphers ----
    //
    // Encipher and Decipher (CSNBENC, CSNBDEC: DES and DESede keys) and Symmetric Algorithm Encipher and
    // Decipher (CSNBSAE, CSNBSAD: AES keys; rule array "AES" first) with a key token or the CKDS label of one
    // (keyToken), in CBC on whole blocks from the IV (processing rule CBC, the default; ICV INITIAL), by SunJCE
    // with the token's key value. Reason codes (rc 8): 33 keyword, 181 no key token of the verb's algorithm,
    // 10012 no such label, 72 text length not a multiple of the block or an output field too short.

    /** CBC with the key an identifier names (algorithm as token byte [4]); null after answering a fault. */
    static byte[] cbc(int opmode, int algorithm, byte[] identifier, byte[] iv, byte[] text, int length, int outField,
            hikmNativeInteger returnCode, hikmNativeInteger reasonCode) throws GeneralSecurityException {
        byte[] token = keyToken(identifier);
        int block = algorithm == 4 ? 16 : 8;
        if (token == null || token[4] != algorithm) {
            answer(returnCode, reasonCode, 8, token == null && ckdsLabel(identifier) != null ? 10012 : 181);
            return null;
        }
        if (length <= 0 || length % block != 0 || length > text.length || outField < length || iv.length < block) {
            answer(returnCode, reasonCode, 8, 72);
            return null;
        }
        byte[] value = keyValue(token);
        String name = algorithm == 4 ? "AES" : value.length == 8 ? "DES" : "DESede";
        if (value.length == 16 && algorithm == 0) { // K1 K2 K1
            value = Arrays.copyOf(value, 24);
            System.arraycopy(value, 0, value, 16, 8);
        }
        Cipher cipher = Cipher.getInstance(name + "/CBC/NoPadding", "SunJCE");
        cipher.init(opmode, new SecretKeySpec(value, name), new javax.crypto.spec.IvParameterSpec(iv, 0, block));
        answer(returnCode, reasonCode, 0, 0);
        return cipher.doFinal(text, 0, length);
    }

    /** The rule array holds only the keywords allowed (after the first, when first is not null). */
    static boolean cbcRules(hikmNativeInteger ruleArrayCount, byte[] ruleArray, String first) {
        int n = ruleArrayCount.getValue();
        for (int i = 0; i < n; i++) {
            String rule = keyword(ruleArray, i);
            if (first != null && i == 0 ? !rule.equals(first) : !rule.matches("CBC|INITIAL|KEYIDENT")) {
                return false;
            }
        }
        return first == null || n > 0;
    }

    /** Encipher: textLength bytes of clear text in CBC under a DES or DESede key; textLength gives the output's. */
    static void CSNBENCJ(hikmNativeInteger returnCode, hikmNativeInteger reasonCode, hikmNativeInteger exitDataLength,
            byte[] exitData, byte[] keyIdentifier, hikmNativeInteger textLength, byte[] clearText, byte[] iv,
            hikmNativeInteger ruleArrayCount, byte[] ruleArray, hikmNativeInteger padCharacter, byte[] chainingVector,
            byte[] cipherText) throws GeneralSecurityException {
        if (!cbcRules(ruleArrayCount, ruleArray, null)) {
            answer(returnCode, reasonCode, 8, 33);
            return;
        }
        byte[] out = cbc(Cipher.ENCRYPT_MODE, 0, keyIdentifier, iv, clearText, textLength.getValue(), cipherText.length,
                returnCode, reasonCode);
        if (out != null) {
            System.arraycopy(out, 0, cipherText, 0, out.length);
        }
    }

    /** Decipher: textLength bytes of cipher text in CBC under a DES or DESede key. */
    static void CSNBDECJ(hikmNativeInteger returnCode, hikmNativeInteger reasonCode, hikmNativeInteger exitDataLength,
            byte[] exitData, byte[] keyIdentifier, hikmNativeInteger textLength, byte[] cipherText, byte[] iv,
            hikmNativeInteger ruleArrayCount, byte[] ruleArray, byte[] chainingVector, byte[] clearText)
            throws GeneralSecurityException {
        if (!cbcRules(ruleArrayCount, ruleArray, null)) {
            answer(returnCode, reasonCode, 8, 33);
            return;
        }
        byte[] out = cbc(Cipher.DECRYPT_MODE, 0, keyIdentifier, iv, cipherText, textLength.getValue(), clearText.length,
                returnCode, reasonCode);
        if (out != null) {
            System.arraycopy(out, 0, clearText, 0, out.length);
        }
    }

    /** Symmetric Algorithm Encipher: AES in CBC; cipherTextLength gives the output's length. */
    static void CSNBSAEJ(hikmNativeInteger returnCode, hikmNativeInteger reasonCode, hikmNativeInteger exitDataLength,
            byte[] exitData, hikmNativeInteger ruleArrayCount, byte[] ruleArray, hikmNativeInteger keyIdentifierLength,
            byte[] keyIdentifier, hikmNativeInteger keyParmsLength, byte[] keyParms, hikmNativeInteger blockSize,
            hikmNativeInteger ivLength, byte[] iv, hikmNativeInteger chainDataLength, byte[] chainData,
            hikmNativeInteger clearTextLength, byte[] clearText, hikmNativeInteger cipherTextLength, byte[] cipherText,
            hikmNativeInteger optionalDataLength, byte[] optionalData) throws GeneralSecurityException {
        aesCbc(Cipher.ENCRYPT_MODE, returnCode, reasonCode, ruleArrayCount, ruleArray, keyIdentifierLength,
                keyIdentifier, ivLength, iv, clearTextLength, clearText, cipherTextLength, cipherText);
    }

    /** Symmetric Algorithm Decipher: AES in CBC; clearTextLength gives the output's length. */
    static void CSNBSADJ(hikmNativeInteger returnCode, hikmNativeInteger reasonCode, hikmNativeInteger exitDataLength,
            byte[] exitData, hikmNativeInteger ruleArrayCount, byte[] ruleArray, hikmNativeInteger keyIdentifierLength,
            byte[] keyIdentifier, hikmNativeInteger keyParmsLength, byte[] keyParms, hikmNativeInteger blockSize,
            hikmNativeInteger ivLength, byte[] iv, hikmNativeInteger chainDataLength, byte[] chainData,
            hikmNativeInteger cipherTextLength, byte[] cipherText, hikmNativeInteger clearTextLength, byte[] clearText,
            hikmNativeInteger optionalDataLength, byte[] optionalData) throws GeneralSecurityException {
        aesCbc(Cipher.DECRYPT_MODE, returnCode, reasonCode, ruleArrayCount, ruleArray, keyIdentifierLength,
                keyIdentifier, ivLength, iv, cipherTextLength, cipherText, clearTextLength, clearText);
    }

    static void aesCbc(int opmode, hikmNativeInteger returnCode, hikmNativeInteger reasonCode,
            hikmNativeInteger ruleArrayCount, byte[] ruleArray, hikmNativeInteger keyIdentifierLength,
            byte[] keyIdentifier, hikmNativeInteger ivLength, byte[] iv, hikmNativeInteger inLength, byte[] in,
            hikmNativeInteger outLength, byte[] out) throws GeneralSecurityException {
        if (!cbcRules(ruleArrayCount, ruleArray, "AES")) {
            answer(returnCode, reasonCode, 8, 33);
            return;
        }
        byte[] result = cbc(opmode, 4, Arrays.copyOf(keyIdentifier, keyIdentifierLength.getValue()),
                Arrays.copyOf(iv, ivLength.getValue()), in, inLength.getValue(), Math.min(outLength.getValue(), out.length),
                returnCode, reasonCode);
        if (result != null) {
            System.arraycopy(result, 0, out, 0, result.length);
            outLength.setValue(result.length);
        }
    }

    // ---- PKA (DSA) ----
    //
    // DSS key tokens: the PKA header (see PKA (RSA)), then one section; its identifier at [8]:
    //   0x03 DSS public key, CCA's layout (KeyPairUtils reads it): [0] 0x03, [1] 0, [2..4) its length
    //        14+p+q+g+y, [4..6) the size of p in bits, [6..14) the lengths of p, q, g, y, then p, q, g, y.
    //   0x05 DSS private key (the stand-in's own layout, x in the clear): the same with the length of x at
    //        [14..16) and p, q, g, y, x from [16]. A skeleton has p, q, g alone.
    // Key value structure of CSNDPKB for DSS: the size of p in bits, the lengths of p, q, g, y, x, then
    //   p, q, g, y, x. DSS-PUBL needs y; DSS-PRIV takes neither y nor x (a skeleton) or both.
    // Signatures (rule DSS): a 20-byte hash; the signature field r || s, 20 bytes each; the DSA math of
    //   FIPS 186 (the JDK's DSA is the tests' oracle). Reason codes as in PKA (RSA).

    static boolean isDss(byte[] token) {
        return token != null && token.length > 22 && (token[0] == 0x1E || token[0] == 0x1F)
                && (token[8] == 0x03 || token[8] == 0x05);
    }

    static byte[] dssSection(int id, int bits, byte[]... values) {
        int length = 6 + 2 * values.length;
        for (byte[] v : values) {
            length += v.length;
        }
        java.nio.ByteBuffer b = java.nio.ByteBuffer.allocate(length);
        b.put((byte) id).put((byte) 0).putShort((short) length).putShort((short) bits);
        for (byte[] v : values) {
            b.putShort((short) v.length);
        }
        for (byte[] v : values) {
            b.put(v);
        }
        return b.array();
    }

    /** {bits, p, q, g, y, x} of a DSS token: y and x null where absent (x always null in a public key). */
    static java.math.BigInteger[] dssKey(byte[] token) {
        int count = token[8] == 0x03 ? 4 : 5, at = 14 + 2 * count;
        java.math.BigInteger[] k = new java.math.BigInteger[6];
        k[0] = java.math.BigInteger.valueOf(u16(token, 12));
        for (int i = 0; i < count; i++) {
            int length = u16(token, 14 + 2 * i);
            k[i + 1] = length == 0 ? null : new java.math.BigInteger(1, Arrays.copyOfRange(token, at, at + length));
            at += length;
        }
        return k;
    }

    static byte[] dssPrivateToken(int kind, java.math.BigInteger[] k) {
        return pkaToken(kind, dssSection(0x05, k[0].intValue(), magnitude(k[1]), magnitude(k[2]), magnitude(k[3]),
                magnitude(k[4]), magnitude(k[5])));
    }

    /** A random number from 1 to q - 1. */
    static java.math.BigInteger below(java.math.BigInteger q) {
        java.math.BigInteger n;
        do {
            n = new java.math.BigInteger(q.bitLength(), RANDOM);
        } while (n.signum() == 0 || n.compareTo(q) >= 0);
        return n;
    }

    /** A value as an unsigned field of a fixed length. */
    static byte[] fixed(java.math.BigInteger value, int length) {
        byte[] m = magnitude(value), out = new byte[length];
        System.arraycopy(m, 0, out, length - m.length, m.length);
        return out;
    }

    /** PKA Key Token Build for DSS: DSS-PUBL (p, q, g, y) or DSS-PRIV (a skeleton, or p, q, g, y, x). */
    static void dssTokenBuild(hikmNativeInteger returnCode, hikmNativeInteger reasonCode, hikmNativeInteger ruleArrayCount,
            byte[] ruleArray, byte[] keyValues, hikmNativeInteger tokenLength, byte[] token) {
        String type = keyword(ruleArray, 0);
        if (ruleArrayCount.getValue() != 1 || !type.matches("DSS-PUBL|DSS-PRIV")) {
            answer(returnCode, reasonCode, 8, 33);
            return;
        }
        byte[][] v = new byte[5][]; // p, q, g, y, x
        int bits = u16(keyValues, 0), at = 12;
        for (int i = 0; i < 5; i++) {
            v[i] = Arrays.copyOfRange(keyValues, at, at + u16(keyValues, 2 + 2 * i));
            at += v[i].length;
        }
        boolean pub = type.equals("DSS-PUBL");
        if (bits < 512 || bits > 1024 || bits % 64 != 0 || new java.math.BigInteger(1, v[0]).bitLength() != bits
                || v[1].length == 0 || v[2].length == 0 || (pub ? v[3].length == 0 || v[4].length != 0
                        : (v[3].length == 0) != (v[4].length == 0))) {
            answer(returnCode, reasonCode, 8, 2);
            return;
        }
        byte[] built = pub ? pkaToken(0x1E, dssSection(0x03, bits, v[0], v[1], v[2], v[3]))
                : pkaToken(0x1E, dssSection(0x05, bits, v));
        answerToken(returnCode, reasonCode, built, token, tokenLength);
    }

    /** PKA Key Generate for a DSS skeleton: x at random in [1, q), y = g^x mod p. */
    static void dssGenerate(hikmNativeInteger returnCode, hikmNativeInteger reasonCode, hikmNativeInteger ruleArrayCount,
            byte[] ruleArray, byte[] skeleton, hikmNativeInteger generatedLength, byte[] generated) {
        String form = keyword(ruleArray, 0);
        if (ruleArrayCount.getValue() != 1 || !(form.equals("MASTER") || form.equals("CLEAR"))) {
            answer(returnCode, reasonCode, 8, 33);
            return;
        }
        java.math.BigInteger[] k = dssKey(skeleton);
        if (skeleton[8] != 0x05 || k[4] != null) {
            answer(returnCode, reasonCode, 8, 181);
            return;
        }
        k[5] = below(k[2]);
        k[4] = k[3].modPow(k[5], k[1]);
        answerToken(returnCode, reasonCode, dssPrivateToken(form.equals("MASTER") ? 0x1F : 0x1E, k), generated, generatedLength);
    }

    /** PKA Key Import of a DSS private key token in the clear: the internal token. */
    static void dssImport(hikmNativeInteger returnCode, hikmNativeInteger reasonCode, byte[] token,
            hikmNativeInteger targetLength, byte[] target) {
        if (token[0] != 0x1E || token[8] != 0x05 || dssKey(token)[5] == null) {
            answer(returnCode, reasonCode, 8, 181);
            return;
        }
        token[0] = 0x1F;
        answerToken(returnCode, reasonCode, token, target, targetLength);
    }

    /** PKA Public Key Extract of a DSS key: its public key token. */
    static void dssExtract(hikmNativeInteger returnCode, hikmNativeInteger reasonCode, byte[] token,
            hikmNativeInteger targetLength, byte[] target) {
        java.math.BigInteger[] k = dssKey(token);
        if (k[4] == null) {
            answer(returnCode, reasonCode, 8, 181);
            return;
        }
        answerToken(returnCode, reasonCode, pkaToken(0x1E, dssSection(0x03, k[0].intValue(), magnitude(k[1]),
                magnitude(k[2]), magnitude(k[3]), magnitude(k[4]))), target, targetLength);
    }

    /** Digital Signature Generate, DSS: r = (g^k mod p) mod q, s = k^-1 (hash + x r) mod q. */
    static void dssSign(hikmNativeInteger returnCode, hikmNativeInteger reasonCode, hikmNativeInteger ruleArrayCount,
            hikmNativeInteger keyLength, byte[] keyIdentifier, hikmNativeInteger hashLength, byte[] hash,
            hikmNativeInteger signatureFieldLength, hikmNativeInteger signatureBitLength, byte[] signature) {
        byte[] token = pkaKey(keyIdentifier, keyLength.getValue());
        java.math.BigInteger[] k = isDss(token) ? dssKey(token) : null;
        if (ruleArrayCount.getValue() != 1 || k == null || token[0] != 0x1F || k[5] == null) {
            answer(returnCode, reasonCode, 8, ruleArrayCount.getValue() != 1 ? 33 : token == null ? 10012 : 181);
            return;
        }
        if (hashLength.getValue() != 20) {
            answer(returnCode, reasonCode, 8, 2);
            return;
        }
        java.math.BigInteger p = k[1], q = k[2], h = new java.math.BigInteger(1, Arrays.copyOf(hash, 20)), r, s;
        do {
            java.math.BigInteger once = below(q);
            r = k[3].modPow(once, p).mod(q);
            s = once.modInverse(q).multiply(h.add(k[5].multiply(r))).mod(q);
        } while (r.signum() == 0 || s.signum() == 0);
        byte[] rs = Arrays.copyOf(fixed(r, 20), 40);
        System.arraycopy(fixed(s, 20), 0, rs, 20, 20);
        signatureBitLength.setValue(320);
        answerToken(returnCode, reasonCode, rs, signature, signatureFieldLength);
    }

    /** Digital Signature Verify, DSS, with a public key token: rc 4 reason 429 if it does not verify. */
    static void dssVerify(hikmNativeInteger returnCode, hikmNativeInteger reasonCode, hikmNativeInteger ruleArrayCount,
            hikmNativeInteger keyLength, byte[] keyIdentifier, hikmNativeInteger hashLength, byte[] hash,
            hikmNativeInteger signatureLength, byte[] signature) {
        byte[] token = Arrays.copyOf(keyIdentifier, keyLength.getValue());
        java.math.BigInteger[] k = isDss(token) ? dssKey(token) : null;
        if (ruleArrayCount.getValue() != 1 || k == null || k[4] == null) {
            answer(returnCode, reasonCode, 8, ruleArrayCount.getValue() != 1 ? 33 : 181);
            return;
        }
        if (hashLength.getValue() != 20 || signatureLength.getValue() != 40) {
            answer(returnCode, reasonCode, 8, 2);
            return;
        }
        java.math.BigInteger p = k[1], q = k[2], h = new java.math.BigInteger(1, Arrays.copyOf(hash, 20));
        java.math.BigInteger r = new java.math.BigInteger(1, Arrays.copyOf(signature, 20));
        java.math.BigInteger s = new java.math.BigInteger(1, Arrays.copyOfRange(signature, 20, 40));
        boolean good = r.signum() > 0 && r.compareTo(q) < 0 && s.signum() > 0 && s.compareTo(q) < 0;
        if (good) {
            java.math.BigInteger w = s.modInverse(q);
            good = k[3].modPow(h.multiply(w).mod(q), p).multiply(k[4].modPow(r.multiply(w).mod(q), p)).mod(p).mod(q).equals(r);
        }
        answer(returnCode, reasonCode, good ? 0 : 4, good ? 0 : 429);
    }

    // ---- PKA (EC) ----
    //
    // ECC key tokens, in the layouts that KeyBlobCodec and EcKeyConverter read (lengths big-endian): the header
    // as above, [8] 0x20 an ECC private key, 0x21 an ECC public key.
    // ECC private key section (offsets in the section; in the token 8 more): [0] 0x20, [1] 0, [2..4) its length,
    //   [4] wrapping method 0x00 clear (an external token) or 0x01 (an internal token: the stand-in keeps d in
    //   the clear all the same), [8] key usage 0x00 SIG-ONLY or 0x80 KEY-MGMT, [9] curve type 0x00 prime or
    //   0x01 Brainpool, [10] key format 0x40 external or 0x08 internal, [12..14) p bits, [72..74) length of the
    //   associated data (16), [74..76) length of d (0 in a skeleton), other bytes to 76 zero; [76..92) the
    //   associated data: version 0, label length 0, [2..4) its length 16, [8] curve type, [9..11) p bits,
    //   [11] key usage, [12] key format; then d. The ECC public key section follows.
    // ECC public key section: [0] 0x21, [1] 0, [2..4) its length 14 + Q length, [4..8) 0, [8] curve type, [9] 0,
    //   [10..12) p bits, [12..14) Q length (0 in a skeleton), then Q = 04 || X || Y. A public key token is the
    //   header and this section.
    // Key value structure of CSNDPKB for ECC-PAIR and ECC-PUBL: [0] curve type, [1] 0, [2..4) p bits, [4..6)
    //   length of d, [6..8) length of Q, then d and Q (a skeleton: neither; a public key: Q alone).
    // Curves: secp192r1 .. secp521r1 (prime), brainpoolP160r1 .. brainpoolP512r1, by type and size, with the
    // domain parameters of SunEC. The stand-in has no EC arithmetic of its own: key generation, key values and
    // ECDSA are handed to BouncyCastle (its provider object BC, never installed), which computes every curve.
    // ECDSA (CSNDDSG, CSNDDSV, rule ECDSA): the hash field is signed as it is; the signature is r || s, each as
    // long as the curve's order.

    /** BouncyCastle, for the EC verbs only; passed to getInstance, never added to the installed providers. */
    static final java.security.Provider BC = new org.bouncycastle.jce.provider.BouncyCastleProvider();

    static boolean isEc(byte[] token) {
        return token != null && token.length > 8 && (token[0] == 0x1E || token[0] == 0x1F) && (token[8] == 0x20 || token[8] == 0x21);
    }

    /** The domain parameters of a curve type and size in bits (from SunEC); null if the card names no such curve. */
    static java.security.spec.ECParameterSpec ecParameters(int type, int bits) {
        String name = type == 0 && Arrays.asList(192, 224, 256, 384, 521).contains(bits) ? "secp" + bits + "r1"
                : type == 1 && Arrays.asList(160, 192, 224, 256, 320, 384, 512).contains(bits) ? "brainpoolP" + bits + "r1" : null;
        try {
            java.security.AlgorithmParameters parameters = java.security.AlgorithmParameters.getInstance("EC", "SunEC");
            parameters.init(new java.security.spec.ECGenParameterSpec(name));
            return parameters.getParameterSpec(java.security.spec.ECParameterSpec.class);
        } catch (GeneralSecurityException | NullPointerException e) {
            return null;
        }
    }

    /** The values of an ECC token: d null in a public key token. */
    static final class EcKey {
        int usage, type, bits;
        byte[] d, q;
    }

    /** The values of an ECC private or public key token; null if it is none. */
    static EcKey ecKey(byte[] token) {
        try {
            if (!isEc(token) || u16(token, 2) > token.length) {
                return null;
            }
            EcKey k = new EcKey();
            int at = 8;
            if (token[8] == 0x20) {
                k.usage = token[16];
                k.d = Arrays.copyOfRange(token, 84 + u16(token, 80), 84 + u16(token, 80) + u16(token, 82));
                at += u16(token, 10);
            }
            if (token[at] != 0x21) {
                return null;
            }
            k.type = token[at + 8];
            k.bits = u16(token, at + 10);
            k.q = Arrays.copyOfRange(token, at + 14, at + 14 + u16(token, at + 12));
            return k;
        } catch (IndexOutOfBoundsException e) {
            return null;
        }
    }

    static byte[] ecPublicSection(int type, int bits, byte[] q) {
        java.nio.ByteBuffer b = java.nio.ByteBuffer.allocate(14 + q.length);
        b.put((byte) 0x21).put((byte) 0).putShort((short) b.capacity()).putInt(0).put((byte) type).put((byte) 0)
                .putShort((short) bits).putShort((short) q.length).put(q);
        return b.array();
    }

    /** An ECC private key token: external (0x1E, d in the clear) or internal (0x1F). */
    static byte[] ecPrivateToken(int kind, int usage, int type, int bits, byte[] d, byte[] q) {
        byte format = (byte) (kind == 0x1E ? 0x40 : 0x08);
        java.nio.ByteBuffer b = java.nio.ByteBuffer.allocate(92 + d.length);
        b.put(0, (byte) 0x20).putShort(2, (short) b.capacity()).put(4, (byte) (kind == 0x1E ? 0 : 1)).put(8, (byte) usage)
                .put(9, (byte) type).put(10, format).putShort(12, (short) bits).putShort(72, (short) 16)
                .putShort(74, (short) d.length).putShort(78, (short) 16).put(84, (byte) type).putShort(85, (short) bits)
                .put(87, (byte) usage).put(88, format).position(92);
        b.put(d);
        return pkaToken(kind, b.array(), ecPublicSection(type, bits, q));
    }

    /** The private key of an ECC token's values, as BouncyCastle takes it. */
    static java.security.PrivateKey ecPrivateKey(EcKey k) throws GeneralSecurityException {
        return java.security.KeyFactory.getInstance("EC", BC).generatePrivate(
                new java.security.spec.ECPrivateKeySpec(new java.math.BigInteger(1, k.d), ecParameters(k.type, k.bits)));
    }

    static java.security.PublicKey ecPublicKey(EcKey k) throws GeneralSecurityException {
        int n = (k.q.length - 1) / 2;
        java.security.spec.ECPoint w = new java.security.spec.ECPoint(new java.math.BigInteger(1, Arrays.copyOfRange(k.q, 1, 1 + n)),
                new java.math.BigInteger(1, Arrays.copyOfRange(k.q, 1 + n, k.q.length)));
        return java.security.KeyFactory.getInstance("EC", BC).generatePublic(
                new java.security.spec.ECPublicKeySpec(w, ecParameters(k.type, k.bits)));
    }

    /** PKA Key Token Build: ECC-PAIR (usage SIG-ONLY or KEY-MGMT; a skeleton, or d and Q) or ECC-PUBL (Q). */
    static void pkbEc(hikmNativeInteger returnCode, hikmNativeInteger reasonCode, hikmNativeInteger ruleArrayCount,
            byte[] ruleArray, hikmNativeInteger keyValuesLength, byte[] keyValues, hikmNativeInteger tokenLength, byte[] token) {
        String type = keyword(ruleArray, 0);
        String usage = ruleArrayCount.getValue() > 1 ? keyword(ruleArray, 1) : "SIG-ONLY";
        if (!(type.equals("ECC-PAIR") || type.equals("ECC-PUBL")) || !usage.matches("KEY-MGMT|SIG-ONLY")) {
            answer(returnCode, reasonCode, 8, 33);
            return;
        }
        int curve = keyValues[0], bits = u16(keyValues, 2), dLength = u16(keyValues, 4), qLength = u16(keyValues, 6);
        int n = (bits + 7) / 8;
        if (ecParameters(curve, bits) == null || 8 + dLength + qLength > keyValuesLength.getValue() || dLength > n
                || (type.equals("ECC-PUBL") ? dLength != 0 || qLength == 0 : (dLength == 0) != (qLength == 0))
                || (qLength != 0 && (qLength != 2 * n + 1 || keyValues[8 + dLength] != 4))) {
            answer(returnCode, reasonCode, 8, 2);
            return;
        }
        byte[] d = Arrays.copyOfRange(keyValues, 8, 8 + dLength);
        byte[] q = Arrays.copyOfRange(keyValues, 8 + dLength, 8 + dLength + qLength);
        byte[] built = type.equals("ECC-PUBL") ? pkaToken(0x1E, ecPublicSection(curve, bits, q))
                : ecPrivateToken(0x1E, usage.equals("KEY-MGMT") ? 0x80 : 0, curve, bits, d, q);
        answerToken(returnCode, reasonCode, built, token, tokenLength);
    }

    /** PKA Key Generate: the key of an ECC skeleton, as an internal token (MASTER) or in the clear (CLEAR). */
    static void pkgEc(hikmNativeInteger returnCode, hikmNativeInteger reasonCode, hikmNativeInteger ruleArrayCount,
            byte[] ruleArray, hikmNativeInteger skeletonLength, byte[] skeleton, hikmNativeInteger generatedLength,
            byte[] generated) {
        String form = keyword(ruleArray, 0);
        if (ruleArrayCount.getValue() != 1 || !(form.equals("MASTER") || form.equals("CLEAR"))) {
            answer(returnCode, reasonCode, 8, 33);
            return;
        }
        EcKey k = ecKey(Arrays.copyOf(skeleton, skeletonLength.getValue()));
        if (k == null || k.d == null || k.d.length != 0) {
            answer(returnCode, reasonCode, 8, 181);
            return;
        }
        java.security.KeyPair pair;
        try {
            java.security.KeyPairGenerator generator = java.security.KeyPairGenerator.getInstance("EC", BC);
            generator.initialize(ecParameters(k.type, k.bits), RANDOM);
            pair = generator.generateKeyPair();
        } catch (GeneralSecurityException e) {
            answer(returnCode, reasonCode, 8, 2);
            return;
        }
        int n = (k.bits + 7) / 8;
        java.security.spec.ECPoint w = ((java.security.interfaces.ECPublicKey) pair.getPublic()).getW();
        byte[] q = new byte[2 * n + 1];
        q[0] = 4;
        System.arraycopy(fixed(w.getAffineX(), n), 0, q, 1, n);
        System.arraycopy(fixed(w.getAffineY(), n), 0, q, 1 + n, n);
        byte[] d = fixed(((java.security.interfaces.ECPrivateKey) pair.getPrivate()).getS(), n);
        answerToken(returnCode, reasonCode, ecPrivateToken(form.equals("MASTER") ? 0x1F : 0x1E, k.usage, k.type, k.bits, d, q),
                generated, generatedLength);
    }

    /** PKA Key Import: an ECC private key token in the clear becomes an internal token. */
    static void pkiEc(hikmNativeInteger returnCode, hikmNativeInteger reasonCode, hikmNativeInteger sourceLength,
            byte[] source, hikmNativeInteger targetLength, byte[] target) {
        byte[] token = Arrays.copyOf(source, sourceLength.getValue());
        EcKey k = ecKey(token);
        if (k == null || k.d == null || k.d.length == 0 || token[0] != 0x1E || token[12] != 0) {
            answer(returnCode, reasonCode, 8, 181);
            return;
        }
        answerToken(returnCode, reasonCode, ecPrivateToken(0x1F, k.usage, k.type, k.bits, k.d, k.q), target, targetLength);
    }

    /** PKA Public Key Extract: the public key token of an ECC key token (given, or stored under a PKDS label). */
    static void pkxEc(hikmNativeInteger returnCode, hikmNativeInteger reasonCode, byte[] source,
            hikmNativeInteger targetLength, byte[] target) {
        EcKey k = ecKey(source);
        if (k == null || k.q.length == 0) {
            answer(returnCode, reasonCode, 8, 181);
            return;
        }
        answerToken(returnCode, reasonCode, pkaToken(0x1E, ecPublicSection(k.type, k.bits, k.q)), target, targetLength);
    }

    /** Digital Signature Generate, ECDSA, with an internal ECC token or a PKDS label: r || s. */
    static void dsgEc(hikmNativeInteger returnCode, hikmNativeInteger reasonCode, hikmNativeInteger ruleArrayCount,
            hikmNativeInteger keyLength, byte[] keyIdentifier, hikmNativeInteger hashLength, byte[] hash,
            hikmNativeInteger signatureFieldLength, hikmNativeInteger signatureBitLength, byte[] signature) {
        if (ruleArrayCount.getValue() != 1) {
            answer(returnCode, reasonCode, 8, 33);
            return;
        }
        byte[] token = pkaKey(keyIdentifier, keyLength.getValue());
        EcKey k = token == null ? null : ecKey(token);
        if (k == null || k.d == null || k.d.length == 0 || token[0] != 0x1F) {
            answer(returnCode, reasonCode, 8, token == null ? 10012 : 181);
            return;
        }
        byte[] signed;
        try {
            java.security.Signature ecdsa = java.security.Signature.getInstance("NONEwithECDSAinP1363Format", BC);
            ecdsa.initSign(ecPrivateKey(k), RANDOM);
            ecdsa.update(hash, 0, hashLength.getValue());
            signed = ecdsa.sign();
        } catch (GeneralSecurityException e) {
            answer(returnCode, reasonCode, 8, 2);
            return;
        }
        signatureBitLength.setValue(8 * signed.length);
        answerToken(returnCode, reasonCode, signed, signature, signatureFieldLength);
    }

    /** Digital Signature Verify, ECDSA, with an ECC public key token: rc 4 reason 429 if it does not verify. */
    static void dsvEc(hikmNativeInteger returnCode, hikmNativeInteger reasonCode, hikmNativeInteger ruleArrayCount,
            hikmNativeInteger keyLength, byte[] keyIdentifier, hikmNativeInteger hashLength, byte[] hash,
            hikmNativeInteger signatureLength, byte[] signature) {
        if (ruleArrayCount.getValue() != 1) {
            answer(returnCode, reasonCode, 8, 33);
            return;
        }
        EcKey k = ecKey(Arrays.copyOf(keyIdentifier, keyLength.getValue()));
        java.security.spec.ECParameterSpec params = k == null ? null : ecParameters(k.type, k.bits);
        if (params == null || k.q.length == 0) {
            answer(returnCode, reasonCode, 8, 181);
            return;
        }
        if (signatureLength.getValue() != 2 * ((params.getOrder().bitLength() + 7) / 8)) {
            answer(returnCode, reasonCode, 8, 2);
            return;
        }
        boolean good;
        try {
            java.security.Signature ecdsa = java.security.Signature.getInstance("NONEwithECDSAinP1363Format", BC);
            ecdsa.initVerify(ecPublicKey(k));
            ecdsa.update(hash, 0, hashLength.getValue());
            good = ecdsa.verify(signature, 0, signatureLength.getValue());
        } catch (java.security.SignatureException e) {
            good = false;
        } catch (GeneralSecurityException e) {
            answer(returnCode, reasonCode, 8, 2);
            return;
        }
        answer(returnCode, reasonCode, good ? 0 : 4, good ? 0 : 429);
    }

    // ---- key export/import ----
    //
    // Key Export and Key Import (CSNBKEX, CSNBKIM): a DES or DESede key between an internal token and an
    // external token (the layout above: the value enciphered ECB under the KEK's value) under an EXPORTER
    // (export) or IMPORTER (import) DES KEK; key type TOKEN keeps the token's key type, any other must be it.
    // A skeleton token (CSNBKTB) given as CSNBKIM's target gives the imported token its flags (NO-CV).
    // Symmetric Key Export and Symmetric Key Import2 (CSNDSYX, CSNDSYI2; rule array "AES" or "DES", then
    // "AESKW"): the source key's whole token wrapped with the RFC 3394 AES key wrap (SunJCE's AESWrap) under
    // the value of an AES EXPORTER (export) or IMPORTER (import). AESKW takes AES keys in variable-length
    // tokens only: here the 64-byte layout with [4] = 0x05 (the version byte of CCA's variable-length
    // tokens); Key Translate2 (CSNBKTR2, rule array "AES", "REFORMAT") turns a fixed-length AES token
    // ([4] = 0x04) into one and back. Key Record Read2 (CSNBKRR2): the token stored under a CKDS label.
    // Reason codes (rc 8): 33 keyword or key type, 181 a key token, KEK or wrapped key not of the kind the
    // verb takes, 10012 no such label, 72 an output field too short.

    /** The internal token an identifier names, or null after answering 10012 (label not in the CKDS) or 181. */
    static byte[] identified(byte[] identifier, hikmNativeInteger returnCode, hikmNativeInteger reasonCode) {
        byte[] token = keyToken(identifier);
        if (token == null) {
            answer(returnCode, reasonCode, 8, ckdsLabel(identifier) != null ? 10012 : 181);
        }
        return token;
    }

    /** Whether a token is of an algorithm (token byte [4]) and key type. */
    static boolean isKind(byte[] token, int algorithm, String keyType) {
        return token[4] == algorithm && new String(token, 8, 8, StandardCharsets.ISO_8859_1).trim().equals(keyType);
    }

    /** Whether a key type keyword is TOKEN or the token's own. */
    static boolean keyTypeFits(byte[] keyType, byte[] token) {
        String type = keyword(keyType, 0);
        return type.equals("TOKEN") || isKind(token, token[4], type);
    }

    /** Key Export: the external token of a DES key under an EXPORTER. */
    static void CSNBKEX(hikmNativeInteger returnCode, hikmNativeInteger reasonCode, hikmNativeInteger exitDataLength,
            byte[] exitData, byte[] keyType, byte[] sourceKey, byte[] exporterKey, byte[] targetKey)
            throws GeneralSecurityException {
        byte[] source = identified(sourceKey, returnCode, reasonCode);
        byte[] kek = source == null ? null : identified(exporterKey, returnCode, reasonCode);
        if (kek == null) {
            return;
        }
        if (source[4] != 0 || !isKind(kek, 0, "EXPORTER")) {
            answer(returnCode, reasonCode, 8, 181);
        } else if (!keyTypeFits(keyType, source)) {
            answer(returnCode, reasonCode, 8, 33);
        } else {
            byte[] external = source.clone();
            external[0] = 2;
            System.arraycopy(underKek(Cipher.ENCRYPT_MODE, kek, Arrays.copyOfRange(source, 16, 48)), 0, external, 16, 32);
            System.arraycopy(external, 0, targetKey, 0, 64);
            answer(returnCode, reasonCode, 0, 0);
        }
    }

    /** Key Import: the internal token of a DES key in an external token, under an IMPORTER. */
    static void CSNBKIM(hikmNativeInteger returnCode, hikmNativeInteger reasonCode, hikmNativeInteger exitDataLength,
            byte[] exitData, byte[] keyType, byte[] sourceKey, byte[] importerKey, byte[] targetKey)
            throws GeneralSecurityException {
        byte[] kek = identified(importerKey, returnCode, reasonCode);
        if (kek == null) {
            return;
        }
        if (sourceKey.length != 64 || sourceKey[0] != 2 || sourceKey[4] != 0 || !isKind(kek, 0, "IMPORTER")) {
            answer(returnCode, reasonCode, 8, 181);
        } else if (!keyTypeFits(keyType, sourceKey)) {
            answer(returnCode, reasonCode, 8, 33);
        } else {
            byte[] internal = sourceKey.clone();
            internal[0] = 1;
            internal[7] |= targetKey[0] == 1 ? targetKey[7] : 0;
            System.arraycopy(underKek(Cipher.DECRYPT_MODE, kek, Arrays.copyOfRange(sourceKey, 16, 48)), 0, internal, 16, 32);
            System.arraycopy(internal, 0, targetKey, 0, 64);
            answer(returnCode, reasonCode, 0, 0);
        }
    }

    /** The token algorithm (byte [4]) an AESKW rule array names: AES keys in variable-length tokens; -1 if none. */
    static int aeskwAlgorithm(hikmNativeInteger ruleArrayCount, byte[] ruleArray) {
        if (ruleArrayCount.getValue() != 2 || !keyword(ruleArray, 1).equals("AESKW")) {
            return -1;
        }
        String algorithm = keyword(ruleArray, 0);
        return algorithm.equals("AES") ? 5 : algorithm.equals("DES") ? 0 : -1;
    }

    /** Symmetric Key Export with AESKW: a key's token wrapped under an AES EXPORTER. */
    static void CSNDSYXJ(hikmNativeInteger returnCode, hikmNativeInteger reasonCode, hikmNativeInteger exitDataLength,
            byte[] exitData, hikmNativeInteger ruleArrayCount, byte[] ruleArray, hikmNativeInteger sourceKeyLength,
            byte[] sourceKey, hikmNativeInteger transporterKeyLength, byte[] transporterKey,
            hikmNativeInteger encipheredKeyLength, byte[] encipheredKey) throws GeneralSecurityException {
        int algorithm = aeskwAlgorithm(ruleArrayCount, ruleArray);
        if (algorithm < 0) {
            answer(returnCode, reasonCode, 8, 33);
            return;
        }
        byte[] source = identified(Arrays.copyOf(sourceKey, sourceKeyLength.getValue()), returnCode, reasonCode);
        byte[] kek = source == null ? null
                : identified(Arrays.copyOf(transporterKey, transporterKeyLength.getValue()), returnCode, reasonCode);
        if (kek == null) {
            return;
        }
        if (source[4] != algorithm || !isKind(kek, 4, "EXPORTER")) {
            answer(returnCode, reasonCode, 8, 181);
            return;
        }
        Cipher wrap = Cipher.getInstance("AESWrap", "SunJCE");
        wrap.init(Cipher.WRAP_MODE, new SecretKeySpec(keyValue(kek), "AES"));
        byte[] wrapped = wrap.wrap(new SecretKeySpec(Arrays.copyOf(source, 64), "AES"));
        if (wrapped.length > Math.min(encipheredKeyLength.getValue(), encipheredKey.length)) {
            answer(returnCode, reasonCode, 8, 72);
            return;
        }
        System.arraycopy(wrapped, 0, encipheredKey, 0, wrapped.length);
        encipheredKeyLength.setValue(wrapped.length);
        answer(returnCode, reasonCode, 0, 0);
    }

    /** Symmetric Key Import2 with AESKW: the internal token that CSNDSYXJ wrapped, under an AES IMPORTER. */
    static void CSNDSYI2(hikmNativeInteger returnCode, hikmNativeInteger reasonCode, hikmNativeInteger exitDataLength,
            byte[] exitData, hikmNativeInteger ruleArrayCount, byte[] ruleArray, hikmNativeInteger encipheredKeyLength,
            byte[] encipheredKey, hikmNativeInteger transportKeyLength, byte[] transportKey,
            hikmNativeInteger keyNameLength, byte[] keyName, hikmNativeInteger targetKeyLength, byte[] targetKey)
            throws GeneralSecurityException {
        int algorithm = aeskwAlgorithm(ruleArrayCount, ruleArray);
        if (algorithm < 0) {
            answer(returnCode, reasonCode, 8, 33);
            return;
        }
        byte[] kek = identified(Arrays.copyOf(transportKey, transportKeyLength.getValue()), returnCode, reasonCode);
        if (kek == null) {
            return;
        }
        byte[] token = null;
        if (isKind(kek, 4, "IMPORTER")) {
            Cipher unwrap = Cipher.getInstance("AESWrap", "SunJCE");
            unwrap.init(Cipher.UNWRAP_MODE, new SecretKeySpec(keyValue(kek), "AES"));
            try {
                token = unwrap.unwrap(Arrays.copyOf(encipheredKey, encipheredKeyLength.getValue()), "AES",
                        Cipher.SECRET_KEY).getEncoded();
            } catch (GeneralSecurityException e) {
                token = null; // not wrapped under this KEK's value
            }
        }
        if (token == null || token.length != 64 || token[0] != 1 || token[4] != algorithm) {
            answer(returnCode, reasonCode, 8, 181);
        } else if (targetKeyLength.getValue() < 64 || targetKey.length < 64) {
            answer(returnCode, reasonCode, 8, 72);
        } else {
            System.arraycopy(token, 0, targetKey, 0, 64);
            targetKeyLength.setValue(64);
            answer(returnCode, reasonCode, 0, 0);
        }
    }

    /** Key Translate2 with REFORMAT: an internal AES token from fixed-length to variable-length, or back. */
    static void CSNBKTR2(hikmNativeInteger returnCode, hikmNativeInteger reasonCode, hikmNativeInteger exitDataLength,
            byte[] exitData, hikmNativeInteger ruleArrayCount, byte[] ruleArray, hikmNativeInteger inputKeyLength,
            byte[] inputKey, hikmNativeInteger inputKekLength, byte[] inputKek, hikmNativeInteger outputKekLength,
            byte[] outputKek, hikmNativeInteger outputKeyLength, byte[] outputKey) {
        if (ruleArrayCount.getValue() != 2 || !keyword(ruleArray, 0).equals("AES")
                || !keyword(ruleArray, 1).equals("REFORMAT")) {
            answer(returnCode, reasonCode, 8, 33);
        } else if (inputKeyLength.getValue() != 64 || inputKey[0] != 1 || (inputKey[4] != 4 && inputKey[4] != 5)) {
            answer(returnCode, reasonCode, 8, 181);
        } else if (outputKeyLength.getValue() < 64 || outputKey.length < 64) {
            answer(returnCode, reasonCode, 8, 72);
        } else {
            System.arraycopy(inputKey, 0, outputKey, 0, 64);
            outputKey[4] = (byte) (inputKey[4] == 4 ? 5 : 4);
            outputKeyLength.setValue(64);
            answer(returnCode, reasonCode, 0, 0);
        }
    }

    /** Key Record Read2: the token stored in the CKDS under a label. */
    static void CSNBKRR2(hikmNativeInteger returnCode, hikmNativeInteger reasonCode, hikmNativeInteger exitDataLength,
            byte[] exitData, hikmNativeInteger ruleArrayCount, byte[] ruleArray, byte[] keyLabel,
            hikmNativeInteger keyTokenLength, byte[] keyToken) {
        String label = ckdsLabel(keyLabel);
        byte[] stored = label == null ? null : CKDS.get(label);
        if (stored == null) {
            answer(returnCode, reasonCode, 8, 10012);
        } else if (keyTokenLength.getValue() < stored.length || keyToken.length < stored.length) {
            answer(returnCode, reasonCode, 8, 72);
        } else {
            System.arraycopy(stored, 0, keyToken, 0, stored.length);
            keyTokenLength.setValue(stored.length);
            answer(returnCode, reasonCode, 0, 0);
        }
    }

    // ---- TR-31 ----
    //
    // TR-31 key blocks (ANSI X9.143), version B (key derivation binding, TDES). CSNBT31O adds an optional block
    // to a list that CSNBT31X takes; CSNBT31X exports a DES or DESede key (internal token or CKDS label) under a
    // DES EXPORTER into a block; CSNBT31I imports it under an IMPORTER of the same value into an internal token
    // (key type DATA for usage D0; for K0 EXPORTER (mode E), IMPORTER (mode D) or the keyword given); CSNBT31P
    // parses a block's header; CSNBT31R reads its optional blocks (INFO: IDs and lengths, DATA: one block's data).
    // A block is text in the card's charset (ASCII off z/OS): the header (version "B", length of the whole block
    // in 4 digits, key usage, algorithm "D" DES or "T" TDES, mode of use, key version number, exportability,
    // number of optional blocks in 2 digits, "00"), the optional blocks (ID, length of the whole block in 2 hex
    // digits, data; a "PB" block pads them to a multiple of 8), the key data (key length in bits in 2 bytes,
    // key, random padding up to the key field length) enciphered TDES-CBC under the KBEK with the MAC as IV, in
    // hex, and the MAC (TDES CMAC over the header and the clear key data under the KBAK), in hex. KBEK and KBAK
    // are CMACs under the KBPK (the KEK's value) in counter mode. Export rule array: VARDRV-B; ENC (usage D0)
    // or KEK (K0); ENCDEC (mode B), ENC-ONLY (E) or DEC-ONLY (D); EXP-ANY (exportability E, the default) or
    // EXP-NONE (N). Import: INTERNAL, then EXPORTER or IMPORTER if wanted. Reason codes (rc 8, beside 33, 181
    // and 72 as above; these three the stand-in's own): 2030 a block or optional block not well formed (or not
    // of version B), 2031 a MAC that does not verify under the KEK, 2032 an optional block ID already there
    // (CSNBT31O) or not there (CSNBT31R DATA).

    /** CSNBT31X's keywords: the field each one sets (v version, u usage, m mode, x exportability) and its value. */
    static final Map<String, String> TR31_EXPORT_RULES = Map.of("VARDRV-B", "vB", "ENC", "uD0", "KEK", "uK0",
            "ENCDEC", "mB", "ENC-ONLY", "mE", "DEC-ONLY", "mD", "EXP-ANY", "xE", "EXP-NONE", "xN");

    /** A TDES cipher (ECB or CBC, no padding) under a 16- or 24-byte key. */
    static Cipher tdes(int opmode, String mode, byte[] key, byte[] iv) throws GeneralSecurityException {
        byte[] k = Arrays.copyOf(key, 24);
        if (key.length == 16) {
            System.arraycopy(key, 0, k, 16, 8); // K1 K2 K1
        }
        Cipher cipher = Cipher.getInstance("DESede/" + mode + "/NoPadding", "SunJCE");
        cipher.init(opmode, new SecretKeySpec(k, "DESede"), iv == null ? null : new javax.crypto.spec.IvParameterSpec(iv));
        return cipher;
    }

    /** The TDES CMAC (NIST SP 800-38B) of a message. */
    static byte[] cmac(byte[] key, byte[] message) throws GeneralSecurityException {
        byte[] sub = tdes(Cipher.ENCRYPT_MODE, "ECB", key, null).doFinal(new byte[8]);
        boolean complete = message.length > 0 && message.length % 8 == 0;
        byte[] m = Arrays.copyOf(message, complete ? message.length : message.length / 8 * 8 + 8);
        if (!complete) {
            m[message.length] = (byte) 0x80;
        }
        for (int round = complete ? 1 : 2; round > 0; round--) { // subkey K1, or K2
            int carry = (sub[0] & 0x80) != 0 ? 0x1B : 0;
            for (int i = 0; i < 8; i++) {
                sub[i] = (byte) (sub[i] << 1 | (i < 7 ? (sub[i + 1] & 0xFF) >>> 7 : 0));
            }
            sub[7] ^= carry;
        }
        for (int i = 0; i < 8; i++) {
            m[m.length - 8 + i] ^= sub[i];
        }
        byte[] c = tdes(Cipher.ENCRYPT_MODE, "CBC", key, new byte[8]).doFinal(m);
        return Arrays.copyOfRange(c, c.length - 8, c.length);
    }

    /** KBEK and KBAK of version B, derived from the KBPK (a 16- or 24-byte TDES key). */
    static byte[][] tr31Keys(byte[] kbpk) throws GeneralSecurityException {
        byte[][] keys = new byte[2][kbpk.length];
        for (int usage = 0; usage < 2; usage++) {
            for (int counter = 1; counter <= kbpk.length / 8; counter++) {
                byte[] data = { (byte) counter, 0, (byte) usage, 0, 0, (byte) (kbpk.length / 24), 0,
                        (byte) (kbpk.length * 8) };
                System.arraycopy(cmac(kbpk, data), 0, keys[usage], counter * 8 - 8, 8);
            }
        }
        return keys;
    }

    /** A block's text up to the length its header gives, or null if the header is not well formed. */
    static String tr31Text(byte[] block, int length) {
        String text = new String(block, 0, Math.max(0, Math.min(length, block.length)), charset());
        if (text.length() < 16 || !text.substring(0, 16).matches("[A-Z]\\d{4}[0-9A-Z]{2}[A-Z][0-9A-Z]{3}[A-Z]\\d{2}[0-9A-Z]{2}")) {
            return null;
        }
        int total = Integer.parseInt(text.substring(1, 5));
        return total >= 16 && total <= text.length() ? text.substring(0, total) : null;
    }

    /** The optional blocks from an offset as {ID, data}: count of them, or all up to the end (count -1); null if malformed. */
    static java.util.List<String[]> tr31Blocks(String text, int at, int count) {
        java.util.List<String[]> blocks = new java.util.ArrayList<>();
        while (count < 0 ? at < text.length() : blocks.size() < count) {
            String length = at + 4 <= text.length() ? text.substring(at + 2, at + 4) : "";
            int end = length.matches("[0-9A-F]{2}") ? at + Integer.parseInt(length, 16) : -1;
            if (end < at + 4 || end > text.length()) {
                return null;
            }
            blocks.add(new String[] { text.substring(at, at + 2), text.substring(at + 4, end) });
            at = end;
        }
        return blocks;
    }

    static byte[] concat(byte[] a, byte[] b) {
        byte[] out = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, out, a.length, b.length);
        return out;
    }

    /** TR-31 Optional Data Build: one optional block added to a list of them. */
    static void CSNBT31OJ(hikmNativeInteger returnCode, hikmNativeInteger reasonCode, hikmNativeInteger exitDataLength,
            byte[] exitData, hikmNativeInteger ruleArrayCount, byte[] ruleArray, hikmNativeInteger bufferLength,
            hikmNativeInteger optBlocksLength, byte[] optBlocks, hikmNativeInteger numOptBlocks, byte[] optBlockId,
            hikmNativeInteger dataLength, byte[] data) {
        java.util.List<String[]> blocks = tr31Blocks(new String(optBlocks, 0, optBlocksLength.getValue(), charset()), 0, -1);
        String id = new String(optBlockId, charset());
        String text = new String(data, 0, dataLength.getValue(), charset());
        byte[] block = (id + String.format("%02X", 4 + text.length()) + text).getBytes(charset());
        if (ruleArrayCount.getValue() != 0) {
            answer(returnCode, reasonCode, 8, 33);
        } else if (blocks == null || !id.matches("[0-9A-Z]{2}") || id.equals("PB") || !text.matches("[ -~]{0,251}")) {
            answer(returnCode, reasonCode, 8, 2030);
        } else if (blocks.stream().anyMatch(b -> b[0].equals(id))) {
            answer(returnCode, reasonCode, 8, 2032);
        } else if (optBlocksLength.getValue() + block.length > Math.min(bufferLength.getValue(), optBlocks.length)) {
            answer(returnCode, reasonCode, 8, 72);
        } else {
            System.arraycopy(block, 0, optBlocks, optBlocksLength.getValue(), block.length);
            optBlocksLength.setValue(optBlocksLength.getValue() + block.length);
            numOptBlocks.setValue(blocks.size() + 1);
            answer(returnCode, reasonCode, 0, 0);
        }
    }

    /** TR-31 Export: a key's block under an EXPORTER, with the optional blocks given. */
    static void CSNBT31XJ(hikmNativeInteger returnCode, hikmNativeInteger reasonCode, hikmNativeInteger exitDataLength,
            byte[] exitData, hikmNativeInteger ruleArrayCount, byte[] ruleArray, byte[] keyVersionNumber,
            hikmNativeInteger keyFieldLength, hikmNativeInteger sourceKeyLength, byte[] sourceKey,
            hikmNativeInteger unwrapKekLength, byte[] unwrapKek, hikmNativeInteger wrapKekLength, byte[] wrapKek,
            hikmNativeInteger optBlocksLength, byte[] optBlocks, hikmNativeInteger keyBlockLength, byte[] keyBlock)
            throws GeneralSecurityException {
        Map<Character, String> fields = new java.util.HashMap<>();
        for (int i = 0; i < ruleArrayCount.getValue(); i++) {
            String field = TR31_EXPORT_RULES.get(keyword(ruleArray, i));
            if (field == null || fields.put(field.charAt(0), field.substring(1)) != null) {
                fields.clear();
                break;
            }
        }
        fields.putIfAbsent('x', "E");
        if (fields.size() != 4) {
            answer(returnCode, reasonCode, 8, 33);
            return;
        }
        byte[] source = identified(Arrays.copyOf(sourceKey, sourceKeyLength.getValue()), returnCode, reasonCode);
        byte[] kek = source == null ? null : identified(Arrays.copyOf(wrapKek, wrapKekLength.getValue()), returnCode, reasonCode);
        if (kek == null) {
            return;
        }
        String blocks = new String(optBlocks, 0, optBlocksLength.getValue(), charset());
        java.util.List<String[]> given = tr31Blocks(blocks, 0, -1);
        if (source[4] != 0 || !isKind(kek, 0, "EXPORTER") || kek[5] < 16) {
            answer(returnCode, reasonCode, 8, 181);
            return;
        } else if (given == null || given.size() > 98) {
            answer(returnCode, reasonCode, 8, 2030);
            return;
        }
        int pad = (8 - blocks.length() % 8) % 8;
        if (pad > 0) {
            pad += pad < 4 ? 8 : 0;
            blocks += "PB" + String.format("%02X", pad) + "0".repeat(pad - 4);
        }
        byte[] value = keyValue(source);
        byte[] data = new byte[(2 + Math.max(value.length, keyFieldLength.getValue()) + 7) / 8 * 8];
        RANDOM.nextBytes(data);
        data[0] = (byte) (value.length * 8 >> 8);
        data[1] = (byte) (value.length * 8);
        System.arraycopy(value, 0, data, 2, value.length);
        String header = String.format("B%04d%s%s%s%s%s%02d00", 16 + blocks.length() + 2 * data.length + 16, fields.get('u'),
                value.length == 8 ? "D" : "T", fields.get('m'), new String(keyVersionNumber, 0, 2, charset()),
                fields.get('x'), given.size() + (pad > 0 ? 1 : 0));
        byte[][] keys = tr31Keys(keyValue(kek));
        byte[] mac = cmac(keys[1], concat((header + blocks).getBytes(StandardCharsets.US_ASCII), data));
        byte[] enciphered = tdes(Cipher.ENCRYPT_MODE, "CBC", keys[0], mac).doFinal(data);
        byte[] block = (header + blocks + java.util.HexFormat.of().withUpperCase().formatHex(concat(enciphered, mac)))
                .getBytes(charset());
        if (block.length > Math.min(keyBlockLength.getValue(), keyBlock.length)) {
            answer(returnCode, reasonCode, 8, 72);
        } else {
            System.arraycopy(block, 0, keyBlock, 0, block.length);
            keyBlockLength.setValue(block.length);
            answer(returnCode, reasonCode, 0, 0);
        }
    }

    /** TR-31 Import: the internal token of the key in a block, under an IMPORTER. */
    static void CSNBT31IJ(hikmNativeInteger returnCode, hikmNativeInteger reasonCode, hikmNativeInteger exitDataLength,
            byte[] exitData, hikmNativeInteger ruleArrayCount, byte[] ruleArray, hikmNativeInteger keyBlockLength,
            byte[] keyBlock, hikmNativeInteger unwrapKekLength, byte[] unwrapKek, hikmNativeInteger wrapKekLength,
            byte[] wrapKek, hikmNativeInteger outputKeyLength, byte[] outputKey, hikmNativeInteger numOptBlocks,
            hikmNativeInteger cvSource, hikmNativeInteger protectionMethod) throws GeneralSecurityException {
        int count = ruleArrayCount.getValue();
        String keyType = count == 2 ? keyword(ruleArray, 1) : null;
        if (count < 1 || count > 2 || !keyword(ruleArray, 0).equals("INTERNAL")
                || (keyType != null && !keyType.matches("EXPORTER|IMPORTER"))) {
            answer(returnCode, reasonCode, 8, 33);
            return;
        }
        byte[] kek = identified(Arrays.copyOf(unwrapKek, unwrapKekLength.getValue()), returnCode, reasonCode);
        if (kek == null) {
            return;
        }
        String text = tr31Text(keyBlock, keyBlockLength.getValue());
        java.util.List<String[]> blocks = text == null ? null : tr31Blocks(text, 16, Integer.parseInt(text.substring(12, 14)));
        int at = 16 + (blocks == null ? 0 : blocks.stream().mapToInt(b -> 4 + b[1].length()).sum());
        String hex = blocks == null ? "" : text.substring(at);
        if (!isKind(kek, 0, "IMPORTER") || kek[5] < 16) {
            answer(returnCode, reasonCode, 8, 181);
            return;
        } else if (text == null || text.charAt(0) != 'B' || hex.length() < 48 || hex.length() % 16 != 0
                || !hex.matches("[0-9A-F]+")) {
            answer(returnCode, reasonCode, 8, 2030);
            return;
        }
        byte[][] keys = tr31Keys(keyValue(kek));
        byte[] bytes = java.util.HexFormat.of().parseHex(hex);
        byte[] mac = Arrays.copyOfRange(bytes, bytes.length - 8, bytes.length);
        byte[] data = tdes(Cipher.DECRYPT_MODE, "CBC", keys[0], mac).doFinal(bytes, 0, bytes.length - 8);
        int length = ((data[0] & 0xFF) << 8 | data[1] & 0xFF) / 8;
        String usage = text.substring(5, 7);
        char mode = text.charAt(8);
        String type = usage.equals("D0") ? "DATA" : !usage.equals("K0") ? null : keyType != null ? keyType
                : mode == 'E' ? "EXPORTER" : mode == 'D' ? "IMPORTER" : null;
        if (!java.security.MessageDigest.isEqual(mac,
                cmac(keys[1], concat(text.substring(0, at).getBytes(StandardCharsets.US_ASCII), data)))) {
            answer(returnCode, reasonCode, 8, 2031);
        } else if ((length != 8 && length != 16 && length != 24) || length + 2 > data.length) {
            answer(returnCode, reasonCode, 8, 2030);
        } else if (type == null) {
            answer(returnCode, reasonCode, 8, 33);
        } else if (outputKeyLength.getValue() < 64 || outputKey.length < 64) {
            answer(returnCode, reasonCode, 8, 72);
        } else {
            byte[] token = token(1, 0, length, 0, 0, type);
            System.arraycopy(data, 2, token, 16, length);
            System.arraycopy(token, 0, outputKey, 0, 64);
            outputKeyLength.setValue(64);
            numOptBlocks.setValue(blocks.size());
            answer(returnCode, reasonCode, 0, 0);
        }
    }

    /** TR-31 Key Token Parse: the header fields of a block. */
    static void CSNBT31PJ(hikmNativeInteger returnCode, hikmNativeInteger reasonCode, hikmNativeInteger exitDataLength,
            byte[] exitData, hikmNativeInteger ruleArrayCount, byte[] ruleArray, hikmNativeInteger keyBlockLength,
            byte[] keyBlock, byte[] version, hikmNativeInteger blockLength, byte[] usage, byte[] algorithm, byte[] mode,
            byte[] keyVersionNumber, byte[] exportability, hikmNativeInteger numOptBlocks) {
        String text = tr31Text(keyBlock, keyBlockLength.getValue());
        if (ruleArrayCount.getValue() != 0) {
            answer(returnCode, reasonCode, 8, 33);
        } else if (text == null) {
            answer(returnCode, reasonCode, 8, 2030);
        } else {
            byte[] header = text.substring(0, 16).getBytes(charset());
            System.arraycopy(header, 0, version, 0, 1);
            System.arraycopy(header, 5, usage, 0, 2);
            System.arraycopy(header, 7, algorithm, 0, 1);
            System.arraycopy(header, 8, mode, 0, 1);
            System.arraycopy(header, 9, keyVersionNumber, 0, 2);
            System.arraycopy(header, 11, exportability, 0, 1);
            blockLength.setValue(text.length());
            numOptBlocks.setValue(Integer.parseInt(text.substring(12, 14)));
            answer(returnCode, reasonCode, 0, 0);
        }
    }

    /** TR-31 Optional Data Read: INFO gives the optional blocks' IDs and lengths, DATA the data of one block. */
    static void CSNBT31RJ(hikmNativeInteger returnCode, hikmNativeInteger reasonCode, hikmNativeInteger exitDataLength,
            byte[] exitData, hikmNativeInteger ruleArrayCount, byte[] ruleArray, hikmNativeInteger keyBlockLength,
            byte[] keyBlock, byte[] optBlockId, hikmNativeInteger numOptBlocks, byte[][] optBlockIds,
            char[] optBlockLengths, hikmNativeInteger dataLength, byte[] data) {
        String rule = ruleArrayCount.getValue() == 1 ? keyword(ruleArray, 0) : "";
        String text = tr31Text(keyBlock, keyBlockLength.getValue());
        java.util.List<String[]> blocks = text == null ? null : tr31Blocks(text, 16, Integer.parseInt(text.substring(12, 14)));
        String id = new String(optBlockId, 0, Math.min(2, optBlockId.length), charset());
        String[] found = blocks == null ? null : blocks.stream().filter(b -> b[0].equals(id)).findFirst().orElse(null);
        if (!rule.equals("INFO") && !rule.equals("DATA")) {
            answer(returnCode, reasonCode, 8, 33);
        } else if (blocks == null) {
            answer(returnCode, reasonCode, 8, 2030);
        } else if (rule.equals("INFO") && (numOptBlocks.getValue() < blocks.size() || optBlockIds.length < blocks.size()
                || optBlockLengths.length < blocks.size())) {
            answer(returnCode, reasonCode, 8, 72);
        } else if (rule.equals("INFO")) {
            for (int i = 0; i < blocks.size(); i++) {
                System.arraycopy(blocks.get(i)[0].getBytes(charset()), 0, optBlockIds[i], 0, 2);
                optBlockLengths[i] = (char) (4 + blocks.get(i)[1].length());
            }
            numOptBlocks.setValue(blocks.size());
            answer(returnCode, reasonCode, 0, 0);
        } else if (found == null) {
            answer(returnCode, reasonCode, 8, 2032);
        } else if (found[1].length() > Math.min(dataLength.getValue(), data.length)) {
            answer(returnCode, reasonCode, 8, 72);
        } else {
            byte[] bytes = found[1].getBytes(charset());
            System.arraycopy(bytes, 0, data, 0, bytes.length);
            dataLength.setValue(bytes.length);
            answer(returnCode, reasonCode, 0, 0);
        }
    }
}
