/*
 * Reads two attributes from the PKCS#11 object behind a PKCS11Key: a Boolean flag and a label
 * string. Both methods fetch the object with getObject and treat a null object, or a
 * PKCS11Exception from getAttributeValue, as a missing attribute, reporting false or null. The
 * class cannot be instantiated. Its static initializer builds the string table that supplies the
 * debug channel, the class name, trace labels and a suffix appended to labels, and tracing runs
 * only while debug is non-null.
 */
package com.ibm.crypto.hdwrCCA.provider;

import com.ibm.misc.Debug;
import com.ibm.crypto.pkcs11impl.provider.PKCS11Key;
import com.ibm.pkcs11.PKCS11Exception;
import com.ibm.pkcs11.PKCS11Object;

final class KeyAttributes {
    /**
     * Attribute type codes passed to getAttributeValue; both lie at or above 0x80000000, the range
     * PKCS#11 reserves for vendor-defined attributes.
     */
    static final int ATTR_FLAG = 0x80000006;
    static final int ATTR_LABEL = 0x80000009;

    private static Debug debug;
    private static String className;

    private static final String[] strings;
    private static final String name;

    private KeyAttributes () {}

    static boolean isFlagSet(PKCS11Key key) {
        if (debug != null)
            debug.entry( Debug.TYPE_PUBLIC,
                        className,
                        strings[5],
                        key);

        // Defaults to false so that a key without a backing object reports the flag as clear.
        Boolean isFlagSet = false;

        PKCS11Object obj = key.getObject();
        if (obj != null)
        {
            try {
                // The value is cast to Boolean, so the object must return a Boolean for this
                // attribute type.
                isFlagSet = (Boolean) obj.getAttributeValue(ATTR_FLAG);
            }
            catch (PKCS11Exception e)
            {
                // consider a missing flagset the same as flagset and false
                isFlagSet = false;
            }
        }

        if (debug != null)
            debug.exit( Debug.TYPE_PUBLIC,
                        className,
                        strings[6],
                        isFlagSet);

        return isFlagSet;
    }

    static String getLabel(PKCS11Key key) {
        if (debug != null)
            debug.entry( Debug.TYPE_PUBLIC,
                        className,
                        strings[7],
                        key);

        String label = null;

        PKCS11Object obj = key.getObject();
        if (obj != null)
        {
            try {
                // A fixed suffix from the string table is appended, so callers see the stored
                // label plus that suffix, not the raw attribute.
                String buf = (String) obj.getAttributeValue(ATTR_LABEL);
                label = buf + strings[3];
            }
            catch (PKCS11Exception e)
            {
                // A failed read yields null, the same result as a key without an object.
                label = null;
            }
        }

        if (debug != null)
            debug.exit( Debug.TYPE_PUBLIC,
                        className,
                        strings[1],
                        label);

        return label;
    }

    static {
        // strings is built first because name, debug and className are all taken from it.
        strings = __strings();
        name = strings[2];
        debug = Debug.getInstance(strings[0]);
        className = strings[4];
        }

    // decodes the obfuscated string tables
    private static String[] __strings()
    {
        char[] _x;
        int _i;
        String _loaded;
        String _table = "RH,A\026.\020XK\010|o\025G4\0116w";
        int _limit = _table.length();
        String[] _strings = new String[8];

	    // The first entry is 9 characters long, each later entry's length is the character just
	    // before it, and each character is XORed with _key ^ mask(position); the second table then
	    // restarts with key 68 and a first length of 11, filling at most 8 slots.
	    int _count = 0;
	    int _item = -1;
	    int _len = 9;
	    int _key = 6;
	    boolean _second = false;

	    while (true)
	    {
		    _item++;
		    _loaded = _table.substring(_item, _item+_len);

		    _x = _loaded.toCharArray();
		    _i = 0;
		    do
		    {
                _x[_i] = (char) ((int) _x[_i] ^ (_key ^ mask(_i)));
			    _i++;
		    }
		    while (_i < _x.length);
		    _strings[_count++] = new String(_x).intern();

		    _item += _len;
		    if (_item < _limit)
		    {
			    _len = _table.charAt(_item);
			    continue;
		    }

		    if (_second)
			    return _strings;

		    // continue with the second table
		    _table = "\011\003`\0324\030 y#F0\001y-:'Ng~K|w+Q0g]~w G>ejR\030fS;x_x=-Qg\\Lh\030<W;~Kd--P\0110;e%vNB<<\0110;e%vNB<<\010>-W\005vKt5";
		    _limit = _table.length();
		    _len = 11;
		    _item = -1;
		    _key = 68;
		    _second = true;
		}
    }

    /**
     * Supplies the position-dependent value for the character transform, cycling every 7
     * positions; position 6 uses the default 85.
     */
    private static int mask(int i ) {
        int _var = 85;
        switch (i % 7 )
        {
        case 5:
            _var = 109; // m
            break;
        case 4:
            _var = 83;  // S
            break;
        case 3:
            _var = 13;  // cr
            break;
        case 2:
            _var = 103; // g
            break;
        case 1:
            _var = 12;
            break;
        case 0:
            _var = 29;
            break;
        }
        return _var;
    }
}
