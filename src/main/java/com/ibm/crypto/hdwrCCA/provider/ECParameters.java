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
        String string = "";
        int stringLength = "".length();
        char c = '\u0018';
        int i = -1;
        int key = 62;
        boolean second = false;
        while (true) {
            i++;
            char[] ca = string.substring(i, i + c).toCharArray();
            int j = 0;
            do {
                int n4;
                switch (j % 7) {
                    case 0:
                        n4 = 77;
                        break;
                    case 1:
                        n4 = 106;
                        break;
                    case 2:
                        n4 = 22;
                        break;
                    case 3:
                        n4 = 126;
                        break;
                    case 4:
                        n4 = 14;
                        break;
                    case 5:
                        n4 = 4;
                        break;
                    default:
                        n4 = 37;
                        break;
                }
                ca[j] = (char) (ca[j] ^ (key ^ n4));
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
            string = "";
            stringLength = "".length();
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
                encoded = new DerValue((byte) 48, tmp.toByteArray()).toByteArray();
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
            if (encodedParams.getTag() != 48 &&
                    encodedParams.getTag() != 6) {
                String msg = strings[0];
                IOException ioe = new IOException(msg);
                if (debug != null) {
                    debug.exception(Debug.TYPE_PUBLIC, className, strings[11], ioe);
                    debug.exit(Debug.TYPE_FINE, className, strings[11]);
                }
                throw ioe;
            }
            if (encodedParams.getTag() == 6) {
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
                BigInteger n = derIn.getBigInteger();
                int h = 0;
                boolean decodedH = false;
                if (derIn.available() != 0) {
                    decodedH = true;
                    h = derIn.getInteger().intValue();
                }
                if (decodedH == true) {
                    ecSpec = new ECParameterSpec(curve, g, n, h);
                } else {
                    ecSpec = new ECParameterSpec(curve, g, n, 0);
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
                    debug.text(8192L, className, strings[32], strings[4]);
                    debug.exit(Debug.TYPE_FINE, className, strings[32], null);
                }
                return null;
            }
            int ijmp = 0;
            while (ijmp < data.length - 1) {
                if (data[ijmp] != 0)
                    break;
                ijmp++;
            }
            k = ijmp;
            if (k == 0) {
                if (debug != null)
                    debug.text(8192L, className, strings[32], strings[55]);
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
                    debug.exception(8192L, className, strings[34], npe);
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
                DerValue out = new DerValue((byte) 48, tmp.toByteArray());
                if (debug != null)
                    debug.exit(Debug.TYPE_FINE, className, strings[34], out);
                return out;
            } catch (IOException e) {
                String msg = strings[35] +
                        e.getMessage();
                IOException ioe = new IOException(msg, e);
                if (debug != null) {
                    debug.exception(8192L, className, strings[34], e);
                    debug.exception(8192L, className, strings[34], ioe);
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
                    debug.exception(8192L, className, strings[56], npe);
                    debug.exit(Debug.TYPE_FINE, className, strings[56]);
                }
                throw npe;
            }
            try {
                if (curveEle.getTag() != 48) {
                    String msg = strings[5];
                    IOException ioe = new IOException(msg);
                    if (debug != null) {
                        debug.exception(8192L, className, strings[56], ioe);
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
                    debug.exception(8192L, className, strings[56], e);
                    debug.exception(8192L, className, strings[56], ioe);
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
                    debug.exception(8192L, className, strings[13], npe);
                    debug.exit(Debug.TYPE_FINE, className, strings[13]);
                }
                throw npe;
            }
            int[] oidComponents = {};
            ObjectIdentifier fieldOID = new ObjectIdentifier(oidComponents);
            try {
                if (fieldEle.getTag() != 48) {
                    String msg = strings[50];
                    IOException ioe = new IOException(msg);
                    if (debug != null) {
                        debug.exception(8192L, className, strings[13], ioe);
                        debug.exit(Debug.TYPE_FINE, className, strings[13]);
                    }
                    throw ioe;
                }
                DerInputStream fieldStream = fieldEle.getData();
                ObjectIdentifier fieldOID_read = fieldStream.getOID();
                if (!fieldOID_read.equals(fieldOID)) {
                    String msg = strings[69];
                    IOException ioe = new IOException(msg);
                    if (debug != null) {
                        debug.exception(8192L, className, strings[13], ioe);
                        debug.exit(Debug.TYPE_FINE, className, strings[13]);
                    }
                    throw ioe;
                }
                BigInteger p_read = fieldStream.getInteger();
                ECFieldFp ret = new ECFieldFp(p_read);
                if (debug != null)
                    debug.exit(Debug.TYPE_FINE, className, strings[13],
                            ret);
                return ret;
            } catch (IOException e) {
                String msg = strings[20] +
                        e.getMessage();
                IOException ioe = new IOException(msg, e);
                if (debug != null) {
                    debug.exception(8192L, className, strings[13], e);
                    debug.exception(8192L, className, strings[13], ioe);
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
                    debug.exception(8192L, className, strings[36], npe);
                    debug.exit(Debug.TYPE_FINE, className, strings[36]);
                }
                throw npe;
            }
            try {
                int[] oidComponents = {};
                ObjectIdentifier fieldOID = new ObjectIdentifier(oidComponents);
                BigInteger p = field.getP();
                DerOutputStream fieldStream = new DerOutputStream();
                fieldStream.putOID(fieldOID);
                fieldStream.putInteger(p);
                DerValue out = new DerValue((byte) 48, fieldStream.toByteArray());
                if (debug != null)
                    debug.exit(Debug.TYPE_FINE, className, strings[36], out);
                return out;
            } catch (IOException e) {
                String msg = strings[33] +
                        e.getMessage();
                IOException ioe = new IOException(msg, e);
                if (debug != null) {
                    debug.exception(8192L, className, strings[36], e);
                    debug.exception(8192L, className, strings[36], ioe);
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
