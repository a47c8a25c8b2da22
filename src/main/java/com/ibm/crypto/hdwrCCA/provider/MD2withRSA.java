/*
 * Implements a JCA signature engine that hashes the input with a MessageDigest and passes the hash
 * to a hardware Crypto object for RSA signing or verification. The constructor picks the digest by
 * checking which security providers are registered. Each init method turns the key into a byte
 * token and resets the digest. Update calls feed the digest, and sign or verify finishes it, which
 * also resets it. Signing prefers a cached token, and after one specific hardware error it imports
 * the external key token, caches it and signs again. All messages and debug labels come from a
 * string table built in the static initializer.
 */
package com.ibm.crypto.hdwrCCA.provider;

import com.ibm.misc.Debug;
import com.ibm.crypto.pkcs11impl.provider.PKCS11RSAPrivateKey;

import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Security;
import java.security.spec.AlgorithmParameterSpec;

/**
 * Each instance keeps its own digest and the tokens from its latest init calls; the static fields
 * hold only the debug logger, its name and the string table.
 */
public final class MD2withRSA extends java.security.SignatureSpi
{

    /**
     * Picks the digest by precedence: the first named provider if it is registered, otherwise the
     * second, otherwise a fallback algorithm and provider pair. A missing algorithm or provider is
     * rethrown as an unchecked RuntimeException that carries only the message.
     */
    public MD2withRSA()
        throws RuntimeException
    {
        // This name is passed to every sign and verify call below.
        algorithmName = strings[2];
        if(debug != null)
            debug.entry(Debug.TYPE_FINE, debugName, strings[37]);
        try {
        if(Security.getProvider(strings[4]) != null)
            digest = MessageDigest.getInstance(strings[17], strings[15]);
        else
        if(Security.getProvider(strings[24]) != null)
            digest = MessageDigest.getInstance(strings[17], strings[22]);
        else
            digest = MessageDigest.getInstance(strings[5], strings[21]);
        }
        catch(NoSuchAlgorithmException nosuchalgorithmexception) {
            if(debug != null)
                debug.exception(Debug.TYPE_PUBLIC, debugName, strings[36], nosuchalgorithmexception);
            throw new RuntimeException(nosuchalgorithmexception.getMessage());
        }
        catch(NoSuchProviderException nosuchproviderexception) {
            if(debug != null)
                debug.exception(Debug.TYPE_PUBLIC, debugName, strings[36], nosuchproviderexception);
            throw new RuntimeException(nosuchproviderexception.getMessage());
        }
        if(debug != null)
            debug.exit(Debug.TYPE_FINE, debugName, strings[36]);
    }

    /**
     * No algorithm parameters are accepted; the call always logs and throws without changing any
     * state.
     */
    protected void engineSetParameter(AlgorithmParameterSpec params)
        throws UnsupportedOperationException
    {
        if(debug != null)
            debug.entry(Debug.TYPE_FINE, debugName, strings[10], params);
        if(debug != null)
            debug.text(Debug.TYPE_PUBLIC, debugName, strings[30], strings[3]);
        throw new UnsupportedOperationException(strings[13]);
    }

    /**
     * Like the spec overload, this always throws, whatever the name and value.
     */
    protected void engineSetParameter(String param, Object value)
        throws UnsupportedOperationException
    {
        if(debug != null)
            debug.entry(Debug.TYPE_FINE, debugName, strings[30], param, value);
        if(debug != null)
            debug.text(Debug.TYPE_PUBLIC, debugName, strings[30], strings[26]);
        throw new UnsupportedOperationException(strings[33]);
    }

    /**
     * No parameter can be read back; this always throws.
     */
    protected Object engineGetParameter(String param)
        throws UnsupportedOperationException
    {
        if(debug != null)
            debug.entry(Debug.TYPE_FINE, debugName, strings[23], param);
        if(debug != null)
            debug.text(Debug.TYPE_PUBLIC, debugName, strings[14], strings[40]);
        throw new UnsupportedOperationException(strings[35]);
    }

    /**
     * Accepts three key kinds, checked in this order: a hardware key, a sensitive PKCS#11 key and
     * any other RSA private key. Each successful branch clears cachedToken, so a token imported
     * for an earlier key is never reused, and resets the digest, so bytes fed before init are
     * discarded.
     */
    protected void engineInitSign(java.security.PrivateKey privatekey)
        throws InvalidKeyException
    {
        if(debug != null)
            debug.entry(Debug.TYPE_FINE, debugName, strings[20], privatekey);
        if(privatekey instanceof RSAPrivateHWKey) {
            privateToken = ((RSAPrivateHWKey)privatekey).getToken();
            // The external token is kept only on this branch, so only hardware keys can reach the
            // retry path in engineSign.
            externalKeyToken = ((RSAPrivateHWKey)privatekey).getExternalKeyToken();
            cachedToken = null;
            digest.reset();
        } else
        if((privatekey instanceof PKCS11RSAPrivateKey) && Boolean.TRUE.equals(((PKCS11RSAPrivateKey)privatekey).getSensitive())) {
            // The key must pass the flag check before its label is read.
            if(!KeyAttributes.isFlagSet((PKCS11RSAPrivateKey)privatekey)) {
                InvalidKeyException ike = new InvalidKeyException(strings[31]);
                if(debug != null) {
                    debug.exception(Debug.TYPE_PUBLIC, debugName, strings[39], ike);
                    debug.exit(Debug.TYPE_FINE, debugName, strings[39]);
                }
                throw ike;
            }
            String label = KeyAttributes.getLabel((PKCS11RSAPrivateKey)privatekey);
            if(label == null) {
                InvalidKeyException ike = new InvalidKeyException(strings[25]);
                if(debug != null) {
                    debug.exception(Debug.TYPE_PUBLIC, debugName, strings[39], ike);
                    debug.exit(Debug.TYPE_FINE, debugName, strings[39]);
                }
                throw ike;
            } else {
                // The label itself becomes the signing token, encoded one byte per character with
                // ISO-8859-1.
                privateToken = label.getBytes(java.nio.charset.StandardCharsets.ISO_8859_1);
                externalKeyToken = null;
                cachedToken = null;
                digest.reset();
            }
        } else if(privatekey instanceof java.security.interfaces.RSAPrivateKey) {
            if(debug != null)
                debug.text(Debug.TYPE_PUBLIC, debugName, strings[39], strings[11]);
            try {
                // The encoded key is re-wrapped as a hardware key to get a token. The assignments
                // come after the conversion, so if it throws, the previous tokens stay unchanged.
                privateToken = (new RSAPrivateHWKey(privatekey.getEncoded())).getToken();
                externalKeyToken = null;
                cachedToken = null;
                digest.reset();
            }
            catch(Exception exception) {
                // Any conversion failure is rethrown as an InvalidKeyException with the original
                // exception as its cause.
                InvalidKeyException ike = new InvalidKeyException(exception.getMessage(), exception);
                if(debug != null) {
                    debug.exception(Debug.TYPE_PUBLIC, debugName, strings[39], exception);
                    debug.exception(Debug.TYPE_PUBLIC, debugName, strings[39], ike);
                    debug.exit(Debug.TYPE_FINE, debugName, strings[39]);
                }
                throw ike;
            }
        } else {
            // A null key fails every instanceof test and lands here too, giving a message that
            // ends in "null".
            InvalidKeyException ike = new InvalidKeyException(strings[27] + privatekey);
            if(debug != null) {
                debug.exception(Debug.TYPE_PUBLIC, debugName, strings[39], ike);
                debug.exit(Debug.TYPE_FINE, debugName, strings[39]);
            }
            throw ike;
        }
        if(debug != null)
            debug.exit(Debug.TYPE_FINE, debugName, strings[39]);
    }

    /**
     * Here RSAPublicKey is the package's own class, not the java.security.interfaces type tested
     * second. Exceptions thrown while wrapping a generic key are not caught here. Private tokens
     * are left untouched.
     */
    protected void engineInitVerify(java.security.PublicKey publickey)
        throws InvalidKeyException
    {
        if(debug != null)
            debug.entry(Debug.TYPE_FINE, debugName, strings[9], publickey);
        if(publickey instanceof RSAPublicKey) {
            publicToken = ((RSAPublicKey)publickey).getToken();
            digest.reset();
        } else
        if(publickey instanceof java.security.interfaces.RSAPublicKey) {
            publicToken = (new RSAPublicKey(publickey.getEncoded())).getToken();
            digest.reset();
        } else {
            if(debug != null)
                debug.text(Debug.TYPE_PUBLIC, debugName, strings[7], strings[6] + publickey + strings[41]);
            if(debug != null)
                debug.exit(Debug.TYPE_FINE, debugName, strings[7]);
            throw new InvalidKeyException(strings[16] + publickey);
        }
        if(debug != null)
            debug.exit(Debug.TYPE_FINE, debugName, strings[7]);
    }

    protected void engineUpdate(byte b)
    {
        if(debug != null)
            debug.entry(Debug.TYPE_FINE, debugName, strings[28], Byte.valueOf(b));
        // Bytes go straight into the digest, and no init is checked first.
        digest.update(b);
        if(debug != null)
            debug.exit(Debug.TYPE_FINE, debugName, strings[29]);
    }

    protected void engineUpdate(byte data[], int offset, int length)
    {
        if(debug != null) {
            Object args[] = {
                data, Integer.valueOf(offset), Integer.valueOf(length)
            };
            debug.entry(Debug.TYPE_FINE, debugName, strings[29], args);
        }
        // The MessageDigest checks the offset and length against the array.
        digest.update(data, offset, length);
        if(debug != null)
            debug.exit(Debug.TYPE_FINE, debugName, strings[29]);
    }

    protected byte[] engineSign()
        throws java.security.SignatureException
    {
        if(debug != null)
            debug.entry(Debug.TYPE_FINE, debugName, strings[0]);
        // digest() returns the hash and resets the digest, so the next signature starts fresh even
        // if signing below fails.
        byte hash[] = digest.digest();
        if(debug != null)
            debug.entry(Debug.TYPE_FINE, debugName, strings[19] + new String(hash));
        Crypto crypto = new Crypto();
        byte signature[];
        try
        {
            // A token imported by an earlier retry takes precedence over the original private
            // token.
            if(cachedToken != null)
                signature = crypto.sign(cachedToken, hash, 0, hash.length, Crypto.Algorithm.RSA, true, algorithmName);
            else
                signature = crypto.sign(privateToken, hash, 0, hash.length, Crypto.Algorithm.RSA, true, algorithmName);
            if(debug != null)
                debug.exit(Debug.TYPE_FINE, debugName, strings[8], signature);
            return signature;
        }
        catch(JCECCARuntimeException e)
        {
            // The retry happens only when the return code is 8, the reason code is 48, an external
            // token exists and the private token is longer than 64 bytes. For example, code 8/48
            // with a 64-byte token rethrows. Other runtime exceptions are not caught and pass
            // through unchanged.
            if(e.getReturnCode() != 8 || e.getReasonCode() != 48 || externalKeyToken == null || privateToken.length <= 64)
            {
                throw e;
            } else
            {
                // Retry with a token imported from the external key token
                if(debug != null)
                {
                    debug.exception(Debug.TYPE_PUBLIC, debugName, strings[8], e);
                    debug.text(Debug.TYPE_FINE, debugName, strings[8], strings[34]);
                    debug.text(Debug.TYPE_FINE, debugName, strings[8], strings[18]);
                }
                // The imported token is cached, so later signatures with the same key use it
                // directly. A failure in the import or in the second sign propagates to the
                // caller.
                cachedToken = (new KeyPairUtils()).importExternalToken(externalKeyToken, KeyPairUtils.KeyPairAlgorithm.RSA);
                signature = crypto.sign(cachedToken, hash, 0, hash.length, Crypto.Algorithm.RSA, true, algorithmName);
            }
            if(debug != null)
                debug.exit(Debug.TYPE_FINE, debugName, strings[8], signature);
            return signature;
        }
    }

    protected boolean engineVerify(byte signature[])
        throws java.security.SignatureException
    {
        // The hash is taken first, so the digest resets even if verification then fails. The
        // signature must be non-null, since its length is read.
        byte hash[] = digest.digest();
        if(debug != null)
            debug.entry(Debug.TYPE_FINE, debugName, strings[32], signature);
        boolean verified = (new Crypto()).verify(publicToken, hash, 0, hash.length, signature, 0, signature.length, Crypto.Algorithm.RSA, true, algorithmName);
        if(debug != null)
            debug.exit(Debug.TYPE_FINE, debugName, strings[12], Boolean.valueOf(verified));
        return verified;
    }


    /**
     * Set by every successful engineInitSign.
     */
    private byte privateToken[];
    /**
     * Non-null only after a hardware key was given to engineInitSign; engineSign needs it to
     * retry.
     */
    private byte externalKeyToken[];
    /**
     * Set by engineInitVerify and used only by engineVerify.
     */
    private byte publicToken[];
    /**
     * Cleared on every engineInitSign and filled only by the retry in engineSign.
     */
    private byte cachedToken[];
    private MessageDigest digest;
    private String algorithmName;
    /**
     * Every debug call in the class checks this for null, so logging is optional.
     */
    private static Debug debug;
    private static String debugName;
    /**
     * Holds 42 entries, indexed directly throughout the class.
     */
    private static final String strings[];
    static 
    {
        // Decodes the string table: length-prefixed chunks, each XOR-masked
        String as[] = new String[42];
        // Counts the filled slots of as, in decoding order.
        int count = 0;
        String s = "9k(\024pH:5b!*?j\"SwO\004rf=\004nY\006rm+\012ln*\035+?\017q[\0008`=SSi[+l;\025L~(\003\021A}\034,d=\034sH\0359w<]\177_\014|k \011>^\034,u \017jH\015\003\017P\001\003\021A}\010(m*]uH\020|\0209k(\024pH 2l;+{_\000:|\0129k(\024pH:5b!\0209k(\024pH 2l;+{_\000:|\0229k(\024pH:9q\037\034lL\0049q*\0175?j!\013{_\0355k(]jE\014|W\034<>]\0335s.\011{\015\0029|o\024pY\006|do\026{TI3ko\011vHI?d=\031\0149k(\024pH?9w&\033g\036\021A}\012wY\001\016V\016]jL\0029vo\023q\015\031=w.\020{Y\014.v\0229k(\024pH.9q\037\034lL\0049q*\017\003\017P\001\027\022j;]\177CI\016V\016]nX\0130l,]uH\020f%\003\021A}-.`;\017gD\007;%8\024jEI(m*]w@\0313w;\030z\015\014$q*\017pL\005|n*\004>Y\0067`!\0164d<\025>Y\006|v&\032p\027I\0169k(\024pH 2l;.wJ\007\003\017P\001\003\017P\001\0229k(\024pH.9q\037\034lL\0049q*\017\003\017P\001\034\010m*]Nf*\017&~L>F\014%%'\034m\015\0073%#\034|H\005\034,d=\034sH\0359w<]\177_\014|k \011>^\034,u \017jH\015\030\022j;]\177CI\016V\016]n_\000*d;\030>F\014%?o\0149k(\024pH<,a.\011{\0149k(\024pH<,a.\011{\0229k(\024pH:9q\037\034lL\0049q*\0173\010m*]Nf*\017&~L>F\014%%&\016>C\006(%\"\034lF\0148%)\022l\015\034/`o\012wY\001|q'\030>N\010.a\0149k(\024pH?9w&\033g\036\021A}\012wY\001\016V\016]jL\0029vo\023q\015\031=w.\020{Y\014.v";
        int length = s.length();
        // The first chunk has length 10. After each chunk, the character that follows it gives the
        // next chunk's length.
        char chunkLength = '\n';
        int pos = -1;
        // The key is combined with a per-position mask that cycles through seven values by index
        // modulo 7.
        int key = 20;
        boolean lastPart = false;
        while(true) {
            // pos starts at -1, so the first chunk begins at 0. For example, a 10-character chunk
            // covers positions 0 to 9. pos then becomes 10 and is read as the next length, and
            // this increment skips it, so the next chunk starts at 11.
            pos++;
            String chunk = s.substring(pos, pos + chunkLength);
            char chars[] = chunk.toCharArray();
            int idx = 0;
            do {
                int mask;
                switch(idx % 7) {
                case 0:
                    mask = 72;
                    break;
                case 1:
                    mask = 17;
                    break;
                case 2:
                    mask = 91;
                    break;
                case 3:
                    mask = 105;
                    break;
                case 4:
                    mask = 10;
                    break;
                case 5:
                    mask = 57;
                    break;
                default:
                    mask = 125;
                    break;
                }
                // Each character is XORed with key ^ mask. For example, index 8 uses the case 1
                // mask, since 8 % 7 is 1.
                chars[idx] = (char)(chars[idx] ^ (key ^ mask));
                idx++;
            } while(idx < chars.length);
            // Interning makes each table string the shared canonical instance.
            as[count++] = new String(chars).intern();
            pos += chunkLength;
            if(pos < length) {
                chunkLength = s.charAt(pos);
                continue;
            }
            // When the second string is used up, lastPart is already true and the loop ends.
            if(lastPart)
                break;
            // The second string is decoded with a first chunk length of 70 ('F') and key 21, and
            // its entries are appended after those from the first.
            s = ")l+\\tI\021}p!\027zBH4wn\022pXH(w/\036sIH(j*\031m\014\0345an\037j^\0328j:\\rM\033)a<\\tI\021g$<\0312E\005-k<\010vB\017\034\020@|\013vX\000\017W\017\\wM\033}j!\\oM\032<i+\010z^\033\012\020@|\013vX\000\017W\017\012\020@|\013vX\000\017W\017\0075`9\016\\o)\0168j)\025qI!3m:/vK\006\034-e<\035rI\0348v=\\~^\015}j!\010?_\035-t!\016kI\014\031}m=\\qC\034}e \\M\177)}t;\036sE\013}o+\005";
            length = s.length();
            chunkLength = 'F';
            pos = -1;
            key = 21;
            lastPart = true;
        }
        strings = as;
        // The logger and its name come from the finished table, so they must be set after it is
        // assigned.
        debug = Debug.getInstance(strings[38]);
        debugName = strings[1];
    }
}
