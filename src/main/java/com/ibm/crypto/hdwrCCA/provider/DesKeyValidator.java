/*
 * Checks that a key names one of two accepted algorithms, uses the expected encoding format and
 * encodes to exactly 24 bytes, and only then keeps those bytes in the inherited keyBytes field.
 * initKeyAndParams only traces its parameter spec and defers to initKey, so both entry points
 * apply the same checks. Messages, algorithm names, the format name and debug labels all come from
 * the strings table, which the static block builds once at class load. debug stays null unless
 * Debug.getInstance returns a tracer, and every trace call is guarded by that null test.
 */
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
    /**
     * Filled by the static block with 18 entries, so any index used in this class must stay below
     * 18.
     */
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
    void initKey(Key key) throws InvalidKeyException
    {
        if ( debug != null )
            debug.entry(
                Debug.TYPE_PUBLIC,
                debugName,
                strings[16],
                key);

        // A null key is rejected before any method is called on it. The algorithm and format
        // checks then call getAlgorithm and getFormat directly, so a key that returns null from
        // either ends in a NullPointerException rather than an InvalidKeyException.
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

        // A key that does not supply an encoding is reported with its own message, apart from a
        // wrong length.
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

        // Only exactly 24 bytes pass, so an 8-byte or 16-byte encoding is rejected here, not
        // padded or expanded.
        if (encoded.length != 24)
        {
            if ( debug != null )
                debug.text(Debug.TYPE_PUBLIC, debugName, strings[16], strings[2]);

            throw new InvalidKeyException(strings[15]);
        }

        // Reached only after every check has passed, so keyBytes never holds a rejected key. The
        // array is stored as getEncoded returned it, and no copy is made here.
        keyBytes = encoded;

        if ( debug != null )
            debug.exit(Debug.TYPE_PUBLIC, debugName, strings[16]);
    }

    /**
     * SetKey to the value represented by key.
     *
     */
    @Override
    void initKeyAndParams(Key key, AlgorithmParameterSpec algParamSpec) throws InvalidKeyException
    {
        if ( debug != null )
            debug.entry(
                Debug.TYPE_PUBLIC,
                debugName,
                strings[12],
                key,
                algParamSpec);

        // The parameter spec is never checked or stored, so validation and its exceptions are
        // exactly those of initKey.
        initKey(key);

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
        String sRawSrc = "\002\020BM\010?\037v\031K\012\014(\017\"\020JM\016/\025\"XE\010C\036#\005\035C\010C5\024v,U\004\0236\003\022=t\027\002\020BM\010?\037v\020F\036C4\011v\035I\016\014>\0178\037 3\026D\002\007?\002v\023B\024C3\025v\026H\031ChRv\032^\031\006)F:\027I\012-=\035^M\0026\0019\012N\031\0137F?\013\007\003\0063\022>\035UM'\03753\034BM\0155\024v,U\004\0236\003\022=t\017\022\035T&\006#07\024N\011\002.\011$\011\002\012N\035\017?\"\023+\007>\034P\037 \031'\032\002\020BM\010?\037v\036H\037\016;\022v\025R\036\027z\0043Xu,4/5\027JC\0128\013x\033U\024\023.\011x\020C\032\021\031%\027VW\037\014,\0172\035UC'?\025\035\035^;\0026\0172\031S\002\021\017\002\020BM\010?\037v\021TM\015/\012:\025=\035^M\0055\024;\031SM\012)F8\027SM1\0331\017\022\035T&\006#07\024N\011\002.\011$\020?\026N\031(?\037\027\026C=\002(\007;\013";
        // The length bounds the chunk walk and is replaced together with sRawSrc when the second
        // source is loaded.
        int nRawSrcLength = "\002\020BM\010?\037v\031K\012\014(\017\"\020JM\016/\025\"XE\010C\036#\005\035C\010C5\024v,U\004\0236\003\022=t\027\002\020BM\010?\037v\020F\036C4\011v\035I\016\014>\0178\037 3\026D\002\007?\002v\023B\024C3\025v\026H\031ChRv\032^\031\006)F:\027I\012-=\035^M\0026\0019\012N\031\0137F?\013\007\003\0063\022>\035UM'\03753\034BM\0155\024v,U\004\0236\003\022=t\017\022\035T&\006#07\024N\011\002.\011$\011\002\012N\035\017?\"\023+\007>\034P\037 \031'\032\002\020BM\010?\037v\036H\037\016;\022v\025R\036\027z\0043Xu,4/5\027JC\0128\013x\033U\024\023.\011x\020C\032\021\031%\027VW\037\014,\0172\035UC'?\025\035\035^;\0026\0172\031S\002\021\017\002\020BM\010?\037v\021TM\015/\012:\025=\035^M\0055\024;\031SM\012)F8\027SM1\0331\017\022\035T&\006#07\024N\011\002.\011$\020?\026N\031(?\037\027\026C=\002(\007;\013".length();
        int nIndex = 0;
        int nDecoderStepSize = 45;
        // Starts at -1 because each pass first increments it. On the first pass that gives index
        // 0, and on later passes it steps past the length character that precedes each chunk.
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
                // The key is 60 for the first source and 69 for the second, XORed with one of
                // seven values chosen by the index mod 7. For example, index 8 gives 8 mod 7 = 1,
                // so in the first source that character is XORed with 60 ^ 68 = 120.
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

            // Advancing by the step lands on the character after the chunk, whose code value gives
            // the next chunk's length. At the end of the first source, the loop switches to the
            // second source with a fixed step of 4, and the end of the second source stops the
            // loop.
            if ((nOffsetInRawData = (nOffsetInRawData + nDecoderStepSize)) < nRawSrcLength)
            {
                nDecoderStepSize = (int) sRawSrc.charAt(nOffsetInRawData);
            }
            else if (!bSkipFormatting)
            {
                sRawSrc = "At2x\006kD\015q~F${i;4^fLJe;4qFf\017l+gn\003}J!l :Af[d-4vLqH\007Fo7`QFf\003}@\011";
                nRawSrcLength = "At2x\006kD\015q~F${i;4^fLJe;4qFf\017l+gn\003}J!l :Af[d-4vLqH\007Fo7`QFf\003}@\011".length();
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
        // The debug lookup and its name read decoded entries, so they must come after the loop has
        // filled the table.
        debug = Debug.getInstance(strings[6]);
        debugName = strings[8];
    }
}
