package com.ibm.crypto.hdwrCCA.provider;

import com.ibm.misc.Debug;
import java.security.spec.ECParameterSpec;
import java.security.spec.KeySpec;

public class ECPrivateHWKeySpec implements KeySpec {

	private byte[] token = null;
	private ECParameterSpec params = null;
	private ECHWKeyAttributes attributes = null;
	private static Debug debug;
	private static String className;
	private static final String[] messages;
	static {
		// Messages are stored as length-prefixed chunks, each block XOR-masked with its own key
		String[] decoded = new String[15];
		int count = 0;
		String[] packed = { "", "" };
		int[] firstLength = { '\b', '\u0012' };
		int[] keys = { 120, 23 };
		int[] mask = { 10, 30, 19, 101, 124, 96, 4 };
		for (int block = 0; block < packed.length; block++) {
			String data = packed[block];
			int len = firstLength[block];
			int pos = 0;
			while (true) {
				char[] chars = data.substring(pos, pos + len).toCharArray();
				for (int j = 0; j < chars.length; j++) {
					chars[j] = (char) (chars[j] ^ (keys[block] ^ mask[j % 7]));
				}
				decoded[count++] = new String(chars).intern();
				pos += len;
				if (pos >= data.length()) {
					break;
				}
				len = data.charAt(pos);
				pos++;
			}
		}
		messages = decoded;
		debug = Debug.getInstance(messages[1]);
		className = messages[9];
	}

	public ECPrivateHWKeySpec(byte[] token, ECParameterSpec params, byte type)
	{
		this(token, params, type, ECHWKeyAttributes.DEFAULT_USAGE);
	}

	
	public ECPrivateHWKeySpec(byte[] token, ECParameterSpec params, byte type, byte usage)
  {
    Object[] args = { token, params, new Byte(type), new Byte(usage) };
    if (debug != null) { debug.entry(Debug.TYPE_PUBLIC, className, messages[10], args); }
    
if (token == null) {
      
NullPointerException ex = new NullPointerException(messages[2]);
      
if (debug != null) { debug.exception(Debug.TYPE_PUBLIC, className, messages[13], ex); debug.exit(Debug.TYPE_PUBLIC, className, messages[13]); }
      throw ex;
    }
    
    
if (params == null) {
      
NullPointerException ex = new NullPointerException(messages[11]);
      
if (debug != null) { debug.exception(Debug.TYPE_PUBLIC, className, messages[13], ex); debug.exit(Debug.TYPE_PUBLIC, className, messages[13]); }
      throw ex;
    }
    
    
    if ((type != 0) && (type != 2)) {
      
IllegalArgumentException ex = new IllegalArgumentException(messages[4]);
      
if (debug != null) { debug.exception(Debug.TYPE_PUBLIC, className, messages[13], ex); debug.exit(Debug.TYPE_PUBLIC, className, messages[13]); }
      throw ex;
    }
    
    
    if ((usage != 3) && (usage != 4)) {
      
IllegalArgumentException ex = new IllegalArgumentException(messages[6]);
      
if (debug != null) { debug.exception(Debug.TYPE_PUBLIC, className, messages[13], ex); debug.exit(Debug.TYPE_PUBLIC, className, messages[13]); }
      throw ex;
    }
    
    
if ((type == 0) && (token.length > 64)) {
      
IllegalArgumentException ex = new IllegalArgumentException(messages[3]);
      
if (debug != null) { debug.exception(Debug.TYPE_PUBLIC, className, messages[13], ex); debug.exit(Debug.TYPE_PUBLIC, className, messages[13]); }
      throw ex;
    }
    
    
this.token = ((byte[])token.clone());
    this.params = params;
    this.attributes = new ECHWKeyAttributes(type, usage);
    
if (debug != null) { debug.exit(Debug.TYPE_PUBLIC, className, messages[13]); }
  }
	public byte[] getToken() {
		if (debug != null) { debug.entry(Debug.TYPE_PUBLIC, className, messages[8]); debug.exit(Debug.TYPE_PUBLIC, className, messages[0], token); }
		return (token != null) ? (byte[])token.clone() : null; 
	}
	public ECHWKeyAttributes getAttributes() { 
		if (debug != null) { debug.entry(Debug.TYPE_PUBLIC, className, messages[12]); debug.exit(Debug.TYPE_PUBLIC, className, messages[7], attributes); }
		return attributes; 
	}


  public ECParameterSpec getParams()
  {
    if (debug != null) { debug.entry(Debug.TYPE_PUBLIC, className, messages[5]); debug.exit(Debug.TYPE_PUBLIC, className, messages[14], params); }
    return params;
  }
}
