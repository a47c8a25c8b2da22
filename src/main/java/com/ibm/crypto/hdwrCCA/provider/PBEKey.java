package com.ibm.crypto.hdwrCCA.provider;

import com.ibm.misc.Debug;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.util.Arrays;

import javax.crypto.SecretKey;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 *
 * This class provides an implementation of the SecretKey interface
 * for password-based-encryption keys.
 *
 */
class PBEKey implements SecretKey {

    static final long serialVersionUID = 6550714301310581595L;

    private byte[] key;
    private String type;

    private static Debug debug;
    private static String className;
    private static final String[] strings;

    static {
        String[] decoded = new String[33];
        int count = 0;
        // Each blob holds length-prefixed chunks; the first chunk's length is given separately.
        String[] blobs = { "aD\001jpBObD\021\006cP\000NrR\006cP\000NrR\007nE\002]]ba\003Vc0\010n@\006G]NDc&eN\030\001wCM(B\007VnUO(I\021XlbcG\017\005]qWIbD\007\001NceMD\014\003Vc0\003T`\"\010n@\006G]NDc\004rX\005J\014aD\001nrFOtH\001Gs\006cP\000NrR\003T`\"\010`H\033NrHZc+v@\006\\iNRb\001\035Nm\001A&B\035Nl@CrD\007\017qTTuH\021J>\021X4\021[\001.Y\027C\006cP\000NrR\006Vc0d{X\011aD\001iqSMgU\020v@\006\\iNRb\001\034\\>OUjM\010`H\033NrHZc\012tD\024KQCJcB\001\012tD\024KQCJcB\001\012aD\001jpBObD\021\006cP\000NrR\011aD\001iqSMgU\014aD\001nrFOtH\001Gs\031V@\006\\iNRb\001\030ZmU\000hN\001\017|D\000hT\031C\006Vc0d{X;mD\014\017mQEe\001\034\\>OOr\001\024\017NceMD\014|nDC*\001%d]r\025MD\014|nDC&N\007\017MDCtD\001d{XsvD\026\003mD\014", "py12PlxX<&}W<hH}*~F<|H<\030Pf<v^ef k};aTso_<%gPh=YyhbQusO}*~F<\\h_\001[" };
        int[] firstLengths = { 10, 31 };
        int[] seeds = { 112, 77 };
        for (int b = 0; b < blobs.length; b++) {
            String data = blobs[b];
            int length = data.length();
            int chunkLength = firstLengths[b];
            int pos = -1;
            while (true) {
                pos++;
                decoded[count++] = decode(data.substring(pos, pos + chunkLength), seeds[b]);
                pos += chunkLength;
                if (pos >= length) {
                    break;
                }
                chunkLength = data.charAt(pos);
            }
        }
        strings = decoded;
        debug = Debug.getInstance(strings[3]);
        className = strings[6];
    }

    /**
     * XORs each character of the chunk with the seed and a rotating mask.
     */
    private static String decode(String chunk, int seed) {
        char[] chars = chunk.toCharArray();
        int i = 0;
        do {
            int mask;
            switch (i % 7) {
                case 0:
                    mask = 118;
                    break;
                case 1:
                    mask = 81;
                    break;
                case 2:
                    mask = 5;
                    break;
                case 3:
                    mask = 95;
                    break;
                case 4:
                    mask = 110;
                    break;
                case 5:
                    mask = 81;
                    break;
                default:
                    mask = 80;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (seed ^ mask));
            i++;
        } while (i < chars.length);
        return new String(chars).intern();
    }

    /**
     * Creates a PBE key.
     *
     * @param type the java.security.Key type.
     * @param password the PBE password.
     * @exception InvalidKeySpecException if the given key specification
     * is inappropriate for creating a PBE key.
     */

    public PBEKey(KeySpec password, String type) throws
                                    InvalidKeySpecException {
        if (debug != null){
            debug.entry(Debug.TYPE_PUBLIC, className, strings[17], password, type);
        }

        if (!(password instanceof PBEKeySpec) &&
            !(password instanceof PKCS5KeySpec) &&
            !(password instanceof SecretKeySpec)) {
            if (debug != null) {
                debug.text(Debug.TYPE_PUBLIC, className, strings[28], strings[29]);
            }
            throw new InvalidKeySpecException(strings[31]);
        }

        char[] passwdChars = null;
        if (password instanceof PBEKeySpec) {
            passwdChars = ((PBEKeySpec)password).getPassword();
        }

        if (password instanceof PKCS5KeySpec) {
            passwdChars = ((PKCS5KeySpec)password).getPassword();
        }

        if (password instanceof SecretKeySpec) {
            byte[] passwdBytes = ((SecretKeySpec)password).getEncoded();

            // Convert password to charArray.
            String passwdString = new String(passwdBytes, ByteStringCodec.latin1Charset);
            passwdChars = passwdString.toCharArray();
        }

        if (passwdChars == null) {
            if (debug != null) {
                debug.text(Debug.TYPE_PUBLIC, className, strings[28], strings[19]);
            }
            throw new InvalidKeySpecException(strings[27]);
        }
        for (int i=0; i < passwdChars.length; i++) {
            // 32 => 0x20 -> space
            // 126 => 0x7e -> ~
            if ((passwdChars[i] < 32) || (passwdChars[i] > 126)) {
                if (debug != null) {
                    debug.text(Debug.TYPE_PUBLIC, className, strings[28], strings[15]);
                }
                throw new InvalidKeySpecException(strings[32]);
            }
        }

        this.key = new byte[passwdChars.length];
        for (int i=0; i < key.length; i++) {
            key[i] = (byte)(passwdChars[i] & 0x7f);
        }

        // Clear out the password from memory using blanks.
        Arrays.fill(passwdChars, ' ');
        this.type = type;

        if (debug != null){
            debug.exit(Debug.TYPE_PUBLIC, className, strings[28]);
        }
    }

    /**
     * Get the encoded key. This is an array containing the
     * password characters.
     *
     * @return a copy of the key bytes.
     */
    public byte[] getEncoded() {
        if (debug != null){
            debug.entry(Debug.TYPE_PUBLIC, className, strings[0]);
            debug.exit(Debug.TYPE_PUBLIC, className, strings[23], key.clone());
        }

        return key.clone();
    }

    /**
     * Get the key algorithm type.
     *
     * @return the java.security.Key type.
     */
    public String getAlgorithm() {
        if (debug != null){
            debug.entry(Debug.TYPE_PUBLIC, className, strings[11]);
            debug.exit(Debug.TYPE_PUBLIC, className, strings[26], type);
        }

        return type;
    }

    /**
     * Return the encoding format of this key.
     *
     * @return the encoding format.
     */
    public String getFormat() {
        if (debug != null){
            debug.entry(Debug.TYPE_PUBLIC, className, strings[18]);
            debug.exit(Debug.TYPE_PUBLIC, className, strings[25], strings[8]);
        }

        return strings[13];
    }

    /**
     * Returns a hash code value for this key.
     *
     * @return a hash code value.
     */
    public int hashCode() {
        if (debug != null) {
            debug.entry(Debug.TYPE_PUBLIC, className, strings[9]);
        }

        int hashCode = 0;

        for (int i = 1; i < key.length; i++) {
            hashCode += (key[i] * i);
        }

        hashCode ^= this.getAlgorithm().toLowerCase().hashCode();

        if (debug != null) {
            debug.exit(Debug.TYPE_PUBLIC, className, strings[5], hashCode);
        }

        return hashCode;
    }

    /**
     * Compares this key with the specified key.
     *
     * @param obj the object to compare with.
     * @return true if the keys are equal, false if not.
     */
    public boolean equals(Object obj) {
        if (debug != null) {
            debug.entry(Debug.TYPE_PUBLIC, className, strings[12]);
        }

        // Check if the specified key is itself.
        if (obj == this) {
            if (debug != null) {
                debug.exit(Debug.TYPE_PUBLIC, className, strings[24], true);
            }
            return true;
        }

        // Check if the specified key is a SecretKey.
        if (!(obj instanceof SecretKey)) {
            if (debug != null) {
                debug.exit(Debug.TYPE_PUBLIC, className, strings[16], false);
            }
            return false;
        }

        // Check if we have the same algorithm Strings.
        SecretKey thatKey = (SecretKey)obj;
        if (!thatKey.getAlgorithm().equalsIgnoreCase(this.type) &&
            !thatKey.getAlgorithm().toUpperCase().equals(strings[7]) &&
            !(this.type.equals(strings[4]) &&
              thatKey.getAlgorithm().toUpperCase().startsWith(strings[4]))) {
            if (debug != null) {
                debug.exit(Debug.TYPE_PUBLIC, className, strings[1], false);
            }
            return false;
        }
        // Compare key arrays.
        byte[] thatKeyArray = thatKey.getEncoded();
        boolean res = Arrays.equals(this.key, thatKeyArray);

        // Wipe out local copies.
        if (thatKeyArray != null) {
            Arrays.fill(thatKeyArray, (byte) 0x00);
        }

        if (debug != null) {
            debug.exit(Debug.TYPE_PUBLIC, className, strings[2], res);
        }

        return res;
    }

    /**
     * readObject is called via reflection to restore the
     * state of this key from a stream.
     */
    private void readObject(ObjectInputStream stream)
        throws IOException, ClassNotFoundException {
        if (debug != null) {
            debug.entry(Debug.TYPE_PUBLIC, className, strings[21], stream);
        }
        ObjectInputStream.GetField fields = stream.readFields();

        // Read the serialized key and type fields.
        key = (byte[]) fields.get(strings[30], null);
        // Clone the key before use.
        key = key.clone();
        type = (String)fields.get(strings[10], null);


        if (type == null) type = strings[4];

        if (debug != null) {
            debug.exit(Debug.TYPE_PUBLIC, className, strings[22]);
        }
    }

    /**
     * Called by Garbage Collector, zero out all the arrays
     * and object references.
     */
    protected void finalize() {
        if (debug != null) {
            debug.entry(Debug.TYPE_PUBLIC, className, strings[14]);
        }

        // Zero out key array.
        if (key != null) {
            Arrays.fill(key, (byte) 0x00);
            key = null;
        }

        if (debug != null) {
            debug.exit(Debug.TYPE_PUBLIC, className, strings[20]);
        }
    }
}
