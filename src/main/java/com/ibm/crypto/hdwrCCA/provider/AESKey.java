/*
 * Holds an AES secret key in one of three storage forms, chosen by a type string: raw key bytes in
 * `key`, a token in `icsfToken`, or a label in `ckdsLabel`, with an optional paired token in
 * `pairedExportedICSFToken` for the token and label forms. A static initializer rebuilds the
 * class's strings into `decodedStrings` before any instance exists; every type name, message and
 * trace name is then looked up from that table by index. The constructor validates the input for
 * the chosen form, sets the one matching field and leaves the other two null. The getters check
 * `keyType` and hand out copies. `equals`, `hashCode`, `readObject` and `finalize` all work from
 * that same one-form rule.
 */
package com.ibm.crypto.hdwrCCA.provider;

import com.ibm.misc.Debug;
import java.io.IOException;
import java.io.InvalidObjectException;
import java.io.ObjectInputStream;
import java.security.InvalidKeyException;
import java.util.Arrays;

import javax.crypto.SecretKey;

public class AESKey implements SecretKey
{ 
    /**
     * Fixed so that serialized keys stay readable across recompiles; instance fields are
     * non-transient, so `keyType`, all byte arrays and `canBeStored` are written out.
     */
    static final long serialVersionUID = -3809229116514182961L;	
    /**
     * Selects which of `key`, `icsfToken` and `ckdsLabel` is in use; `getFormat` returns it
     * unchanged and `equals` compares it exactly.
     */
    private String keyType;
    private byte[] key;
    private byte[] icsfToken;
    private byte[] ckdsLabel;
    /**
     * Only written by the constructor (always true) and by `setCanBeStored`; nothing in this class
     * reads it except `getCanBeStored`.
     */
    private boolean canBeStored = true;
    /**
     * Optional extra token, accepted only for the token and label forms; the raw form rejects it
     * both when constructed and when deserialized.
     */
    private byte[] pairedExportedICSFToken;
    private static Debug debug;
    private static String className;
    /**
     * Index-addressed table filled once by the static initializer; every other member reads from
     * it, so the order of segments fixes what each index means.
     */
    private static final String[] decodedStrings;
    
    static {
        // Decodes two encoded blocks; each block is a run of segments, every segment after
        // the first one is preceded by a char holding its length.
        final String[] strings = new String[53];
        // Next free slot in `strings`; both blocks write into the same array, so together they
        // must yield at most 53 segments or the store past the end throws.
        int count = 0;
        String data = "rgt\001By\036?kkV[o\034?`}XYX0P&i]Dm\032umk\001j^ Zm`\010wawNGr\011t\012RC]|\006W2SMU\010yijGht\027t\011RKX\002\177T8TF\010vmm{Dp\026\177\003CIN\006tylNGh\006tylNGh*bmkFJw\032km}\017j^ 1c|V\013s\022b(xA\013n\035zfvXE;\030tq9[Rk\026\026vmm\177Jr\001tl\\W_~\001\177iu{Dp\026\177\016bmmlJu1t[m@Y~\027\006tylNGh\036PMJ\017@~\0121|vDNuSx{9A^w\0371gk\017Nv\003eq\006PMJdNb\010vmm{Dp\026\1771PMJ\017@~\0121|`_N;\036d{m\017I~SCIN\003\013X0P%M``^=1gk\017hP7B%Uni^?\006tylNGh\012RC]|\006W2SMU\006tylNGh\037PMJ\017@~\0121aj\017Et\0071i9l`_ 1dxMNwSzm`\016vmmcJy\026}[m]Bu\024\007yln]hX2\010vmmcJy\026}\006tylNGh\014vmmnG|\034camGF\016vmmlJu1t[m@Y~\027\006tylNGh\003pmj\011RKX\002\177T8TF\036PMJ\017@~\0121aj\017Et\0071i9lhZSzm`\017_t\030tf\012vmmjEx\034um}\017umuJ_~0ZLJjEo\001h\010yijGht\027t\003PMJ\006tylNGh\016vmmcJy\026}[m]Bu\024\036PMJ\017@~\0121dxMNwSx{9A^w\0371gk\017Nv\003eq\017umuJ_~0ZLJjEo\001h\010wawNGr\011t'PMJ\017@~\0121el\\_;\021t((\031\007;A%(v]\013(A1j`[NhS}gwH\006PMJdNb\006tylNGh\006tylNGh\012cmxKdy\031tkm\010vmmcJy\026}!p(Kn|;2T[9DNbSyij\017EtSaip]N\177SegrJE-bmkFJw\032km}\017yZ$1I\\|\013p\026h(zNYi\032t{9N\013k\022xz|K\013o\034zmw\037PMJ\017@~\0121aj\017Et\0071i9l`_ 1dxMNwSzm`\003PMJ\003CIN";
        int dataLength = "rgt\001By\036?kkV[o\034?`}XYX0P&i]Dm\032umk\001j^ Zm`\010wawNGr\011t\012RC]|\006W2SMU\010yijGht\027t\011RKX\002\177T8TF\010vmm{Dp\026\177\003CIN\006tylNGh\006tylNGh*bmkFJw\032km}\017j^ 1c|V\013s\022b(xA\013n\035zfvXE;\030tq9[Rk\026\026vmm\177Jr\001tl\\W_~\001\177iu{Dp\026\177\016bmmlJu1t[m@Y~\027\006tylNGh\036PMJ\017@~\0121|vDNuSx{9A^w\0371gk\017Nv\003eq\006PMJdNb\010vmm{Dp\026\1771PMJ\017@~\0121|`_N;\036d{m\017I~SCIN\003\013X0P%M``^=1gk\017hP7B%Uni^?\006tylNGh\012RC]|\006W2SMU\006tylNGh\037PMJ\017@~\0121aj\017Et\0071i9l`_ 1dxMNwSzm`\016vmmcJy\026}[m]Bu\024\007yln]hX2\010vmmcJy\026}\006tylNGh\014vmmnG|\034camGF\016vmmlJu1t[m@Y~\027\006tylNGh\003pmj\011RKX\002\177T8TF\036PMJ\017@~\0121aj\017Et\0071i9lhZSzm`\017_t\030tf\012vmmjEx\034um}\017umuJ_~0ZLJjEo\001h\010yijGht\027t\003PMJ\006tylNGh\016vmmcJy\026}[m]Bu\024\036PMJ\017@~\0121dxMNwSx{9A^w\0371gk\017Nv\003eq\017umuJ_~0ZLJjEo\001h\010wawNGr\011t'PMJ\017@~\0121el\\_;\021t((\031\007;A%(v]\013(A1j`[NhS}gwH\006PMJdNb\006tylNGh\006tylNGh\012cmxKdy\031tkm\010vmmcJy\026}!p(Kn|;2T[9DNbSyij\017EtSaip]N\177SegrJE-bmkFJw\032km}\017yZ$1I\\|\013p\026h(zNYi\032t{9N\013k\022xz|K\013o\034zmw\037PMJ\017@~\0121aj\017Et\0071i9l`_ 1dxMNwSzm`\003PMJ\003CIN".length();
        char segmentLength = '&';
        // Combined with a position-dependent mask, so the first char of the first block is XORed
        // with 15 ^ 30 = 17 and the second with 15 ^ 7 = 8.
        int xorKey = 15;
        boolean lastBlock = false;
        // Starts at -1 because the loop increments first; later the same increment steps over the
        // length char that precedes each following segment.
        int pos = -1;
        while (true) {
            pos++;
            final char[] chars = data.substring(pos, pos + segmentLength).toCharArray();
            int index = 0;
            do {
                int mask;
                // Masks repeat every 7 chars: index 7 uses mask 30 again, index 8 uses 7, and so
                // on.
                switch (index % 7) {
                    case 0: {
                        mask = 30;
                        break;
                    }
                    case 1: {
                        mask = 7;
                        break;
                    }
                    case 2: {
                        mask = 22;
                        break;
                    }
                    case 3: {
                        mask = 32;
                        break;
                    }
                    case 4: {
                        mask = 36;
                        break;
                    }
                    case 5: {
                        mask = 20;
                        break;
                    }
                    default: {
                        mask = 124;
                        break;
                    }
                }
                chars[index] = (char)(chars[index] ^ (xorKey ^ mask));
                index++;
            } while (index < chars.length);
            // Interned so that equal strings share one instance; the code still compares them with
            // `equals`.
            strings[count++] = new String(chars).intern();
            // After the advance, `pos` points at the next segment's length char; if it is still
            // inside the block, that char becomes the next length and the loop's increment skips
            // it.
            if ((pos += segmentLength) < dataLength) {
                segmentLength = data.charAt(pos);
                continue;
            }
            if (lastBlock) {
                break;
            }
            // Switches to the second block with its own first-segment length of 9 and XOR key 41;
            // `lastBlock` ensures the loop stops after this block is used up.
            data = "PKKObO8VZ\012EK^mB_?RMK";
            dataLength = "PKKObO8VZ\012EK^mB_?RMK".length();
            segmentLength = '\t';
            pos = -1;
            xorKey = 41;
            lastBlock = true;
        }
        decodedStrings = strings;
        // `debug` may be null, so every trace call below is guarded; `className` labels all those
        // calls.
        debug = Debug.getInstance(decodedStrings[22]);
        className = decodedStrings[0];
    }
    
    /**
     * Uses the raw-form type string, so `keyData` must be 16, 24 or 32 bytes.
     */
    AESKey(final byte[] keyData) throws InvalidKeyException {
        this(AESKey.decodedStrings[50], keyData, null);
    }
    
    AESKey(final String s, final byte[] keyData) throws InvalidKeyException {
        this(s, keyData, null);
    }
    
    /**
     * The three branches are tried in order against the type strings at indices 50, 4 and 2; any
     * other `s`, including null, reaches the final branch and throws `InvalidKeyException`. Each
     * failure path logs the exception and an exit trace before throwing.
     */
    AESKey(final String s, final byte[] keyData, final byte[] pairedToken) throws InvalidKeyException {
        if (AESKey.debug != null) {
            AESKey.debug.entry(Debug.TYPE_PUBLIC, AESKey.className, AESKey.decodedStrings[41], new Object[] {s, keyData, pairedToken});
        }
        if (AESKey.decodedStrings[50].equals(s)) {
            // A paired token is meaningless for raw bytes and is rejected with an unchecked
            // exception rather than `InvalidKeyException`.
            if (pairedToken != null) {
                final IllegalArgumentException ex = new IllegalArgumentException(AESKey.decodedStrings[46]);
                if (AESKey.debug != null) {
                    AESKey.debug.exception(Debug.TYPE_PUBLIC, AESKey.className, AESKey.decodedStrings[14], ex);
                    AESKey.debug.exit(Debug.TYPE_PUBLIC, AESKey.className, AESKey.decodedStrings[14]);
                }
                throw ex;
            }
            // A null `keyData` is treated as length 0, so it fails the size test below instead of
            // throwing `NullPointerException`.
            int length = 0;
            if (keyData != null) {
                length = keyData.length;
            }
            // Only the three AES key sizes pass: 16, 24 or 32 bytes. For example, a 20-byte array
            // is rejected.
            if (length != 16 && length != 24 && length != 32) {
                final InvalidKeyException ex = new InvalidKeyException(AESKey.decodedStrings[40]);
                if (AESKey.debug != null) {
                    AESKey.debug.exception(Debug.TYPE_PUBLIC, AESKey.className, AESKey.decodedStrings[14], ex);
                    AESKey.debug.exit(Debug.TYPE_PUBLIC, AESKey.className, AESKey.decodedStrings[14]);
                }
                throw ex;
            }
            this.keyType = AESKey.decodedStrings[50];
            // Copying means later changes to the caller's array do not alter the key, and
            // `finalize` zeroes only this copy.
            this.key = keyData.clone();
            this.icsfToken = null;
            this.ckdsLabel = null;
            this.canBeStored = true;
            this.pairedExportedICSFToken = null;
        }
        else if (AESKey.decodedStrings[4].equals(s)) {
            // Only emptiness is checked for the token form; the token's contents are not parsed
            // here.
            if (null == keyData || 0 == keyData.length) {
                final InvalidKeyException ex = new InvalidKeyException(AESKey.decodedStrings[13]);
                if (AESKey.debug != null) {
                    AESKey.debug.exception(Debug.TYPE_PUBLIC, AESKey.className, AESKey.decodedStrings[14], ex);
                    AESKey.debug.exit(Debug.TYPE_PUBLIC, AESKey.className, AESKey.decodedStrings[14]);
                }
                throw ex;
            }
            this.keyType = AESKey.decodedStrings[4];
            this.key = null;
            this.icsfToken = keyData.clone();
            this.ckdsLabel = null;
            this.canBeStored = true;
            this.pairedExportedICSFToken = null;
            if (pairedToken != null) {
                this.pairedExportedICSFToken = pairedToken.clone();
            }
        }
        else if (AESKey.decodedStrings[2].equals(s)) {
            if (null == keyData || 0 == keyData.length) {
                final InvalidKeyException ex = new InvalidKeyException(AESKey.decodedStrings[37]);
                if (AESKey.debug != null) {
                    AESKey.debug.exception(Debug.TYPE_PUBLIC, AESKey.className, AESKey.decodedStrings[14], ex);
                    AESKey.debug.exit(Debug.TYPE_PUBLIC, AESKey.className, AESKey.decodedStrings[14]);
                }
                throw ex;
            }
            this.keyType = AESKey.decodedStrings[2];
            this.key = null;
            this.icsfToken = null;
            // The label is stored in whatever form `LabelUtils.padLabel` returns for the native
            // charset, so `getLabel` may not return the exact bytes passed in.
            this.ckdsLabel = LabelUtils.padLabel(keyData, ByteStringCodec.nativeCharset);
            this.canBeStored = true;
            this.pairedExportedICSFToken = null;
            // The paired token is optional; when it is present it is copied, like the other
            // arrays.
            if (pairedToken != null) {
                this.pairedExportedICSFToken = pairedToken.clone();
            }
        }
        else {
            final InvalidKeyException ex = new InvalidKeyException(AESKey.decodedStrings[16]);
            if (AESKey.debug != null) {
                AESKey.debug.exception(Debug.TYPE_PUBLIC, AESKey.className, AESKey.decodedStrings[14], ex);
                AESKey.debug.exit(Debug.TYPE_PUBLIC, AESKey.className, AESKey.decodedStrings[14]);
            }
            throw ex;
        }
        if (AESKey.debug != null) {
            AESKey.debug.exit(Debug.TYPE_PUBLIC, AESKey.className, AESKey.decodedStrings[14]);
        }
    }
    
    /**
     * `s` must be non-null, since `getBytes` is called on it; its bytes use the same native
     * charset that `getLabelString` decodes with.
     */
    static AESKey fromLabel(final String s) throws InvalidKeyException {
        return new AESKey(AESKey.decodedStrings[2], s.getBytes(ByteStringCodec.nativeCharset));
    }
    
    /**
     * Passes the type string at index 18 through the constructor's branch selection; if that
     * string matches none of the three branches, the constructor throws `InvalidKeyException`.
     */
    static AESKey fromLabelWithPairedToken(final String s, final byte[] pairedToken) throws InvalidKeyException {
        return new AESKey(AESKey.decodedStrings[18], s.getBytes(ByteStringCodec.nativeCharset), pairedToken);
    }
    
    /**
     * Returns a fresh copy for the form matched by indices 6, 4 or 2. Errors from `getToken` or
     * `getLabel` are swallowed and yield null, and a type matching none of the three also yields
     * null.
     */
    @Override
    public byte[] getEncoded() {
        byte[] encoded = null;
        if (AESKey.decodedStrings[6].equals(this.keyType)) {
            encoded = this.key.clone();
        }
        else if (AESKey.decodedStrings[4].equals(this.keyType)) {
            try {
                encoded = this.getToken();
            }
            catch (Exception ex) {
                encoded = null;
            }
        }
        else if (AESKey.decodedStrings[2].equals(this.keyType)) {
            try {
                encoded = this.getLabel();
            }
            catch (Exception ex) {
                encoded = null;
            }
        }
        if (AESKey.debug != null) {
            AESKey.debug.exit(Debug.TYPE_PUBLIC, AESKey.className, AESKey.decodedStrings[31], encoded);
        }
        return encoded;
    }
    
    /**
     * Accepts only the type at index 29; on any other type it logs and throws instead of returning
     * null.
     */
    public byte[] getToken() throws InvalidKeyException {
        if (!AESKey.decodedStrings[29].equals(this.keyType)) {
            final InvalidKeyException ex = new InvalidKeyException(AESKey.decodedStrings[30]);
            if (AESKey.debug != null) {
                AESKey.debug.exception(Debug.TYPE_PUBLIC, AESKey.className, AESKey.decodedStrings[5], ex);
                AESKey.debug.exit(Debug.TYPE_PUBLIC, AESKey.className, AESKey.decodedStrings[15]);
            }
            throw ex;
        }
        // Returns a copy, so callers, and `equals` when it zeroes its operands, cannot disturb the
        // stored token.
        final byte[] token = this.icsfToken.clone();
        if (AESKey.debug != null) {
            AESKey.debug.exit(Debug.TYPE_PUBLIC, AESKey.className, AESKey.decodedStrings[15], token);
        }
        return token;
    }
    
    /**
     * Fails unless the key is in the label form; the result is a copy of the bytes stored in
     * `ckdsLabel`.
     */
    public byte[] getLabel() throws InvalidKeyException {
        if (!AESKey.decodedStrings[2].equals(this.keyType)) {
            final InvalidKeyException ex = new InvalidKeyException(AESKey.decodedStrings[48]);
            if (AESKey.debug != null) {
                AESKey.debug.exception(Debug.TYPE_PUBLIC, AESKey.className, AESKey.decodedStrings[45], ex);
                AESKey.debug.exit(Debug.TYPE_PUBLIC, AESKey.className, AESKey.decodedStrings[23]);
            }
            throw ex;
        }
        final byte[] label = this.ckdsLabel.clone();
        if (AESKey.debug != null) {
            AESKey.debug.exit(Debug.TYPE_PUBLIC, AESKey.className, AESKey.decodedStrings[23], label);
        }
        return label;
    }
    
    public String getLabelString() throws InvalidKeyException {
        if (!AESKey.decodedStrings[2].equals(this.keyType)) {
            final InvalidKeyException ex = new InvalidKeyException(AESKey.decodedStrings[20]);
            if (AESKey.debug != null) {
                AESKey.debug.exception(Debug.TYPE_PUBLIC, AESKey.className, AESKey.decodedStrings[36], ex);
                AESKey.debug.exit(Debug.TYPE_PUBLIC, AESKey.className, AESKey.decodedStrings[21]);
            }
            throw ex;
        }
        // Decodes the stored bytes with the same native charset `fromLabel` encoded with; any
        // change made by `padLabel` shows up in this string.
        final String s = new String(this.ckdsLabel, ByteStringCodec.nativeCharset);
        if (AESKey.debug != null) {
            AESKey.debug.exit(Debug.TYPE_PUBLIC, AESKey.className, AESKey.decodedStrings[21], s);
        }
        return s;
    }
    
    /**
     * Returns null when no paired token was given; otherwise it returns a copy.
     */
    public byte[] getPairedExternalToken() {
        byte[] clone = null;
        if (this.pairedExportedICSFToken != null) {
            clone = this.pairedExportedICSFToken.clone();
        }
        if (AESKey.debug != null) {
            AESKey.debug.exit(Debug.TYPE_PUBLIC, AESKey.className, AESKey.decodedStrings[10], clone);
        }
        return clone;
    }
    
    /**
     * Always returns the same constant, whatever the storage form.
     */
    @Override
    public String getAlgorithm() {
        if (AESKey.debug != null) {
            AESKey.debug.exit(Debug.TYPE_PUBLIC, AESKey.className, AESKey.decodedStrings[25], AESKey.decodedStrings[49]);
        }
        return AESKey.decodedStrings[49];
    }
    
    /**
     * Returns the storage-form type string rather than a standard encoding name, so callers can
     * tell raw, token and label keys apart.
     */
    @Override
    public String getFormat() {
        if (AESKey.debug != null) {
            AESKey.debug.exit(Debug.TYPE_PUBLIC, AESKey.className, AESKey.decodedStrings[51], this.keyType);
        }
        return this.keyType;
    }
    
    protected void setCanBeStored(final boolean canBeStored) {
        if (AESKey.debug != null) {
            AESKey.debug.entry(Debug.TYPE_PUBLIC, AESKey.className, AESKey.decodedStrings[11], Boolean.valueOf(canBeStored));
        }
        this.canBeStored = canBeStored;
    }
    
    protected boolean getCanBeStored() {
        if (AESKey.debug != null) {
            AESKey.debug.exit(Debug.TYPE_PUBLIC, AESKey.className, AESKey.decodedStrings[26], this.canBeStored);
        }
        return this.canBeStored;
    }
    
    /**
     * Delegates to `SymmetricKeyUtils` with this key. Any `InvalidKeyException` propagates, and
     * then the exit trace is skipped.
     */
    public void deleteCKDSEntry() throws InvalidKeyException {
        if (AESKey.debug != null) {
            AESKey.debug.entry(Debug.TYPE_PUBLIC, AESKey.className, AESKey.decodedStrings[38]);
        }
        SymmetricKeyUtils.deleteCKDSEntry(this);
        if (AESKey.debug != null) {
            AESKey.debug.exit(Debug.TYPE_PUBLIC, AESKey.className, AESKey.decodedStrings[32]);
        }
    }
    
    /**
     * Sums each byte times its position, starting from position 1, so byte 0 never contributes.
     * For encoded {5, 2, 3}, n = 2*1 + 3*2 = 8, then XORed with a constant string hash. Bytes are
     * signed, so 0xFF adds -i. Keys with equal encodings always hash alike, which keeps this
     * consistent with `equals`.
     */
    @Override
    public int hashCode() {
        if (AESKey.debug != null) {
            AESKey.debug.entry(Debug.TYPE_PUBLIC, AESKey.className, AESKey.decodedStrings[33]);
        }
        int n = 0;
        final byte[] encoded = this.getEncoded();
        for (int i = 1; i < encoded.length; ++i) {
            n += encoded[i] * i;
        }
        final int hashCode = n ^ AESKey.decodedStrings[28].hashCode();
        if (AESKey.debug != null) {
            AESKey.debug.exit(Debug.TYPE_PUBLIC, AESKey.className, AESKey.decodedStrings[3], hashCode);
        }
        return hashCode;
    }
    
    /**
     * The checks run from cheapest to most costly: identity, class, algorithm, storage form, then
     * the full encodings.
     */
    @Override
    public boolean equals(final Object other) {
        if (AESKey.debug != null) {
            AESKey.debug.entry(Debug.TYPE_PUBLIC, AESKey.className, AESKey.decodedStrings[43], other);
        }
        if (this == other) {
            if (AESKey.debug != null) {
                AESKey.debug.exit(Debug.TYPE_PUBLIC, AESKey.className, AESKey.decodedStrings[19], true);
            }
            return true;
        }
        if (!(other instanceof AESKey)) {
            if (AESKey.debug != null) {
                AESKey.debug.exit(Debug.TYPE_PUBLIC, AESKey.className, AESKey.decodedStrings[35], false);
            }
            return false;
        }
        final String algorithm = ((AESKey)other).getAlgorithm();
        // Compared case-insensitively against the constant at index 34.
        if (!algorithm.equalsIgnoreCase(AESKey.decodedStrings[34])) {
            if (AESKey.debug != null) {
                AESKey.debug.exit(Debug.TYPE_PUBLIC, AESKey.className, AESKey.decodedStrings[12], false);
            }
            return false;
        }
        final String format = ((AESKey)other).getFormat();
        // Keys in different storage forms are never equal, even if they could refer to the same
        // key material.
        if (!format.equals(this.keyType)) {
            if (AESKey.debug != null) {
                AESKey.debug.exit(Debug.TYPE_PUBLIC, AESKey.className, AESKey.decodedStrings[17], false);
            }
            return false;
        }
        byte[] encoded = null;
        byte[] otherEncoded = null;
        try {
            encoded = this.getEncoded();
        }
        catch (Exception ex) {
            if (AESKey.debug != null) {
                AESKey.debug.exception(Debug.TYPE_PUBLIC, AESKey.className, AESKey.decodedStrings[24], ex);
                AESKey.debug.exit(Debug.TYPE_PUBLIC, AESKey.className, AESKey.decodedStrings[27], false);
            }
            return false;
        }
        try {
            otherEncoded = ((AESKey)other).getEncoded();
        }
        catch (Exception ex) {
            if (AESKey.debug != null) {
                AESKey.debug.exception(Debug.TYPE_PUBLIC, AESKey.className, AESKey.decodedStrings[8], ex);
                AESKey.debug.exit(Debug.TYPE_PUBLIC, AESKey.className, AESKey.decodedStrings[7], false);
            }
            return false;
        }
        // Both arrays are copies made by `getEncoded`, so zeroing them afterwards clears temporary
        // key material without touching either key's fields.
        final boolean equals = Arrays.equals(encoded, otherEncoded);
        Arrays.fill(encoded, (byte)0);
        Arrays.fill(otherEncoded, (byte)0);
        if (AESKey.debug != null) {
            AESKey.debug.exit(Debug.TYPE_PUBLIC, AESKey.className, AESKey.decodedStrings[42], equals);
        }
        return equals;
    }
    
    /**
     * After default deserialization, the form rules the constructor applies are re-checked. Each
     * kept array is replaced by its own copy, so the object does not share arrays with other
     * objects read from the same stream.
     */
    private void readObject(final ObjectInputStream objectInputStream) throws IOException, ClassNotFoundException {
        if (AESKey.debug != null) {
            AESKey.debug.entry(Debug.TYPE_PUBLIC, AESKey.className, AESKey.decodedStrings[52], objectInputStream);
        }
        objectInputStream.defaultReadObject();
        // In the raw form, a paired token makes the stream invalid, and the other two arrays are
        // forced to null.
        if (AESKey.decodedStrings[50].equals(this.keyType)) {
            if (this.pairedExportedICSFToken != null) {
                final InvalidObjectException ex = new InvalidObjectException(AESKey.decodedStrings[47]);
                if (AESKey.debug != null) {
                    AESKey.debug.exception(Debug.TYPE_PUBLIC, AESKey.className, AESKey.decodedStrings[44], ex);
                    AESKey.debug.exit(Debug.TYPE_PUBLIC, AESKey.className, AESKey.decodedStrings[44]);
                }
                throw ex;
            }
            this.key = this.key.clone();
            this.icsfToken = null;
            this.ckdsLabel = null;
            this.pairedExportedICSFToken = null;
        }
        else if (AESKey.decodedStrings[4].equals(this.keyType)) {
            this.key = null;
            this.icsfToken = this.icsfToken.clone();
            this.ckdsLabel = null;
            if (this.pairedExportedICSFToken != null) {
                this.pairedExportedICSFToken = this.pairedExportedICSFToken.clone();
            }
        }
        else {
            // Any type other than the three known forms makes the stream invalid.
            if (!AESKey.decodedStrings[2].equals(this.keyType)) {
                final InvalidObjectException ex = new InvalidObjectException(AESKey.decodedStrings[9]);
                if (AESKey.debug != null) {
                    AESKey.debug.exception(Debug.TYPE_PUBLIC, AESKey.className, AESKey.decodedStrings[44], ex);
                    AESKey.debug.exit(Debug.TYPE_PUBLIC, AESKey.className, AESKey.decodedStrings[44]);
                }
                throw ex;
            }
            this.key = null;
            this.icsfToken = null;
            this.ckdsLabel = this.ckdsLabel.clone();
            if (this.pairedExportedICSFToken != null) {
                this.pairedExportedICSFToken = this.pairedExportedICSFToken.clone();
            }
        }
        if (AESKey.debug != null) {
            AESKey.debug.exit(Debug.TYPE_PUBLIC, AESKey.className, AESKey.decodedStrings[44]);
        }
    }
    
    /**
     * Zeroes key material before the object is collected. Only the first non-null of `key`,
     * `icsfToken` and `ckdsLabel` is cleared, which matches the constructor's rule that only one
     * is set.
     */
    @Override
    protected void finalize() {
        if (AESKey.debug != null) {
            AESKey.debug.entry(Debug.TYPE_PUBLIC, AESKey.className, AESKey.decodedStrings[39]);
        }
        if (this.key != null) {
            Arrays.fill(this.key, (byte)0);
            this.key = null;
        }
        else if (null != this.icsfToken) {
            Arrays.fill(this.icsfToken, (byte)0);
            this.icsfToken = null;
        }
        else if (null != this.ckdsLabel) {
            Arrays.fill(this.ckdsLabel, (byte)0);
            this.ckdsLabel = null;
        }
        // The paired token can be present alongside the token or label form, so it is cleared
        // separately.
        if (this.pairedExportedICSFToken != null) {
            Arrays.fill(this.pairedExportedICSFToken, (byte)0);
            this.pairedExportedICSFToken = null;
        }
        if (AESKey.debug != null) {
            AESKey.debug.exit(Debug.TYPE_PUBLIC, AESKey.className, AESKey.decodedStrings[1]);
        }
    }
}
