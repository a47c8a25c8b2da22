package com.ibm.crypto.hdwrCCA.provider;

import com.ibm.misc.Debug;
import java.math.BigInteger;
import java.security.InvalidParameterException;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.DSAParameterSpec;

public class DSAHWKeyParameterSpec implements AlgorithmParameterSpec
{
	
	private DSAKeyHWAttributes attributes = null;
	private int keySize;
	private byte[] label = null;
	private DSAParameterSpec dsaParams;
	static final long serialVersionUID = 8846210499809506552L;
	private static Debug debug;
	private static String className;
	  
	  public DSAHWKeyParameterSpec(int keysize, byte attributes)
	    throws InvalidParameterException, IllegalArgumentException
	  {
	    if (debug != null)
	    {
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
	      
	      this.label = null;
	      
	      this.dsaParams = null;
	      
	      if (debug != null) {
	        debug.exit(Debug.TYPE_PUBLIC, className, messages[19]);
	      }
	    }
	    catch (InvalidParameterException e)
	    {
	      throw wrapException(e);
	    }
	  }
	  
	  public DSAHWKeyParameterSpec(int keysize, String label)
	    throws InvalidParameterException, IllegalArgumentException
	  {
	    this(keysize, (byte)0, label.getBytes(ByteStringCodec.latin1Charset));
	  }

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
	      
	      this.label = (label == null ? null : (byte[])label.clone());
	      
	      this.dsaParams = null;
	      
	      if (debug != null) {
	        debug.exit(Debug.TYPE_PUBLIC, className, messages[19]);
	      }
	    }
	    catch (InvalidParameterException e)
	    {
	      throw wrapException(e);
	    }
	  }

	  public DSAHWKeyParameterSpec(BigInteger p, BigInteger q, BigInteger g, String label)
	    throws IllegalArgumentException
	  {
	    this(p, q, g, (byte)0, label.getBytes(ByteStringCodec.latin1Charset));
	  }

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
	      this.keySize = p.bitLength();
	      
	      this.label = (label == null ? null : (byte[])label.clone());
	      
	      if (debug != null) {
	        debug.exit(Debug.TYPE_PUBLIC, className, messages[19]);
	      }
	    }
	    catch (IllegalArgumentException e)
	    {
	      throw wrapException(e);
	    }
	  }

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
	      throw wrapException(e);
	    }
	  }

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
	      
	      this.label = (label == null ? null : (byte[])label.clone());
	      
	      if (debug != null) {
	        debug.exit(Debug.TYPE_PUBLIC, className, messages[19]);
	      }
	    }
	    catch (IllegalArgumentException e)
	    {
	      throw wrapException(e);
	    }
	  }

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
	      throw wrapException(e);
	    }
	  }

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
	      
	      this.dsaParams = paramSpec;
	      this.keySize = paramSpec.getP().bitLength();
	      this.label = (label == null ? null : (byte[])label.clone());
	      
	      if (debug != null) {
	        debug.exit(Debug.TYPE_PUBLIC, className, messages[19]);
	      }
	    }
	    catch (IllegalArgumentException e)
	    {
	      throw wrapException(e);
	    }
	  }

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
	      throw wrapException(e);
	    }
	  }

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
	      throw wrapException(e);
	    }
	  }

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
	      throw wrapException(e);
	    }
	  }

	  public byte[] getLabel()
	  {
	    byte[] pLabelCopy = null;
	    try
	    {
	      if (debug != null) {
	        debug.entry(Debug.TYPE_PUBLIC, className, messages[12]);
	      }
	      if (this.label != null) {
	        pLabelCopy = (byte[])this.label.clone();
	      }
	      if (debug != null) {
	        debug.exit(Debug.TYPE_PUBLIC, className, messages[15], pLabelCopy);
	      }
	      return pLabelCopy;
	    }
	    catch (InvalidParameterException e)
	    {
	      throw wrapException(e);
	    }
	  }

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
	      throw wrapException(e);
	    }
	  }
	  
	  private static IllegalArgumentException wrapException(IllegalArgumentException e)
	  {
	    return e;
	  }

	  private static final String[] messages;
	  
	  // Decodes the string table: each piece is XOR-masked with a key and a 7-entry table.
	  static
	  {
	    String[] decoded = new String[25];
	    
	    int count = 0;
	    
	    String data = "";
	    
	    int dataLength = data.length();
	    
	    char pieceLength = '\017';
	    
	    int pos = -1;
	    
	    int key = 66;
	    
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
	        chars[index] = ((char)(chars[index] ^ (key ^ mask)));
	        index++;
	      } while (index < chars.length);
	      
	      decoded[(count++)] = new String(chars).intern();
	      
	      pos += pieceLength;
	      if (pos < dataLength)
	      {
	        pieceLength = data.charAt(pos);
	        continue;
	      }
	      if (secondBlock) {
	        break;
	      }
	      data = "";
	      
	      dataLength = data.length();
	      
	      pieceLength = '@';
	      
	      pos = -1;
	      
	      key = 32;
	      
	      secondBlock = true;
	    }
	    messages = decoded;
	    
	    debug = Debug.getInstance(messages[11]);
	    
	    className = messages[3];
	  }
	}
