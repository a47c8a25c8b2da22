/*
 * Protects key material with a password: raw byte arrays and Key objects are encrypted under a
 * password-derived key using PBEWithMD5AndTripleDESCipher, with a fresh random 8-byte salt and
 * 200000 iterations, and decrypted again with the same password. sealBytes pairs the ciphertext
 * with its PBEParameterSpec in a SealedTokenForKeyProtector, which unsealBytes reads back. sealKey
 * serializes a Key into a SealedObject, which unsealKey opens using the parameters stored inside
 * it. Checked cipher failures while unsealing reach callers as UnrecoverableKeyException. A static
 * initializer builds the strings table first, then looks up the provider and the debug tracer that
 * the methods consult; a null tracer turns tracing off.
 */
package com.ibm.crypto.hdwrCCA.provider;

import com.ibm.misc.Debug;
import java.io.IOException;
import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.InvalidParameterException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.security.UnrecoverableKeyException;
import java.security.spec.InvalidKeySpecException;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SealedObject;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

/**
 * Holds one caller's password for its lifetime; each seal or unseal call derives the password key
 * anew, so no cipher state is kept between calls.
 */
final class KeyProtector {

    /**
     * Stored as the caller's own array, not a copy, so a caller that clears its array afterwards
     * also changes what later seal and unseal calls on this instance use.
     */
    private char[] password;

    private byte[] passwdBytes;

    private static final String[] strings;

    /**
     * Applied only when sealing; unsealing takes the count from the stored parameters, so changing
     * this value leaves data sealed earlier readable.
     */
    private static final int ITERATION_COUNT = 200000;

    private static final int DIGEST_LEN = 20;

    /**
     * Set once in the static initializer; Security.getProvider yields null when no provider of
     * that name is installed, and the value is handed to each CipherForKeyProtector.
     */
    private static Provider provider;

    /**
     * Null unless the tracer lookup in the static initializer returns one; every trace call below
     * checks for null first.
     */
    private static Debug debug;

    private static String className;

    /**
     * Rejects a null password up front with IllegalArgumentException, so the seal and unseal
     * methods can pass it to PBEKeySpec without checking.
     */
    KeyProtector(char[] password) {
        if (debug != null) debug.entry(Debug.TYPE_PUBLIC, className, strings[4]);
        if (password == null) {
            if (debug != null) debug.text(Debug.TYPE_PUBLIC, className, strings[19], strings[8]);
            throw new IllegalArgumentException(strings[20]);
        }
        this.password = password;
        if (debug != null) debug.exit(Debug.TYPE_PUBLIC, className, strings[19]);
    }

    /**
     * Zeroes passwdBytes, if set, when the object is collected; the password char array is left as
     * it is.
     */
    @Override
    protected void finalize() {

        if (debug != null) debug.entry(Debug.TYPE_PUBLIC, className, strings[10]);
        if (passwdBytes != null) {
            Arrays.fill(passwdBytes, (byte) 0);
            passwdBytes = null;
        }
        if (debug != null) debug.exit(Debug.TYPE_PUBLIC, className, strings[14]);
    }

    /**
     * Uses a fresh random salt per call, so sealing the same bytes twice gives different
     * ciphertext; the salt and iteration count travel in the returned token because unsealBytes
     * cannot rebuild them.
     */
    SealedTokenForKeyProtector sealBytes(byte[] rawBytes) throws Exception {
        if (debug != null) debug.entry(Debug.TYPE_PUBLIC, className, strings[18]);
        SecureRandom random;
        // Falls back to the default SecureRandom when the named algorithm is unavailable, so
        // sealing does not fail for that reason.
        try {
            random = SecureRandom.getInstance(strings[16]);
        } catch (NoSuchAlgorithmException nsae) {
            if (debug != null) debug.exception(Debug.TYPE_PUBLIC, className, strings[13], nsae);
            random = new SecureRandom();
        }
        byte[] salt = new byte[8];
        random.nextBytes(salt);
        PBEParameterSpec pbeSpec = new PBEParameterSpec(salt, ITERATION_COUNT);
        PBEKeySpec pbeKeySpec = new PBEKeySpec(password);
        PBEKey passwdKey = new PBEKey(pbeKeySpec, strings[7]);
        Arrays.fill(pbeKeySpec.getPassword(), ' ');
        PBEWithMD5AndTripleDESCipher cipher = new PBEWithMD5AndTripleDESCipher();
        cipher.engineInit(Cipher.ENCRYPT_MODE, passwdKey, pbeSpec, null);
        // Encrypts the whole array in one call; a null rawBytes fails here with
        // NullPointerException.
        byte[] encryptedKey = cipher.engineDoFinal(rawBytes, 0, rawBytes.length);
        SealedTokenForKeyProtector sealedTokenObject = new SealedTokenForKeyProtector(encryptedKey, pbeSpec);
        if (debug != null) debug.exit(Debug.TYPE_PUBLIC, className, strings[13], sealedTokenObject);
        return (sealedTokenObject);
    }

    /**
     * Reverses sealBytes with the salt and count from the token, so the password must match the
     * one used for sealing; a mismatch typically shows up as BadPaddingException, which, like the
     * other caught cipher errors, is rethrown as UnrecoverableKeyException carrying only the
     * message.
     */
    byte[] unsealBytes(SealedTokenForKeyProtector sealedToken) throws UnrecoverableKeyException, NoSuchAlgorithmException {
        if (debug != null) debug.entry(Debug.TYPE_PUBLIC, className, strings[9], sealedToken);
        try {
            PBEParameterSpec pbeSpec = sealedToken.getParameterSpec();
            PBEKeySpec pbeKeySpec = new PBEKeySpec(password);
            PBEKey passwdKey = new PBEKey(pbeKeySpec, strings[7]);
            Arrays.fill(pbeKeySpec.getPassword(), ' ');
            PBEWithMD5AndTripleDESCipher cipher = new PBEWithMD5AndTripleDESCipher();
            cipher.engineInit(Cipher.DECRYPT_MODE, passwdKey, pbeSpec, null);
            byte[] rawKey = cipher.engineDoFinal(sealedToken.getEncryptedBytes(), 0, sealedToken.getEncryptedBytes().length);
            if (debug != null) debug.exit(Debug.TYPE_PUBLIC, className, strings[1]);
            return rawKey;
        } catch (NoSuchPaddingException nspe) {
            if (debug != null) debug.exception(Debug.TYPE_PUBLIC, className, strings[1], nspe);
            throw new UnrecoverableKeyException(nspe.getMessage());
        } catch (IllegalBlockSizeException ibse) {
            if (debug != null) debug.exception(Debug.TYPE_PUBLIC, className, strings[1], ibse);
            throw new UnrecoverableKeyException(ibse.getMessage());
        } catch (InvalidParameterException ipe) {
            if (debug != null) debug.exception(Debug.TYPE_PUBLIC, className, strings[1], ipe);
            throw new UnrecoverableKeyException(ipe.getMessage());
        } catch (InvalidAlgorithmParameterException iape) {
            if (debug != null) debug.exception(Debug.TYPE_PUBLIC, className, strings[1], iape);
            throw new UnrecoverableKeyException(iape.getMessage());
        } catch (InvalidKeyException ike) {
            if (debug != null) debug.exception(Debug.TYPE_PUBLIC, className, strings[1], ike);
            throw new UnrecoverableKeyException(ike.getMessage());
        } catch (InvalidKeySpecException ikse) {
            if (debug != null) debug.exception(Debug.TYPE_PUBLIC, className, strings[1], ikse);
            throw new UnrecoverableKeyException(ikse.getMessage());
        } catch (BadPaddingException bpe) {
            if (debug != null) debug.exception(Debug.TYPE_PUBLIC, className, strings[1], bpe);
            throw new UnrecoverableKeyException(bpe.getMessage());
        }
    }

    /**
     * The key must be Serializable for SealedObject; SealedObject records the cipher's parameters,
     * including the salt and iteration count, which is what lets unsealKey recover them later.
     */
    SealedObject sealKey(Key key) throws Exception {
        if (debug != null) debug.entry(Debug.TYPE_PUBLIC, className, strings[11], key);
        SecureRandom random;
        try {
            random = SecureRandom.getInstance(strings[17]);
        } catch (NoSuchAlgorithmException nsae) {
            if (debug != null) debug.exception(Debug.TYPE_PUBLIC, className, strings[21], nsae);
            random = new SecureRandom();
        }
        byte[] salt = new byte[8];
        random.nextBytes(salt);
        PBEParameterSpec pbeSpec = new PBEParameterSpec(salt, ITERATION_COUNT);
        PBEKeySpec pbeKeySpec = new PBEKeySpec(password);
        PBEKey passwdKey = new PBEKey(pbeKeySpec, strings[0]);
        Arrays.fill(pbeKeySpec.getPassword(), ' ');
        // Wraps the engine in CipherForKeyProtector so it can be handed to SealedObject, which
        // needs a Cipher.
        Cipher cipher = new CipherForKeyProtector(new PBEWithMD5AndTripleDESCipher(), provider, strings[7]);
        cipher.init(Cipher.ENCRYPT_MODE, passwdKey, pbeSpec);
        SealedObject sealedKey = new SealedObject(key, cipher);
        if (debug != null) debug.exit(Debug.TYPE_PUBLIC, className, strings[21], sealedKey);
        return (sealedKey);
    }

    /**
     * Rebuilds the password key, reads the salt and count stored in the sealed object, then
     * decrypts and deserializes; NoSuchAlgorithmException passes through, while the caught checked
     * errors become UnrecoverableKeyException.
     */
    Key unsealKey(SealedObject sealedKey) throws NoSuchAlgorithmException, UnrecoverableKeyException {
        if (debug != null) debug.entry(Debug.TYPE_PUBLIC, className, strings[2], sealedKey);
        try {
            PBEKeySpec pbeKeySpec = new PBEKeySpec(password);
            PBEKey passwdKey = new PBEKey(pbeKeySpec, strings[7]);
            Arrays.fill(pbeKeySpec.getPassword(), ' ');
            SealedObjectForKeyProtector soft;
            // A SealedObject not already of the protector's subclass is wrapped so that
            // getParameters can be called on it.
            if (!(sealedKey instanceof SealedObjectForKeyProtector)) {
                soft = new SealedObjectForKeyProtector(sealedKey);
            } else {
                soft = (SealedObjectForKeyProtector) sealedKey;
            }
            AlgorithmParameters params = soft.getParameters();
            // Without stored parameters the salt and count are unknown, so the key cannot be
            // recovered and the method throws.
            if (params != null) {
                Cipher cipher = new CipherForKeyProtector(new PBEWithMD5AndTripleDESCipher(), provider, strings[7]);
                cipher.init(Cipher.DECRYPT_MODE, passwdKey, params);
                // Decrypts and deserializes in one step; the cast expects the sealed object to be
                // a Key, and a ClassCastException is not among the caught exceptions.
                Key key = (Key) soft.getObject(cipher);
                if (debug != null) debug.exit(Debug.TYPE_PUBLIC, className, strings[22], key);
                return key;
            } else {
                if (debug != null) debug.text(Debug.TYPE_PUBLIC, className, strings[22], strings[6]);
                throw new UnrecoverableKeyException(strings[15]);
            }
        } catch (IOException ioe) {
            if (debug != null) debug.exception(Debug.TYPE_PUBLIC, className, strings[22], ioe);
            throw new UnrecoverableKeyException(ioe.getMessage());
        } catch (ClassNotFoundException cnfe) {
            if (debug != null) debug.exception(Debug.TYPE_PUBLIC, className, strings[22], cnfe);
            throw new UnrecoverableKeyException(cnfe.getMessage());
        } catch (InvalidKeyException ike) {
            if (debug != null) debug.exception(Debug.TYPE_PUBLIC, className, strings[22], ike);
            throw new UnrecoverableKeyException(ike.getMessage());
        } catch (InvalidKeySpecException ikse) {
            if (debug != null) debug.exception(Debug.TYPE_PUBLIC, className, strings[22], ikse);
            throw new UnrecoverableKeyException(ikse.getMessage());
        } catch (NoSuchPaddingException nspe) {
            if (debug != null) debug.exception(Debug.TYPE_PUBLIC, className, strings[22], nspe);
            throw new UnrecoverableKeyException(nspe.getMessage());
        } catch (IllegalBlockSizeException ibse) {
            if (debug != null) debug.exception(Debug.TYPE_PUBLIC, className, strings[22], ibse);
            throw new UnrecoverableKeyException(ibse.getMessage());
        } catch (InvalidAlgorithmParameterException iape) {
            if (debug != null) debug.exception(Debug.TYPE_PUBLIC, className, strings[22], iape);
            throw new UnrecoverableKeyException(iape.getMessage());
        } catch (BadPaddingException bpe) {
            if (debug != null) debug.exception(Debug.TYPE_PUBLIC, className, strings[22], bpe);
            throw new UnrecoverableKeyException(bpe.getMessage());
        }
    }

    static {
        // Decodes the obfuscated string table: length-prefixed segments, each XOR-ed with a rotating key.
        String[] tmp = new String[23];
        // Index of the next free slot in tmp, which has room for 23 entries.
        int next = 0;
        // Starts one before the first segment so the increment at the top of the loop lands on its
        // first char; later the same increment steps over each length char.
        int counter = -1;
        String con = "#Y\004>,?<>_t(+/\000\001r1\005 \017\021 \013\006u2\014$'\026\012o$\032\011\006u2\014$'\037\026b,\020t,G,)9]x3\0205?;]s%\0367\010\027251\033*==\027~3G\016.-#i.\035 ( \034i\0148~897$ \026x5\0067\007\033\1776\033\006\010\025\034\000~ \005 /t\030~8I-*'Su.I5*&\022v$\035 9'\026#Y\004>,?<>_t(+/\000\001r1\005 \017\021 ";
        int confLen = "#Y\004>,?<>_t(+/\000\001r1\005 \017\021 \013\006u2\014$'\026\012o$\032\011\006u2\014$'\037\026b,\020t,G,)9]x3\0205?;]s%\0367\010\027251\033*==\027~3G\016.-#i.\035 ( \034i\0148~897$ \026x5\0067\007\033\1776\033\006\010\025\034\000~ \005 /t\030~8I-*'Su.I5*&\022v$\035 9'\026#Y\004>,?<>_t(+/\000\001r1\005 \017\021 ".length();
        // Length of the segment being read: 22 for the first one; each later length is read from
        // the char that follows the previous segment.
        int inc = 22;
        // XOR-ed with the rotating mask to form the per-char key; for the first char of a segment
        // in the first source the key is 18 ^ 'a' = 18 ^ 97 = 115.
        int treeCount = 18;
        // -1 while the first source is read and 0 while the second is; running out of text in
        // state 0 ends the loop.
        int state = -1;
        while (true) {
            counter++;
            String cur = con.substring(counter, counter + inc);
            char[] vals = cur.toCharArray();
            int count = 0;
            do {
                int mask;
                // The mask cycles with period 7 over the position inside the segment and restarts
                // at each new segment.
                switch (count % 7) {
                    case 0:
                        mask = 'a';
                        break;
                    case 1:
                        mask = '\t';
                        break;
                    case 2:
                        mask = 'S';
                        break;
                    case 3:
                        mask = '{';
                        break;
                    case 4:
                        mask = 'W';
                        break;
                    case 5:
                        mask = 'Y';
                        break;
                    default:
                        mask = 'F';
                        break;
                }
                vals[count] = (char) (vals[count] ^ (treeCount ^ mask));
                count++;
            } while (count < vals.length);
            // Interned so equal entries share one String instance.
            tmp[next++] = new String(vals).intern();
            // Afterwards counter points at the length char; for example, the first segment covers
            // indexes 0 to 21, its length char sits at 22, and the next segment starts at 23.
            counter += inc;
            if (counter < confLen) {
                inc = con.charAt(counter);
            } else if (state != 0) {
                con = "^-nF\013E6qOgdUI,gY\010V1lKjamU\007C=cFMmn\011y\032O`EMTs\031\011C=cFDqcU+\010V1lKjamU,s9lDi|7B=cN&|\177UxrKtizU,gXu(xVxvBc(dU9nOb(|U!\011s\033Cxgfs_5\011s\033Cxgfs_5\011C=cFDqcU+\014{={ztgcU;vEt\031`9qYqgeTxo_u|7^7v\012dm7^-nF\007C=cFMmn\011E6qOgd\\U!";
                confLen = con.length();
                inc = 4;
                counter = -1;
                treeCount = 81;
                state = 0;
            } else {
                break;
            }
        }
        // The table must be filled before these lookups, which index into it; provider, debug and
        // className are then read by the methods.
        strings = tmp;
        provider = Security.getProvider(strings[12]);
        debug = Debug.getInstance(strings[5]);
        className = strings[3];
    }
}
