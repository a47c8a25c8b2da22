/*
 * Parses a key token held in a byte buffer into its fixed-width header fields and variable-length
 * RSA parts, then rebuilds an RSA CRT private key from them. The constructor walks the buffer once
 * with a running offset, sizing each variable part from a two-byte field that decodeHexLength
 * reads. getPrivateCrtKeySpec turns the stored bytes into BigIntegers, checks the version and
 * format bytes, and derives the private exponent. generatePrivateCrtkey passes that spec to a
 * KeyFactory. A static initializer fills the string table used for trace text and KeyFactory
 * names, and every trace path first checks that debug is non-null.
 */
package com.ibm.crypto.hdwrCCA.provider;

import com.ibm.misc.Debug;
import java.io.IOException;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.ProviderException;
import java.security.spec.RSAPrivateCrtKeySpec;
import java.util.Arrays;

/**
 * Each instance is built once from a buffer and afterwards only read, since no method changes the
 * parsed fields; getPrivateCrtKeySpec can therefore be called repeatedly and builds equal specs
 * each time.
 */
public class CrtToken {

    /**
     * Trace sink set by the static initializer; when it is null, every tracing branch is skipped,
     * and the dump methods, which use it without a check, are only reached from inside such a
     * check.
     */
    static private Debug debug = null;
    /**
     * Class name passed to each Debug call, taken from the string table once it is filled.
     */
    static private String className = null;

    // The fields of a token, in the order they are read from the buffer:

    private byte[] tokenVersion = new byte[1];
    /**
     * Fixed-width fields are allocated at their wire sizes, and the constructor copies exactly
     * length bytes into each, so each array's length sets how far the read offset advances.
     */
    private byte[] algorithmId  = new byte[1];
    /**
     * Two big-endian bytes; the decoded value is compared with the read offset after the public
     * section to decide whether trailer fields follow.
     */
    private byte[] totalLength  = new byte[2];    
    private byte[] serialNumber = new byte[4];

    private byte[] tokenFlags   = new byte[1];
    private byte[] keyType      = new byte[1];
    private byte[] sessionId    = new byte[2];    
    private byte[] keyHash      = new byte[20];
    private byte[] timestamp    = new byte[4];    

    private byte[] keyFormatSecurity = new byte[1];
    private byte[] reservedByte      = new byte[1];
    private byte[] modulusHash       = new byte[20];
    private byte[] ownerId           = new byte[4];

    /**
     * These six size fields and padSizeField are decoded by decodeHexLength to size the
     * variable-length arrays read after the header; being two bytes, each can hold 0 to 65535.
     */
    private byte[] primePSizeField    = new byte[2];
    private byte[] primeQSizeField    = new byte[2];
    private byte[] exponentPSizeField = new byte[2];
    private byte[] exponentQSizeField = new byte[2];
    private byte[] coefficientSizeField   = new byte[2];
    private byte[] modulusSizeField   = new byte[2];
    private byte[] checkTime = new byte[4]; 
    private byte[] padSizeField = new byte[2];
    private byte[] checksum = new byte[4]; 
    private byte[] initVector = new byte[16];
    private byte[] keyData   = new byte[32];
    private byte[] padding   = new byte[8];

    /**
     * Null until the constructor allocates them from the decoded sizes; the BigInteger getters
     * read them as unsigned big-endian magnitudes.
     */
    private byte[] primeP     = null;
    private byte[] primeQ    = null;
    private byte[] primeExponentP = null;
    private byte[] primeExponentQ = null;
    private byte[] crtCoefficient = null;
    private byte[] pad = null;
    private byte[] modulus = null;

    /**
     * Public key section, read directly after the modulus bytes.
     */
    private byte[] keyIdentifier = new byte[1]; 
    private byte[] keyAlgorithm  = new byte[1];
    private byte[] keyLength     = new byte[2]; 
    private byte[] keyUsageMask  = new byte[2];
    private byte[] publicExponentSizeField   = new byte[2]; 
    private byte[] keyBlobSizeField          = new byte[2];
    private byte[] keyBlobFlags             = new byte[2]; 
    private byte[] publicExponent           = null;

    /**
     * Filled only when the parsed length differs from totalLength; any trailer that is not reached
     * keeps its initial zero bytes.
     */
    private byte[] trailerOne = new byte[1];
    private byte[] trailerTwo = new byte[1];
    private byte[] trailerThree  = new byte[2];
    private byte[] trailerFour  = new byte[64];

    /**
     * Decoded byte counts of the variable parts, each equal to the length of the array it sized,
     * kept for the trace dumps.
     */
    private int primePBytes;
    private int primeQBytes;
    private int primeExponentPBytes;
    private int primeExponentQBytes;
    private int coefficientBytes;
    private int padBytes;
    private int modulusBytes;
    private int publicExponentBytes;

    /**
     * Final table of 84 strings, assigned once at class load and indexed throughout for trace text
     * and for the KeyFactory algorithm and provider names.
     */
    private static final String[] strings;

    /* Decodes the string table, then sets up tracing. */
    static {
        // Exactly 84 slots, so the two inputs together must split into exactly 84 chunks; one more
        // would throw ArrayIndexOutOfBoundsException.
        String[] decoded = new String[84];
        int count = 0;
        // First of two inputs, laid out as chunks where each chunk is followed by one character
        // giving the length of the next chunk.
        String input = "uer \007>0wPn,\003>0wCn1\036:=\016> l$\021\177(wn{1\035ed\012:ns1U*7wd5\022vuq5:/0{or$\031\031-wlx6\013\030ky<U1%\177e&e\"bru3\024+!2ky<U,!qtu*\033\1776waxiU0\"tsy1O\177\022\030ky<U*7sgye\0233%us&e\022\030dme\031:*utte\0236!~d&e(qoqk\034=)<cn<\005++<hx2\007\034\007S.l7\032)-venk6-0Fow \033\013\030p<)\0201#fh&e\014> Ie\031:*utt\177U\013\030ry6\020-2wd&e\025\030sy&\0016+| u!\02010{fu \007ed\015\030cs+\02301|dy7O\177\017vuq5!0/wnZ,\0203 a\024ueh\025\00762sty\006\007+\017wyO5\020<\012:ns1U*7wd5\015\030ky<U9+`m}1O\177\012:ns1U*7wd5\012:ns1U*7wd5\011\177ox0\031*7( \007zdk76\034\005\021\030p<)\0201#fh<#\034:(v:<\022vuq5:/0{or$\031\031-wlx6\021\030U<)\0201#fh<#\034:(v:<\004\030e&e\021\030sy&\0016+| p \03380z:<\013\030e<)\0201#fh&e\017\030ts.\0201d~er\"\0017~2\013\030ry6\020-2wd&e\012:ns1U*7wd5\012:ns1U*7wd5\027\030n}(\020\1777wch,\0321dden6\0340*( !bu~)\034<dyeee\006:'fis+U-!sd0e\0329\"aeh\177U\023\030p}!U3!|gh-U9-wlx\177U\015> x5U3!|gh-O\177\021\030q<)\0201#fh<#\034:(v:<\021bu~)\034<dwxl*\033:*f:<\012Aur\027\006>\027{grMfhye\0010/wn<)\0201#fh<!\0349\"wroe\023-+\177 h-\020\1774sro \021\177(wn{1\035ed`e}!\0341#2tt U4!k r$\030:dae\1771\0340*\016fow \033\177(wn{1\035ed\012:ns1U*7wd5=\\ohe\0241dwxh \0071%~ N\0264\1774`ij$\001:dyeee\0010/wn<m\0010/wn<,\021:*fiz,\020-d\"x-\000\\\020\030ky<U1%\177e<-\024,,( \021\030n<)\0201#fh<#\034:(v:<%bru3\024+!2ed5\0321!|t<m\033002ire\0017!2ts.\0201m( \027> o \0260*v h*\036:*2ly+\022+,( \022\030sy&\0016+| j \007,-}n&e\003@S]\013\030ry6\020-2wd&e\021\030e<)\0201#fh<#\034:(v:<\010Qrh\021\0324!|\013\030ry6\020-2wd&e\012:ns1U*7wd5\012:ns1U*7wd5\012:ns1U*7wd5\022\030dle\031:*utte\0236!~d&e\012:ns1U*7wd5\022fow \033\177-ver1\0349-wr&e\031|aq U,!qtu*\033\177-ver1\0349-wr&e\011\177ox0\031*7( \025uer \007>0wPn,\003>0wCn1\036:=\013\030ry6\020-2wd&e\012\030ms!\00031a:<\012:ns1U*7wd5\012ueh\010\032;1~uo\017\030ms!\00031a ~,\001,~2\013\030ry6\020-2wd&e\024ueh\025\00762sty\006\007+\017wyO5\020<\013\030ry6\020-2wd&e\022\030sy&\0016+| j \007,-}n&e\014> me\031:*utt\177U\013\030ry6\020-2wd&e\0012\012\030vy7\0066+|:<\012:ns1U*7wd5";
        int inputLength = input.length();
        // Length of the first chunk, which has no length character before it; index starts at -1
        // so the increment at the loop top lands on 0, and on later rounds steps past the length
        // character.
        char chunkLength = 21;
        int index = -1;
        // Per-input mask combined with the position key; the second input resets it together with
        // the starting chunk length.
        int mask = 26;
        boolean secondPart = false;
        while (true) {
            index++;
            String chunk = input.substring(index, index + chunkLength);
            char[] chars = chunk.toCharArray();
            int pos = 0;
            do {
                int key;
                // The key cycles with period seven over the position within a chunk and restarts
                // at 0 for each chunk, so the same character at different positions gets different
                // keys.
                switch (pos % 7) {
                    case 0:
                        key = 8;
                        break;
                    case 1:
                        key = 26;
                        break;
                    case 2:
                        key = 6;
                        break;
                    case 3:
                        key = 95;
                        break;
                    case 4:
                        key = 111;
                        break;
                    case 5:
                        key = 69;
                        break;
                    default:
                        key = 94;
                        break;
                }
                // Each character is XORed in place with mask ^ key.
                chars[pos] = (char) (chars[pos] ^ (mask ^ key));
                pos++;
            } while (pos < chars.length);
            // Interned so equal strings share one instance; count carries the next free slot
            // across both inputs.
            decoded[count++] = new String(chars).intern();
            index += chunkLength;
            // Once the offset reaches or passes the end of the current input, that input has no
            // more chunks.
            if (index < inputLength) {
                // the character after each chunk holds the length of the next one
                chunkLength = input.charAt(index);
                continue;
            }
            // After the second input the loop exits; after the first, the variables are reset
            // below and decoding continues into the same table.
            if (secondPart) {
                break;
            }
            input = "[LG\020%\005]@\\\\\\?\003\036_PJ\022l\017\031NWQ\025*\017\030Y\003\005\015\007\031A\015l\012\030E^Q\024vF\023!IW\025:\007\011N\031N\0315F\025JJMFl\020OLH\014\034\023\037GPF:%\003\021OJ\014\007\031K\\ \003\023LMMFl\026!WD\021)F\016NZQ\025#\010]G\\K\0338\016G\013\021!J@\0378\017\022E\031I\031\"\001\011C\003\0054_Q@\\'\003\004\013PV\\\"\011\011\013PK\\8\016\030\013ZI\031-\024]\003R@\005l\000\022YTD\010l\017\016\013WJ\010lV\005\037\011\014";
            inputLength = input.length();
            chunkLength = 31;
            index = -1;
            mask = 35;
            secondPart = true;
        }
        strings = decoded;
        // Tracing is set up only after the table is complete, because the Debug key and className
        // both come from it. hexChars is declared after this block, so in textual initialization
        // order it is still null here, and nothing in this block may call toHexString or
        // byteToHex.
        debug = Debug.getInstance(strings[21]);
        className = strings[8];
    }

    /**
     * Reads previousToken from offset 0 in wire order, advancing workInt by each field's length;
     * token is used only for its length in the opening trace. A buffer shorter than the fields
     * need makes System.arraycopy throw IndexOutOfBoundsException, and a null previousToken throws
     * NullPointerException at the first copy.
     */
    public CrtToken(byte[] previousToken, byte[] token)
    {
        // Running read offset into previousToken; after the 25 fixed header fields it stands at
        // 140.
        int workInt = 0;

        /* trace the parameter lengths, if debugging */
        if (debug != null) {
            StringBuffer msg    = new StringBuffer(strings[40]);
            // A null argument adds an empty length to the trace rather than failing here.
            msg = (null == previousToken)?msg.append(""):msg.append(previousToken.length);
            msg = msg.append(strings[46]);
            msg = (null == token)?msg.append(""):msg.append(token.length);
            String message = new String(msg);
            debug.text(Debug.TYPE_PUBLIC, className,
                       strings[51], message);
        }

        // header and private key section
        System.arraycopy(previousToken, workInt, tokenVersion, 0, tokenVersion.length);
        workInt += tokenVersion.length;
        System.arraycopy(previousToken, workInt, algorithmId, 0, algorithmId.length);
        workInt += algorithmId.length;
        System.arraycopy(previousToken, workInt, totalLength, 0, totalLength.length);
        workInt += totalLength.length;
        System.arraycopy(previousToken, workInt, serialNumber, 0, serialNumber.length);
        workInt += serialNumber.length;
        System.arraycopy(previousToken, workInt, tokenFlags, 0, tokenFlags.length);
        workInt += tokenFlags.length;
        System.arraycopy(previousToken, workInt, keyType, 0, keyType.length);
        workInt += keyType.length;
        System.arraycopy(previousToken, workInt, sessionId, 0, sessionId.length);
        workInt += sessionId.length;
        System.arraycopy(previousToken, workInt, keyHash, 0, keyHash.length);
        workInt += keyHash.length;
        System.arraycopy(previousToken, workInt, timestamp, 0, timestamp.length);
        workInt += timestamp.length;
        // keyFormatSecurity lands at offset 36; getPrivateCrtKeySpec requires it to equal '@'
        // (0x40).
        System.arraycopy(previousToken, workInt, keyFormatSecurity, 0, keyFormatSecurity.length);
        workInt += keyFormatSecurity.length;
        System.arraycopy(previousToken, workInt, reservedByte, 0, reservedByte.length);
        workInt += reservedByte.length;
        System.arraycopy(previousToken, workInt, modulusHash, 0, modulusHash.length);
        workInt += modulusHash.length;
        System.arraycopy(previousToken, workInt, ownerId, 0, ownerId.length);
        workInt += ownerId.length;
        // Size fields begin at offset 62 in the order p, q, dP, dQ, coefficient, modulus, so
        // modulusSizeField sits at offset 72 even though the modulus bytes come last.
        System.arraycopy(previousToken, workInt, primePSizeField, 0, primePSizeField.length);
        workInt += primePSizeField.length;
        System.arraycopy(previousToken, workInt, primeQSizeField, 0, primeQSizeField.length);
        workInt += primeQSizeField.length;
        System.arraycopy(previousToken, workInt, exponentPSizeField, 0, exponentPSizeField.length);
        workInt += exponentPSizeField.length;
        System.arraycopy(previousToken, workInt, exponentQSizeField, 0, exponentQSizeField.length);
        workInt += exponentQSizeField.length;
        System.arraycopy(previousToken, workInt, coefficientSizeField, 0, coefficientSizeField.length);
        workInt += coefficientSizeField.length;
        System.arraycopy(previousToken, workInt, modulusSizeField, 0, modulusSizeField.length);
        workInt += modulusSizeField.length;
        System.arraycopy(previousToken, workInt, checkTime, 0, checkTime.length);
        workInt += checkTime.length;
        // padSizeField is read at offset 78, after checkTime, apart from the other size fields.
        System.arraycopy(previousToken, workInt, padSizeField, 0, padSizeField.length);
        workInt += padSizeField.length;
        System.arraycopy(previousToken, workInt, checksum, 0, checksum.length);
        workInt += checksum.length;
        System.arraycopy(previousToken, workInt, initVector, 0, initVector.length);
        workInt += initVector.length;
        System.arraycopy(previousToken, workInt, keyData, 0, keyData.length);
        workInt += keyData.length;
        System.arraycopy(previousToken, workInt, padding, 0, padding.length);
        workInt += padding.length;

        // variable-length key parts, sized by the fields read above
        primePBytes = decodeHexLength(primePSizeField);
        // Variable parts follow one another in the order p, q, dP, dQ, coefficient, pad, modulus.
        // A size of zero gives an empty array, which the matching getter reads as zero. For
        // example, a primePSizeField of 0x00 0x40 gives 64 bytes, so primeQ starts at offset 204.
        primeP = new byte[primePBytes];
        System.arraycopy(previousToken, workInt, primeP, 0, primePBytes);
        workInt += primePBytes;
        primeQBytes = decodeHexLength(primeQSizeField);
        primeQ = new byte[primeQBytes];
        System.arraycopy(previousToken, workInt, primeQ, 0, primeQBytes);
        workInt += primeQBytes;
        primeExponentPBytes = decodeHexLength(exponentPSizeField);
        primeExponentP = new byte[primeExponentPBytes];
        System.arraycopy(previousToken, workInt, primeExponentP, 0, primeExponentPBytes);
        workInt += primeExponentPBytes;
        primeExponentQBytes = decodeHexLength(exponentQSizeField);
        primeExponentQ = new byte[primeExponentQBytes];
        System.arraycopy(previousToken, workInt, primeExponentQ, 0, primeExponentQBytes);
        workInt += primeExponentQBytes;
        coefficientBytes = decodeHexLength(coefficientSizeField);
        crtCoefficient = new byte[coefficientBytes];
        System.arraycopy(previousToken, workInt, crtCoefficient, 0, coefficientBytes);
        workInt += coefficientBytes;
        // The pad bytes sit between the coefficient and the modulus; the offset must pass them for
        // the modulus to be read from the right place.
        padBytes = decodeHexLength(padSizeField);
        pad = new byte[padBytes];
        System.arraycopy(previousToken, workInt, pad, 0, padBytes);
        workInt += padBytes;
        modulusBytes = decodeHexLength(modulusSizeField);
        modulus = new byte[modulusBytes];
        System.arraycopy(previousToken, workInt, modulus, 0, modulusBytes);
        workInt += modulusBytes;

        if (debug != null) {
            // Traces the offset reached at the end of the private section.
            String message = new String(new StringBuffer(strings[5]).append(workInt));
            debug.text(Debug.TYPE_PUBLIC, className,
                       strings[51], message);
            dumpTokenFields();
        }

        // public key section
        System.arraycopy(previousToken, workInt, keyIdentifier, 0, keyIdentifier.length);
        // The public section has seven fixed fields totalling 12 bytes, followed by the exponent
        // sized from publicExponentSizeField; keyBlobSizeField and keyBlobFlags are only stored
        // and traced.
        workInt += keyIdentifier.length;
        System.arraycopy(previousToken, workInt, keyAlgorithm, 0, keyAlgorithm.length);
        workInt += keyAlgorithm.length;
        System.arraycopy(previousToken, workInt, keyLength, 0, keyLength.length);
        workInt += keyLength.length;
        System.arraycopy(previousToken, workInt, keyUsageMask, 0, keyUsageMask.length);
        workInt += keyUsageMask.length;
        System.arraycopy(previousToken, workInt, publicExponentSizeField, 0, publicExponentSizeField.length);
        workInt += publicExponentSizeField.length;
        System.arraycopy(previousToken, workInt, keyBlobSizeField, 0, keyBlobSizeField.length);
        workInt += keyBlobSizeField.length;
        System.arraycopy(previousToken, workInt, keyBlobFlags, 0, keyBlobFlags.length);
        workInt += keyBlobFlags.length;
        publicExponentBytes = decodeHexLength(publicExponentSizeField);
        publicExponent = new byte[publicExponentBytes];
        System.arraycopy(previousToken, workInt, publicExponent, 0, publicExponentBytes);
        workInt += publicExponentBytes;

        if (debug != null) {
            dumpPublicFields();
        }

        if (debug != null) {
            String message = new String(new StringBuffer(strings[33]).append(workInt));
            debug.text(Debug.TYPE_PUBLIC, className,
                       strings[51], message);
        }

        // When the offset already equals the decoded totalLength, the token ends here and no
        // trailer is read. Otherwise trailerOne is read unconditionally, and each later trailer
        // only while the offset has not reached the buffer's end. For example, length bytes 0x01
        // 0x5C decode to 348.
        if (workInt != decodeHexLength(totalLength)) {
            if (debug != null) {
                debug.text(Debug.TYPE_PUBLIC, className,
                           strings[51], strings[39]);
            }
            // decode the trailing fields of the token
            System.arraycopy(previousToken, workInt, trailerOne, 0, trailerOne.length);
            workInt += trailerOne.length;

            if (workInt != previousToken.length) {
                System.arraycopy(previousToken, workInt, trailerTwo, 0, trailerTwo.length);
                workInt += trailerTwo.length;
            }
            if (workInt != previousToken.length) {
                System.arraycopy(previousToken, workInt, trailerThree, 0, trailerThree.length);
                workInt += trailerThree.length;
            }
            if (workInt != previousToken.length) {
                System.arraycopy(previousToken, workInt, trailerFour, 0, trailerFour.length);
                workInt += trailerFour.length;
            }
            if (debug != null) {
                dumpOptionalFields();
            }
        }
    }

    /**
     * Wraps this token's version byte in a one-element array, so it matches only when the argument
     * is exactly one byte long and equal to tokenVersion[0].
     */
    private boolean matchesTokenVersion(byte[] previousVersion)
    {
        byte[] arrayApplicationTokenVersion = new byte[1];

        arrayApplicationTokenVersion[0]=this.tokenVersion[0];
        return (Arrays.equals(previousVersion, arrayApplicationTokenVersion));
    }

    /**
     * Returns the raw byte read at offset 36, without interpreting it.
     */
    public byte getKeyFormatSecurityFromToken()
    {
        return (keyFormatSecurity[0]);
    }

    /**
     * Signum 1 reads the bytes as an unsigned big-endian magnitude, so a leading byte such as 0x80
     * does not make the value negative; the modulus is also traced in hex.
     */
    private BigInteger getModulus()
    {
        BigInteger modulusAsNum = new BigInteger(1, modulus);
        if (debug != null) {
            String message = new String(new StringBuffer(strings[20]).append(toHexString(modulus)));
            debug.text(Debug.TYPE_PUBLIC, className,
                       strings[65], message);
        }
        return modulusAsNum;
    }
	
    /**
     * Same unsigned conversion as getModulus, without tracing; the other component getters below
     * work the same way.
     */
    private BigInteger getPrimeExponentP()
    {
        BigInteger primeExponentPAsNum = new BigInteger(1, primeExponentP);
        return primeExponentPAsNum;
    }

    private BigInteger getPrimeExponentQ()
    {
        BigInteger primeExponentQAsNum = new BigInteger(1, primeExponentQ);
        return primeExponentQAsNum;
    }
    
    private BigInteger getCrtCoefficient()
    {
        BigInteger crtCoefficientAsNum = new BigInteger(1, crtCoefficient);
        return crtCoefficientAsNum;
    }

    private BigInteger getPrimeP()
    {
        BigInteger primePAsNum = new BigInteger(1, primeP);
        return primePAsNum;
    }

    private BigInteger getPrimeQ()
    {
        BigInteger primeQAsNum = new BigInteger(1, primeQ);
        return primeQAsNum;
    }

    /**
     * Public so callers can read e without building the whole key; an empty exponent array gives
     * zero.
     */
    public BigInteger getPublicExponentFromToken()
    {
        BigInteger exponentAsNum = new BigInteger(1, publicExponent);
        return exponentAsNum;
    }

    /**
     * Throws IOException when the version byte is not 30, returns null when the format byte is not
     * '@', and otherwise derives d and builds the spec. All component BigIntegers are built before
     * either check.
     */
    RSAPrivateCrtKeySpec getPrivateCrtKeySpec() throws IOException
    {
        if (debug != null)
            debug.entry(Debug.TYPE_PUBLIC, className,
                        strings[68]);

        BigInteger primePNum = getPrimeP();
        BigInteger primeQNum = getPrimeQ();
        BigInteger modulusNum = getModulus();
        BigInteger publicExponentNum = getPublicExponentFromToken();
        BigInteger primeExponentPNum = getPrimeExponentP();
        BigInteger primeExponentQNum = getPrimeExponentQ();
        BigInteger crtCoefficientNum = getCrtCoefficient();
        BigInteger privateExponentNum;

        byte[] tokenVersionExpected = new byte[]{30};
        if ( !matchesTokenVersion(tokenVersionExpected) )  {
            IOException ioe = new IOException(strings[42]);
            if (debug != null) {
                debug.exception(Debug.TYPE_PUBLIC, className,
                                strings[15], ioe);
                debug.exit(Debug.TYPE_PUBLIC, className,
                           strings[15]);
            }
            throw ioe;
        }

        // only a key in this format can be used as is
        if (getKeyFormatSecurityFromToken() != (byte)'@') {
            if (debug != null){
                debug.text(Debug.TYPE_PUBLIC, className,
                           strings[15], strings[83]);
                debug.exit(Debug.TYPE_PUBLIC, className,
                           strings[15], null);
            }
            // Null here is what generatePrivateCrtkey passes on to its own caller as "no key".
            return null;
        }
        // the token holds no private exponent: d is the inverse of e modulo lcm(p-1, q-1)
        BigInteger primePLess1 = primePNum.subtract(BigInteger.ONE), primeQLess1 = primeQNum.subtract(BigInteger.ONE);
        // lcm is computed as (p-1)(q-1)/gcd(p-1,q-1). Example: p=5, q=11, e=3 gives 4*10/2 = 20
        // and d = 7, since 3*7 = 21 ≡ 1 mod 20. modInverse throws ArithmeticException when e
        // shares a factor with the lcm, and that exception leaves this method unchecked.
        privateExponentNum = publicExponentNum.modInverse(primePLess1.multiply(primeQLess1).divide(primePLess1.gcd(primeQLess1)));

        if (debug != null) {
            // The trace holds d, e and n in decimal, one per line.
            String message = new String(new StringBuffer(strings[45]).append(privateExponentNum.toString()).append("\n").append(strings[37]).append(publicExponentNum.toString()).append("\n").append(strings[60]).append(modulusNum.toString()).append("\n"));
            debug.text(Debug.TYPE_PUBLIC, className,
                       strings[15], message);
        }

        // Arguments follow the RSAPrivateCrtKeySpec order n, e, d, p, q, dP, dQ, qInv.
        RSAPrivateCrtKeySpec result = new RSAPrivateCrtKeySpec(modulusNum, publicExponentNum,
                                                               privateExponentNum, primePNum,
                                                               primeQNum, primeExponentPNum,
                                                               primeExponentQNum, crtCoefficientNum);
        if (debug != null)
            debug.exit(Debug.TYPE_PUBLIC, className,
                       strings[15], result);
        return result;
    }

    /**
     * Turns the spec into a PrivateKey through a KeyFactory whose algorithm and provider names
     * come from the string table; returns null when getPrivateCrtKeySpec does.
     */
    public PrivateKey generatePrivateCrtkey() throws Exception
    {
        PrivateKey privateKey = null;

        if (debug != null)
            debug.entry(Debug.TYPE_PUBLIC, className,
                        strings[0]);
        try {
            RSAPrivateCrtKeySpec keySpec = getPrivateCrtKeySpec();
            if (keySpec == null) {
                if (debug != null)
                    debug.exit(Debug.TYPE_PUBLIC, className,
                               strings[61], null);
                return null;
            }
            KeyFactory kf = KeyFactory.getInstance(strings[48], strings[38]);
            privateKey = kf.generatePrivate(keySpec);
            if (debug != null)
                debug.exit(Debug.TYPE_PUBLIC, className,
                           strings[61], privateKey);
            return privateKey;
        } catch (IOException e) {
            if (debug != null){
                debug.exception(Debug.TYPE_PUBLIC, className,
                                strings[61], e);
                debug.exit(Debug.TYPE_PUBLIC, className,
                           strings[61]);
            }
            throw e;
        } catch (Exception e) {
            // Any other exception, including ArithmeticException from modInverse and the
            // KeyFactory lookup or key-spec exceptions, becomes a ProviderException carrying only
            // the message; the original is not attached as its cause.
            ProviderException pe2 = new ProviderException(e.getMessage());
            if (debug != null){
                debug.exception(Debug.TYPE_PUBLIC, className,
                                strings[61], e);
                debug.exception(Debug.TYPE_PUBLIC, className,
                                strings[61], pe2);
                debug.exit(Debug.TYPE_PUBLIC, className,
                           strings[61]);
            }
            throw pe2;
        }
    }
    
    /**
     * Renders the field as hex, trims it, and parses it in base 16, so the bytes read big-endian:
     * 0x01 0x5C give the digits 015C, which is 348. Any text toHexString puts before the digits
     * must be removed by trim, or parseInt throws NumberFormatException.
     */
    private int decodeHexLength(byte[] fieldArray)
    {
        return (Integer.parseInt(toHexString(fieldArray).trim(), 16));
    }
    
    /**
     * Emits two hex digits per byte, adds strings[73] before every fourth byte starting at the
     * first, and adds a newline before byte 32, 64 and so on. A 20-byte hash therefore gets five
     * groups and no newline, and an empty array returns an empty string.
     */
    private static String toHexString(byte[] b)
    {
        StringBuffer workString = new StringBuffer();

        for(int i = 0; i < b.length; i++) {
           if (i % 32 == 0 && i > 0) {
               workString.append("\n"); 
            }
           if (i % 4 == 0) {
              workString.append(strings[73]);
           }

           workString.append(byteToHex(b[i]));
        }
        return workString.toString();
    }
    
    /**
     * The byte arrives sign-extended to int, and masking after the unsigned shift keeps only one
     * nibble, so byte 0x80 (n = -128) gives '8' then '0'. Shift binds tighter than &, so the high
     * digit is (n >>> 4) & 0x0F.
     */
    private static String byteToHex(int n)
    {

        char outArray[] =
        {
            hexChars[n >>> 4 & 0x0F], hexChars[n & 0x0F]
        };
        return new String(outArray);
    }

    /**
     * Puts every header field, decoded size and the modulus into one trace message; it calls debug
     * without a null check, so its callers must make that check.
     */
    private void dumpTokenFields()
    {
        String message = new String((new StringBuffer(strings[58]).append(toHexString(this.tokenVersion)).append(strings[74]).append(toHexString(this.algorithmId)).append(strings[28]).append(toHexString(this.totalLength)).append(strings[11]).append(toHexString(this.serialNumber)).append(strings[12]).append(toHexString(this.tokenFlags)).append(strings[70]).append(toHexString(this.keyType)).append(strings[82]).append(toHexString(this.sessionId)).append(strings[78]).append(toHexString(this.keyHash)).append(strings[62]).append(toHexString(this.timestamp)).append(strings[17]).append(toHexString(this.keyFormatSecurity)).append(strings[29]).append(toHexString(this.reservedByte)).append(strings[43]).append(toHexString(this.modulusHash)).append(strings[6]).append(toHexString(this.ownerId)).append(strings[22]).append(toHexString(this.primePSizeField)).append(strings[36]).append(toHexString(this.primeQSizeField)).append(strings[56]).append(toHexString(this.exponentPSizeField)).append(strings[7]).append(toHexString(this.exponentQSizeField)).append(strings[24]).append(toHexString(this.coefficientSizeField)).append(strings[44]).append(toHexString(this.modulusSizeField)).append(strings[69]).append(toHexString(this.checkTime)).append(strings[34]).append(toHexString(this.padSizeField)).append(strings[67]).append(toHexString(this.checksum)).append(strings[52]).append(toHexString(this.initVector)).append(strings[49]).append(toHexString(this.keyData)).append(strings[13]).append(toHexString(this.padding)).append(strings[9]).append(primePBytes).append(strings[71]).append(primeQBytes).append(strings[35]).append(primeExponentPBytes).append(strings[77]).append(primeExponentQBytes).append(strings[10]).append(coefficientBytes).append(strings[1]).append(padBytes).append(strings[80]).append(modulusBytes).append(strings[63]).append(toHexString(this.modulus))));
        debug.text(Debug.TYPE_PUBLIC, className,
                   strings[14], message);
    }
    /**
     * Decodes the exponent and blob size fields again for display; only the exponent count is also
     * kept in a field.
     */
    private void dumpPublicFields()
    {
        String message = new String((new StringBuffer(strings[76]).append(toHexString(this.keyIdentifier)).append(strings[47]).append(toHexString(this.keyAlgorithm)).append(strings[26]).append(toHexString(this.keyLength)).append(strings[72]).append(toHexString(this.keyUsageMask)).append(strings[50]).append(decodeHexLength(this.publicExponentSizeField)).append(strings[66]).append(decodeHexLength(this.keyBlobSizeField)).append(strings[27]).append(publicExponentBytes).append(strings[25]).append(toHexString(this.publicExponent))));
        debug.text(Debug.TYPE_PUBLIC, className,
                   strings[79], message);

    }
    /**
     * StringBuffer.append returns the same buffer, so message and msgNew are one object and each
     * trace repeats all earlier trailer fields; trailers that were never read print as zero bytes.
     */
    private void dumpOptionalFields()
    {
        StringBuffer message = new StringBuffer(strings[59]).append(toHexString(this.trailerOne));
        debug.text(Debug.TYPE_PUBLIC, className,
                   strings[3], new String(message));

        StringBuffer msgNew = message.append(strings[32]).append(toHexString(this.trailerTwo));
        debug.text(Debug.TYPE_PUBLIC, className,
                   strings[23], new String(msgNew));

        msgNew = msgNew.append(strings[81]).append(toHexString(this.trailerThree));
        debug.text(Debug.TYPE_PUBLIC, className,
                   strings[23], new String(msgNew));

        msgNew = msgNew.append(strings[4]).append(toHexString(this.trailerFour));
        debug.text(Debug.TYPE_PUBLIC, className,
                   strings[23], new String(msgNew));
    }

    /* hex digits for byteToHex */
    private static final char[] hexChars = { '0', '1', '2', '3', '4', '5', '6',
                                             '7', '8', '9', 'A', 'B', 'C', 'D',
                                             'E', 'F'};
}
