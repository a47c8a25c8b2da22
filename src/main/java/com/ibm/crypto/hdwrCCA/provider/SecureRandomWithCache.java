/*
 * Supplies random bytes to SecureRandom from the generator reached through MYHIKM, serving
 * requests from a direct ByteBuffer cache that is refilled on demand. engineNextBytes copies from
 * the cache when it holds enough unread bytes; otherwise it regenerates the consumed prefix
 * through fillBuffer and retries, or, for a request larger than the whole cache, fills a one-off
 * buffer of exactly that size. fillBuffer splits each fill into chunks of maxAvailChunkSize, makes
 * the long or short native call for each chunk and copies each result out of the shared randomData
 * array, so the status holders and randomData are reused under the lock of the synchronized
 * engineNextBytes. Seeds are ignored and seed generation is refused. The first static block builds
 * the strings table that all trace and exception texts come from.
 */
package com.ibm.crypto.hdwrCCA.provider;

import com.ibm.misc.Debug;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.security.SecureRandomSpi;

/**
 * This class provides an interface to a PRNG (pseudo random number generator)
 * supported by a cryptographic processor.
 */
public final class SecureRandomWithCache
    extends SecureRandomSpi
{
    // Decodes the packed string table used by this class.
    static {
        // Entries are stored in the order their segments appear, and the rest of the class reads
        // them by index, so that order must be kept.
        String[] decoded = new String[78];
        int count = 0;
        // The packed text is a chain of segments: partLength gives the first segment's length, and
        // each later segment is preceded by one character whose numeric code is that segment's
        // length.
        String packed = "Y<E0k8/Y<G+d)\015o7G=\015Y<E0k8;Y&q<`9\015\020rP,i8H] P8|g\007\177\001l\033W\023/\025\1773A1`}\033U(Gyl3H^+V<vgH\007T6U+F\036)\033\1773A1`}\033U(Gyu/\007L7P-|}\036]>W<?}\025o7A,w8:]<F6h\012\001H:a8f5\015)h:Gyj(\034L'Vyd/\032]+\002?j/HN3L=j0H^+V<v}\001OrL,i1\031\177\001l\033W\023/\034z@<c2\032YrV1`}\013]>Np\0226 G*`/\036Y6\0025`3\017H:\030y\026\177\001l\033W\023/prP<q(\032RrA6a8R\034\017\020rP<d.\007RrA6a8R\034-q=P<%?\021H7Qyw8\031I7Q-`9HH:C7%)\000Yr@,c;\015NrA8k}\000S>F\012n7D0i1\001R5\002\036\177\001l\033W\023/prD8l1\015X~\002+`)\035N<\002:j9\015\006r\022Y<E0k8/Y<G+d)\015o7G=\031~+V<v}\004Y4Vyl3HH:Gyf<\013T7\030y\014\020rG!l)HX3V8?\013\020rP<v8\032J7Fc\0276 C7a2\005\034<W4g8\032\034>G7b)\000\006r\012z'L:q4\007Rh\002\010n\023l\035J\020H\034\0236 W5`}\011N C %>\007I<Vc%,\177\001l\033W\023/prU8v}\013]>N<a}\037U&Jyd3HU<T8i4\014\0343P>p0\015R&\004R'N5\032\177\001l\033W\023/pr\012;`;\007N7\002-m8H_3N5,)\1773A1`}\032Y4K5i8\014\007rQ<w+\001R5\002-m8HN7S,`.\034\0343E8l3\012Z;N5G(\016Z7P5_=Owl?\005\0221P u)\007\022:F.w\036+}|R+j+\001X7PwV8\013I G\013d3\014S?u0q5+]1J<\010\177\001l\033W\023/p\024\020rG!l)HX3V8%1\015R5V1?}\035\177\001l\033W\023/\0344C0i8\014\020rP<q(\032RrA6a8R\034\026\034z@<c2\032YrV1l.HN7S,`.\034\025.n3L=j0HR'O;`/H[7L<w<\034U=Lyc<\001P7Fu%/\015H'P7%>\007X7\030y\023\020r@ q8\033\034 G(p8\033H7Fc%\017\020rP<d.\007RrA6a8R\034\024\020rG!l)HX3V8%1\015R5V1?}2o7G=%:\015R7P8q4\007RrK*%3\007HrQ,u-\007N&G=%?\021\034&J0v}\017Y<G+d)\007N0r=Vy`3\007I5Jyg$\034Y!\0025`;\034\034;Lyq5\015\0341C:m8S\034 G?l1\004U<Eyl).n3L=j0HR'O;`/H[7L<w<\034U=Lyc<\001P7Fu%/\015H'P7%>\007X7\030y*\034 C7a2\005\0340[-`.HU<V6%)\000Yr@,c;\015NrC-%-\007O;V0j3H\012Z;N5G(\016Z7P\0166 G-p/\006\0341M=`gH\011\020rG+w2\032\006r\004R'N5\017\020rP<d.\007RrA6a8R\034\017Y<E0k8&Y*V\033|)\015O\022\020rA8f5\015\034\"M*l)\001S<\030y(h:Gyg(\016Z7Pyq2HZ;N5%0\035O&\002;`}\011HrR6v4\034U=Ly5\017\020rP<d.\007RrA6a8R\034\017\020rP<d.\007RrA6a8R\034\030\177\001l\033W\023/\034zC?q8\032\034&J<%>\011P>\013?h:Gyw8\031I7Q-%4\033\034>C+b8\032\034&J8k}\034T7\002:d>\000Yi\002?l1\004U<Eyd}\033Y\"C+d)\015\0340W?c8\032\0166 G-p/\006\0341M=`gH\010\177=R l3\017\034)h:Gyf<\013T7\002*l'\015\034\"P6u8\032H+\0020v}\006S&\0028%3\035Q0G+?}+o7P/l3\017\034&J<%/\015M'G*q}\016N=Oyq5\015\0341C:m8D\0340[-`.R\034\025\177\001l\033W\023/\034 G-p/\006\0341M=`gH\012Z;N5G(\016Z7P";
        int packedLength = packed.length();
        int partLength = 18;
        // Starts at -1 because the loop increments pos before each substring; the increment lands
        // on 0 for the first segment and steps past the length character of each later one.
        int pos = -1;
        // Each character is combined with this key and with a mask chosen by its index; the second
        // packed string uses a different key, set when the loop switches strings.
        int key = 67;
        boolean secondPart = false;
        // Only the break taken after the second packed string is exhausted ends this loop.
        while (true) {
            pos++;
            String part = packed.substring(pos, pos + partLength);
            char[] chars = part.toCharArray();
            int index = 0;
            do {
                int mask;
                // The mask cycles through seven values by index modulo 7 and restarts at index 0
                // for every segment, so index 7 reuses the mask of index 0.
                switch (index % 7) {
                    case 0:
                        mask = 127;
                        break;
                    case 1:
                        mask = 17;
                        break;
                    case 2:
                        mask = 97;
                        break;
                    case 3:
                        mask = 26;
                        break;
                    case 4:
                        mask = 70;
                        break;
                    case 5:
                        mask = 30;
                        break;
                    default:
                        mask = 43;
                        break;
                }
                // Each character is replaced in the copied array by its XOR with key ^ mask.
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            // Interning makes equal decoded texts share one String instance.
            decoded[count++] = new String(chars).intern();
            // Moves pos onto the length character of the next segment, or to packedLength when
            // this segment ended the current string.
            pos += partLength;
            if (pos < packedLength) {
                // The character's numeric code becomes the next segment length; continue returns
                // to the loop top, whose increment skips over this length character.
                partLength = packed.charAt(pos);
                continue;
            }
            // secondPart tells the two strings apart: after the first is used up the loop swaps in
            // the second, and after the second it stops.
            if (secondPart) {
                break;
            }
            // Switching resets pos, the first segment length and the key, but count keeps growing,
            // so the second string's entries follow the first string's in decoded.
            packed = "f4Iwh2\005Z9\014$b)\003\0221Y$\177s\004W|K%n2\022W.\014#c2\010\022&I%d\030\022)_2os\004K(I$+<\000\022(D2+0\007Q4I\026[>Ayc$\024S2H8f}\005S?D2x:\034W+q\017b\025Y\035!\022+M$+0\007^0I3+$\017F4\0146es\017\\*M;b7FS.K\"f6\010F\032f4Iwi&\000T9^w\177<FT5@;+:\025\0222Y;g\012T5@;I&\000T9^\0178.M9o<\013\0222Y:i6\024\010\0148.Y;ns\007@.M.1\012t)B4\177:\011\\f\014\017W2K>e6(W$X\025r'\003A\025a9O\"y64S2H8f\004\017F4o6h;\003\020\036|^6e7\011_|B\"f1\003@f\031q\017b\025Y\035!~|\0046m'\003@|X?ns\005S0@~\015W2K>e65W(\1772n7\017\036|^2j \011\\|O8o6\\\0229f4Iwx6\003V|E$+:\001\\3^2ohFF4Iwc2\024V+M%ns\001W2I%j'\011@|B2n7\025\0222Cwx6\003V*z=^3|2\024W|O6g?\025\0222I2o6\002\022(Cwm:\012^|X?ns\004G:J2yiF\014\036|I/b'FV=X61";
            packedLength = packed.length();
            partLength = 40;
            pos = -1;
            key = 77;
            secondPart = true;
        }
        strings = decoded;
    }

    private static final long serialVersionUID = 1L;

    /** <code>debug</code> for tracing. */
    private static Debug debug;

    /** <code>className</code> for tracing. */
    private static String className;

    /**
     * Holder objects passed to the native calls; returnCode and reasonCode are read after each
     * call to decide success, and all holders are reused by every fillBuffer pass rather than
     * created per call.
     */
    private final transient hikmNativeInteger returnCode = new hikmNativeInteger(0);
    private final transient hikmNativeInteger reasonCode = new hikmNativeInteger(0);
    private final transient hikmNativeInteger exitDataLength = new hikmNativeInteger(0);
    /**
     * Empty exit data, passed together with exitDataLength 0 to both native calls.
     */
    private final byte[] exitData = new byte[0];
    /**
     * Count passed with ruleArray to the long call only.
     */
    private final transient hikmNativeInteger ruleArrayCount =
        new hikmNativeInteger(1);
    private byte[] ruleArray;
    /**
     * Empty reserved area with length 0, passed only to the long call.
     */
    private final transient hikmNativeInteger reservedLen = new hikmNativeInteger(0);
    private final byte[] reserved = new byte[0];

    /**
     * Shared by all instances and created once in the second static block.
     */
    private static final transient HIKM MYHIKM;
    /**
     * Read only by the constructor, to choose the chunk size.
     */
    private static final HardwareCapabilities HWPROFILE;

    /**
     * Unread random bytes lie between position and limit. The constructor sets limit equal to
     * capacity and nothing later changes the limit, so limit always equals the configured cache
     * size.
     */
    private transient ByteBuffer cache;
    /**
     * Used only when the cache-size property is absent; a present value replaces it and must parse
     * as a positive int.
     */
    private static final int DEF_CACHE_SIZE = 14400;
    /**
     * Used by both trace helpers to render byte arrays as text.
     */
    private final transient Base64Encoder encoder = new Base64Encoder();
    /**
     * Either 8192 or 8; it caps each chunk, and fillBuffer compares it with 8192 to choose between
     * the long and the short native call.
     */
    private final int maxAvailChunkSize;
    /**
     * Scratch array of one chunk; each native call's bytes are copied out of it into the target
     * buffer.
     */
    private final byte[] randomData;
    private static final String[] strings;

    /** Setup statics for the tracing and the hardware access. */
    static {
        // Reads decoded entries, so this block must stay after the decoding block: static
        // initializers run in textual order, and earlier strings would still be null.
        debug = Debug.getInstance(strings[5]);
        className = strings[29];
        MYHIKM = new HIKM();
        HWPROFILE = new HardwareCapabilities();
    }

    /**
     * Default constructor.
     */
    public SecureRandomWithCache()
    {
        // The chunk size depends on hardware support: 8192 bytes per call when supported, else 8.
        // A default 14400-byte refill then takes 2 calls in the first case and 1800 in the second.
        if (HWPROFILE.getIs4096RNGLSupported())
            maxAvailChunkSize = 8192;
        else
            maxAvailChunkSize = 8;

        // Sized to the largest chunk, so one call's output always fits.
        randomData = new byte[maxAvailChunkSize];

        if (debug != null){
            debug.entry(Debug.TYPE_FINE, className, strings[7]);
        }
        // An absent property selects the default size; a present one must be a decimal int.
        String propValue = System.getProperty(strings[62]);
        if (debug != null){
            debug.text(Debug.TYPE_PUBLIC, className, strings[7], strings[6] + propValue);
        }
        int propertyCacheSize = 0;

        // A non-numeric value ends construction with InternalError, whose message includes the
        // value and the parse failure.
        try {
            if (propValue != null)
                propertyCacheSize = Integer.parseInt(propValue);
        } catch(NumberFormatException e) {
            InternalError expEx =
                new InternalError(strings[56] + propValue +
                                  strings[44] + e);

            if (debug != null){
                debug.exception(Debug.TYPE_PUBLIC, className, strings[7], expEx);
                debug.exit(Debug.TYPE_FINE, className, strings[7]);
            }
            throw expEx;
        }

        // For example, a property of 4096 gives a 4096-byte cache, and no property gives 14400.
        int cache_size = propValue == null ? DEF_CACHE_SIZE : propertyCacheSize;

        // Zero or negative sizes are refused here with InternalError, before allocateDirect ever
        // sees them.
        if (cache_size <= 0) {
            InternalError expEx =
                new InternalError(strings[60]);

            if (debug != null){
                debug.exception(Debug.TYPE_PUBLIC, className, strings[7], expEx);
                debug.exit(Debug.TYPE_FINE, className, strings[7]);
            }
            throw expEx;
        }

        // Direct buffer whose capacity is fixed for the object's life.
        cache = ByteBuffer.allocateDirect(cache_size);

        if (debug != null){
            debug.text(Debug.TYPE_PUBLIC, className, strings[7],
                strings[4] + cache_size);
        }

        // With position and limit both at the end, remaining() is 0, so the cache starts empty and
        // the first request regenerates all of it (capacity minus 0 remaining).
        cache.position(cache_size);
        cache.limit(cache_size);

        // Built once here and passed to both native calls on every chunk.
        ruleArray = ByteStringCodec.encodeString(strings[22]);

        if (null != debug)
            debug.exit(Debug.TYPE_FINE, className, strings[7]);
    }


    /**
     * This method sets this <code>SecureRandom</code> object's
     * seed.
     *
     * <p>The seed is ignored; the call is only traced.
     *
     * @param      newSeed new seed for this <code>SecureRandom</code>
     *             object.
     */
    @Override
    public synchronized
    void
    engineSetSeed(byte[] newSeed)
    {
        // newSeed is never read except by the trace, so a null seed is also accepted without
        // error.
        if (debug != null){
            debug.entry(Debug.TYPE_FINE, className, strings[1], newSeed);
            debug.text(Debug.TYPE_PUBLIC, className, strings[1], strings[75]);
            debug.exit(Debug.TYPE_FINE, className, strings[1]);
        }
    }


    /**
     * Generates a random number.
     *
     * @param result array where the random bytes will be placed into.
     *
     * @exception  InternalError Something really bad happen.
     * @exception  BufferUnderflowException Not enough bytes available.
     */
    @Override
    public synchronized
    void
    engineNextBytes(byte[] result)
        throws InternalError, BufferUnderflowException
    {
        // Traces the requested length, using a marker text in its place when result is null.
        if (debug != null) {
            debug.entry(Debug.TYPE_FINE, className, strings[69],
                        ((result == null) ? strings[45] : result.length),
                result);
        }

        // A null array is rejected before the cache is touched.
        if (result == null) {
            InternalError expEx =
                new InternalError(strings[8]);

            if (debug != null){
                debug.exception(Debug.TYPE_PUBLIC, className, strings[69], expEx);
                debug.exit(Debug.TYPE_FINE, className, strings[69]);
            }

            throw expEx;
        }

        if (debug != null)
            debug.text(Debug.TYPE_PUBLIC, className, strings[69],
                strings[17]+cache.remaining()+
                strings[35]+result.length+
                strings[48]+cache.position()+strings[33]);

        // Fast path: enough unread bytes are cached, so they are copied out and position advances
        // by result.length. A zero-length array always takes this path and copies nothing.
        if (cache.remaining() >= result.length) {
            if (debug != null) {
                debug.text(Debug.TYPE_PUBLIC, className, strings[69],
                    strings[57]+result.length);
            }
            cache.get(result);
        } else {

            // Since limit equals cache capacity, this branch catches requests larger than the
            // whole cache; with a 14400-byte cache, a 20000-byte request comes here.
            if (cache.limit() < result.length) {
               if (debug != null){
                    debug.text(Debug.TYPE_PUBLIC, className, strings[69],
                    strings[53]);
                }

                // One-off buffer of exactly the request size; the cache keeps its unread bytes for
                // later calls.
                ByteBuffer aux = ByteBuffer.allocateDirect(result.length);

                // fill writes every byte of aux and leaves its position at 0, so the get below
                // reads the whole request.
                fill(aux);

                aux.get(result);

            } else {
                if (debug != null){
                    debug.text(Debug.TYPE_PUBLIC, className, strings[69],
                    strings[39]);
                }
                // The consumed bytes lie in front of position; with capacity 14400 and 400
                // remaining, 14000 bytes are regenerated.
                int nBytesToCopy = cache.capacity() - cache.remaining();

                // fillBuffer requires position 0; it then overwrites only the consumed prefix and
                // leaves the unread tail where it is.
                cache.position(0);

                if (debug != null){
                    debug.text(Debug.TYPE_PUBLIC, className, strings[69],
                    strings[14]+nBytesToCopy+strings[61]);
                }

                // Afterwards position is back at 0 and remaining equals capacity: the fresh prefix
                // plus the old unread tail.
                fillBuffer(cache, nBytesToCopy);

                if (debug != null){
                    debug.text(Debug.TYPE_PUBLIC, className, strings[69], strings[27]);
                }

                // The retry recurses only once: remaining now equals capacity, which in this
                // branch is at least result.length, so the fast path is taken.
                engineNextBytes(result);
            }

        }

        if (null != debug)
            debug.exit(Debug.TYPE_FINE, className, strings[69], result.length);
    }

    /**
     * Fills the whole capacity, starting from index 0.
     */
    private void fill(ByteBuffer pBuffer) throws InternalError, RuntimeException{
        fillBuffer(pBuffer, pBuffer.capacity());
    }

    /**
     * Writes nBytesToCopy fresh bytes into pBuffer from index 0, then rewinds position to 0; bytes
     * past nBytesToCopy are left as they were. Both callers run inside the synchronized
     * engineNextBytes, which serializes use of the shared holders and randomData.
     */
    private void fillBuffer(ByteBuffer pBuffer, int nBytesToCopy)throws InternalError, RuntimeException{
        if (debug != null) {
            Object[] args = new Object[2];

            args[0] = ((pBuffer == null) ? strings[25] :
                pBuffer.capacity());

            args[1] =nBytesToCopy;

            debug.entry(Debug.TYPE_FINE, className, strings[42], args);
        }

        if (pBuffer == null) {
            InternalError expEx =
                new InternalError(strings[64]);

            if (debug != null){
                debug.exception(Debug.TYPE_PUBLIC, className, strings[42], expEx);
                debug.exit(Debug.TYPE_FINE, className, strings[42]);
            }

            throw expEx;
        }

        // Writing must start at index 0; engineNextBytes rewinds the cache first, and aux is new
        // with position 0.
        if (pBuffer.position() != 0) {
            InternalError expEx =
                new InternalError(strings[49]);

            if (debug != null){
                debug.exception(Debug.TYPE_PUBLIC, className, strings[42], expEx);
                debug.exit(Debug.TYPE_FINE, className, strings[42]);
            }

            throw expEx;
        }

        // A count larger than capacity is refused before any native call is made.
        if (nBytesToCopy > pBuffer.capacity()) {
            InternalError expEx =
                new InternalError(strings[13]);
            if (debug != null){
                debug.exception(Debug.TYPE_PUBLIC, className, strings[42], expEx);
                debug.exit(Debug.TYPE_FINE, className, strings[42]);
            }
            throw expEx;
        }

        int numIterations;

        // Ceiling division: 14000 bytes with chunk 8192 is 1 full chunk plus a remainder, so 2
        // iterations; with chunk 8 it divides exactly into 1750. A count of 0 gives no iterations,
        // only the rewind.
        numIterations = nBytesToCopy / maxAvailChunkSize;

        if ((nBytesToCopy % maxAvailChunkSize) > 0)
            numIterations++;

        if (debug != null)
            debug.text(Debug.TYPE_PUBLIC, className, strings[42],
                strings[76]+numIterations);

            int remainingData=nBytesToCopy;
            // Carries this chunk's length to the long call and to the copy below.
            hikmNativeInteger chunkSizeRequested = new hikmNativeInteger(0);

            for (int i=0;i<numIterations;i++){

                // Each chunk is full size except possibly the last; for 14000 with chunk 8192 the
                // sizes are 8192 then 5808.
                if (remainingData >= maxAvailChunkSize)
                    chunkSizeRequested.setValue(maxAvailChunkSize);
                else
                    chunkSizeRequested.setValue(remainingData);

                // The long call receives the chunk length explicitly; the short call receives
                // none, and only the first chunkSizeRequested bytes of randomData are copied after
                // it.
                if (maxAvailChunkSize == 8192) {
                    try {
                        if (null != debug) {
                            // Traced before and after the call, so both the input holders and the
                            // returned codes are recorded.
                            traceRandomNumberGenerateLong(strings[26], strings[42], returnCode,
                                reasonCode, exitDataLength, exitData,
                                ruleArrayCount, ruleArray, reservedLen,
                                reserved, chunkSizeRequested);
                        }

                        MYHIKM.CSNBRNGLJ(returnCode, reasonCode,
                            exitDataLength, exitData, ruleArrayCount,
                            ruleArray, reservedLen, reserved,
                            chunkSizeRequested, randomData);

                        if (null != debug) {
                            traceRandomNumberGenerateLong(strings[72], strings[42], returnCode,
                                reasonCode, exitDataLength, exitData,
                                ruleArrayCount, ruleArray, reservedLen, reserved,
                                chunkSizeRequested);
                        }

                    } catch (IllegalArgumentException iae) {
                        // An IllegalArgumentException from the call is rethrown as
                        // RuntimeException with the original as cause.
                        RuntimeException expEx = new RuntimeException(strings[24], iae);
                        if (debug != null){
                            debug.exception(Debug.TYPE_PUBLIC, className, strings[42], expEx);
                            debug.exit(Debug.TYPE_FINE, className, strings[42]);
                        }
                        throw expEx;
                    }

                    if (debug != null)
                        debug.text(Debug.TYPE_FINE, className, strings[28],
                            strings[11]+returnCode.getValue()+
                            strings[46]+reasonCode.getValue());

                    // Any nonzero return code throws JCECCARuntimeException carrying both the
                    // return and reason codes, and no further chunks are requested.
                    if (returnCode.getValue() != 0) {
                        JCECCARuntimeException expEx =
                                new JCECCARuntimeException(1,
                                strings[30],
                                strings[34] +
                                returnCode.getValue() +
                                strings[74] +
                                reasonCode.getValue(),
                                returnCode.getValue(), reasonCode.getValue());
                        if (debug != null){
                            debug.text(Debug.TYPE_PUBLIC, className, strings[42],
                                strings[15]+returnCode.getValue()+
                                strings[36]+reasonCode.getValue());
                            debug.exception(Debug.TYPE_PUBLIC, className, strings[42], expEx);
                            debug.exit(Debug.TYPE_FINE, className, strings[42]);
                        }
                        throw expEx;
                    }

                } else {
                    // Short-call branch, taken when the chunk size is 8.
                    try {
                        if (null != debug) {
                            traceRandomNumberGenerate(strings[9], strings[42], returnCode, reasonCode,
                                exitDataLength, exitData,
                                ruleArray);
                        }

                        MYHIKM.CSNBRNGJ(returnCode, reasonCode,
                            exitDataLength, exitData, ruleArray,
                            randomData);

                        if (null != debug) {

                            traceRandomNumberGenerate(strings[52], strings[42], returnCode, reasonCode,
                                exitDataLength, exitData,
                                ruleArray);
                        }

                    } catch (IllegalArgumentException iae) {
                        // Same rewrapping as the long-call branch, with its own message.
                        RuntimeException expEx =
                            new RuntimeException(strings[63], iae);
                        if (debug != null){
                            debug.exception(Debug.TYPE_PUBLIC, className, strings[42], expEx);
                            debug.exit(Debug.TYPE_FINE, className, strings[42]);
                        }
                        throw expEx;
                    }

                    if (debug != null)
                        debug.text(Debug.TYPE_FINE, className, strings[65],
                            strings[58]+returnCode.getValue()+
                            strings[12]+reasonCode.getValue());

                    // Same failure rule as the long call: any nonzero return code stops the fill
                    // with both codes in the exception.
                    if (returnCode.getValue() != 0) {
                        JCECCARuntimeException expEx =
                            new JCECCARuntimeException(1,
                                strings[3],
                                strings[40] +
                                returnCode.getValue() +
                                strings[36] +
                                reasonCode.getValue(),
                                returnCode.getValue(), reasonCode.getValue());
                        if (debug != null){
                            debug.text(Debug.TYPE_PUBLIC, className, strings[42],
                                strings[32]+returnCode.getValue()+
                                strings[36]+reasonCode.getValue());
                            debug.exception(Debug.TYPE_PUBLIC, className, strings[42], expEx);
                            debug.exit(Debug.TYPE_FINE, className, strings[42]);
                        }
                        throw expEx;
                    }
                }

                if (debug != null){
                    debug.text(Debug.TYPE_PUBLIC, className, strings[42],
                        strings[55]+chunkSizeRequested.getValue()+
                        strings[41]+pBuffer.position());
                }

                // Copies this chunk and advances position by the same count, so successive chunks
                // land end to end.
                pBuffer.put(randomData, 0, chunkSizeRequested.getValue());

                remainingData  -= chunkSizeRequested.getValue();

            }


        // Records how far the fill reached, for the exit trace, before rewinding so the caller
        // reads from index 0.
        int exitBufferPos = pBuffer.position();
        pBuffer.position(0);
        if (null != debug)
            debug.exit(Debug.TYPE_FINE, className, strings[42], exitBufferPos);
        return;
    }

    /**
     * Seed generation is not supported.
     *
     * @param      numBytes              the number of seed bytes to
     *                                   generate.
     * @exception  UnsupportedOperationException
     *             thrown always.
     */
    @Override
    public
    byte[]
    engineGenerateSeed(int numBytes)throws UnsupportedOperationException
    {
        // Built before tracing so the trace can record it; every call throws, whatever numBytes
        // is.
        UnsupportedOperationException expEx =
            new UnsupportedOperationException(strings[38]);

        if (debug != null){
            debug.entry(Debug.TYPE_FINE, className, strings[16], numBytes);
            debug.exception(Debug.TYPE_PUBLIC, className, strings[16], expEx);
            debug.exit(Debug.TYPE_FINE, className, strings[16]);
        }
        throw expEx;
    }


    /**
     * Requires a non-null debug, since it calls debug.text unchecked; both call sites check first.
     * Renders the three byte arrays through encoder and joins them with the holder values into one
     * FINEST record.
     */
    private void traceRandomNumberGenerateLong(String functionName, String methodName, hikmNativeInteger p_returnCode,
            hikmNativeInteger p_reasonCode,
            hikmNativeInteger p_exitDataLength,
            byte[] p_exitData,
            hikmNativeInteger p_ruleArrayCount,
            byte[] p_ruleArray,
            hikmNativeInteger p_reservedLen,
            byte[] p_reserved,
            hikmNativeInteger p_byteLength){

        String dumpExitData= "\n"+encoder.encodeBuffer(p_exitData);
        String dumpRuleArray= "\n"+encoder.encodeBuffer(p_ruleArray);
        String dumpReserved= "\n"+encoder.encodeBuffer(p_reserved);

        String printOut =strings[68]+functionName+strings[54]+p_returnCode.getValue()+strings[50]+p_reasonCode.getValue()+strings[31]+p_exitDataLength.getValue()+strings[18]+dumpExitData+
                strings[23]+ p_ruleArrayCount.getValue()+strings[2]+dumpRuleArray+
                strings[10]+p_reservedLen.getValue()+strings[19]+dumpReserved+
                strings[20]+p_byteLength.getValue()+
                "\n";

        debug.text(Debug.TYPE_FINEST, className, methodName,printOut);
    }
    /**
     * Same rule as the long-call trace: debug must be non-null. Records the codes, exit data and
     * rule array of the short call.
     */
    private void traceRandomNumberGenerate(String functionName, String methodName, hikmNativeInteger p_returnCode,
            hikmNativeInteger p_reasonCode,
            hikmNativeInteger p_exitDataLength,
            byte[] p_exitData, byte[] p_ruleArray){

        String dumpExitData= "\n"+encoder.encodeBuffer(p_exitData);
        String dumpRuleArray= "\n"+encoder.encodeBuffer(p_ruleArray);

        String printOut =strings[21]+functionName+strings[43]+p_returnCode.getValue()+strings[51]+p_reasonCode.getValue()+
                strings[37]+p_exitDataLength.getValue()+strings[77]+dumpExitData+strings[67]+dumpRuleArray+
                "\n";


        debug.text(Debug.TYPE_FINEST, className, methodName, printOut);

    }


    /**
     * The seed is ignored; construction is identical to the no-argument constructor, including the
     * property read and its failures.
     */
    public SecureRandomWithCache(byte[] seed){
    	this();
    }
}
