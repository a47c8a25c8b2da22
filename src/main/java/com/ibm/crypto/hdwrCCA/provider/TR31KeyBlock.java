/*
 * Wraps a key block held in a byte array and reads its header and optional data blocks through
 * native calls on secure hardware. The constructor checks the input size and the hardware level.
 * It then passes the bytes to HIKM.CSNBT31PJ and stores the returned header fields as strings,
 * along with the block length and the optional block count. The plain getters and the AsString
 * describers read only those stored fields. Optional blocks are fetched on demand:
 * getOptDataBlocks runs loadOptDataBlocks, which makes one CSNBT31RJ call to list identifiers and
 * sizes, and then calls createOptDataBlock once per entry, each making its own CSNBT31RJ call for
 * that block's data. All user-visible and trace text comes from the messages table built in the
 * static initializer. Native failures surface as JCECCARuntimeException carrying the return and
 * reason codes.
 */
package com.ibm.crypto.hdwrCCA.provider;

import com.ibm.misc.Debug;
import java.security.InvalidParameterException;

public class TR31KeyBlock
{
   /**
    * Tracer shared by every instance. Every trace call below first checks it for null, so a null
    * value turns all tracing and the Base64 dumps off.
    */
   private static Debug debug = null;
   /* debugging enable */
   private static String component = null;

/* Constants */

   private static final String[] messages;

   /**
    * Builds the messages table once per class load, from two packed strings decoded one record at
    * a time. Every later message, exception text and trace label is looked up in this table by
    * index, so the order of records fixes what each index means. Reordering or adding records
    * would shift every index used in the class.
    */
   static
   {
      // Sized for 124 entries. The highest index referenced in the class is 123, so the two packed
      // strings together must yield exactly enough records to fill it.
      String[] decoded = new String[124];
      int count = 0;
      String encoded = "]R]`+\\yyEP!,Me\177C]zn\016:\027A8'PVrVP!n\031)'Udj\002\032\0278D\027\014\011\000bF?\027V%=QebD\036`<A}cEJ\037-Kms\027\031`\025:\027K0:{kzXG+\021HlxPP(n\031)!6^W` K}6UA49Alx\027\025vnEgr\027\035yw\026)tNP%=\011:\027I/*A)+\027\026RRG27T}6XV`;J~dVT`!Jeo4Be\011s\177\004ffCM/ Ee6SE4/\004{sV@`fmGPx\015`(E`zR@znVlbBV.nGfrR\004\022uEA!:AFfC`!:EKzXG+\002R\007\002]\007\022uEA!:AFfC`!:EKzXG+";
      int encodedLength = "]R]`+\\yyEP!,Me\177C]zn\016:\027A8'PVrVP!n\031)'Udj\002\032\0278D\027\014\011\000bF?\027V%=QebD\036`<A}cEJ\037-Kms\027\031`\025:\027K0:{kzXG+\021HlxPP(n\031)!6^W` K}6UA49Alx\027\025vnEgr\027\035yw\026)tNP%=\011:\027I/*A)+\027\026RRG27T}6XV`;J~dVT`!Jeo4Be\011s\177\004ffCM/ Ee6SE4/\004{sV@`fmGPx\015`(E`zR@znVlbBV.nGfrR\004\022uEA!:AFfC`!:EKzXG+\002R\007\002]\007\022uEA!:AFfC`!:EKzXG+".length();
      // Length of the first record in the first packed string. Each later record's length is not
      // fixed; it is read from the character just after the record before it.
      int chunkLength = 19;
      // The key value 27 also serves as a flag for "still decoding the first string". The check
      // further down relies on it to switch to the second string exactly once.
      int key = 27;
      // Starts at -1 because the loop pre-increments pos. After each record, pos lands on the
      // length character, and the pre-increment then skips over it to the first character of the
      // next record.
      int pos = -1;
      while (true)
      {
         pos++;
         char[] chars = encoded.substring(pos, pos + chunkLength).toCharArray();
         int j = 0;
         do
         {
            int mask;
            // Picks one of seven masks by the character's position within its record, so the
            // pattern restarts at index 0 for every record. Indices 2 and 5 share the same mask.
            switch (j % 7)
            {
               case 0:
                  mask = 13;
                  break;
               case 1:
                  mask = 44;
                  break;
               case 2:
                  mask = 63;
                  break;
               case 3:
                  mask = 91;
                  break;
               case 4:
                  mask = 85;
                  break;
               case 5:
                  mask = 63;
                  break;
               default:
                  mask = 18;
                  break;
            }
            // Each character is XORed with the record key combined with the positional mask.
            // Applying the same XOR again would give back the packed form.
            chars[j] = (char) (chars[j] ^ (key ^ mask));
            j++;
         }
         while (j < chars.length);
         // Interned, so equal table entries share one String instance.
         decoded[count++] = new String(chars).intern();
         pos += chunkLength;
         // While characters remain, the character at pos holds the next record's length as its
         // numeric char value. Control then goes back to the pre-increment, which steps past that
         // character.
         if (pos < encodedLength)
         {
            chunkLength = encoded.charAt(pos);
            continue;
         }
         // Once the second string is used up, key is 9 rather than 27, so the loop ends here.
         // After the first string it is still 27, so control falls through to load the second
         // string.
         if (27 != key)
         {
            break;
         }
         /* Second string table, decoded with its own key */
         encoded = "A]F=.BzfISr5X;\\\034\030`h\026}kW[,gJ[|5Tv*FD+,Bt*MR%.uXE\013F 3@r`@D|\010d(5nS+\036ZtgN\016(\005S*5BD`DB3|\013;\022gWS3(STtQr3(WYhJU9%Gvx\020\010\005*V\005\036\033\022pT-\005U=)Z\177$KY&|T~$FW>0S\177>\005\020(\005D7=EtjzU=8S;9\005\021KQ^7.\026vkASr3P;qVS\025(\005Y\"(iyhJU9\003Z~jBB:|\013;\023(\005B o\007Do@O\015>ZtgN\026o|5GDX<3B;v@W6|Bsa\005\177\026|Wu`\005Z72Qol\005Y4|YkpLY<=Z;`DB3|TwkF]r\002$\015\023(\005X'1ittQi00YxoV\026o|\003\016\005\026\017KQ^7.\026zhBY 5Bsi\032(\005B o\007Do@O\015>ZtgNi>9X|pM\026o|\016JJBr9NkkWB3>Z~*Gvx\020\010\005*V\005\036\026\035bZ-\005F3.WvaQS /\014;v@B'.XDgJR7|\013;\002$\015\002$\015\011(\005Z72Qol\005\021O@Or>ZtgN\026>9X|pM\026\022O@Or>ZtgN\026>9X|pM\014r\020c@B\035,B_eQW\0200YxoV\020(\005D7=EtjzU=8S;9\005\010Gvx\020\010\005*V\007lAA \037uZ\003@`e\025(\005]7%iyhJU9\003Z~jBB:|\013;\015O@Or*SiwLY<f\026*Pw\033am\026pa\\\02600Yxo\005F3.E~$CW;0S\177>\005D7(Cij\005U=8S;\020(\005D7=EtjzU=8S;9\005\010@db\023|\026;$\026(\005]7%iyhJU9\003@~vV_=2\026&$\022gWS3(STtQr3(WYhJU9\023(\005Y\"(iyhJU9\003RzpD\026o|!W@X!5Brr@\032r9NkkWB3>Z~$LXr=Xb$CY 1\025(\005D'0SDeWD3%ixkPX&|\013;\017(\005Y\"(iyhJU9/\026&$%Gvx\020\010\005*V\005\036\026\035bZ-\005U=)Z\177$KY&|T~$FW>0S\177>\005\001-\036Gvx\020\010\005*V\005\036\033\022pT-\005D7(CijzU=8S;9\005\021hJW6\023Fo@DB3\036ZtgNE\015IJR7|Y}$PE7f\026+Pw\033am\026pa\\\02600YxoV\026<9S\177$lu\001\032\026SGw\001ee\006;kW\026>=B~v\024AKU %Fo$JDr+Dzt\005Y<0O\023(\005B o\007Do@O\015>ZtgN\026o|\032O@Or9Xxv\\F&5Yu$JDr+DztU_<;\010Mkp\035|\026;$\014Pw\005c\027SbFIY17\017KQ^7.\026pa\\\026'/W|a\010Gvx\020\010\005*V\010Gvx\020\010\005*T\005$\015\177\026|\004jJX7\016(\005D7=Etj\005U=8S;'Gvx\020\010\005*V\005\036\026\035bZ-\005D7/CwpV\014r.SoqWX\015?Y\177a\005\013r\001-\023(\005B o\007Do@O\015>ZtgN\026o|\027(\005]7%imaWE;3XDjP[09D;9\005\022gWS3(STtQr3(WYhJU9\016(\005D7=Etj\005U=8S;\002$\005\023(\005X'1ittQi00YxoV\026o|\020(\005D7=EtjzU=8S;9\005\014JJ\02699O;fIY17\017kUB\015>ZtgNi;8\026&$\017(\005D'0SDeWD3%\026&$\016$CD=1\026ol@\0261=D\177\023O@Or>ZtgN\026$9DhmJXh|\013EIQ=._olH\014r\017@DB3|SugWO\"(_tj\036Gvx\020\010\005*T\005U=)Z\177$KY&|T~$FW>0S\177>\005\022gWS3(STtQr3(WYhJU9*Gvx\020\010\005*V\005\036\033\022pT-\005F3.WvaQS /\014;v@B'.XDgJR7|\013;\003\016\005\026\013O@Or)Ezc@\014r\032(\005Y\"(iyhJU9\003RzpDi>9X|pM\026o|\017(\005D'0SDeWD3%\026&$#Gvx\020\010\005*T\005F3.WvaQS /\014;v@B'.XDgJR7|\013;!GDX<3B;pWW19\026ttQ_=2Ww$AW&=\026yhJU9|\004jPZ>\017Pw\033am\026pa\\\02600Yxo\032(\005B o\007Do@O\015>ZtgNi>9X|pM\026o|\017(\005Y\"(iyhJU9/\026&$\016(\005W>;YimQ^?|\013;\021(\005Y\"(iyhJU9\003_\177$\030\026\025(\005S*5BD`DB3\003Z~jBB:|\013;\017(\005D'0SDeWD3%\026&$ Gvx\020\010\005*T\005D7/CwpV\014r.SoqWX\015?Y\177a\005\013r\023KQ^7.\026~|UY (WymI_&%\032(\005B o\007Do@O\015>ZtgNi>9X|pM\026o|\016(\005]7%inwDQ7|\013;\014Pw\005c\027SbFIY17\021(\005Y\"(iyhJU9\003_\177$\030\026!GDX<3B;pWW19\026ttQ_=2Ww$AW&=\026yhJU9|\017kUB\015>ZtgNi;8\026&$\025(\005D'0SDeWD3%ixkPX&|\013;\022(\005S*,YipDT;0_o}\005\013r\012PW_\"0S;@`e\027Gvx\020\010\005*T\005D7(CijzU=8S;9\005\025(\005D'0SDeWD3%ixkPX&|\013;\020(\005D7=EtjzU=8S;9\0054Pw\033am\026ttQ_=2Ww$AW&=\026iaDRrtrZPd\037r:Wrh@Rh|D~pPD<|Ut`@\026\032(\005Y\"(iyhJU9\003RzpDi>9X|pM\026o|\032(\005B o\007Do@O\015>ZtgNi>9X|pM\026o|\026KUB;3Xzh\005R3(W;fIY17E!$\022gWS3(STtQr3(WYhJU9 GDX<3B;v@W6|YkpLY<=Z;`DB3|TwkF]r!AKU %Fo(\005R7?DbtQ\032r+Dzt\005W<8\026njRD3,\025(\005S*5BD`DB3\003Z~jBB:|\013;\036Gvx\020\010\005*V\005\036\026\035bZ-\005D7(CijzU=8S;9\005\020(\005D7=EtjzU=8S;9\005";
         encodedLength = "A]F=.BzfISr5X;\\\034\030`h\026}kW[,gJ[|5Tv*FD+,Bt*MR%.uXE\013F 3@r`@D|\010d(5nS+\036ZtgN\016(\005S*5BD`DB3|\013;\022gWS3(STtQr3(WYhJU9%Gvx\020\010\005*V\005\036\033\022pT-\005U=)Z\177$KY&|T~$FW>0S\177>\005\020(\005D7=EtjzU=8S;9\005\021KQ^7.\026vkASr3P;qVS\025(\005Y\"(iyhJU9\003Z~jBB:|\013;\023(\005B o\007Do@O\015>ZtgN\026o|5GDX<3B;v@W6|Bsa\005\177\026|Wu`\005Z72Qol\005Y4|YkpLY<=Z;`DB3|TwkF]r\002$\015\023(\005X'1ittQi00YxoV\026o|\003\016\005\026\017KQ^7.\026zhBY 5Bsi\032(\005B o\007Do@O\015>ZtgNi>9X|pM\026o|\016JJBr9NkkWB3>Z~*Gvx\020\010\005*V\005\036\026\035bZ-\005F3.WvaQS /\014;v@B'.XDgJR7|\013;\002$\015\002$\015\011(\005Z72Qol\005\021O@Or>ZtgN\026>9X|pM\026\022O@Or>ZtgN\026>9X|pM\014r\020c@B\035,B_eQW\0200YxoV\020(\005D7=EtjzU=8S;9\005\010Gvx\020\010\005*V\007lAA \037uZ\003@`e\025(\005]7%iyhJU9\003Z~jBB:|\013;\015O@Or*SiwLY<f\026*Pw\033am\026pa\\\02600Yxo\005F3.E~$CW;0S\177>\005D7(Cij\005U=8S;\020(\005D7=EtjzU=8S;9\005\010@db\023|\026;$\026(\005]7%iyhJU9\003@~vV_=2\026&$\022gWS3(STtQr3(WYhJU9\023(\005Y\"(iyhJU9\003RzpD\026o|!W@X!5Brr@\032r9NkkWB3>Z~$LXr=Xb$CY 1\025(\005D'0SDeWD3%ixkPX&|\013;\017(\005Y\"(iyhJU9/\026&$%Gvx\020\010\005*V\005\036\026\035bZ-\005U=)Z\177$KY&|T~$FW>0S\177>\005\001-\036Gvx\020\010\005*V\005\036\033\022pT-\005D7(CijzU=8S;9\005\021hJW6\023Fo@DB3\036ZtgNE\015IJR7|Y}$PE7f\026+Pw\033am\026pa\\\02600YxoV\026<9S\177$lu\001\032\026SGw\001ee\006;kW\026>=B~v\024AKU %Fo$JDr+Dzt\005Y<0O\023(\005B o\007Do@O\015>ZtgN\026o|\032O@Or9Xxv\\F&5Yu$JDr+DztU_<;\010Mkp\035|\026;$\014Pw\005c\027SbFIY17\017KQ^7.\026pa\\\026'/W|a\010Gvx\020\010\005*V\010Gvx\020\010\005*T\005$\015\177\026|\004jJX7\016(\005D7=Etj\005U=8S;'Gvx\020\010\005*V\005\036\026\035bZ-\005D7/CwpV\014r.SoqWX\015?Y\177a\005\013r\001-\023(\005B o\007Do@O\015>ZtgN\026o|\027(\005]7%imaWE;3XDjP[09D;9\005\022gWS3(STtQr3(WYhJU9\016(\005D7=Etj\005U=8S;\002$\005\023(\005X'1ittQi00YxoV\026o|\020(\005D7=EtjzU=8S;9\005\014JJ\02699O;fIY17\017kUB\015>ZtgNi;8\026&$\017(\005D'0SDeWD3%\026&$\016$CD=1\026ol@\0261=D\177\023O@Or>ZtgN\026$9DhmJXh|\013EIQ=._olH\014r\017@DB3|SugWO\"(_tj\036Gvx\020\010\005*T\005U=)Z\177$KY&|T~$FW>0S\177>\005\022gWS3(STtQr3(WYhJU9*Gvx\020\010\005*V\005\036\033\022pT-\005F3.WvaQS /\014;v@B'.XDgJR7|\013;\003\016\005\026\013O@Or)Ezc@\014r\032(\005Y\"(iyhJU9\003RzpDi>9X|pM\026o|\017(\005D'0SDeWD3%\026&$#Gvx\020\010\005*T\005F3.WvaQS /\014;v@B'.XDgJR7|\013;!GDX<3B;pWW19\026ttQ_=2Ww$AW&=\026yhJU9|\004jPZ>\017Pw\033am\026pa\\\02600Yxo\032(\005B o\007Do@O\015>ZtgNi>9X|pM\026o|\017(\005Y\"(iyhJU9/\026&$\016(\005W>;YimQ^?|\013;\021(\005Y\"(iyhJU9\003_\177$\030\026\025(\005S*5BD`DB3\003Z~jBB:|\013;\017(\005D'0SDeWD3%\026&$ Gvx\020\010\005*T\005D7/CwpV\014r.SoqWX\015?Y\177a\005\013r\023KQ^7.\026~|UY (WymI_&%\032(\005B o\007Do@O\015>ZtgNi>9X|pM\026o|\016(\005]7%inwDQ7|\013;\014Pw\005c\027SbFIY17\021(\005Y\"(iyhJU9\003_\177$\030\026!GDX<3B;pWW19\026ttQ_=2Ww$AW&=\026yhJU9|\017kUB\015>ZtgNi;8\026&$\025(\005D'0SDeWD3%ixkPX&|\013;\022(\005S*,YipDT;0_o}\005\013r\012PW_\"0S;@`e\027Gvx\020\010\005*T\005D7(CijzU=8S;9\005\025(\005D'0SDeWD3%ixkPX&|\013;\020(\005D7=EtjzU=8S;9\0054Pw\033am\026ttQ_=2Ww$AW&=\026iaDRrtrZPd\037r:Wrh@Rh|D~pPD<|Ut`@\026\032(\005Y\"(iyhJU9\003RzpDi>9X|pM\026o|\032(\005B o\007Do@O\015>ZtgNi>9X|pM\026o|\026KUB;3Xzh\005R3(W;fIY17E!$\022gWS3(STtQr3(WYhJU9 GDX<3B;v@W6|YkpLY<=Z;`DB3|TwkF]r!AKU %Fo(\005R7?DbtQ\032r+Dzt\005W<8\026njRD3,\025(\005S*5BD`DB3\003Z~jBB:|\013;\036Gvx\020\010\005*V\005\036\026\035bZ-\005D7(CijzU=8S;9\005\020(\005D7=EtjzU=8S;9\005".length();
         // The second string uses its own first record length and key. pos is reset to -1 for the
         // same pre-increment reason as before.
         chunkLength = 24;
         key = 9;
         pos = -1;
      }
      // The static final field is assigned only after both strings are fully decoded, so no method
      // sees a partly filled table.
      messages = decoded;
      // The tracer and the component label used in every trace call both come from the freshly
      // built table, which is why they are assigned at the end of the static block rather than in
      // their declarations.
      debug = Debug.getInstance(messages[37]);
      component = messages[13];
   }

/* Private instance variables */

   private HIKM keyManager = new HIKM();

      /* Secure hardware native methods are available in this class */

   private byte[] keyBlockBytes = null;
      /* A copy of the key block bytes */

   private String keyBlockVersion = null;
      /* The key block version, as a string */

   private int keyBlockLength = -1;
      /* The length, in bytes, of the key block */

   private String keyUsage = null;
      /* The key usage value, as a two byte character string */

   private String keyAlgorithm = null;
      /* The algorithm value, as a single byte character string */

   private String keyMode = null;
      /* The key mode value, as a single byte character string */

   private String keyVersion = null;
      /* The key version number, as a two byte character string */

   private String keyExportability = null;
      /* The exportability value, as a single byte character string */

   private int numOptDataBlocks = 0;
      /* The number of optional data blocks in the key block */

/* optDataValues, optDataSizes, and optDataBlockObjects are all populated when
   the getOptDataBlocks() method is invoked.  The arrays are all the same size
   which is numOptDataBlocks.  With each invocation of getOptDataBlocks() the
   arrays are allocated and repopulated. */

   private String[] optDataValues = null;
      /* Holds the optional data block identifiers for the key block */

   private int[] optDataSizes = null;
      /* Holds the size values of the optional data blocks for the key
         block */

   private TR31OptionalDataBlock[] optDataBlockObjects = null;
      /* Holds the optional data block objects returned. */

/* Constructors */

   public TR31KeyBlock(byte[] keyBlock)
   {
      // Entry trace for the constructor. The matching exit trace is emitted either on success at
      // the end of the constructor or just before a native failure is thrown.
      if (debug != null)
      {
         debug.entry(Debug.TYPE_PUBLIC, component, messages[60]);
      }
      // A null or empty array is rejected before any length arithmetic or native call, with an
      // InvalidParameterException.
      if (null == keyBlock || 0 == keyBlock.length)
      {
         InvalidParameterException e = new InvalidParameterException(
         messages[76]);
         if (debug != null)
         {
            debug.exception(Debug.TYPE_FINER, component, messages[104], e);
         }
         throw e;
      }

      int inKeyBlockLengthBytes = keyBlock.length;
      // Accepts byte counts from 16 to 9992 inclusive. For example, a 15-byte array is rejected,
      // 16 passes, and 9993 is rejected. The rejection message embeds the actual length between
      // two table entries.
      if ((16 > inKeyBlockLengthBytes) || (9992 < inKeyBlockLengthBytes))
      {
         InvalidParameterException e = new InvalidParameterException(
         messages[32]
         + inKeyBlockLengthBytes
         + messages[4]);
         if (debug != null)
         {
            debug.exception(Debug.TYPE_FINER, component, messages[104], e);
         }
         throw e;
      }

/* Only HCR7790 and later hardware levels are supported. */

      if (!HardwareCapabilities.getIsHCR7790OrLaterPresent())
      {
         // Checked before any native buffers are set up, so no native call is made on unsupported
         // hardware.
         RuntimeException e = new RuntimeException(messages[55]);
         if (debug != null)
         {
            debug.exception(Debug.TYPE_FINER, component, messages[104], e);
         }
         throw e;
      }

      // The Base64 encoder exists only while tracing. Every use of converter below sits inside a
      // debug null check, so it is never dereferenced when it is null.
      Base64Encoder converter = null;
      if (null != debug)
      {
         converter = new Base64Encoder();
      }
      // The native layer writes results back through these mutable integer holders. They start at
      // 0 so the input trace shows zeroed codes.
      hikmNativeInteger returnCode = new hikmNativeInteger(0);
      hikmNativeInteger reasonCode = new hikmNativeInteger(0);
      byte[] exitData = new byte[0];
      hikmNativeInteger exitDataLength = new hikmNativeInteger(0);
      // Tells the native call how many bytes of keyBlock to read. Because of the range check
      // above, this value is always between 16 and 9992.
      hikmNativeInteger inKeyBlockLength = new hikmNativeInteger(
      inKeyBlockLengthBytes);

/* I/O variables */

      hikmNativeInteger ruleArrayCount = new hikmNativeInteger(0);
      // An empty rule array with a count of 0 requests the call's default processing; no keywords
      // are passed.
      byte[] ruleArray = new byte[0];
      /* No optional data block is passed in. */

      byte[] keyBlockVers = new byte[1];
      // Output areas sized for what the call returns: a 1-byte block version, 2-byte usage, 1-byte
      // algorithm, 1-byte mode, 2-byte version and 1-byte exportability, plus the reported block
      // length and optional block count.
      hikmNativeInteger outKeyBlockLengthBytes = new hikmNativeInteger(0);
      byte[] keyUsage = new byte[2];
      byte[] keyAlgorithm = new byte[1];
      byte[] keyMode = new byte[1];
      byte[] keyVersion = new byte[2];
      byte[] keyExportability = new byte[1];
      hikmNativeInteger numOptDataBlocks = new hikmNativeInteger(0);

      // Traces the inputs as Base64 before the call. ruleArray is never null here, so the fallback
      // text from the table is only a guard.
      if (null != debug)
      {
         String ruleArrayStr = messages[92];
         if (null != ruleArray)
         {
            ruleArrayStr = converter.encodeBuffer(ruleArray);
         }
         String keyBlockIn = converter.encodeBuffer(keyBlock);

         StringBuilder b = new StringBuilder();
         b.append(messages[90]);
         b.append(returnCode.getValue());
         b.append(messages[42]);
         b.append(reasonCode.getValue());
         b.append(messages[108]);
         b.append(ruleArrayCount.getValue());
         b.append(messages[99]);
         b.append(ruleArrayStr);
         b.append(messages[102]);
         b.append(inKeyBlockLength.getValue());
         b.append(messages[57]);
         b.append(keyBlockIn);
         b.append("\n");
         String dbgMsg = b.toString();
         debug.text(Debug.TYPE_FINEST, component, messages[104], dbgMsg);
      }
      try
      {
         // The native parse. It fills the byte arrays and the integer holders in place. An
         // IllegalArgumentException from this layer is logged and rethrown as a RuntimeException
         // whose message includes the original exception.
         this.keyManager.CSNBT31PJ(returnCode,
                                   reasonCode,
                                   exitDataLength,
                                   exitData,
                                   ruleArrayCount,
                                   ruleArray,
                                   inKeyBlockLength,
                                   keyBlock,
                                   keyBlockVers,
                                   outKeyBlockLengthBytes,
                                   keyUsage,
                                   keyAlgorithm,
                                   keyMode,
                                   keyVersion,
                                   keyExportability,
                                   numOptDataBlocks);
      }
      catch (IllegalArgumentException e)
      {
         if (debug != null)
         {
            debug.exception(Debug.TYPE_PUBLIC, component, messages[104], e);
         }
         // Converts the native argument error into an unchecked exception so the constructor does
         // not declare a checked exception.
         throw new RuntimeException(messages[83] + e);
      }
      if (debug != null)
      {
         debug.text(Debug.TYPE_FINE, component, messages[104],
         messages[111] + returnCode.getValue() + messages[123] + reasonCode.getValue());
      }

      // Dumps every output parameter as Base64 after the call. This happens even when the return
      // code is nonzero, so failed calls can still be traced.
      if (null != debug)
      {
         String exitDataStr = messages[92];
         if (null != exitData)
         {
            exitDataStr = converter.encodeBuffer(exitData);
         }
         String keyBlockVersStr = messages[92];
         if (null != keyBlockVers)
         {
            keyBlockVersStr = converter.encodeBuffer(keyBlockVers);
         }
         String keyUsageStr = messages[92];
         if (null != keyUsage)
         {
            keyUsageStr = converter.encodeBuffer(keyUsage);
         }
         String keyAlgorithmStr = messages[92];
         if (null != keyAlgorithm)
         {
            keyAlgorithmStr = converter.encodeBuffer(keyAlgorithm);
         }
         String keyModeStr = messages[92];
         if (null != keyMode)
         {
            keyModeStr = converter.encodeBuffer(keyMode);
         }
         String keyVersionStr = messages[92];
         if (null != keyVersion)
         {
            keyVersionStr = converter.encodeBuffer(keyVersion);
         }
         String keyExportabilityStr = messages[92];
         if (null != keyExportability)
         {
            keyExportabilityStr = converter.encodeBuffer(keyExportability);
         }

         StringBuilder b = new StringBuilder();
         b.append(messages[100]);
         b.append(returnCode.getValue());
         b.append(messages[75]);
         b.append(reasonCode.getValue());
         b.append(messages[121]);
         b.append(exitDataLength.getValue());
         b.append(messages[1]);
         b.append(exitDataStr);
         b.append(messages[44]);
         b.append(keyBlockVersStr);
         b.append(messages[39]);
         b.append(outKeyBlockLengthBytes.getValue());
         b.append(messages[103]);
         b.append(keyUsageStr);
         b.append(messages[96]);
         b.append(keyAlgorithmStr);
         b.append(messages[5]);
         b.append(keyModeStr);
         b.append(messages[70]);
         b.append(keyVersionStr);
         b.append(messages[109]);
         b.append(keyExportabilityStr);
         b.append(messages[74]);
         b.append(numOptDataBlocks.getValue());
         b.append("\n");

         String dbgMsg = b.toString();
         debug.text(Debug.TYPE_FINEST, component, messages[104], dbgMsg);
      }

      // Any nonzero return code is treated as a failure. The thrown exception carries both the
      // return and reason codes, and the fields below are left unset.
      if (0 != returnCode.getValue())
      {
         JCECCARuntimeException e = new JCECCARuntimeException(1,
         messages[63], messages[41] + returnCode.getValue() + messages[72]
         + reasonCode.getValue(), returnCode.getValue(), reasonCode.getValue());

         if (debug != null)
         {
            debug.exception(Debug.TYPE_PUBLIC, component, messages[104], e);
            debug.exit(Debug.TYPE_PUBLIC, component, messages[104]);
         }
         throw e;
      }

      // Each returned byte field is turned into a String through ByteStringCodec. The length and
      // optional block count come straight from the holders.
      this.keyBlockVersion = ByteStringCodec.decodeBytes(keyBlockVers);
      this.keyBlockLength = outKeyBlockLengthBytes.getValue();
      this.keyUsage = ByteStringCodec.decodeBytes(keyUsage);
      this.keyAlgorithm = ByteStringCodec.decodeBytes(keyAlgorithm);
      this.keyMode = ByteStringCodec.decodeBytes(keyMode);
      this.keyVersion = ByteStringCodec.decodeBytes(keyVersion);
      this.keyExportability = ByteStringCodec.decodeBytes(keyExportability);
      this.numOptDataBlocks = numOptDataBlocks.getValue();

      // Keeps only the block length reported by the hardware, not the caller's array length. For
      // example, a 100-byte input whose reported length is 96 stores 96 bytes. This stored copy is
      // what both later CSNBT31RJ calls receive.
      int keyBlockByteCount = this.keyBlockLength;
      this.keyBlockBytes = new byte[keyBlockByteCount];
      for (int i = 0; i < keyBlockByteCount; i++)
      {
         this.keyBlockBytes[i] = keyBlock[i];
      }

      if (debug != null)
      {
         debug.exit(Debug.TYPE_PUBLIC, component, messages[104]);
      }
   }

   public String getKeyBlockVersion()
   {
      return this.keyBlockVersion;
   }

   public int getKeyBlockLength()
   {
      return this.keyBlockLength;
   }

   public String getKeyUsage()
   {
      return this.keyUsage;
   }

   /**
    * Maps the two-character usage code to descriptive text. The code is compared against two table
    * entries, and any other value, including null, gets the default table text.
    */
   public String getKeyUsageAsString()
   {
      String use = messages[61];
      if (messages[9].equals(this.keyUsage))
      {
         use = messages[82];
      }
      else if (messages[10].equals(this.keyUsage))
      {
         use = messages[58];
      }
      return use;
   }

   public String getKeyAlgorithm()
   {
      return this.keyAlgorithm;
   }

   /**
    * Maps the algorithm code: "T" and "D" each select their own table text, and any other value,
    * null included, falls back to the default entry.
    */
   public String getKeyAlgorithmAsString()
   {
      String alg = messages[25];
      if ("T".equals(this.keyAlgorithm))
      {
         alg = messages[110];
      }
      else if ("D".equals(this.keyAlgorithm))
      {
         alg = messages[38];
      }
      return alg;
   }

   public String getKeyMode()
   {
      return this.keyMode;
   }

   /**
    * Maps the mode code: "B", "D" and "E" each select a distinct table entry, and any other value,
    * null included, falls back to the default entry.
    */
   public String getKeyModeAsString()
   {
      String mode = messages[18];
      if ("B".equals(this.keyMode))
      {
         mode = messages[120];
      }
      else if ("D".equals(this.keyMode))
      {
         mode = messages[6];
      }
      else if ("E".equals(this.keyMode))
      {
         mode = messages[56];
      }
      return mode;
   }

   public String getKeyVersion()
   {
      return this.keyVersion;
   }

   public String getKeyExportability()
   {
      return this.keyExportability;
   }

   /**
    * Maps the exportability code: "E", "N" and "S" each select their own table text, and any other
    * value, null included, falls back to the default entry.
    */
   public String getKeyExportabilityAsString()
   {
      String keyExp = messages[101];
      if ("E".equals(this.keyExportability))
      {
         keyExp = messages[12];
      }
      else if ("N".equals(this.keyExportability))
      {
         keyExp = messages[27];
      }
      else if ("S".equals(this.keyExportability))
      {
         keyExp = messages[47];
      }
      return keyExp;
   }

   public int getNumOptDataBlocks()
   {
      return this.numOptDataBlocks;
   }

   /**
    * Rebuilds the optional blocks on every call, with one native call to list them plus one native
    * call per block. The three arrays are reallocated at the size numOptDataBlocks before they are
    * filled.
    */
   public TR31OptionalDataBlock[] getOptDataBlocks()
   {
      // With no optional blocks, an empty array is returned and no native call is made. The cached
      // arrays stay as they were, so toString still sees optDataBlockObjects as null and skips
      // loading.
      if (0 == this.numOptDataBlocks)
      {
         return new TR31OptionalDataBlock[0];
      }

      // The cached object array is replaced here. An earlier result held in optDataBlockObjects is
      // dropped even if a later step fails.
      this.optDataBlockObjects = new TR31OptionalDataBlock[
      this.numOptDataBlocks];
      this.optDataValues = new String[this.numOptDataBlocks];
      this.optDataSizes = new int[this.numOptDataBlocks];

      // Must run before the loop below, because it fills optDataValues and optDataSizes, which
      // createOptDataBlock reads by index.
      loadOptDataBlocks();

/* Create the TR31 optional data block(s) */

      int i = -1;
      try
      {
         // i is kept outside the loop so the catch can report which entry failed, together with
         // its identifier and size.
         for (i = 0; i < this.numOptDataBlocks; i++)
         {
            this.optDataBlockObjects[i] = createOptDataBlock(
            this.optDataValues[i],
            this.optDataSizes[i]);
         }
      }
      catch (Exception e)
      {
         // Wraps any failure, including a native JCECCARuntimeException from createOptDataBlock,
         // into a RuntimeException that keeps the original as its cause.
         RuntimeException re = new RuntimeException(
         messages[119] + i
         + messages[64] + this.optDataValues[i]
         + messages[31] + this.optDataSizes[i],
         e);
         if (debug != null)
         {
            debug.exception(Debug.TYPE_FINER, component, messages[34], re);
         }
         throw re;
      }

/* Return copies of the optional data blocks. */

      TR31OptionalDataBlock[] odbs = new
      TR31OptionalDataBlock[this.numOptDataBlocks];

      // The caller receives new TR31OptionalDataBlock objects built from each cached block's ID
      // and data, not the cached objects themselves.
      for (int idx = 0; idx < this.numOptDataBlocks; idx++)
      {
         odbs[idx] = new TR31OptionalDataBlock(
         this.optDataBlockObjects[idx].getOptDataID(),
         this.optDataBlockObjects[idx].getOptData());
      }

      return odbs;
   }

   /**
    * Asks the hardware for the identifier and size of every optional block in keyBlockBytes,
    * stores them in optDataValues and optDataSizes, and returns the block count. It relies on
    * keyBlockBytes, keyBlockLength and numOptDataBlocks having been set by the constructor.
    */
   private int loadOptDataBlocks()
   {
      if (debug != null)
      {
         debug.entry(Debug.TYPE_PUBLIC, component, messages[53]);
      }

      Base64Encoder converter = null;
      if (null != debug)
      {
         converter = new Base64Encoder();
      }

      hikmNativeInteger returnCode = new hikmNativeInteger(0);
      hikmNativeInteger reasonCode = new hikmNativeInteger(0);
      byte[] exitData = new byte[0];
      hikmNativeInteger exitDataLength = new hikmNativeInteger(0);
      // Passes the stored block length in. The holder may be updated by the native call, but only
      // the traces read it afterwards.
      hikmNativeInteger outKeyBlkByteCount = new hikmNativeInteger(
      this.keyBlockLength);

      // Starts at the count found by the constructor. The arrays below are sized from the field,
      // not from this holder, so the holder only tells the native layer how many slots it has.
      hikmNativeInteger outNumOptDataBlocks = new hikmNativeInteger(
      this.numOptDataBlocks);

      // A count of 1 must match the single keyword in ruleArray, which selects the listing
      // operation.
      hikmNativeInteger ruleArrayCount = new hikmNativeInteger(1);

      /* Rule array count; always one. */

      byte[] ruleArray = ByteStringCodec.encodeString(
      messages[59]);

/* Output arrays for the optional data block identifiers and sizes */

      byte[][] outOptDataBlockNames = new byte[this.numOptDataBlocks][];

      int i;
      // One 2-byte identifier slot per optional block, zeroed so the trace shows empty slots
      // before the call.
      for (i = 0; i < outOptDataBlockNames.length; i++)
      {
         outOptDataBlockNames[i] = new byte[2];
         outOptDataBlockNames[i][0] = 0;
         outOptDataBlockNames[i][1] = 0;
      }

      // Sizes are returned as Java chars, which are unsigned 16-bit values, and are widened to int
      // when copied out.
      char[] outOptDataBlockSizes = new char[this.numOptDataBlocks];

      for (i = 0; i < this.numOptDataBlocks; i++)
      {
         outOptDataBlockSizes[i] = 0;
      }

      // A zeroed name means no particular block is requested; the listing operation fills the
      // arrays above instead.
      byte[] optDataBlockName = new byte[2];
      optDataBlockName[0] = 0;
      optDataBlockName[1] = 0;

      // A zero-length output buffer, because this call returns only names and sizes, not block
      // data.
      hikmNativeInteger outBufferLength = new hikmNativeInteger(0);
      byte[] outBuffer = new byte[0];

      // Traces the inputs, including the still-zeroed identifier and size slots.
      if (null != debug)
      {
         String inRule = converter.encodeBuffer(ruleArray);
         String inKeyBlk = converter.encodeBuffer(this.keyBlockBytes);

         String outOptDatBlks = messages[65];
         if (0 < this.numOptDataBlocks)
         {
            StringBuilder b = new StringBuilder();
            i = -1;
            try
            {
               // Failures while formatting a slot are traced and swallowed, so a trace problem
               // never stops the native call.
               for (i = 0; i < this.numOptDataBlocks; i++)
               {
                  byte[] id = new byte[2];
                  id[0] = outOptDataBlockNames[i][0];
                  id[1] = outOptDataBlockNames[i][1];

                  b.append(messages[24]);
                  b.append(messages[107]);
                  b.append(ByteStringCodec.decodeBytes(id));
                  b.append(messages[19]);
                  b.append((int) outOptDataBlockSizes[i] + "");
               }
            }
            catch (Exception e)
            {
               if (debug != null)
               {
                  RuntimeException re = new RuntimeException(messages[91]
                  + i,
                  e);
                  debug.exception(Debug.TYPE_PUBLIC, component, messages[53], re);
               }
            }
            outOptDatBlks = b.toString();
         }

         StringBuilder b = new StringBuilder();
         b.append(messages[85]);
         b.append(returnCode.getValue());
         b.append(messages[35]);
         b.append(reasonCode.getValue());
         b.append(messages[48]);
         b.append(ruleArrayCount.getValue());
         b.append(messages[89]);
         b.append(inRule);
         b.append(messages[23]);
         b.append(outNumOptDataBlocks.getValue());
         b.append(messages[116]);
         b.append(outKeyBlkByteCount.getValue());
         b.append(messages[20]);
         b.append(inKeyBlk);
         b.append(messages[95]);
         b.append(outOptDatBlks);
         b.append("\n");

         String dbgMsg = b.toString();
         debug.text(Debug.TYPE_FINEST, component, messages[53], dbgMsg);
      }

      try
      {
         // The listing call. It writes identifiers into outOptDataBlockNames and sizes into
         // outOptDataBlockSizes in place. An IllegalArgumentException is rethrown as a
         // RuntimeException.
         this.keyManager.CSNBT31RJ(returnCode,
                                   reasonCode,
                                   exitDataLength,
                                   exitData,
                                   ruleArrayCount,
                                   ruleArray,
                                   outKeyBlkByteCount,
                                   this.keyBlockBytes,
                                   optDataBlockName,
                                   outNumOptDataBlocks,
                                   outOptDataBlockNames,
                                   outOptDataBlockSizes,
                                   outBufferLength,
                                   outBuffer);
      }
      catch (IllegalArgumentException e)
      {
         if (debug != null)
         {
            debug.exception(Debug.TYPE_PUBLIC, component, messages[53], e);
         }
         throw new RuntimeException(messages[16] + e);
      }

      if (debug != null)
      {
         debug.text(Debug.TYPE_FINE, component, messages[53],
         messages[52] + returnCode.getValue() + messages[123] + reasonCode.getValue());
      }

      if (null != debug)
      {
         String exitDataStr = messages[92];
         if (null != exitData)
         {
            exitDataStr = converter.encodeBuffer(exitData);
         }

         String outOptDatBlks = "";
         StringBuilder b = new StringBuilder();
         i = -1;
         try
         {
            for (i = 0; i < this.numOptDataBlocks; i++)
            {
               byte[] id = new byte[2];
               id[0] = outOptDataBlockNames[i][0];
               id[1] = outOptDataBlockNames[i][1];

               b.append(messages[86]);
               b.append(messages[77]);
               b.append(ByteStringCodec.decodeBytes(id));
               b.append(messages[3]);
               b.append((int) outOptDataBlockSizes[i] + "");
            }
         }
         catch (Exception e)
         {
            if (debug != null)
            {
               RuntimeException re = new RuntimeException(messages[106]
               + i,
               e);
               debug.exception(Debug.TYPE_PUBLIC, component, messages[53], re);
            }
         }
         outOptDatBlks = b.toString();

         b = new StringBuilder();
         b.append(messages[2]);
         b.append(returnCode.getValue());
         b.append(messages[75]);
         b.append(reasonCode.getValue());
         b.append(messages[98]);
         b.append(exitDataLength.getValue());
         b.append(messages[14]);
         b.append(exitDataStr);
         b.append(messages[74]);
         b.append(outNumOptDataBlocks.getValue());
         b.append(messages[49]);
         b.append(outOptDatBlks);
         b.append("\n");

         String dbgMsg = b.toString();
         debug.text(Debug.TYPE_FINEST, component, messages[53], dbgMsg);
      }

      // A nonzero return code throws before the fields are touched, so optDataValues and
      // optDataSizes keep the arrays that getOptDataBlocks just allocated.
      if (0 != returnCode.getValue())
      {
         JCECCARuntimeException e = new JCECCARuntimeException(1,
         messages[36],
         messages[7] + returnCode.getValue() + messages[72]
         + reasonCode.getValue(),
         returnCode.getValue(),
         reasonCode.getValue());

         if (debug != null)
         {
            debug.exception(Debug.TYPE_PUBLIC, component, messages[53], e);
            debug.exit(Debug.TYPE_PUBLIC, component, messages[53]);
         }
         throw e;
      }

      // Reallocates both arrays at the constructor's count. Entries are filled strictly by index,
      // so index i in both arrays describes the same block.
      this.optDataValues = new String[this.numOptDataBlocks];
      this.optDataSizes = new int[this.numOptDataBlocks];

      i = -1;
      try
      {
         // i is kept outside the loop so the error message can name the slot whose identifier
         // failed to decode.
         for (i = 0; i < this.numOptDataBlocks; i++)
         {
            this.optDataValues[i] =
            ByteStringCodec.decodeBytes(outOptDataBlockNames[i]);
            // Widens the unsigned 16-bit size. For example, a char value of 20 becomes the int 20
            // passed later to createOptDataBlock.
            this.optDataSizes[i] = (int) outOptDataBlockSizes[i];
         }
      }
      catch (Exception e)
      {
         RuntimeException re = new RuntimeException(messages[21] + i
         + messages[79], e);
         if (debug != null)
         {
            debug.exception(Debug.TYPE_FINER, component, messages[53], re);
         }
         throw re;
      }

      if (null != debug)
      {
         debug.exit(Debug.TYPE_PUBLIC, component, messages[53]);
      }

      // Returns the constructor's count, not the value the native call may have written into
      // outNumOptDataBlocks.
      return this.numOptDataBlocks;
   }

   /**
    * Builds one optional block object from its identifier and the size reported by the listing
    * call. A size of 4 returns at once with empty data and no native call; any other size fetches
    * the block's data from the hardware.
    */
   private TR31OptionalDataBlock createOptDataBlock(String optionalDataID,
                                                    int numBytes)
   {
      TR31OptionalDataBlock tkob = null;

      /* A block of this size is created without data */
      if (4 == numBytes)
      {
         if (debug != null)
         {
            debug.entry(Debug.TYPE_PUBLIC, component, messages[8], optionalDataID, Integer.valueOf(numBytes));
         }

         tkob = new TR31OptionalDataBlock(optionalDataID, "");

         if (debug != null)
         {
            debug.exit(Debug.TYPE_PUBLIC, component, messages[71], tkob);
         }
         return tkob;
      }

      if (debug != null)
      {
         debug.entry(Debug.TYPE_PUBLIC, component, messages[84], optionalDataID, Integer.valueOf(numBytes));
      }

      Base64Encoder converter = null;
      if (null != debug)
      {
         converter = new Base64Encoder();
      }

      hikmNativeInteger returnCode = new hikmNativeInteger(0);
      hikmNativeInteger reasonCode = new hikmNativeInteger(0);
      byte[] exitData = new byte[0];
      hikmNativeInteger exitDataLength = new hikmNativeInteger(0);
      hikmNativeInteger inKeyBlockLength = new hikmNativeInteger(
      this.keyBlockLength);

/* I/O variables */

      hikmNativeInteger ruleArrayCount = new hikmNativeInteger(1);

      /* Rule array count; always one. */

      byte[] ruleArray = ByteStringCodec.encodeString(
      messages[43]);

/* optionalDataID is the optional data identifier */

      hikmNativeInteger optDataBlockOutLengthBytes = new hikmNativeInteger(
      numBytes * 4);

      // The output area is four times the reported size; for example, a size of 10 gives a 40-byte
      // buffer. The holder above starts at the same value and is overwritten with the number of
      // bytes actually returned.
      byte[] optDataBlockOut = new byte[numBytes * 4];

      // The identifier string is encoded back to bytes so the native call can find the matching
      // block within keyBlockBytes.
      byte[] optDataBlockName = ByteStringCodec
      .encodeString(optionalDataID);

      // Empty placeholders fill the listing parameters, which this call does not use because it
      // asks for one named block's data.
      byte[][] unusedBytes = new byte[0][0];
      char[] unusedBooleanBytes = new char[0];
      hikmNativeInteger unusedInt = new hikmNativeInteger(0);

      if (null != debug)
      {
         String ruleArrayStr = converter.encodeBuffer(ruleArray);
         String inKeyBlk = converter.encodeBuffer(this.keyBlockBytes);
         String optDataDbgTxt = converter.encodeBuffer(optDataBlockName);
         
         StringBuilder b = new StringBuilder();
         b.append(messages[28]);
         b.append(returnCode.getValue());
         b.append(messages[17]);
         b.append(reasonCode.getValue());
         b.append(messages[112]);
         b.append(ruleArrayCount.getValue());
         b.append(messages[78]);
         b.append(ruleArrayStr);
         b.append(messages[26]);
         b.append(inKeyBlockLength.getValue());
         b.append(messages[69]);
         b.append(inKeyBlk);
         b.append(messages[88]);
         b.append(optDataBlockOutLengthBytes.getValue());
         b.append(messages[97]);
         b.append(optDataDbgTxt);
         b.append("\n");

         String dbgMsg = b.toString();
         debug.text(Debug.TYPE_FINEST, component, messages[45], dbgMsg);
      }

      try
      {
         // Fetches the data for the single named block into optDataBlockOut and updates
         // optDataBlockOutLengthBytes to the returned length. An IllegalArgumentException is
         // rethrown as a RuntimeException.
         this.keyManager.CSNBT31RJ(returnCode,
                                   reasonCode,
                                   exitDataLength,
                                   exitData,
                                   ruleArrayCount,
                                   ruleArray,
                                   inKeyBlockLength,
                                   this.keyBlockBytes,
                                   optDataBlockName,
                                   unusedInt,
                                   unusedBytes,
                                   unusedBooleanBytes,
                                   optDataBlockOutLengthBytes,
                                   optDataBlockOut);
      }
      catch (IllegalArgumentException e)
      {
         if (debug != null)
         {
            debug.exception(Debug.TYPE_PUBLIC, component, messages[11], e);
         }
         throw new RuntimeException(messages[50] + e);
      }

      if (debug != null)
      {
         debug.text(Debug.TYPE_FINE, component, messages[15],
         messages[122] + returnCode.getValue() + messages[113] + reasonCode.getValue());
      }

      if (null != debug)
      {
         String optDataNameStr = converter.encodeBuffer(optDataBlockName);
         String optDataBytesStr = converter.encodeBuffer(optDataBlockOut);

         StringBuilder b = new StringBuilder();
         b.append(messages[67]);
         b.append(returnCode.getValue());
         b.append(messages[42]);
         b.append(reasonCode.getValue());
         b.append(messages[94]);
         b.append(inKeyBlockLength.getValue());
         b.append(messages[105]);
         b.append(optDataNameStr);
         b.append(messages[115]);
         b.append(optDataBlockOutLengthBytes.getValue());
         b.append(messages[46]);
         b.append(optDataBytesStr);
         b.append("\n");

         String dbgMsg = b.toString();
         debug.text(Debug.TYPE_FINEST, component, messages[15], dbgMsg);
      }

      // A nonzero return code throws JCECCARuntimeException. getOptDataBlocks catches it and
      // rethrows it wrapped with the block's index, identifier and size.
      if (0 != returnCode.getValue())
      {
         JCECCARuntimeException e = new JCECCARuntimeException(1,
         messages[62],
         messages[114] + returnCode.getValue() + messages[66]
         + reasonCode.getValue(),
         returnCode.getValue(),
         reasonCode.getValue());

         if (debug != null)
         {
            debug.exception(Debug.TYPE_PUBLIC, component, messages[15], e);
            debug.exit(Debug.TYPE_PUBLIC, component, messages[15]);
         }
         throw e;
      }

/* Copy the returned optional data bytes */

      int outOptdatblklen = optDataBlockOutLengthBytes.getValue();
      // Only the returned length is copied, so any unused tail of the oversized buffer is dropped.
      // For example, if 40 bytes were allocated and 12 came back, the data string is built from
      // those 12 bytes.
      byte[] outOptDataBlockBytes = new byte[outOptdatblklen];
      for (int i = 0; i < outOptdatblklen; i++)
      {
         outOptDataBlockBytes[i] = optDataBlockOut[i];
      }

/* Create the TR31 optional data block */

      String odi = ByteStringCodec.decodeBytes(optDataBlockName);

      // Both the identifier and the data are decoded to strings through ByteStringCodec. The
      // identifier is decoded from the bytes passed to the native call, not taken from the
      // optionalDataID argument directly.
      tkob = new TR31OptionalDataBlock(odi,
                                       ByteStringCodec.decodeBytes(
      outOptDataBlockBytes));

      if (debug != null)
      {
         debug.exit(Debug.TYPE_PUBLIC, component, messages[118]);
      }
      return tkob;
   }

   /**
    * Renders every header field, each on its own line, and then each optional block. When optional
    * blocks exist and have not been loaded yet, this triggers the native calls through
    * getOptDataBlocks.
    */
   @Override
   public String toString()
   {
      // Loads lazily only when blocks exist and none are cached. If the load fails, its exception
      // propagates out of toString.
      if ((0 < this.numOptDataBlocks) && (null == this.optDataBlockObjects))
      {
         getOptDataBlocks();
      }

      String newLine = "\n";
      String indent = messages[73];

      StringBuilder sb = null;

      // A larger starting capacity when optional blocks will be appended, to reduce buffer growth.
      if (0 < this.numOptDataBlocks)
      {
         sb = new StringBuilder(1024);
      }
      else
      {
         sb = new StringBuilder(512);
      }

      sb.append(messages[93]);
      sb.append(newLine);

      sb.append(indent);
      sb.append(messages[80]);
      sb.append(getKeyBlockVersion());
      sb.append(newLine);

      sb.append(indent);
      sb.append(messages[33]);
      sb.append(getKeyBlockLength());
      sb.append(newLine);

      sb.append(indent);
      sb.append(messages[87]);
      sb.append(getKeyUsage());
      sb.append(messages[22]);

      sb.append(getKeyUsageAsString());

      sb.append(messages[68]);
      sb.append(newLine);

      sb.append(indent);
      sb.append(messages[81]);
      sb.append(getKeyAlgorithm());
      sb.append(messages[29]);
      sb.append(getKeyAlgorithmAsString());
      sb.append(messages[51]);
      sb.append(newLine);

      sb.append(indent);
      sb.append(messages[54]);
      sb.append(getKeyMode());
      sb.append(messages[30]);
      sb.append(getKeyModeAsString());
      sb.append(messages[51]);
      sb.append(newLine);

      sb.append(indent);
      sb.append(messages[40]);
      sb.append(getKeyVersion());
      sb.append(newLine);

      sb.append(indent);
      sb.append(messages[0]);
      sb.append(getKeyExportability());
      sb.append(messages[30]);
      sb.append(getKeyExportabilityAsString());
      sb.append(messages[51]);
      sb.append(newLine);

      sb.append(indent);
      sb.append(messages[117]);
      sb.append(getNumOptDataBlocks());

      // Each optional block starts on a new line and is rendered with toString(2). The loop
      // depends on optDataBlockObjects having been filled above whenever the count is positive.
      for (int i = 0; i < this.numOptDataBlocks; i++)
      {
         sb.append(newLine);
         sb.append(this.optDataBlockObjects[i].toString(2));
      }

      return sb.toString();
   }

}
