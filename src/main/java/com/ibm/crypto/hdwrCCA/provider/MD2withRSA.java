package com.ibm.crypto.hdwrCCA.provider;

import com.ibm.misc.Debug;
import com.ibm.crypto.pkcs11impl.provider.PKCS11RSAPrivateKey;

import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Security;
import java.security.spec.AlgorithmParameterSpec;

public final class MD2withRSA extends java.security.SignatureSpi
{

    public MD2withRSA()
        throws RuntimeException
    {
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

    protected void engineSetParameter(AlgorithmParameterSpec algorithmparameterspec)
        throws UnsupportedOperationException
    {
        if(debug != null)
            debug.entry(Debug.TYPE_FINE, debugName, strings[10], algorithmparameterspec);
        if(debug != null)
            debug.text(Debug.TYPE_PUBLIC, debugName, strings[30], strings[3]);
        throw new UnsupportedOperationException(strings[13]);
    }

    protected void engineSetParameter(String s, Object obj)
        throws UnsupportedOperationException
    {
        if(debug != null)
            debug.entry(Debug.TYPE_FINE, debugName, strings[30], s, obj);
        if(debug != null)
            debug.text(Debug.TYPE_PUBLIC, debugName, strings[30], strings[26]);
        throw new UnsupportedOperationException(strings[33]);
    }

    protected Object engineGetParameter(String s)
        throws UnsupportedOperationException
    {
        if(debug != null)
            debug.entry(Debug.TYPE_FINE, debugName, strings[23], s);
        if(debug != null)
            debug.text(Debug.TYPE_PUBLIC, debugName, strings[14], strings[40]);
        throw new UnsupportedOperationException(strings[35]);
    }

    protected void engineInitSign(java.security.PrivateKey privatekey)
        throws InvalidKeyException
    {
        if(debug != null)
            debug.entry(Debug.TYPE_FINE, debugName, strings[20], privatekey);
        if(privatekey instanceof RSAPrivateHWKey) {
            privateToken = ((RSAPrivateHWKey)privatekey).getToken();
            externalKeyToken = ((RSAPrivateHWKey)privatekey).getExternalKeyToken();
            cachedToken = null;
            digest.reset();
        } else
        if((privatekey instanceof PKCS11RSAPrivateKey) && java.lang.Boolean.TRUE.equals(((PKCS11RSAPrivateKey)privatekey).getSensitive())) {
            if(!KeyAttributes.isFlagSet((PKCS11RSAPrivateKey)privatekey)) {
                InvalidKeyException invalidkeyexception2 = new InvalidKeyException(strings[31]);
                if(debug != null) {
                    debug.exception(Debug.TYPE_PUBLIC, debugName, strings[39], invalidkeyexception2);
                    debug.exit(Debug.TYPE_FINE, debugName, strings[39]);
                }
                throw invalidkeyexception2;
            }
            String s = KeyAttributes.getLabel((PKCS11RSAPrivateKey)privatekey);
            if(s == null) {
                InvalidKeyException invalidkeyexception3 = new InvalidKeyException(strings[25]);
                if(debug != null) {
                    debug.exception(Debug.TYPE_PUBLIC, debugName, strings[39], invalidkeyexception3);
                    debug.exit(Debug.TYPE_FINE, debugName, strings[39]);
                }
                throw invalidkeyexception3;
            } else {
                privateToken = s.getBytes(java.nio.charset.StandardCharsets.ISO_8859_1);
                externalKeyToken = null;
                cachedToken = null;
                digest.reset();
            }
        } else if(privatekey instanceof java.security.interfaces.RSAPrivateKey) {
            if(debug != null)
                debug.text(Debug.TYPE_PUBLIC, debugName, strings[39], strings[11]);
            try {
                privateToken = (new RSAPrivateHWKey(privatekey.getEncoded())).getToken();
                externalKeyToken = null;
                cachedToken = null;
                digest.reset();
            }
            catch(java.lang.Exception exception) {
                InvalidKeyException invalidkeyexception = new InvalidKeyException(exception.getMessage(), exception);
                if(debug != null) {
                    debug.exception(Debug.TYPE_PUBLIC, debugName, strings[39], exception);
                    debug.exception(Debug.TYPE_PUBLIC, debugName, strings[39], invalidkeyexception);
                    debug.exit(Debug.TYPE_FINE, debugName, strings[39]);
                }
                throw invalidkeyexception;
            }
        } else {
            InvalidKeyException invalidkeyexception1 = new InvalidKeyException((new StringBuilder()).append(strings[27]).append(privatekey).toString());
            if(debug != null) {
                debug.exception(Debug.TYPE_PUBLIC, debugName, strings[39], invalidkeyexception1);
                debug.exit(Debug.TYPE_FINE, debugName, strings[39]);
            }
            throw invalidkeyexception1;
        }
        if(debug != null)
            debug.exit(Debug.TYPE_FINE, debugName, strings[39]);
    }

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
                debug.text(Debug.TYPE_PUBLIC, debugName, strings[7], (new StringBuilder()).append(strings[6]).append(publickey).append(strings[41]).toString());
            if(debug != null)
                debug.exit(Debug.TYPE_FINE, debugName, strings[7]);
            throw new InvalidKeyException((new StringBuilder()).append(strings[16]).append(publickey).toString());
        }
        if(debug != null)
            debug.exit(Debug.TYPE_FINE, debugName, strings[7]);
    }

    protected void engineUpdate(byte byte0)
    {
        if(debug != null)
            debug.entry(Debug.TYPE_FINE, debugName, strings[28], java.lang.Byte.valueOf(byte0));
        digest.update(byte0);
        if(debug != null)
            debug.exit(Debug.TYPE_FINE, debugName, strings[29]);
    }

    protected void engineUpdate(byte abyte0[], int i, int j)
    {
        if(debug != null) {
            Object aobj[] = {
                abyte0, java.lang.Integer.valueOf(i), java.lang.Integer.valueOf(j)
            };
            debug.entry(Debug.TYPE_FINE, debugName, strings[29], aobj);
        }
        digest.update(abyte0, i, j);
        if(debug != null)
            debug.exit(Debug.TYPE_FINE, debugName, strings[29]);
    }

    protected byte[] engineSign()
        throws java.security.SignatureException
    {
        if(debug != null)
            debug.entry(Debug.TYPE_FINE, debugName, strings[0]);
        byte abyte0[] = digest.digest();
        if(debug != null)
            debug.entry(Debug.TYPE_FINE, debugName, (new StringBuilder()).append(strings[19]).append(new String(abyte0)).toString());
        Crypto crypto = new Crypto();
        byte abyte1[];
        try
        {
            if(cachedToken != null)
                abyte1 = crypto.sign(cachedToken, abyte0, 0, abyte0.length, com.ibm.crypto.hdwrCCA.provider.Crypto.Algorithm.RSA, true, algorithmName);
            else
                abyte1 = crypto.sign(privateToken, abyte0, 0, abyte0.length, com.ibm.crypto.hdwrCCA.provider.Crypto.Algorithm.RSA, true, algorithmName);
            if(debug != null)
                debug.exit(Debug.TYPE_FINE, debugName, strings[8], abyte1);
            return abyte1;
        }
        catch(com.ibm.crypto.hdwrCCA.provider.JCECCARuntimeException jceccaruntimeexception)
        {
            if(jceccaruntimeexception.getReturnCode() != 8 || jceccaruntimeexception.getReasonCode() != 48 || externalKeyToken == null || privateToken.length <= 64)
            {
                throw jceccaruntimeexception;
            } else
            {
                // Retry with a token imported from the external key token
                if(debug != null)
                {
                    debug.exception(Debug.TYPE_PUBLIC, debugName, strings[8], jceccaruntimeexception);
                    debug.text(Debug.TYPE_FINE, debugName, strings[8], strings[34]);
                    debug.text(Debug.TYPE_FINE, debugName, strings[8], strings[18]);
                }
                cachedToken = (new KeyPairUtils()).importExternalToken(externalKeyToken, com.ibm.crypto.hdwrCCA.provider.KeyPairUtils.KeyPairAlgorithm.RSA);
                abyte1 = crypto.sign(cachedToken, abyte0, 0, abyte0.length, com.ibm.crypto.hdwrCCA.provider.Crypto.Algorithm.RSA, true, algorithmName);
            }
            if(debug != null)
                debug.exit(Debug.TYPE_FINE, debugName, strings[8], abyte1);
            return abyte1;
        }
    }

    protected boolean engineVerify(byte abyte0[])
        throws java.security.SignatureException
    {
        byte abyte1[] = digest.digest();
        if(debug != null)
            debug.entry(Debug.TYPE_FINE, debugName, strings[32], abyte0);
        boolean flag = (new Crypto()).verify(publicToken, abyte1, 0, abyte1.length, abyte0, 0, abyte0.length, com.ibm.crypto.hdwrCCA.provider.Crypto.Algorithm.RSA, true, algorithmName);
        if(debug != null)
            debug.exit(Debug.TYPE_FINE, debugName, strings[12], java.lang.Boolean.valueOf(flag));
        return flag;
    }


    private byte privateToken[];
    private byte externalKeyToken[];
    private byte publicToken[];
    private byte cachedToken[];
    private MessageDigest digest;
    private String algorithmName;
    private static Debug debug;
    private static String debugName;
    private static final String strings[];
    static 
    {
        // Decodes the string table: length-prefixed chunks, each XOR-masked
        String as[] = new String[42];
        int count = 0;
        String s = "9k(\024pH:5b!*?j\"SwO\004rf=\004nY\006rm+\012ln*\035+?\017q[\0008`=SSi[+l;\025L~(\003\021A}\034,d=\034sH\0359w<]\177_\014|k \011>^\034,u \017jH\015\003\017P\001\003\021A}\010(m*]uH\020|\0209k(\024pH 2l;+{_\000:|\0129k(\024pH:5b!\0209k(\024pH 2l;+{_\000:|\0229k(\024pH:9q\037\034lL\0049q*\0175?j!\013{_\0355k(]jE\014|W\034<>]\0335s.\011{\015\0029|o\024pY\006|do\026{TI3ko\011vHI?d=\031\0149k(\024pH?9w&\033g\036\021A}\012wY\001\016V\016]jL\0029vo\023q\015\031=w.\020{Y\014.v\0229k(\024pH.9q\037\034lL\0049q*\017\003\017P\001\027\022j;]\177CI\016V\016]nX\0130l,]uH\020f%\003\021A}-.`;\017gD\007;%8\024jEI(m*]w@\0313w;\030z\015\014$q*\017pL\005|n*\004>Y\0067`!\0164d<\025>Y\006|v&\032p\027I\0169k(\024pH 2l;.wJ\007\003\017P\001\003\017P\001\0229k(\024pH.9q\037\034lL\0049q*\017\003\017P\001\034\010m*]Nf*\017&~L>F\014%%'\034m\015\0073%#\034|H\005\034,d=\034sH\0359w<]\177_\014|k \011>^\034,u \017jH\015\030\022j;]\177CI\016V\016]n_\000*d;\030>F\014%?o\0149k(\024pH<,a.\011{\0149k(\024pH<,a.\011{\0229k(\024pH:9q\037\034lL\0049q*\0173\010m*]Nf*\017&~L>F\014%%&\016>C\006(%\"\034lF\0148%)\022l\015\034/`o\012wY\001|q'\030>N\010.a\0149k(\024pH?9w&\033g\036\021A}\012wY\001\016V\016]jL\0029vo\023q\015\031=w.\020{Y\014.v";
        int length = s.length();
        char chunkLength = '\n';
        int pos = -1;
        int key = 20;
        boolean lastPart = false;
        while(true) {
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
                chars[idx] = (char)(chars[idx] ^ (key ^ mask));
                idx++;
            } while(idx < chars.length);
            as[count++] = new String(chars).intern();
            pos += chunkLength;
            if(pos < length) {
                chunkLength = s.charAt(pos);
                continue;
            }
            if(lastPart)
                break;
            s = ")l+\\tI\021}p!\027zBH4wn\022pXH(w/\036sIH(j*\031m\014\0345an\037j^\0328j:\\rM\033)a<\\tI\021g$<\0312E\005-k<\010vB\017\034\020@|\013vX\000\017W\017\\wM\033}j!\\oM\032<i+\010z^\033\012\020@|\013vX\000\017W\017\012\020@|\013vX\000\017W\017\0075`9\016\\o)\0168j)\025qI!3m:/vK\006\034-e<\035rI\0348v=\\~^\015}j!\010?_\035-t!\016kI\014\031}m=\\qC\034}e \\M\177)}t;\036sE\013}o+\005";
            length = s.length();
            chunkLength = 'F';
            pos = -1;
            key = 21;
            lastPart = true;
        }
        strings = as;
        debug = Debug.getInstance(strings[38]);
        debugName = strings[1];
    }
}
