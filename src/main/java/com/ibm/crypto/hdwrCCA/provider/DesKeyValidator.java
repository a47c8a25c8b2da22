package com.ibm.crypto.hdwrCCA.provider;

import com.ibm.misc.Debug;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.spec.AlgorithmParameterSpec;

/**
 * Validates a key's algorithm, encoding format and 24-byte length
 * before storing its encoded bytes.
 */

class DesKeyValidator extends DesKeyBase implements DESConstants
{
    private static final String[] strings;
    private static Debug debug = null;
    private static String debugName = "";

   	/**
   	 * DesKeyValidator - constructor.
   	 */
    DesKeyValidator()
    {
        super();
        if ( debug != null )
        {
            debug.entry(
               Debug.TYPE_PUBLIC,
               debugName,
               strings[4]);

            debug.exit(
                Debug.TYPE_PUBLIC,
                debugName,
                strings[11]);
        }
    }

    /**
     * SetKey to the value represented by key.
     *
     */
    @Override
    void setKey(Key key) throws InvalidKeyException
    {
        if ( debug != null )
            debug.entry(
                Debug.TYPE_PUBLIC,
                debugName,
                strings[16],
                key);

        if (key == null)
            throw new InvalidKeyException(strings[9]);
        //
        // Check Key Algorithm *
        if (!key.getAlgorithm().equalsIgnoreCase(strings[14]) &&
            !key.getAlgorithm().equalsIgnoreCase(strings[5]))
        {
            if ( debug != null )
                debug.text(
                    Debug.TYPE_PUBLIC,
                    debugName,
                    strings[16],
                    strings[3]);

            throw new InvalidKeyException(strings[0]);
        }
        //
        // Check Key Encoded format *
        if (!key.getFormat().equalsIgnoreCase(strings[17]))
        {
            if ( debug != null )
                debug.text(Debug.TYPE_PUBLIC, debugName, strings[16], strings[10]);

            throw new InvalidKeyException(strings[7]);
        }
        //
        // Check Key Encoded *
        byte[] encoded = key.getEncoded();

        if (encoded == null)
        {
            if ( debug != null )
	            debug.text(
	                Debug.TYPE_PUBLIC,
                    debugName,
                    strings[16],
                    strings[13]);

            throw new InvalidKeyException(strings[1]);
        }

        if (encoded.length != 24)
        {
            if ( debug != null )
                debug.text(Debug.TYPE_PUBLIC, debugName, strings[16], strings[2]);

            throw new InvalidKeyException(strings[15]);
        }

        keyBytes = encoded;

        if ( debug != null )
            debug.exit(Debug.TYPE_PUBLIC, debugName, strings[16]);
    }

    /**
     * SetKey to the value represented by key.
     *
     */
    @Override
    void setKey(Key key, AlgorithmParameterSpec algParamSpec) throws InvalidKeyException
    {
        if ( debug != null )
            debug.entry(
                Debug.TYPE_PUBLIC,
                debugName,
                strings[12],
                key,
                algParamSpec);

        setKey(key);

        if ( debug != null )
            debug.exit(Debug.TYPE_PUBLIC, debugName, strings[16]);
    }

    /**
     * Static Constructor *
    */

    static
    {
        //
        // Strings that need to be decoded
        final String[] theStrings = new String[18];
        String sRawSrc = "";
        int nRawSrcLength = "".length();
        int nIndex = 0;
        int nDecoderStepSize = 45;
        int nOffsetInRawData = - 1;
        boolean bSkipFormatting = false;

        while (true)
        {
            nOffsetInRawData++;
            String sEncodedChunk = sRawSrc.substring(nOffsetInRawData,
                (nOffsetInRawData + nDecoderStepSize));

            char[] thisEncodedChunk  = sEncodedChunk.toCharArray();
            int nCharArrayLength = thisEncodedChunk.length;
            int nCharIndex = 0;

            //
            // Each character is XORed with the source key and a value picked by its position in the chunk
            do
            {
                thisEncodedChunk[nCharIndex] = (char) (thisEncodedChunk[nCharIndex] ^
                                                       ((bSkipFormatting ? 69 : 60) ^
                                                       ((nCharIndex % 7) == 0 ? 106 :
                                                       ((nCharIndex % 7) == 1 ? 68  :
                                                       ((nCharIndex % 7) == 2 ? 27  :
                                                       ((nCharIndex % 7) == 3 ? 81  :
                                                       ((nCharIndex % 7) == 4 ? 95  :
                                                       ((nCharIndex % 7) == 5 ? 102 :
                                                       90))))))));

                nCharIndex++;
            }
            while (nCharArrayLength > nCharIndex);

            theStrings[nIndex++] = (new String(thisEncodedChunk)).intern();

            if ((nOffsetInRawData = (nOffsetInRawData + nDecoderStepSize)) < nRawSrcLength)
            {
                nDecoderStepSize = (int) sRawSrc.charAt(nOffsetInRawData);
            }
            else if (!bSkipFormatting)
            {
                sRawSrc = "";
                nRawSrcLength = "".length();
                nDecoderStepSize = 4;
                bSkipFormatting = true;
                nOffsetInRawData = -1;
            }
            else
            {
                break;
            }
        }
        strings = theStrings;
        debug = Debug.getInstance(strings[6]);
        debugName = strings[8];
    }
}
