/*
 * Works out which cryptographic hardware and service features are available and keeps each answer
 * in a static flag, read through static getters that return false until a constructor run sets
 * them. A constructor run fills the flags. On an ASCII platform it first sets every flag except
 * the five SHA jit ones to true. When strict charsets apply, it gets card information from hikm,
 * runs three rule-based queries through runHikmRequest, and compares the level string in ICSFlevel
 * against hexadecimal thresholds. Because all state is static, each construction overwrites the
 * flags every caller sees. The static initializer must finish first, since it builds
 * encodedStrings, debug, className and hikm, and every method reads them.
 */
package com.ibm.crypto.hdwrCCA.provider;

import com.ibm.misc.Debug;

final class HardwareCapabilities {
    /**
     * Set once in the static initializer and passed as the class identifier to every debug call.
     */
    private static String className;
    /**
     * Comes from Debug.getInstance in the static initializer. Every method tests it for null
     * before tracing, so a null value turns off all trace output and all building of trace-only
     * strings.
     */
    private static Debug debug;
    private static boolean IsPCICAPresent = false;
    private static boolean IsPCIXCCPresent = false;
    private static boolean IsPCICCPresent = false;
    private static boolean IsCryptoAssistPresent = false;
    private static boolean IsDESCryptoAssistPresent = false;
    private static boolean Is3DESCryptoAssistPresent = false;
    private static boolean IsICSFPresent = false;
    private static boolean IsSHACryptoAssistPresent = false;
    private static boolean Is4096RNGLSupported = false;
    /**
     * In strict-charset mode this holds the eight bytes handed back in ICSFinfo, decoded with
     * ByteStringCodec.nativeCharset. isLevelAtLeast reads characters 3 to 6 of it, so it must be
     * at least seven characters long by the time that comparison runs.
     */
    private static String ICSFlevel = "";
    private static boolean IsSHA256CryptoAssistPresent = false;
    private static boolean IsSHA512CryptoAssistPresent = false;
    private static boolean IsSHA1jitOptimzationAvailable = false;
    private static boolean IsSHA224jitOptimzationAvailable = false;
    private static boolean IsSHA256jitOptimzationAvailable = false;
    private static boolean IsSHA384jitOptimzationAvailable = false;
    private static boolean IsSHA512jitOptimzationAvailable = false;
    private static boolean IsAES128CryptoAssistPresent = false;
    private static boolean IsAES192CryptoAssistPresent = false;
    private static boolean IsAES256CryptoAssistPresent = false;
    private static boolean IsHCR77A1OrLaterPresent = false;
    private static boolean IsHCR7790OrLaterPresent = false;
    private static boolean IsHCR7780OrLaterPresent = false;
    private static boolean IsHCR7770OrLaterPresent = false;
    private static boolean IsHCR7751OrLaterPresent = false;
    private static boolean Is64Bit = false;
    private static boolean IsEnhancedWrappingPresent = false;
    private static boolean IsOfbCfbGcmSupported = false;
    private static boolean IsInternalECCKeysSupported = false;
    private static boolean IsECCDiffieHellmanSupported = false;
    /**
     * A single instance, created in the static initializer and shared by the constructor (card
     * information) and runHikmRequest (the CSFIQF query).
     */
    private static HIKM hikm;
    /**
     * Only created by the constructor when debug is non-null, and before any check runs.
     * runHikmRequest uses it only inside its debug branches, so it is never touched while tracing
     * is off.
     */
    private static Base64Encoder encoder = null;

    static
    {
        // Decodes the string table: two blocks of length-prefixed chunks, each XOR-masked with its own key.
        String[] strings = new String[165];
        int count = 0;
        String data = "\010(\012\012\016H%\025\021)\012\010X |3\033K9n\020|1\032O?bC:!\006F(\177X|)\001^(i\015=,Oo\016XC7%\026Ymz\0158`*i\016;'5&\011C(6+9,\003G,uC=2\012\0128u\020)0\037E?o\0068n\026;%\033c>/Sev=d\012W0)0\037E?o\0068\020;%\033c>R \017\006?X(h\006244?/\002\004$y\016r#\035S=o\014r(\013]?X \035n\037X\"m\0128%\035\004\005z\02187\016X(X\002,!\015C!r\0275%\034\024|h\012D%z\015?%\013\012:i\002,0\006D*2\003%%\034\010\013\022.z\000O+\030\021p`,z\014X%|0\035O>~\015(zO\025p`\012D%z\015?%\013\012:i\002,0\006D*!C\027\025\003<lmS \016wX\022};\014.`\003K9~\021f`F\010(\012\012\004X0\032`\003O;~\017|)\034\012#t\027|!OB(c\0028%\014C z\017|.\032G/~\021g`\003O;~\017|4\016A(uC=3OD\"oC.%\016I%~\007\027;%\033c>T\005>\003\011H\012x\016\0175\037Z\"i\0279$\026p`*i\016;'5&\011C(6+9,\003G,uY|\021;%\033c>K \025\003.z?~\0209.\033\017o\004*ymt\015|\003?k\016]Y| \0375\035X(u\027|\011,y\013;\01796\012Fmz\020|!OD8v\00192U\012\010\025\003<l\036OQ|\024p`'i\037,T\035qOE?;\017=4\012Xw;\022\035\005<\007|\"Q|/\001\012\016K\"\037\006U\012+\030%\011K8w\027|7\035K=k\0122'OG(o\0133$OL\"iC5.\033O?u\0020`\004O4hY|\025?(\012I&T\005>\003\011H\012x\016\0175\037Z\"i\027\023\010!\035M(oC\025\003<lmw\006*%\003\020m\020\037\023)c\034]C7%\026]\"i\007f`\021p`.o\0366RerOi\035Z \032zO\026p`\013K9zC35\033Z8oC0%\001M9sY|\020\017\010.\007|;\0142`,z\014X%f`\";%\033c>H+\035sW\036'r\027\0230\033C a\002()\000D\014m\0025,\016H!~\012p`Y\036`y\012(zO\010jtBH$oY|\017p`\035O,h\0142`\014E)~Y|\036;%\033c>Z&\017qV\030\016i\032,4\000k>h\012/4?X(h\00624\017p`<b\0146QntO`\004OY|\025?(\012I&^\0154!\001I(\1774.!\037Z$u\004\017p`<b\0146QivO`\004OY|\016.5\001b$p\016\016%\036_(h\027\024p`\035_!~C=2\035K4;\00035\001^w;\021p`<b\0146QivOi\035Z \032zO\027\025\003<lmS \016wX\023};\014.`\003K9~\021f`\016.5\001b$p\016\016%\036_(h\027D\025.\033O?u\0020`*i\016;\01099\034\012,u\007|\005,im_\012:&\006O`S\0060,\002K#;\002.%OY8k\02332\033O)7C\031\003,\012>o\002(5\034\020m\024\024!\035N:z\0219\003\016Z,y\0120)\033C(h\015p`<b\0146R|\012&~w;\032;%\033c>S \016wX\022}T\021\020!\033O?K\02193\012D9\027\025\003<lmS \016wXk|;\014.`\003K9~\021f`\024p`'i\037,TdpOE?;\017=4\012Xw;\037\010!\035M(oC\025\003<lmw\006*%\003\012,hC=`\001_ y\006.zO\017p`\035O,h\0142`\014E)~Y|\03253&D9~\0212!\003o\016X(99\034y8k\02332\033O)H\010(\012\012\016H%\025\021)\012>o\002(5\034\012<n\006.9OL,r\0179$T\012\002]!p`,l\017;\0022$Om\016VC1/\013O>;\002.%OD\"oC/5\037Z\"i\0279$\022\035\005<\007|)[|/\001\012\016K\"\037\006U\012\027\025\003<lmS \016wX\037|;\014.`\003K9~\021f`\025?(\012I&^\0154!\001I(\1774.!\037Z$u\004\021p`?i\004X\"|0\035O>~\015(zO\022\017\010.\007\177.U|/\001\012\016K\"\037\006U\012\032\017\010.\007\177.U|\012&~mt\023()\002C7z\0275/\001\020m\004kwV\032\033;%\033c>H+\035\003\035S=o\014\0353\034C>o3.%\034O#o\021p`.o\0366RnxOi\035Z \032zO\";%\033c>H+\035rZ\034'r\027\0230\033C a\002()\000D\014m\0025,\016H!~\014;%\033c\016H%0%\031O!\005\017\010.\007|\017p`<b\0146R|\003?k\016]Y|\007\017\010.\007x*Q\034;%\033c>^\0154!\001I(\1774.!\037Z$u\004\0142\012Y(u\027V\010(\012\012\010X |3\033K9n\020|2\012^8i\0159$OH4; \017\006&{\013;\012/`\001E9;\002|.\032G/~\021g`\006D9~\0212!\003\012\010X |+\012S>;\002.%OD\"oC/5\037Z\"i\0279$\030|h\000X$|\0122!\003\012\010X!|7\035K=k\0122'F\032|h\032D&u\014+.O]?z\023,)\001Mmv\006((\000Nd\017p`\013K9zC0%\001M9sY|\010\017\024.~\010X |\032;%\033c>S \016wX\035}T\021\020!\033O?K\02193\012D9\021p`<b\0146VmrOi\035Z \032zO\032hpV\034`y\032(%Ox\003\\/|3\032Z=t\021(%\013\020m\024?(\012I&R\015(%\035D,w&\037\003$O4h\032;%\033c>S \016wX\037|T\021\020!\033O?K\02193\012D9-\025.\033O?u\0020`*i\016;\01099\034\012,i\006|3\032Z=t\021(%\013\006m^ \037`\034^,o\026/zO\034\037\023)c\034]C:!\006F(\177O|2\012^8i\015|#\000N(!C\03353*i\016_\012:&\006O\005~\0170-\016D\036n\023,/\035^(\177\022\035\005<\007\177.U|/\001\012\016K\"\037\006U\012\024|h\012D%z\015?%\013\012:i\002,0\006D*24\023\006-\006mX%\036`\016D);$\037\015OG\"\177\006/`\016X(;\020)0\037E?o\0068lOY9z\027)3OF(m\0060zO\032\017\010.\007x*Q|\012&~mt\023()\002C7z\0275/\001\020m\004(2\032O\021p`.o\0366QivOi\035Z \032zO\016\025\003<lmk\02193\012D9!C\021p`\000_9k\026(`\015_+}\006.zO\004kwW\032\024p`\035_!~C=2\035K4;\00035\001^w;\017p`\035O,h\0142`\014E)~Y|\012;%\033c>-W\036)\033\024\024!\035N:z\0219\003\016Z,y\0120)\033C(h\016\025\003<lmk\02193\012D9!C\032;%\033c>S \016wX\023}T\021\020!\033O?K\02193\012D9\032\017\010.\007~#W|\012&~mt\023()\002C7z\0275/\001\020m\010\013\022.z`^-\024\017p`\000_9k\026(`\013K9zY|\036;%\033c>H+\035u^\030\016i\032,4\000k>h\012/4?X(h\00624\032\017\010.\007\177)W|\012&~mt\023()\002C7z\0275/\001\020m\007\017\010.\007\177)W\007\017\010.\007~#W\034\023\006-\006mX%\036`\016D);$\037\015OY8k\02332\033O)!C\024\0375\035X(u\027|\011,y\013;\01796\012Fw;\021;%\033c>K \025\003,z?~\0209.\033\016p`&i\036]C0%\031O!!C\033\035&\033O?; \017\006&{\013!C.%\033_?uC?/\013Ow;\022;%\033c>K \025\030,i\035i\006/%\001^\005:!\003Y(\024p`'i\037,TepOE?;\017=4\012Xw;\017p`\035O,h\0142`\014E)~Y|\022\017\010.\007x*Q|/\001\012\016K\"\037\006U\012\033;%\033c>_&\017\003\035S=o\014\0353\034C>o3.%\034O#o\032|h\032D&u\014+.O]?z\023,)\001Mmv\006((\000NdI\010(\012\012\016H%\025\021)\012:i\002,0\006D*;\01694\007E);\022)%\035Sm}\0025,\012Nv;\0062(\016D.~\007|7\035K=k\0122'OC>;\01534OZ?~\0209.\033\016\030\005<\012\"uC\037\020.i\013!C\022p`[\032t-N>9\033OmI-\033\014U\012\036\031\003,\012\011r\005:)\012\007\005~\0170-\016Dmh\026,0\000X9~\007f`\021p`?i\004X |0\035O>~\015(zO\030;%\033c>X\021%0\033E\014h\02053\033z?~\0209.\033\004kw.\033\004kwX\032\015p`+o\036; \014\001,lw;\034;%\033c>('\031\023,X4k\0273\001\034Y$h\027\0142\012Y(u\027\017p`\013K9zC0%\001M9sY|\036;%\033c>H+\035rZ\034\016i\032,4\000k>h\012/4?X(h\00624\004kwZ\033\033\031.\007K#x\0068`\030X,k\0235.\010\012=i\006/%\001^w;\017\014\003&i\014;\023.%\034O#oY|\025p`\011E?;\006$4\012X#z\017|+\012S>!C\03353*i\016_\012:&\006O\005~\0170-\016D\036n\023,/\035^(\177\025?(\012I&T\005>\003\011H\012x\016\0175\037Z\"i\027 ;%\033c>H+\035q\005C9T\023()\002P,o\0123..\\,r\017=\"\003O\025p`\006D9~\0212!\003\012\010X |+\012S>!C\0074$\030X\016X\"\036;%\033c>Z&\017q]\022\016i\032,4\000k>h\012/4?X(h\00624\024p`'i\037,TkpOE?;\017=4\012Xw;\010\013\022.z`^ \036\017p`<b\0146VmrO`\004OY|\024?(\012I&R\015(%\035D,w&\037\003$O4h\016p`\\n\010HC\037\020.i\013!C\014\025\003<lmw\006*%\003\020m\";%\033c>H+\035r]\036'r\027\0230\033C a\002()\000D\014m\0025,\016H!~\01653#O;~\017\0354#O,h\027\032;%\033c>S \016wXk|T\021\020!\033O?K\02193\012D9\020\014\003&r\016XC,2\012Y(u\027f`\017p`<b\0146PdtO`\004OY|\03253&D9~\0212!\003o\016X(99\034y8k\02332\033O)\017p` l\0174 \032\002@m\016VY|1?/\002\004$y\016r#\035S=o\014r(\013]?X \035n\037X\"m\0128%\035\004=i\01224,K=z\0015,\006^$~\020\034\036%\011E?~C\037\023)c\034]Y|2\012^8i\015|#\000N(!C\030|h\000X$|\0122!\003\012\010X!|7\035K=k\0122'F\01653#O;~\017\0354#O,h\027\036;%\033c>Z&\017rZ\034\016i\032,4\000k>h\012/4?X(h\00624\024p`'i\037,TiqOE?;\017=4\012Xw;\016p`\035_!~C=2\035K4!C\035\025.\033O?u\0020`*i\016;\01099\034\012>n\023,/\035^(\177Y|\";%\033c>H+\035u^\030'r\027\0230\033C a\002()\000D\014m\0025,\016H!~\017\037\020.i\013;\023.%\034O#oY|\017\014\003&i\016;\023.%\034O#oY|\007\017\010.\007\177.U\022p`?i\004C \037`\037X(h\00624U\012\010\013\022.z`^-\024\034\037\023)c\034]C:!\006F(\177O|2\012^8i\015|#\000N(!C \025\002\"`\016^ \037\001OB,i\007+!\035Omx\002,!\015C!r\0275%\034\020\030\017\010.\007|;)\025\024OE=o\0121)\025K9r\0142zO";
        int dataLength = data.length();
        // This is the length of the first chunk (the char ']' has value 93). The length of every
        // later chunk is read from the character that follows the previous chunk.
        char chunkLength = ']';
        // Starting at -1 lets the pos++ at the top of the loop land on index 0 for the first
        // chunk. On later passes the same increment steps over the length character that pos was
        // left on.
        int pos = -1;
        // The per-chunk key is combined with a position-dependent mask. The first block uses 125
        // and the second block uses 96.
        int key = 125;
        boolean lastBlock = false;
        while (true)
        {
            pos++;
            // Copies exactly chunkLength characters starting at pos. A length character that
            // points past the end of data would raise StringIndexOutOfBoundsException here.
            char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
            int j = 0;
            do
            {
                int mask;
                // The mask repeats every seven characters within a chunk and restarts at position
                // 0 for each new chunk. For example, j = 8 gives 8 % 7 = 1, so mask 61 is used.
                switch (j % 7)
                {
                    case 0:
                        mask = 33;
                        break;
                    case 1:
                        mask = 61;
                        break;
                    case 2:
                        mask = 18;
                        break;
                    case 3:
                        mask = 87;
                        break;
                    case 4:
                        mask = 48;
                        break;
                    case 5:
                        mask = 102;
                        break;
                    default:
                        mask = 30;
                }
                // The value XORed in is key ^ mask, not the mask alone. For the first character of
                // a first-block chunk that is 125 ^ 33 = 92.
                chars[j] = (char) (chars[j] ^ (key ^ mask));
                j++;
            } while (j < chars.length);
            // Results are stored in the order the chunks are read, and interned so that equal
            // texts share one instance.
            strings[count++] = new String(chars).intern();
            // Moves pos to the character just after the chunk. If that character is still inside
            // data, it gives the next chunk length, and the loop's pos++ skips over it.
            if ((pos += chunkLength) < dataLength)
            {
                chunkLength = data.charAt(pos);
                continue;
            }
            // The second exhaustion of data ends the loop. The first exhaustion instead switches
            // to the second block below and keeps filling the same array at the current count.
            if (lastBlock)
                break;
            data = "\026\0173g}C=\003\027\010\036!qpN=\023jE\000`&\0213}\036V$c\014{}";
            dataLength = data.length();
            // The second block starts with an 8-character chunk ('\b' is 8) and uses key 96. It
            // follows the same length-prefix rule as the first block.
            chunkLength = '\b';
            pos = -1;
            key = 96;
            lastBlock = true;
        }
        // Assigning the final field here, after the loop, means the table is complete before any
        // other static member or the constructor can index it.
        encodedStrings = strings;
        debug = Debug.getInstance(strings[131]);
        className = strings[3];
        // Created after debug and className, so that any tracing done while HIKM is set up can
        // already rely on them.
        hikm = new HIKM();
    }
    private static final String encodedStrings[];

    public HardwareCapabilities()
    {
        // This preset only turns flags on. The strict-charset checks below can then clear some of
        // them on failure. Where a check finds a version it does not act on, the preset value
        // stays.
        if(ByteStringCodec.isAsciiPlatform()) {
            IsPCICAPresent = true;
            IsPCIXCCPresent = true;
            IsPCICCPresent = true;
            IsCryptoAssistPresent = true;
            IsDESCryptoAssistPresent = true;
            Is3DESCryptoAssistPresent = true;
            IsICSFPresent = true;
            IsSHACryptoAssistPresent = true;
            Is4096RNGLSupported = true;
            ICSFlevel = "";
            IsSHA256CryptoAssistPresent = true;
            IsSHA512CryptoAssistPresent = true;
            IsAES128CryptoAssistPresent = true;
            IsAES192CryptoAssistPresent = true;
            IsAES256CryptoAssistPresent = true;
            IsHCR77A1OrLaterPresent = true;
            IsHCR7790OrLaterPresent = true;
            IsHCR7780OrLaterPresent = true;
            IsHCR7770OrLaterPresent = true;
            IsHCR7751OrLaterPresent = true;
            Is64Bit = true;
            IsEnhancedWrappingPresent = true;
            IsOfbCfbGcmSupported = true;
            IsInternalECCKeysSupported = true;
            IsECCDiffieHellmanSupported = true;
        }

        // Passed to hikm.SetupCardInformation and later decoded into ICSFlevel, both only when
        // strict charsets apply. Otherwise the buffer is never passed or read.
        byte[] ICSFinfo = new byte[8];
        long debugLevel = Debug.TYPE_PUBLIC;

        // The encoder is created here, before any check that calls runHikmRequest, because the
        // debug branches there encode buffers with it.
        if (debug != null)
        {
            debug.entry(debugLevel, className, encodedStrings[89]);
            encoder = new Base64Encoder();
        }
        // Card information is requested before the three capability checks and before ICSFinfo is
        // decoded. The decode and level comparisons further down depend on the contents of
        // ICSFinfo after this call.
        if(ByteStringCodec.isStrictCharsets()) {
            hikm.SetupCardInformation(this, ICSFinfo);
        }

        if(ByteStringCodec.isStrictCharsets()) {
            // Each of the next three checks catches its own query failure and only adjusts its own
            // flags. A failed query therefore does not stop the later checks or the constructor.
            checkEnhancedWrapping();
        }

        if(ByteStringCodec.isStrictCharsets()) {
            checkOfbCfbGcmSupport();
        }

        if(ByteStringCodec.isStrictCharsets()) {
            checkInternalECCKeys();
        }


        if(ByteStringCodec.isStrictCharsets()) {
            // The level flags are derived only from this decoded string, and each is computed on
            // its own. A level that parses below all thresholds clears all five flags, even ones
            // the ASCII preset had set.
            ICSFlevel = new String(ICSFinfo, ByteStringCodec.nativeCharset);

            IsHCR7751OrLaterPresent = isLevelAtLeast(encodedStrings[123]);
            IsHCR7770OrLaterPresent = isLevelAtLeast(encodedStrings[118]);
            IsHCR7780OrLaterPresent = isLevelAtLeast(encodedStrings[85]);
            IsHCR7790OrLaterPresent = isLevelAtLeast(encodedStrings[55]);
            IsHCR77A1OrLaterPresent = isLevelAtLeast(encodedStrings[117]);

        }
        // The SHA jit flags are recomputed on every construction, whatever the platform or charset
        // mode, by asking AbstractFullHardwareSHA about each algorithm name from the table.
        IsSHA1jitOptimzationAvailable = AbstractFullHardwareSHA.isSupportedByHardware(encodedStrings[60]);
        IsSHA224jitOptimzationAvailable = AbstractFullHardwareSHA.isSupportedByHardware(encodedStrings[97]);
        IsSHA256jitOptimzationAvailable = AbstractFullHardwareSHA.isSupportedByHardware(encodedStrings[157]);
        IsSHA384jitOptimzationAvailable = AbstractFullHardwareSHA.isSupportedByHardware(encodedStrings[98]);
        IsSHA512jitOptimzationAvailable = AbstractFullHardwareSHA.isSupportedByHardware(encodedStrings[62]);

        if (debug != null)
        {
            // Built only while tracing. Each getter call inside it also emits its own exit trace,
            // so one summary produces about thirty extra trace records.
            String features =
                            encodedStrings[90] + getIsICSFPresent() +
                            encodedStrings[102] + getICSFlevel() +
                            encodedStrings[7] + getIsCryptoAssistPresent() +
                            encodedStrings[119] + getIsDESCryptoAssistPresent() +
                            encodedStrings[137] + getIs3DESCryptoAssistPresent() +
                            encodedStrings[61] + getIsSHACryptoAssistPresent() +
                            encodedStrings[113] + getIs4096RNGLSupported() +
                            encodedStrings[52] + getIsPCICAPresent() +
                            encodedStrings[115] + getIsPCICCPresent() +
                            encodedStrings[158] + getIsPCIXCCPresent() +
                            encodedStrings[36] + getIsSHA256CryptoAssistPresent() +
                            encodedStrings[70] + getIsSHA512CryptoAssistPresent() +
                            encodedStrings[41] + getIsSHA1jitOptimzationAvailable() +
                            encodedStrings[31] + getIsSHA224jitOptimzationAvailable() +
                            encodedStrings[33] + getIsSHA256jitOptimzationAvailable() +
                            encodedStrings[143] + getIsSHA384jitOptimzationAvailable() +
                            encodedStrings[135] + getIsSHA512jitOptimzationAvailable() +
                            encodedStrings[57] + getIsAES128CryptoAssistPresent() +
                            encodedStrings[23] + getIsAES192CryptoAssistPresent() +
                            encodedStrings[82] + getIsAES256CryptoAssistPresent() +
                            encodedStrings[17] + getIsHCR77A1OrLaterPresent() +
                            encodedStrings[106] + getIsHCR7790OrLaterPresent() +
                            encodedStrings[44] + getIsHCR7780OrLaterPresent() +
                            encodedStrings[133] + getIsHCR7770OrLaterPresent() +
                            encodedStrings[151] + getIsHCR7751OrLaterPresent() +
                            encodedStrings[27] + getIs64Bit() +
                            encodedStrings[8] + getIsEnhancedWrappingPresent() +
                            encodedStrings[145] + getIsOfbCfbGcmSupported() +
                            encodedStrings[130] + isInternalECCKeysSupported() +
                            encodedStrings[12] + isECCDiffieHellmanSupported();
             debug.text(Debug.TYPE_FINE, className, encodedStrings[40], features);
        }

        // Reads a system property, with a fallback default when it is unset, and compares it
        // case-insensitively against two accepted values. A match prints a feature report to
        // standard output, regardless of whether debug tracing is on.
        String property = System.getProperty(encodedStrings[146], encodedStrings[105]);
        if (property.compareToIgnoreCase(encodedStrings[81]) == 0
            || property.compareToIgnoreCase(encodedStrings[5]) == 0)
        {
            System.out.println(encodedStrings[161]);
            System.out.println(encodedStrings[83] + getIsICSFPresent());
            System.out.println(encodedStrings[138] + getICSFlevel());
            System.out.println(encodedStrings[155] + getIsCryptoAssistPresent());
            System.out.println(encodedStrings[112] + getIsDESCryptoAssistPresent());
            System.out.println(encodedStrings[14] + getIs3DESCryptoAssistPresent());
            System.out.println(encodedStrings[25] + getIsSHACryptoAssistPresent());
            System.out.println(encodedStrings[71] + getIs4096RNGLSupported());
            System.out.println(encodedStrings[125] + getIsPCICAPresent());
            System.out.println(encodedStrings[156] + getIsPCICCPresent());
            System.out.println(encodedStrings[142] + getIsPCIXCCPresent());
            System.out.println(encodedStrings[53] + getIsSHA256CryptoAssistPresent());
            System.out.println(encodedStrings[108] + getIsSHA512CryptoAssistPresent());
            System.out.println(encodedStrings[162] + getIsSHA1jitOptimzationAvailable());
            System.out.println(encodedStrings[96] + getIsSHA224jitOptimzationAvailable());
            System.out.println(encodedStrings[54] + getIsSHA256jitOptimzationAvailable());
            System.out.println(encodedStrings[92] + getIsSHA384jitOptimzationAvailable());
            System.out.println(encodedStrings[80] + getIsSHA512jitOptimzationAvailable());
            System.out.println(encodedStrings[49] + getIsAES128CryptoAssistPresent());
            System.out.println(encodedStrings[18] + getIsAES192CryptoAssistPresent());
            System.out.println(encodedStrings[77] + getIsAES256CryptoAssistPresent());
            System.out.println(encodedStrings[43] + getIsHCR77A1OrLaterPresent());
            System.out.println(encodedStrings[37] + getIsHCR7790OrLaterPresent());
            System.out.println(encodedStrings[9] + getIsHCR7780OrLaterPresent());
            System.out.println(encodedStrings[164] + getIsHCR7770OrLaterPresent());
            System.out.println(encodedStrings[50] + getIsHCR7751OrLaterPresent());
            System.out.println(encodedStrings[28] + getIs64Bit());
            System.out.println(encodedStrings[124] + getIsEnhancedWrappingPresent());
            System.out.println(encodedStrings[99] + getIsOfbCfbGcmSupported());
            System.out.println(encodedStrings[153] + isInternalECCKeysSupported());
            System.out.println(encodedStrings[114] + isECCDiffieHellmanSupported());
        }
        if (debug != null)
           debug.exit(debugLevel, className, encodedStrings[40]);
    }

    /**
     * Each getter returns the cached static flag without probing again. When tracing, it logs only
     * an exit record carrying the returned value, with no matching entry record.
     */
    public static boolean getIsPCICAPresent()
    {
        if (debug != null) debug.exit(40960L, className, encodedStrings[13], IsPCICAPresent);
        return IsPCICAPresent;
    }

    public static boolean getIsPCIXCCPresent()
    {
        if (debug != null) debug.exit(40960L, className, encodedStrings[104], IsPCIXCCPresent);
        return IsPCIXCCPresent;
    }

    public static boolean getIsPCICCPresent()
    {
        if (debug != null) debug.exit(40960L, className, encodedStrings[101], IsPCICCPresent);
        return IsPCICCPresent;
    }

    public static boolean getIsCryptoAssistPresent()
    {
        if (debug != null) debug.exit(40960L, className, encodedStrings[116], IsCryptoAssistPresent);
        return IsCryptoAssistPresent;
    }

    public static boolean getIsICSFPresent()
    {
        if (debug != null) debug.exit(40960L, className, encodedStrings[2], IsICSFPresent);
        return IsICSFPresent;
    }

    public static boolean getIsDESCryptoAssistPresent()
    {
        if (debug != null) debug.exit(40960L, className, encodedStrings[109], IsDESCryptoAssistPresent);
        return IsDESCryptoAssistPresent;
    }

    public static boolean getIs3DESCryptoAssistPresent()
    {
        if (debug != null) debug.exit(40960L, className, encodedStrings[120], Is3DESCryptoAssistPresent);
        return Is3DESCryptoAssistPresent;
    }

    public static boolean getIsSHACryptoAssistPresent()
    {
        if (debug != null) debug.exit(40960L, className, encodedStrings[56], IsSHACryptoAssistPresent);
        return IsSHACryptoAssistPresent;
    }

    public static boolean getIs4096RNGLSupported()
    {
        if (debug != null) debug.exit(40960L, className, encodedStrings[1], Is4096RNGLSupported);
        return Is4096RNGLSupported;
    }

    /**
     * Returns the level string exactly as the latest constructor run left it. The level-comparison
     * helper reads the level through this getter, so each comparison also produces a getter exit
     * trace.
     */
    public static String getICSFlevel()
    {
        if (debug != null) debug.exit(40960L, className, encodedStrings[59], ICSFlevel);
        return ICSFlevel;
    }

    public static boolean getIsSHA256CryptoAssistPresent()
    {
        if (debug != null) debug.exit(40960L, className, encodedStrings[122], IsSHA256CryptoAssistPresent);
        return IsSHA256CryptoAssistPresent;
    }

    public static boolean getIsSHA512CryptoAssistPresent()
    {
        if (debug != null) debug.exit(40960L, className, encodedStrings[95], IsSHA512CryptoAssistPresent);
        return IsSHA512CryptoAssistPresent;
    }

    public static boolean getIsSHA1jitOptimzationAvailable()
    {
        if (debug != null) debug.exit(40960L, className, encodedStrings[129], IsSHA1jitOptimzationAvailable);
        return IsSHA1jitOptimzationAvailable;
    }

    public static boolean getIsSHA224jitOptimzationAvailable()
    {
        if (debug != null) debug.exit(40960L, className, encodedStrings[139], IsSHA224jitOptimzationAvailable);
        return IsSHA224jitOptimzationAvailable;
    }

    public static boolean getIsSHA256jitOptimzationAvailable()
    {
        if (debug != null) debug.exit(40960L, className, encodedStrings[58], IsSHA256jitOptimzationAvailable);
        return IsSHA256jitOptimzationAvailable;
    }

    public static boolean getIsSHA384jitOptimzationAvailable()
    {
        if (debug != null) debug.exit(40960L, className, encodedStrings[26], IsSHA384jitOptimzationAvailable);
        return IsSHA384jitOptimzationAvailable;
    }

    public static boolean getIsSHA512jitOptimzationAvailable()
    {
        if (debug != null) debug.exit(40960L, className, encodedStrings[154], IsSHA512jitOptimzationAvailable);
        return IsSHA512jitOptimzationAvailable;
    }

    public static boolean getIsAES128CryptoAssistPresent()
    {
        if (debug != null) debug.exit(40960L, className, encodedStrings[132], IsAES128CryptoAssistPresent);
        return IsAES128CryptoAssistPresent;
    }

    public static boolean getIsAES192CryptoAssistPresent()
    {
        if (debug != null) debug.exit(40960L, className, encodedStrings[30], IsAES192CryptoAssistPresent);
        return IsAES192CryptoAssistPresent;
    }

    public static boolean getIsAES256CryptoAssistPresent()
    {
        if (debug != null) debug.exit(40960L, className, encodedStrings[150], IsAES256CryptoAssistPresent);
        return IsAES256CryptoAssistPresent;
    }

    public static boolean getIsHCR7751OrLaterPresent()
    {
        if (debug != null) debug.exit(40960L, className, encodedStrings[73], IsHCR7751OrLaterPresent);
        return IsHCR7751OrLaterPresent;
    }

    public static boolean getIsHCR7770OrLaterPresent()
    {
        if (debug != null) debug.exit(40960L, className, encodedStrings[69], IsHCR7770OrLaterPresent);
        return IsHCR7770OrLaterPresent;
    }

    public static boolean getIsHCR7780OrLaterPresent()
    {
        if (debug != null) debug.exit(40960L, className, encodedStrings[42], IsHCR7780OrLaterPresent);
        return IsHCR7780OrLaterPresent;
    }

    public static boolean getIsHCR7790OrLaterPresent()
    {
        if (debug != null) debug.exit(40960L, className, encodedStrings[91], IsHCR7790OrLaterPresent);
        return IsHCR7790OrLaterPresent;
    }

    public static boolean getIsHCR77A1OrLaterPresent()
    {
        if (debug != null) debug.exit(40960L, className, encodedStrings[141], IsHCR77A1OrLaterPresent);
        return IsHCR77A1OrLaterPresent;
    }

    private static boolean isLevelAtLeast (String targetLevel)
    {
        long debugLevel = Debug.TYPE_PUBLIC;

        if (debug != null) debug.entry(debugLevel, className, encodedStrings[149], targetLevel);
        // We're interested in the 4 characters after "HCR"
        //  (i.e. HCR7751 => 7751), compared as hex numbers
        boolean rc = false;
        // getICSFlevel() is called outside the try block, which catches only
        // NumberFormatException. A level string shorter than seven characters therefore raises
        // StringIndexOutOfBoundsException to the constructor instead of giving false.
        String currentLevel = getICSFlevel().substring(3, 7);
        int currentLevelInt = 0;
        int targetLevelInt = 0;
        try
        {
            if (null != debug) debug.text(debugLevel, className, encodedStrings[140], encodedStrings[100] + currentLevel);
            if (null != debug) debug.text(debugLevel, className, encodedStrings[140], encodedStrings[21] + targetLevel);

            // Both sides are parsed as base 16, so letters order above digits. For example,
            // current "77A1" becomes 30625 and a target of "7790" becomes 30608, so the result is
            // true. A decimal comparison could not parse "77A1" at all.
            currentLevelInt = Integer.parseInt(currentLevel, 16);
            targetLevelInt = Integer.parseInt(targetLevel, 16);

            if (null != debug) debug.text(debugLevel, className, encodedStrings[140], encodedStrings[15] + currentLevelInt);
            if (null != debug) debug.text(debugLevel, className, encodedStrings[140], encodedStrings[45] + targetLevelInt);
            // The comparison is inclusive: a current level equal to the target counts as at least
            // that level.
            rc = (currentLevelInt >= targetLevelInt);
        }
        catch (NumberFormatException e)
        {
            // Any non-hex character on either side, such as a blank or a letter beyond F, means
            // the level is treated as not reached.
            rc = false;
            if (null != debug) debug.text(debugLevel, className, encodedStrings[140], encodedStrings[10]);
        }

        if (debug != null) debug.exit(40960L, className, encodedStrings[140], rc);
        return rc;
    }

    public static boolean getIs64Bit()
    {
        if (debug != null) debug.exit(40960L, className, encodedStrings[88], Is64Bit);
        return Is64Bit;
    }

    public static boolean getIsOfbCfbGcmSupported()
    {
        if (debug != null) debug.exit(40960L, className, encodedStrings[11], IsOfbCfbGcmSupported);
        return IsOfbCfbGcmSupported;
    }

    public static boolean getIsEnhancedWrappingPresent()
    {
        if (debug != null) debug.exit(40960L, className, encodedStrings[63], IsEnhancedWrappingPresent);
        return IsEnhancedWrappingPresent;
    }

    /**
     * Returns the flag set by checkInternalECCKeys. Unlike the public getters, this logs both an
     * entry and an exit record, under two different method-name strings.
     */
    static boolean isInternalECCKeysSupported()
    {
        if (debug != null) debug.entry(Debug.TYPE_PUBLIC | 0x8000L, className, encodedStrings[47]);

        if (debug != null) debug.exit(Debug.TYPE_PUBLIC | 0x8000L, className, encodedStrings[144],
                IsInternalECCKeysSupported);

        return IsInternalECCKeysSupported;
    }

    /**
     * Returns the Diffie-Hellman flag, which checkInternalECCKeys sets only when the reported
     * version is 3 and clears on any query or parse failure.
     */
    static boolean isECCDiffieHellmanSupported()
    {
        if (debug != null) debug.entry(Debug.TYPE_PUBLIC | 0x8000L, className, encodedStrings[76]);

        if (debug != null) debug.exit(Debug.TYPE_PUBLIC | 0x8000L, className, encodedStrings[127],
                IsECCDiffieHellmanSupported);

        return IsECCDiffieHellmanSupported;
    }

    private static void checkEnhancedWrapping()
    {
        if (debug != null) debug.entry(Debug.TYPE_PUBLIC, className, encodedStrings[32]);
        // Sixteen output bytes are read back as two 8-byte fields: the first at offset 0 and the
        // second at offset 8.
        byte[] outDataBuffer = new byte[16];
        String rule = encodedStrings[6];

        for (int i = 0; i < outDataBuffer.length; i++)
            outDataBuffer[i] = 0;

        try
        {
            // A rule array count of 1 tells the query that the rule string holds one rule. Any
            // nonzero return or reason code comes back as JCECCARuntimeException and is handled
            // below.
            runHikmRequest(rule, outDataBuffer, 1);
        }
        catch (JCECCARuntimeException e)
        {
            // A failed query clears the flag, even if the ASCII preset had set it, and returns
            // early with its own exit trace.
            IsEnhancedWrappingPresent = false;
            if (debug != null)
            {
                debug.text(Debug.TYPE_PUBLIC, className, encodedStrings[51], encodedStrings[111]);
                debug.exit(40960L, className, encodedStrings[51]);
            }
            return;
        }
        // Success alone sets the flag. The contents of the returned buffer are only inspected for
        // the trace text below and never affect the flag.
        IsEnhancedWrappingPresent = true;

        if (debug != null)
        {
            String internalStatus = null;
            String externalStatus = null;
            String internalMethod = null;

            // Both 8-byte fields are decoded with the native charset and matched
            // case-insensitively against two known values each. Any other content gets a generic
            // suffix rather than an error.
            internalMethod = new String(outDataBuffer, 0, 8, ByteStringCodec.nativeCharset);
            externalStatus = new String(outDataBuffer, 8, 8, ByteStringCodec.nativeCharset);


            if (internalMethod.equalsIgnoreCase(encodedStrings[163]))
                internalStatus = internalMethod + encodedStrings[65];
            else if (internalMethod.equalsIgnoreCase(encodedStrings[93]))
                internalStatus = internalMethod + encodedStrings[4];
            else
                internalStatus = internalMethod + encodedStrings[110];

            if (externalStatus.equalsIgnoreCase(encodedStrings[134]))
                externalStatus = externalStatus + encodedStrings[148];
            else if (externalStatus.equalsIgnoreCase(encodedStrings[159]))
                externalStatus = externalStatus + encodedStrings[78];
            else
                externalStatus = externalStatus + encodedStrings[66];

            debug.text(Debug.TYPE_PUBLIC, className, encodedStrings[51], encodedStrings[19] + internalStatus +
                    encodedStrings[126] + externalStatus + "\n");
        }

        if (debug != null) debug.exit(40960L, className, encodedStrings[51]);
    }

    private static void checkOfbCfbGcmSupport()
    {
        String rule = encodedStrings[16];
        // The 96-byte buffer is read as twelve 8-byte fields numbered from 1.
        byte[] outDataBuffer = new byte[96];
        int option = 1;
        int fieldLength=8;
        int fieldNumber=4;
        int firstFieldNumber=1;

        if (debug != null) debug.entry(40960L, className, encodedStrings[20]);

        try
        {
            runHikmRequest(rule, outDataBuffer, option);

            // Field 4 starts at (4 - 1) * 8 = 24, so bytes 24 to 31 are decoded and trimmed before
            // parsing.
            String statusField = new String(outDataBuffer, (fieldNumber-firstFieldNumber)*fieldLength, fieldLength, ByteStringCodec.nativeCharset)
                                                        .trim();
            // The value is parsed as decimal. Blanks inside the field, or non-digits, raise
            // NumberFormatException and are caught below.
            int version_nr = Integer.parseInt(statusField);
            // Versions 8 and above set the flag. A lower version changes nothing, so the flag
            // keeps the value it had, which is true after the ASCII preset.
            if (version_nr >= 0x08)
            {
                if (null != debug) debug.text(Debug.TYPE_PUBLIC, className, encodedStrings[128], encodedStrings[79] + version_nr);
                IsOfbCfbGcmSupported = true;
            }

        }
        catch (JCECCARuntimeException | NumberFormatException e)
        {
            // Both a failed query and an unparsable field clear the flag.
            IsOfbCfbGcmSupported = false;
            if (debug != null)
            {
                debug.text(Debug.TYPE_PUBLIC, className, encodedStrings[128], encodedStrings[128],
                        encodedStrings[48]);
            }
        }
        finally
        {
            // The finally block logs an exit on every path, including success with a low version
            // and the exception paths.
            if (debug != null) debug.exit(40960L, className, encodedStrings[128]);
        }
    }

    private static void checkInternalECCKeys()
    {
        long debugLevel = 40960L;
        if (debug != null) debug.entry(debugLevel, className, encodedStrings[136]);
        String rule = encodedStrings[68];
        byte[] outDataBuffer = new byte[96];
        int option = 1;
        int fieldLength=8;
        // Field 8 starts at (8 - 1) * 8 = 56, so bytes 56 to 63 of the 96-byte buffer carry the
        // version checked here.
        int fieldNumber=8;
        int firstFieldNumber=1;

        try
        {
            runHikmRequest(rule, outDataBuffer, option);

            String statusField = new String(outDataBuffer, (fieldNumber-firstFieldNumber)*fieldLength, fieldLength, ByteStringCodec.nativeCharset)
                                                        .trim();
            int version_nr = Integer.parseInt(statusField);

            // Version 2 enables internal ECC keys only. Version 3 enables both flags. Any other
            // parsed number, such as 1 or 4, leaves both flags as they were.
            if (version_nr == 2)
            {
                if (null != debug) debug.text(debugLevel, className, encodedStrings[72], encodedStrings[74] + version_nr);
                IsInternalECCKeysSupported = true;
            }

            else if (version_nr == 3)
            {
                if (null != debug) debug.text(debugLevel, className, encodedStrings[72], encodedStrings[39] + version_nr);
                IsInternalECCKeysSupported = true;
                IsECCDiffieHellmanSupported = true;
            }
        } catch (JCECCARuntimeException e) {
            // Both failure kinds clear both ECC flags together, so Diffie-Hellman is never left on
            // while internal ECC keys are off. Each failure kind logs a different message.
            IsInternalECCKeysSupported = false;
            IsECCDiffieHellmanSupported = false;
            if (debug != null) debug.text(debugLevel, className, encodedStrings[72], encodedStrings[0]);
        } catch (NumberFormatException e) {
            IsInternalECCKeysSupported = false;
            IsECCDiffieHellmanSupported = false;
            if (debug != null) debug.text(debugLevel, className, encodedStrings[72], encodedStrings[64]);
        } finally {
            if (debug != null) debug.exit(debugLevel, className, encodedStrings[72]);
        }
    }

    /**
     * Sends one rule-based query through hikm.CSFIQF, with the caller's buffer as the output area.
     * It returns normally only when both status codes read back as zero. Otherwise it throws, and
     * the caller decides what a failure means for its flags.
     */
    private static void runHikmRequest(String rule, byte[] outDataBuffer, int option) throws JCECCARuntimeException
    {
        if (debug != null)
        {
            Object[] args = {rule, outDataBuffer, option};
            debug.entry(40960L, className, encodedStrings[38], args);
            debug.text(40960L, className, encodedStrings[34],
                    encodedStrings[22] + rule +
                    encodedStrings[84] + encoder.encodeBuffer(outDataBuffer) +
                    encodedStrings[35] + option);
        }

            hikmNativeInteger returnCD = new hikmNativeInteger(0);
            hikmNativeInteger reasonCD = new hikmNativeInteger(0);
            hikmNativeInteger exitDataLngth = new hikmNativeInteger(0);
            byte[] exitData = new byte[0];
            // The caller's option is passed as the rule array count. All three checks pass 1.
            hikmNativeInteger ruleArrayCount = new hikmNativeInteger(option);
            byte[] ruleArray = new byte[0];
            // The length given to the call is the caller's buffer size, so replies are bounded by
            // 16 or 96 bytes depending on the check.
            hikmNativeInteger verbDataLngth = new hikmNativeInteger(outDataBuffer.length);
            hikmNativeInteger verbDataOutLngth = new hikmNativeInteger(0);
            byte verbData[] = new byte[0];

            // The rule text is converted to bytes by ByteStringCodec before the call. This
            // replaces the empty placeholder array created above.
            ruleArray = ByteStringCodec.encodeString(rule);
            if (null != debug)
                debug.text(40960L, className, encodedStrings[34],
                    encodedStrings[147] + returnCD.getValue() +
                    encodedStrings[46] + reasonCD.getValue() +
                    encodedStrings[86] + ruleArrayCount.getValue() +
                    encodedStrings[152] + encoder.encodeBuffer(ruleArray) +
                    encodedStrings[67] + verbDataLngth.getValue() +
                    encodedStrings[24] + verbDataOutLngth.getValue() +
                    "\n");

        // outDataBuffer sits in the slot after verbDataLngth, so results land directly in the
        // caller's array. The empty exitData and verbData arrays are passed with zero-valued
        // lengths.
        hikm.CSFIQF(returnCD, reasonCD,
                exitDataLngth, exitData,
                ruleArrayCount, ruleArray,
                verbDataLngth, outDataBuffer,
                verbDataOutLngth, verbData);

            // The codes are read back from the holder objects after the call. Their zero starting
            // values only matter if the call leaves them untouched.
            int returnCDValue = returnCD.getValue();
            int reasonCDValue = reasonCD.getValue();
            if (null != debug)
            {
                debug.text(40960L, className, encodedStrings[34],
                    encodedStrings[103] + returnCDValue +
                    encodedStrings[107] + reasonCDValue +
                    encodedStrings[121] + verbDataLngth.getValue() +
                    encodedStrings[94] + encoder.encodeBuffer(outDataBuffer) +
                    "\n");
            }

            // Success requires both codes to be zero. For example, return code 0 with reason code
            // 4 still fails.
            if ((returnCDValue == 0x00000000) && (reasonCDValue == 0x00000000))
            {
                if (debug != null) debug.exit(40960L, className, encodedStrings[34]);
                return;
            }
            // The exception carries both codes as numbers as well as in its message, so callers
            // can tell failures apart without parsing text.
            JCECCARuntimeException rte = new JCECCARuntimeException(1,
                encodedStrings[34],
                encodedStrings[160] + returnCDValue +
                encodedStrings[87] + reasonCDValue,
                returnCDValue, reasonCDValue);

            if (debug != null)
            {
                debug.text(40960L, className, encodedStrings[34],
                    encodedStrings[75] + returnCDValue + encodedStrings[29] + reasonCDValue);
                debug.exit(40960L, className, encodedStrings[34]);
            }

            // The exit trace is written before the throw, so trace records stay paired even on
            // failure.
            throw rte;
    }
}
