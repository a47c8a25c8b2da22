/*
 * Holds the 8-byte DES initialization vector behind a JCA AlgorithmParameters object. The IV can
 * come in as an IvParameterSpec or as a DER OCTET STRING, and goes back out as a spec, a DER
 * encoding or text. A static initializer fills the message table used for trace labels and
 * exception texts, then sets up the optional tracer. Each trace call is guarded by a null check on
 * debug. The iv field is set only by the engineInit methods and read by the getters, so it stays
 * null until an init succeeds.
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

public final class DESParameters extends AlgorithmParametersSpi {
    /**
     * Eight bytes once set. The spec init stores a clone, while the DER init stores the array that
     * came out of the decoder.
     */
    private byte[] iv;
    private static Debug debug;
    private static String debugSourceName;
    /**
     * Indexed table filled by the static initializer. Each method picks its trace labels and
     * exception texts from it by position.
     */
    private static final String[] messages;

    static {
        // Decodes the message table from two packed parts, each holding length-prefixed XOR-masked chunks
        String[] table = new String[20];
        // count moves on once per decoded chunk across both parts, so the chunks land in the table
        // in order.
        int count = 0;
        String packed = "\024#.L\0128o\037$=\012\024#.L\0128o\037$=\032$#(G\0108\006\005\"iC\0153BQ9!@D>J\020>:\037D\012{mi\005D4PKG\022\007\031)>W'\036g\020\024#.L\0128a\0249\014K\0072B\024)\016\024#.L\0128r\036\036=W\0153A";
        int packedLength = "\024#.L\0128o\037$=\012\024#.L\0128o\037$=\032$#(G\0108\006\005\"iC\0153BQ9!@D>J\020>:\037D\012{mi\005D4PKG\022\007\031)>W'\036g\020\024#.L\0128a\0249\014K\0072B\024)\016\024#.L\0128r\036\036=W\0153A".length();
        // Only the first chunk's length is fixed here. Each later length is read from the
        // character that follows the previous chunk.
        char chunkLength = '\n';
        // Starting at -1 lets the pre-increment land on 0. A 10-char chunk then covers positions 0
        // to 9, the length character sits at 10, and the next chunk starts at 11.
        int offset = -1;
        int key = 67;
        boolean lastPart = false;
        while (true) {
            ++offset;
            char[] chars = packed.substring(offset, offset + chunkLength).toCharArray();
            int index = 0;
            do {
                // The mask cycles over seven values by position within the chunk and is XORed with
                // the part's key. For example, index 8 gives 8 % 7 = 1, mask 14, and 67 ^ 14 = 77
                // under the first key.
                int mask = switch (index % 7) {
                    case 0 -> 50;
                    case 1 -> 14;
                    case 2 -> 10;
                    case 3 -> 102;
                    case 4 -> 39;
                    case 5 -> 30;
                    default -> 101;
                };
                chars[index] = (char)(chars[index] ^ (key ^ mask));
                ++index;
            } while (index < chars.length);
            table[count++] = new String(chars).intern();
            offset += chunkLength;
            // If characters remain, the one at offset holds the next chunk's length, and the
            // ++offset at the loop top steps past it.
            if (offset < packedLength) {
                chunkLength = packed.charAt(offset);
                continue;
            }
            // After the second part is used up the loop ends. Otherwise it switches to the second
            // part with its own first length (37) and key (9), and resets offset to -1.
            if (lastPart) {
                break;
            }
            packed = "rib\037^e\003Kuj\016ZrLKfq\016Cr\030^u#\034^r\017Raj\014Oc\005Ti-XhnAGu\001\025dq\026^c\003\025og\030\\T/z)s\035Aa\005_bqAjR?kfq\016Cr\030^up\037~\177w\035O7\010ZsbOOq\030^u#\033FrL^i`\000Jr\010\033NU\002f\015\026^id\006@r+^sS\016\\v\001^sf\035}g\011X\020^id\006@r+^sF\001Mx\010^c\034rQ#\037Oe\037RidOKe\036Tu9OKo\030If#\013Oc\015\026^id\006@r+^sS\016\\v\001^sf\035}g\011X\033~i`\000Jr\010\033NUO@x\030\033?#\015Wc\011H'o\000@p\023rQ#\001AcL\003'a\026Zr\037\033kl\001I\016^id\006@r8TTw\035Gy\013.ibr\032Kd\030^c#\034^r\017\033do\016]dLRt#\001AcLZi#&XG\015Ifn\012Zr\036hwf\014!Qfu\016V9\017I~s\033A9\037Kb`Aga<Zub\002Kc\011ITs\012M";
            packedLength = "rib\037^e\003Kuj\016ZrLKfq\016Cr\030^u#\034^r\017Raj\014Oc\005Ti-XhnAGu\001\025dq\026^c\003\025og\030\\T/z)s\035Aa\005_bqAjR?kfq\016Cr\030^up\037~\177w\035O7\010ZsbOOq\030^u#\033FrL^i`\000Jr\010\033NU\002f\015\026^id\006@r+^sS\016\\v\001^sf\035}g\011X\020^id\006@r+^sF\001Mx\010^c\034rQ#\037Oe\037RidOKe\036Tu9OKo\030If#\013Oc\015\026^id\006@r+^sS\016\\v\001^sf\035}g\011X\033~i`\000Jr\010\033NUO@x\030\033?#\015Wc\011H'o\000@p\023rQ#\001AcL\003'a\026Zr\037\033kl\001I\016^id\006@r8TTw\035Gy\013.ibr\032Kd\030^c#\034^r\017\033do\016]dLRt#\001AcLZi#&XG\015Ifn\012Zr\036hwf\014!Qfu\016V9\017I~s\033A9\037Kb`Aga<Zub\002Kc\011ITs\012M".length();
            chunkLength = '%';
            offset = -1;
            key = 9;
            lastPart = true;
        }
        messages = table;
        // The code treats a null tracer as tracing off.
        debug = Debug.getInstance(table[4]);
        debugSourceName = table[8];
    }

    @Override
    protected void engineInit(AlgorithmParameterSpec paramSpec) throws InvalidParameterSpecException {
        if (debug != null) {
            debug.entry(Debug.TYPE_FINE, debugSourceName, messages[1], paramSpec);
        }
        if (!(paramSpec instanceof IvParameterSpec)) {
            if (debug != null) {
                debug.text(Debug.TYPE_PUBLIC, debugSourceName, messages[1], messages[7]);
            }
            throw new InvalidParameterSpecException(messages[7]);
        }
        byte[] ivBytes = ((IvParameterSpec)paramSpec).getIV();
        if (ivBytes.length != 8) {
            if (debug != null) {
                debug.text(Debug.TYPE_PUBLIC, debugSourceName, messages[1], messages[16]);
            }
            throw new InvalidParameterSpecException(messages[16]);
        }
        this.iv = ivBytes.clone();
        if (debug != null) {
            debug.exit(Debug.TYPE_FINE, debugSourceName, messages[1]);
        }
    }

    @Override
    protected void engineInit(byte[] params) throws IOException {
        if (debug != null) {
            debug.entry(Debug.TYPE_FINE, debugSourceName, messages[0], params);
        }
        DerInputStream derInputStream = null;
        try {
            derInputStream = new DerInputStream(params);
        }
        catch (ArrayIndexOutOfBoundsException arrayIndexOutOfBoundsException) {
            if (debug != null) {
                debug.exception(Debug.TYPE_PUBLIC, debugSourceName, messages[1], arrayIndexOutOfBoundsException);
            }
            throw new IOException(arrayIndexOutOfBoundsException.getMessage());
        }
        params = derInputStream.getOctetString();
        if (derInputStream.available() != 0) {
            if (debug != null) {
                debug.text(Debug.TYPE_PUBLIC, debugSourceName, messages[1], messages[9]);
            }
            throw new IOException(messages[13]);
        }
        if (params.length != 8) {
            if (debug != null) {
                debug.text(Debug.TYPE_PUBLIC, debugSourceName, messages[1], messages[15]);
            }
            throw new IOException(messages[16]);
        }
        this.iv = params;
        if (debug != null) {
            debug.exit(Debug.TYPE_FINE, debugSourceName, messages[1]);
        }
    }

    @Override
    protected void engineInit(byte[] params, String format) throws IOException {
        if (debug != null) {
            debug.entry(Debug.TYPE_FINE, debugSourceName, messages[1], params, format);
        }
        this.engineInit(params);
        if (debug != null) {
            debug.exit(Debug.TYPE_FINE, debugSourceName, messages[1]);
        }
    }

    @Override
    protected AlgorithmParameterSpec engineGetParameterSpec(Class clazz) throws InvalidParameterSpecException {
        if (debug != null) {
            debug.entry(Debug.TYPE_FINE, debugSourceName, messages[11], clazz);
        }
        try {
            Class ivSpecClass = Class.forName(messages[19]);
            if (ivSpecClass.isAssignableFrom(clazz)) {
                if (debug != null) {
                    // This spec is built only for the trace output; the caller gets a separate
                    // one.
                    debug.exit(Debug.TYPE_FINE, debugSourceName, messages[14], new IvParameterSpec(this.iv));
                }
                return new IvParameterSpec(this.iv);
            }
            if (debug != null) {
                debug.text(Debug.TYPE_PUBLIC, debugSourceName, messages[14], messages[18]);
            }
            throw new InvalidParameterSpecException(messages[7]);
        }
        catch (ClassNotFoundException classNotFoundException) {
            if (debug != null) {
                debug.exception(Debug.TYPE_PUBLIC, debugSourceName, messages[14], classNotFoundException);
            }
            throw new InvalidParameterSpecException(messages[2] + classNotFoundException.getMessage());
        }
    }

    @Override
    protected byte[] engineGetEncoded() throws IOException {
        if (debug != null) {
            debug.entry(Debug.TYPE_FINE, debugSourceName, messages[5]);
        }
        DerOutputStream derOutputStream = new DerOutputStream();
        derOutputStream.putOctetString(this.iv);
        if (debug != null) {
            debug.exit(Debug.TYPE_FINE, debugSourceName, messages[12], derOutputStream.toByteArray());
        }
        return derOutputStream.toByteArray();
    }

    @Override
    protected byte[] engineGetEncoded(String format) throws IOException {
        if (debug != null) {
            debug.entry(Debug.TYPE_FINE, debugSourceName, messages[12], format);
            debug.exit(Debug.TYPE_FINE, debugSourceName, messages[12], this.engineGetEncoded());
        }
        return this.engineGetEncoded();
    }

    @Override
    protected String engineToString() {
        String text = messages[3];
        if (debug != null) {
            debug.entry(Debug.TYPE_FINE, debugSourceName, messages[17]);
        }
        Base64Encoder encoder = new Base64Encoder();
        text = text + encoder.encodeBuffer(this.iv);
        text = text + messages[10];
        if (debug != null) {
            debug.exit(Debug.TYPE_FINE, debugSourceName, messages[6], text);
        }
        return text;
    }
}
