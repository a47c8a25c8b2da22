package com.ibm.crypto.hdwrCCA.provider;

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
        String[] decoded = new String[78];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        int partLength = 18;
        int pos = -1;
        int key = 67;
        boolean secondPart = false;
        while (true) {
            pos++;
            String part = packed.substring(pos, pos + partLength);
            char[] chars = part.toCharArray();
            int index = 0;
            do {
                int mask;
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
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            pos += partLength;
            if (pos < packedLength) {
                partLength = packed.charAt(pos);
                continue;
            }
            if (secondPart) {
                break;
            }
            packed = "";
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

    private final transient hikmNativeInteger returnCode = new hikmNativeInteger(0);
    private final transient hikmNativeInteger reasonCode = new hikmNativeInteger(0);
    private final transient hikmNativeInteger exitDataLength = new hikmNativeInteger(0);
    private final byte[] exitData = new byte[0];
    private final transient hikmNativeInteger ruleArrayCount =
        new hikmNativeInteger(1);
    private byte[] ruleArray;
    private final transient hikmNativeInteger reservedLen = new hikmNativeInteger(0);
    private final byte[] reserved = new byte[0];

    private static final transient HIKM MYHIKM;
    private static final HardwareCapabilities HWPROFILE;

    private transient ByteBuffer cache;
    private static final int DEF_CACHE_SIZE = 14400;
    private final transient BufferEncoder encoder = new BufferEncoder();
    private final int maxAvailChunkSize;
    private final byte[] randomData;
    private static final String[] strings;

    /** Setup statics for the tracing and the hardware access. */
    static {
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
        if (HWPROFILE.getIs4096RNGLSupported())
            maxAvailChunkSize = 8192;
        else
            maxAvailChunkSize = 8;

        randomData = new byte[maxAvailChunkSize];

        String label = strings[70];

        if (debug != null){
            debug.entry(Debug.TYPE_FINE, className, strings[7]);
        }
        String propValue = System.getProperty(strings[62]);
        if (debug != null){
            debug.text(Debug.TYPE_PUBLIC, className, strings[7], strings[6] + propValue);
        }
        int sysIntCS = 0;

        try {
            if (propValue != null)
                sysIntCS = new Integer(propValue).intValue();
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

        int cache_size = propValue == null ? DEF_CACHE_SIZE : sysIntCS;

        if (cache_size <= 0) {
            InternalError expEx =
                new InternalError(strings[60]);

            if (debug != null){
                debug.exception(Debug.TYPE_PUBLIC, className, strings[7], expEx);
                debug.exit(Debug.TYPE_FINE, className, strings[7]);
            }
            throw expEx;
        }

        cache = ByteBuffer.allocateDirect(cache_size);

        if (debug != null){
            debug.text(Debug.TYPE_PUBLIC, className, strings[7],
                strings[4] + cache_size);
        }

        cache.position(cache_size);
        cache.limit(cache_size);

        ruleArray = CharsetCodec.encodeString(strings[22]);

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
        String label = strings[73];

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
        String label = strings[47];
        if (debug != null) {
            debug.entry(Debug.TYPE_FINE, className, strings[69],
                        ((result == null) ? strings[45] : result.length),
                result);
        }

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

        if (cache.remaining() >= result.length) {
            if (debug != null) {
                debug.text(Debug.TYPE_PUBLIC, className, strings[69],
                    strings[57]+result.length);
            }
            cache.get(result);
        } else {

            if (cache.limit() < result.length) {
               if (debug != null){
                    debug.text(Debug.TYPE_PUBLIC, className, strings[69],
                    strings[53]);
                }

                ByteBuffer aux = ByteBuffer.allocateDirect(result.length);

                fill(aux);

                aux.get(result);

            } else {
                if (debug != null){
                    debug.text(Debug.TYPE_PUBLIC, className, strings[69],
                    strings[39]);
                }
                int nBytesToCopy = cache.capacity() - cache.remaining();

                cache.position(0);

                if (debug != null){
                    debug.text(Debug.TYPE_PUBLIC, className, strings[69],
                    strings[14]+nBytesToCopy+strings[61]);
                }

                fillBuffer(cache, nBytesToCopy);

                if (debug != null){
                    debug.text(Debug.TYPE_PUBLIC, className, strings[69], strings[27]);
                }

                engineNextBytes(result);
            }

        }

        if (null != debug)
            debug.exit(Debug.TYPE_FINE, className, strings[69], result.length);
    }

    private void fill(ByteBuffer pBuffer) throws InternalError, RuntimeException{
        fillBuffer(pBuffer, pBuffer.capacity());
    }

    private void fillBuffer(ByteBuffer pBuffer, int nBytesToCopy)throws InternalError, RuntimeException{

        String label = strings[59];
        if (debug != null) {
            Object[] args = new Object[2];

            args[0] = ((pBuffer == null) ? (Object)strings[25] :
                (Object)pBuffer.capacity());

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

        if (pBuffer.position() != 0) {
            InternalError expEx =
                new InternalError(strings[49]);

            if (debug != null){
                debug.exception(Debug.TYPE_PUBLIC, className, strings[42], expEx);
                debug.exit(Debug.TYPE_FINE, className, strings[42]);
            }

            throw expEx;
        }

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

        numIterations = nBytesToCopy / maxAvailChunkSize;

        if ((nBytesToCopy % maxAvailChunkSize) > 0)
            numIterations++;

        if (debug != null)
            debug.text(Debug.TYPE_PUBLIC, className, strings[42],
                strings[76]+numIterations);

            int remainingData=nBytesToCopy;
            hikmNativeInteger chunkSizeRequested = new hikmNativeInteger(0);

            for (int i=0;i<numIterations;i++){

                if (remainingData >= maxAvailChunkSize)
                    chunkSizeRequested.setValue(maxAvailChunkSize);
                else
                    chunkSizeRequested.setValue(remainingData);

                if (maxAvailChunkSize == 8192) {
                    try {
                        if (null != debug) {
                            traceRequest(strings[26], strings[42], returnCode,
                                reasonCode, exitDataLength, exitData,
                                ruleArrayCount, ruleArray, reservedLen,
                                reserved, chunkSizeRequested, randomData);
                        }

                        MYHIKM.CSNBRNGLJ(returnCode, reasonCode,
                            exitDataLength, exitData, ruleArrayCount,
                            ruleArray, reservedLen, reserved,
                            chunkSizeRequested, randomData);

                        if (null != debug) {
                            traceRequest(strings[72], strings[42], returnCode,
                                reasonCode, exitDataLength, exitData,
                                ruleArrayCount, ruleArray, reservedLen, reserved,
                                chunkSizeRequested, randomData);
                        }

                    } catch (IllegalArgumentException iae) {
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
                    try {
                        if (null != debug) {
                            traceResponse(strings[9], strings[42], returnCode, reasonCode,
                                exitDataLength, exitData,
                                ruleArray,
                                randomData);
                        }

                        MYHIKM.CSNBRNGJ(returnCode, reasonCode,
                            exitDataLength, exitData, ruleArray,
                            randomData);

                        if (null != debug) {

                            traceResponse(strings[52], strings[42], returnCode, reasonCode,
                                exitDataLength, exitData,
                                ruleArray, randomData);
                        }

                    } catch (IllegalArgumentException iae) {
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
                        strings[41]+pBuffer.position()+"");
                }

                pBuffer.put(randomData, 0, chunkSizeRequested.getValue());

                remainingData  -= chunkSizeRequested.getValue();

            }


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
        String label = strings[0];
        UnsupportedOperationException expEx =
            new UnsupportedOperationException(strings[38]);

        if (debug != null){
            debug.entry(Debug.TYPE_FINE, className, strings[16], numBytes);
            debug.exception(Debug.TYPE_PUBLIC, className, strings[16], expEx);
            debug.exit(Debug.TYPE_FINE, className, strings[16]);
        }
        throw expEx;
    }


    private void traceRequest(String functionName, String methodName, hikmNativeInteger p_returnCode,
            hikmNativeInteger p_reasonCode,
            hikmNativeInteger p_exitDataLength,
            byte[] p_exitData,
            hikmNativeInteger p_ruleArrayCount,
            byte[] p_ruleArray,
            hikmNativeInteger p_reservedLen,
            byte[] p_reserved,
            hikmNativeInteger p_byteLength,
            byte[] p_randomNumber){

        byte[] arrayLocal = new byte[p_byteLength.getValue()];

        System.arraycopy(p_randomNumber, 0, arrayLocal, 0,     p_byteLength.getValue());

        String dumpExitData= "\n"+encoder.encodeBuffer(p_exitData);
        String dumpRuleArray= "\n"+encoder.encodeBuffer(p_ruleArray);
        String dumpReserved= "\n"+encoder.encodeBuffer(p_reserved);
        String dumpRandomNumber= "\n"+encoder.encodeBuffer(arrayLocal);

        String printOut =strings[68]+functionName+strings[54]+p_returnCode.getValue()+strings[50]+p_reasonCode.getValue()+strings[31]+p_exitDataLength.getValue()+strings[18]+dumpExitData+
                strings[23]+ p_ruleArrayCount.getValue()+strings[2]+dumpRuleArray+
                strings[10]+p_reservedLen.getValue()+strings[19]+dumpReserved+
                strings[20]+p_byteLength.getValue()+strings[71]+dumpRandomNumber+
                "\n";

        debug.text(Debug.TYPE_FINEST, className, methodName,printOut);
    }
    private void traceResponse(String functionName, String methodName, hikmNativeInteger p_returnCode,
            hikmNativeInteger p_reasonCode,
            hikmNativeInteger p_exitDataLength,
            byte[] p_exitData, byte[] p_ruleArray, byte[] p_randomNumber){

        String dumpExitData= "\n"+encoder.encodeBuffer(p_exitData);
        String dumpRuleArray= "\n"+encoder.encodeBuffer(p_ruleArray);
        String dumpRandomNumber= "\n"+encoder.encodeBuffer(p_randomNumber);

        String printOut =strings[21]+functionName+strings[43]+p_returnCode.getValue()+strings[51]+p_reasonCode.getValue()+
                strings[37]+p_exitDataLength.getValue()+strings[77]+dumpExitData+strings[67]+dumpRuleArray+
                strings[66]+dumpRandomNumber+"\n";


        debug.text(Debug.TYPE_FINEST, className, methodName, printOut);

    }


    public SecureRandomWithCache(byte[] seed){
    	this();
    }
}
