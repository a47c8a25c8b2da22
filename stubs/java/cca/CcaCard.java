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
import java.security.SecureRandom;
import java.util.Arrays;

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
}
