/*
 * Holds a hardware key token for an elliptic-curve private key, with its curve parameters and a
 * type and usage pair that are checked once, when the object is built. A static initializer
 * rebuilds the message strings before any instance exists. Those strings supply the exception text
 * and trace names. Each constructor and getter traces entry and exit through a shared Debug object
 * when one is present. The token array is cloned on the way in and on the way out, while the
 * parameter spec and the attributes object are returned as stored.
 */
package com.ibm.crypto.hdwrCCA.provider;

import com.ibm.misc.Debug;
import java.security.spec.ECParameterSpec;
import java.security.spec.KeySpec;

public class ECPrivateHWKeySpec implements KeySpec {

	/**
	 * Never null once a constructor has finished, because a null token is rejected before this
	 * field is set.
	 */
	private byte[] token = null;
	private ECParameterSpec params = null;
	private ECHWKeyAttributes attributes = null;
	/**
	 * May be null, so every trace call below is guarded by a null check.
	 */
	private static Debug debug;
	private static String className;
	private static final String[] messages;
	static {
		// Messages are stored as length-prefixed chunks, each block XOR-masked with its own key
		String[] decoded = new String[15];
		int count = 0;
		String[] packed = { "\025\003\037Iks\031\034\007\032\002\034oG[=\032&\016\016=pw\027\027\010Kpqk\010R\010\004i$z\031R\010\036qh 3F\007|f}\020R\017\030=el\\\037\011\030i$.HR\004\022iak\\\036\011\005z4&\016\016=o}\005R\022\022ma8\021\007\025\037=f}\\BFC|$H765Kqez\031\036OKrv8NRN\012=pw\027\027\010B\011\025\003\037Mej\035\037\025:&\016\016=o}\005R\023\030|c}\\\037\023\030i$z\031RUK5wq\033\034\007\037hv}\017[F\004o$,\\Z\015\016d$u\035\034\007\014xi}\022\006O\015\025\003\037\\pl\016\033\004\036iak\010\025\003\037Iks\031\0342\021\011\0063mz\021\\\005\031dtl\023\\\016\017jv[?3H\033okn\025\026\003\0313A[,\000\017\035|p}4%-\016dWh\031\021", "XJT\000\002\001rilL% \022jNya\021\"IaaR.43mhv\023\006\022gx{wR\006\002`i)j\035\037Wqx)j\007\007\033\015zlp3\037\003atkq\006\016\004\022XJT\000\002\001rilL% \022jNya\021\011zlp\"\012\005rpz" };
		// Gives only each block's first chunk length, so block 0 starts with an 8-character chunk;
		// after each chunk, the next single character holds the following chunk's length.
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
					// Because j restarts at 0 for every chunk, the seven-entry mask also restarts
					// with each chunk, XORed with that block's key.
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
		// Must follow the assignment above, since both the debug name and the class name are read
		// from messages.
		debug = Debug.getInstance(messages[1]);
		className = messages[9];
	}

	public ECPrivateHWKeySpec(byte[] token, ECParameterSpec params, byte type)
	{
		// Delegates, so the default usage goes through the same checks as a caller-supplied one.
		this(token, params, type, ECHWKeyAttributes.DEFAULT_USAGE);
	}

	
	public ECPrivateHWKeySpec(byte[] token, ECParameterSpec params, byte type, byte usage)
  {
    Object[] args = { token, params, new Byte(type), new Byte(usage) };
    if (debug != null) { debug.entry(Debug.TYPE_PUBLIC, className, messages[10], args); }
    
// The checks run in this order: token, params, type, usage, then length, and the first failing
// check throws, so a null token is reported even if every other argument is also wrong.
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
    
    
// The 64-byte limit applies only to type 0, so a 65-byte token is rejected for type 0 but accepted
// for type 2.
if ((type == 0) && (token.length > 64)) {
      
IllegalArgumentException ex = new IllegalArgumentException(messages[3]);
      
if (debug != null) { debug.exception(Debug.TYPE_PUBLIC, className, messages[13], ex); debug.exit(Debug.TYPE_PUBLIC, className, messages[13]); }
      throw ex;
    }
    
    
// Cloned so that later changes to the caller's array cannot alter this spec; params is kept by
// reference.
this.token = token.clone();
    this.params = params;
    this.attributes = new ECHWKeyAttributes(type, usage);
    
if (debug != null) { debug.exit(Debug.TYPE_PUBLIC, className, messages[13]); }
  }
	public byte[] getToken() {
		if (debug != null) { debug.entry(Debug.TYPE_PUBLIC, className, messages[8]); debug.exit(Debug.TYPE_PUBLIC, className, messages[0], token); }
		// Returns a fresh clone on each call, so callers cannot modify the stored token.
		return (token != null) ? token.clone() : null; 
	}
	public ECHWKeyAttributes getAttributes() { 
		if (debug != null) { debug.entry(Debug.TYPE_PUBLIC, className, messages[12]); debug.exit(Debug.TYPE_PUBLIC, className, messages[7], attributes); }
		// Returns the same attributes instance on every call.
		return attributes; 
	}


  public ECParameterSpec getParams()
  {
    if (debug != null) { debug.entry(Debug.TYPE_PUBLIC, className, messages[5]); debug.exit(Debug.TYPE_PUBLIC, className, messages[14], params); }
    return params;
  }
}
