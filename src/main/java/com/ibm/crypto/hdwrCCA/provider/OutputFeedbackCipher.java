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

    private byte[] iv = null;

    private byte[] register;

    private byte[] keystream;

    private SymmetricCipher cipher;

    private int blockSize = -1;

    private static Debug debug;

    private static String debugClassName;

    private static final String[] strings;

    static
    {
        // Decodes the length-prefixed, XOR-masked string table
        String[] decoded = new String[31];
        int count = 0;
        String encoded = "";
        int encodedLength = "".length();
        int chunkLength = 43;
        int position = -1;
        int seed = 85;
        boolean secondPart = false;
        while (true)
        {
            position++;
            char[] c = encoded.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do
            {
                int mask;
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

            decoded[count++] = new String(c).intern();
            position += chunkLength;
            if (position < encodedLength)
            {
                chunkLength = encoded.charAt(position);
                continue;
            }
            if (secondPart)
            {
                break;
            }
            encoded = "";
            encodedLength = "".length();
            chunkLength = 12;
            position = -1;
            seed = 103;
            secondPart = true;
        }

        strings = decoded;
        FEEDBACK = strings[17];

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

        return strings[17];
    }

    void setCipher(SymmetricCipher cipher)
        throws NoSuchAlgorithmException
    {
        if (debug != null)
        {
            debug.entry(Debug.TYPE_PUBLIC, debugClassName, strings[21], cipher);
        }
        if ((cipher == null) || ((blockSize = cipher.getBlockSize()) <= 0))
        {
            if (debug != null)
            {
                debug.text(Debug.TYPE_PUBLIC, debugClassName, strings[6], strings[11]);
            }

            throw new NoSuchAlgorithmException(strings[19]);
        }

        this.cipher = cipher;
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

        return iv;
    }

    @Override
    void init(Key key)
        throws InvalidKeyException
    {
        if (debug != null)
        {
            debug.entry(Debug.TYPE_PUBLIC, debugClassName, strings[26], key);
        }

        this.cipher.init(key);
        SecureRandom random = null;
        try
        {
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
        this.iv = new byte[blockSize];
        random.nextBytes(iv);
        System.arraycopy(iv, 0, register, 0, blockSize);
        if (debug != null)
        {
            debug.exit(Debug.TYPE_PUBLIC, debugClassName, strings[26]);
        }
    }

    @Override
    void init(Key key, AlgorithmParameterSpec params)
        throws InvalidKeyException, InvalidAlgorithmParameterException

    {

        if (debug != null)
        {
            debug.entry(Debug.TYPE_PUBLIC, debugClassName, strings[18], key, params);
        }

        if (params != null)
        {
            if ((params instanceof IvParameterSpec))
            {
                iv = ((IvParameterSpec)params).getIV();
                if ((iv != null) && ((iv.length == 8) || (iv.length == 16)))
                {
                    System.arraycopy(iv, 0, register, 0, blockSize);
                    cipher.init(key);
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
                iv = ((RC5ParameterSpec)params).getIV();
                if (iv != null)
                {
                    if (iv.length == 8)
                    {
                        System.arraycopy(iv, 0, register, 0, blockSize);
                        cipher.init(key, params);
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
                iv = ((RC2ParameterSpec)params).getIV();
                if (iv != null)
                {
                    if (iv.length == 8)
                    {
                        System.arraycopy(iv, 0, register, 0, blockSize);
                        cipher.init(key, params);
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
        int endOffset = inOffset + inLen;
        if (debug != null)
        {
            Object[] objs = { in, new Integer(inOffset), new Integer(inLen), out, new Integer(outOffset) };


            debug.entry(Debug.TYPE_PUBLIC, debugClassName, strings[9], objs);
        }
        while (inOffset < endOffset)
        {
            for (int i = 0; i < blockSize; i++)
            {
                keystream[i] = ((byte)(in[(i + inOffset)] ^ register[i]));
            }


            cipher.encrypt(keystream, 0, blockSize, out, outOffset);
            System.arraycopy(out, outOffset, register, 0, blockSize);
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
        byte[] originalIn = null;
        int endOffset = inOffset + inLen;
        if (debug != null)
        {
            Object[] objs = { in, new Integer(inOffset), new Integer(inLen), out, new Integer(outOffset) };




            debug.entry(Debug.TYPE_PUBLIC, debugClassName, strings[3], objs);
        }
        // In-place decryption would overwrite ciphertext still needed for the chaining register
        if ((in == out) && (inOffset >= outOffset) && (inOffset - outOffset < blockSize))
        {
            originalIn = (byte[])in.clone();
        }
        while (inOffset < endOffset)
        {
            cipher.decrypt(in, inOffset, blockSize, keystream, 0);




            for (int i2 = 0; i2 < blockSize; i2++)
            {
                out[(i2 + outOffset)] = ((byte)(keystream[i2] ^ register[i2]));
            }
            if (originalIn == null)
            {
                System.arraycopy(in, inOffset, register, 0, blockSize);
            }
            else
            {
                System.arraycopy(originalIn, inOffset, register, 0, blockSize);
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
