/*
 * Holds the 8-byte initialization vector for Triple-DES as an AlgorithmParametersSpi, filled
 * either from an IvParameterSpec or from a DER OCTET STRING and read back as a spec, a DER
 * encoding or a text form. A static initializer first rebuilds a table of strings that every
 * method uses for messages, trace method names and a class name. Any engineInit must run before
 * the getters, since they all read the iv field it sets. Tracing through Debug happens only when a
 * Debug instance was obtained.
 */
package com.ibm.crypto.hdwrCCA.provider;

import com.ibm.misc.Debug;
import com.ibm.security.util.DerInputStream;
import com.ibm.security.util.DerOutputStream;

import java.io.IOException;
import java.security.AlgorithmParametersSpi;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidParameterSpecException;

import javax.crypto.spec.IvParameterSpec;

final public class DESedeParameters extends AlgorithmParametersSpi {
    /**
     * Filled once by the static initializer and indexed by position in every method; an index
     * change here must match every use below.
     */
    private static final String[] strings;

    private static String className;
    /**
     * Null when Debug.getInstance returns null; every trace call is guarded by a null check, so
     * tracing is optional.
     */
    private static Debug debug;

    /**
     * Stays null until one of the engineInit overloads succeeds; both overloads only store an
     * array of exactly 8 bytes.
     */
    private byte[] iv;

    static {
        String[] strs = new String[19];
        int si = 0;
        // The string table is stored in two encoded segments, each XORed
        // with its own mask; every part is prefixed by its length.
        String encoded = "\0217\"\015&v<\033\0121\026!}\017\030=\017e\010-}\017\0001e\015;3\006\033-e\\hq\021\000<60\0276(J!q\005Z:7\0358g\007Z1!\023:P+5w5\026'e\001\020<7J\014V;\021= 4)a\011\031<1\001:`\002)S\020\0217\"\015&v/\021-\000\012+|\014\021=\032!7$\006$vH\0006e\002!}\014T--\001hp\004\025*6^h\012\0217\"\015&v!\03201\026\0217\"\015&v/\021-\025\005:r\005\021- \026\033c\015\027\012\0217\"\015&v!\03201\034=\017e\024)a\033\0357\"D-a\032\033+\177D-k\034\0068e\000)g\011\016\0217\"\015&v<\033\0121\026!}\017\007\034=2\026\013P).&<4\021-`\034\021=e\0278v\013T:)\005;`H\035*e\012'gH\0257e->C\011\0068(\001<v\032') \007\026\0217\"\015&v/\021-\025\005:r\005\021- \026\033c\015\027!\03683\0050=\013\006 5\020'=\033\004<&J\001e8\025+$\011-g\015\006\0125\001+%=7$\0248a\007\004+,\005<vH\00487\005%v\034\021+e\0278v\013\035?,\007)g\001\0337\012~yeDhz\036NS\036";
        int len = encoded.length();
        // Length of the first part only; every later part takes its length from the character just
        // before it.
        int partLength = 14;
        // Starts at -1 so that the increment at the loop head lands on index 0, and later steps
        // past each length character.
        int i = -1;
        int mask = 31;
        boolean secondSegment = false;
        while (true) {
            i++;
            char[] chars = encoded.substring(i, i + partLength).toCharArray();
            int index = 0;
            do {
                int key;
                // The XOR key repeats every seven characters, so index 7 uses the same key as
                // index 0.
                switch (index % 7) {
                    case 0 :
                        key = 107;
                        break;
                    case 1 :
                        key = 70;
                        break;
                    case 2 :
                        key = 90;
                        break;
                    case 3 :
                        key = 123;
                        break;
                    case 4 :
                        key = 87;
                        break;
                    case 5 :
                        key = 12;
                        break;
                    default :
                        key = 119;
                }
                // Key and segment mask are combined first; for the first segment at index 0 the
                // factor is 107 ^ 31 = 116.
                chars[index] = (char) (chars[index] ^ (mask ^ key));
                index++;
            } while (index < chars.length);
            // Parts are stored in the order they appear, which fixes the index each method uses.
            strs[si++] = new String(chars).intern();
            i += partLength;
            // i now points at the length character of the next part; that character is read as the
            // next part's length and is skipped by the increment at the loop head.
            if (i < len) {
                partLength = encoded.charAt(i);
                continue;
            }
            if (secondSegment) {
                break;
            }
            // Once the first segment is used up, decoding restarts on a second segment with its
            // own mask and a first part of 19 characters.
            encoded = "kY3\\q1\036\032/qKj M\002c|\\y\020Gat[p yG{V\\}*ZGk";
            len = encoded.length();
            partLength = 19;
            i = -1;
            mask = 73;
            secondSegment = true;
        }
        strings = strs;
        // The Debug instance and class name come from fixed table entries and are shared by all
        // instances.
        debug = Debug.getInstance(strings[11]);
        className = strings[2];
    }

    /**
     * Accepts only an IvParameterSpec; any other spec type is rejected before the IV is read.
     */
    protected void engineInit(AlgorithmParameterSpec paramSpec)
                      throws InvalidParameterSpecException {
        byte[] initvec = null;

        try {
            if (debug != null) {
                debug.entry(Debug.TYPE_FINE, className, strings[8],
			    paramSpec);
            }

            if ((paramSpec instanceof IvParameterSpec) == false) {
                if (debug != null) {
                    debug.text(Debug.TYPE_PUBLIC, className, strings[6],
                               strings[15]);
                }
                throw new InvalidParameterSpecException(strings[15]);
            }

            initvec = ((IvParameterSpec) paramSpec).getIV();
            // Triple-DES works on 8-byte blocks, so an IV of any other length is refused and iv
            // keeps its earlier value.
            if (initvec.length != 8) {
                if (debug != null) {
                    debug.text(Debug.TYPE_PUBLIC, className, strings[6],
                               strings[1]);
                }
                throw new InvalidParameterSpecException(strings[17]);
            }

            // Stores a copy of the array returned by getIV.
            this.iv = initvec.clone();

            if (debug != null) {
                debug.exit(Debug.TYPE_FINE, className, strings[6]);
            }
        } catch (InvalidParameterSpecException e) {
            throw e;
        }
    }

    /**
     * Expects the whole input to be one DER OCTET STRING holding the IV.
     */
    protected void engineInit(byte[] params) throws IOException {
        byte[] initvec = null;

        try {
            if (debug != null) {
                debug.entry(Debug.TYPE_FINE, className, strings[6], params);
            }

            // Parse the DER-encoded IV
            DerInputStream parameters = null;

            try {
                parameters = new DerInputStream(params);
            } catch (ArrayIndexOutOfBoundsException e) {
                if (debug != null) {
                    debug.exception(Debug.TYPE_PUBLIC, className,
				    strings[6], e);
                }
                throw new IOException(e.getMessage());
            }

            initvec = parameters.getOctetString();

            // Bytes left after the OCTET STRING mean the input was more than one value, so it is
            // rejected.
            if (parameters.available() != 0) {
                throw new IOException(strings[9]);
            }

            if (initvec.length != 8) {
                if (debug != null) {
                    debug.text(Debug.TYPE_PUBLIC, className, strings[6],
                               strings[17]);
                }
                throw new IOException(strings[17]);
            }

            // The parsed array is stored without copying it.
            iv = initvec;

            if (debug != null) {
                debug.exit(Debug.TYPE_FINE, className, strings[6]);
            }
        } catch (IOException e) {
            throw e;
        }
    }

    /**
     * decodingMethod is only traced; the bytes are always parsed as DER by the single-argument
     * overload.
     */
    protected void engineInit(byte[] params, String decodingMethod)
                       throws IOException {
        try {
            if (debug != null) {
                debug.entry(Debug.TYPE_FINE, className, strings[6], params,
			    decodingMethod);
            }

            //
            // decodingMethod ignored, assuming ASN.1.
            //
            engineInit(params);

            if (debug != null) {
                debug.exit(Debug.TYPE_FINE, className, strings[6]);
            }
        } catch (IOException e) {
            throw e;
        }
    }

    /**
     * Returns a new IvParameterSpec over iv when the requested class passes the assignability
     * check against the class named by a table entry; otherwise it throws.
     */
    protected AlgorithmParameterSpec
                engineGetParameterSpec(Class paramSpec)
                        throws InvalidParameterSpecException {
        try {
            if (debug != null) {
                debug.entry(Debug.TYPE_FINE, className, strings[7],
			    paramSpec);
            }

            try {
                // If that class cannot be loaded, the ClassNotFoundException is turned into an
                // InvalidParameterSpecException whose message ends with the loader's message.
                Class ivClass = Class.forName(strings[14]);

                if (ivClass.isAssignableFrom(paramSpec)) {
                    if (debug != null) {
                        debug.exit(Debug.TYPE_FINE, className, strings[13],
                                   new IvParameterSpec(iv));
                    }
                    return new IvParameterSpec(iv);
                }

                if (debug != null) {
                    debug.text(Debug.TYPE_PUBLIC, className, strings[13],
                               strings[12]);
                }
                throw new InvalidParameterSpecException(strings[15]);
            } catch (ClassNotFoundException e) {
                if (debug != null) {
                    debug.exception(Debug.TYPE_PUBLIC, className,
				    strings[13], e);
                }

                throw new InvalidParameterSpecException(strings[5]
					    + e.getMessage());
            }
        } catch (InvalidParameterSpecException e) {
            throw e;
        }
    }

    /**
     * Writes iv as a single DER OCTET STRING, so an 8-byte IV encodes to 10 bytes: tag 0x04,
     * length 0x08, then the IV. This is the form the byte-array engineInit reads back.
     */
    protected byte[] engineGetEncoded() throws IOException {
        try {
            if (debug != null) {
                debug.entry(Debug.TYPE_FINE, className, strings[4]);
            }

            DerOutputStream out = new DerOutputStream();

            out.putOctetString(iv);

            if (debug != null) {
                debug.exit(Debug.TYPE_FINE, className, strings[4],
			   out.toByteArray());
            }
            return out.toByteArray();
        } catch (IOException e) {
            throw e;
        }
    }

    /**
     * encodingMethod is only traced; the result matches engineGetEncoded().
     */
    protected byte[] engineGetEncoded(String encodingMethod)
                              throws IOException {
        try {
            if (debug != null) {
                debug.entry(Debug.TYPE_FINE, className, strings[18],
			    encodingMethod);
            }

            byte[] encoding = engineGetEncoded();

            if (debug != null) {
                debug.exit(Debug.TYPE_FINE, className, strings[4],
			   encoding);
            }
            return encoding;
        } catch (IOException e) {
            throw e;
        }
    }

    /**
     * Builds the text as a fixed prefix from the table, then the encodeBuffer output of a
     * Base64Encoder for the IV, then a fixed suffix.
     */
    protected String engineToString() {
        String retval = strings[16];

        try {
            if (debug != null) {
                debug.entry(Debug.TYPE_FINE, className, strings[10]);
            }

            Base64Encoder encoder = new Base64Encoder();

            retval = retval + encoder.encodeBuffer(iv);

            retval = retval + strings[3];

            if (debug != null) {
                debug.exit(Debug.TYPE_FINE, className, strings[0], retval);
            }
            return retval;
        } catch (ArrayIndexOutOfBoundsException e) {
            throw e;
        }
    }
}
