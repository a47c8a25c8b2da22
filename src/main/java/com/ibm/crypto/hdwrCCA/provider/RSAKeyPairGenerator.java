/*
 * Generates RSA key pairs through hardware helper classes. An initialize call records the key
 * size, the hardware key attributes, an optional label and a random source in fields.
 * generateKeyPair passes those fields to a KeyPairUtils instance, which builds a key token,
 * generates it and converts it into a KeyPair. A static initializer fills the strings array with
 * the message and debug texts before any instance exists. Calling initialize first is optional,
 * because generateKeyPair supplies defaults for anything left unset, and each later initialize
 * call overwrites the earlier settings.
 */
package com.ibm.crypto.hdwrCCA.provider;

import com.ibm.misc.Debug;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidParameterException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.spec.AlgorithmParameterSpec;

public final class RSAKeyPairGenerator extends KeyPairGenerator
{
  /**
   * Used as-is when generateKeyPair runs without a prior initialize call.
   */
  private int keySize = 1024;
  java.security.SecureRandom random = null ;
  private RSAKeyHWAttributes attributes = null;
  /**
   * Label encoded as Latin-1; null means no label is passed on to key generation.
   */
  private byte labelBytes[];
  private boolean is4096Supported = false;
  /**
   * Upper bound for both initialize overloads; the constructor raises it to 4096 when the hardware
   * reports support.
   */
  private int maxKeySize = 2048;
  
  //Debug
  private static Debug debug = null;
  private static String debugSource = null;

  /**
   * Filled once by the static block below and indexed by position for every exception and debug
   * text.
   */
  private final static String[] strings;

  // Decodes the message strings: each encoded block is a run of chunks,
  // every chunk followed by the length of the next one.
  static
  {
    String[] decoded = new String[19];
    int count = 0;
    String encoded = "]A(V\025i|_o#J7iaH\023hw\007x\002qX[M4t\002fmHE2\\\025&hw\007\023\014mq\032W/I\002(eOW2\023\005m([Pf_\002i{N\004s\002U(jSP5\012SJ/G\016idS^#'QA?\023\024ar_\004/@GdiHC#AG|`[JfG\017m(WE>Z\012}e\032K \023-NL#\023\027iz[I#G\002z{\032I3@\023(j_\004']GZ[{o#J7iz[I#G\002z[JA%3YK+\035\016je\024G4J\027|g\024L\"D\025KK{\0126A\010~a^A4\0355[IqA?c\006az}A(V\025i|UV\017]A(V\025i|_o#J7iaH\007R@1A$KI\035hw\007\023\014mq\032W/I\002(eOW2\023\011g|\032A>P\002ml\032-NL#\023\027iz[I#G\002z{\032E4VGfgN\004']GZ[{o#J7iz[I#G\002z[JA%\003hw\007&hw\007\023\014mq\032W/I\002(eOW2\023\005m([Pf_\002i{N\004s\002U(jSP5\023hw\007x\002qX[M4t\002fmHE2\\\025";
    int encodedLength = encoded.length();
    int chunkLength = 15;
    int pos = -1;
    int key = 30;
    boolean secondBlock = false;
    // Each pass decodes one chunk, then reads the length of the next chunk from the single
    // character that follows it.
    while (true)
    {
      // pos starts at -1 or points at a length character, so this increment moves it onto the
      // first character of the chunk.
      pos++;
      char[] chars = encoded.substring(pos, pos + chunkLength).toCharArray();
      int j = 0;
      do
      {
        int mask;
        // Cases 5 and 6 both fall to the default, so seven positions cycle through six masks.
        switch (j % 7)
        {
          case 0:
            mask = 36;
            break;
          case 1:
            mask = 58;
            break;
          case 2:
            mask = 88;
            break;
          case 3:
            mask = 45;
            break;
          case 4:
            mask = 121;
            break;
          default:
            mask = 22;
            break;
        }
        // Each character is XORed with key^mask; for example, at j=0 of the first block this is
        // 30^36 = 58.
        chars[j] = (char) (chars[j] ^ (key ^ mask));
        j++;
      }
      while (j < chars.length);
      decoded[count++] = new String(chars).intern();

      pos += chunkLength;
      if (pos < encodedLength)
      {
        // The length is stored as a raw char value, and the continue skips it by way of the pos++
        // at the top of the loop.
        chunkLength = encoded.charAt(pos);
        continue;
      }
      if (secondBlock)
      {
        break;
      }
      // The first block is used up, so the same loop is restarted on a second block with its own
      // first-chunk length and key; the next time the end is reached, the loop breaks.
      encoded = "3!W&{\033\000}h\0276)HTl!\020c2]Bmu\006rx\015\012vo\012b+LAv{\006$MR\"6)HT?r\012l'\015@jr\0276 H\015~!\016c.YDom\0066-K\015'\035MR\"6)HT?r\012l'\015@jr\0276,BY?d\033u'HI?$MR\"6)HT?r\012l'\015@jr\0276 H\015~!\016c.YDom\0066-K\015'";
      encodedLength = encoded.length();
      chunkLength = 27;
      pos = -1;
      key = 59;
      secondBlock = true;
    }
    strings = decoded;

    debug = Debug.getInstance(strings[8]);
    debugSource = strings[6];
  }

  
  /**
   * Creates a new <code>RSAKeyPairGenerator</code> object.
   * New instances of this class are used to generate KeyPair objects
   * containing RSA keys of modulus 1024 in size.
   */
  public RSAKeyPairGenerator()
  {
    super(strings[11]);
    if (debug != null) 
    {
      debug.entry (Debug.TYPE_FINE, debugSource, strings[13]);
    }
    
    // Decided once per instance, so both initialize overloads check key sizes against the same
    // limit.
    is4096Supported = HardwareCapabilities.getIs4096RNGLSupported();
    if(true == is4096Supported)
    {
      // then set the max key size to 4096
      maxKeySize = 4096;
    }

    if (debug != null) 
    {
      String is4096SupportedMessage = new String(HardwareCapabilities.getICSFlevel()+strings[14]+is4096Supported);
      debug.exit(Debug.TYPE_FINE, debugSource, strings[1], is4096SupportedMessage);
    }
  }

  
  
  @Override
  public void initialize (
          AlgorithmParameterSpec params, java.security.SecureRandom random
     )
     throws InvalidAlgorithmParameterException, InvalidParameterException
  {
    if (debug != null) 
    {
      debug.entry(Debug.TYPE_FINE, debugSource, strings[15],
        params, random);
    }
      
    // Only this spec type carries the attributes, key size and label read below.
    if (!(params instanceof RSAKeyParameterSpec))
    {
      if (debug != null)
      {
          debug.text
            (Debug.TYPE_PUBLIC, 
              debugSource,  
              strings[15], 
              strings[10]);
      }
        
      throw new InvalidAlgorithmParameterException (strings[5]);
        
    }
    
    attributes = ((RSAKeyParameterSpec)params).getAttributes();
    keySize = ((RSAKeyParameterSpec)params).getKeySize();
    
    if (keySize < 512)
    {
      if (debug != null)
      {
        debug.text
            (Debug.TYPE_PUBLIC, 
              debugSource,  
              strings[15], 
              strings[2]);
      }
      
      throw new InvalidParameterException (strings[2]);
    }
        
    // This overload reports too-large sizes with IllegalArgumentException, unlike the undersized
    // case above.
    if (keySize > maxKeySize)
    {
      if (debug != null)
      {
          debug.text
            (Debug.TYPE_PUBLIC, 
              debugSource, 
              strings[15], 
              strings[17] + maxKeySize);
      }
      
      throw new IllegalArgumentException (
          strings[17] + maxKeySize);
    }
    
    // For example, 1028 passes the bounds but fails here because 1028 % 8 = 4.
    if (keySize % 8 != 0)
        throw new InvalidAlgorithmParameterException (strings[18]);


    String label = ((RSAKeyParameterSpec)params).getLabelString();
    if (label != null)
      labelBytes = label.getBytes (ByteStringCodec.latin1Charset);
    else labelBytes = null;
    
    // A null random is stored as given; generateKeyPair creates one later.
    this.random = random;
    
    if (debug != null) 
    {
        debug.exit(Debug.TYPE_FINE, debugSource, strings[15]);
    }
  }

  
  /**
   * Initializes the KeyPairGenerator object with the desired key size
   * and SecureRandom.
   *
   * @param keySize the desired key size.
   * @param random the SecureRandom
   * @throws InvalidParameterException if the parameters is incorrect.
   */

   
   @Override
   public void initialize 
    (  
		final int keySize, java.security.SecureRandom random
	)
     throws InvalidParameterException
  {
    if (debug != null)
    {
        debug.entry(  
          Debug.TYPE_FINE, debugSource, strings[3], 
          new Integer(keySize), random);
    }

    if (keySize < 512)
    {
        throw new InvalidParameterException (strings[12]);
    }


    if (keySize > maxKeySize)
    {
        if (debug != null) 
        {
            debug.text(Debug.TYPE_PUBLIC, debugSource, strings[15], strings[4] + maxKeySize);
        }

        throw new InvalidParameterException (strings[9] + maxKeySize);
    }

    if (keySize % 8 != 0)
    {
        throw new InvalidParameterException (strings[16]);
    }

    // Size-only initialization always resets the hardware attributes to these defaults and drops
    // any label set by an earlier spec-based call.
    attributes = new RSAKeyHWAttributes 
                      ((byte) 2,
                       (byte) 4);
                     
    this.keySize = keySize;
    labelBytes = null;
    this.random = random;
    
        
    if (debug != null) 
    {
        debug.exit(Debug.TYPE_FINE, debugSource, strings[15]);
    }
  }

  
  /**
   * Generates an RSAKeyPair object using the previously specified
   * key size (if no prior key size was specified, the method assumes 
   * a default of 1024) as well as the new security 
   * parameters (the secure random number generator).
   *
   * @return the key pair generated
   */
  
  @Override
  public KeyPair generateKeyPair()
  {
    if (debug != null) 
    {
        debug.entry(Debug.TYPE_FINE, debugSource, strings[0]);
    }


    KeyPairUtils keyPairUtils=new KeyPairUtils();
    // The generated SecureRandom is kept in the field, so later calls reuse it.
    if (random == null)
    {
      random = new java.security.SecureRandom();
    }
    // Same default attributes as the size-only initialize, covering an instance that was never
    // initialized.
    if (attributes == null)
    {
      attributes = new RSAKeyHWAttributes 
                      ((byte) 2,
                       (byte) 4);
    }
    
    
    keyPairUtils.initialize
	(
		keySize, random, attributes, labelBytes
	);
    
    // Order matters: an empty token is built, filled by key generation, and only then converted
    // into public and private keys.
    KeyPair result =  keyPairUtils.toKeyPair
	    (
	    	keyPairUtils.generateKeyToken(
	    		keyPairUtils.buildKeyToken(null))
	    );
    
    
    if (debug != null) 
    {
        debug.exit(Debug.TYPE_FINE, debugSource, strings[7], result);
    }
    
    return result;
  }

}
