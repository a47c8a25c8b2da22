/*
 * Implements output feedback mode on top of an embedded block cipher. The embedded cipher
 * repeatedly encrypts a feedback register, each result becomes the next register value, and that
 * result is XORed with the data, so encryption and decryption run the same steps.
 * setEmbeddedCipher has to come first, because it fixes blockSize and allocates the register and
 * keystream buffers that initialization, reset, encrypt and decrypt rely on. Initialization loads
 * the register from a random or supplied IV and reset reloads it from that IV; between those, the
 * register carries over from call to call, so the keystream continues across calls. Message texts
 * and names come from a string table built once in the static initializer.
 */
package com.ibm.crypto.hdwrCCA.provider;

import com.ibm.misc.Debug;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.IllegalBlockSizeException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.RC2ParameterSpec;
import javax.crypto.spec.RC5ParameterSpec;

class OutputFeedbackCipher
    extends SymmetricCipher
    implements FeedbackCipher
{
    private static final String FEEDBACK;

    /**
     * The IV that reset copies back into register; it stays null until initKey or initKeyAndParams
     * assigns it.
     */
    private byte[] iv = null;

    /**
     * Current feedback value, one block long; the embedded cipher encrypts it to produce the next
     * keystream block.
     */
    private byte[] register;

    /**
     * Scratch buffer for the keystream block produced on each pass of encrypt or decrypt.
     */
    private byte[] keystream;

    private SymmetricCipher cipher;

    /**
     * Stays -1 until setEmbeddedCipher accepts a cipher with a positive block size.
     */
    private int blockSize = -1;

    private static Debug debug;

    private static String debugClassName;

    private static final String[] strings;

    static
    {
        // Decodes the length-prefixed, XOR-masked string table
        String[] decoded = new String[31];
        // Index of the next free slot in decoded; each decoded chunk fills one slot.
        int count = 0;
        String encoded = "\024O{`zbW-Rm4\023V\022`Bw4[Q\005`\037>/A\024Fv\007|9GQ\004`Np`@]\015%\0052Bm%G\007$B}2JD\003\007$B}2JD\003\035\022d+`zbW)T>.FX\033`Hl`][\003`\037>\"J@\0223\037\011q>)@\024\0315Kr`\\FW.Hj`\013\024\0302\007/v\023V\0164Bm\0213Bj\005^V\022$C{$p]\007(Bl\0052Bm%G\005'Bj\011e\007%I}2JD\003\007%I}2JD\003$#Nn(VFW)T>.FX\033`Hl`QX\030#L>3ZN\022`E{,\\CWq\037\024O{`awE`nH`^A\0044\007|%\023\014W\"^j%@\024\033/Iy-0Fl!^Q\003%Um`RF\022`Ik,_\024\0302\007q&\023U\031`Rp3FD\007/Uj%W\024\034)Iz\005'Bj\011e\011\003d_\022RZ\023/J\007(Ci2pw6\003\003e]\020)Iw4xQ\016\001Iz\020RF\026-T%\016H>6RX\036$\007{-QQ\023$Bz`P]\007(Bl`U[\005`d\\\003\023Y\030$B\014'Bj\002_[\024+tw:V\0213Bj\005^V\022$C{$p]\007(Bl4#HsnZV\032nDl9C@\030nOz7Aw4\001\011n2\\B\036$Bln|A\0030Rj\006VQ\023\"F}+p]\007(Bl\013'Bj\006VQ\023\"F}+\003\003e]\035\022d,`zbW)T>.FX\033`Hl`][\003`\037>\"J@\0223\007)Iw4xQ\016\037\024O{`awB`nH`^A\0044\007|%\023\014W\"^j%@\024\033/Iy<\020Fl!^Q\003%Um`^A\0044\007|%\023U\031`nh\020RF\026-Bj%Ag\007%D2`awE`Hl`awB`W\1772RY\0224Bl3";
        int encodedLength = "\024O{`zbW-Rm4\023V\022`Bw4[Q\005`\037>/A\024Fv\007|9GQ\004`Np`@]\015%\0052Bm%G\007$B}2JD\003\007$B}2JD\003\035\022d+`zbW)T>.FX\033`Hl`][\003`\037>\"J@\0223\037\011q>)@\024\0315Kr`\\FW.Hj`\013\024\0302\007/v\023V\0164Bm\0213Bj\005^V\022$C{$p]\007(Bl\0052Bm%G\005'Bj\011e\007%I}2JD\003\007%I}2JD\003$#Nn(VFW)T>.FX\033`Hl`QX\030#L>3ZN\022`E{,\\CWq\037\024O{`awE`nH`^A\0044\007|%\023\014W\"^j%@\024\033/Iy-0Fl!^Q\003%Um`RF\022`Ik,_\024\0302\007q&\023U\031`Rp3FD\007/Uj%W\024\034)Iz\005'Bj\011e\011\003d_\022RZ\023/J\007(Ci2pw6\003\003e]\020)Iw4xQ\016\001Iz\020RF\026-T%\016H>6RX\036$\007{-QQ\023$Bz`P]\007(Bl`U[\005`d\\\003\023Y\030$B\014'Bj\002_[\024+tw:V\0213Bj\005^V\022$C{$p]\007(Bl4#HsnZV\032nDl9C@\030nOz7Aw4\001\011n2\\B\036$Bln|A\0030Rj\006VQ\023\"F}+p]\007(Bl\013'Bj\006VQ\023\"F}+\003\003e]\035\022d,`zbW)T>.FX\033`Hl`][\003`\037>\"J@\0223\007)Iw4xQ\016\037\024O{`awB`nH`^A\0044\007|%\023\014W\"^j%@\024\033/Iy<\020Fl!^Q\003%Um`^A\0044\007|%\023U\031`nh\020RF\026-Bj%Ag\007%D2`awE`Hl`awB`W\1772RY\0224Bl3".length();
        // The first chunk is 43 characters long. Position starts at -1 because the loop increments
        // it before each substring, so the first chunk begins at index 0.
        int chunkLength = 43;
        int position = -1;
        int seed = 85;
        boolean secondPart = false;
        while (true)
        {
            // This increment skips the length character read at the end of the previous pass, so
            // each later chunk starts just after its length prefix.
            position++;
            char[] c = encoded.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do
            {
                int mask;
                // The mask cycles with period 7 over the character index inside the chunk, and
                // each character is XORed with seed ^ mask.
                switch (index % 7)
                {
                case 0:
                    mask = 21;
                    break;
                case 1:
                    mask = 114;
                    break;
                case 2:
                    mask = 75;
                    break;
                case 3:
                    mask = 21;
                    break;
                case 4:
                    mask = 102;
                    break;
                case 5:
                    mask = 97;
                    break;
                default:
                    mask = 34;
                }

                c[index] = (char)(c[index] ^ (seed ^ mask));

                index++;
            }
            while (index < c.length);

            // Interning makes equal strings in the table share one instance.
            decoded[count++] = new String(c).intern();
            position += chunkLength;
            // If characters remain, the character at position gives the length of the next chunk.
            if (position < encodedLength)
            {
                chunkLength = encoded.charAt(position);
                continue;
            }
            // When the first encoded string runs out, decoding restarts once on a second string
            // with a first chunk length of 12 and seed 103. Once that string also ends, the loop
            // exits.
            if (secondPart)
            {
                break;
            }
            encoded = "\025pX0mi&\031FE\010d\013\025pX4dc!\020tO\031";
            encodedLength = "\025pX0mi&\031FE\010d\013\025pX4dc!\020tO\031".length();
            chunkLength = 12;
            position = -1;
            seed = 103;
            secondPart = true;
        }

        strings = decoded;
        // FEEDBACK holds the same table entry that getFeedback returns.
        FEEDBACK = strings[17];

        // debug may be null, so every debug call below is guarded by a null check.
        debug = Debug.getInstance(strings[16]);

        debugClassName = strings[22];
    }

    @Override
    public String getFeedback()
    {

        if (debug != null)
        {
            debug.entry(Debug.TYPE_PUBLIC, debugClassName, strings[30]);

            debug.exit(Debug.TYPE_PUBLIC, debugClassName, strings[23], strings[24]);
        }

        // Returns table entry 17 directly, the same value that is stored in FEEDBACK.
        return strings[17];
    }

    void setEmbeddedCipher(SymmetricCipher cipher)
        throws NoSuchAlgorithmException
    {
        if (debug != null)
        {
            debug.entry(Debug.TYPE_PUBLIC, debugClassName, strings[21], cipher);
        }
        // blockSize is assigned inside the condition, so it is read from the cipher only when
        // cipher is non-null. A null cipher or a non-positive block size is rejected, and cipher,
        // register and keystream then keep their earlier values.
        if ((cipher == null) || ((blockSize = cipher.getBlockSize()) <= 0))
        {
            if (debug != null)
            {
                debug.text(Debug.TYPE_PUBLIC, debugClassName, strings[6], strings[11]);
            }

            throw new NoSuchAlgorithmException(strings[19]);
        }

        this.cipher = cipher;
        // Both buffers are sized to exactly one block, matching the blockSize-byte copies and
        // loops elsewhere.
        this.keystream = new byte[blockSize];
        this.register = new byte[blockSize];
        if (debug != null)
        {
            debug.exit(Debug.TYPE_PUBLIC, debugClassName, strings[6]);
        }
    }

    @Override
    int getBlockSize()
    {

        if (debug != null)
        {
            debug.entry(Debug.TYPE_PUBLIC, debugClassName, strings[20]);

            debug.exit(Debug.TYPE_PUBLIC, debugClassName, strings[29], new Integer(blockSize));
        }

        // Returns -1 until setEmbeddedCipher has succeeded.
        return blockSize;
    }

    @Override
    public byte[] getIV()
    {

        if (debug != null)
        {
            debug.entry(Debug.TYPE_PUBLIC, debugClassName, strings[8]);

            debug.exit(Debug.TYPE_PUBLIC, debugClassName, strings[14], iv);
        }

        // Returns the iv field itself, not a copy, and returns null before any initialization.
        return iv;
    }

    @Override
    void initKey(Key key)
        throws InvalidKeyException
    {
        if (debug != null)
        {
            debug.entry(Debug.TYPE_PUBLIC, debugClassName, strings[26], key);
        }

        // The embedded cipher is keyed first. If this throws, iv and register are left as they
        // were.
        this.cipher.initKey(key);
        SecureRandom random = null;
        try
        {
            // The algorithm name comes from the string table. If it is unavailable, the exception
            // is only logged, and the fallback below supplies a default SecureRandom.
            random = SecureRandom.getInstance(strings[15]);
        }
        catch (NoSuchAlgorithmException nsae)
        {
            if (debug != null)
            {
                debug.exception(Debug.TYPE_PUBLIC, debugClassName, strings[26], nsae);
            }
        }

        if (random == null)
        {
            random = new SecureRandom();
        }
        // Each call makes a fresh one-block IV. Copying it into register makes the next encryption
        // start from this IV while iv keeps the value for reset.
        this.iv = new byte[blockSize];
        random.nextBytes(iv);
        System.arraycopy(iv, 0, register, 0, blockSize);
        if (debug != null)
        {
            debug.exit(Debug.TYPE_PUBLIC, debugClassName, strings[26]);
        }
    }

    @Override
    void initKeyAndParams(Key key, AlgorithmParameterSpec params)
        throws InvalidKeyException, InvalidAlgorithmParameterException

    {

        if (debug != null)
        {
            debug.entry(Debug.TYPE_PUBLIC, debugClassName, strings[18], key, params);
        }

        if (params != null)
        {
            // For a plain IvParameterSpec, the IV length must equal blockSize. The embedded cipher
            // then receives only the key, not the spec.
            if ((params instanceof IvParameterSpec))
            {
                iv = ((IvParameterSpec)params).getIV();
                if ((iv != null) && (iv.length == blockSize))
                {
                    System.arraycopy(iv, 0, register, 0, blockSize);
                    cipher.initKey(key);
                }
                else
                {
                    if (debug != null)
                    {
                        debug.text(Debug.TYPE_PUBLIC, debugClassName, strings[26], strings[5]);
                    }

                    throw new InvalidAlgorithmParameterException(strings[0]);
                }
            }
            else if ((params instanceof RC5ParameterSpec))
            {
                // For RC5 parameters, the IV must be exactly 8 bytes whatever blockSize is. The
                // whole spec is forwarded, so the embedded cipher also gets its RC5-specific
                // settings.
                iv = ((RC5ParameterSpec)params).getIV();
                if (iv != null)
                {
                    if (iv.length == 8)
                    {
                        System.arraycopy(iv, 0, register, 0, blockSize);
                        cipher.initKeyAndParams(key, params);
                    }
                    else
                    {
                        if (debug != null)
                        {
                            debug.text(Debug.TYPE_PUBLIC, debugClassName, strings[26], strings[4]);
                        }

                        throw new InvalidAlgorithmParameterException(strings[27]);
                    }
                }
                else
                {
                    if (debug != null)
                    {
                        debug.text(Debug.TYPE_PUBLIC, debugClassName, strings[26], strings[4]);
                    }

                    throw new InvalidAlgorithmParameterException(strings[27]);
                }
            }
            else if ((params instanceof RC2ParameterSpec))
            {
                // RC2 parameters follow the same rule as RC5: the IV must be exactly 8 bytes, and
                // the spec is passed on to the embedded cipher.
                iv = ((RC2ParameterSpec)params).getIV();
                if (iv != null)
                {
                    if (iv.length == 8)
                    {
                        System.arraycopy(iv, 0, register, 0, blockSize);
                        cipher.initKeyAndParams(key, params);
                    }
                    else
                    {
                        if (debug != null)
                        {
                            debug.text(Debug.TYPE_PUBLIC, debugClassName, strings[26], strings[25]);
                        }

                        throw new InvalidAlgorithmParameterException(strings[12]);
                    }
                }
                else
                {
                    if (debug != null)
                    {
                        debug.text(Debug.TYPE_PUBLIC, debugClassName, strings[26], strings[25]);
                    }

                    throw new InvalidAlgorithmParameterException(strings[12]);
                }
            }
            else
            {
                // Any other parameter type is rejected with the same exception as a null params
                // below.
                if (debug != null)
                {
                    debug.text(Debug.TYPE_PUBLIC, debugClassName, strings[26], strings[13]);
                }

                throw new InvalidAlgorithmParameterException(strings[28]);
            }
        }
        else
        {
            if (debug != null)
            {
                debug.text(Debug.TYPE_PUBLIC, debugClassName, strings[26], strings[13]);
            }

            throw new InvalidAlgorithmParameterException(strings[28]);
        }

        if (debug != null)
        {
            debug.exit(Debug.TYPE_PUBLIC, debugClassName, strings[26]);
        }
    }

    @Override
    public void reset()
    {
        if (debug != null)
        {
            debug.entry(Debug.TYPE_PUBLIC, debugClassName, strings[7]);
        }
        // Depends on iv having been set by initKey or initKeyAndParams. Restoring register
        // restarts the keystream from its first block.
        System.arraycopy(iv, 0, register, 0, blockSize);
        if (debug != null)
        {
            debug.exit(Debug.TYPE_PUBLIC, debugClassName, strings[1]);
        }
    }

    @Override
    void encrypt(byte[] in, int inOffset, int inLen, byte[] out, int outOffset)
        throws IllegalBlockSizeException
    {
        // endOffset marks where the input ends. Each pass moves inOffset forward one block, and
        // the loop runs while inOffset is below endOffset.
        int endOffset = inOffset + inLen;
        if (debug != null)
        {
            Object[] objs = { in, new Integer(inOffset), new Integer(inLen), out, new Integer(outOffset) };


            debug.entry(Debug.TYPE_PUBLIC, debugClassName, strings[9], objs);
        }
        // Each pass reads and writes exactly blockSize bytes, so inLen needs to be a whole number
        // of blocks for the indexes to stay within the data. For example, with blockSize 8 and
        // inLen 16 there are two passes, at input offsets 0 and 8, and the first keystream block
        // becomes the register for the second pass.
        while (inOffset < endOffset)
        {
            cipher.encrypt(register, 0, blockSize, keystream, 0);
            for (int i = 0; i < blockSize; i++)
            {
                // The register takes the keystream block, not the output, so the keystream depends
                // only on the key and IV and never on the data.
                register[i] = keystream[i];
                out[(i + outOffset)] = ((byte)(in[(i + inOffset)] ^ keystream[i]));
            }
            inOffset += blockSize;
            outOffset += blockSize;
        }

        if (debug != null)
        {
            debug.exit(Debug.TYPE_PUBLIC, debugClassName, strings[10]);
        }
    }

    @Override
    void decrypt(byte[] in, int inOffset, int inLen, byte[] out, int outOffset)
        throws IllegalBlockSizeException
    {
        int endOffset = inOffset + inLen;
        if (debug != null)
        {
            Object[] objs = { in, new Integer(inOffset), new Integer(inLen), out, new Integer(outOffset) };




            debug.entry(Debug.TYPE_PUBLIC, debugClassName, strings[3], objs);
        }
        while (inOffset < endOffset)
        {
            // Decryption also calls encrypt on the embedded cipher, because it must regenerate the
            // same keystream that encryption produced. XORing the ciphertext with that keystream
            // then restores the plaintext.
            cipher.encrypt(register, 0, blockSize, keystream, 0);




            for (int i = 0; i < blockSize; i++)
            {
                register[i] = keystream[i];
                out[(i + outOffset)] = ((byte)(keystream[i] ^ in[(i + inOffset)]));
            }
            inOffset += blockSize;
            outOffset += blockSize;
        }
        if (debug != null)
        {
            debug.exit(Debug.TYPE_PUBLIC, debugClassName, strings[2]);
        }
    }
}
