/*
 * Represents an RSA private key that lives in hardware and is known only by a label, an optional
 * external token and a type/usage pair. The constructors build the key bits as a DER SEQUENCE
 * holding a single OCTET STRING with the label, then call the inherited encode(); parseKeyBits
 * reads that same layout back. Most accessors first check the destroyed flag and hand out clones
 * of the stored arrays. The RSA component getters always throw, and destroy() zeroes the label and
 * token in place. A static initializer unpacks the messages table used for debug and exception
 * text.
 */
package com.ibm.crypto.hdwrCCA.provider;

import com.ibm.misc.Debug;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.Security;

import javax.security.auth.DestroyFailedException;

/**
 * This class provides an implementation for hardware based RSA private keys.
 * The key is identified by its key label; the key material itself is not
 * available.
 */
public final class RSAPrivateHWKey extends com.ibm.security.pkcs8.PrivateKeyInfo
    implements java.security.interfaces.RSAPrivateCrtKey, java.io.Serializable {
    
    /**
     * Fixed stream identifier for Java serialization; changing it makes previously serialized
     * instances fail to deserialize.
     */
    static final long serialVersionUID = 4391380867216055006L;
    /**
     * Set only by destroy() and never reset; most accessors check it through isDestroyed() and
     * throw IllegalStateException once it is true.
     */
    private boolean hasBeenDestroyed = false; //Required by PrivateKey.destroy()
    /**
     * Owned copy of the label: it is cloned on the way in and out, and zeroed and set to null by
     * destroy().
     */
    private byte[] keyLabel; // Key label as bytes
    /**
     * Stays null unless the three-argument constructor is given a token or the encoded-form
     * constructor takes one over from a generated key.
     */
    private byte[] externalKeyToken = null; // External key token
    /**
     * Always a new RSAKeyHWAttributes built from the caller's type and usage bytes; getType() and
     * getUsage() read it, and destroy() leaves it in place.
     */
    private RSAKeyHWAttributes keyAttribs = null; // Key type & usage
    /**
     * May be null; every use below is guarded by a null check.
     */
    private static Debug debug;
    private static String className;
    private static final java.lang.String[] messages;

    static {
        // Filled in order by the loop below; count is the next free slot.
        String[] decoded = new String[79];
        int count = 0;
        // Chunks sit back to back; each chunk after the first is preceded by one character whose
        // value is its length.
        String packed = "}r6s5)q\011{\177tz+gG6\177nz4\"H:3aw%n\011u9 #t\"Kc+ef\022N\177+Pg)tHn:Em0mG\1771t\014Y{-sp\013gPX6tf\017M\1773ea%Rb^\014E{4pP\021N\177+Pg)oL_'pz.gGn\017\013@i\033ef4pFc:d/Ju2.|\"o\007y-ye4m\007r;wg\003Ah4/rz6kM\177-.G\023Cyh6vt4gaM\024el\022N\177+Pg)tHn:Em0mG\1771t&]r: e2k_{+e5%zYu1e{4\"Zn>yf`mG:+hp`aHh;\035j{1nz4\"Lt<oq%\"]r: ~%{\011v>bp,8\011R}r: E\013Az9g ~%{\011r0lq3\"G\1776t}%p\011{1 G\023C\011j-ic!vL:4el`lFh\177a5-mMo3uf`cG~\177pg)tHn: p8rFt:na\035}r: e2kD\177\177q53vHc, z.\"]r: v!pM\011`X\022JV\005Aj[3]r: x/f\\v*s5)q\011t0t5!tHs3aw,g\011|-ox`c\011q:y5/l\011n7e5#c[~&]r: e2kD\177\177em0mG\1771t51\"Zn>yf`mG:+hp`aHh;\032j{1nz4\"[\177>d54jL:\017KV\023!\021:4el\022\005:3aw%n\0112=af%4\0353e \021N\177+P`\"n@y\032xe/lLt+\016N\177+Lt\"gEI+r|.e&}r: e2k_{+e5%zYu1e{4\"Zn>yf`mG:+hp`aHh;\016N\177+Lt\"gEI+r|.e\010N\177+Tz+gG;]r: e5`Es< p8rFt:na`kZ:1oa`c_{6lt\"nL:9rz-\"H:4el`mG:+hp`aHh;\010N\177+Tz+gG\007N\177+Tl0g\021N\177+Cg4AF\1779f|#kLt+\035]r: e2kD\177\177q53vHc, z.\"]r: v!pM\011N\177+Pg)oLJ\023N\177+Em4g[t>l^%{}u4e{\012N\177+Mz$wEo,\021N\177+Cg4AF\1779f|#kLt+&}r: e2kD\177\177em0mG\1771t50\"Zn>yf`mG:+hp`aHh;\011jY\036-A\017IlT\012N\177+E{#mM\177;%}r: V\022V\011y0es&kJs:na`q]{&s5/l\011n7e5#c[~&}r: e2kD\177\177em0mG\1771t51\"Zn>yf`mG:+hp`aHh;%]r: V\022V\011y0es&kJs:na`q]{&s5/l\011n7e5#c[~)j{1nz4\"Kh6nr`vA\177\177P^\003Q\012\"\177kp9\"Ft+o54jL:<ag$\011`X\022JV\005Aj[%`X\022JV\005Aj[\177RF\001\"Yh6vt4g\011q:y5/l\011n7e5#c[~\012N\177+Mz$wEo,\014Y{-sp\013gPX6tf\011N\177+Fz2oHn\035]r: e2kD\177\177p53vHc, z.\"]r: v!pM\033{I\036 e2k_{+e5+gP:0n54jL:<ag$\007A~(rV\003C\011N\177+Pg)oLJ\017M\1773ea%Rb^\014E{4pP\017{I\036Pg)tHn:HB\013gP\032}r: ~%{\011r>s5\"gLt\177dp3v[u&eq;}r: e5`Es< p8rFt:na`kZ:1oa`c_{6lt\"nL:9rz-\"H:4el`mG:+hp`aHh;\010N\177+Uf!eL\007|T\024NZ\027L\016{_\013A\\\016Gm7\023AW\005N&Go2bp2\"F|\177ey%oLt+s5)l\011n7e5\020IjI|85+gP \177\011N\177+Pg)oLK\017{I\036Pg)tHn:HB\013gP\021N\177+Pg)oL_'pz.gGn\016\010]u\014tg)lN&]r: e2kD\177\177em0mG\1771t50\"Zn>yf`mG:+hp`aHh;\010]u\014tg)lN3}r: x/f\\v*s5)q\011t0t5!tHs3aw,g\011|-ox`c\011q:y5/l\011n7e5#c[~\020B\177& y!`Lv\177zp2mL~\021N\177+Pg)oL_'pz.gGn\016\021N\177+P`\"n@y\032xe/lLt+\021N\177+Pg)oL_'pz.gGn\017\035j{1nz4\"Lt<oq%\"]r: ~%{\011n0kp.8\011\012yQ\033S8\014Ck_\023\032}r: ~%{\011r>s5\"gLt\177dp3v[u&eq\035}r: e2kD\177\177p53vHc, z.\"]r: v!pM\031Lb+eg.cE:4el`vFq:n5:g[u:d2ft3y5!\"B\177& z&\"]c/e5p\"\001J\024DF`nHx:l<`jHi\177a5\020ImI\177e{4pP\012N\177+E{#mM\177;-ft3y5!\"B\177& z&\"]c/e5p\"\001J\024DF`nHx:l<`jHi\177a5,cK\1773\036Lb+rt`fHn> t&vLh\177t}%\"B\177& y!`Lv\011N\177+Pg)oLK\011N\177+Fz2oHn";
        int packedLength = packed.length();
        // The first chunk has no prefix, so its length is given here: '(' is 40, so the chunk is
        // characters 0 to 39, and the character at 40 gives the next length.
        char chunkLength = '(';
        // Starts at -1 so the offset++ at the loop top lands on 0 for the first chunk and steps
        // past the length prefix for each later one.
        int offset = -1;
        int key = 49;
        // Marks that the second packed string is being read, so the loop stops when that string
        // runs out instead of switching again.
        boolean secondPart = false;

        // Each chunk is prefixed by its length and XOR-masked
        while (true) {
            offset++;
            // Precondition: each length must fit in the rest of the string, or substring throws
            // StringIndexOutOfBoundsException during class initialization.
            char[] chars = packed.substring(offset, offset + chunkLength).toCharArray();
            int index = 0;
            // A do-while touches chars[0] before testing, so a zero-length chunk would throw
            // ArrayIndexOutOfBoundsException; every chunk must be at least one character long.
            do {
                int mask;
                // The mask repeats every 7 positions within a chunk, so positions 0 and 7 both use
                // 24.
                switch (index % 7) {
                    case 0:
                      mask = 24;
                      break;
                    case 1:
                      mask = 43;
                      break;
                    case 2:
                      mask = 110;
                      break;
                    case 3:
                      mask = 49;
                      break;
                    case 4:
                      mask = 36;
                      break;
                    case 5:
                      mask = 113;
                      break;
                    default:
                      mask = 51;
                }
                // Each character is XORed with key ^ mask; for example, at position 1 of the first
                // string the factor is 49 ^ 43 = 26.
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            // Interning makes equal entries share one String instance.
            decoded[count++] = new String(chars).intern();

            // Skips past the chunk, so offset now points at the next length prefix or at the end
            // of the string.
            offset += chunkLength;
            if (offset < packedLength) {
                chunkLength = packed.charAt(offset);
                continue;
            }
            // Both strings are used up, so the table is complete.
            if (secondPart) {
                break;
            }
            // The second string has its own first length and key, so the same position masks
            // combine with 48 instead of 49.
            packed = "O~*Dl5fZu?m_$z|t5dz\007L~-uf.z";
            packedLength = packed.length();
            chunkLength = '\u0013';
            offset = -1;
            key = 48;
            secondPart = true;
        }

        // From here on, code reads entries by fixed index, so their order must match the packed
        // data.
        messages = decoded;
        // The debug instance is looked up by a name taken from the table; every later use checks
        // it for null first.
        debug = Debug.getInstance(messages[45]);
        className = messages[6];
    }

    /**
     * Creates a key from a key label and its attributes.
     */
    public RSAPrivateHWKey(byte[] theKeyLabel, RSAKeyHWAttributes theKeyAttributes)
            throws InvalidKeyException {
        // Remember the key token bytes

        this.keyLabel = theKeyLabel.clone(); // label as bytes

        // Remember the key type & usage
        this.keyAttribs = new RSAKeyHWAttributes(theKeyAttributes.getKeyType(),
                theKeyAttributes.getKeyUsage());

        // A null label or null attributes fail with NullPointerException before this point. Only
        // DER writing failures are caught here and turned into InvalidKeyException.
        try {
            // algid is an inherited field, and encode() needs it set before it runs.
            algid = new com.ibm.security.x509.AlgIdRSA();

            com.ibm.security.util.DerValue[] elements = new com.ibm.security.util.DerValue[1];
            // The label is the only content of the key bits; the external token and the attributes
            // are not part of them.
            elements[0] = new com.ibm.security.util.DerValue(com.ibm.security.util.DerValue.tag_OctetString,
                    this.keyLabel);
            com.ibm.security.util.DerOutputStream out = new
                    com.ibm.security.util.DerOutputStream();
            out.putSequence(elements);
            // Fills the inherited key field with the SEQUENCE bytes; parseKeyBits expects exactly
            // this shape.
            this.key = out.toByteArray();
            // Must come after algid and key are set, since it works from both.
            encode();
        } catch (IOException e) {
            if (debug != null) {
                debug.exception(Debug.TYPE_PUBLIC, className, messages[48], e);
            }
            // The message is a fixed table prefix followed by the IOException's own message.
            throw new InvalidKeyException(messages[9] + e.getMessage());
        }
        if (debug != null) {
            debug.exit(Debug.TYPE_PUBLIC, className, messages[56]);
        }
    }

    /**
     * Creates a key from a key label, an optional external key token and the
     * key attributes.
     */
    RSAPrivateHWKey(byte[] theKeyLabel, byte[] externalToken, RSAKeyHWAttributes theKeyAttributes)
            throws InvalidKeyException {
        // Remember the key token bytes

        this.keyLabel = theKeyLabel.clone();
        // A null token is allowed and leaves the field null; a non-null token is cloned so the
        // caller's array stays separate.
        if (externalToken != null) {
            this.externalKeyToken = externalToken.clone();
        }
        // Remember the key type & usage
        this.keyAttribs = new RSAKeyHWAttributes(theKeyAttributes.getKeyType(),
                theKeyAttributes.getKeyUsage());

        // Uses the same encoding as the public constructor; the external token is kept only in its
        // field.
        try {
            algid = new com.ibm.security.x509.AlgIdRSA();

            com.ibm.security.util.DerValue[] elements = new com.ibm.security.util.DerValue[1];
            elements[0] = new com.ibm.security.util.DerValue(com.ibm.security.util.DerValue.tag_OctetString, this.keyLabel);
            com.ibm.security.util.DerOutputStream out = new com.ibm.security.util.DerOutputStream();
            out.putSequence(elements);
            this.key = out.toByteArray();
            encode();
        } catch (IOException e) {
            if (debug != null) {
                debug.exception(Debug.TYPE_PUBLIC, className, messages[56], e);
            }
            throw new InvalidKeyException(messages[66] + e.getMessage());
        }
        if (debug != null) {
            debug.exit(Debug.TYPE_PUBLIC, className, messages[56]);
        }
    }

    /**
     * Creates a key from an encoded private key.
     */
    protected RSAPrivateHWKey(byte[] encoded)
            throws InvalidKeyException {
        if (debug != null) {
            debug.entry(Debug.TYPE_PUBLIC, className, messages[56], encoded);
        }
        try {
            // The input is read as a SEQUENCE whose third element is an OCTET STRING, which is the
            // privateKey position in a PKCS#8 PrivateKeyInfo.
            com.ibm.security.util.DerInputStream in =
                    new com.ibm.security.util.DerInputStream(encoded);
            // Fewer than three elements gives ArrayIndexOutOfBoundsException, which the generic
            // catch below turns into InvalidKeyException.
            com.ibm.security.util.DerValue[] elements = in.getSequence(encoded.length);

            byte[] tokenBytes = elements[2].getOctetString();

            com.ibm.security.util.DerInputStream rsa =
                    new com.ibm.security.util.DerInputStream(tokenBytes);
            // The OCTET STRING's content is parsed again as a SEQUENCE, and its element count
            // picks the spec built below.
            elements = rsa.getSequence(tokenBytes.length);

            RSAPrivateHWKey key = null;

            // Nine elements match the PKCS#1 RSAPrivateKey layout, which starts with a version;
            // elements[0] is skipped and the eight integers after it fill the CRT spec in order.
            // If RSAKeyFactory returns anything other than an RSAPrivateHWKey, the cast throws
            // ClassCastException, which is caught below.
            if (elements.length == 9) {
                /** Then assume a traditional encoding */
                java.security.spec.RSAPrivateCrtKeySpec keySpec =
                        new java.security.spec.RSAPrivateCrtKeySpec(elements[1].getInteger(),
                                elements[2].getInteger(),
                                elements[3].getInteger(),
                                elements[4].getInteger(),
                                elements[5].getInteger(),
                                elements[6].getInteger(),
                                elements[7].getInteger(),
                                elements[8].getInteger());

                /** The default factory is used here. */
                key = (RSAPrivateHWKey) (new RSAKeyFactory().engineGeneratePrivate(keySpec));
            }
            else if (elements.length == 2) {
                /** Then assume modulus and private exponent only */
                java.security.spec.RSAPrivateKeySpec keySpec =
                        new java.security.spec.RSAPrivateKeySpec(elements[0].getInteger(),
                                elements[1].getInteger());

                /** The default factory is used here. */
                key = (RSAPrivateHWKey) (new RSAKeyFactory().engineGeneratePrivate(keySpec));
            }
            else {
                // Any other count is logged together with the count.
                if (debug != null) {
                    debug.text(Debug.TYPE_PUBLIC, className, messages[56],
                               messages[54] + elements.length);
                }

                // Thrown inside the try, so the catch (Exception) below catches it and rethrows an
                // InvalidKeyException with a different message.
                throw new InvalidKeyException(messages[10]);
            }
            /** take over the state of the generated key */
            this.keyLabel = key.getToken();
            // The getters return clones, so this instance owns its own copies of the generated
            // key's arrays.
            this.externalKeyToken = key.getExternalKeyToken();
            this.keyAttribs =
                    new RSAKeyHWAttributes(key.getType(), key.getUsage());
            // The generated key's DER key bits become this key's key bits.
            this.key = key.getKeyBytes();
        } catch (IOException ie) {
            if (debug != null) {
                debug.exception(Debug.TYPE_PUBLIC, className, messages[56], ie);
            }
            // This catch must come before catch (Exception), since Java rejects a catch that a
            // broader one before it already covers.
            throw new InvalidKeyException(messages[15]);
        } catch (Exception ie) {
            if (debug != null) {
                debug.exception(Debug.TYPE_PUBLIC, className, messages[56], ie);
            }
            throw new InvalidKeyException(messages[37]);
        }
        if (debug != null) {
            debug.exit(Debug.TYPE_PUBLIC, className, messages[56]);
        }
    }

    /**
     * Returns the format name for the key type.
     */
    @Override
    public String getFormat() {
        if (debug != null) {
            debug.entry(Debug.TYPE_PUBLIC, className, messages[42]);
        }
        // getType() would also throw when destroyed; checking here first gives a log entry under
        // this method's name.
        if (true == isDestroyed()) {
            IllegalStateException ise = new IllegalStateException(messages[49]);
            if (debug
                    != null) {
                debug.exception(Debug.TYPE_PUBLIC, className, messages[76], ise);
            }

            throw ise;
        }
        String format = null;
        // The key type byte selects the format name: 0, 1 and 2 each have their own entry, and any
        // other value, such as 5, falls back to messages[52].
        switch (getType()) {
            case 0:
                format = messages[67];
                break;
            case 1:
                format = messages[53];
                break;
            case 2:
                format = messages[32];
                break;
            default:
                format = messages[52];
        }
        if (debug != null) {
            debug.exit(Debug.TYPE_PUBLIC, className, messages[76], format);

        }
        return format;
    }

    // Returns the key label as the encoded form of the key.
    @Override
public byte[] getEncoded() {
       if (debug != null) {
          debug.entry(debug.TYPE_PUBLIC, className, messages[72]);
       }

        // Throws before getToken(), which would run the same check again.
        if (true == isDestroyed()) {
            IllegalStateException ise = new IllegalStateException(messages[49]);
            if (debug
                    != null) {
                debug.exception(Debug.TYPE_PUBLIC, className, messages[33], ise);
            }

            throw ise;
        }

        // Returns a copy of the raw label, not the DER-wrapped key bits or the output of encode().
        byte[] encodedKeyMaterial = getToken();
       if (debug != null) {
          debug.exit(Debug.TYPE_PUBLIC, className, messages[33], encodedKeyMaterial);
       }

        return encodedKeyMaterial;
    }

    // Returns a copy of the key label
public byte[] getToken() {
       if (debug != null) {
          debug.entry(debug.TYPE_PUBLIC, className, messages[23]);
       }

        if (true == isDestroyed()) {
            IllegalStateException ise = new IllegalStateException(messages[49]);
            if (debug
                    != null) {
                debug.exception(Debug.TYPE_PUBLIC, className, messages[21], ise);
            }

            throw ise;
        }
       if (debug != null) {
          // The exit trace receives the stored label array itself, before the copy is made.
          debug.exit(debug.TYPE_PUBLIC, className, messages[21], this.keyLabel);
       }

        // Guards against a null label, so that case returns null instead of throwing
        // NullPointerException.
        if (this.keyLabel != null)
        {
            // Clone, so callers cannot change or zero the stored label.
            return this.keyLabel.clone();
        }
        else
        {
            return null;
        }
    }

    // Returns the label in a String format
public String getLabelString()
    throws InvalidKeyException {
     if (debug != null) {
        debug.entry(debug.TYPE_PUBLIC, className, messages[18]);
     }

        // Uses a different table message from the other destroyed-state checks.
        if (isDestroyed() == true) {
            IllegalStateException ise = new IllegalStateException(messages[68]);
            if (debug
                    != null) {
                debug.exception(Debug.TYPE_PUBLIC, className, messages[20], ise);
            }
            throw ise;
        }
        // Only type 0 keys can be turned into a text label; any other type gets
        // InvalidKeyException.
        if (getType() != 0) {
            InvalidKeyException iKe = new InvalidKeyException(messages[73]);
            if (debug != null) {
               debug.exception(Debug.TYPE_PUBLIC, className, messages[20], iKe);
               debug.exit(Debug.TYPE_PUBLIC, className, messages[20]);
            }
            throw iKe;
        }
        String label = null;

        // The label bytes are decoded with the charset held in ByteStringCodec.latin1Charset.
        label = new String(this.keyLabel, ByteStringCodec.latin1Charset);

       if (debug != null) {
          debug.exit(Debug.TYPE_PUBLIC, className, messages[20], label);
       }

        return label;
    }

    /**
     * Returns a copy of the external token, or null when none was stored.
     */
    public byte[] getExternalKeyToken() {
       if (debug != null) {
          debug.entry(debug.TYPE_PUBLIC, className, messages[28]);
       }

        if (true == isDestroyed()) {
            IllegalStateException ise = new IllegalStateException(messages[49]);
            if (debug
                    != null) {
                debug.exception(Debug.TYPE_PUBLIC, className, messages[77], ise);
            }
            throw ise;
        }
        if (debug != null) {
            debug.exit(Debug.TYPE_PUBLIC, className, messages[77], this.externalKeyToken);
        }
        // Clone, for the same reason as in getToken().
        if (this.externalKeyToken != null) {
            return this.externalKeyToken.clone();
        }
        else {
            return null;
        }
    }

    /**
     * Has no entry or exit trace, only the destroyed check.
     */
    public byte getType() {
        if (true == isDestroyed()) {
            IllegalStateException ise = new IllegalStateException(messages[49]);
            if (debug
                    != null) {
                debug.exception(Debug.TYPE_PUBLIC, className, messages[24], ise);
            }

            throw ise;
        }
        // Reads the attributes copy made at construction, so later changes to the caller's
        // attributes object do not show here.
        return this.keyAttribs.getKeyType();
    }

    public byte getUsage() {
        if (true == isDestroyed()) {
            IllegalStateException ise = new IllegalStateException(messages[49]);
            if (debug
                    != null) {
                debug.exception(Debug.TYPE_PUBLIC, className, messages[51], ise);
            }

            throw ise;
        }
        // The usage byte, with the same destroyed check as getType().
        return this.keyAttribs.getKeyUsage();
    }

    /**
     * Returns the modulus of the key. <b>Modulus not supported</b>.
     *
     * @return the modulus of the key. <b>Modulus not supported</b>.
     * @exception UnsupportedOperationException
     *                throw when operation is not supported.
     */
    @Override
public java.math.BigInteger getModulus()
            throws UnsupportedOperationException {
       if (debug != null) {
          debug.entry(debug.TYPE_PUBLIC, className, messages[29]);
          debug.text(Debug.TYPE_PUBLIC, className, messages[40],
                      messages[13]);
       }
       // This and the other RSA component getters never look at the destroyed flag, so they throw
       // UnsupportedOperationException even after destroy().
       throw new UnsupportedOperationException(messages[61]);
    }

    /**
     * Returns the private exponent of the key. <b>NOT supported</b>.
     *
     * @exception UnsupportedOperationException
     *                always thrown; the key material is kept in hardware.
     */

     @Override
     public java.math.BigInteger getPrivateExponent() {
       if (debug != null) {
          debug.entry(debug.TYPE_PUBLIC, className, messages[1]);
          debug.text(Debug.TYPE_PUBLIC, className, messages[7],
                      messages[8]);
       }
       // Throws before any state is read.
       throw new UnsupportedOperationException(messages[19]);
    }

    /**
     * Returns the public exponent of the key. <b>NOT supported</b>.
     *
     * @exception UnsupportedOperationException
     *                always thrown; the key material is kept in hardware.
     *
     */

    @Override
    public java.math.BigInteger getPublicExponent() {
       if (debug != null) {
          debug.entry(debug.TYPE_PUBLIC, className, messages[17]);
          debug.text(Debug.TYPE_PUBLIC, className, messages[64],
                      messages[22]);
       }
       // Like the other component getters, it always throws.
       throw new UnsupportedOperationException(messages[50]);
    }

    /**
     * Returns the prime P of the key. The return is <b>NOT supported</b>.
     *
     * @return the prime P of the key. The return is <b>NOT supported</b>.
     * @exception UnsupportedOperationException
     *                thrown when operation not supported.
     *
     */

       @Override
       public java.math.BigInteger getPrimeP() {
       if (debug != null) {
          debug.entry(debug.TYPE_PUBLIC, className, messages[46]);
          debug.text(Debug.TYPE_PUBLIC, className, messages[27],
                      messages[43]);
       }
       // A caller needing P must get it from outside this object.
       throw new UnsupportedOperationException(messages[69]);
    }

    /**
     * Returns the prime Q of the key. The return is <b>NOT supported</b>.
     *
     * @return the prime Q of the key. The return is <b>NOT supported</b>.
     * @exception UnsupportedOperationException
     *                thrown when operation not supported.
     *
     */

       @Override
       public java.math.BigInteger getPrimeQ() {
       if (debug != null) {
          debug.entry(debug.TYPE_PUBLIC, className, messages[55]);
          debug.text(Debug.TYPE_PUBLIC, className, messages[75],
                      messages[26]);
       }

       // Throws without any destroyed-state check.
       throw new UnsupportedOperationException(messages[11]);
    }

    /**
     * Returns the PrimeExponentP for the private RSA key. <b>Not supported</b>.
     *
     * @return the PrimeExponentP for the private RSA key. <b>Not
     *         supported</b>.
     *
     */

       @Override
       public java.math.BigInteger getPrimeExponentP() {
       if (debug != null) {
          debug.entry(debug.TYPE_PUBLIC, className, messages[4]);
          debug.text(Debug.TYPE_PUBLIC, className, messages[65],
                      messages[59]);
       }
       // Always throws.
       throw new UnsupportedOperationException(messages[31]);
    }

    /**
     * Returns the PrimeExponentQ for the private RSA key. <b>Not supported</b>.
     *
     * @return the PrimeExponentQ for the private RSA key. <b>Not
     *         supported</b>.
     *
     */

       @Override
       public java.math.BigInteger getPrimeExponentQ() {
       if (debug != null) {
          debug.entry(debug.TYPE_PUBLIC, className, messages[57]);
          debug.text(Debug.TYPE_PUBLIC, className, messages[63],
                      messages[14]);
       }
         // Always throws.
         throw new UnsupportedOperationException(messages[35]);
    }

    /**
     * Returns the CRT Coefficient for the private RSA key. <b>Not supported</b>
     *
     * @return the CRT Coefficient for the private RSA key. <b>Not
     *         supported</b>
     *
     */

       @Override
       public java.math.BigInteger getCrtCoefficient() {
       if (debug != null) {
          debug.entry(debug.TYPE_PUBLIC, className, messages[25]);
          debug.text(Debug.TYPE_PUBLIC, className, messages[30],
                      messages[36]);
       }
       // Always throws, the last of the RSA component getters.
       throw new UnsupportedOperationException(messages[34]);
    }

    /**
     * Returns a description of the key followed by its encoded key label.
     *
     * @return the description of the key.
     */

    @Override
public String toString() {
       if (debug != null) {
          debug.entry(debug.TYPE_PUBLIC, className, messages[58]);
       }

        // Unlike Object.toString, printing a destroyed key throws IllegalStateException.
        if (true == isDestroyed()) {
            IllegalStateException ise = new IllegalStateException(messages[49]);
            if (debug
                    != null) {
                debug.exception(Debug.TYPE_PUBLIC, className, messages[60], ise);
            }

            throw ise;
        }
        String theMessage = null;

        // Security.getProvider returns null for a name that is not installed, so the first
        // description is used if either provider named in the table is registered.
        if ((Security.getProvider(messages[38]) != null) || (Security.getProvider(messages[12]) != null)) {

            theMessage = new String(messages[39]);
        }
        else {
            theMessage = new String(messages[44]);
        }
       if (debug != null) {
          debug.exit(Debug.TYPE_PUBLIC, className, messages[60]);

       }

        /**
         * Encode the key label in a readable form.
         */
        String encodedLabel = new Base64Encoder().encodeBuffer(this.keyLabel);

        // The description is followed by a separator entry, the Base64 form of the raw label and a
        // newline.
        return theMessage + messages[16] + encodedLabel + "\n";
    }

    // Reads the key label back from the encoded key bits.
protected void parseKeyBits() throws IOException {
     if (debug != null) {
        debug.entry(debug.TYPE_PUBLIC, className, messages[41]);
     }

        // Reading the bits into a destroyed key is rejected before the key field is touched.
        if (true == isDestroyed()) {
            IllegalStateException ise = new IllegalStateException(messages[49]);
            if (debug
                    != null) {
                debug.exception(Debug.TYPE_PUBLIC, className, messages[2], ise);
            }
            throw ise;
        }
        try {
            // The inherited key field must hold a SEQUENCE whose content starts with the label's
            // OCTET STRING, as the constructors write it.
            com.ibm.security.util.DerValue encodedKey = new com.ibm.security.util.DerValue(key);
            // Retrieve label from the token bytes
            this.keyLabel = encodedKey.getData().getOctetString();
            // Any bytes after the OCTET STRING make the key bits invalid.
            if (encodedKey.getData().available() != 0)
                throw new IOException(messages[74]);
       }
        catch (Exception exception) {
           if (debug != null) {
              debug.exception(Debug.TYPE_PUBLIC, className, messages[2],
                               exception);
           }

            // Every failure, including the one above, becomes a new IOException with only the
            // message kept; the original is not attached as its cause.
            throw new IOException(exception.getMessage());
        }

       if (debug != null) {
          debug.exit(Debug.TYPE_PUBLIC, className, messages[2]);
       }

    }

    /**
     * Deletes the PKDS entry identified by the key label.
     *
     * @exception InvalidKeyException
     *                Thrown if the key is not of type 0.
     */

    public void deletePKDSEntry() throws InvalidKeyException {
       if (debug != null) {
          debug.entry(debug.TYPE_PUBLIC, className, messages[47]);
       }

       // A destroyed key has no label to delete.
       if (true == isDestroyed()) {
          IllegalStateException ise = new IllegalStateException(messages[49]);
          if (debug
              != null) {
             debug.exception(Debug.TYPE_PUBLIC, className, messages[3], ise);

          }
          throw ise;
       }
       // Only type 0 keys, the same ones that have a text label, can be deleted.
       if (getType() != 0) {
          InvalidKeyException iKe = new InvalidKeyException(messages[71]);
          if (debug != null) {
             debug.exception(Debug.TYPE_PUBLIC, className, messages[3], iKe);
             debug.exit(Debug.TYPE_PUBLIC, className, messages[3]);
          }
          throw iKe;
       }
       byte[] token = getToken();
       // Labels of up to 64 bytes pass; a 65-byte label throws RuntimeException.
       if (token.length > 64) {
          RuntimeException re = new RuntimeException(messages[0]);
          if (debug != null) {
             debug.exception(Debug.TYPE_PUBLIC, className, messages[3], re);
             debug.exit(Debug.TYPE_PUBLIC, className, messages[3]);
          }
          throw re;
       }
       // The deletion is passed to KeyPairUtils with a copy of the label; this object is not
       // destroyed or changed afterwards.
       KeyPairUtils.deletePKDSEntry(token);

       if (debug != null) {
          debug.exit(Debug.TYPE_PUBLIC, className, messages[3]);
       }
    }

    // For Destroyable implementation
    @Override
public void destroy() throws DestroyFailedException {
     if (debug != null) {
        debug.entry(debug.TYPE_PUBLIC, className, messages[78]);
     }

        //
        // Zero out the key label.
        if (null != this.keyLabel) {
            // Zeroes the array in place; clones already handed out by getToken() are separate
            // arrays and keep their bytes.
            for (int i = 0; i < this.keyLabel.length; i++) {
                this.keyLabel[i] = 0;
            }

            // After this, getToken() could not return the label even without the destroyed check.
            this.keyLabel = null;
           if (debug != null) {
              debug.text(Debug.TYPE_PUBLIC, className, messages[78],
                          messages[62]);
           }
        }
        //
        // Zero out the external key token if it exists.
        if (null != this.externalKeyToken) {
            // Zeroed the same way as the label.
            for (int i = 0; i < this.externalKeyToken.length; i++) {
                this.externalKeyToken[i] = 0;
            }

            this.externalKeyToken = null;
           if (debug != null) {
              debug.text(Debug.TYPE_PUBLIC, className, messages[78],
                          messages[70]);
           }
        }
        // Set last; calling destroy() again is harmless, because both arrays are already null and
        // the flag stays true.
        this.hasBeenDestroyed = true;
       if (debug != null) {
          debug.exit(Debug.TYPE_PUBLIC, className, messages[78]);
       }

    }

    // For Destroyable implementation
    @Override
public boolean isDestroyed() {
       // Only an exit trace is written; most accessors call this first, so each of those calls
       // leaves a trace line.
       if (debug != null) {
          debug.exit(debug.TYPE_PUBLIC, className, messages[5],
                      "" + this.hasBeenDestroyed);
       }

        // Reads the flag without any checks, so it works after destroy().
        return this.hasBeenDestroyed;
    }

}
