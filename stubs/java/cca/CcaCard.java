/*
 * Stand-in for the CCA crypto card and its host library (a device, not rebuilt here). The JNI library
 * stubs/native/hikmcard.c forwards each HIKM native to the static method of the same name and
 * parameters below, which does the card's work with the JDK's own crypto. It answers as a card does:
 * return code and reason code in the first two arguments, keywords in the platform's charset
 * (EBCDIC on z/OS, Latin-1 elsewhere). It is a stand-in: it holds no secret away from the caller.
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
    // on and never parses them). Later verbs (ciphers with card keys, key export and import, TR-31) read a key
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
    static byte[] keyToken(byte[] identifier) {
        if (identifier.length >= 64 && identifier[0] == 0x01) {
            return identifier;
        }
        String label = ckdsLabel(identifier);
        byte[] stored = label == null ? null : CKDS.get(label);
        return stored != null && stored.length == 64 && stored[0] == 0x01 ? stored : null;
    }

    /** The key value held in the clear by an internal token. */
    static byte[] keyValue(byte[] token) {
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
        byte[] value = keyValue(kekToken);
        Cipher cipher;
        if (kekToken[4] == 4) {
            cipher = Cipher.getInstance("AES/ECB/NoPadding", "SunJCE");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(value, "AES"));
        } else {
            byte[] k = new byte[24]; // K1 K2 K3, K1 K2 K1 or K1 K1 K1
            for (int i = 0; i < 24; i++) {
                k[i] = value[i % value.length];
            }
            cipher = Cipher.getInstance("DESede/ECB/NoPadding", "SunJCE");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(k, "DESede"));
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
}
