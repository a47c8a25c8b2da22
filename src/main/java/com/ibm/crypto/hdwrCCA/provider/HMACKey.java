/*
 * Wraps a label naming a key entry (the code calls it a CKDS label) as a javax.crypto SecretKey
 * for HMAC use, and holds no raw key bytes itself. Instances are built through fromString, which
 * turns a string into bytes in ByteStringCodec.nativeCharset and hands them to the private
 * constructor. The constructor checks the key type, rejects an empty label and stores the padded
 * bytes. getEncoded, hashCode and equals all work from those stored bytes, while readObject and
 * finalize keep the array private to the instance. Every message, method name and type string used
 * here comes from stringTable, which the static initializer fills once.
 */
package com.ibm.crypto.hdwrCCA.provider;

import com.ibm.misc.Debug;
import java.io.IOException;
import java.io.InvalidObjectException;
import java.io.ObjectInputStream;
import java.security.InvalidKeyException;
import java.util.Arrays;

import javax.crypto.SecretKey;

public class HMACKey
implements SecretKey
{
    private static final long serialVersionUID = -7066594197346167064L;
    /**
     * Holds the label bytes as returned by LabelUtils.padLabel; it is not final so readObject can
     * swap in a private copy and finalize can clear it.
     */
    private byte ckdsLabel[];
    private final String algorithm;
    private final String keyType;
    /**
     * Null when Debug.getInstance gives no tracer; every trace call is guarded by a null check, so
     * tracing stays optional.
     */
    private static Debug debug;
    private static String className;
    
    /**
     * The checks run in order, key type first and then label, so a wrong type is reported even
     * when the label is also empty. Each failure is traced as an exception plus an exit before it
     * is thrown, and no field is set unless both checks pass.
     */
    private HMACKey(String algorithm,String keyType,byte[] label) throws InvalidKeyException {
        if (debug != null)
        {
            Object[] parms = {
                    algorithm, keyType, label
            };
            debug.entry(Debug.TYPE_PUBLIC, className , stringTable[28] , parms);
        }
        if (!stringTable[23].equals(keyType)) {
            InvalidKeyException ike = new InvalidKeyException(stringTable[14]);
            if (debug != null)
            {
                debug.exception(Debug.TYPE_PUBLIC, className , stringTable[27] , ike);
                debug.exit(Debug.TYPE_PUBLIC, className , stringTable[27]);
            }
            throw ike;
        }
        // Null and zero-length labels are both rejected here, before padLabel ever sees them.
        if (null == label || 0 == label.length) {
            InvalidKeyException ike = new InvalidKeyException(stringTable[29]);
            if (debug != null)
            {
                debug.exception(Debug.TYPE_PUBLIC, className , stringTable[27] , ike);
                debug.exit(Debug.TYPE_PUBLIC, className,  stringTable[27]);
            }
            throw ike;
        }
        this.algorithm = algorithm;
        this.keyType = keyType;
        this.ckdsLabel = LabelUtils.padLabel(
                label,  
                ByteStringCodec.nativeCharset);
        
        if (debug != null)  debug.exit(Debug.TYPE_PUBLIC, className  ,  stringTable[27]);
    }
    
    /**
     * Supplies stringTable[23] as the key type, the same value the constructor demands, so only
     * the label check can fail there; a null label throws NullPointerException from getBytes
     * before the constructor runs.
     */
    static HMACKey fromString(String algorithm,String label) throws InvalidKeyException {
        return new HMACKey(algorithm, stringTable[23], label.getBytes(
        		ByteStringCodec.nativeCharset));
    }
    
    /**
     * Returns a fresh copy so callers cannot change the stored label; when keyType does not equal
     * stringTable[5], the result is null instead.
     */
    public byte[] getEncoded() {
        byte[] encoded = null;
        if (stringTable[5].equals(keyType))
        {
            encoded = ckdsLabel.clone();
        }
        
        if (debug != null)
        {
            debug.exit(Debug.TYPE_PUBLIC, className , stringTable[8]  , encoded );
        }
        return encoded;
    }
    
    /**
     * Uses the same key-type test as the constructor; the returned text is decoded from the padded
     * bytes, so it need not match the string first given to fromString.
     */
    public  String getLabelString() throws InvalidKeyException  {
        if (!stringTable[23].equals(keyType)) {
            InvalidKeyException ike = new InvalidKeyException(stringTable[17]);
            if (debug != null)
            {
                debug.exception(Debug.TYPE_PUBLIC, className , stringTable[24] , ike);
                debug.exit(Debug.TYPE_PUBLIC, className , stringTable[20]  );
            }
            throw ike;
        }
        String label = new String(ckdsLabel,ByteStringCodec.nativeCharset);
        if (debug != null)
        {
            debug.exit(Debug.TYPE_PUBLIC, className , stringTable[20]  , label );
        }
        return label;
    }
    
    public String getAlgorithm() {
        if (debug != null)
        {
            debug.exit(Debug.TYPE_PUBLIC, className , stringTable[4]  , algorithm );
        }
        return algorithm;
        
    }
    
    /**
     * The key type doubles as the key format reported to callers.
     */
    public String getFormat() {
        if (debug != null)
        {
            debug.exit(Debug.TYPE_PUBLIC, className , stringTable[12]  , keyType );
        }
        return keyType;
    }

    
    /**
     * Hands this whole key to SymmetricKeyUtils, which works out from it which entry to remove.
     */
    public void deleteCKDSEntry() throws InvalidKeyException {
        if (debug != null) debug.entry(Debug.TYPE_PUBLIC, className  ,  stringTable[16] );
        SymmetricKeyUtils.deleteCKDSEntry(this);
        if (debug != null) debug.exit(Debug.TYPE_PUBLIC, className  ,  stringTable[2]  );
    }
    
    
    /**
     * Weights each encoded byte by its index, then mixes in the algorithm name. For encoded bytes
     * {5, 3, 2} the sum is 3*1 + 2*2 = 7; byte 0 would add nothing anyway, since its weight is
     * zero.
     */
    public int hashCode() {
        if (debug != null) {
            debug.entry(Debug.TYPE_PUBLIC, className , stringTable[19]  );
        }
        int code = 0;
        byte encKey[] = getEncoded();
        for (int i = 1; i < encKey.length; i++)
            code += encKey[i] * i;
        
        // Upper-casing keeps the hash consistent with equals, which compares algorithm names
        // ignoring case.
        code ^= algorithm.toUpperCase().hashCode();
        if (debug != null) {
            debug.exit(Debug.TYPE_PUBLIC, className , stringTable[22]  , code);
        }
        return code;
    }
    
    /**
     * Two keys are equal when the algorithm matches ignoring case, the format matches exactly and
     * the encoded bytes match. The checks go from cheapest to costliest, so byte copies are made
     * only when the names agree.
     */
    public boolean equals(Object obj) {
        if (debug != null) debug.entry(Debug.TYPE_PUBLIC, className , stringTable[9]  , obj);
        if (this == obj)  {
            if (debug != null) 
                debug.exit(Debug.TYPE_PUBLIC, className , stringTable[3]  , true);
            return true;
        }
        if (!(obj instanceof HMACKey))  {
            if (debug != null) 
                debug.exit(Debug.TYPE_PUBLIC, className , stringTable[11]  , false);
            return false;
        }
        String algorithm = ((HMACKey) obj).getAlgorithm();
        if (!algorithm.equalsIgnoreCase(this.algorithm)) {
            if (debug != null) 
                debug.exit(Debug.TYPE_PUBLIC, className , stringTable[10]  , false);
            return false;
        }
        
        String keyType = ((HMACKey) obj).getFormat();
        if (!keyType.equals(this.keyType)) {
            if (debug != null) 
                debug.exit(Debug.TYPE_PUBLIC, className , stringTable[25]  , false);
            return false;
        }
        byte encThisKey[] = null;
        byte encObjKey[] = null;
        // getEncoded is wrapped so that any exception from it makes the keys unequal rather than
        // escaping from equals.
        try {
            encThisKey = this.getEncoded();
        } catch (Exception e) {
            if (debug != null)
            {
                debug.exception(Debug.TYPE_PUBLIC, className , stringTable[7]  ,e);
                debug.exit(Debug.TYPE_PUBLIC, className , stringTable[21]  , false);
            }
            return false;
        }
        try {
            encObjKey = ((HMACKey) obj).getEncoded();
            
        } catch (Exception e) {
            if (debug != null)
            {
                debug.exception(Debug.TYPE_PUBLIC, className , stringTable[26]  ,e);
                debug.exit(Debug.TYPE_PUBLIC, className , stringTable[18]  , false);
            }
            return false;
        }
        
        boolean result = Arrays.equals(encThisKey, encObjKey);
        
        // Both arrays are copies from getEncoded, so clearing them leaves the keys intact and
        // leaves no label bytes lying around.
        Arrays.fill(encThisKey, (byte) 0);
        Arrays.fill(encObjKey, (byte) 0);
        
        return result;
    }
    
    /**
     * Applies the constructor's key-type rule to deserialized objects and throws
     * InvalidObjectException when it fails.
     */
    private void readObject(ObjectInputStream inStream) throws IOException,
            ClassNotFoundException {
        if (debug != null) {
            debug.entry(Debug.TYPE_FINER, className ,
            		stringTable[13], inStream);
        }
        inStream.defaultReadObject();
        if (stringTable[23].equals(keyType))
            ckdsLabel = ckdsLabel.clone();
        else {
            InvalidObjectException io = new InvalidObjectException(stringTable[15]);
            if (debug != null) {
                debug.exception(Debug.TYPE_FINER, className , stringTable[0] , io);
                debug.exit(Debug.TYPE_FINER, className , stringTable[0]);
            }           
            throw io;
        }
        if (debug != null) {
            debug.exit(Debug.TYPE_FINER, className , stringTable[0]);
        }
    }
    
    /**
     * Overwrites the label with zeros and drops the reference when the object is collected; the
     * null check lets this run more than once.
     */
    protected void finalize() {
        if (debug != null) {
            debug.entry(Debug.TYPE_PUBLIC, className , stringTable[31]); 
        }
        if (null != ckdsLabel) {
            Arrays.fill(ckdsLabel, (byte) 0);
            ckdsLabel = null;
        }
        if (debug != null) {
            debug.exit(Debug.TYPE_PUBLIC, className , stringTable[6]);
        }
    }
    

    
    
    private static final String stringTable[];
    static {
        // Decodes the XOR-masked string table from two packed strings;
        // each part's length is stored in the char that follows the previous part.
        String[] table = new String[32];
        int count = 0;
        String ss = "laMS2>j{gX'}kA\031\024>m0g^N\015(o0lH@\017\037C_*\\E\022*iza^\0315\021A]OIN\017za@R\0119CU@\177r\023(rg\006{uYV\021/\014yaXv\021;olmX_\020\012]OhdP\020A\\A`\010xmBV\0215z{\006{uYV\021/\012yaXr\023?ozaH\006{uYV\021/\006{uYV\021/\006{uYV\021/";
        int ssLength = "laMS2>j{gX'}kA\031\024>m0g^N\015(o0lH@\017\037C_*\\E\022*iza^\0315\021A]OIN\017za@R\0119CU@\177r\023(rg\006{uYV\021/\014yaXv\021;olmX_\020\012]OhdP\020A\\A`\010xmBV\0215z{\006{uYV\021/\012yaXr\023?ozaH\006{uYV\021/\006{uYV\021/\006{uYV\021/".length();
        int delim = '\n';
        int index = -1;
        // The first string is decoded with key 38 and starts with a part length of '\n', that is
        // 10.
        int key = 38;
        boolean secondString = false;
        while (true) {
            index++;
            char[] c = ss.substring(index, index + delim).toCharArray();
            int i = 0;
            do {
                int mask;
                // The mask cycles through seven values by position within the part, and each is
                // XORed with key before being applied to the char.
                switch (i % 7) {
                case 0:
                    mask = 56;
                    break;
                case 1:
                    mask = 34;
                    break;
                case 2:
                    mask = 10;
                    break;
                case 3:
                    mask = 17;
                    break;
                case 4:
                    mask = 91;
                    break;
                case 5:
                    mask = 122;
                    break;
                default:
                    mask = 38;
                    break;
                }
                c[i] = (char) (c[i] ^ (key ^ mask));
                i++;
            } while (i < c.length);
            table[count++] = new String(c).intern();
            // The char right after a part gives the length of the next part; running off the end
            // means this string is finished.
            if ((index += delim) < ssLength) {
                delim = ss.charAt(index);
                continue;
            }
            if (secondString) {
                break;
            }
            // Once the first string is used up, decoding switches to this second string with its
            // own starting length, 9 from '\t', and key 27; entries keep filling the same table.
            ss = "D\\eL/\023PBM\012Q\\pn\017\003WFZe\033h\\h*4\030MF\031|\1773\025\035A\\1I\013%n\016uPH\005-+p\\cc!\015TY\\u*\010,|`\031zo9ATP\031\177e4A\\\003zZN\023Lqb{TF`\012XZ\017G\\}o4\004~h}BO.\025OZ\033h\\h*)\022\035MVe*!A~h}B'\014 \177fu1a%\030\006FHdk,\022\010KXbb\003\016YF\016D\\eF!\003XOjex)\017Z\006FHdk,\022\010KXbb\003\016YF\012`rUYm-|a|]\016D\\eF!\003XOjex)\017Z\006FHdk,\022\006FHdk,\022\007ktPI\013\004D\007ktPI\013\004D\033h\\h*,\000_FU1g5\022I\003W~~`\003X\003\\|z4\030\007K]fx\003\"|\010EP\177k,\010GF";
            ssLength = "D\\eL/\023PBM\012Q\\pn\017\003WFZe\033h\\h*4\030MF\031|\1773\025\035A\\1I\013%n\016uPH\005-+p\\cc!\015TY\\u*\010,|`\031zo9ATP\031\177e4A\\\003zZN\023Lqb{TF`\012XZ\017G\\}o4\004~h}BO.\025OZ\033h\\h*)\022\035MVe*!A~h}B'\014 \177fu1a%\030\006FHdk,\022\010KXbb\003\016YF\016D\\eF!\003XOjex)\017Z\006FHdk,\022\010KXbb\003\016YF\012`rUYm-|a|]\016D\\eF!\003XOjex)\017Z\006FHdk,\022\006FHdk,\022\007ktPI\013\004D\007ktPI\013\004D\033h\\h*,\000_FU1g5\022I\003W~~`\003X\003\\|z4\030\007K]fx\003\"|\010EP\177k,\010GF".length();
            delim = '\t';
            index = -1;
            key = 27;
            secondString = true;
        }
        // The table must be assigned before the lines below, since both debug and className are
        // read from it.
        stringTable = table;
        debug = Debug.getInstance(stringTable[30]);
        className = stringTable[1];
    }
}
