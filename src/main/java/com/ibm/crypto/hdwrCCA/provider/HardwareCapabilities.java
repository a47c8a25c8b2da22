package com.ibm.crypto.hdwrCCA.provider;

final class HardwareCapabilities {
    private static String className;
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
    private static HIKM hikm;
    private static Base64Encoder encoder = null;

    static
    {
        // Decodes the string table: two blocks of length-prefixed chunks, each XOR-masked with its own key.
        String[] strings = new String[165];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        char chunkLength = ']';
        int pos = -1;
        int key = 125;
        boolean lastBlock = false;
        while (true)
        {
            pos++;
            char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
            int j = 0;
            do
            {
                int mask;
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
                chars[j] = (char) (chars[j] ^ (key ^ mask));
                j++;
            } while (j < chars.length);
            strings[count++] = new String(chars).intern();
            if ((pos += chunkLength) < dataLength)
            {
                chunkLength = data.charAt(pos);
                continue;
            }
            if (lastBlock)
                break;
            data = "";
            dataLength = data.length();
            chunkLength = '\b';
            pos = -1;
            key = 96;
            lastBlock = true;
        }
        encodedStrings = strings;
        debug = Debug.getInstance(strings[131]);
        className = strings[3];
        hikm = new HIKM();
    }
    private static final String encodedStrings[];

    public HardwareCapabilities()
    {
        if(CharsetCodec.isAsciiPlatform()) {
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

        byte[] ICSFinfo = new byte[8];
        long debugLevel = Debug.TYPE_PUBLIC;

        if (debug != null)
        {
            debug.entry(debugLevel, className, encodedStrings[89]);
            encoder = new Base64Encoder();
        }
        if(CharsetCodec.isStrictCharsets()) {
            hikm.SetupCardInformation(this, ICSFinfo);
        }

        if(CharsetCodec.isStrictCharsets()) {
            checkEnhancedWrapping();
        }

        if(CharsetCodec.isStrictCharsets()) {
            checkOfbCfbGcmSupport();
        }

        if(CharsetCodec.isStrictCharsets()) {
            checkInternalECCKeys();
        }


        if(CharsetCodec.isStrictCharsets()) {
            ICSFlevel = new String(ICSFinfo, CharsetCodec.nativeCharset);

            IsHCR7751OrLaterPresent = isLevelAtLeast(encodedStrings[123]);
            IsHCR7770OrLaterPresent = isLevelAtLeast(encodedStrings[118]);
            IsHCR7780OrLaterPresent = isLevelAtLeast(encodedStrings[85]);
            IsHCR7790OrLaterPresent = isLevelAtLeast(encodedStrings[55]);
            IsHCR77A1OrLaterPresent = isLevelAtLeast(encodedStrings[117]);

        }
        IsSHA1jitOptimzationAvailable = AbstractFullHardwareSHA.isSupportedByHardware(encodedStrings[60]);
        IsSHA224jitOptimzationAvailable = AbstractFullHardwareSHA.isSupportedByHardware(encodedStrings[97]);
        IsSHA256jitOptimzationAvailable = AbstractFullHardwareSHA.isSupportedByHardware(encodedStrings[157]);
        IsSHA384jitOptimzationAvailable = AbstractFullHardwareSHA.isSupportedByHardware(encodedStrings[98]);
        IsSHA512jitOptimzationAvailable = AbstractFullHardwareSHA.isSupportedByHardware(encodedStrings[62]);

        if (debug != null)
        {
            String features =
                new String (encodedStrings[90] + getIsICSFPresent() +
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
                            encodedStrings[12] + isECCDiffieHellmanSupported());
             debug.text(Debug.TYPE_FINE, className, encodedStrings[40], features);
        }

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
        String currentLevel = getICSFlevel().substring(3, 7);
        int currentLevelInt = 0;
        int targetLevelInt = 0;
        try
        {
            if (null != debug) debug.text(debugLevel, className, encodedStrings[140], encodedStrings[100] + currentLevel);
            if (null != debug) debug.text(debugLevel, className, encodedStrings[140], encodedStrings[21] + targetLevel);

            currentLevelInt = Integer.parseInt(currentLevel, 16);
            targetLevelInt = Integer.parseInt(targetLevel, 16);

            if (null != debug) debug.text(debugLevel, className, encodedStrings[140], encodedStrings[15] + currentLevelInt);
            if (null != debug) debug.text(debugLevel, className, encodedStrings[140], encodedStrings[45] + targetLevelInt);
            rc = (currentLevelInt >= targetLevelInt);
        }
        catch (NumberFormatException e)
        {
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

    static boolean isInternalECCKeysSupported()
    {
        if (debug != null) debug.entry(Debug.TYPE_PUBLIC | 0x8000L, className, encodedStrings[47]);

        if (debug != null) debug.exit(Debug.TYPE_PUBLIC | 0x8000L, className, encodedStrings[144],
                IsInternalECCKeysSupported);

        return IsInternalECCKeysSupported;
    }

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
        byte[] outDataBuffer = new byte[16];
        String hikmVerb = encodedStrings[6];

        for (int i = 0; i < outDataBuffer.length; i++)
            outDataBuffer[i] = 0;

        try
        {
            runHikmRequest(hikmVerb, outDataBuffer, 1);
        }
        catch (JCECCARuntimeException e)
        {
            IsEnhancedWrappingPresent = false;
            if (debug != null)
            {
                debug.text(Debug.TYPE_PUBLIC, className, encodedStrings[51], encodedStrings[111]);
                debug.exit(40960L, className, encodedStrings[51]);
            }
            return;
        }
        IsEnhancedWrappingPresent = true;

        if (debug != null)
        {
            String hashbytesStatus = null;
            String spincamellbytesStatus = null;
            String hashbytes = null;

            hashbytes = new String(outDataBuffer, 0, 8, CharsetCodec.nativeCharset);
            spincamellbytesStatus = new String(outDataBuffer, 8, 8, CharsetCodec.nativeCharset);


            if (hashbytes.equalsIgnoreCase(encodedStrings[163]))
                hashbytesStatus = hashbytes + encodedStrings[65];
            else if (hashbytes.equalsIgnoreCase(encodedStrings[93]))
                hashbytesStatus = hashbytes + encodedStrings[4];
            else
                hashbytesStatus = hashbytes + encodedStrings[110];

            if (spincamellbytesStatus.equalsIgnoreCase(encodedStrings[134]))
                spincamellbytesStatus = spincamellbytesStatus + encodedStrings[148];
            else if (spincamellbytesStatus.equalsIgnoreCase(encodedStrings[159]))
                spincamellbytesStatus = spincamellbytesStatus + encodedStrings[78];
            else
                spincamellbytesStatus = spincamellbytesStatus + encodedStrings[66];

            debug.text(Debug.TYPE_PUBLIC, className, encodedStrings[51], encodedStrings[19] + hashbytesStatus +
                    encodedStrings[126] + spincamellbytesStatus + "\n");
        }

        if (debug != null) debug.exit(40960L, className, encodedStrings[51]);
    }

    private static void checkOfbCfbGcmSupport()
    {
        String hikmVerb = new String(encodedStrings[16]);
        byte[] outDataBuffer = new byte[96];
        int option = 1;
        int accessTokenLngth=8;
        int accessTokenNo=4;
        int actual_accessTokenNo=1;

        if (debug != null) debug.entry(40960L, className, encodedStrings[20]);

        try
        {
            runHikmRequest(hikmVerb, outDataBuffer, option);

            String accessToken = new String(outDataBuffer, (accessTokenNo-actual_accessTokenNo)*accessTokenLngth, accessTokenLngth, CharsetCodec.nativeCharset)
                                                        .trim();
            int version_nr = new Integer(accessToken);
            if (version_nr >= 0x08)
            {
                if (null != debug) debug.text(Debug.TYPE_PUBLIC, className, encodedStrings[128], encodedStrings[79] + version_nr);
                IsOfbCfbGcmSupported = true;
            }

        }
        catch (JCECCARuntimeException e)
        {
            IsOfbCfbGcmSupported = false;
            if (debug != null)
            {
                debug.text(Debug.TYPE_PUBLIC, className, encodedStrings[128], encodedStrings[128],
                        encodedStrings[48]);
            }
        }
        finally
        {
            if (debug != null) debug.exit(40960L, className, encodedStrings[128]);
        }
    }

    private static void checkInternalECCKeys()
    {
        long debugLevel = 40960L;
        if (debug != null) debug.entry(debugLevel, className, encodedStrings[136]);
        String hikmVerb = new String(encodedStrings[68]);
        byte[] outDataBuffer = new byte[96];
        int option = 1;
        int accessTokenLngth=8;
        int accessTokenNo=8;
        int actual_accessTokenNo=1;

        try
        {
            runHikmRequest(hikmVerb, outDataBuffer, option);

            String accessToken = new String(outDataBuffer, (accessTokenNo-actual_accessTokenNo)*accessTokenLngth, accessTokenLngth, CharsetCodec.nativeCharset)
                                                        .trim();
            int version_nr = new Integer(accessToken);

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

    private static void runHikmRequest(String hikmVerb, byte[] outDataBuffer, int option) throws JCECCARuntimeException
    {
        if (debug != null)
        {
            Object[] args = {hikmVerb, outDataBuffer, option};
            debug.entry(40960L, className, encodedStrings[38], args);
            debug.text(40960L, className, encodedStrings[34],
                    encodedStrings[22] + hikmVerb +
                    encodedStrings[84] + encoder.encodeBuffer(outDataBuffer) +
                    encodedStrings[35] + option);
        }

            hikmNativeInteger returnCD = new hikmNativeInteger(0);
            hikmNativeInteger reasonCD = new hikmNativeInteger(0);
            hikmNativeInteger exitDataLngth = new hikmNativeInteger(0);
            byte[] exitData = new byte[0];
            hikmNativeInteger ruleArrayCount = new hikmNativeInteger(option);
            byte[] ruleArray = new byte[0];
            hikmNativeInteger verbDataLngth = new hikmNativeInteger(outDataBuffer.length);
            hikmNativeInteger verbDataOutLngth = new hikmNativeInteger(0);
            byte verbData[] = new byte[0];

            ruleArray = CharsetCodec.encodeString(hikmVerb);
            if (null != debug)
                debug.text(40960L, className, encodedStrings[34],
                    encodedStrings[147] + returnCD.getValue() +
                    encodedStrings[46] + reasonCD.getValue() +
                    encodedStrings[86] + ruleArrayCount.getValue() +
                    encodedStrings[152] + encoder.encodeBuffer(ruleArray) +
                    encodedStrings[67] + verbDataLngth.getValue() +
                    encodedStrings[24] + verbDataOutLngth.getValue() +
                    "\n");

        hikm.CSFIQF(returnCD, reasonCD,
                exitDataLngth, exitData,
                ruleArrayCount, ruleArray,
                verbDataLngth, outDataBuffer,
                verbDataOutLngth, verbData);

            int returnCDValue = returnCD.getValue();
            int reasonCDValue = reasonCD.getValue();
            if (null != debug)
            {
                encoder.encodeBuffer(ruleArray);

                debug.text(40960L, className, encodedStrings[34],
                    encodedStrings[103] + returnCDValue +
                    encodedStrings[107] + reasonCDValue +
                    encodedStrings[121] + verbDataLngth.getValue() +
                    encodedStrings[94] + encoder.encodeBuffer(outDataBuffer) +
                    "\n");
            }

            if ((returnCDValue == 0x00000000) && (reasonCDValue == 0x00000000))
            {
                if (debug != null) debug.exit(40960L, className, encodedStrings[34]);
                return;
            }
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

            throw rte;
    }
}
