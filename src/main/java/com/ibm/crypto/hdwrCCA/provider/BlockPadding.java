/*
 * Implements PKCS#5-style block padding in place over caller-supplied byte arrays, for a block
 * size of 8 unless another is given to the constructor. pad appends a tail of bytes that each hold
 * the tail's length, unpad checks and locates such a tail, padLength predicts the tail size, and
 * padWithLen fills a range with its own length. blockSize is the only per-instance state. A static
 * initializer builds a string table for the debug channel, class name, trace labels and exception
 * messages, and every trace call is skipped while debug is null.
 */
package com.ibm.crypto.hdwrCCA.provider;

import com.ibm.misc.Debug;
import javax.crypto.ShortBufferException;

class BlockPadding implements Padding
{
    private static Debug debug;
    private static String className;
    /**
     * Sets both the pad count that pad and padLength produce and the largest final byte that unpad
     * accepts.
     */
    private int blockSize = 8;

    private static final String[] strings;


    public BlockPadding() {
    }

    public BlockPadding(int blockSize) {
        this.blockSize = blockSize;
    }

    /**
     * this method performs PKCS#5 padding using the last
     * byte to hold the length of the padding block
     */
    @Override
    public int pad(byte[] buf, int offset, int len)
        throws ShortBufferException
    {
    	try {
            if (debug != null)
                debug.entry( Debug.TYPE_PUBLIC,
                            className,
                            strings[6],
                            new Object[] {buf, new Integer(offset), new Integer(len)});

            // A null buffer is treated as nothing to pad and returns 0 instead of throwing.
            if (buf == null)
            {
                if (debug != null)
                    debug.exit( Debug.TYPE_PUBLIC,
                                className,
                                strings[7],
                                0);
                return 0;
            }

            // padCount always falls in 1..blockSize, so a full block is added when len is already
            // a multiple: with blockSize 8, len 13 gives 13 % 8 = 5 and padCount 3, while len 16
            // gives padCount 8.
            int i=0;

            //let padCount be the number of characters required to
            //complete the block

            byte padCount = (byte) (blockSize - (len % blockSize));
            //now, let's compute, how many empty bytes we have

            if (offset + len + padCount > buf.length)
            {
                // The check uses the end of the pad region, offset + len + padCount, so nothing is
                // written when the array is too short; offset 0, len 13 and padCount 3 need a
                // buffer of at least 16 bytes.
                if (debug != null)
                    debug.text( Debug.TYPE_PUBLIC,
                                className,
                                strings[16],
                                strings[18]);

                throw new ShortBufferException(strings[12]);
            }

            // Writes the pad bytes directly after the data, each equal to the count, for example
            // three bytes of value 3.
            for ( i = 0; i < padCount; i++)
            {
                buf[i + offset + len] = padCount;
            }
            if (debug != null)
                debug.exit( Debug.TYPE_PUBLIC,
                            className,
                            strings[13],
                            0);

            // The result is the number of bytes appended, not the new total length.
            return padCount;
        }
        catch (ShortBufferException e) {
            throw e;
        }
    }
    
    /**
     * Fills len bytes starting at inOff with the value len itself, so len 5 writes five bytes of
     * 5; unlike pad, the count comes from the caller and not from the block size. A null array
     * returns without writing, and a range ending past in.length throws ShortBufferException
     * before any byte changes.
     */
    @Override
    public void padWithLen(byte[] in, int inOff, int len)
    throws ShortBufferException {
        try
        {
            if (debug != null)
                debug.entry( Debug.TYPE_PUBLIC,
                        className,
                        strings[15],
                        new Object[] {in, new Integer(inOff), new Integer(len)});


            if (in == null)
            {
                if (debug != null)
                    debug.exit( Debug.TYPE_PUBLIC,
                            className,
                            strings[14]);
                return;
            }

            if (inOff + len > in.length)
            {
                if (debug != null)
                    debug.text( Debug.TYPE_PUBLIC,
                            className,
                            strings[5],
                            strings[12]);
                throw new ShortBufferException(strings[12]);
            }

            // Only the low eight bits of len are kept, so len 260 would store 4 in each of its 260
            // bytes.
            byte padByte = (byte)(len & 0xff);

            for(int i=0 ; i<len ; i++ )
            {
                in[inOff+i] = padByte;
            }

            if (debug != null)
                debug.exit( Debug.TYPE_PUBLIC,
                            className,
                            strings[19]);
            return;
        }
        catch (ShortBufferException e) {
            throw e;
        }

        }

    
    /**
     * this method un-pads the last recovered block
     * this assumes that we are using the PKCS#5 padding format
     * which tells us the length of the block added to the original
     * data
     * the return value tells the caller how many bytes need to
     * be printed in order to recover the original data. If the
     * caller simply prints len bytes, then it may prin an extra
     * byte that does not belong to the original data.
     */
    @Override
    public int unpad(byte[] buf, int offset, int len)
    {
        if (debug != null)
            debug.entry( Debug.TYPE_PUBLIC,
                        className,
                        strings[3],
                        new Object[] {buf, new Integer(offset), new Integer(len)});

        // A null buffer or an empty range yields 0 instead of an error code.
        if (buf == null || len == 0)
        {
            if (debug != null)
                debug.exit( Debug.TYPE_PUBLIC,
                            className,
                            strings[11],
                            0);

            return 0;
        }
        // The final byte of the range carries the pad count.
        byte padByte = buf[offset + len - 1];

        // Counts outside 1..blockSize cannot come from pad, so -1 signals bad padding; masking
        // with 0xff reads the byte as 0..255 instead of a negative number.
        if ((padByte&0xff) < 0x01 || (padByte&0xff) > blockSize)
        {
            if (debug != null)
                debug.exit( Debug.TYPE_PUBLIC,
                            className,
                            strings[10],
                            -1);

            return -1;
        }

        int s, j;

        // s is the absolute index where the padding starts, that is offset plus the unpadded
        // length: offset 4, len 16 and a last byte of 3 give s = 17, leaving 13 data bytes.
        s = offset + len - (padByte&0xff);

        // Rejects a count larger than the range, which would otherwise make the check loop read
        // before offset.
        if (s < offset)
        {
            if (debug != null)
                debug.exit( Debug.TYPE_PUBLIC,
                            className,
                            strings[8],
                            -1);

            return -1;
        }

        // Every pad byte must equal the count, and a single mismatch returns -1.
        for (j = 0; j < (padByte&0xff); j++)
        {
            if (buf[s + j] != padByte)
            {
                if (debug != null)
                    debug.exit( Debug.TYPE_PUBLIC,
                                className,
                                strings[4],
                                -1);

                return -1;
            }
        }
        if (debug != null)
            debug.exit( Debug.TYPE_PUBLIC,
                        className,
                        strings[0],
                        s);

        // Callers receive the start index, so the recovered data length is s - offset.
        return s;
    }

    /**
     * return the boundary size for the current padding mechanism
     */
    @Override
    public int padLength(int len)
    {
        // Uses the same formula as pad, so it returns what pad would append: with blockSize 8, len
        // 8 gives 8 and len 10 gives 6.
        int pad =  blockSize - (len % blockSize);
        if (debug != null) {
            debug.entry(   Debug.TYPE_PUBLIC,
                        className,
                        strings[9],
                        new Integer(len));
            debug.exit(    Debug.TYPE_PUBLIC,
                    className,
                    strings[2],
                    pad);
            
        }

        return pad;
    }


    static {
        // strings must be filled first because the debug channel name and className both come from
        // it.
        strings = __strings();
        debug = Debug.getInstance(strings[17]);
        className = strings[1];
        }

    // decodes the obfuscated string tables
    private static String[] __strings()
    {
        char[] _x;
        int _i;
        String _loaded;
        String _table = ")`\003M.<,?a\036\002#k)rm\001U:}+rf\027[8J\007\035 \003^%\177-8k\001\002\010e+?e#M.m-2i\012,o\027`/g#(fB\005)`\003M.\006)`\003M.=\013,o\027{#},\020k\035\036\003,o\027\004,o\027\035\006)`\003M.:\011,o\027`/g#(f\006)`\003M.;\006)`\003M.8";
        int _limit = _table.length();
        String[] _strings = new String[20];

	    // Entries are read in sequence: the first is _len characters long, and after each entry
	    // the next table character gives the length of the following entry, which is why _item is
	    // stepped past that character at the top of the loop.
	    int _count = 0;
	    int _item = -1;
	    int _len = 6;
	    int _key = 101;
	    boolean _second = false;

	    while (true)
	    {
		    _item++;
		    _loaded = _table.substring(_item, _item+_len);

		    _x = _loaded.toCharArray();
		    _i = 0;
		    do
		    {
                // Each character is XORed with the key combined with a position-dependent value
                // from mask, so equal characters at different positions give different results.
                _x[_i] = (char) (_x[_i] ^ (_key ^ mask(_i)));
			    _i++;
		    }
		    while (_i < _x.length);
		    // Results are interned and stored in the order they are read.
		    _strings[_count++] = new String(_x).intern();

		    _item += _len;
		    if (_item < _limit)
		    {
			    _len = _table.charAt(_item);
			    continue;
		    }

		    // When the first table runs out, the loop switches to the second table with its own
		    // key and first entry length; when that one runs out as well, the array is returned.
		    if (_second)
			    return _strings;

		    // continue with the second table
		    _table = "U0^\001d0/c*WGr*`e1\030\001n0/c-]Gq#ks,V\000\004g$\\T\013g$\\0h6g[ VV\012g$\\0h6g[ V\004g$\\U\007\177!O\025B\001N&u0^\001d0/c*WGr*`e1\030\001n0/c-]Gq#ks,V\000! vc K\013g$\\0h6g[ VT";
		    _limit = _table.length();
		    _len = 32;
		    _item = -1;
		    _key = 46;
		    _second = true;
		}
    }

    /**
     * Returns a value chosen by the character position modulo 7; positions 6, 13, 20 and so on
     * fall through to the default 33.
     */
    private static int mask(int i ) {
        int _var = 33;
        switch (i % 7 )
        {
        case 5:
            _var = 108; // l
            break;
        case 4:
            _var = 47;  // /
            break;
        case 3:
            _var = 73;  // I
            break;
        case 2:
            _var = 22;
            break;
        case 1:
            _var = 107; // k
            break;
        case 0:
            _var = 57;  // 9
            break;
        }
        return _var;
    }
}
