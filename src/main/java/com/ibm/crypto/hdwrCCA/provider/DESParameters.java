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
    private byte[] iv;
    private static Debug debug;
    private static String debugSourceName;
    private static final String[] messages;

    static {
        // Decodes the message table from two packed parts, each holding length-prefixed XOR-masked chunks
        String[] table = new String[20];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char chunkLength = '\n';
        int offset = -1;
        int key = 67;
        boolean lastPart = false;
        while (true) {
            ++offset;
            char[] chars = packed.substring(offset, offset + chunkLength).toCharArray();
            int index = 0;
            do {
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
            if (offset < packedLength) {
                chunkLength = packed.charAt(offset);
                continue;
            }
            if (lastPart) {
                break;
            }
            packed = "";
            packedLength = "".length();
            chunkLength = '%';
            offset = -1;
            key = 9;
            lastPart = true;
        }
        messages = table;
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
        this.iv = (byte[])ivBytes.clone();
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
        Base64Encoder bufferEncoder = new Base64Encoder();
        text = text + bufferEncoder.encodeBuffer(this.iv);
        text = text + messages[10];
        if (debug != null) {
            debug.exit(Debug.TYPE_FINE, debugSourceName, messages[6], text);
        }
        return text;
    }
}
