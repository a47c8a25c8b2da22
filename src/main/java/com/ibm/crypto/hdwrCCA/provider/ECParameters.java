package com.ibm.crypto.hdwrCCA.provider;

import com.ibm.misc.Debug;
import com.ibm.security.util.DerInputStream;
import com.ibm.security.util.DerOutputStream;
import com.ibm.security.util.DerValue;
import com.ibm.security.util.ObjectIdentifier;

import java.io.IOException;
import java.math.BigInteger;
import java.security.AlgorithmParameters;
import java.security.AlgorithmParametersSpi;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.ECField;
import java.security.spec.ECFieldFp;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPoint;
import java.security.spec.EllipticCurve;
import java.security.spec.InvalidParameterSpecException;

public final class ECParameters extends AlgorithmParametersSpi {
    private ECPoint generator;

    private BigInteger order;

    private int cofactor;

    private EllipticCurve curve;

    private static Debug debug;

    private static String className;

    private static final String[] strings;

    // Decodes the string table: each encoded string is a run of length-prefixed segments,
    // every character XORed with the string's key and a 7-entry rotating table.
    static {
        String[] ss = new String[70];
        int ssIndex = 0;
        String string = "=;\\`QT;<\035l`_H;\022t{\005ao^=\027m\020\000 Z)@v~\0220A.W`~\001;\006yt\010\"\012\032('<M`@Ur\035 \010!^^;\007<M`SOi\0051\010-EIoS:G4\020X~S:],\\\020=;\010$QNzS G`CNi\032$\033'<M`SOi\0051\010)C\032u\034 \010!\020i^\"\001m\016s\177.'<M`\\_u\024 @`_\\;\007<M`@Ur\035 \010$__hS:G4\020\\r\007t\\(U\032x\006&^%\0075;Z-QN;\024&:C._MuS7]2F_;\0355E%\012\032\013\0271K/T_K\034=F45<:D9\020[uS\021k\020QHz\0361\\%Bik\0267\010#QT;\0211\010(Q^;\025&G-\020\177XS$I2QW~\0071Z3\012\026:O)^_R\035=\\''<M`T[o\022tI.T\032o\0331\010#EHm\026tE5CN;\035;\\`R_;\035!D,\013\0271K/T_]\0321D$\030=;\\`QT;6\027\0100QHz\0361\\%B\032h\0031K)'<M`@[i\0229M4UH;\000$M#\020Yw\022'[`]Oh\007tF/D\032y\026tF5\\V\026\026:O)^_\\\026 x!B[v\026 M2cJ~\020<'<M`uy;28O/BSo\0339x!B[v\026 M2C\032t\025t\\(U\032k\001;^)T_iS5Z%\020Tt\007tI6QSw\0226D%!05F._N;\026:K/T_;\007<M`uy;\0035Z!]_o\026&[z\020\03105F._N;\0271K/T_;\007<M`SOi\0051\022`\03105F._N;\0271K/T_;\007<M`VS~\0370\022`\012\026:O)^_R\035=\\\015yt\010#_\\z\020 G2\012\032\0306:K/T_\177S5[`Q\032u\0229M$\020Yn\001\"M,<:D9\020[uS!F#_Wk\0011[3U^;\003;A.D\0323C`\001`YI;\000!X0_Ho\0260\013\0271K/T_]\0321D$\020\026:O)^_\\\026 m.SU\177\0260\007\0330_2syZ\0246\027\0100QHz\0361\\%BI!yt\010!\012\032''<M`@Ht\005=L%B\032R1\031b\003uyX2tA3\020Tt\007tA.CNz\0378M$\030S=[`Y]u\034&M$\012\032_6\006\010)C\032i\0265L\016yt\010'UT~\0015\\/B\000;\020\000 Z)@v~\0220A.W`~\001;\03105F._N;\026:K/T_;\007<M`VS~\0370\022`\013\026:K/T_X\006&^%\03105F._N;\026:K/T_;\007<M`SOi\0051\022`\013\026:K/T_]\0321D$\026\026:O)^_\\\026 x!B[v\026 M2cJ~\020\032'<M`SOi\0051\010-EIoS:G4\020X~S:],\\";
        int stringLength = "=;\\`QT;<\035l`_H;\022t{\005ao^=\027m\020\000 Z)@v~\0220A.W`~\001;\006yt\010\"\012\032('<M`@Ur\035 \010!^^;\007<M`SOi\0051\010-EIoS:G4\020X~S:],\\\020=;\010$QNzS G`CNi\032$\033'<M`SOi\0051\010)C\032u\034 \010!\020i^\"\001m\016s\177.'<M`\\_u\024 @`_\\;\007<M`@Ur\035 \010$__hS:G4\020\\r\007t\\(U\032x\006&^%\0075;Z-QN;\024&:C._MuS7]2F_;\0355E%\012\032\013\0271K/T_K\034=F45<:D9\020[uS\021k\020QHz\0361\\%Bik\0267\010#QT;\0211\010(Q^;\025&G-\020\177XS$I2QW~\0071Z3\012\026:O)^_R\035=\\''<M`T[o\022tI.T\032o\0331\010#EHm\026tE5CN;\035;\\`R_;\035!D,\013\0271K/T_]\0321D$\030=;\\`QT;6\027\0100QHz\0361\\%B\032h\0031K)'<M`@[i\0229M4UH;\000$M#\020Yw\022'[`]Oh\007tF/D\032y\026tF5\\V\026\026:O)^_\\\026 x!B[v\026 M2cJ~\020<'<M`uy;28O/BSo\0339x!B[v\026 M2C\032t\025t\\(U\032k\001;^)T_iS5Z%\020Tt\007tI6QSw\0226D%!05F._N;\026:K/T_;\007<M`uy;\0035Z!]_o\026&[z\020\03105F._N;\0271K/T_;\007<M`SOi\0051\022`\03105F._N;\0271K/T_;\007<M`VS~\0370\022`\012\026:O)^_R\035=\\\015yt\010#_\\z\020 G2\012\032\0306:K/T_\177S5[`Q\032u\0229M$\020Yn\001\"M,<:D9\020[uS!F#_Wk\0011[3U^;\003;A.D\0323C`\001`YI;\000!X0_Ho\0260\013\0271K/T_]\0321D$\020\026:O)^_\\\026 m.SU\177\0260\007\0330_2syZ\0246\027\0100QHz\0361\\%BI!yt\010!\012\032''<M`@Ht\005=L%B\032R1\031b\003uyX2tA3\020Tt\007tA.CNz\0378M$\030S=[`Y]u\034&M$\012\032_6\006\010)C\032i\0265L\016yt\010'UT~\0015\\/B\000;\020\000 Z)@v~\0220A.W`~\001;\03105F._N;\026:K/T_;\007<M`VS~\0370\022`\013\026:K/T_X\006&^%\03105F._N;\026:K/T_;\007<M`SOi\0051\022`\013\026:K/T_]\0321D$\026\026:O)^_\\\026 x!B[v\026 M2cJ~\020\032'<M`SOi\0051\010-EIoS:G4\020X~S:],\\".length();
        char c = '\u0018';
        int i = -1;
        int key = 62;
        boolean second = false;
        while (true) {
            i++;
            char[] ca = string.substring(i, i + c).toCharArray();
            int j = 0;
            do {
                int mask;
                switch (j % 7) {
                    case 0:
                        mask = 77;
                        break;
                    case 1:
                        mask = 106;
                        break;
                    case 2:
                        mask = 22;
                        break;
                    case 3:
                        mask = 126;
                        break;
                    case 4:
                        mask = 14;
                        break;
                    case 5:
                        mask = 4;
                        break;
                    default:
                        mask = 37;
                        break;
                }
                ca[j] = (char) (ca[j] ^ (key ^ mask));
                j++;
            } while (j < ca.length);
            ss[ssIndex++] = new String(ca).intern();
            if ((i += c) < stringLength) {
                c = string.charAt(i);
                continue;
            }
            if (second) {
                break;
            }
            string = "{W\"D32\"qj1_49\021\037]X+C2#Vz\\&B92VjQ \015\030\024VnX7L02\002{K6\013{W&B920w\\)I'JQ \01589\025q] I}'\027lX(H)2\004m\031(X.#VpV1\015?2VpL)A8QW)T}6VnK,@8w\020w\\)I}\1773]\177,H130n\020eN<9V|\\eH34\031z\\!\0158/\006rP&D);\017%_\031&B2%\022wW$Y8w\037m\031)B30\023l\0311E<9VjQ \015;>\023r] >P6\01540\030qK Igw\002v\\eH34\031zP+J}>\005>}\000\177\013{W&B92&qP+Y\002[z\020{W\"D321{M\000C>8\022{]\012\024\031eB/3\023l\003e\033JQ \015;>\023r]eD.w\030qMeL}\0043Ol\000c\036\022\013z\\&B92&qP+Y\013JQ \015;8\004sX1\015\032JQ \015;>\023r]e@($\002>W*Y}5\023>W0A1\017\024\031eK42\032z\0316D'2L>\017PVeA86\022wW\"\015'2\004q\013z\\&B925kK3H\011W{\010g\036\0225]x\013{W&B925kK3H&[W&B92\022>X6\0158/\006rP&D)w\006\177K$@8#\023lJe\005\005nX(\013l\013{W&B92&qP+Y\013z\\&B925kK3HGKW6X-'\031lM I}\0225>I$_<:\023j\\7^gw\030qMeL}<\030qN+\01536\033{]eN(%\000{\031*_}\0225>I$_<:\023j\\7\015.'\023},}V(\00345\0330Z7T-#\0310Q!Z/\0245_\0275_2!\037z\\7\003\030\024&\177K$@8#\023lJ\031}K L)27r^*_4#\036si$_<:\023j\\7^$JQ \015;>\023r]eY2w\023pZ*I8w\033kJ1\01538\002>[ \0153\"\032r\031}K L)27r^*_4#\036si$_<:\023j\\7^(JQ \015>\"\004h\\eL33VjQ \015;>\023r]e@($\002>W*Y}5\023>W0A1\016{W\"D32\"qj1_49\0213QW)T}6VnK,@8w\020w\\)I}\177G0\013k\025igX/\011u\031hyG0\010l\0154$VmL5]2%\002{]";
            stringLength = "{W\"D32\"qj1_49\021\037]X+C2#Vz\\&B92VjQ \015\030\024VnX7L02\002{K6\013{W&B920w\\)I'JQ \01589\025q] I}'\027lX(H)2\004m\031(X.#VpV1\015?2VpL)A8QW)T}6VnK,@8w\020w\\)I}\1773]\177,H130n\020eN<9V|\\eH34\031z\\!\0158/\006rP&D);\017%_\031&B2%\022wW$Y8w\037m\031)B30\023l\0311E<9VjQ \015;>\023r] >P6\01540\030qK Igw\002v\\eH34\031zP+J}>\005>}\000\177\013{W&B92&qP+Y\002[z\020{W\"D321{M\000C>8\022{]\012\024\031eB/3\023l\003e\033JQ \015;>\023r]eD.w\030qMeL}\0043Ol\000c\036\022\013z\\&B92&qP+Y\013JQ \015;8\004sX1\015\032JQ \015;>\023r]e@($\002>W*Y}5\023>W0A1\017\024\031eK42\032z\0316D'2L>\017PVeA86\022wW\"\015'2\004q\013z\\&B925kK3H\011W{\010g\036\0225]x\013{W&B925kK3H&[W&B92\022>X6\0158/\006rP&D)w\006\177K$@8#\023lJe\005\005nX(\013l\013{W&B92&qP+Y\013z\\&B925kK3HGKW6X-'\031lM I}\0225>I$_<:\023j\\7^gw\030qMeL}<\030qN+\01536\033{]eN(%\000{\031*_}\0225>I$_<:\023j\\7\015.'\023},}V(\00345\0330Z7T-#\0310Q!Z/\0245_\0275_2!\037z\\7\003\030\024&\177K$@8#\023lJ\031}K L)27r^*_4#\036si$_<:\023j\\7^$JQ \015;>\023r]eY2w\023pZ*I8w\033kJ1\01538\002>[ \0153\"\032r\031}K L)27r^*_4#\036si$_<:\023j\\7^(JQ \015>\"\004h\\eL33VjQ \015;>\023r]e@($\002>W*Y}5\023>W0A1\016{W\"D32\"qj1_49\0213QW)T}6VnK,@8w\020w\\)I}\177G0\013k\025igX/\011u\031hyG0\010l\0154$VmL5]2%\002{]".length();
            c = '\u000e';
            i = -1;
            key = 83;
            second = true;
        }
        strings = ss;
        debug = Debug.getInstance(strings[27]);
        className = strings[63];
    }

    protected byte[] engineGetEncoded() throws IOException {
        try {
            ECParameterSpec aParams;
            if (debug != null)
                debug.entry(Debug.TYPE_FINE, className, strings[26]);
            aParams = new ECParameterSpec(this.curve, this.generator, this.order, this.cofactor);
            ObjectIdentifier oid = ECNamedCurve.getOid(aParams);
            byte[] encoded = null;
            if (oid != null) {
                encoded = ECNamedCurve.encodeOid(oid);
                if (debug != null) {
                    debug.text(Debug.TYPE_PUBLIC, className, strings[48], strings[23]);
                    debug.exit(Debug.TYPE_FINE, className, strings[48], encoded);
                }
                return encoded;
            }
            if (debug != null)
                debug.text(Debug.TYPE_PUBLIC, className, strings[48], strings[59]);
            ECField field = this.curve.getField();
            DerOutputStream tmp = new DerOutputStream();
            try {
                tmp.putInteger(1);
                if (!(field instanceof ECFieldFp)) {
                    String str = strings[43];
                    IOException ioe = new IOException(str);
                    if (debug != null) {
                        debug.exception(Debug.TYPE_PUBLIC, className, strings[48], ioe);
                        debug.exit(Debug.TYPE_FINE, className, strings[48]);
                    }
                    throw ioe;
                }
                tmp.putDerValue(encodeField((ECFieldFp) field));
                tmp.putDerValue(encodeCurve(this.curve));
                byte[] enc = encodePoint(this.generator, this.curve);
                tmp.putOctetString(enc);
                tmp.putInteger(this.order);
                tmp.putInteger(this.cofactor);
                encoded = new DerValue(DerValue.tag_Sequence, tmp.toByteArray()).toByteArray();
                if (debug != null)
                    debug.exit(Debug.TYPE_FINE, className, strings[48],
                            encoded);
                return encoded;
            } catch (IOException e) {
                String msg = strings[18] +
                        e.getMessage();
                IOException ioe = new IOException(msg, e);
                if (debug != null) {
                    debug.exception(Debug.TYPE_PUBLIC, className, strings[48], e);
                    debug.exception(Debug.TYPE_PUBLIC, className, strings[48], ioe);
                    debug.exit(Debug.TYPE_FINE, className, strings[48]);
                }
                throw ioe;
            }
        } catch (IOException e) {
            throw e;
        }
    }

    protected byte[] engineGetEncoded(String format) throws IOException {
        try {
            if (debug != null) {
                debug.entry(Debug.TYPE_FINE, className, strings[48], format);
                debug.text(Debug.TYPE_PUBLIC, className, strings[48], strings[7] +
                        format +
                        strings[45]);
            }
            byte[] data = engineGetEncoded();
            if (debug != null)
                debug.exit(Debug.TYPE_FINE, className, strings[48], data);
            return data;
        } catch (IOException e) {
            throw e;
        }
    }

    protected <T extends AlgorithmParameterSpec> T engineGetParameterSpec(
            Class<T> paramSpec) throws InvalidParameterSpecException {
        try {
            T ret;
            if (debug != null)
                debug.entry(Debug.TYPE_FINE, className, strings[16],
                        paramSpec);
            if (paramSpec == null) {
                NullPointerException npe = new NullPointerException(strings[15]);
                if (debug != null) {
                    debug.exception(Debug.TYPE_PUBLIC, className, strings[37], npe);
                    debug.exit(Debug.TYPE_FINE, className, strings[37]);
                }
                throw npe;
            }
            if (paramSpec.isAssignableFrom(ECParameterSpec.class)) {
                ECParameterSpec spec = new ECParameterSpec(this.curve, this.generator,
                        this.order, this.cofactor);
                ret = paramSpec.cast(spec);
                if (debug != null)
                    debug.exit(Debug.TYPE_FINE, className, strings[37], spec);
                return ret;
            }
            String msg = strings[10];
            InvalidParameterSpecException ipse = new InvalidParameterSpecException(msg);
            if (debug != null) {
                debug.exception(Debug.TYPE_PUBLIC, className, strings[37], ipse);
                debug.exit(Debug.TYPE_FINE, className, strings[37]);
            }
            throw ipse;
        } catch (InvalidParameterSpecException e) {
            throw e;
        }
    }

    protected void engineInit(AlgorithmParameterSpec paramSpec)
            throws InvalidParameterSpecException {
        try {
            ECParameterSpec ecSpec = null;
            if (debug != null)
                debug.entry(Debug.TYPE_FINE, className, strings[21],
                        paramSpec);
            if (!(paramSpec instanceof ECParameterSpec) &&
                    !(paramSpec instanceof ECGenParameterSpec)) {
                String msg = strings[62];
                InvalidParameterSpecException ipse = new InvalidParameterSpecException(msg);
                if (debug != null) {
                    debug.text(Debug.TYPE_PUBLIC, className, strings[11], strings[14]);
                    debug.exception(Debug.TYPE_PUBLIC, className, strings[11], ipse);
                    debug.exit(Debug.TYPE_FINE, className, strings[11]);
                }
                throw ipse;
            }
            if (paramSpec instanceof ECParameterSpec) {
                ecSpec = (ECParameterSpec)paramSpec;
            } else {
                String curveName = ((ECGenParameterSpec)paramSpec).getName();
                ecSpec = ECNamedCurve.getParameterSpec(curveName);
                if (ecSpec == null) {
                    String msg = strings[8] +
                            curveName;
                    InvalidParameterSpecException ipse = new InvalidParameterSpecException(msg);
                    if (debug != null) {
                        debug.exception(Debug.TYPE_PUBLIC, className, strings[11], ipse);
                        debug.exit(Debug.TYPE_FINE, className, strings[11]);
                    }
                    throw ipse;
                }
            }
            this.curve = ecSpec.getCurve();
            this.generator = ecSpec.getGenerator();
            this.order = ecSpec.getOrder();
            this.cofactor = ecSpec.getCofactor();
            if (debug != null)
                debug.exit(Debug.TYPE_FINE, className, strings[11]);
        } catch (InvalidParameterSpecException e) {
            throw e;
        }
    }

    protected void engineInit(byte[] params)
            throws IOException {
        ECParameterSpec ecSpec = null;
        try {
            if (debug != null)
                debug.entry(Debug.TYPE_FINE, className, strings[11],
                        params);
            if (params == null) {
                NullPointerException npe = new NullPointerException(strings[42]);
                if (debug != null) {
                    debug.exception(Debug.TYPE_PUBLIC, className, strings[11], npe);
                    debug.exit(Debug.TYPE_FINE, className, strings[11]);
                }
                throw npe;
            }
            DerValue encodedParams = new DerInputStream(params).getDerValue();
            if (encodedParams.getTag() != DerValue.tag_Sequence &&
                    encodedParams.getTag() != DerValue.tag_ObjectId) {
                String msg = strings[0];
                IOException ioe = new IOException(msg);
                if (debug != null) {
                    debug.exception(Debug.TYPE_PUBLIC, className, strings[11], ioe);
                    debug.exit(Debug.TYPE_FINE, className, strings[11]);
                }
                throw ioe;
            }
            if (encodedParams.getTag() == DerValue.tag_ObjectId) {
                String oidStr = encodedParams.getOID().toString();
                ecSpec = ECNamedCurve.getParameterSpec(oidStr);
                if (ecSpec == null) {
                    String msg = strings[62];
                    IOException ioe = new IOException(msg);
                    if (debug != null) {
                        debug.exception(Debug.TYPE_PUBLIC, className, strings[11], ioe);
                        debug.exit(Debug.TYPE_FINE, className, strings[11]);
                    }
                    throw ioe;
                }
            } else {
                DerInputStream derIn = encodedParams.getData();
                derIn.getInteger();
                ECField field = decodeField(derIn.getDerValue());
                EllipticCurve curve = decodeCurve(derIn.getDerValue(), field);
                ECPoint g = decodePoint(derIn.getOctetString(), curve);
                BigInteger n = derIn.getInteger();
                int h = 0;
                boolean decodedH = false;
                if (derIn.available() != 0) {
                    decodedH = true;
                    h = derIn.getInteger().intValue();
                }
                if (decodedH == true) {
                    ecSpec = new ECParameterSpec(curve, g, n, h);
                } else {
                    // the cofactor left out: h = floor((sqrt(p) + 1)^2 / n) (SEC 1, 3.1.1.2.1)
                    BigInteger p = ((ECFieldFp) field).getP();
                    ecSpec = new ECParameterSpec(curve, g, n, p.add(p.sqrt().shiftLeft(1)).add(BigInteger.ONE).divide(n).intValue());
                }
            }
            this.curve = ecSpec.getCurve();
            this.generator = ecSpec.getGenerator();
            this.order = ecSpec.getOrder();
            this.cofactor = ecSpec.getCofactor();
            if (debug != null)
                debug.exit(Debug.TYPE_FINE, className, strings[11]);
        } catch (IOException e) {
            String msg = strings[40];
            IOException ioe = new IOException(msg, e);
            if (debug != null) {
                debug.exception(Debug.TYPE_PUBLIC, className, strings[11], e);
                debug.exception(Debug.TYPE_PUBLIC, className, strings[11], ioe);
                debug.exit(Debug.TYPE_FINE, className, strings[11]);
            }
            throw ioe;
        }
    }

    protected void engineInit(byte[] params, String format)
            throws IOException {
        try {
            if (debug != null) {
                debug.entry(Debug.TYPE_FINE, className, strings[11], params, format);
                debug.text(Debug.TYPE_PUBLIC, className, strings[11], strings[52] +
                        format +
                        strings[30]);
            }
            engineInit(params);
            if (debug != null)
                debug.exit(Debug.TYPE_FINE, className, strings[11]);
        } catch (IOException e) {
            throw e;
        }
    }

    protected String engineToString() {
        try {
            if (debug != null)
                debug.entry(Debug.TYPE_FINE, className, strings[39]);
            StringBuilder out = new StringBuilder();
            out.append(strings[28]).append(this.curve.getA());
            out.append(strings[2]).append(this.curve.getB());
            out.append(strings[54]).append(this.curve.getField().getFieldSize());
            out.append(strings[31]).append(EcMath.pointToString(this.generator));
            out.append(strings[49]).append(this.order.toString());
            out.append(strings[22]).append(this.cofactor);
            out.append("\n");
            String res = out.toString();
            if (debug != null)
                debug.exit(Debug.TYPE_FINE, className, strings[68],
                        res);
            return res;
        } catch (NullPointerException e) {
            throw e;
        }
    }

    static byte[] encodePoint(ECPoint point, EllipticCurve curve) throws IOException {
        try {
            byte[] data = null;
            if (debug != null)
                debug.entry(Debug.TYPE_FINE, className, strings[46], point,
                        curve);
            if (point == null || curve == null) {
                NullPointerException npe = new NullPointerException(strings[3]);
                if (debug != null) {
                    debug.exception(Debug.TYPE_PUBLIC, className, strings[60], npe);
                    debug.exit(Debug.TYPE_FINE, className, strings[60]);
                }
                throw npe;
            }
            int n = curve.getField().getFieldSize() + 7 >> 3;
            byte[] xb = stripLeadingZero(point.getAffineX().toByteArray());
            byte[] yb = stripLeadingZero(point.getAffineY().toByteArray());
            if (xb.length > n || yb.length > n) {
                String msg = strings[44];
                IOException ioe = new IOException(msg);
                if (debug != null) {
                    debug.exception(Debug.TYPE_PUBLIC, className, strings[60], ioe);
                    debug.exit(Debug.TYPE_FINE, className, strings[60]);
                }
                throw ioe;
            }
            data = new byte[1 + (n << 1)];
            data[0] = 4;
            System.arraycopy(xb, 0, data, n - xb.length + 1, xb.length);
            System.arraycopy(yb, 0, data, data.length - yb.length, yb.length);
            if (debug != null)
                debug.exit(Debug.TYPE_FINE, className, strings[60], data);
            return data;
        } catch (IOException e) {
            throw e;
        }
    }

    static ECPoint decodePoint(byte[] data, EllipticCurve curve) throws IOException {
        try {
            ECPoint point = null;
            if (debug != null)
                debug.entry(Debug.TYPE_FINE, className, strings[9], data,
                        curve);
            if (data == null || curve == null) {
                NullPointerException npe = new NullPointerException(strings[12]);
                if (debug != null) {
                    debug.exception(Debug.TYPE_PUBLIC, className, strings[51], npe);
                    debug.exit(Debug.TYPE_FINE, className, strings[51]);
                }
                throw npe;
            }
            if (data.length == 0 || data[0] != 4) {
                String msg = strings[24];
                IOException ioe = new IOException(msg);
                if (debug != null) {
                    debug.exception(Debug.TYPE_PUBLIC, className, strings[51], ioe);
                    debug.exit(Debug.TYPE_FINE, className, strings[51]);
                }
                throw ioe;
            }
            int n = curve.getField().getFieldSize() + 7 >> 3;
            if (data.length != n * 2 + 1) {
                String msg = strings[6];
                IOException ioe = new IOException(msg);
                if (debug != null) {
                    debug.exception(Debug.TYPE_PUBLIC, className, strings[51], ioe);
                    debug.exit(Debug.TYPE_FINE, className, strings[51]);
                }
                throw ioe;
            }
            byte[] xb = new byte[n];
            byte[] yb = new byte[n];
            System.arraycopy(data, 1, xb, 0, n);
            System.arraycopy(data, n + 1, yb, 0, n);
            BigInteger x = new BigInteger(1, xb);
            BigInteger y = new BigInteger(1, yb);
            point = new ECPoint(x, y);
            if (debug != null)
                debug.exit(Debug.TYPE_FINE, className, strings[51], point);
            return point;
        } catch (IOException e) {
            throw e;
        }
    }

    private static byte[] stripLeadingZero(byte[] data) {
        try {
            int k = 0;
            if (debug != null)
                debug.entry(Debug.TYPE_FINE, className, strings[1], data);
            if (data == null) {
                if (debug != null) {
                    debug.text(Debug.TYPE_PUBLIC, className, strings[32], strings[4]);
                    debug.exit(Debug.TYPE_FINE, className, strings[32], null);
                }
                return null;
            }
            while (k < data.length - 1) {
                if (data[k] != 0)
                    break;
                k++;
            }
            if (k == 0) {
                if (debug != null)
                    debug.text(Debug.TYPE_PUBLIC, className, strings[32], strings[55]);
                if (debug != null)
                    debug.exit(Debug.TYPE_FINE, className, strings[32], data);
                return data;
            }
            byte[] tmp = new byte[data.length - k];
            System.arraycopy(data, k, tmp, 0, tmp.length);
            if (debug != null)
                debug.exit(Debug.TYPE_FINE, className, strings[32], tmp);
            return tmp;
        } catch (NullPointerException e) {
            throw e;
        }
    }

    private static DerValue encodeCurve(EllipticCurve curve) throws IOException {
        try {
            if (debug != null)
                debug.entry(Debug.TYPE_FINE, className, strings[58],
                        curve);
            if (curve == null) {
                NullPointerException npe = new NullPointerException(strings[38]);
                if (debug != null) {
                    debug.exception(Debug.TYPE_PUBLIC, className, strings[34], npe);
                    debug.exit(Debug.TYPE_FINE, className, strings[34]);
                }
                throw npe;
            }
            try {
                byte[] aBytes = stripLeadingZero(curve.getA().toByteArray());
                byte[] bBytes = stripLeadingZero(curve.getB().toByteArray());
                byte[] seedBytes = curve.getSeed();
                DerOutputStream tmp = new DerOutputStream();
                tmp.putOctetString(aBytes);
                tmp.putOctetString(bBytes);
                if (seedBytes != null)
                    tmp.putBitString(seedBytes);
                DerValue out = new DerValue(DerValue.tag_Sequence, tmp.toByteArray());
                if (debug != null)
                    debug.exit(Debug.TYPE_FINE, className, strings[34], out);
                return out;
            } catch (IOException e) {
                String msg = strings[35] +
                        e.getMessage();
                IOException ioe = new IOException(msg, e);
                if (debug != null) {
                    debug.exception(Debug.TYPE_PUBLIC, className, strings[34], e);
                    debug.exception(Debug.TYPE_PUBLIC, className, strings[34], ioe);
                    debug.exit(Debug.TYPE_FINE, className, strings[34]);
                }
                throw ioe;
            }
        } catch (IOException e) {
            throw e;
        }
    }

    private static EllipticCurve decodeCurve(DerValue curveEle, ECField field) throws IOException {
        try {
            if (debug != null)
                debug.entry(Debug.TYPE_FINE, className, strings[61],
                        curveEle, field);
            if (curveEle == null || field == null) {
                NullPointerException npe = new NullPointerException(strings[67]);
                if (debug != null) {
                    debug.exception(Debug.TYPE_PUBLIC, className, strings[56], npe);
                    debug.exit(Debug.TYPE_FINE, className, strings[56]);
                }
                throw npe;
            }
            try {
                if (curveEle.getTag() != DerValue.tag_Sequence) {
                    String msg = strings[5];
                    IOException ioe = new IOException(msg);
                    if (debug != null) {
                        debug.exception(Debug.TYPE_PUBLIC, className, strings[56], ioe);
                        debug.exit(Debug.TYPE_FINE, className, strings[56]);
                    }
                    throw ioe;
                }
                DerInputStream curveStream = curveEle.getData();
                byte[] aData = curveStream.getOctetString();
                BigInteger a = new BigInteger(1, aData);
                byte[] bBytes = curveStream.getOctetString();
                BigInteger b = new BigInteger(1, bBytes);
                byte[] seedBytes = null;
                if (curveStream.available() != 0)
                    seedBytes = curveStream.getBitString();
                EllipticCurve curve = null;
                if (seedBytes == null) {
                    curve = new EllipticCurve(field, a, b);
                } else {
                    curve = new EllipticCurve(field, a, b, seedBytes);
                }
                if (debug != null)
                    debug.exit(Debug.TYPE_FINE, className, strings[56],
                            curve);
                return curve;
            } catch (IOException e) {
                String msg = strings[19] +
                        e.getMessage();
                IOException ioe = new IOException(msg, e);
                if (debug != null) {
                    debug.exception(Debug.TYPE_PUBLIC, className, strings[56], e);
                    debug.exception(Debug.TYPE_PUBLIC, className, strings[56], ioe);
                    debug.exit(Debug.TYPE_FINE, className, strings[56]);
                }
                throw ioe;
            }
        } catch (IOException e) {
            throw e;
        }
    }

    private static ECFieldFp decodeField(DerValue fieldEle) throws IOException {
        try {
            if (debug != null)
                debug.entry(Debug.TYPE_FINE, className, strings[25],
                        fieldEle);
            if (fieldEle == null) {
                NullPointerException npe = new NullPointerException(strings[53]);
                if (debug != null) {
                    debug.exception(Debug.TYPE_PUBLIC, className, strings[13], npe);
                    debug.exit(Debug.TYPE_FINE, className, strings[13]);
                }
                throw npe;
            }
            int[] oidComponents = { 1, 2, 840, 10045, 1, 1 };
            ObjectIdentifier fieldOID = new ObjectIdentifier(oidComponents);
            try {
                if (fieldEle.getTag() != DerValue.tag_Sequence) {
                    String msg = strings[50];
                    IOException ioe = new IOException(msg);
                    if (debug != null) {
                        debug.exception(Debug.TYPE_PUBLIC, className, strings[13], ioe);
                        debug.exit(Debug.TYPE_FINE, className, strings[13]);
                    }
                    throw ioe;
                }
                DerInputStream fieldStream = fieldEle.getData();
                ObjectIdentifier oid = fieldStream.getOID();
                if (!oid.equals(fieldOID)) {
                    String msg = strings[69];
                    IOException ioe = new IOException(msg);
                    if (debug != null) {
                        debug.exception(Debug.TYPE_PUBLIC, className, strings[13], ioe);
                        debug.exit(Debug.TYPE_FINE, className, strings[13]);
                    }
                    throw ioe;
                }
                BigInteger p = fieldStream.getInteger();
                ECFieldFp ret = new ECFieldFp(p);
                if (debug != null)
                    debug.exit(Debug.TYPE_FINE, className, strings[13],
                            ret);
                return ret;
            } catch (IOException e) {
                String msg = strings[20] +
                        e.getMessage();
                IOException ioe = new IOException(msg, e);
                if (debug != null) {
                    debug.exception(Debug.TYPE_PUBLIC, className, strings[13], e);
                    debug.exception(Debug.TYPE_PUBLIC, className, strings[13], ioe);
                    debug.exit(Debug.TYPE_FINE, className, strings[13]);
                }
                throw ioe;
            }
        } catch (IOException e) {
            throw e;
        }
    }

    private static DerValue encodeField(ECFieldFp field) throws IOException {
        try {
            if (debug != null)
                debug.entry(Debug.TYPE_FINE, className, strings[41], field);
            if (field == null) {
                NullPointerException npe = new NullPointerException(strings[65]);
                if (debug != null) {
                    debug.exception(Debug.TYPE_PUBLIC, className, strings[36], npe);
                    debug.exit(Debug.TYPE_FINE, className, strings[36]);
                }
                throw npe;
            }
            try {
                int[] oidComponents = { 1, 2, 840, 10045, 1, 1 };
                ObjectIdentifier fieldOID = new ObjectIdentifier(oidComponents);
                BigInteger p = field.getP();
                DerOutputStream fieldStream = new DerOutputStream();
                fieldStream.putOID(fieldOID);
                fieldStream.putInteger(p);
                DerValue out = new DerValue(DerValue.tag_Sequence, fieldStream.toByteArray());
                if (debug != null)
                    debug.exit(Debug.TYPE_FINE, className, strings[36], out);
                return out;
            } catch (IOException e) {
                String msg = strings[33] +
                        e.getMessage();
                IOException ioe = new IOException(msg, e);
                if (debug != null) {
                    debug.exception(Debug.TYPE_PUBLIC, className, strings[36], e);
                    debug.exception(Debug.TYPE_PUBLIC, className, strings[36], ioe);
                    debug.exit(Debug.TYPE_FINE, className, strings[36]);
                }
                throw ioe;
            }
        } catch (IOException e) {
            throw e;
        }
    }

    static AlgorithmParameters createAlgorithmParameters(ECParameterSpec ecParameterSpec) throws InvalidParameterSpecException {
        if (debug != null)
            debug.entry(Debug.TYPE_FINE, className, strings[66],
                    ecParameterSpec);
        AlgorithmParameters results = null;
        try {
            results = AlgorithmParameters.getInstance(strings[47],
                    strings[57]);
            results.init(ecParameterSpec);
        } catch (NoSuchAlgorithmException e) {
            String msg = strings[17];
            RuntimeException rte = new RuntimeException(msg, e);
            if (debug != null) {
                debug.exception(Debug.TYPE_PUBLIC, className, strings[64], e);
                debug.exception(Debug.TYPE_PUBLIC, className, strings[64], rte);
                debug.exit(Debug.TYPE_FINE, className, strings[64]);
            }
            throw rte;
        } catch (NoSuchProviderException e) {
            String msg = strings[29];
            RuntimeException rte = new RuntimeException(msg, e);
            if (debug != null) {
                debug.exception(Debug.TYPE_PUBLIC, className, strings[64], e);
                debug.exception(Debug.TYPE_PUBLIC, className, strings[64], rte);
                debug.exit(Debug.TYPE_FINE, className, strings[64]);
            }
            throw rte;
        }
        if (debug != null)
            debug.exit(Debug.TYPE_FINE, className, strings[64], results);
        return results;
    }
}
