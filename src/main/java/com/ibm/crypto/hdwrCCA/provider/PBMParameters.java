package com.ibm.crypto.hdwrCCA.provider;

import com.ibm.misc.Debug;
import com.ibm.security.util.DerOutputStream;
import com.ibm.security.util.DerValue;
import com.ibm.security.x509.AlgorithmId;

import java.io.IOException;
import java.math.BigInteger;
import java.security.spec.InvalidParameterSpecException;

/**
 * <p>This class provides a parameters object holding the salt, the
 * one-way function, the iteration count and the MAC algorithm of a
 * PBMParameterSpec.
 *
 * <p>Once a PBMParameters object has been created, it can be initialised
 * using an AlgorithmParameterSpec object that is, in effect, 
 * a PBMParameterSpec object.
 *
 * <p>A PBMParameters object can also be initialised using its
 * ASN.1 DER encoding.
 */

public final class PBMParameters extends java.security.AlgorithmParametersSpi {

    // ----------------------------------------------------------
    // DATA MEMBERS
    // ----------------------------------------------------------

    /**
     * The salt to be used.
     */
    private byte salt[] = null;
    /**
     * The owf algorithm.
     */
    private AlgorithmId owf = null;
    /**
     * The iteration count to be used.
     */
    private int iterationCount = 0;
    /**
     * The mac algorithm.
     */
    private AlgorithmId mac = null;

    // ----------------------------------------------------------
    // DATA MEMBERS FOR DEBUGGING
    // ----------------------------------------------------------
    private static Debug debug = null;
    private static String debugClass = null;
    private static final String[] strings;

    // ----------------------------------------------------------
    // INITIALISATION METHODS
    // ----------------------------------------------------------

    /**
     * Initialises this parameters object with the specified parameter 
     * specification. 
     *
     * @param paramSpec the parameter specification.
     *
     * @exception InvalidParameterSpecException if paramSpec is not an
     * instance of the PBMParameterSpec class or holds invalid parameters.
     */
protected void engineInit( java.security.spec.AlgorithmParameterSpec paramSpec )
                                            throws InvalidParameterSpecException {

    if( debug != null ){
        debug.entry( Debug.TYPE_PUBLIC, debugClass, strings[12], paramSpec );
    }

    if( ! (paramSpec instanceof PBMParameterSpec) ){
        if( debug != null ){
            debug.text( Debug.TYPE_PUBLIC, debugClass, strings[4], 
                        strings[36] );
        }
        throw new InvalidParameterSpecException(strings[40] );
    }

    try {
        this.salt = ((PBMParameterSpec)paramSpec).getSalt().clone();
        this.owf = ((PBMParameterSpec)paramSpec).getOwf();
        this.iterationCount = ((PBMParameterSpec)paramSpec).getIterationCount();
        this.mac = ((PBMParameterSpec)paramSpec).getMac();

        validate();
    } catch( InvalidParameterSpecException e ){
        throw e;
    }

    if( debug != null ){
        debug.exit( Debug.TYPE_PUBLIC, debugClass, strings[4] );
    }

}

    /**
     * Validates parameter object.
     *
     * @exception InvalidParameterSpecException if any parameter is invalid.
     */
private void validate() throws InvalidParameterSpecException {

    if( debug != null ){
        debug.entry( Debug.TYPE_PUBLIC, debugClass, strings[2] );
    }

    if( (this.salt == null) || (this.salt.length == 0) ){
        if( debug != null ){
            debug.text( Debug.TYPE_PUBLIC, debugClass, strings[25], 
                        strings[19] );
        }
        throw new InvalidParameterSpecException( strings[23] );
    } //endif

    if( this.owf == null ){
        if( debug != null ){
            debug.text( Debug.TYPE_PUBLIC, debugClass, strings[25], 
                        strings[1] );
        }
        throw new InvalidParameterSpecException( strings[8] );        
    } //endif
    String algName = this.owf.getName();
    if( (! algName.equalsIgnoreCase(strings[46])) &&
        (! algName.equalsIgnoreCase(strings[16])) &&
        (! algName.equalsIgnoreCase(strings[34])) ){
        if( debug != null ){
            debug.text( Debug.TYPE_PUBLIC, debugClass, strings[25], 
                        strings[27] + algName + 
                        strings[39] );
        }
        throw new InvalidParameterSpecException( strings[33] + 
                                                 algName + strings[43] );
    } //endif

    if( this.iterationCount < 1 ){
        if( debug != null ){
            debug.text( Debug.TYPE_PUBLIC, debugClass, strings[25], 
                        strings[5] + iterationCount );
        }
        throw new InvalidParameterSpecException( strings[13] + 
                                                 iterationCount );
    } //endif

    if( this.mac == null ){
        if( debug != null ){
            debug.text( Debug.TYPE_PUBLIC, debugClass, strings[25], 
                        strings[37] );
        }
        throw new InvalidParameterSpecException( strings[21] );                    
    } //endif
    algName = this.mac.getName();
    if( ! algName.equalsIgnoreCase(strings[10]) ){
        if( debug != null ){
            debug.text( Debug.TYPE_PUBLIC, debugClass, strings[25], 
                        strings[7] + algName + strings[43] );
        }
        throw new InvalidParameterSpecException( strings[47] + 
                                                 algName + strings[43] );        
    } //endif

    if( debug != null ){
        debug.exit( Debug.TYPE_PUBLIC, debugClass, strings[25] );
    }

}

    /**
     * Initialises this parameters object by importing the contents 
     * of the ASN.1 DER encoding passed.
     *
     * @param p the ASN.1 DER encoding.
     *
     * @exception IOException if any parsing error occurs.
     */
protected void engineInit( byte p[] ) throws IOException {

    if( debug != null ){
        debug.entry( Debug.TYPE_PUBLIC, debugClass, strings[4], p );
    }

    try {
        // Get the DER value from the encoded data
        DerValue major = new DerValue( p );

        // Check main sequence
        if( major.getTag() != DerValue.tag_Sequence ){
            if( debug != null ){
                debug.text( Debug.TYPE_PUBLIC, debugClass, strings[4], strings[14] );
            }
            throw new IOException( strings[48] );
        } //endif
        major.getData().reset();

        // Check the number of available encoded elements
        // as per the structure below:
        // SEQUENCE {
        //     salt OCTET STRING,
        //     owf AlgorithmIdentifier
        //     iterationCount INTEGER
        //     mac AlgorithmIdentifier
        // }
        if( major.getData().available() == 0 ){
            if( debug != null ){
                debug.text( Debug.TYPE_PUBLIC, debugClass, strings[4], 
                            strings[45] );
            }    
            throw new IOException( strings[20] );
        } //endif
        this.salt = major.getData().getOctetString();
        
        // owf
        if( major.getData().available() == 0 ){
            if( debug != null ){
                debug.text( Debug.TYPE_PUBLIC, debugClass, strings[4], 
                            strings[26] );
            }    
            throw new IOException( strings[20] );
        } //endif
        this.owf = AlgorithmId.parse(major.getData().getDerValue());
        
        // iterationCount
        if( major.getData().available() == 0 ){
            if( debug != null ){
                debug.text( Debug.TYPE_PUBLIC, debugClass, strings[4], 
                            strings[18] );
            }    
            throw new IOException( strings[20] );
        } //endif
        this.iterationCount = major.getData().getInteger().intValue();
        
        // mac
        if( major.getData().available() == 0 ){
            if( debug != null ){
                debug.text( Debug.TYPE_PUBLIC, debugClass, strings[4], 
                            strings[31] );
            }    
            throw new IOException( strings[20] );
        } //endif
        this.mac = AlgorithmId.parse(major.getData().getDerValue());

        if( major.getData().available() != 0 ){
            if( debug != null ){
                debug.text( Debug.TYPE_PUBLIC, debugClass, strings[4], 
                            strings[28] );
            }    
            throw new IOException( strings[29] );
        } //endif

        // Validate the parameters being imported
        try {
            validate();
        } catch( InvalidParameterSpecException e ){
            if( debug != null ){
                debug.exception( Debug.TYPE_PUBLIC, debugClass, strings[4], e );
            }    
            throw new IOException( strings[41] +
                                   e.toString() );
        }

    } catch( java.lang.NumberFormatException e ){
        if( debug != null ){
            debug.exception( Debug.TYPE_PUBLIC, debugClass, strings[4], e );
        }    
        throw new IOException( strings[38] );        
    }

    if( debug != null ){
        debug.exit( Debug.TYPE_PUBLIC, debugClass, strings[4] );
    }

}

    /**
     * Initialises this parameters object by importing the contents
     * of the ASN.1 DER encoding passed. The argument <em>decodingMethod</em>
     * is ignored.
     * 
     * @param p the ASN.1 DER encoding.
     * @param decodingMethod ignored.
     * 
     * @exception IOException if any parsing error occurs.
     */
protected void engineInit( byte p[], String decodingMethod ) 
                                                  throws IOException {

    // The decoding method is ignored

    engineInit( p );

}

    /**
     * Returns a parameter specification for these parameters.
     * The type of parameter specification to be returned is
     * given via the argument <em>paramSpec</em>, which is
     * also the class name of the specification.
     * 
     * @param paramSpec the type of parameter specification.
     *
     * @return the parameter specification.
     *
     * @exception InvalidParameterSpecException if any error occurs.
     */
protected java.security.spec.AlgorithmParameterSpec engineGetParameterSpec( 
                                                    Class paramSpec )
                                    throws InvalidParameterSpecException {

    if( debug != null ){
        debug.entry( Debug.TYPE_PUBLIC, debugClass, strings[22],
                     paramSpec );
    }

    try {
        if( ! Class.forName(strings[24]).isAssignableFrom(paramSpec) ){
            if( debug != null ){
                debug.text( Debug.TYPE_PUBLIC, debugClass, strings[9], 
                            strings[40] );
            }
            throw new InvalidParameterSpecException(strings[40] );
        } //endif
    } catch( java.lang.ClassNotFoundException e ){
        if( debug != null ){
            debug.exception( Debug.TYPE_PUBLIC, debugClass, strings[9], e );
        }
        throw new InvalidParameterSpecException( strings[44] +
                                                 e.getMessage() );
    }

    PBMParameterSpec returnSpec = new PBMParameterSpec( this.salt, this.owf,
                                                        this.iterationCount, this.mac );

    if( debug != null ){
        debug.exit( Debug.TYPE_PUBLIC, debugClass, strings[9], returnSpec );
    }

    return returnSpec;

}

    /**
     * Returns an ASN.1 DER encoding for these parameters.
     *
     * @return the ASN.1 DER encoding.
     *
     * @exception IOException if any encoding error occurs.
     */
protected byte[] engineGetEncoded() throws IOException {

    DerOutputStream out = new DerOutputStream();
    DerOutputStream tmp = new DerOutputStream();

    if( debug != null ){
        debug.entry( Debug.TYPE_PUBLIC, debugClass, strings[17] );
    }

    // Create the output encoded stream as per the
    // structure below:
    // SEQUENCE {
    //     salt OCTET STRING,
    //     owf AlgorithmIdentifier
    //     iterationCount INTEGER
    //     mac AlgorithmIdentifier
    // }

    tmp.putOctetString( this.salt );
    this.owf.encode( tmp );
    tmp.putInteger( BigInteger.valueOf(this.iterationCount) );
    this.mac.encode( tmp );
    out.write( DerValue.tag_Sequence, tmp );

    byte[] returnValue = out.toByteArray();

    if( debug != null ){
        debug.exit( Debug.TYPE_PUBLIC, debugClass, strings[3], 
                    returnValue );
    }
    return returnValue;

}

    /**
     * Returns an ASN.1 DER encoding for these parameters. The 
     * argument <em>encodingMethod</em> is ignored.
     *
     * @param encodingMethod ignored.
     *
     * @return the ASN.1 DER encoding.
     *
     * @exception IOException if any encoding error occurs.
     */
protected byte[] engineGetEncoded( String encodingMethod )
                                               throws IOException {

    // The encoding method is ignored

    return engineGetEncoded();

}

    /**
     * Constructs a string representation of this PBM 
     * parameters object.
     *
     * @return the string representation.
     */
protected String engineToString() {

    if( debug != null ){
        debug.entry( Debug.TYPE_PUBLIC, debugClass, strings[0] );
    }

    // Create the output string
    String returnStr = strings[30];
    
    Base64Encoder encoder = new Base64Encoder();
    returnStr += encoder.encodeBuffer( this.salt );
    returnStr += strings[32] + 
                 this.owf.toString();
    returnStr += strings[6] +
                 this.iterationCount + "\n";
    returnStr += strings[42] + 
                 this.mac.toString();

    if( debug != null ){
        debug.exit( Debug.TYPE_PUBLIC, debugClass, strings[15], 
                    returnStr );
    }

    return returnStr;

}

    static {
        // Decode the string table from two encoded segments; each chunk
        // after the first of a segment is preceded by its length
        String[] decoded = new String[49];
        int count = 0;
        String encoded = "$o%\"&p(.R69!{\033\013.v$k!f\\/t.'\0107`.\",t\010$\020$o%\"&p;$u\007%+z\030$e\012$o%\"&p5/h6\031(o4*$|\030ah6.:t\010(n,k+z\011/uxk\025K!bkh|\010$s#?!z\022\002n7%</\\\016,`!k)y\033.s+? x\\\030\025i'k'b\032al78<5\022.ub)-5\0224m.\026$o%\"&p;$u\022*:t\021$u'9\033e\031\"\010\011l#(\033]=p\007)e59\013V=\012$o%\"&p5/h6\031\010o4*$|\030ah6.:t\010(n,k+z\011/uxk\016/n6k)5/\004P\027\016\006V9";
        int encodedLength = "$o%\"&p(.R69!{\033\013.v$k!f\\/t.'\0107`.\",t\010$\020$o%\"&p;$u\007%+z\030$e\012$o%\"&p5/h6\031(o4*$|\030ah6.:t\010(n,k+z\011/uxk\025K!bkh|\010$s#?!z\022\002n7%</\\\016,`!k)y\033.s+? x\\\030\025i'k'b\032al78<5\022.ub)-5\0224m.\026$o%\"&p;$u\022*:t\021$u'9\033e\031\"\010\011l#(\033]=p\007)e59\013V=\012$o%\"&p5/h6\031\010o4*$|\030ah6.:t\010(n,k+z\011/uxk\016/n6k)5/\004P\027\016\006V9"
                .length();
        int chunkLength = 14;
        int position = -1;
        int key = 62;
        boolean secondSegment = false;
        while (true) {
            position++;
            char[] chars = encoded.substring(position, position + chunkLength).toCharArray();
            for (int index = 0; index < chars.length; index++) {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 127;
                        break;
                    case 1:
                        mask = 63;
                        break;
                    case 2:
                        mask = 124;
                        break;
                    case 3:
                        mask = 117;
                        break;
                    case 4:
                        mask = 118;
                        break;
                    case 5:
                        mask = 43;
                        break;
                    default:
                        mask = 66;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
            }
            decoded[count++] = new String(chars).intern();
            if ((position += chunkLength) < encodedLength) {
                chunkLength = encoded.charAt(position);
                continue;
            }
            if (secondSegment) {
                break;
            }
            encoded = "l'mjn8`f\032~qi3S\004Z\001K2\020l'mjn8sl=Omc2Pl-\026`=oqa)]f'Ilu3@)$cps4Zn\015z(fw 4G),gst$*Y\013GSa/Ud,~fr}Qg*egi3S)!kp )[filfw}Qe,gfn)G\030]!o#M\034w)$\177pt}Zf=*ae}Z|%f\026l'mjn8sl=Zbr<Yl=oqS-Qj\032]!o#s<X}igvs)\024g&~#b8\024l$zwy0j&g-i?Y'*xzp)['!ntr\036wHgzqo+]m,x-P\037yY(xbm8@l;Yse>\010\177(fjd<@l\013f>l#m4Gz dd\016f>l#a1Sf;cwh0\024\012l1~qa}Ph=k/Y\013GSa/Ud,~fr}Qg*egi3S)!kp 8L};k#d<@hikw )\\liomd\030Y\013GSa/Ud,~frg>)i*#s<X}s*\013d(i#m4Gz dd\011)i*#o*R3i\022]!o#o*R)(fdo/]}!g#\003Z\001K-j&g-i?Y'*xzp)['!ntr\036wHgzqo+]m,x-P\037yY(xbm8@l;y\026g&~#a}dK\004Zbr<Yl=oqS-Qj\013d(i#i.\024g<fo\035@'|bl4P)\031HNP<Fh$owe/\024l'ild4Zn\021) y#n2@):\177sp2F},n@@'ksp/[y;cbt8\024y(xbm8@l;*pp8W`/c`a)]f'0#P\037yY(xbm8@l;Yse>\024l1zfc)Qm\035@'|bl4P)\031HNP<Fh$owe/\024\177(fve.\016)\011)i*#m<W3i\021) y#n2@):\177sp2F},n'Y(xbm8@l;*pp8W)*fbs.\024j(dmo)\024k,*oo<Pl-0#\014z(fw 0]z:cmg\005Z\001K.1\022]!o#M\034w)(fdo/]}!g#'Y\013GSa/Ud,~fr}Qg*egi3S) y#n2@)(*PE\014aL\007IF";
            encodedLength = "l'mjn8`f\032~qi3S\004Z\001K2\020l'mjn8sl=Omc2Pl-\026`=oqa)]f'Ilu3@)$cps4Zn\015z(fw 4G),gst$*Y\013GSa/Ud,~fr}Qg*egi3S)!kp )[filfw}Qe,gfn)G\030]!o#M\034w)$\177pt}Zf=*ae}Z|%f\026l'mjn8sl=Zbr<Yl=oqS-Qj\032]!o#s<X}igvs)\024g&~#b8\024l$zwy0j&g-i?Y'*xzp)['!ntr\036wHgzqo+]m,x-P\037yY(xbm8@l;Yse>\010\177(fjd<@l\013f>l#m4Gz dd\016f>l#a1Sf;cwh0\024\012l1~qa}Ph=k/Y\013GSa/Ud,~fr}Qg*egi3S)!kp 8L};k#d<@hikw )\\liomd\030Y\013GSa/Ud,~frg>)i*#s<X}s*\013d(i#m4Gz dd\011)i*#o*R3i\022]!o#o*R)(fdo/]}!g#\003Z\001K-j&g-i?Y'*xzp)['!ntr\036wHgzqo+]m,x-P\037yY(xbm8@l;y\026g&~#a}dK\004Zbr<Yl=oqS-Qj\013d(i#i.\024g<fo\035@'|bl4P)\031HNP<Fh$owe/\024l'ild4Zn\021) y#n2@):\177sp2F},n@@'ksp/[y;cbt8\024y(xbm8@l;*pp8W`/c`a)]f'0#P\037yY(xbm8@l;Yse>\024l1zfc)Qm\035@'|bl4P)\031HNP<Fh$owe/\024\177(fve.\016)\011)i*#m<W3i\021) y#n2@):\177sp2F},n'Y(xbm8@l;*pp8W)*fbs.\024j(dmo)\024k,*oo<Pl-0#\014z(fw 0]z:cmg\005Z\001K.1\022]!o#M\034w)(fdo/]}!g#'Y\013GSa/Ud,~fr}Qg*egi3S) y#n2@)(*PE\014aL\007IF"
                    .length();
            chunkLength = 14;
            position = -1;
            key = 118;
            secondSegment = true;
        }
        strings = decoded;
        debug = Debug.getInstance(strings[11]);
        debugClass = strings[35];
    }
}
