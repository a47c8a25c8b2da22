/*
 * Generates elliptic-curve key pairs through the KeyPairGeneratorSpi contract. An initialize call
 * records the curve type, key size, optional hardware key attributes and label. generateKeyPair
 * hands these to a fresh KeyPairUtils, which builds a key token, generates it and converts it to a
 * KeyPair. With no initialize call, generation uses 256 bits, the NISTPRIME curve type and no
 * attributes or label. All diagnostic and exception text comes from a table built in the static
 * initializer, and each debug call is guarded by a null check on the shared Debug instance.
 */
package com.ibm.crypto.hdwrCCA.provider;

import com.ibm.misc.Debug;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidParameterException;
import java.security.KeyPair;
import java.security.KeyPairGeneratorSpi;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.ECParameterSpec;
import java.security.spec.InvalidParameterSpecException;

public final class ECKeyPairGenerator extends KeyPairGeneratorSpi {
    /**
     * Bit size handed to KeyPairUtils; it comes from the requested size, the hardware spec, the
     * field size or the curve name, depending on which initialize path ran.
     */
    private int keySize = 256;
    /**
     * Null means generateKeyPair substitutes default attributes; only the ECHWKeyParameterSpec
     * path keeps caller-supplied values.
     */
    private ECHWKeyAttributes attributes = null;
    /**
     * Optional label passed through to KeyPairUtils; every initialize path except the
     * ECHWKeyParameterSpec one clears it.
     */
    private String label = null;

    private ECNamedCurve.CurveType curveType = ECNamedCurve.CurveType.NISTPRIME;

    /**
     * May stay null after initialize, because generateKeyPair creates a SecureRandom on first use.
     */
    private java.security.SecureRandom random = null;

    @Override
    public void initialize(int keySize, java.security.SecureRandom random) throws InvalidParameterException {
        String curveName;
        if (debug != null) {
            debug.entry(Debug.TYPE_FINE, className, strings[7], Integer.valueOf(keySize), random);
        }

        // Only key sizes that map to a named curve are accepted, and the curve type is then
        // derived from that name rather than taken from the caller.
        if ((curveName = ECNamedCurve.getCurveNameForKeySize(keySize)) == null) {
            InvalidParameterException e = new InvalidParameterException(strings[4]);
            if (debug != null) {
                debug.exception(Debug.TYPE_PUBLIC, className, strings[7], e);
                debug.exit(Debug.TYPE_FINE, className, strings[7]);
            }
            throw e;
        }

        this.random = random;
        this.curveType = ECNamedCurve.getCurveType(curveName);
        this.keySize = keySize;
        // Resetting attributes and label means a size-based initialize discards anything an
        // earlier spec-based call set.
        this.attributes = null;
        this.label = null;

        if (debug != null) {
            debug.exit(Debug.TYPE_FINE, className, strings[7]);
        }
    }

    @Override
    public void initialize(AlgorithmParameterSpec algorithmParameterSpec, java.security.SecureRandom random)
            throws InvalidAlgorithmParameterException {
        if (debug != null) {
            debug.entry(Debug.TYPE_FINE, className, strings[8], algorithmParameterSpec,
                    random);
        }

        // Three spec types are accepted; any other, including null, fails every instanceof test
        // and ends in the final else with an InvalidAlgorithmParameterException.
        if (algorithmParameterSpec instanceof ECHWKeyParameterSpec) {
            ECHWKeyParameterSpec ecHWSpec = (ECHWKeyParameterSpec) algorithmParameterSpec;

            ECGenParameterSpec genParam = null;

            try {
                // The hardware spec carries its curve as an embedded ECGenParameterSpec; a failure
                // to extract it is wrapped, so callers see only InvalidAlgorithmParameterException
                // with the original cause attached.
                genParam = ecHWSpec.getParameterSpec(ECGenParameterSpec.class);
            } catch (InvalidParameterSpecException e) {
                InvalidAlgorithmParameterException iape = new InvalidAlgorithmParameterException(
                        strings[12], e);
                if (debug != null) {
                    debug.exception(Debug.TYPE_PUBLIC, className, strings[7], e);
                    debug.exception(Debug.TYPE_PUBLIC, className, strings[7], iape);
                    debug.exit(Debug.TYPE_FINE, className, strings[7]);
                }
                throw iape;
            }

            curveType = ECNamedCurve.getCurveType(genParam.getName());

            if (curveType == null) {
                InvalidAlgorithmParameterException e = new InvalidAlgorithmParameterException(
                        strings[5]);
                if (debug != null) {
                    debug.exception(Debug.TYPE_PUBLIC, className, strings[7], e);
                    debug.exit(Debug.TYPE_FINE, className, strings[7]);
                }
                throw e;
            }

            // On this path the key size is taken directly from the spec rather than from the
            // curve, and the attributes and label are kept so they reach KeyPairUtils.
            keySize = ecHWSpec.getKeySize();
            attributes = ecHWSpec.getAttributes();
            label = ecHWSpec.getLabel();

            if (debug != null) {
                StringBuilder msg = new StringBuilder();
                msg.append(strings[1]);
                msg.append(keySize);
                msg.append(strings[9]);
                msg.append(label);
                debug.text(Debug.TYPE_PUBLIC, className, strings[7], msg.toString());
            }
        } else if (algorithmParameterSpec instanceof ECParameterSpec) {
            ECParameterSpec ecSpec = (ECParameterSpec) algorithmParameterSpec;

            // Explicit domain parameters must match a curve that ECNamedCurve can name; otherwise
            // the spec is rejected.
            String curveName = ECNamedCurve.getCurveName(ecSpec);

            if (curveName == null) {
                InvalidAlgorithmParameterException e = new InvalidAlgorithmParameterException(
                        strings[2]);
                if (debug != null) {
                    debug.exception(Debug.TYPE_PUBLIC, className, strings[7], e);
                    debug.exit(Debug.TYPE_FINE, className, strings[7]);
                }
                throw e;
            }

            curveType = ECNamedCurve.getCurveType(curveName);

            if (curveType == null) {
                InvalidAlgorithmParameterException e = new InvalidAlgorithmParameterException(
                        strings[2]);
                if (debug != null) {
                    debug.exception(Debug.TYPE_PUBLIC, className, strings[7], e);
                    debug.exit(Debug.TYPE_FINE, className, strings[7]);
                }
                throw e;
            }

            // The key size is the bit length of the curve's underlying field, for example 256 for
            // a curve over a 256-bit prime field.
            keySize = ecSpec.getCurve().getField().getFieldSize();
            attributes = null;
            label = null;

            if (debug != null) {
                StringBuilder msg = new StringBuilder();
                msg.append(strings[6]);
                msg.append(keySize);
                debug.text(Debug.TYPE_PUBLIC, className, strings[7], msg.toString());
            }
        } else if (algorithmParameterSpec instanceof ECGenParameterSpec) {
            ECGenParameterSpec genParam = (ECGenParameterSpec) algorithmParameterSpec;

            curveType = ECNamedCurve.getCurveType(genParam.getName());
            keySize = ECNamedCurve.getKeySize(genParam.getName());
            attributes = null;
            label = null;

            if (debug != null) {
                StringBuilder msg = new StringBuilder();
                msg.append(strings[6]);
                msg.append(keySize);
                debug.text(Debug.TYPE_PUBLIC, className, strings[7], msg.toString());
            }

            // The name is rejected when either lookup yields no curve type or a size of zero or
            // less.
            if ((curveType == null) || (keySize <= 0)) {
                InvalidAlgorithmParameterException e = new InvalidAlgorithmParameterException(
                        strings[2]);
                if (debug != null) {
                    debug.exception(Debug.TYPE_PUBLIC, className, strings[7], e);
                    debug.exit(Debug.TYPE_FINE, className, strings[7]);
                }
                throw e;
            }
        } else {
            InvalidAlgorithmParameterException e = new InvalidAlgorithmParameterException(
                    strings[3]);
            if (debug != null) {
                debug.exception(Debug.TYPE_PUBLIC, className, strings[7], e);
                debug.exit(Debug.TYPE_FINE, className, strings[7]);
            }
            throw e;
        }

        // The random source is stored only after the spec has passed its checks.
        this.random = random;

        if (debug != null) {
            debug.exit(Debug.TYPE_FINE, className, strings[7]);
        }
    }
    @Override
    public KeyPair generateKeyPair() {
        if (debug != null) {
            debug.entry(Debug.TYPE_FINE, className, strings[0]);
        }

        // Creating the generator lazily lets callers pass null to initialize.
        if (random == null) {
            random = new java.security.SecureRandom();
        }

        // The defaults are stored in the field, so later calls reuse the same attributes until
        // initialize runs again.
        if (attributes == null) {
            attributes = new ECHWKeyAttributes((byte) 2, ECHWKeyAttributes.DEFAULT_USAGE);
        }

        // A new helper for each call means no generation state carries over between key pairs.
        KeyPairUtils keyPairUtils = new KeyPairUtils();

        keyPairUtils.initialize(curveType, keySize, random, attributes, label);

        // The token is first built with a null argument, then generated, and only the generated
        // token is converted into the returned KeyPair.
        KeyPair result = keyPairUtils.toKeyPair(keyPairUtils.generateKeyToken(keyPairUtils.buildKeyToken(null)));

        if (debug != null) {
            debug.exit(Debug.TYPE_FINE, className, strings[13], result);
        }
        return result;
    }

    /**
     * Stays null when Debug.getInstance returns null, which switches off all tracing in this
     * class.
     */
    private static Debug debug;
    private static String className;

    /**
     * Fourteen entries serve as trace text, exception messages, the debug component name and the
     * class name; code refers to them by fixed index, so the order of the segments in the encoded
     * blocks must not change.
     */
    private static final String[] strings;
    static {
        // Decodes the string table: length-prefixed segments, each XORed with a block key and a 7-value mask
        String[] decoded = new String[14];
        // Number of entries written so far; the segments of both blocks together must total
        // exactly fourteen, or the store into decoded goes out of bounds.
        int count = 0;
        String encoded = "I$*\0266Y1K\012!\012\024Y,\\\012E$= -B \016|d6{/7\0064H*\\5!\027d}\006\016\"1\0012]\177\016/+\007dYe@ )\026 \030&[32\026dL-Ka'\0226\\eE/+\0047\\{/7\0064H*\\5!\027dH$\\ )\0260]7\01624\026'\002eA/(\012d}\006f\026\017\026=h$\\ )\0260]7}1!\020h\030\000m\021%\001%U Z$6 4]&\016.6S\001{\002K/\024\0226Y(K5!\001\027H M4{/7\0064H*\\5!\027d}\006\016*!\012dK,T$~S*We@ )\026 \030&[32\026dW#\0165,\0220\0306G;!Iz)!S'M7X$d\034\"\0301F$d6\007p\022e$=#%J$C$0\0266k5K\"d\0327\030+A5d\022dV$C$ S'M7X$d\007,]eM 6\027dS+A67\024m46\005!\0306G;!S-VeL(0\000~\030\012G/-\007-Y)G;!\012G/-\007-Y)G;!\012\002a(\022&])\016|d\007F%3\001\007{\0042M.)]-Z(\000\"6\0124L*\000) \0046{\006oo4\001+N,J$6]\001{\016K8\024\022-J\002K/!\001%L*\\";
        int encodedLength = "I$*\0266Y1K\012!\012\024Y,\\\012E$= -B \016|d6{/7\0064H*\\5!\027d}\006\016\"1\0012]\177\016/+\007dYe@ )\026 \030&[32\026dL-Ka'\0226\\eE/+\0047\\{/7\0064H*\\5!\027dH$\\ )\0260]7\01624\026'\002eA/(\012d}\006f\026\017\026=h$\\ )\0260]7}1!\020h\030\000m\021%\001%U Z$6 4]&\016.6S\001{\002K/\024\0226Y(K5!\001\027H M4{/7\0064H*\\5!\027d}\006\016*!\012dK,T$~S*We@ )\026 \030&[32\026dW#\0165,\0220\0306G;!Iz)!S'M7X$d\034\"\0301F$d6\007p\022e$=#%J$C$0\0266k5K\"d\0327\030+A5d\022dV$C$ S'M7X$d\007,]eM 6\027dS+A67\024m46\005!\0306G;!S-VeL(0\000~\030\012G/-\007-Y)G;!\012G/-\007-Y)G;!\012\002a(\022&])\016|d\007F%3\001\007{\0042M.)]-Z(\000\"6\0124L*\000) \0046{\006oo4\001+N,J$6]\001{\016K8\024\022-J\002K/!\001%L*\\"
                .length();
        // Length of the first segment in the first block; each later length is read from the
        // character that follows the previous segment.
        int segmentLength = 15;
        // Block key, combined with the positional mask for each character.
        int key = 8;
        boolean secondBlock = false;
        // Starting at -1 lets the increment at the top of the loop land on 0 for the first segment
        // and step over the length character for each later one.
        int index = -1;

        while (true) {
            index++;
            // In the first block the first segment covers characters 0 to 14; index then becomes
            // 15, the character there gives the next length, and the next pass starts at 16.
            char[] chars = encoded.substring(index, index + segmentLength).toCharArray();
            int i = 0;
            do {
                int mask;
                // The mask depends on the position inside the segment, because i restarts at zero
                // for each one; for example, the first character of each first-block segment is
                // XORed with 8 ^ 38 = 46.
                switch (i % 7) {
                    case 0:
                        mask = 38;
                        break;
                    case 1:
                        mask = 73;
                        break;
                    case 2:
                        mask = 76;
                        break;
                    case 3:
                        mask = 123;
                        break;
                    case 4:
                        mask = 76;
                        break;
                    case 5:
                        mask = 48;
                        break;
                    default:
                        mask = 77;
                        break;
                }
                chars[i] = (char) (chars[i] ^ (key ^ mask));
                i++;
            } while (i < chars.length);
            // Interning makes each entry the same instance as any equal string literal.
            decoded[count++] = new String(chars).intern();

            index += segmentLength;
            // The length character is read only while characters remain, so charAt never runs past
            // the end of the block.
            if (index < encodedLength) {
                segmentLength = encoded.charAt(index);
                continue;
            }
            // When the first block runs out, the second block is loaded with its own starting
            // length and key; when the second runs out, the loop ends.
            if (secondBlock) {
                break;
            }
            encoded = "9w=o^&y\031H|X|\014y\003}oym\004\177Wqs\012i\011yWsxS=\022l\022{\017\020}sOo\000h\022SxSM\000u\005";
            encodedLength = "9w=o^&y\031H|X|\014y\003}oym\004\177Wqs\012i\011yWsxS=\022l\022{\017\020}sOo\000h\022SxSM\000u\005"
                    .length();
            segmentLength = 37;
            index = -1;
            key = 81;
            secondBlock = true;
        }

        strings = decoded;
        // The Debug instance and className both depend on the finished table, so they are assigned
        // only after decoding completes.
        debug = Debug.getInstance(strings[10]);
        className = strings[11];
    }
}
