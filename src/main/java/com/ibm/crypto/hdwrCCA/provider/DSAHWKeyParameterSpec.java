/*
 * Carries the settings for a DSA key in the hdwrCCA provider: either a key size alone or explicit
 * p, q and g domain parameters, plus an optional label of at most 64 bytes and an attribute byte
 * that must be 0. Constructors check their inputs and then fill the four instance fields, which
 * the getters hand back. The label is cloned on the way in and again on the way out. All tracing
 * goes through a static Debug object and a static message table, both set once in the static
 * initializer at the end before any constructor can run, so every trace call first checks debug
 * for null.
 */
package com.ibm.crypto.hdwrCCA.provider;

import com.ibm.misc.Debug;
import java.math.BigInteger;
import java.security.InvalidParameterException;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.DSAParameterSpec;

public class DSAHWKeyParameterSpec implements AlgorithmParameterSpec
{
	
	/**
	 * Built with a first byte of 0, since every constructor either requires 0 or passes 0 itself,
	 * and the fixed second byte 3; getAttributes returns this object itself, not a copy.
	 */
	private DSAKeyHWAttributes attributes = null;
	/**
	 * Either the caller's key size, limited to 512..1024 in steps of 64, or the bit length of p
	 * when domain parameters are given; the p path has no range check, so a 2048-bit p yields
	 * 2048.
	 */
	private int keySize;
	/**
	 * The caller's label bytes copied, or null when none was given; never longer than 64 bytes,
	 * because each constructor that accepts a label rejects longer arrays.
	 */
	private byte[] label = null;
	/**
	 * Null for the key-size constructors and set by all the others, so a null here shows which
	 * form was used.
	 */
	private DSAParameterSpec dsaParams;
	static final long serialVersionUID = 8846210499809506552L;
	/**
	 * Both are assigned only in the static initializer; debug may be null, which turns all tracing
	 * off.
	 */
	private static Debug debug;
	private static String className;
	  
	  /**
	   * Accepts only a key size in 512..1024 that is a multiple of 64: 768 passes (768 % 64 = 0),
	   * 800 fails with remainder 32, and 1088 fails the upper bound. The size is checked before
	   * the attribute byte, so a bad size with a nonzero attribute throws
	   * InvalidParameterException, not IllegalArgumentException.
	   */
	  public DSAHWKeyParameterSpec(int keysize, byte attributes)
	    throws InvalidParameterException, IllegalArgumentException
	  {
	    if (debug != null)
	    {
	      // The arguments are boxed only when tracing is on, so the usual path allocates nothing
	      // for logging.
	      Object[] asArgs = { new Integer(keysize), new Byte(attributes) };
	      
	      debug.entry(Debug.TYPE_PUBLIC, className, messages[19], asArgs);
	    }
	    try
	    {
	      if ((keysize < 512) || (keysize > 1024) || (keysize % 64 != 0))
	      {
	        if (debug != null) {
	          debug.text(Debug.TYPE_PUBLIC, className, messages[19], messages[24]);
	        }
	        throw new InvalidParameterException(messages[23]);
	      }
	      if (attributes != 0)
	      {
	        if (debug != null) {
	          debug.text(Debug.TYPE_PUBLIC, className, messages[19], messages[4]);
	        }
	        throw new IllegalArgumentException(messages[1]);
	      }
	      this.attributes = new DSAKeyHWAttributes(attributes, (byte)3);
	      
	      this.keySize = keysize;
	      
	      // This form stores no label and no domain parameters, so getLabel and getDSAParamSpec
	      // later return null.
	      this.label = null;
	      
	      this.dsaParams = null;
	      
	      if (debug != null) {
	        debug.exit(Debug.TYPE_PUBLIC, className, messages[19]);
	      }
	    }
	    catch (InvalidParameterException e)
	    {
	      throw e;
	    }
	  }
	  
	  /**
	   * Delegates with attribute 0 after encoding the label with ByteStringCodec.latin1Charset;
	   * getBytes runs before any check, so a null String throws NullPointerException rather than
	   * meaning no label, and the 64-byte limit applies to the encoded length.
	   */
	  public DSAHWKeyParameterSpec(int keysize, String label)
	    throws InvalidParameterException, IllegalArgumentException
	  {
	    this(keysize, (byte)0, label.getBytes(ByteStringCodec.latin1Charset));
	  }

	  /**
	   * Same key size and attribute checks as the two-argument form, plus a label limit: 64 bytes
	   * pass, 65 throw IllegalArgumentException, and null is allowed and stored as null.
	   */
	  public DSAHWKeyParameterSpec(int keysize, byte attributes, byte[] label)
	    throws InvalidParameterException, IllegalArgumentException
	  {
	    if (debug != null)
	    {
	      Object[] asArgs = { new Integer(keysize), new Byte(attributes), label };
	      
	      debug.entry(Debug.TYPE_PUBLIC, className, messages[18], asArgs);
	    }
	    try
	    {
	      // The failures here are the same as in the two-argument form but are reported with
	      // different message indexes.
	      if ((keysize < 512) || (keysize > 1024) || (keysize % 64 != 0))
	      {
	        if (debug != null) {
	          debug.text(Debug.TYPE_PUBLIC, className, messages[19], messages[2]);
	        }
	        throw new InvalidParameterException(messages[7]);
	      }
	      if (attributes != 0)
	      {
	        if (debug != null) {
	          debug.text(Debug.TYPE_PUBLIC, className, messages[19], messages[20]);
	        }
	        throw new IllegalArgumentException(messages[8]);
	      }
	      if ((label != null) && (label.length > 64))
	      {
	        if (debug != null) {
	          debug.text(Debug.TYPE_PUBLIC, className, messages[19], messages[14]);
	        }
	        throw new IllegalArgumentException(messages[10]);
	      }
	      this.attributes = new DSAKeyHWAttributes(attributes, (byte)3);
	      
	      this.keySize = keysize;
	      
	      // Cloned so that later writes to the caller's array cannot change the stored label.
	      this.label = (label == null ? null : label.clone());
	      
	      this.dsaParams = null;
	      
	      if (debug != null) {
	        debug.exit(Debug.TYPE_PUBLIC, className, messages[19]);
	      }
	    }
	    catch (InvalidParameterException e)
	    {
	      throw e;
	    }
	  }

	  public DSAHWKeyParameterSpec(BigInteger p, BigInteger q, BigInteger g, String label)
	    throws IllegalArgumentException
	  {
	    this(p, q, g, (byte)0, label.getBytes(ByteStringCodec.latin1Charset));
	  }

	  /**
	   * There are no key size bounds here, since the size comes from p; only the attribute byte
	   * and then the label length are checked.
	   */
	  public DSAHWKeyParameterSpec(BigInteger p, BigInteger q, BigInteger g, byte attributes, byte[] label)
	    throws IllegalArgumentException
	  {
	    if (debug != null)
	    {
	      Object[] asArgs = { p, q, g, new Byte(attributes), label };
	      
	      debug.entry(Debug.TYPE_PUBLIC, className, messages[19], asArgs);
	    }
	    try
	    {
	      if (attributes != 0)
	      {
	        if (debug != null) {
	          debug.text(Debug.TYPE_PUBLIC, className, messages[19], messages[4]);
	        }
	        throw new IllegalArgumentException(messages[1]);
	      }
	      if ((label != null) && (label.length > 64))
	      {
	        if (debug != null) {
	          debug.text(Debug.TYPE_PUBLIC, className, messages[19], messages[5]);
	        }
	        throw new IllegalArgumentException(messages[22]);
	      }
	      this.attributes = new DSAKeyHWAttributes(attributes, (byte)3);
	      
	      this.dsaParams = new DSAParameterSpec(p, q, g);
	      // The size is p's bit length, e.g. a 1024-bit p gives 1024; a null p makes this line
	      // throw NullPointerException.
	      this.keySize = p.bitLength();
	      
	      this.label = (label == null ? null : label.clone());
	      
	      if (debug != null) {
	        debug.exit(Debug.TYPE_PUBLIC, className, messages[19]);
	      }
	    }
	    catch (IllegalArgumentException e)
	    {
	      throw e;
	    }
	  }

	  /**
	   * Domain parameters without a label: only the attribute byte is checked.
	   */
	  public DSAHWKeyParameterSpec(BigInteger p, BigInteger q, BigInteger g, byte attributes)
	    throws IllegalArgumentException
	  {
	    if (debug != null)
	    {
	      Object[] asArgs = { p, q, g, new Byte(attributes) };
	      
	      debug.entry(Debug.TYPE_PUBLIC, className, messages[19], asArgs);
	    }
	    try
	    {
	      if (attributes != 0)
	      {
	        if (debug != null) {
	          debug.text(Debug.TYPE_PUBLIC, className, messages[19], messages[1]);
	        }
	        throw new IllegalArgumentException(messages[1]);
	      }
	      this.attributes = new DSAKeyHWAttributes(attributes, (byte)3);
	      
	      this.dsaParams = new DSAParameterSpec(p, q, g);
	      this.keySize = p.bitLength();
	      
	      this.label = null;
	      
	      if (debug != null) {
	        debug.exit(Debug.TYPE_PUBLIC, className, messages[19]);
	      }
	    }
	    catch (IllegalArgumentException e)
	    {
	      throw e;
	    }
	  }

	  /**
	   * The attribute byte is fixed at 0, so only the label length can be rejected.
	   */
	  public DSAHWKeyParameterSpec(BigInteger p, BigInteger q, BigInteger g, byte[] label)
	    throws IllegalArgumentException
	  {
	    if (debug != null)
	    {
	      Object[] asArgs = { p, q, g, label };
	      
	      debug.entry(Debug.TYPE_PUBLIC, className, messages[19], asArgs);
	    }
	    try
	    {
	      if ((label != null) && (label.length > 64))
	      {
	        if (debug != null) {
	          debug.text(Debug.TYPE_PUBLIC, className, messages[19], messages[5]);
	        }
	        throw new IllegalArgumentException(messages[22]);
	      }
	      this.attributes = new DSAKeyHWAttributes((byte)0, (byte)3);
	      
	      this.dsaParams = new DSAParameterSpec(p, q, g);
	      this.keySize = p.bitLength();
	      
	      this.label = (label == null ? null : label.clone());
	      
	      if (debug != null) {
	        debug.exit(Debug.TYPE_PUBLIC, className, messages[19]);
	      }
	    }
	    catch (IllegalArgumentException e)
	    {
	      throw e;
	    }
	  }

	  /**
	   * Performs no checks of its own; the attribute byte is fixed at 0 and the label stays null.
	   */
	  public DSAHWKeyParameterSpec(BigInteger p, BigInteger q, BigInteger g)
	    throws IllegalArgumentException
	  {
	    if (debug != null)
	    {
	      Object[] asArgs = { p, q, g };
	      
	      debug.entry(Debug.TYPE_PUBLIC, className, messages[19], asArgs);
	    }
	    try
	    {
	      this.attributes = new DSAKeyHWAttributes((byte)0, (byte)3);
	      
	      this.dsaParams = new DSAParameterSpec(p, q, g);
	      this.keySize = p.bitLength();
	      
	      this.label = null;
	      
	      if (debug != null) {
	        debug.exit(Debug.TYPE_PUBLIC, className, messages[19]);
	      }
	    }
	    catch (IllegalArgumentException e)
	    {
	      throw e;
	    }
	  }

	  /**
	   * As with the other String form, the label is encoded before delegating, so a null String
	   * throws NullPointerException here.
	   */
	  public DSAHWKeyParameterSpec(DSAParameterSpec paramSpec, String label)
	    throws IllegalArgumentException
	  {
	    this(paramSpec, (byte)0, label.getBytes(ByteStringCodec.latin1Charset));
	  }

	  public DSAHWKeyParameterSpec(DSAParameterSpec paramSpec, byte attributes, byte[] label)
	    throws IllegalArgumentException
	  {
	    if (debug != null)
	    {
	      Object[] asArgs = { paramSpec, new Byte(attributes), label };
	      
	      debug.entry(Debug.TYPE_PUBLIC, className, messages[19], asArgs);
	    }
	    try
	    {
	      if (attributes != 0)
	      {
	        if (debug != null) {
	          debug.text(Debug.TYPE_PUBLIC, className, messages[19], messages[1]);
	        }
	        throw new IllegalArgumentException(messages[1]);
	      }
	      if ((label != null) && (label.length > 64))
	      {
	        if (debug != null) {
	          debug.text(Debug.TYPE_PUBLIC, className, messages[19], messages[5]);
	        }
	        throw new IllegalArgumentException(messages[22]);
	      }
	      this.attributes = new DSAKeyHWAttributes(attributes, (byte)3);
	      
	      // Stores the caller's DSAParameterSpec by reference instead of building a new one from
	      // p, q and g.
	      this.dsaParams = paramSpec;
	      // With a null paramSpec the field is assigned first and this line then throws
	      // NullPointerException, so the object is never handed out.
	      this.keySize = paramSpec.getP().bitLength();
	      this.label = (label == null ? null : label.clone());
	      
	      if (debug != null) {
	        debug.exit(Debug.TYPE_PUBLIC, className, messages[19]);
	      }
	    }
	    catch (IllegalArgumentException e)
	    {
	      throw e;
	    }
	  }

	  /**
	   * Returns the stored attributes object itself, not a copy.
	   */
	  public DSAKeyHWAttributes getAttributes()
	  {
	    try
	    {
	      if (debug != null) {
	        debug.entry(Debug.TYPE_PUBLIC, className, messages[13]);
	      }
	      if (debug != null) {
	        debug.exit(Debug.TYPE_PUBLIC, className, messages[21], this.attributes);
	      }
	      return this.attributes;
	    }
	    catch (InvalidParameterException e)
	    {
	      throw e;
	    }
	  }

	  /**
	   * Reports either the validated requested size or p's bit length, depending on which
	   * constructor built this spec.
	   */
	  public int getKeySize()
	  {
	    try
	    {
	      if (debug != null) {
	        debug.entry(Debug.TYPE_PUBLIC, className, messages[17]);
	      }
	      if (debug != null) {
	        debug.exit(Debug.TYPE_PUBLIC, className, messages[9], this.keySize);
	      }
	      return this.keySize;
	    }
	    catch (InvalidParameterException e)
	    {
	      throw e;
	    }
	  }

	  /**
	   * Returns null for specs built from a key size; otherwise the stored object, not a copy.
	   */
	  public DSAParameterSpec getDSAParamSpec()
	  {
	    try
	    {
	      if (debug != null) {
	        debug.entry(Debug.TYPE_PUBLIC, className, messages[16]);
	      }
	      if (debug != null) {
	        debug.exit(Debug.TYPE_PUBLIC, className, messages[0], this.dsaParams);
	      }
	      return this.dsaParams;
	    }
	    catch (InvalidParameterException e)
	    {
	      throw e;
	    }
	  }

	  /**
	   * Returns a fresh copy on each call, so callers can change the result without touching this
	   * spec; null when no label was stored.
	   */
	  public byte[] getLabel()
	  {
	    byte[] pLabelCopy = null;
	    try
	    {
	      if (debug != null) {
	        debug.entry(Debug.TYPE_PUBLIC, className, messages[12]);
	      }
	      if (this.label != null) {
	        pLabelCopy = this.label.clone();
	      }
	      if (debug != null) {
	        debug.exit(Debug.TYPE_PUBLIC, className, messages[15], pLabelCopy);
	      }
	      return pLabelCopy;
	    }
	    catch (InvalidParameterException e)
	    {
	      throw e;
	    }
	  }

	  /**
	   * Rebuilds a String from the stored bytes with ByteStringCodec.latin1Charset, the charset
	   * the String-taking constructors encode with; returns null when no label is stored. Unlike
	   * the other getters it traces only the exit.
	   */
	  public String getLabelString()
	  {
	    String pLabel = null;
	    if (this.label != null) {
	      pLabel = new String(this.label, ByteStringCodec.latin1Charset);
	    }
	    try
	    {
	      if (debug != null) {
	        debug.exit(Debug.TYPE_PUBLIC, className, messages[6], pLabel);
	      }
	      return pLabel;
	    }
	    catch (InvalidParameterException e)
	    {
	      throw e;
	    }
	  }

	  /**
	   * Filled once by the static initializer below; the rest of the class picks trace and
	   * exception texts from it by index, so the indexes depend on the order the pieces are
	   * decoded in.
	   */
	  private static final String[] messages;
	  
	  // Decodes the string table: each piece is XOR-masked with a key and a 7-entry table.
	  static
	  {
	    // Room for 25 pieces; decoding more would throw ArrayIndexOutOfBoundsException during
	    // class initialization.
	    String[] decoded = new String[25];
	    
	    int count = 0;
	    
	    // Each piece is its characters followed by one char giving the next piece's length; the
	    // first piece's length is not stored in the string but comes from pieceLength.
	    String data = "K\007\036\011m\037BM\020\013 m.wO?c\014\0064\0365wUB\0364N;2\034BB,\0365wUB\0319Q,wHB\003#\036*zIB:\006z\015;\014\013\031mM+b\\\015\0309[:2J\015\030mz\015S8X\012\017mU;k\014\021\0037[~{_B\004\"J~t^\015\007m\013o \014\026\005m\017n \030B\010$J-2E\014J>J;b_B\005+\036h&5O\015\007cW<\177\002\001\0304N*}\002\012\016:L\035QmL\032?Q({H\007\030cz\015Sd5!(G\016s^\003\007(J;`\177\022\017.\030X\012\017m_*f^\013\0108J;a\014\003\030(\0360}XBZ!X\012\017mR?pI\016J$M~~C\014\015(L~fD\003\004m\010j2N\033\036(M\016K\007\036\001_<w@1\036?W0u9h1+mU;k\014\021\0037[~\177Y\021\036m\\;2J\020\005 \036k#\036B\036\"\036o\"\036VJ/W*a\014\013\004mM*w\\\021J\"X~$\0306h1+mU;k\014\003\0369L7pY\026\017>\0363g_\026J/[~\"\026B\013mU;k\014\021\036\"L;v\014\013\004mJ6w\0142!\011m\012K\007\036\006['AE\030\017!x\012\017mR?pI\016J$M~~C\014\015(L~fD\003\004m\010j2N\033\036(M\007D\006\035?}\035S\010K\007\036\001_<w@\015K\007\036\014J*`E\000\0379[-\032@\003\010(R~~C\014\015(L~fD\003\004m\010j2N\033\036(M\010K\007\036\001_<w@\017K\007\036\011m\037BM\020\013 m.wO\012K\007\036\006['AE\030\017\025h1+\005i\025wU2\013?_3wX\007\030\036N;q\025h1+\005i\025wU2\013?_3wX\007\030\036N;q\027M\026\036?W<gX\007\031mQ*zI\020J9V?|\014R\015K\007\036\014J*`E\000\0379[-";
	    
	    int dataLength = data.length();
	    
	    char pieceLength = '\017';
	    
	    // Starts at -1 because the loop increments pos before reading, which on later rounds steps
	    // over the length char just read.
	    int pos = -1;
	    
	    int key = 66;
	    
	    // Tells whether the second string is being decoded; the loop ends once that string's
	    // pieces run out.
	    boolean secondBlock = false;
	    
	    while (true)
	    {
	      pos++;
	      String piece = data.substring(pos, pos + pieceLength);
	      
	      char[] chars = piece.toCharArray();
	      
	      int index = 0;
	      do
	      {
	        int mask;
	        switch (index % 7)
	        {
	        case 0: 
	          mask = 110;
	          break;
	        case 1: 
	          mask = 32;
	          break;
	        case 2: 
	          mask = 40;
	          break;
	        case 3: 
	          mask = 15;
	          break;
	        case 4: 
	          mask = 124;
	          break;
	        case 5: 
	          mask = 28;
	          break;
	        default: 
	          mask = 80;
	          break;
	        }
	        // Each char is XORed with the block's key combined with the mask chosen by index % 7,
	        // so the mask sequence repeats every seven characters.
	        chars[index] = ((char)(chars[index] ^ (key ^ mask)));
	        index++;
	      } while (index < chars.length);
	      
	      // Interned so that equal texts share one String instance.
	      decoded[(count++)] = new String(chars).intern();
	      
	      pos += pieceLength;
	      // If data remains, the char at pos gives the next piece's length, and the next round's
	      // pos++ steps past it.
	      if (pos < dataLength)
	      {
	        pieceLength = data.charAt(pos);
	        continue;
	      }
	      if (secondBlock) {
	        break;
	      }
	      // Switches to the second string with its own first-piece length and key; its pieces fill
	      // decoded after those of the first string.
	      data = "\017 Xd\030oP\"ajJ0\034\030/s(N(\034\035!s|\017j\010P,y|J/\006P:ha\\|P\021,ed\0175OP\"ofH9NP:hiA|\012D`<\032hm\017\030o1nkmV|O\0314e(F/\034\036!t(I.S\035n59\035|H\037n18\035h\034\022't{\0175RP=tm_/\034\037( >\033\025%eq\017/U\012+ gZ(\034\037( zN2[\025";
	      
	      dataLength = data.length();
	      
	      pieceLength = '@';
	      
	      pos = -1;
	      
	      key = 32;
	      
	      secondBlock = true;
	    }
	    messages = decoded;
	    
	    // debug is looked up only after the table is complete because its name comes from the
	    // table; if getInstance returns null, all tracing in the class stays off.
	    debug = Debug.getInstance(messages[11]);
	    
	    // className is the table entry passed to every trace call.
	    className = messages[3];
	  }
	}
