/*
 * Keeps key material encrypted under a password. seal and unseal encrypt and decrypt a raw byte
 * token with the PBES2Core.HmacSHA1AndAES_128 core, using a fresh random salt and a fixed
 * iteration count. seal returns a holder with the ciphertext plus the salt, count and IV needed to
 * decrypt it. wrapKey and unwrapKey do the same for a Key object through a SealedObject, which
 * carries the cipher parameters itself. All four methods derive their key from the password given
 * to the constructor. The static initializer must build the string table before provider, debug
 * and algorithm names can be used.
 */
package com.ibm.crypto.hdwrCCA.provider;

import java.io.IOException;
import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.InvalidParameterException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.security.UnrecoverableKeyException;
import java.security.spec.InvalidKeySpecException;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SealedObject;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

import com.ibm.misc.Debug;

final class KeyProtector2 {

    /**
     * Number of random salt bytes drawn on each seal or wrap; because the salt is stored with the
     * output, two calls with the same password still derive different keys.
     */
    private static final int SALT_LENGTH = 20;
    
    private static final int DIGEST_LENGTH = 20;
    
    /**
     * Used only when encrypting; unseal and unwrapKey read the count back from the stored
     * parameters, so changing this constant leaves existing sealed data readable.
     */
    private static final int ITERATION_COUNT = 1000;
    
    private final int BLOCK_SIZE = 16;
    
    private static final int KEY_SIZE_BITS = 128;
    
    private static final String cipherAlgorithm;
    private static final String pbeAlgorithm;
    private static final String prefix;
    private static final String keyAlgorithm;
    
    private final int flags = 2;

    /**
     * Assigned once by the constructor and read by seal, unseal, wrapKey and unwrapKey; the
     * caller's array is kept by reference, so later changes the caller makes to it change what
     * later calls derive.
     */
    private char[] password;
    private byte[] keyBytes;

    /**
     * Resolved by name in the static initializer; Security.getProvider returns null when no
     * provider of that name is installed, and whatever it returns is passed to every
     * CipherForKeyProtector built here.
     */
    private static Provider provider;
    private static Debug debug;
    private static String debugSource;

    /**
     * Filled once by the static initializer and read by fixed index for algorithm names, debug
     * labels and exception messages.
     */
    private static final String[] stringTable;

    /**
     * A null password is rejected here with IllegalArgumentException, so the crypto methods can
     * build a PBEKeySpec from the field without checking it again.
     */
    protected KeyProtector2(char[] password) {
        if (debug != null) {
            debug.entry(16384L, debugSource,
                        stringTable[22], password);
        }
        if (password == null) {
            if (debug != null) {
                debug.text(16384L, debugSource,
                           stringTable[24], stringTable[15]);
            }
            throw new IllegalArgumentException(stringTable[2]);
        }
        this.password = password;
        if (debug != null) {
            debug.exit(16384L, debugSource, stringTable[24]);
        }
    }

    @Override
    protected void finalize() {
        if (debug != null) {
            debug.entry(16384L, debugSource,
                        stringTable[23]);
        }
        if (keyBytes != null) {
            Arrays.fill(keyBytes, (byte )0x00);
            keyBytes = null;
        }
        if (debug != null) {
            debug.exit(16384L, debugSource, stringTable[21]);
        }
    }

    /**
     * The token is encrypted with a single doFinal. The returned holder pairs the ciphertext with
     * a PBEParameterSpec holding salt, iteration count and IV, which is all unseal needs to repeat
     * the key derivation. Any failure is thrown unchanged, as the method declares Exception.
     */
    protected SealedTokenForKeyProtectorS2 seal(byte[] token)
        throws Exception {
        if (debug != null) {
            debug.entry(16384L, debugSource,
                        stringTable[14], token);
        }
        SecureRandom random;
        // Asks for a named SecureRandom algorithm and falls back to the platform default when it
        // is not available, so sealing does not fail for lack of that algorithm.
        try {
            random = SecureRandom.getInstance(stringTable[10]);
        } catch (NoSuchAlgorithmException e) {
            if (debug != null) {
                debug.exception(16384L, debugSource,
                                stringTable[8], e);
            }
            random = new SecureRandom(); 
        }

        byte[] salt = new byte[SALT_LENGTH];
        random.nextBytes(salt);

        PBEParameterSpec pbeParameterSpec
            = new PBEParameterSpec(salt, ITERATION_COUNT);

        PBEKeySpec spec = new PBEKeySpec(this.password);
        PBEKey pbeKey
            = new PBEKey(spec, stringTable[19]);
        Arrays.fill(spec.getPassword(), ' ');

        PBES2Core.HmacSHA1AndAES_128 core  
            = new PBES2Core.HmacSHA1AndAES_128();
        
        Cipher c
            = new CipherForKeyProtector(core, provider, stringTable[19]);
        c.init(Cipher.ENCRYPT_MODE, pbeKey, pbeParameterSpec, null);
        // The whole token is encrypted from offset 0 to its full length; an empty token is passed
        // through to the cipher as is.
        byte[] sealed = c.doFinal(token, 0, token.length);
        // The spec given to init carried no IV, so the IV the cipher used is read back here;
        // without saving it the ciphertext could not be decrypted later.
        byte[] iv = c.getIV();

        IvParameterSpec ivParameterSpec = new IvParameterSpec(iv);
        
        // Rebuilds the parameter spec with the same salt and count plus the IV, so the holder
        // stores every input of the encryption apart from the password.
        PBEParameterSpec tokenSpec
            = new PBEParameterSpec(salt, ITERATION_COUNT, ivParameterSpec);

        SealedTokenForKeyProtectorS2 sto 
            = new SealedTokenForKeyProtectorS2(sealed, tokenSpec);

        if (debug != null) {
            debug.exit(16384L, debugSource,
                       stringTable[8], sto);
        }
        return sto;
    }

    /**
     * Repeats seal's key derivation with the salt, count and IV stored in the holder, then
     * decrypts. Each listed checked failure is logged and rethrown as UnrecoverableKeyException
     * with only the original message, so callers see one exception type. NoSuchAlgorithmException
     * is declared and passes through unchanged.
     */
    protected byte[] unseal(SealedTokenForKeyProtectorS2 sealed)
        throws UnrecoverableKeyException, NoSuchAlgorithmException {
        if (debug != null) {
            debug.entry(16384L, debugSource,
                        stringTable[17], sealed);
        }
        try {
            PBEParameterSpec pbeParameterSpec = sealed.getParameterSpec();

            PBEKeySpec spec = new PBEKeySpec(this.password);
            PBEKey pbeKey
                = new PBEKey(spec, stringTable[19]);
            Arrays.fill(spec.getPassword(), ' ');

            PBES2Core.HmacSHA1AndAES_128 core  
                = new PBES2Core.HmacSHA1AndAES_128();
        
            Cipher c
                = new CipherForKeyProtector(core, provider, stringTable[19]);
            c.init(Cipher.DECRYPT_MODE, pbeKey, pbeParameterSpec, null);
            byte[] token = c.doFinal(sealed.getEncryptedToken(), 0, sealed.getEncryptedToken().length);
            if (debug != null) {
                debug.exit(16384L, debugSource,
                           stringTable[7], token);
            }
            return token;
        } catch (NoSuchPaddingException e) {
            if (debug != null) {
                debug.exception(16384L, debugSource,
                                stringTable[7], e);
            }
            throw new UnrecoverableKeyException(e.getMessage());
        } catch (IllegalBlockSizeException e) {
            if (debug != null) {
                debug.exception(16384L, debugSource,
                                stringTable[7], e);
            }
            throw new UnrecoverableKeyException(e.getMessage());
        } catch (InvalidParameterException e) {
            if (debug != null) {
                debug.exception(16384L, debugSource,
                                stringTable[7], e);
            }
            throw new UnrecoverableKeyException(e.getMessage());
        } catch (InvalidAlgorithmParameterException e) {
            if (debug != null) {
                debug.exception(16384L, debugSource,
                                stringTable[7], e);
            }
            throw new UnrecoverableKeyException(e.getMessage());
        } catch (InvalidKeyException e) {
            if (debug != null) {
                debug.exception(16384L, debugSource,
                                stringTable[7], e);
            }
            throw new UnrecoverableKeyException(e.getMessage());
        } catch (InvalidKeySpecException e) {
            if (debug != null) {
                debug.exception(16384L, debugSource,
                                stringTable[7], e);
            }
            throw new UnrecoverableKeyException(e.getMessage());
        } catch (BadPaddingException e) {
            if (debug != null) {
                debug.exception(16384L, debugSource,
                                stringTable[7], e);
            }
            throw new UnrecoverableKeyException(e.getMessage());
        }
    }

    /**
     * Encrypts a Key under the password with a fresh salt and the fixed iteration count. Unlike
     * seal, it returns no separate parameter holder, because the SealedObject keeps the cipher's
     * parameters alongside the encrypted content.
     */
    protected SealedObject wrapKey(Key key)
        throws Exception {
        if (debug != null) {
            debug.entry(16384L, debugSource,
                        stringTable[20], key);
        }
        SecureRandom random;
        try {
            // Same fallback as in seal: if the named SecureRandom is missing, the platform default
            // is used.
            random = SecureRandom.getInstance(stringTable[6]);
        } catch (NoSuchAlgorithmException e) {
            if (debug != null) {
                debug.exception(16384L, debugSource,
                                stringTable[0], e);
            }
            random = new SecureRandom();
        }

        byte[] salt = new byte[SALT_LENGTH];
        random.nextBytes(salt);

        PBEParameterSpec pbeParameterSpec
            = new PBEParameterSpec(salt, ITERATION_COUNT);

        PBEKeySpec spec = new PBEKeySpec(this.password);
        PBEKey pbeKey
            = new PBEKey(spec, stringTable[4]);
        Arrays.fill(spec.getPassword(), ' ');
        
        PBES2Core.HmacSHA1AndAES_128 core  
            = new PBES2Core.HmacSHA1AndAES_128();
        
        Cipher ci = new CipherForKeyProtector(core, provider, stringTable[19]);
        ci.init(Cipher.ENCRYPT_MODE, pbeKey, pbeParameterSpec);
        // SealedObject serializes the key and encrypts the bytes with the cipher initialised
        // above, and it records that cipher's parameters so they can be recovered for decryption.
        SealedObject so
            = new SealedObject(key, ci);

        if (debug != null) {
            debug.exit(16384L, debugSource,
                       stringTable[0], so);
        }
        return so;
    }

    /**
     * Rebuilds the password key, takes the decryption parameters from the sealed object itself,
     * decrypts and deserializes the stored object. A missing parameter set and each listed checked
     * failure end in UnrecoverableKeyException; NoSuchAlgorithmException passes through.
     */
    protected Key unwrapKey(SealedObject sealedKey)
        throws NoSuchAlgorithmException, UnrecoverableKeyException {
        if (debug != null) {
            debug.entry(16384L, debugSource,
                        stringTable[5], sealedKey);
        }
        try {

            PBEKeySpec spec = new PBEKeySpec(this.password);
            PBEKey pbeKey
                = new PBEKey(spec, stringTable[19]);
            Arrays.fill(spec.getPassword(), ' ');

            SealedObjectForKeyProtectorS2 sobj;
            // A plain SealedObject has no getParameters method, so any other sealed object is
            // first converted to SealedObjectForKeyProtectorS2; one that already has that type is
            // only cast.
            if (!(sealedKey instanceof SealedObjectForKeyProtectorS2)) {
                sobj = new SealedObjectForKeyProtectorS2(sealedKey);
            } else {
                sobj = (SealedObjectForKeyProtectorS2) sealedKey;
            }

            AlgorithmParameters algParams = sobj.getParameters();

            // Without stored parameters there is no salt, count or IV to derive the key from, so
            // the key is reported as unrecoverable instead of attempting decryption.
            if (algParams != null) {
                PBES2Core.HmacSHA1AndAES_128 core  
                    = new PBES2Core.HmacSHA1AndAES_128();
        
                Cipher c
                    = new CipherForKeyProtector(core, provider, stringTable[19]);
                
                c.init(Cipher.DECRYPT_MODE, pbeKey, algParams);
                // getObject decrypts with the initialised cipher and deserializes the result,
                // which is why IOException and ClassNotFoundException are caught below.
                Key key = (Key)sobj.getObject(c);
                if (debug != null) {
                    debug.exit(16384L, debugSource,
                               stringTable[9], key);
                }
                return key;
            } else {
                if (debug != null) {
                    debug.text(16384L, debugSource,
                               stringTable[9], stringTable[3]);
                }
                throw new UnrecoverableKeyException(stringTable[18]);
            }
        } catch (IOException e) {
            if (debug != null) {
                debug.exception(16384L, debugSource,
                                stringTable[9], e);
            }
            throw new UnrecoverableKeyException(e.getMessage());
        } catch (ClassNotFoundException e) {
            if (debug != null) {
                debug.exception(16384L, debugSource,
                                stringTable[9], e);
            }
            throw new UnrecoverableKeyException(e.getMessage());
        } catch (InvalidKeyException e) {
            if (debug != null) {
                debug.exception(16384L, debugSource,
                                stringTable[9], e);
            }
            throw new UnrecoverableKeyException(e.getMessage());
        } catch (InvalidKeySpecException e) {
            if (debug != null) {
                debug.exception(16384L, debugSource,
                                stringTable[9], e);
            }
            throw new UnrecoverableKeyException(e.getMessage());
        } catch (NoSuchPaddingException e) {
            if (debug != null) {
                debug.exception(16384L, debugSource,
                                stringTable[9], e);
            }
            throw new UnrecoverableKeyException(e.getMessage());
        } catch (IllegalBlockSizeException e) {
            if (debug != null) {
                debug.exception(16384L, debugSource,
                                stringTable[9], e);
            }
            throw new UnrecoverableKeyException(e.getMessage());
        } catch (InvalidAlgorithmParameterException e) {
            if (debug != null) {
                debug.exception(16384L, debugSource,
                                stringTable[9], e);
            }
            throw new UnrecoverableKeyException(e.getMessage());
        } catch (BadPaddingException e) {
            if (debug != null) {
                debug.exception(16384L, debugSource,
                                stringTable[9], e);
            }
            throw new UnrecoverableKeyException(e.getMessage());
        }
    }

    static {
        // The table has room for 25 entries; count is the next slot to fill and grows by one per
        // decoded entry across both blocks.
        String[] stringTableT = new String[25];
        int count = 0;

        // The strings are stored encoded in two packed blocks; every entry
        // after the first of a block is preceded by a char holding its length.
        String packed = "\010\010=6\007\027\036+4apk\031/\033/5U\\X\033Z13QG\012\021\025(f@V\012\021\0170*\034\014\037=*GW\012\024\037%fJRY_\0243fRRX\036\02792GAY\031/8\031\021KGB7\027=%q{kN;2\"cvy Kn~\011\012\024+4CCa\032\003\011<9\035\024C]N\020\027\006\012\024/#C_\004\014\037=*\011\012\024+4CCa\032\003\011<9\035\024C]N\020\027\01168\021\014avi<;\024>?\017iaqiP*\027\005q\006z\036\0368/LT\022/8\027\002d\001}\026\0164\016ORI,2\035w\004\014\037=*\004\021\0170*-\034\0251hKQGQ\031.?RGEQ\02281Ppi>T,4MEC\033\037.hiVS/\01032GP^\020\010n\006\012\024/#C_,<\0332(MG\012\015\037=\"\002GB\032Z,'PRG\032\01694Q\023E\031Z(.G\023Y\032\0330#F\023A\032\003\031/8\031\021KGB7\027=%q{kN;2\"cvy Kn~\007\010\010=6iVS";
        int packedLength = packed.length();
        // The first entry of a block has no length char before it, so its length is set here: 4
        // for the first block, and 8 for the second below.
        int partLength = 4;
        // index starts one before the block, so the pre-increment in the substring call lands on
        // the first char of each entry.
        int index = -1;
        int xorKey = 40;
        boolean secondBlock = false;

        while (true) {
            // Trace: on the first pass ++index makes index 0 and chars 0 to 3 are taken; index
            // then moves to 4, the char at 4 supplies the next length, and the next pass starts
            // reading at 5.
            char[] chars = packed.substring(++index, index + partLength).toCharArray();
            int pos = 0;
            do {
                int mask;
                // The mask cycles with the char's position inside the entry, with period 7:
                // position 8 uses the case 1 value, just as position 1 does.
                switch (pos % 7) {
                    case 0:
                        mask = 87;
                        break;
                    case 1:
                        mask = 82;
                        break;
                    case 2:
                        mask = 116;
                        break;
                    case 3:
                        mask = 110;
                        break;
                    case 4:
                        mask = 10;
                        break;
                    case 5:
                        mask = 27;
                        break;
                    default:
                        mask = 2;
                        break;
                }
                // Each char is XORed with the block key combined with the position mask; XOR
                // undoes itself, so applying the same combination again gives back the stored
                // char.
                chars[pos] = (char) (chars[pos] ^ (xorKey ^ mask));
                pos++;
            } while (pos < chars.length);
            // Interning lets equal decoded names share one String instance.
            stringTableT[count++] = new String(chars).intern();

            // Moves index past the entry just read; if chars remain, the char now under index is
            // the next entry's length and the loop continues.
            if ((index += partLength) < packedLength) {
                partLength = packed.charAt(index);
                continue;
            }
            // The loop ends only after the second block is used up; the first time the end of a
            // block is reached, the state is reset for the second block.
            if (secondBlock) {
                break;
            }
            packed = "gmLY0$.d\015Ja[h.\" dgVW.\177\010gmLY0$.d\015Ja[h.\" dgVW.\177";
            packedLength = packed.length();
            partLength = 8;
            index = -1;
            xorKey = 86;
            secondBlock = true;
        }

        // Every derived field is read from the finished table, so these assignments must stay
        // after the decoding loop.
        stringTable = stringTableT;
        keyAlgorithm = stringTable[19];
        prefix = stringTable[19];
        pbeAlgorithm = stringTable[13];
        cipherAlgorithm = stringTable[12];
        provider = Security.getProvider(stringTable[11]);
        debug = Debug.getInstance(stringTable[1]);
        debugSource = stringTable[16];
    }
}
