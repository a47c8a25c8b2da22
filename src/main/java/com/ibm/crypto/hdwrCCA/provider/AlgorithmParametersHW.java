/*
 * Wraps AlgorithmParameters so that construction can be traced. The constructor hands the SPI,
 * provider and algorithm name to the superclass unchanged. Then, only when a Debug instance was
 * obtained at class load, it logs an entry carrying those three values and an immediate exit. The
 * static initializer fills the string table that supplies the debug component name, class label
 * and traced method names, and class initialization runs it before any constructor can use them.
 */
package com.ibm.crypto.hdwrCCA.provider;

import com.ibm.misc.Debug;
import java.security.AlgorithmParameters;
import java.security.AlgorithmParametersSpi;
import java.security.Provider;

/*
 * A wrapper for AlgorithmParameters that supports debugging
 */

final class AlgorithmParametersHW extends AlgorithmParameters {


/*#########################################################*
* Debugging parameters                                     *
*##########################################################*/

// DEBUG BEGIN

private static Debug debug;
private static String debugClass;

// DEBUG END


    /*#########################################################*
    * Constructors                                             *
    *##########################################################*/


protected AlgorithmParametersHW (AlgorithmParametersSpi paramSpi,
         Provider provider,
         String algName) {
   super(paramSpi, provider, algName);   

// DEBUG BEGIN

   if (debug!=null) {
      // Bundles the three constructor arguments into one array for the entry record.
      Object[] forDebug={paramSpi, provider, algName};
      
      debug.entry(16384L,debugClass,strings[2],forDebug);
      debug.exit(16384L,debugClass,strings[0]);
   }

// DEBUG END
}


private static final String[] strings;
// Decodes the string table from two encoded parts, each a sequence of
// length-prefixed chunks.
static {
 // The two encoded parts together must yield no more than four chunks, the size of tmp.
 String[] tmp=new String[4];
 int count=0;
 String data="J\033K\000>{;V\027H)?L5V\037Q$&y&W\007L\032K3\021_\025";
 int dataLength=data.length();
 int chunkLength=22;
 int pos=-1;
 int key=51;
 boolean lastPart=false;
 while (true) {
  pos++;
  char[] chars=data.substring(pos,pos+chunkLength).toCharArray();
  int idx=0;
  do {
   int mask;
   switch (idx % 7) {
    case 0: mask = 23; break;
    case 1: mask = 77; break;
    case 2: mask = 15; break;
    case 3: mask = 114; break;
    case 4: mask = 97; break;
    case 5: mask = 47; break;
    default: mask = 103;
   }
   // Each character is XORed with key XOR a mask picked by its index modulo 7; for example, at
   // index 0 of the first part that is 51^23 = 36.
   chars[idx]=(char)(chars[idx]^(key^mask));
   idx++;
  } while (idx<chars.length);
  tmp[count++]=new String(chars).intern();
  // pos now sits on the next length character, and the loop's pos++ steps past it, so every chunk
  // after the first is stored as one length character followed by that many encoded characters.
  pos+=chunkLength;
  if (pos<dataLength) {
   chunkLength=data.charAt(pos);
  } else if (!lastPart) {
   data="$u%nP\025U8y&GQ\"[8q?JH\027H95)\177?\001U\020Wds VL\006Udx6XN1y\013>\"]S\004S.u \001}\036]%b;[T\037j+b3BY\006_8c\032x";
   dataLength=data.length();
   chunkLength=22;
   pos=-1;
   key=93;
   lastPart=true;
  } else {
   break;
  }
 }
 strings=tmp;
 debug=Debug.getInstance(strings[1]);
 debugClass=strings[3];
}
}
