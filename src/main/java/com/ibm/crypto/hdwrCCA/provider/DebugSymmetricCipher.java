/*
 * Wraps another SymmetricCipher and forwards key setup and block encryption to it, writing entry,
 * exit and text trace records through a shared Debug instance whenever one exists.
 * setEmbeddedCipher must run first, because it stores the delegate and caches the delegate's block
 * size. The encrypt and decrypt loops then cut each request into single blocks of that cached
 * size. All trace names and messages come from the static lookupStrings table, which the static
 * initializer builds once when the class loads.
 */
package com.ibm.crypto.hdwrCCA.provider;

import com.ibm.misc.Debug;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.IllegalBlockSizeException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.RC2ParameterSpec;
import javax.crypto.spec.RC5ParameterSpec;

class DebugSymmetricCipher extends SymmetricCipher {

    /**
     * Stays null until setEmbeddedCipher accepts a cipher, and every forwarding method except
     * getBlockSize dereferences it without a check.
     */
    private SymmetricCipher delegate;
    /**
     * This initializer runs before the static block further down, so the Debug instance assigned
     * there is not overwritten with null afterwards.
     */
    private static Debug debug = null;
    private static String debugName;
    /**
     * Block size cached when the delegate is set; it is the step used by the encrypt and decrypt
     * loops, and it stays -1 until a delegate is accepted.
     */
    private int blockSize;

    DebugSymmetricCipher() {
        delegate = null;
        blockSize = -1;
    }

    /**
     * Accepts the cipher only when it is non-null and reports a positive block size, and stores
     * that size in blockSize as a side effect of the test.
     */
    void setEmbeddedCipher(SymmetricCipher cipher)
            throws NoSuchAlgorithmException {
        if (debug != null) {
            debug.entry(Debug.TYPE_PUBLIC, debugName, lookupStrings[12],
                    cipher);
        }
        // The assignment sits inside the condition, so a rejected cipher with a non-positive size
        // still overwrites blockSize while delegate keeps its previous value.
        if (cipher != null && (blockSize = cipher.getBlockSize()) > 0) {
            delegate = cipher;
            if (debug != null) {
                debug.exit(Debug.TYPE_PUBLIC, debugName, lookupStrings[0]);
            }
            return;
        }
        if (debug != null) {
            debug.text(Debug.TYPE_PUBLIC, debugName, lookupStrings[0], lookupStrings[2]);
        }
        // Reached for a null cipher or a block size of zero or less.
        throw new NoSuchAlgorithmException(lookupStrings[4]);
    }

    @Override
    int getBlockSize() {
        if (debug != null) {
            debug.entry(Debug.TYPE_PUBLIC, debugName, lookupStrings[16]);
        }
        // With no delegate the method reports -1, the same sentinel the constructor puts into
        // blockSize.
        if (delegate == null) {
            if (debug != null) {
                debug.exit(Debug.TYPE_PUBLIC, debugName, lookupStrings[3], -1);
            }
            return -1;
        }
        if (debug != null) {
            // Asks the delegate again rather than returning the cached blockSize, so the traced
            // value and the returned value both reflect the delegate's current answer.
            debug.exit(Debug.TYPE_PUBLIC, debugName, lookupStrings[3], delegate.getBlockSize());
        }
        return delegate.getBlockSize();
    }

    @Override
    void initKey(Key key)
            throws InvalidKeyException {
        if (debug != null) {
            debug.entry(Debug.TYPE_PUBLIC, debugName, lookupStrings[7], key);
        }
        delegate.initKey(key);
        if (debug != null) {
            debug.exit(Debug.TYPE_PUBLIC, debugName, lookupStrings[1]);
        }
    }

    @Override
    void initKeyAndParams(Key key, AlgorithmParameterSpec spec)
            throws InvalidKeyException, InvalidAlgorithmParameterException {
        if (debug != null) {
            debug.entry(Debug.TYPE_PUBLIC, debugName, lookupStrings[1], key,
                    spec);
        }
        // RC5 and RC2 specs carry parameters the delegate needs, so they are passed through whole.
        if (spec != null && (spec instanceof RC5ParameterSpec)) {
            delegate.initKeyAndParams(key, spec);
        } else if (spec != null && (spec instanceof RC2ParameterSpec)) {
            delegate.initKeyAndParams(key, spec);
        } else if (spec != null && (spec instanceof IvParameterSpec)) {
            // For an IV spec only the key reaches the delegate and the IV itself is dropped, which
            // matches getIV returning null.
            delegate.initKey(key);
        } else {
            if (debug != null) {
                debug.text(Debug.TYPE_PUBLIC, debugName, lookupStrings[1],
                        lookupStrings[14]);
            }
            // A null spec or any other spec type ends here, after a trace message.
            throw new InvalidAlgorithmParameterException(lookupStrings[15]);
        }
        if (debug != null) {
            debug.exit(Debug.TYPE_PUBLIC, debugName, lookupStrings[1]);
        }
    }

    @Override
    void encrypt(byte input[], int inOffset, int inLen, byte output[], int outOffset)
            throws IllegalBlockSizeException {
        // implement using delegate's fixed block size version.

        int inEnd = inOffset + inLen;
        if (debug != null) {

            Object[] params = {input, new Integer(inOffset), new Integer(inLen),
                output, new Integer(outOffset)};

            debug.entry(Debug.TYPE_PUBLIC, debugName, lookupStrings[5], params);
        }

        // Walks the input one block at a time; with blockSize 8 and inLen 24 the delegate is
        // called at input offsets 0, 8 and 16, and inLen 0 makes no call at all.
        while (inOffset < inEnd) {
            delegate.encrypt(
                    input, inOffset, blockSize, output, outOffset);
            // Input and output advance together, so block n of the output lines up with block n of
            // the input.
            inOffset += blockSize;
            outOffset += blockSize;
        }


        if (debug != null) {
            debug.exit(Debug.TYPE_PUBLIC, debugName, lookupStrings[17]);
        }
    }

    @Override
    void decrypt(byte input[], int inOffset, int inLen, byte output[], int outOffset)
            throws IllegalBlockSizeException {
        int inEnd = inOffset + inLen;
        if (debug != null) {
            Object[] params = {input, new Integer(inOffset), new Integer(inLen),
                output, new Integer(outOffset)};

            debug.entry(Debug.TYPE_PUBLIC, debugName, lookupStrings[10], params);
        }
        // Same block-by-block walk as encrypt, using the cached blockSize as the step.
        while (inOffset < inEnd) {
            delegate.decrypt(input, inOffset, blockSize,
                    output, outOffset);
            inOffset += blockSize;
            outOffset += blockSize;
        }
        if (debug != null) {
            debug.exit(Debug.TYPE_PUBLIC, debugName, lookupStrings[11]);
        }
    }

    @Override
    byte[] getIV() {
        if (debug != null) {
            debug.entry(Debug.TYPE_PUBLIC, debugName, lookupStrings[8]);
            // No IV is ever kept, so the exit trace and the return value are both null.
            debug.exit(Debug.TYPE_PUBLIC, debugName, lookupStrings[13], null);
        }
        return null;
    }
    /**
     * Holds the 18 trace strings; it is filled only once the static block has decoded both encoded
     * texts.
     */
    private static final String lookupStrings[];

    // Decodes the lookup strings from their encoded chunks.
    static {
        String strings[] = new String[18];
        int offset = 0;
        // Each chunk's length is stored as the single char that follows the chunk, and the first
        // chunk's length comes from increment instead.
        String encoded = "b~me\014o\002u\177|D\"d\027y~k\007xupT*h\036$rriH\004\177Gxh9N\024a\0131tk\000\003a\010rp9S\010w\0021y|L\016zG \014v~mb\015b\004zHpZ\004\030_t9V\000a\016u;zI\021e\002c;mOAh\012s~}\007tuzR\030}\023\007y\177nR\"N&\007xupT*h\036\005v~mi74rtt\016\010o\012?xkY\021y\010?s}W\023N$P5iR\016{\016u~k\016%h\005d|JY\014`\002eipC\"d\027y~k\007u~zR\030}\023\007u~zR\030}\023\021b~me\014o\002u\177|D\"d\027y~k\005v~mi7-azkA\014h\023tij\000\000\177\0021ulL\015-\010c;vFAl\0111nwS\024}\027~imE\005-\014xu}<AzkA\014h\023tij\000\014x\024e;{EAl\0111Rop\000\177\006|~mE\023^\027tx5\0003NU1tk\0003NR1kxR\000`\002e~kS";
        int encodedLength = "b~me\014o\002u\177|D\"d\027y~k\007xupT*h\036$rriH\004\177Gxh9N\024a\0131tk\000\003a\010rp9S\010w\0021y|L\016zG \014v~mb\015b\004zHpZ\004\030_t9V\000a\016u;zI\021e\002c;mOAh\012s~}\007tuzR\030}\023\007y\177nR\"N&\007xupT*h\036\005v~mi74rtt\016\010o\012?xkY\021y\010?s}W\023N$P5iR\016{\016u~k\016%h\005d|JY\014`\002eipC\"d\027y~k\007u~zR\030}\023\007u~zR\030}\023\021b~me\014o\002u\177|D\"d\027y~k\005v~mi7-azkA\014h\023tij\000\000\177\0021ulL\015-\010c;vFAl\0111nwS\024}\027~imE\005-\014xu}<AzkA\014h\023tij\000\014x\024e;{EAl\0111Rop\000\177\006|~mE\023^\027tx5\0003NU1tk\0003NR1kxR\000`\002e~kS".length();
        // Length of the first chunk; each later length is read from the char after the chunk
        // before it.
        char increment = '\u0011';
        int position = -1;
        outer:
        while (true) {
            // Mask used for the first encoded text; the second text uses a different one, set near
            // the end of the loop.
            int mask = 64;
            position++;
            String chunk = encoded.substring(position, position + increment);
            int mode = -1;
            while (true) {
                char chars[] = chunk.toCharArray();
                int index = 0;
                do {
                    int key;
                    // The key cycles with period 7 over each chunk's char positions, restarting at
                    // position 0 for every chunk.
                    switch (index % 7) {
                        case 0:
                            key = 81;
                            break;

                        case 1:
                            key = 91;
                            break;

                        case 2:
                            key = 89;
                            break;

                        case 3:
                            key = 96;
                            break;

                        case 4:
                            key = 33;
                            break;

                        case 5:
                            key = 77;
                            break;

                        default:
                            key = 39;
                            break;
                    }
                    // Each char is XORed with mask XOR key, so the same mask and key pair would
                    // turn a decoded char back into the encoded one.
                    chars[index] = (char) (chars[index] ^ (mask ^ key));
                    index++;
                } while (index < chars.length);

                // Interning lets equal decoded strings share one String instance.
                String processedString = (new String(chars)).intern();
                switch (mode) {
                    case 0:
                        strings[offset++] = processedString;
                        // Mode 0 is the second encoded text; when its end is reached the table is
                        // complete.
                        if ((position += increment) < encodedLength) {
                            increment = encoded.charAt(position);
                            break;
                        }
                        // Publishes the table only after every entry is filled, and only then
                        // looks up the Debug instance, whose name is one of the entries.
                        lookupStrings = strings;
                        debug = Debug.getInstance(lookupStrings[6]);
                        debugName = lookupStrings[9];
                        break outer;

                    default:
                        strings[offset++] = processedString;
                        if ((position += increment) < encodedLength) {
                            increment = encoded.charAt(position);
                            continue outer;
                        }
                        // After the first text runs out, decoding moves to a second encoded text
                        // with its own first chunk length and mask.
                        encoded = "bjyv\031v\020n\\dN\020\007`anF\014i\007";
                        encodedLength = "bjyv\031v\020n\\dN\020\007`anF\014i\007".length();
                        increment = '\f';
                        position = -1;
                        break;
                }
                // Second-text mask; mode 0 marks every later pass so that reaching the end
                // publishes the table.
                mask = 84;
                position++;
                chunk = encoded.substring(position, position + increment);
                mode = 0;
            }
        }
    }
}
