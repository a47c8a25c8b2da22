/*
 * A key factory whose behaviour comes wholly from AbstractKeyFactory, which receives a name string
 * from stringTable. The static initializer fills stringTable by the same two-string XOR scheme as
 * HMACKey, then sets algorithmName, debug and className from it. The constructor relies on that
 * table being ready and only traces its exit.
 */
package com.ibm.crypto.hdwrCCA.provider;

import com.ibm.misc.Debug;

public final class HMACSHA1KeyFactory
extends AbstractKeyFactory
{
    private static final String algorithmName;
    /**
     * Null when Debug.getInstance gives no tracer, which turns every trace call off.
     */
    private static Debug debug;
    private static String className;
    
    /**
     * Java requires super(...) to run first, so no entry trace can precede it and only the exit is
     * traced.
     */
    public HMACSHA1KeyFactory()   {
        super( stringTable[4]);
        if (debug != null)  debug.exit(Debug.TYPE_FINE, className , 
        		 stringTable[3]);                    
    }
    
    private static final String stringTable[];
    static {
        // Decodes the XOR-masked string table from two packed strings;
        // each part's length is stored in the char that follows the previous part.
        String[] table = new String[5];
        int count = 0;
        String ss = "AI%bK&v\014E:5R0t\014N,;P\007Xc\0108>M2rFC:bj\011Zau\000\015\023\017~[`)/V+i[\007JB?>a\007Z\010jK)/q\014Z\023";
        int ssLength = "AI%bK&v\014E:5R0t\014N,;P\007Xc\0108>M2rFC:bj\011Zau\000\015\023\017~[`)/V+i[\007JB?>a\007Z\010jK)/q\014Z\023".length();
        // '2' is char value 50, so the first part read is 50 chars long; key 14 applies to this
        // string.
        int delim = '2';
        int index = -1;
        int key = 14;
        boolean secondString = false;
        while (true) {
            index++;
            char[] c = ss.substring(index, index + delim).toCharArray();
            int i = 0;
            do {
                int mask;
                switch (i % 7) {
                case 0:
                    mask = 44;
                    break;
                case 1:
                    mask = 40;
                    break;
                case 2:
                    mask = 70;
                    break;
                case 3:
                    mask = 66;
                    break;
                case 4:
                    mask = 44;
                    break;
                case 5:
                    mask = 74;
                    break;
                default:
                    mask = 21;
                    break;
                }
                c[i] = (char) (c[i] ^ (key ^ mask));
                i++;
            } while (i < c.length);
            table[count++] = new String(c).intern();
            // The char after each part gives the next part's length; passing the end finishes the
            // current string.
            if ((index += delim) < ssLength) {
                delim = ss.charAt(index);
                continue;
            }
            if (secondString) {
                break;
            }
            ss = "\003\002`f\030e3z\004D\\\015L\021? S\\\010\003\"@F\030e3z";
            ssLength = "\003\002`f\030e3z\004D\\\015L\021? S\\\010\003\"@F\030e3z".length();
            // The second string starts with part length 18 and is decoded with key 103.
            delim = '\u0012';
            index = -1;
            key = 103;
            secondString = true;
        }
        // Must come before the three assignments below, which all read entries from the table.
        stringTable = table;
        algorithmName = stringTable[2];
        debug = Debug.getInstance(stringTable[1]);
        className = stringTable[0];
    }
}
