/*
 * Turns a JCA elliptic-curve public and private key spec pair into a hardware key token, and reads
 * an EC public key back out of a token. buildKeyToken packs an 8-byte header, the private value
 * and the encoded public point into one key-values buffer, then encryptBlob passes it with a
 * usage-dependent rule array to HIKM.CSNDPKBJ. parsePublicKey sends a token through decryptBlob,
 * which uses HIKM.CSNDPKXJ, and then reads the curve type, curve size and point at fixed offsets
 * of the result. All methods share the static string table, trace objects and buffer size set up
 * in the static initializer. Scratch buffers are overwritten with byte 32 once their contents have
 * been copied or used.
 */
package com.ibm.crypto.hdwrCCA.provider;

import com.ibm.misc.Debug;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.security.InvalidKeyException;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPoint;
import java.security.spec.ECPrivateKeySpec;
import java.security.spec.ECPublicKeySpec;
import java.security.spec.InvalidParameterSpecException;

/**
 * A static-only helper: the private constructor blocks instances, and all state lives in static
 * fields set once at class load.
 */
final class KeyBlobCodec {

    /**
     * Null when tracing is off. Every trace call is guarded by a null check on this field.
     */
    private static Debug debug;
    private static String className;
    /**
     * Created only when debug is non-null, so any use of it must stay inside a debug guard or it
     * throws NullPointerException.
     */
    private static Base64Encoder encoder;
    /**
     * Set to 3500 or 2500 at class load, depending on a hardware capability. It sizes the
     * key-values scratch buffer and both HIKM output buffers, so a token or key-values block
     * larger than this cannot be built or extracted.
     */
    private static final int keyBlockSize;
    /**
     * Message and trace text looked up by index. It is filled in the static initializer before any
     * other static field that depends on it is set.
     */
    private static final String strings[];

    private KeyBlobCodec() {
    }

    /**
     * Builds the token from both specs. Both specs must be non-null or a NullPointerException is
     * thrown. keyAttributes must also be non-null because its usage is read without a check. The
     * curve comes from the public spec's parameters only. The result is whatever the CSNDPKBJ call
     * returns, trimmed to its reported length.
     */
    static byte[] buildKeyToken(
                                ECPublicKeySpec publicKeySpec,
                                ECPrivateKeySpec privateKeySpec,
                                ECHWKeyAttributes keyAttributes)
      {
        if (debug != null)
        {
            debug.entry(Debug.TYPE_PUBLIC, className, strings[34], new Object[] {
                publicKeySpec, privateKeySpec, keyAttributes
            });
        }

        if (publicKeySpec == null || privateKeySpec == null)
        {
            NullPointerException nullPointerException = new NullPointerException(strings[69]);
            if (debug != null)
            {
                debug.exception(Debug.TYPE_PUBLIC, className, strings[41], nullPointerException);
                debug.exit(Debug.TYPE_PUBLIC, className, strings[41]);
            }
            throw nullPointerException;
        }
        // The rule count given to the build call is 2, whatever rule array the switch below picks.
        hikmNativeInteger ruleCount = new hikmNativeInteger(2);
        // Any header, private value and point written below must fit in keyBlockSize bytes, or
        // System.arraycopy throws.
        byte keyValues[] = new byte[keyBlockSize];
        hikmNativeInteger keyValuesLength = new hikmNativeInteger(0);
        ECParameterSpec params = publicKeySpec.getParams();
        int fieldSize = params.getCurve().getField().getFieldSize();
        // The curve name is resolved from the parameters, and the type code written into the
        // header is derived from that name.
        String curveName = ECNamedCurve.getCurveName(params);
        ECNamedCurve.CurveType curveType = ECNamedCurve.getCurveType(curveName);
        if (debug != null)
        {
            debug.text(Debug.TYPE_PUBLIC, className, strings[41], strings[77] + curveName + strings[6] + fieldSize + strings[50] + curveType);
        }
        byte ruleArray[];
        // Usage 3 and usage 4 each pick their own rule text. Usage 4 also requires ECC
        // Diffie-Hellman support and throws InternalError without it. Any other value falls back
        // according to ECHWKeyAttributes.DEFAULT_USAGE.
        switch (keyAttributes.getKeyUsage())
        {
        case 3:
            ruleArray = ByteStringCodec.encodeString(strings[88]);
            break;

        case 4:
            if (!HardwareCapabilities.isECCDiffieHellmanSupported())
            {
                InternalError internalError = new InternalError(strings[16]);
                if (debug != null)
                {
                    debug.exception(Debug.TYPE_PUBLIC, className, strings[41], internalError);
                    debug.exit(Debug.TYPE_PUBLIC, className, strings[41]);
                }
                throw internalError;
            }
            ruleArray = ByteStringCodec.encodeString(strings[51]);
            break;

        default:
            // This compares a constant, so for unrecognised usages the fallback rule is the same
            // for every key, not chosen per key.
            if (ECHWKeyAttributes.DEFAULT_USAGE == 3)
            {
                ruleArray = ByteStringCodec.encodeString(strings[55]);
            } else
            {
                ruleArray = ByteStringCodec.encodeString(strings[78]);
            }
            break;
        }
        if (debug != null)
        {
            debug.text(Debug.TYPE_PUBLIC, className, strings[41], strings[13] + new String(ruleArray));
        }
        // The key-values layout is: offset 0 curve type, offset 2 field size, offset 4 private
        // value length, offset 6 point length, each a big-endian two-byte field. The private value
        // starts at 8 and the point follows it.
        int offset = 0;
        // ByteBuffer is big-endian by default, so the curve type code ends up as the high byte and
        // zero as the low byte. For example, code 0x01 gives the short 0x0100, which is written as
        // bytes 01 00.
        ByteBuffer buffer = ByteBuffer.allocate(2);
        buffer.put(curveType.getCode());
        buffer.put((byte)0);
        writeShort(buffer.getShort(0), keyValues, offset);
        offset += 2;
        // For example, a 256-bit field is written as 01 00 and a 521-bit field as 02 09.
        writeShort((short)fieldSize, keyValues, offset);
        offset += 2;
        // A positive BigInteger's toByteArray can start with a 0x00 sign byte. For example, a
        // 32-byte scalar with its top bit set comes back as 33 bytes. Stripping removes that byte
        // and any other leading zeros, so the length field records the minimal length. At least
        // one byte always remains.
        byte privateValue[] = stripLeadingZeros(privateKeySpec.getS().toByteArray());
        writeShort((short)privateValue.length, keyValues, offset);
        offset += 2;
        ECPoint point = publicKeySpec.getW();
        byte encodedPoint[];
        try
        {
            // An IOException from encoding the point is rethrown unchecked, so callers see a
            // RuntimeException rather than a checked exception.
            encodedPoint = ECParameters.encodePoint(point, params.getCurve());
        }
        catch(IOException ioException)
        {
            RuntimeException runtimeException = new RuntimeException(strings[7], ioException);
            if (debug != null)
            {
                debug.exception(Debug.TYPE_PUBLIC, className, strings[41], ioException);
                debug.exception(Debug.TYPE_PUBLIC, className, strings[41], runtimeException);
                debug.exit(Debug.TYPE_PUBLIC, className, strings[41]);
            }
            throw runtimeException;
        }
        writeShort((short)encodedPoint.length, keyValues, offset);
        offset += 2;
        // The private value must be copied before the point, because the point's offset depends on
        // the private value's length.
        System.arraycopy(privateValue, 0, keyValues, offset, privateValue.length);
        offset += privateValue.length;
        System.arraycopy(encodedPoint, 0, keyValues, offset, encodedPoint.length);
        offset += encodedPoint.length;
        // The final offset is the exact number of bytes used. For example, a 32-byte private value
        // and a 65-byte point give 8 + 32 + 65 = 105.
        keyValuesLength.setValue(offset);
        // The offset is always at least 9, so resizeArray always makes a new exact-length copy and
        // overwrites the whole keyValues scratch buffer.
        byte keyData[] = resizeArray(keyValues, keyValuesLength.getValue());
        byte token[] = encryptBlob(ruleArray, ruleCount, keyData, keyValuesLength);
        // After the token is built, the exact-length copy holding the private value is overwritten
        // too.
        fillArray(keyData, (byte)32);
        if (debug != null)
        {
            debug.exit(Debug.TYPE_PUBLIC, className, strings[41], token);
        }
        return token;
    }

    /**
     * Extracts a token through decryptBlob and rebuilds the public key from it. Bytes 8 and 9 of
     * the extracted token must be 33 and 0. The curve type code is read at 16, the curve size at
     * 18-19, the point length at 20-21, and the encoded point from 22. A bad marker, an unknown
     * curve, an undecodable point or rejected parameters each raise InvalidKeyException.
     */
    static ECPublicKey parsePublicKey(byte keyToken[])
        throws InvalidKeyException
    {
        if (debug != null)
        {
            debug.entry(Debug.TYPE_PUBLIC, className, strings[10], keyToken);
        }
        byte publicToken[] = decryptBlob(keyToken);
        // Java bytes are signed, but 33 and 0 are both in the positive range, so a plain
        // comparison is enough.
        if (publicToken[8] != 33 || publicToken[9] != 0)
        {
            String message = strings[56] + publicToken[8] + strings[87] + publicToken[9];
            InvalidKeyException invalidKeyException = new InvalidKeyException(message);
            if (debug != null)
            {
                debug.exception(Debug.TYPE_PUBLIC, className, strings[72], invalidKeyException);
                debug.exit(Debug.TYPE_PUBLIC, className, strings[72]);
            }
            throw invalidKeyException;
        }
        ECNamedCurve.CurveType curveType = ECNamedCurve.CurveType.fromCode(publicToken[16]);
        if (debug != null)
        {
            debug.text(Debug.TYPE_PUBLIC, className, strings[72], strings[59] + curveType);
        }
        // The two bytes are read big-endian. For example, 02 09 gives a curve size of 521.
        ByteBuffer buffer = ByteBuffer.allocate(2);
        buffer.put(publicToken[18]).put(publicToken[19]);
        short curveSize = buffer.getShort(0);
        if (debug != null)
        {
            debug.text(Debug.TYPE_PUBLIC, className, strings[72], strings[47] + curveSize);
        }
        ByteBuffer lengthBuffer = ByteBuffer.allocate(2);
        lengthBuffer.put(publicToken[20]).put(publicToken[21]);
        short pointLength = lengthBuffer.getShort(0);
        if (debug != null)
        {
            debug.text(Debug.TYPE_PUBLIC, className, strings[72], strings[73] + pointLength);
        }
        // The point length must lie between 0 and the extracted token length minus 22, or the
        // allocation or the copy throws.
        byte encodedPoint[] = new byte[pointLength];
        System.arraycopy(publicToken, 22, encodedPoint, 0, pointLength);
        // A null result means the type and size pair is not a known named curve.
        ECParameterSpec parameterSpec = ECNamedCurve.getParameterSpec(curveType, curveSize);
        if (parameterSpec == null)
        {
            String message = strings[81] + curveType + strings[25] + curveSize;
            InvalidKeyException invalidKeyException = new InvalidKeyException(message);
            if (debug != null)
            {
                debug.exception(Debug.TYPE_PUBLIC, className, strings[72], invalidKeyException);
                debug.exit(Debug.TYPE_PUBLIC, className, strings[72]);
            }
            throw invalidKeyException;
        }
        ECPoint point;
        try
        {
            point = ECParameters.decodePoint(encodedPoint, parameterSpec.getCurve());
        }
        catch(IOException ioException)
        {
            // The debug branch also traces the raw point bytes in base64, so a point that fails to
            // decode can be inspected.
            InvalidKeyException invalidKeyException = new InvalidKeyException(strings[60], ioException);
            if (debug != null)
            {
                debug.text(Debug.TYPE_PUBLIC, className, strings[72], strings[14] + encoder.encodeBuffer(encodedPoint));
                debug.exception(Debug.TYPE_PUBLIC, className, strings[72], ioException);
                debug.exception(Debug.TYPE_PUBLIC, className, strings[72], invalidKeyException);
                debug.exit(Debug.TYPE_PUBLIC, className, strings[72]);
            }
            throw invalidKeyException;
        }
        ECPublicKey publicKey;
        try
        {
            // The whole extracted token is handed to the key together with the point and the curve
            // parameters.
            publicKey = new ECPublicKey(publicToken, point, parameterSpec);
        }
        catch(InvalidParameterSpecException invalidParameterSpecException)
        {
            InvalidKeyException invalidKeyException = new InvalidKeyException(strings[26], invalidParameterSpecException);
            if (debug != null)
            {
                debug.exception(Debug.TYPE_PUBLIC, className, strings[72], invalidParameterSpecException);
                debug.exception(Debug.TYPE_PUBLIC, className, strings[72], invalidKeyException);
                debug.exit(Debug.TYPE_PUBLIC, className, strings[72]);
            }
            throw invalidKeyException;
        }
        if (debug != null)
        {
            debug.exit(Debug.TYPE_PUBLIC, className, strings[72], publicKey);
        }
        return publicKey;
    }

    /**
     * Builds a token through HIKM.CSNDPKBJ. Only the rule array, rule count and key values are
     * filled in. Every other optional input is an empty array with a zero length. The output
     * buffer holds keyBlockSize bytes, and tokenLength is read back after the call as the number
     * of bytes to keep. An IllegalArgumentException from the call becomes a RuntimeException. A
     * nonzero return code becomes a JCECCARuntimeException that carries the return and reason
     * codes.
     */
    private static byte[] encryptBlob(byte ruleArray[], hikmNativeInteger ruleCount, byte keyValues[], hikmNativeInteger keyValuesLength)
    {
        if (debug != null)
        {
            debug.entry(Debug.TYPE_PUBLIC, className, strings[76], new Object[] {
                ruleArray, ruleCount, keyValues, keyValuesLength
            });
        }
        HIKM hikm = new HIKM();
        byte userData[] = new byte[0];
        byte derivationData[] = new byte[0];
        byte reserved3[] = new byte[0];
        byte reserved4[] = new byte[0];
        byte reserved5[] = new byte[0];
        byte privateKeyName[] = new byte[0];
        byte exitData[] = new byte[0];
        byte token[] = new byte[keyBlockSize];
        hikmNativeInteger returnCode = new hikmNativeInteger(0);
        hikmNativeInteger reasonCode = new hikmNativeInteger(0);
        hikmNativeInteger userDataLength = new hikmNativeInteger(0);
        hikmNativeInteger derivationDataLength = new hikmNativeInteger(0);
        hikmNativeInteger reserved3Length = new hikmNativeInteger(0);
        hikmNativeInteger reserved4Length = new hikmNativeInteger(0);
        hikmNativeInteger reserved5Length = new hikmNativeInteger(0);
        hikmNativeInteger privateKeyNameLength = new hikmNativeInteger(0);
        hikmNativeInteger exitDataLength = new hikmNativeInteger(0);
        // Starts at the buffer capacity. Its value after the call decides how much of token is
        // kept.
        hikmNativeInteger tokenLength = new hikmNativeInteger(keyBlockSize);
        // The native call gets its own copy of the rule array, so the caller's array is never
        // passed to it.
        byte ruleArrayCopy[] = ruleArray.clone();
        if (null != debug)
        {
            String ruleArrayText = "\n" + encoder.encodeBuffer(ruleArrayCopy);
            // The key values hold the clear private key, so only their size is traced.
            String keyValuesText = "\n<" + keyValues.length + " bytes>";
            String privateKeyNameText = "\n" + encoder.encodeBuffer(privateKeyName);
            String userDataText = encoder.encodeBuffer(userData);
            String trace = strings[0] + returnCode.getValue() + strings[3] + reasonCode.getValue() + strings[61] + ruleCount.getValue() + strings[5] + ruleArrayText + strings[70] + keyValuesLength.getValue() + strings[12] + keyValuesText + strings[27] + privateKeyNameLength.getValue() + strings[89] + privateKeyNameText + strings[36] + userDataLength + strings[83] + userDataText + strings[65] + tokenLength.getValue() + "\n";
            debug.text(Debug.TYPE_FINEST, className, strings[15], trace);
        }
        try
        {
            hikm.CSNDPKBJ(returnCode, reasonCode, exitDataLength, exitData, ruleCount, ruleArrayCopy, keyValuesLength, keyValues, privateKeyNameLength, privateKeyName, userDataLength, userData, derivationDataLength, derivationData, reserved3Length, reserved3, reserved4Length, reserved4, reserved5Length, reserved5, tokenLength, token);
        }
        catch(IllegalArgumentException illegalArgumentException)
        {
            RuntimeException runtimeException = new RuntimeException(strings[2] + illegalArgumentException, illegalArgumentException);
            if (debug != null)
            {
                debug.exception(Debug.TYPE_PUBLIC, className, strings[15], illegalArgumentException);
                debug.exception(Debug.TYPE_PUBLIC, className, strings[15], runtimeException);
                debug.exit(Debug.TYPE_PUBLIC, className, strings[15]);
            }
            throw runtimeException;
        }
        if (debug != null)
        {
            debug.text(Debug.TYPE_FINE, className, strings[15], strings[32] + returnCode.getValue() + strings[23] + reasonCode.getValue());
        }
        // Trimming happens before the return code is checked, so even a failed call's output is
        // traced. A reported length that is negative or larger than keyBlockSize makes resizeArray
        // throw here, before the return code check.
        byte result[] = resizeArray(token, tokenLength.getValue());
        if (null != debug)
        {
            String resultText = "\n" + encoder.encodeBuffer(result);
            String trace = strings[20] + returnCode.getValue() + strings[18] + reasonCode.getValue() + strings[39] + tokenLength.getValue() + strings[29] + resultText + "\n";
            debug.text(Debug.TYPE_FINEST, className, strings[15], trace);
        }
        // This runs after both traces, so the codes and raw output are logged even when the call
        // failed.
        if (returnCode.getValue() != 0)
        {
            JCECCARuntimeException jceccaRuntimeException = new JCECCARuntimeException(1, strings[74], strings[37] + returnCode.getValue() + strings[21] + reasonCode.getValue(), returnCode.getValue(), reasonCode.getValue());
            if (debug != null)
            {
                debug.exception(Debug.TYPE_PUBLIC, className, strings[15], jceccaRuntimeException);
                debug.exit(Debug.TYPE_PUBLIC, className, strings[15]);
            }
            throw jceccaRuntimeException;
        }
        if (debug != null)
        {
            debug.exit(Debug.TYPE_PUBLIC, className, strings[15], result);
        }
        return result;
    }

    /**
     * Extracts through HIKM.CSNDPKXJ with no rules and no exit data. The input is a copy of
     * keyToken, converted by latin1ToNativeChecked when strict charsets are enabled. The output
     * buffer holds keyBlockSize bytes and is trimmed to the returned targetLength. Failures are
     * reported the same way as in encryptBlob.
     */
    private static byte[] decryptBlob(byte keyToken[])
    {
        if (debug != null)
        {
            debug.entry(Debug.TYPE_PUBLIC, className, strings[17], keyToken);
        }
        HIKM hikm = new HIKM();
        byte exitData[] = new byte[0];
        byte ruleArray[] = new byte[0];
        hikmNativeInteger returnCode = new hikmNativeInteger(0);
        hikmNativeInteger reasonCode = new hikmNativeInteger(0);
        hikmNativeInteger exitDataLength = new hikmNativeInteger(0);
        hikmNativeInteger ruleCount = new hikmNativeInteger(0);
        hikmNativeInteger sourceLength = new hikmNativeInteger(keyToken.length);
        // Cloning keeps the caller's token untouched, both by the charset conversion and by the
        // overwrite after a successful call.
        byte sourceToken[] = keyToken.clone();
        if (ByteStringCodec.isStrictCharsets())
        {
            sourceToken = ByteStringCodec.latin1ToNativeChecked(sourceToken);
        }
        byte target[] = new byte[keyBlockSize];
        hikmNativeInteger targetLength = new hikmNativeInteger(keyBlockSize);
        if (null != debug)
        {
            String exitDataText = "\n" + encoder.encodeBuffer(exitData);
            String ruleArrayText = "\n" + encoder.encodeBuffer(ruleArray);
            String sourceText = "\n" + encoder.encodeBuffer(sourceToken);
            String trace = strings[63] + returnCode.getValue() + strings[46] + reasonCode.getValue() + strings[71] + exitDataLength.getValue() + strings[79] + exitDataText + strings[64] + ruleCount.getValue() + strings[84] + ruleArrayText + strings[75] + sourceLength.getValue() + strings[35] + sourceText + strings[33] + targetLength.getValue() + "\n";
            debug.text(Debug.TYPE_FINEST, className, strings[44], trace);
        }
        try
        {
            hikm.CSNDPKXJ(returnCode, reasonCode, exitDataLength, exitData, ruleCount, ruleArray, sourceLength, sourceToken, targetLength, target);
        }
        catch(IllegalArgumentException illegalArgumentException)
        {
            RuntimeException runtimeException = new RuntimeException(strings[62] + illegalArgumentException, illegalArgumentException);
            if (debug != null)
            {
                debug.exception(Debug.TYPE_PUBLIC, className, strings[44], illegalArgumentException);
                debug.exception(Debug.TYPE_PUBLIC, className, strings[44], runtimeException);
                debug.exit(Debug.TYPE_PUBLIC, className, strings[44]);
            }
            throw runtimeException;
        }
        if (debug != null)
        {
            debug.text(Debug.TYPE_FINE, className, strings[44], strings[54] + returnCode.getValue() + strings[22] + reasonCode.getValue());
        }
        // As in encryptBlob, trimming and tracing come before the return code check.
        byte result[] = resizeArray(target, targetLength.getValue());
        if (null != debug)
        {
            String exitDataText = "\n" + encoder.encodeBuffer(exitData);
            String sourceText = "\n" + encoder.encodeBuffer(sourceToken);
            String resultText = "\n" + encoder.encodeBuffer(result);
            String trace = strings[11] + returnCode.getValue() + strings[53] + reasonCode.getValue() + strings[48] + exitDataLength.getValue() + strings[52] + exitDataText + strings[24] + sourceLength.getValue() + strings[4] + sourceText + strings[45] + targetLength.getValue() + strings[66] + resultText + "\n";
            debug.text(Debug.TYPE_FINEST, className, strings[44], trace);
        }
        if (returnCode.getValue() != 0)
        {
            JCECCARuntimeException jceccaRuntimeException = new JCECCARuntimeException(1, strings[30], strings[38] + returnCode.getValue() + strings[1] + reasonCode.getValue(), returnCode.getValue(), reasonCode.getValue());
            if (debug != null)
            {
                debug.exception(Debug.TYPE_PUBLIC, className, strings[44], jceccaRuntimeException);
                debug.exit(Debug.TYPE_PUBLIC, className, strings[44]);
            }
            throw jceccaRuntimeException;
        }
        // Only the copy sent to the call is overwritten. This step is reached only when the return
        // code was zero.
        fillArray(sourceToken, (byte)32);
        if (debug != null)
        {
            debug.exit(Debug.TYPE_PUBLIC, className, strings[44], result);
        }
        return result;
    }

    /**
     * Returns the first length bytes of source. Lengths outside 0 to source.length throw a
     * RuntimeException. A length of 0 returns source itself, unchanged and not overwritten. Any
     * other length, including source.length, returns a new array and overwrites all of source with
     * byte 32. For example, a 2500-byte buffer with length 105 gives a 105-byte copy, and all 2500
     * source bytes become 32.
     */
    private static byte[] resizeArray(byte source[], int length)
    {
        if (debug != null)
        {
            debug.entry(Debug.TYPE_PUBLIC, className, strings[31], new Object[] {
                source, Integer.valueOf(length)
            });
        }
        byte result[] = source;
        if (length < 0 || length > source.length)
        {
            RuntimeException runtimeException = new RuntimeException(strings[42] + source.length + strings[57] + length);
            if (debug != null)
            {
                debug.exception(Debug.TYPE_PUBLIC, className, strings[86], runtimeException);
                debug.exit(Debug.TYPE_PUBLIC, className, strings[86]);
            }
            throw runtimeException;
        }
        if (length == 0)
        {
            if (debug != null)
            {
                debug.text(Debug.TYPE_PUBLIC, className, strings[86], strings[82]);
                debug.exit(Debug.TYPE_PUBLIC, className, strings[86], source);
            }
        } else
        {
            result = new byte[length];
            if (debug != null)
            {
                debug.text(Debug.TYPE_PUBLIC, className, strings[86], strings[8] + source.length);
            }
            System.arraycopy(source, 0, result, 0, length);
            if (debug != null)
            {
                debug.text(Debug.TYPE_PUBLIC, className, strings[86], strings[80] + result.length);
            }
            fillArray(source, (byte)32);
            if (debug != null)
            {
                debug.exit(Debug.TYPE_PUBLIC, className, strings[86], result);
            }
        }
        return result;
    }

    /**
     * Sets every element to value. The other methods use it to overwrite buffers whose contents
     * have already been copied or handed to HIKM.
     */
    private static void fillArray(byte array[], byte value)
    {
        if (debug != null)
        {
            debug.entry(Debug.TYPE_PUBLIC, className, strings[49], new Object[] {
                array, Byte.valueOf(value)
            });
        }
        for (int i = 0; i < array.length; i++)
        {
            array[i] = value;
        }

        if (debug != null)
        {
            debug.exit(Debug.TYPE_PUBLIC, className, strings[28]);
        }
    }

    /**
     * Writes value as two big-endian bytes at offset and offset+1. BigInteger.toByteArray gives
     * the shortest two's-complement form. A one-byte result gets a 0x00 written in front of it,
     * and a two-byte result is copied as is. For example, 32 gives [20], which is written as 00
     * 20, and 521 gives [02 09], which is written as 02 09.
     */
    private static void writeShort(short value, byte target[], int offset)
    {
        if (debug != null)
        {
            debug.entry(Debug.TYPE_PUBLIC, className, strings[68], new Object[] {
                Short.valueOf(value), target, Integer.valueOf(offset)
            });
        }
        BigInteger bigInteger = BigInteger.valueOf(value);
        int position = offset;
        if (bigInteger.toByteArray().length != 2)
        {
            target[offset] = 0;
            position++;
        }
        System.arraycopy(bigInteger.toByteArray(), 0, target, position, bigInteger.toByteArray().length);
        if (debug != null)
        {
            debug.exit(Debug.TYPE_PUBLIC, className, strings[9]);
        }
    }

    /**
     * Skips leading zero bytes but always stops at the last byte, so the result has at least one
     * byte. For example, [00 7F 01] becomes [7F 01] and [00 00] becomes [00]. When nothing is
     * skipped, the same array is returned without a copy.
     */
    private static byte[] stripLeadingZeros(byte value[])
    {
        if (debug != null)
        {
            debug.entry(Debug.TYPE_PUBLIC, className, strings[58], value);
        }
        int i;
        for (i = 0; i < value.length - 1 && value[i] == 0; i++) { }
        if (i == 0)
        {
            if (debug != null)
            {
                debug.exit(Debug.TYPE_PUBLIC, className, strings[40], value);
            }
            return value;
        }
        byte stripped[] = new byte[value.length - i];
        System.arraycopy(value, i, stripped, 0, stripped.length);
        if (debug != null)
        {
            debug.exit(Debug.TYPE_PUBLIC, className, strings[40], stripped);
        }
        return stripped;
    }

    /**
     * Builds the string table first, because the debug lookup and className below read entries 43
     * and 67. It then sets the trace objects and picks keyBlockSize from a hardware capability
     * query, which runs once when the class loads.
     */
    static
    {
        // Decode the packed string table: two blocks of length-prefixed chunks, each chunk XOR-masked.
        String decoded[] = new String[90];
        int count = 0;
        // The first chunk is 'A' (65) characters long. After each chunk, the next character gives
        // the next chunk's length. That length character is skipped by the position++ at the top
        // of the loop.
        String packed = "[\030A\0063\\F8c_\011\"7O}2/\026\014|avkM7\012{`1kf1Ctet'j&C`ml#5HC7$8k}'\027bvvkl-\007r$%k\0164k}'\002dkvkl-\007r$\037[\030A\0063\\F89j$\026da|kf6\0207ej,z/\006ypkq/\0204k}'\002dkvkl-\007r$%k\0174k|-\026eg}kd'\032798\0174k}7\017r$y9}#\032798\0074k|+\031r$\036[*a,\014c$}%l-\007r$l#jb\023bft\"lb\023xmv?\025Y9}#\0327h}%h6\0137f}-`0\006-$\012o9f6\006Dlw9{\016h*}1\006Gqz'f!(r} [\030A\0063\\\\89j6\026ej}/5b\021rpm9ab\000x`}k2b\0174kd'\0327ry'z'\020798\014J>c'Cvvj*vxC\007H$f,\027-$\013}%l0\032gpZ'` 6]\010Lb\010r}8&n,\002pau.a6C?A[\017GkC~w8%`6Cdqh;`0\027r`8)vb\027\177a8(n0\007\013|.l0\032gpZ'` \0204k}'\002dkvkl-\007r$%k\0334k;rZ!)z\"{b1YCTk|7\023gkj?j&Y7 [\030A\0063\\F89j6\026ej}/5b\021rpm9ab\000x`}k2b\0164k}'\002dkvkl-\007r$\0164k}'\002dkvkl-\007r$\0164k}'\002dkvkl-\007r$\0304A/b\020xqj(jb\010r}8'j,\004cl8v/\0174k|+\031r$q%/ \012cw8'Q%y#\017~`8\016Lb\023vvy&j6\006ew8$ib\027\177a8;z \017~g8 j;\0364A/b\023emn*{'C|aaka#\016r$t.a%\027\177$%k\011~\"c.\"evy2\0164kd'\0327pw j,C*$\007[\030A\0063\\\\\013j.|+\031rEj9n;\024[\030A\0063\\F89j6\026ej8(`&\0067\0364A/b\023bft\"lb\010r}8?`)\006y$t.a%\027\177$%k\015z>f.\007\\aa\037`)\006y\0174k|-\026eg}kd'\032798\"4A/b\026dajkn1\020xgq*{'\0077`y?nb\017rj\177?gb^7(H\000Nb(r}8\037`)\006y$Z>f.\0077by\"c'\007-$j.{7\021y${$k'C+H\000Nb3bft\"lb(r}8\016w6\021vglki#\012{a|q/0\006cqj%/!\014sa8\0254kd'\0327pw j,C{av,{*C*$\021k?}+\023[ay/f,\004Maj$|\015z>f.\007\\aa\037`)\006y\032[*a,\014c$j.|+\031r$y%/#\021eeak`$C\007p/x0 TE\013|.l0\032gpZ'` \0364A/b\023bft\"lb\010r}8?`)\006y$t.a%\027\177$%k\0204k}'\002dkvkl-\007r$%k\023K\"u'Cxb8;/+\0157fq?|xC\0274A/b\006omlkk#\027v$t.a%\027\177$%k\011~\"c.\"evy2\0074k{;\023r$\020]\010Lo3VMJ\000J\033NZCU\037\0164kj:\012c$|*{#C*$\0204k}'\002dkvkl-\007r$%k\024[\030A\0063\\\\89j6\026ej8(`&\0067\020K\002Ho,YHA\016L\001NGEQ\031'V${b\002y$]\010Lb\023bft\"lb\010r}88j!\027~kvq/1\006tpq$ab\0128)v6\006d$l$/\021k?}+\023[ay/f,\004Maj$|\014[>}4\0067pa;jxC\026Q%y#\017~`8;z \017~g8;`+\015c$I\0274A/b\021bh}kn0\021v}8(`7\015c$%k\037[\030A\0063\\\\89j$\026da|kf6\0207ej,z/\006ypkq/?[\030A\0063\\\\8c_\011\"7Tm)c+\0007O}2/\007\033cvy({kC~w8(n.\017r`8<f6\013-$j.{7\021y${$k'C*$\0274A/b\021bh}kn0\021v}8(`7\015c$%k\0274A/b\010r}8?`)\006y$t.a%\027\177$%k\0254k\1777\001{m{kd'\0327pw j,C*$,{$bl\012ui6(};\023ck6#k5\021TGYe\1770\014am|.}l(r}Z'`  x`}(\012o9f6\006Dlw9{1L#jb\023bft\"lb\002y`8;}+\025vp}kd'\0327wh.l1Czqk?/,\014c$z./,\026{h\0304A/b\010r}8=n.\026rw8'j,\004cl8v/\0274A/b\006omlkk#\027v$t.a%\027\177$%k\016h*}1\006Gqz'f!(r}\015T.a%\027\177$w-/\023Y7\007[\030A\0063\\F\0304A/b\020xqj(jb\010r}8'j,\004cl8v/\013}%l0\032gpZ'` \006[>}4\0067\020S\016Vo.PIL\016L\001NGEQ\031\0164kj:\012c$|*{#C*$\024Y9}#\0327h}%h6\0137e~?j0Y7\024M%d,\014`j8(z0\025r>8?v2\0067\033T.a%\027\177$(q/6\013r$y9}#\0327mkkd'\023c\0314kz1\006e$y8|-\000~el.kb\007vpyk2b\0174k}7\017r$y9}#\032798\010$(c+\015~p&\013j.|+\031rEj9n;\0124ky'\021dmw%/";
        int packedLength = packed.length();
        char chunkLength = 'A';
        int position = -1;
        int key = 13;
        boolean lastBlock = false;
        while (true)
        {
            position++;
            char chars[] = packed.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do
            {
                int mask;
                // The mask cycles through seven constants by the character's index within its
                // chunk, restarting at each chunk. Each constant is combined with the block key,
                // which is 13 for the first literal and 9 for the second.
                switch (index % 7)
                {
                case 0:
                    mask = 21;
                    break;

                case 1:
                    mask = 70;
                    break;

                case 2:
                    mask = 2;
                    break;

                case 3:
                    mask = 79;
                    break;

                case 4:
                    mask = 110;
                    break;

                case 5:
                    mask = 26;
                    break;

                default:
                    mask = 9;
                    break;
                }
                chars[index] = (char)(chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            // Moves past the chunk just read. If characters remain, the one at the new position is
            // the next chunk's length.
            if ((position += chunkLength) < packedLength)
            {
                chunkLength = packed.charAt(position);
                continue;
            }
            // The second literal is processed exactly once. When it runs out with lastBlock set,
            // the loop ends with all 90 entries filled.
            if (lastBlock)
            {
                break;
            }
            packed = "Y\014Hk7RIN\034B\001J\\NP\026\0250o{4\016eah*+-\002j r.f#G. ";
            packedLength = packed.length();
            chunkLength = '\u0010';
            position = -1;
            key = 9;
            lastBlock = true;
        }
        strings = decoded;
        debug = Debug.getInstance(strings[43]);
        className = strings[67];
        // The encoder is only needed for base64 trace output, so it exists only while tracing is
        // on.
        encoder = debug != null ? new Base64Encoder() : null;
        boolean is4096RNGLSupported = HardwareCapabilities.getIs4096RNGLSupported();
        // Both HIKM output buffers and the key-values scratch buffer take this size, so it bounds
        // every token this class handles.
        keyBlockSize = is4096RNGLSupported ? 3500 : 2500;
        if (debug != null)
        {
            debug.text(Debug.TYPE_PUBLIC | 0x8000L, className, strings[85], HardwareCapabilities.getICSFlevel() + strings[19] + is4096RNGLSupported);
        }
    }

}
