package com.ibm.crypto.hdwrCCA.provider;

import com.ibm.misc.Debug;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.security.DigestOutputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.Security;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPrivateKey;
import java.security.spec.ECParameterSpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class RACFInputStream extends InputStream
{
  private final static int JCERACFKS_MAGIC = 306006735;
  private final static String EYE_CATCHER;
  private final static int VERSION_1 = 0x0001;

  Vector entries = null;
  ByteArrayOutputStream baos = null;
  ObjectOutputStream oos = null;
  byte[] ba = null;
  int current = 0;
  CertificateFactory cf = null;

  private static Debug debug;
  private static String className;


  public
  RACFInputStream(String ringOwner,
                         String keyRingName,
                         char[] password) throws IOException
  {
    if (debug != null) {
      Object[] params = {ringOwner, keyRingName, password};
      debug.entry(Debug.TYPE_PUBLIC, className, strings[0], params);
    }
    if (!ByteStringCodec.isStrictCharsets())
      throw new UnsupportedOperationException(strings[8]);
    char[] pin = null;
    if (password == null)
      pin = strings[73].toCharArray();
    else
      pin = password.clone();

    MessageDigest digest = null;
    String uppercaseOwner = null;
    if (ringOwner != null)
      uppercaseOwner = ringOwner.toUpperCase();
    if (keyRingName != null) {
      baos = new ByteArrayOutputStream();
      if (pin != null) {
        try {
          digest = createDigest(pin);
        } catch (Exception e) {
          IOException ioe = new IOException(e.getMessage() , e);
          if (debug != null)
            debug.exception(Debug.TYPE_PUBLIC, className, strings[3], e);
          throw ioe;
        }
      }
      try {
        cf = CertificateFactory.getInstance(strings[59]);
      } catch (Exception e) {
        IOException ioe = new IOException(e.getMessage(), e);
        if (debug != null)
          debug.exception(Debug.TYPE_PUBLIC, className, strings[3], e);
        throw ioe;
      }
      if (pin != null) {
        DigestOutputStream dos = new DigestOutputStream(baos, digest);
        oos = new ObjectOutputStream(dos);
      } else {
        oos = new ObjectOutputStream(baos);
      }
      entries = collectEntries(uppercaseOwner, keyRingName, pin);
      oos.writeObject(strings[27]);
      oos.writeInt(JCERACFKS_MAGIC);
      oos.writeInt(VERSION_1);
      oos.writeInt(entries.size());
      for (int i=0; i < entries.size(); i++) {
        oos.writeObject(entries.elementAt(i));
      }
      if (pin != null) {
        oos.flush();
        byte[] digestBytes = digest.digest();
        oos.write(digestBytes);
      }
      oos.flush();
      ba = baos.toByteArray();
      oos.close();
    }
    if (ba == null) {
      if (debug != null)
          debug.text(Debug.TYPE_PUBLIC, className, strings[3], strings[79]);
      throw new IOException(strings[84]);
    }
    if (debug != null) {
      debug.exit(Debug.TYPE_PUBLIC, className, strings[3]);
    }
  }


  //                                           ///
  // Methods required by the parent classes    ///
  //                                           ///


  public int read(byte[] b) throws IOException
  {
    if (debug != null) {
          Object[] params = {b};
      debug.entry(Debug.TYPE_PUBLIC, className, strings[29], params);
    }
    return read(b, 0, b.length);
  }

  public int read(byte[] b, int off, int len) throws IOException
  {
    if (debug != null) {
      Object[] params = {b, new Integer(off), new Integer(len)};
      debug.entry(Debug.TYPE_PUBLIC, className, strings[29], params);
    }
    if (b.length < len)
      return -1;
    // Never copy past the end of the buffered data.
    int remaining = ba.length - current;
    if (remaining <= 0 && len > 0)
      return -1;
    if (len > remaining)
      len = remaining;
    System.arraycopy(ba, current, b, off, len);
    current += len;
    if (debug != null) {
      debug.exit(Debug.TYPE_PUBLIC, className, strings[29], len);
    }
    return len;
  }

  public int read() throws IOException
  {
    int rval;
    if (debug != null)
      debug.entry(Debug.TYPE_PUBLIC, className, strings[9]);
    if (current >= ba.length) {
      return -1;
    }
    rval = ba[current] & 0xFF;
    current++;
    if (debug != null) {
      debug.exit(Debug.TYPE_PUBLIC, className, strings[29], rval);
    }
    return rval;
  }


  public int available()
  {
    return (ba.length - current);
  }


  // startOfStream-> | |header|, protected data ||sig|
  //protected data as defined per oos use
  public boolean markSupported()
  {
    return false;
  }


  public void close() throws IOException
  {
    baos.close();
  }


  public synchronized void mark (int readlimit)
  {

  }


  public synchronized void reset() throws IOException
  {
    throw new IOException(strings[78]);
  }


  //                                              ///
  // Supporting Methods                           ///
  //                                              ///


  private Vector
  collectEntries(String ringOwner, //UPPERCASE
                 String keyRingName,
                 char[] password) throws IOException
  {
    //--------------------------------------------------------------
    // Local variable definitions.
    //--------------------------------------------------------------
    Vector entries = new Vector();
    Object entry = null;
    Vector returnVector = new Vector();

    if (debug != null) {
      Object[] params = {ringOwner, keyRingName};
      debug.entry(Debug.TYPE_PUBLIC, className, strings[75], params);
    }
    //
    // Collect all RACF profiles associated with the given keyring.
    //
    RACF racf = new RACF();
    if (debug != null) {
      racf.setDebug(true);
    }
    int returnCode = 0;
    try {
      returnCode = racf.getRecords(ringOwner, strings[71], keyRingName);
    } catch (Exception e) {
      IOException ioe = new IOException(e.getMessage(), e);
      if (debug != null)
        debug.exception(Debug.TYPE_PUBLIC, className, strings[85], e);
      throw ioe;
    }

    if (returnCode <= 8) {

      Hashtable records = racf.getRACFHashtable();
      Enumeration keys = records.keys();
      //For each alias, add an entry object to the entry vector.
      while (keys.hasMoreElements()) {
        String alias = (String)keys.nextElement();
        if (debug != null)
          debug.text(Debug.TYPE_PUBLIC, className, strings[85], strings[69] + alias);
        entry = getEntry(records, alias, password);
        if (entry != null) {
          entries.addElement(entry);
        } else if (debug != null) {
          debug.text(Debug.TYPE_PUBLIC, className, strings[85], strings[53] + alias + strings[67]);
        }
      }
    }
    // All entries collected. Now run the chain builder to check validity.
    try {
      ArrayList certList = new ArrayList();
      //Get the trusted certs
      Enumeration enumeration = entries.elements();
      while (enumeration.hasMoreElements()) {
        Object entryObj = enumeration.nextElement();
        if (entryObj instanceof HWKeyEntryRACF) {
          if (debug != null) {
            debug.text(Debug.TYPE_PUBLIC, className, strings[85], strings[87] +    ((HWKeyEntryRACF)entryObj).chain[0].getClass().getName());
            debug.text(Debug.TYPE_PUBLIC, className, strings[85], strings[48] + ((HWKeyEntryRACF)entryObj).alias);
          }
          certList.add(((HWKeyEntryRACF)entryObj).chain[0]);
        } else if (entryObj instanceof TrustedCertEntryRACF) {
          if (debug != null) {
            debug.text(Debug.TYPE_PUBLIC, className, strings[85], strings[51] + ((TrustedCertEntryRACF)entryObj).cert.getClass().getName());
            debug.text(Debug.TYPE_PUBLIC, className, strings[85], strings[28] + ((TrustedCertEntryRACF)entryObj).alias);
          }
          certList.add(((TrustedCertEntryRACF)entryObj).cert);
        }
      }
      enumeration = entries.elements();
      while (enumeration.hasMoreElements()) {
        Object racfEntry = enumeration.nextElement();
        if (racfEntry instanceof HWKeyEntryRACF) {
          if (debug != null) {
            debug.text(Debug.TYPE_PUBLIC, className, strings[85], strings[74] + ((HWKeyEntryRACF)racfEntry).alias);
          }
          try {
            X509Certificate clientCert = (X509Certificate)((HWKeyEntryRACF)racfEntry).chain[0];
            CertChainBuilder certChainBuilder = new CertChainBuilder();
            certChainBuilder.validate(clientCert, certList);
            if (certChainBuilder != null) {
              if (racfEntry instanceof HWKeyEntryRACF) {
                List returnCertList = certChainBuilder.getCertChain();
                int index = 0;
                ((HWKeyEntryRACF)racfEntry).chain = new X509Certificate[returnCertList.size() + 1];
                for (Iterator i = returnCertList.iterator(); i.hasNext(); ) {
                  ((HWKeyEntryRACF)racfEntry).chain[index++] = (X509Certificate)i.next();
                }
                ((HWKeyEntryRACF)racfEntry).chain[index] = certChainBuilder.getTrustedCert();
              }
              if (debug != null) {
                debug.text(Debug.TYPE_PUBLIC, className, strings[85], strings[18] + ((HWKeyEntryRACF)racfEntry).alias);
              }
              returnVector.addElement(racfEntry);
            } else {
              // Not validated; the entry is kept anyway.
              if (debug != null) {
                debug.text(Debug.TYPE_PUBLIC, className, strings[85], strings[24] + ((HWKeyEntryRACF)racfEntry).alias);
              }
              returnVector.addElement(racfEntry);
            }
          } catch (CertificateException e) {
			if (debug != null) {
              debug.exception(Debug.TYPE_PUBLIC, className, strings[85], e);
              debug.text(Debug.TYPE_PUBLIC, className, strings[85], strings[80] + e.getMessage());
			}
            if (debug != null) {
              debug.text(Debug.TYPE_PUBLIC, className, strings[85], strings[24] + ((HWKeyEntryRACF)racfEntry).alias);
            }
            // A failed validation still keeps the entry.
            returnVector.addElement(racfEntry);
          }
        } else if (racfEntry instanceof TrustedCertEntryRACF) {
			if (debug != null) {
              debug.text(Debug.TYPE_PUBLIC, className, strings[85], strings[11] + ((TrustedCertEntryRACF)racfEntry).alias);
			}
          returnVector.addElement(racfEntry);
        }
      }
    } catch (InvalidAlgorithmParameterException e) {
      IOException ioe = new IOException(strings[52], e);
      if (debug != null) {
        debug.exception(Debug.TYPE_PUBLIC, className, strings[85], e);
        debug.text(Debug.TYPE_PUBLIC, className, strings[85], strings[26]);
      }
      throw ioe;
    } catch (Exception e) {
      IOException ioe = new IOException(e.getMessage(), e);
      if (debug != null) {
        debug.exception(Debug.TYPE_PUBLIC, className, strings[85], e);
        debug.text(Debug.TYPE_PUBLIC, className, strings[85], e.getMessage());
      }
      throw ioe;
    }
    if (debug != null) {
      debug.exit(Debug.TYPE_PUBLIC, className, strings[85], returnVector);
    }
    return returnVector;
  }


  String hexDump(byte[] b)
  {
    StringBuffer sb = new StringBuffer(b.length+100);
    final String blockHdrString = strings[31];
    sb.append(strings[41] + b.length + strings[86]);

    for (int i = 0; i < b.length; i++) {
      int x = b[i] & 0xFF;

      if (x < 16)
        sb.append("");

      sb.append(Integer.toHexString(x));
      if (i%16 == 15)
        sb.append( strings[21] + (new String(b, i-15 , 16 , ByteStringCodec.latin1Charset )) + strings[55] );
      else if ( (i+1) == b.length )
        sb.append( blockHdrString.substring( 2*(i%16) + (i%16)/4 ) + (new String(b, i-(i%16) , (i%16) + 1, ByteStringCodec.latin1Charset )) + strings[63] );

      else if (i%4 == 3)
        sb.append(" ");
    }
    return sb.toString();
  }

  public Object getEntry(Hashtable records, String alias, char[] password) throws IOException
  {
    if (debug != null) {
      debug.entry(Debug.TYPE_PUBLIC, className, strings[46], records, alias);
    }
    char[] passwd = null;
    if (password == null)
      passwd = strings[81].toCharArray();
    else
      passwd = password;
    RACFObject profile = (RACFObject) records.get(alias);
    if (profile == null) {
      if (debug != null) {
        debug.text(Debug.TYPE_PUBLIC, className, strings[43], strings[10] + alias);
        debug.exit(Debug.TYPE_PUBLIC, className, strings[44], null);
      }
      return null;
    }
    if (profile.getCert() == null) {
      if (debug != null) {
        debug.text(Debug.TYPE_PUBLIC, className, strings[43], strings[36] + alias);
        debug.exit(Debug.TYPE_PUBLIC, className, strings[13], null);
      }
      return null;
    }
    X509Certificate cert = null;
    try {
      cert = (X509Certificate)cf.generateCertificate(new ByteArrayInputStream(profile.getCert()));
    } catch (Exception e) {
      if (debug != null) {
        debug.text(Debug.TYPE_PUBLIC, className, strings[43], strings[6] + e.toString() +
                   strings[76]);
        debug.exception(Debug.TYPE_PUBLIC, className, strings[43], e);
      }
      IOException ioe = new IOException(e.getMessage(), e);
      throw ioe;
    }
    if (debug != null) {
      debug.text(Debug.TYPE_PUBLIC, className, strings[43], strings[4] + alias +
                 strings[20]);
      debug.text(Debug.TYPE_PUBLIC, className, strings[43], strings[4] + alias +
                 strings[33] + profile.getUsage());
    }
    //
    // CERTIFICATE.
    //
    if (profile.getUsage() == 2) {
      //Build CertEntry.
      if (debug != null) {
        debug.text(Debug.TYPE_PUBLIC, className, strings[43], strings[4] + alias +
                   strings[45]);
      }
      TrustedCertEntryRACF certEntry = new TrustedCertEntryRACF();
      certEntry.alias = alias;
      certEntry.certOwner = profile.getCertOwner();
      certEntry.date = new Date();
      certEntry.cert = cert;
      if (debug != null) {
        debug.exit(Debug.TYPE_PUBLIC, className, strings[35], certEntry);
      }
      return certEntry;
      //
    } else if (profile.getUsage() == 8) {
      //
      if (profile.getKeyLength() == 0) {
        if (debug != null) {
          debug.text(Debug.TYPE_PUBLIC, className, strings[43], strings[47] + alias + strings[7]);
        }
        throw new IOException(strings[57] + alias + strings[30]);
      } else {
        //
        //--------------------------------------------------------------
        // Create the HW key entry for the profile's key type.
        //--------------------------------------------------------------
        //
        if (debug != null) {
          debug.text(Debug.TYPE_PUBLIC, className, strings[43], strings[4] + alias + strings[88]);
        }
        //
        HWKeyEntryRACF rval = null;
        //
        if ((profile.getKeyType() == 2) ||
            (profile.getKeyType() == 3)) {
          if (debug != null) {
            debug.text(Debug.TYPE_PUBLIC, className, strings[43], strings[4] + alias +
                       strings[64] + profile.getKeyType() + strings[65]);
          }
          //
          // RSA.
          //
          byte[] token = ByteStringCodec.nativeToLatin1(profile.getKey());
          rval = new HWKeyEntryRACF();
          rval.date = new Date();
          rval.alias = alias;
          rval.certOwner = profile.getCertOwner();
          rval.chain = new X509Certificate[1];
          rval.chain[0] = cert;
          rval.keyType = profile.getKeyType();
          try {
            RSAPrivateHWKeySpec ks = new RSAPrivateHWKeySpec(token, (byte)0);
            KeyFactory kf = null;
            PrivateKey pk = null;
            if (Security.getProvider(strings[83]) == null)
            {
              kf = KeyFactory.getInstance(strings[25], strings[50]);
              pk = kf.generatePrivate(ks);
            } else {
              kf = KeyFactory.getInstance(strings[62], strings[83]);
              pk = kf.generatePrivate(ks);
            }
            rval.encToken = new KeyProtector(passwd).sealBytes(((RSAPrivateHWKey)pk).getToken());
            rval.keyAttribs = new RSAKeyHWAttributes(((RSAPrivateHWKey)pk).getType(), ((RSAPrivateHWKey)pk).getUsage());
            rval.externalKeyToken = null;
            rval.encodedPrivateKey = null;
          } catch (Exception e) {
            if (debug != null) {
              debug.exception(Debug.TYPE_PUBLIC, className, strings[43], e);
            }
            throw new IOException(e.getMessage(), e);
          }
        } else if (profile.getKeyType() == 9) {
          if (debug != null) {
            debug.text(Debug.TYPE_PUBLIC, className, strings[43], strings[4] + alias +
                       strings[37] + profile.getKeyType() + strings[40]);
          }
          //
          // EC.
          //
          byte[] token = ByteStringCodec.nativeToLatin1(profile.getKey());
          rval = new HWKeyEntryRACF();
          rval.date = new Date();
          rval.alias = alias;
          rval.certOwner = profile.getCertOwner();
          rval.chain = new X509Certificate[1];
          rval.chain[0] = cert;
          rval.keyType = profile.getKeyType();
          try {
            ECParameterSpec params = ((java.security.interfaces.ECPublicKey)cert.getPublicKey()).getParams();
            ECPrivateHWKeySpec ks = new ECPrivateHWKeySpec(token, params, (byte)0);
            ECPrivateHWKey pk = (ECPrivateHWKey)KeyFactory.getInstance(strings[61], strings[83]).generatePrivate(ks);
            rval.encToken = new KeyProtector(passwd).sealBytes(pk.getToken());
            rval.keyAttribs = new ECHWKeyAttributes(pk.getType(), pk.getUsage());
            rval.externalKeyToken = null;
            rval.encodedPrivateKey = null;
          } catch (Exception e) {
            IOException ioe = new IOException(e.getMessage(), e);
            if (debug != null) {
              debug.exception(Debug.TYPE_PUBLIC, className, strings[43], e);
              debug.exception(Debug.TYPE_PUBLIC, className, strings[43], ioe);
              debug.exit(Debug.TYPE_PUBLIC, className, strings[43]);
            }
            throw ioe;
          }
        } else if (profile.getKeyType() == 1) {
          if (debug != null) {
            debug.text(Debug.TYPE_PUBLIC, className, strings[43], strings[4] + alias +
                       strings[54]);
          }
          try {
            rval = new HWKeyEntryRACF();
            rval.date = new Date();
            rval.alias = alias;
            rval.certOwner = profile.getCertOwner();
            rval.chain = new X509Certificate[1];
            rval.chain[0] = cert;
            rval.keyType = profile.getKeyType();
            PKCS8EncodedKeySpec ks =
                new PKCS8EncodedKeySpec(profile.getKey());
            RSAPrivateKey rsapk = null;
            KeyFactory kf = null;
            kf = KeyFactory.getInstance(strings[62], strings[14]);
            PrivateKey clearKey = kf.generatePrivate(ks);
            rsapk = (RSAPrivateKey)clearKey;
            KeyPairUtils p = new KeyPairUtils();
            p.initialize(
              rsapk.getModulus().bitLength(),
              null,
              new RSAKeyHWAttributes((byte)2, (byte)4), null);
            RSAPrivateHWKey pk = (RSAPrivateHWKey)p.generatePrivateHWKey(cert.getPublicKey(), clearKey);
            //
            //
            rval.keyAttribs = new RSAKeyHWAttributes(pk.getType(), pk.getUsage());
            byte[] privateToken = pk.getToken(); //- get private key token
            KeyProtector protector = new KeyProtector(passwd);
            rval.encToken = protector.sealBytes(privateToken);
            byte[] externalToken = pk.getExternalKeyToken(); //get key package
            if (externalToken != null) {
              if (debug != null) {
                debug.text(Debug.TYPE_PUBLIC, className, strings[43], strings[34]);
              }
              rval.externalKeyToken = protector.sealBytes(externalToken);
            } else {
              if (debug != null) {
                debug.text(Debug.TYPE_PUBLIC, className, strings[43], strings[22]);
              }
              rval.externalKeyToken = null;
            }
            rval.encodedPrivateKey = protector.sealBytes(profile.getKey());
          } catch (Exception e) {
            if (debug != null) {
              debug.text(Debug.TYPE_PUBLIC, className, strings[43], strings[15] +
                         e.toString() + strings[68]);
              debug.exception(Debug.TYPE_PUBLIC, className, strings[43], e);
            }
            IOException ioe = new IOException(e.getMessage(), e);
            throw ioe;
          }
        } else if (profile.getKeyType() == 7) {
          if (debug != null) {
            debug.text(Debug.TYPE_PUBLIC, className, strings[43], strings[4] + alias +
                       strings[58]);
          }
          try {
            rval = new HWKeyEntryRACF();
            rval.date = new Date();
            rval.alias = alias;
            rval.certOwner = profile.getCertOwner();
            rval.chain = new X509Certificate[1];
            rval.chain[0] = cert;
            rval.keyType = profile.getKeyType();
            PKCS8EncodedKeySpec ks =
                new PKCS8EncodedKeySpec(profile.getKey());
            //
            ECPrivateHWKey pk =
                (ECPrivateHWKey)KeyFactory.getInstance(strings[5], strings[83]).generatePrivate(ks);
            //
            rval.keyAttribs = new ECHWKeyAttributes(pk.getType(), pk.getUsage());
            KeyProtector protector = new KeyProtector(passwd);
            rval.encToken = protector.sealBytes(pk.getToken());
            byte[] externalToken = pk.getExternalKeyToken(); //get key package
            if (externalToken != null) {
              if (debug != null) {
                debug.text(Debug.TYPE_PUBLIC, className, strings[43], strings[1]);
              }
              rval.externalKeyToken = protector.sealBytes(externalToken);
            } else {
              if (debug != null) {
                debug.text(Debug.TYPE_PUBLIC, className, strings[43], strings[32]);
              }
              rval.externalKeyToken = null;
            }
            rval.encodedPrivateKey = protector.sealBytes(profile.getKey());
          } catch (Exception e) {
            IOException ioe = new IOException(e.getMessage(), e);
            if (debug != null) {
              debug.text(Debug.TYPE_PUBLIC, className, strings[43], strings[15] +
                         e.toString() + strings[23]);
              debug.exception(Debug.TYPE_PUBLIC, className, strings[43], e);
              debug.exception(Debug.TYPE_PUBLIC, className, strings[43], ioe);
              debug.exit(Debug.TYPE_PUBLIC, className, strings[43]);
            }
            throw ioe;
          }
        } else if ((profile.getKeyType() == 4) ||
                   (profile.getKeyType() == 6)) {
          IOException ioe = new IOException(strings[57] + alias + strings[16]);
          if (debug != null) {
            debug.exception(Debug.TYPE_PUBLIC, className, strings[43], ioe);
            debug.exit(Debug.TYPE_PUBLIC, className, strings[43]);
          }
          throw ioe;
        } else if ((profile.getKeyType() == 14) ||
                   (profile.getKeyType() == 11) ||
                   (profile.getKeyType() == 13)) {
          IOException ioe = new IOException(strings[57] + alias + strings[42]);
          if (debug != null) {
            debug.exception(Debug.TYPE_PUBLIC, className, strings[43], ioe);
            debug.exit(Debug.TYPE_PUBLIC, className, strings[43]);
          }
          throw ioe;
        } else {
          IOException ioe = new IOException(strings[57] + alias + strings[77]);
          if (debug != null) {
            debug.exception(Debug.TYPE_PUBLIC, className, strings[43], ioe);
            debug.exit(Debug.TYPE_PUBLIC, className, strings[43]);
          }
          throw ioe;
        }
        if (debug != null)
          debug.exit(Debug.TYPE_PUBLIC, className, strings[43], rval);
        return rval;
      }
      //
      // Profile is neither a certificate nor a personal key.
      //
    } else {
      IOException ioe = new IOException(strings[19] + alias + strings[49]);
      if (debug != null) {
        debug.exception(Debug.TYPE_PUBLIC, className, strings[43], ioe);
        debug.exit(Debug.TYPE_PUBLIC, className, strings[43]);
      }
      throw ioe;
    }
  }

  private MessageDigest createDigest(char[] password) throws
    NoSuchAlgorithmException
  {
    MessageDigest returnDigest = null;
    try{
      if(Security.getProvider(strings[56])==null)
        returnDigest = MessageDigest.getInstance( strings[12],strings[39]);
      else
        returnDigest = MessageDigest.getInstance(strings[72],strings[83]);
    }catch(NoSuchProviderException exception){
        returnDigest = MessageDigest.getInstance(strings[72]);
     }

    byte[] array = new byte[password.length * 2];
    for ( int i = 0, k = 0; i < password.length; i++ ) {
      array[k++] = (byte)(password[i] >> 8);
      array[k++] = (byte)password[i];
    }
    returnDigest.update(array);
    for ( int i = 0; i < array.length; i++ )
      array[i] = 0;
    returnDigest.update(strings[2].getBytes(ByteStringCodec.utf8Charset));
    return returnDigest;
  }


  static String hexDumpBlocks(byte[] input, int blockByte, boolean supressOnes)
  {
    String s = new String();
    for ( int i=0; i<input.length; i++ ) {
      if ( i%blockByte == 0 && !supressOnes )
        s += (Integer.toHexString((i & 0xFFFF) | 0x10000)).substring(1,5) + (strings[66]);
      s += (Integer.toHexString(( ((int)input[i]) & 0xFF)| 0x100)).substring(1,3);
      if (i > 1 && (i+1)%4 == 0)
        s += " ";
      if ( i%blockByte == (blockByte-1) || i == (input.length-1) ) {
        for ( int j = blockByte-(i%blockByte); j > 1; j-- ) {
          s += (strings[60]);
          if (j%4 == 0)
            s += " ";
        }
        if (!supressOnes)
          s += (strings[17]);
        int start = (i/blockByte)*blockByte;
        int stop = (input.length < i+1 ? input.length :  i+1);
        for ( int j = start; j < stop && !supressOnes; j++ ) {
          if ( input[j] >= 0x20 && input[j] <= 0x7e )
            s += (String.valueOf((char)input[j]));
          else
            s += ("");
        }
        s += ("\n");
      }
    }
    return s + ("\n");
  }

// ---------------------------------------------------
// String table, decoded once when the class loads.
// ---------------------------------------------------
  private final static String[] strings;
    static {
      String[] decoded = new String[89];
      int count = 0;
      String packed = "92\006+@.k\036\007\026\031{%z\006\031.\0131\010{.z\007S.\010p`o\004\030 \003)3~\012\037 \011\02792\006+)+~\022S7\004g';\002\0351\010n2r\037\012\01792\006+@.k\036\007\026\031{%z\006\006*\037,\014z`\002.0\030(\0267\031`&r\010\0221\010).t\037S5\014{3~\017Sm\023K\033$\036).tK\0037\004\177!o\016S.\010p'92\006+)+~\022S7\004g'hK\020$\003)\"~K\001 \014m`t\005S?BF\023;\004\035)\024\004\031\026$\011\030%\034e\037l#t\031\027e\013f2;\037\033 Mh,r\012\000e ?\0010\036}%\177K\020 \037})}\002\020$\031l`~\005\0077\024)+~\033\007\177M\0058;\004@8\010\014\0261(g4i\022\0128\006+?z!H\002\024+\022 \026<Mg/oK\032(\035f2o\016\027eE(K\033*\001m3;\012S\001>H`p\016\012iM~(r\010\033e\004z`u\004\007e\036|0k\004\0011\010m\002KS\020(\033$\004g`y\036\032)\031)&t\031S\016?\033 M{%x\004\001!Mf&;\024QS&\010{4r\015\032&\014}%;\033\0227\036l$\002KS\025%\034e\010q4~\031\035$\001)+~\022S1\002b%u\001B<(\033$\004g`u\004\007e\033h,r\017\0221\010ml;\037\033 Ml.o\031\012e\006l%k\030S,\031z`x\016\0011\004o)x\012\007 Mh,t\005\026\177M\0039 \0040?\033 Mj(z\002\035e\002o`zK\003 \037z/u\012\037e\016l2o\002\025,\016h4~K\0326Mg/oK\005$\001`$\01592\006+)+~\022S7\004g'\020(2e\016l2o\002\025,\016h4~QS\004\031\026$\011\023K\033$\036).tK\0037\004\177!o\016S.\010p#KSeM)`;KSeM)`;KSeM)`;KSeM)`;KSeM)`;\025%\034e\010q4~\031\035$\001)+~\022S1\002b%u\010QS0\036h'~K\031.\0131\010{.z\007S.\010p`o\004\030 \003)3~\012\037 \011\010\014\0261(g4i\022\035%\034e\016l2o\002\025,\016h4~K\025*\037)4s\016S$\001`!hK\037QS\000.)+~\022S,\003)4s\016S\025&M\023;C\030 \024)4b\033\026e\01592\006+)+~\022S7\004g'\0038&\013\001B\010/\006(\035)/}K,K\033*\001m3;\012S.\010p`t\015S$Mb)u\017S1\005h4;\002\000e\003f4;\030\0065\035f2o\016\027\010\014\0261(g4i\022\010\014\0261(g4i\022)QS\006,)#~\031\007,\013`#z\037\026iMb%k\037S$\036)!;\037\0010\036}%\177K\026+\031{9\010\014\0261(g4i\022";
      int limit = "92\006+@.k\036\007\026\031{%z\006\031.\0131\010{.z\007S.\010p`o\004\030 \003)3~\012\037 \011\02792\006+)+~\022S7\004g';\002\0351\010n2r\037\012\01792\006+@.k\036\007\026\031{%z\006\006*\037,\014z`\002.0\030(\0267\031`&r\010\0221\010).t\037S5\014{3~\017Sm\023K\033$\036).tK\0037\004\177!o\016S.\010p'92\006+)+~\022S7\004g'hK\020$\003)\"~K\001 \014m`t\005S?BF\023;\004\035)\024\004\031\026$\011\030%\034e\037l#t\031\027e\013f2;\037\033 Mh,r\012\000e ?\0010\036}%\177K\020 \037})}\002\020$\031l`~\005\0077\024)+~\033\007\177M\0058;\004@8\010\014\0261(g4i\022\0128\006+?z!H\002\024+\022 \026<Mg/oK\032(\035f2o\016\027eE(K\033*\001m3;\012S\001>H`p\016\012iM~(r\010\033e\004z`u\004\007e\036|0k\004\0011\010m\002KS\020(\033$\004g`y\036\032)\031)&t\031S\016?\033 M{%x\004\001!Mf&;\024QS&\010{4r\015\032&\014}%;\033\0227\036l$\002KS\025%\034e\010q4~\031\035$\001)+~\022S1\002b%u\001B<(\033$\004g`u\004\007e\033h,r\017\0221\010ml;\037\033 Ml.o\031\012e\006l%k\030S,\031z`x\016\0011\004o)x\012\007 Mh,t\005\026\177M\0039 \0040?\033 Mj(z\002\035e\002o`zK\003 \037z/u\012\037e\016l2o\002\025,\016h4~K\0326Mg/oK\005$\001`$\01592\006+)+~\022S7\004g'\020(2e\016l2o\002\025,\016h4~QS\004\031\026$\011\023K\033$\036).tK\0037\004\177!o\016S.\010p#KSeM)`;KSeM)`;KSeM)`;KSeM)`;KSeM)`;\025%\034e\010q4~\031\035$\001)+~\022S1\002b%u\010QS0\036h'~K\031.\0131\010{.z\007S.\010p`o\004\030 \003)3~\012\037 \011\010\014\0261(g4i\022\035%\034e\016l2o\002\025,\016h4~K\025*\037)4s\016S$\001`!hK\037QS\000.)+~\022S,\003)4s\016S\025&M\023;C\030 \024)4b\033\026e\01592\006+)+~\022S7\004g'\0038&\013\001B\010/\006(\035)/}K,K\033*\001m3;\012S.\010p`t\015S$Mb)u\017S1\005h4;\002\000e\003f4;\030\0065\035f2o\016\027\010\014\0261(g4i\022\010\014\0261(g4i\022)QS\006,)#~\031\007,\013`#z\037\026iMb%k\037S$\036)!;\037\0010\036}%\177K\026+\031{9\010\014\0261(g4i\022".length();
      int chunkLength = '\u000f';
      int index = -1;
      int key = 121;
      boolean lastPart = false;
      while (true) {
        index++;
        char[] chars = packed.substring(index, index + chunkLength).toCharArray();
        int i = 0;
        do {
          int m;
          switch (i % 7) {
            case 0:
              m = 18;
              break;
            case 1:
              m = 10;
              break;
            case 2:
              m = 60;
              break;
            case 3:
              m = 20;
              break;
            case 4:
              m = 112;
              break;
            case 5:
              m = 57;
              break;
            default:
              m = 98;
              break;
          }
          chars[i] = (char)(chars[i] ^ (key ^ m));
          i++;
        } while (i < chars.length);
        decoded[count++] = (new String(chars)).intern();

        if ((index += chunkLength) < limit) {
          // The next piece's length is stored right before it.
          chunkLength = packed.charAt(index);
          continue;
        }
        if (lastPart)
          break;
        // Switch to the second packed part.
        packed = "\0350\0218@\010\\!u\000.]\022T+<\000*[\003\035\026\0350\0218@\010\\!u\000.]\022T+<\000*[\003\007m+m<\020kA\003T9=\0069\017\007\035\016\024C%@\024\035,u\023.]\025R#4\017kL\003O9<\005\"L\007I(\011\004\027.\001l#~\016\024\026\016\024C(J\024I$3\012(N\022Xm6\017*\\\025\007mL\031=\006kL\003O9<\005\"L\007I(u\000#N\017Sm:\005kNFM('\020$A\007Qm6\0069[\017[$6\002?JFT#u\027#JFV(,C9F\010Zm<\020kA\011Im#\002'F\002\027\003:C.A\022O4u\005$]FI%0C*C\017\\>u\031wu\000'J\007Om\0070\012\017\015X4uK\033d%nmv[b\001G\011\004\027.\001l#~\016\024\031\031=\006k_\003O>:\015*CF^('\027\"I\017^,!\006k\030wu\000'J\007Om\020 kD\003Dm}3\000l5\035nmJ\005\025{V{\026\002mu\002\010\026\003\037\006\"\001G wu1\030nFV(,C\"AFI%0C\033d\"nm}\010.VFI4%\006k\001d\002wu\012m}\020 F\026M(1J\001d\026\0370\002/F\010Zm!\013.\017\024X.:\021/\017\011[m/.:\016eF\004Pc6\0212_\022Rc=\007<]%~\014{\0239@\020T)0\021e}'~\013\034\015;Z\022n9'\006*B\014\0114\027*h\003I\013<\0218[\005\036\035\"f\036\010=4\0208X\011O)\026\017 \012'K\017S*u\027#JF^%4\012%\017\011[m\016.:\017'J\005I\010;\0279F\003N\001d\037m=\014'K\025\035,u\010.VFR+u\002%\017\023S&;\014<AFI4%\006\026?0\020.[FT>u\015$[FN8%\023$]\022X)\020\003:C J\037\035?<\015,\017\024X,1\025\016=\002\"AFS\"!C=N\012T)4\027.K\\\035\010=4\0208X\011O)\007%1\0249l%|\011\004\027.\001l#~\016\024\026\003:C J\037\035?<\015,\017\010\\ 0C,F\020X#\016.:\017'J\005I\010;\0279F\003N\007m7\032?J\0257\034\0350\0218@\010\\!u\000.]\022T+<\000*[\003\035.9\0028\\\\\035)wu\023.]\025R#4\017kL\003O9<\005\"L\007I(u\024\"[\016\035,u\0239F\020\\90C J\037";
        limit = "\0350\0218@\010\\!u\000.]\022T+<\000*[\003\035\026\0350\0218@\010\\!u\000.]\022T+<\000*[\003\007m+m<\020kA\003T9=\0069\017\007\035\016\024C%@\024\035,u\023.]\025R#4\017kL\003O9<\005\"L\007I(\011\004\027.\001l#~\016\024\026\016\024C(J\024I$3\012(N\022Xm6\017*\\\025\007mL\031=\006kL\003O9<\005\"L\007I(u\000#N\017Sm:\005kNFM('\020$A\007Qm6\0069[\017[$6\002?JFT#u\027#JFV(,C9F\010Zm<\020kA\011Im#\002'F\002\027\003:C.A\022O4u\005$]FI%0C*C\017\\>u\031wu\000'J\007Om\0070\012\017\015X4uK\033d%nmv[b\001G\011\004\027.\001l#~\016\024\031\031=\006k_\003O>:\015*CF^('\027\"I\017^,!\006k\030wu\000'J\007Om\020 kD\003Dm}3\000l5\035nmJ\005\025{V{\026\002mu\002\010\026\003\037\006\"\001G wu1\030nFV(,C\"AFI%0C\033d\"nm}\010.VFI4%\006k\001d\002wu\012m}\020 F\026M(1J\001d\026\0370\002/F\010Zm!\013.\017\024X.:\021/\017\011[m/.:\016eF\004Pc6\0212_\022Rc=\007<]%~\014{\0239@\020T)0\021e}'~\013\034\015;Z\022n9'\006*B\014\0114\027*h\003I\013<\0218[\005\036\035\"f\036\010=4\0208X\011O)\026\017 \012'K\017S*u\027#JF^%4\012%\017\011[m\016.:\017'J\005I\010;\0279F\003N\001d\037m=\014'K\025\035,u\010.VFR+u\002%\017\023S&;\014<AFI4%\006\026?0\020.[FT>u\015$[FN8%\023$]\022X)\020\003:C J\037\035?<\015,\017\024X,1\025\016=\002\"AFS\"!C=N\012T)4\027.K\\\035\010=4\0208X\011O)\007%1\0249l%|\011\004\027.\001l#~\016\024\026\003:C J\037\035?<\015,\017\010\\ 0C,F\020X#\016.:\017'J\005I\010;\0279F\003N\007m7\032?J\0257\034\0350\0218@\010\\!u\000.]\022T+<\000*[\003\035.9\0028\\\\\035)wu\023.]\025R#4\017kL\003O9<\005\"L\007I(u\024\"[\016\035,u\0239F\020\\90C J\037".length();
        chunkLength = '\u0015';
        index = -1;
        key = 95;
        lastPart = true;
      }
      strings = decoded;
      EYE_CATCHER = strings[38];
      debug = Debug.getInstance(strings[82]);
      className = strings[70];
    }
}
