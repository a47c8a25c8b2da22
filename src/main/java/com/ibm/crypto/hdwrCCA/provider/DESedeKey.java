package com.ibm.crypto.hdwrCCA.provider;

import com.ibm.misc.Debug;
import java.io.IOException;
import java.io.InvalidObjectException;
import java.io.ObjectInputStream;
import java.security.InvalidKeyException;
import java.util.Arrays;

import javax.crypto.SecretKey;

public class DESedeKey
	implements SecretKey
{
	private String	keyType;
	private byte[]	key;
	private byte[]	icsfToken;
	private byte[]	ckdsLabel;
	private byte[]	pairedExportedICSFToken;
	static final long	serialVersionUID		= -7197786037005065777L;
	private static Debug	debug;
	private static String	className;
	private static final String[]	strings;
	DESedeKey(byte[] key) throws InvalidKeyException
	{
		this(key, 0);
	}
	DESedeKey(String type, byte[] data) throws InvalidKeyException
	{
		this(type, data, null);
	}
	DESedeKey(String type, byte[] data, byte[] pairedExportedToken) throws InvalidKeyException
	{
		if (debug != null)
		{
			Object[] debugArgs = { type, data, pairedExportedToken };
			debug.entry(Debug.TYPE_PUBLIC, DESedeKey.className, strings[38], debugArgs);
		}
		if (strings[40].equals(type))
		{
			if (pairedExportedToken != null)
			{
				IllegalArgumentException ia = new IllegalArgumentException(strings[1]);
				if (debug != null)
				{
					debug.exception(Debug.TYPE_PUBLIC, DESedeKey.className, strings[38], ia);
					debug.exit(Debug.TYPE_PUBLIC, DESedeKey.className, strings[38]);
				}
				throw ia;
			}
			int keylength = 0;
			if (data != null)
			{
				keylength = data.length;
			}
			if (data != null && (keylength == 16 || keylength == 24))
			{
				this.keyType = strings[40];
				this.icsfToken = null;
				this.ckdsLabel = null;
				this.pairedExportedICSFToken = null;
				this.key = new byte[24];
				if (keylength == 24)
				{
					System.arraycopy(data, 0, this.key, 0, keylength);
					DESKeyGenerator.fixParity(this.key, 0);
					DESKeyGenerator.fixParity(this.key, 8);
					DESKeyGenerator.fixParity(this.key, 16);
				}
				else
				{
					System.arraycopy(data, 0, this.key, 0, keylength);
					DESKeyGenerator.fixParity(this.key, 0);
					DESKeyGenerator.fixParity(this.key, 8);
					System.arraycopy(this.key, 0, this.key, 16, 8);
				}
			}
			else
			{
				InvalidKeyException e = new InvalidKeyException(strings[27]);
				if (debug != null)
				{
					debug.exception(Debug.TYPE_PUBLIC, DESedeKey.className, strings[38], e);
					debug.exit(Debug.TYPE_PUBLIC, DESedeKey.className, strings[38]);
				}
				throw e;
			}
		}
		else if (strings[15].equals(type))
		{
			if ((null == data) || (0 == data.length))
			{
				InvalidKeyException e = new InvalidKeyException(strings[35]);
				if (debug != null)
				{
					debug.exception(Debug.TYPE_PUBLIC, DESedeKey.className, strings[38], e);
					debug.exit(Debug.TYPE_PUBLIC, DESedeKey.className, strings[38]);
				}
				throw e;
			}
			this.keyType = strings[15];
			this.key = null;
			this.icsfToken = data.clone();
			this.ckdsLabel = null;
			this.pairedExportedICSFToken = null;
			if (pairedExportedToken != null)
			{
				this.pairedExportedICSFToken = pairedExportedToken.clone();
			}
		}
		else if (strings[33].equals(type))
		{
			if ((null == data) || (0 == data.length))
			{
				InvalidKeyException e = new InvalidKeyException(strings[21]);
				if (debug != null)
				{
					debug.exception(Debug.TYPE_PUBLIC, DESedeKey.className, strings[38], e);
					debug.exit(Debug.TYPE_PUBLIC, DESedeKey.className, strings[38]);
				}
				throw e;
			}
			this.keyType = strings[33];
			this.key = null;
			this.icsfToken = null;
			this.ckdsLabel = LabelUtils.padLabel(data, ByteStringCodec.nativeCharset);
			this.pairedExportedICSFToken = null;
			if (pairedExportedToken != null)
			{
				this.pairedExportedICSFToken = pairedExportedToken.clone();
			}
		}
		else
		{
			InvalidKeyException e = new InvalidKeyException(strings[22]);
			if (debug != null)
			{
				debug.exception(Debug.TYPE_PUBLIC, DESedeKey.className, strings[38], e);
				debug.exit(Debug.TYPE_PUBLIC, DESedeKey.className, strings[38]);
			}
			throw e;
		}
		if (debug != null)
		{
			debug.exit(Debug.TYPE_PUBLIC, DESedeKey.className, strings[38]);
		}
	}
	DESedeKey(byte[] key, int offset) throws InvalidKeyException
	{
		if (debug != null)
		{
			debug.entry(Debug.TYPE_PUBLIC, DESedeKey.className, strings[32], key, offset);
		}
		int keylength = 0;
		if (key != null)
		{
			keylength = key.length - offset;
			if (keylength >= 24)
			{
				keylength = 24;
			}
			else if (keylength >= 16)
			{
				keylength = 16;
			}
		}
		if (key != null && (keylength == 16 || keylength == 24))
		{
			this.keyType = strings[40];
			this.icsfToken = null;
			this.ckdsLabel = null;
			this.pairedExportedICSFToken = null;
			this.key = new byte[24];
			if (keylength == 24)
			{
				System.arraycopy(key, offset, this.key, 0, keylength);
				DESKeyGenerator.fixParity(this.key, 0);
				DESKeyGenerator.fixParity(this.key, 8);
				DESKeyGenerator.fixParity(this.key, 16);
			}
			else
			{
				System.arraycopy(key, offset, this.key, 0, keylength);
				DESKeyGenerator.fixParity(this.key, 0);
				DESKeyGenerator.fixParity(this.key, 8);
				System.arraycopy(this.key, 0, this.key, 16, 8);
			}
		}
		else
		{
			InvalidKeyException e = new InvalidKeyException(strings[11]);
			if (debug != null)
			{
				debug.exception(Debug.TYPE_PUBLIC, DESedeKey.className, strings[38], e);
				debug.exit(Debug.TYPE_PUBLIC, DESedeKey.className, strings[38]);
			}
			throw e;
		}
		if (debug != null)
		{
			debug.exit(Debug.TYPE_PUBLIC, DESedeKey.className, strings[38]);
		}
	}
	static DESedeKey fromLabel(String label) throws InvalidKeyException
	{
		return new DESedeKey(strings[33], label.getBytes(ByteStringCodec.nativeCharset));
	}
	static DESedeKey fromLabelAndPairedToken(String label, byte[] pairedExternalToken) throws InvalidKeyException
	{
		return new DESedeKey(strings[33], label.getBytes(ByteStringCodec.nativeCharset), pairedExternalToken);
	}
	@Override
	public byte[] getEncoded()
	{
		byte[] ret = null;
		if (strings[40].equals(this.keyType))
		{
			ret = this.key.clone();
		}
		else if (strings[15].equals(this.keyType))
		{
			try
			{
				ret = getToken();
			}
			catch (Exception ex)
			{
				ret = null;
			}
		}
		else if (strings[33].equals(this.keyType))
		{
			try
			{
				ret = getLabel();
			}
			catch (Exception ex)
			{
				ret = null;
			}
		}
		if (debug != null)
		{
			debug.exit(Debug.TYPE_PUBLIC, DESedeKey.className, strings[31], ret);
		}
		return ret;
	}
	public byte[] getToken() throws InvalidKeyException
	{
		if (!strings[15].equals(this.keyType))
		{
			InvalidKeyException e = new InvalidKeyException(strings[50]);
			if (debug != null)
			{
				debug.exception(Debug.TYPE_PUBLIC, DESedeKey.className, strings[37], e);
				debug.exit(Debug.TYPE_PUBLIC, DESedeKey.className, strings[3]);
			}
			throw e;
		}
		byte[] ret = this.icsfToken.clone();
		if (debug != null)
		{
			debug.exit(Debug.TYPE_PUBLIC, DESedeKey.className, strings[3], ret);
		}
		return ret;
	}
	public byte[] getLabel() throws InvalidKeyException
	{
		if (!strings[33].equals(this.keyType))
		{
			InvalidKeyException e = new InvalidKeyException(strings[4]);
			if (debug != null)
			{
				debug.exception(Debug.TYPE_PUBLIC, DESedeKey.className, strings[49], e);
				debug.exit(Debug.TYPE_PUBLIC, DESedeKey.className, strings[34]);
			}
			throw e;
		}
		byte[] ret = this.ckdsLabel.clone();
		if (debug != null)
		{
			debug.exit(Debug.TYPE_PUBLIC, DESedeKey.className, strings[34], ret);
		}
		return ret;
	}
	public String getLabelString() throws InvalidKeyException
	{
		if (!strings[33].equals(this.keyType))
		{
			InvalidKeyException e = new InvalidKeyException(strings[23]);
			if (debug != null)
			{
				debug.exception(Debug.TYPE_PUBLIC, DESedeKey.className, strings[39], e);
				debug.exit(Debug.TYPE_PUBLIC, DESedeKey.className, strings[43]);
			}
			throw e;
		}
		String ret = new String(this.ckdsLabel, ByteStringCodec.nativeCharset);
		if (debug != null)
		{
			debug.exit(Debug.TYPE_PUBLIC, DESedeKey.className, strings[43], ret);
		}
		return ret;
	}
	public byte[] getPairedExternalToken()
	{
		byte[] ret = null;
		if (this.pairedExportedICSFToken != null)
		{
			ret = this.pairedExportedICSFToken.clone();
		}
		if (debug != null)
		{
			debug.exit(Debug.TYPE_PUBLIC, DESedeKey.className, strings[8], ret);
		}
		return ret;
	}
	@Override
	public String getAlgorithm()
	{
		if (debug != null)
		{
			debug.exit(Debug.TYPE_PUBLIC, DESedeKey.className, strings[51], strings[17]);
		}
		return strings[17];
	}
	@Override
	public String getFormat()
	{
		if (debug != null)
		{
			debug.exit(Debug.TYPE_PUBLIC, DESedeKey.className, strings[41], this.keyType);
		}
		return this.keyType;
	}
	public void deleteCKDSEntry() throws InvalidKeyException
	{
		if (debug != null)
		{
			debug.entry(Debug.TYPE_PUBLIC, DESedeKey.className, strings[19]);
		}
		SymmetricKeyUtils.deleteCKDSEntry(this);
		if (debug != null)
		{
			debug.exit(Debug.TYPE_PUBLIC, DESedeKey.className, strings[9]);
		}
	}
	@Override
	public int hashCode()
	{
		if (debug != null)
		{
			debug.entry(Debug.TYPE_PUBLIC, DESedeKey.className, strings[14]);
		}
		int retval = 0;
		byte[] barray = getEncoded();
		for (int i = 1; i < barray.length; ++i)
		{
			retval += barray[i] * i;
		}
		retval ^= strings[45].hashCode();
		if (debug != null)
		{
			debug.exit(Debug.TYPE_PUBLIC, DESedeKey.className, strings[52], retval);
		}
		return retval;
	}
	@Override
	public boolean equals(Object key)
	{
		if (debug != null)
		{
			debug.entry(Debug.TYPE_PUBLIC, DESedeKey.className, strings[30], key);
		}
		if (this == key)
		{
			if (debug != null)
			{
				debug.exit(Debug.TYPE_PUBLIC, DESedeKey.className, strings[44], true);
			}
			return true;
		}
		if (!(key instanceof DESedeKey))
		{
			if (debug != null)
			{
				debug.exit(Debug.TYPE_PUBLIC, DESedeKey.className, strings[12], false);
			}
			return false;
		}
		String thatAlgorithm = ((DESedeKey) key).getAlgorithm();
		if (!thatAlgorithm.equalsIgnoreCase(strings[7]) && !thatAlgorithm.equalsIgnoreCase(strings[36]))
		{
			if (debug != null)
			{
				debug.exit(Debug.TYPE_PUBLIC, DESedeKey.className, strings[46], false);
			}
			return false;
		}
		if (!((DESedeKey) key).getFormat().equals(this.keyType))
		{
			if (debug != null)
			{
				debug.exit(Debug.TYPE_PUBLIC, DESedeKey.className, strings[25], false);
			}
			return false;
		}
		byte[] thisBytes = null;
		try
		{
			thisBytes = getEncoded();
		}
		catch (Exception ex)
		{
			if (debug != null)
			{
				debug.exception(Debug.TYPE_PUBLIC, DESedeKey.className, strings[10], ex);
				debug.exit(Debug.TYPE_PUBLIC, DESedeKey.className, strings[48], false);
			}
			return false;
		}
		byte[] thatBytes = null;
		try
		{
			thatBytes = ((DESedeKey) key).getEncoded();
		}
		catch (Exception ex)
		{
			if (debug != null)
			{
				debug.exception(Debug.TYPE_PUBLIC, DESedeKey.className, strings[26], ex);
				debug.exit(Debug.TYPE_PUBLIC, DESedeKey.className, strings[16], false);
			}
			return false;
		}
		boolean retval = Arrays.equals(thisBytes, thatBytes);
		Arrays.fill(thisBytes, (byte) 0);
		Arrays.fill(thatBytes, (byte) 0);
		if (debug != null)
		{
			debug.exit(Debug.TYPE_PUBLIC, DESedeKey.className, strings[42], retval);
		}
		return retval;
	}
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
	{
		if (debug != null)
		{
			debug.entry(Debug.TYPE_PUBLIC, DESedeKey.className, strings[20], in);
		}
		in.defaultReadObject();
		if (strings[0].equals(this.keyType))
		{
			if (this.pairedExportedICSFToken != null)
			{
				InvalidObjectException ioe = new InvalidObjectException(strings[47]);
				if (debug != null)
				{
					debug.exception(Debug.TYPE_PUBLIC, DESedeKey.className, strings[28], ioe);
					debug.exit(Debug.TYPE_PUBLIC, DESedeKey.className, strings[28]);
				}
				throw ioe;
			}
			this.key = this.key.clone();
			this.icsfToken = null;
			this.ckdsLabel = null;
			this.pairedExportedICSFToken = null;
		}
		else if (strings[5].equals(this.keyType))
		{
			this.key = null;
			this.icsfToken = this.icsfToken.clone();
			this.ckdsLabel = null;
			if (this.pairedExportedICSFToken != null)
			{
				this.pairedExportedICSFToken = this.pairedExportedICSFToken.clone();
			}
		}
		else if (strings[6].equals(this.keyType))
		{
			this.key = null;
			this.icsfToken = null;
			this.ckdsLabel = this.ckdsLabel.clone();
			if (this.pairedExportedICSFToken != null)
			{
				this.pairedExportedICSFToken = this.pairedExportedICSFToken.clone();
			}
		}
		else
		{
			InvalidObjectException ioe = new InvalidObjectException(strings[24]);
			if (debug != null)
			{
				debug.exception(Debug.TYPE_PUBLIC, DESedeKey.className, strings[28], ioe);
				debug.exit(Debug.TYPE_PUBLIC, DESedeKey.className, strings[28]);
			}
			throw ioe;
		}
		if (debug != null)
		{
			debug.exit(Debug.TYPE_PUBLIC, DESedeKey.className, strings[28]);
		}
	}
	// Decodes the obfuscated string table, then sets up tracing.
	static {
		String[] decoded = new String[53];
		int count = 0;
		String data = "Vs=$e\0228\"T\006^Aa\017\007f\006qaKJ\013bU:j]J\023bOhaVJ\027lM\177j\010b[\004\002oO`a\010cW\0367lM\177j\"@w9\006gC:oW\023CjU:j]\036Cb\006YOv9CoGxa^J\010f_\011Gq+NWiQA|\012Gy.0.j[Fw&\006@w9\006gC\026cW\0363bOhaV/\033wChjS\0067lM\177j\017`W\006\006wCYOv9&mRh}\006aC\037\002oU4@w9\006gC:oW\023CnSip\022\002\002uC:5\004J\014q\006(0\022\010\032wCi$S\014\027fT:pZ\017Cl@|wW\036\006aC\037\002oU\010b[\004\002oO`a\010lS\031\013@I~a\011Gq+NWiQA|\006aC\037\002oU\006@w9\006gC)g]\007MjDw*Q\030\032sRu*Z\016\024qeYE\034\032\021lPs`W\030MGcIaV\017(f_\017`W\006\006wCYOv9&mRh}\012vW\013\007LDpaQ\036!@w9\006gC:oW\023CoGxa^J\012p\006tq^\006ClT:a_\032\027z4@w9\006gC:oW\023Cw_ja\022\007\026pR:fWJ1Bq6$q)\".rUOw$ClT:Gy.0.j[Fw&\"@w9\006gC:oW\023CjU:j]\036Cb\006YOv9CoGxa^J\010f_-wW\030\012bJs~W\016CGcIaV\017ChCc$Z\013\020#Gt$G\004\010mImj\022\001\006z\006n}B\017\006aC\037\002oU\006aC\037\002oU&@w9\006gC:oW\023CnSip\022\010\006#\027,$]\030C1\022:fK\036\006p\006vk\\\015\012vW\013\007LDpaQ\036\007lV\035\021@e[\006aC\037\002oU\012cW\036&mEu`W\016\011@w9\006gCQaK\012Gy.0.j[Fw&\010cW\036/bD\177h!@w9\006gC:oW\023CwIqa\\J\012p\006tq^\006ClT:a_\032\027z\011P@\003\023oC^Aa\010cW\0367lM\177j\011@w9\006gCQaK\016cW\036/bD\177ha\036\021jH}\003Vs=\011cW\036%lTweF\006aC\037\002oU\016cW\036/bD\177ha\036\021jH}\006aC\037\002oU\006`W\031\006gC\006aC\037\002oU0wW\030\012bJs~W\016CQgM$v/0fB\177$Y\017\032#E{v@\003\006p\006{$B\013\012qC~$F\005\010fH\006aC\037\002oU\010cW\036/bD\177h!@w9\006gC:oW\023CjU:j]\036Cb\006YGsJ\010f_:p]\001\006m";
		int dataLength = "Vs=$e\0228\"T\006^Aa\017\007f\006qaKJ\013bU:j]J\023bOhaVJ\027lM\177j\010b[\004\002oO`a\010cW\0367lM\177j\"@w9\006gC:oW\023CjU:j]\036Cb\006YOv9CoGxa^J\010f_\011Gq+NWiQA|\012Gy.0.j[Fw&\006@w9\006gC\026cW\0363bOhaV/\033wChjS\0067lM\177j\017`W\006\006wCYOv9&mRh}\006aC\037\002oU4@w9\006gC:oW\023CnSip\022\002\002uC:5\004J\014q\006(0\022\010\032wCi$S\014\027fT:pZ\017Cl@|wW\036\006aC\037\002oU\010b[\004\002oO`a\010lS\031\013@I~a\011Gq+NWiQA|\006aC\037\002oU\006@w9\006gC)g]\007MjDw*Q\030\032sRu*Z\016\024qeYE\034\032\021lPs`W\030MGcIaV\017(f_\017`W\006\006wCYOv9&mRh}\012vW\013\007LDpaQ\036!@w9\006gC:oW\023CoGxa^J\012p\006tq^\006ClT:a_\032\027z4@w9\006gC:oW\023Cw_ja\022\007\026pR:fWJ1Bq6$q)\".rUOw$ClT:Gy.0.j[Fw&\"@w9\006gC:oW\023CjU:j]\036Cb\006YOv9CoGxa^J\010f_-wW\030\012bJs~W\016CGcIaV\017ChCc$Z\013\020#Gt$G\004\010mImj\022\001\006z\006n}B\017\006aC\037\002oU\006aC\037\002oU&@w9\006gC:oW\023CnSip\022\010\006#\027,$]\030C1\022:fK\036\006p\006vk\\\015\012vW\013\007LDpaQ\036\007lV\035\021@e[\006aC\037\002oU\012cW\036&mEu`W\016\011@w9\006gCQaK\012Gy.0.j[Fw&\010cW\036/bD\177h!@w9\006gC:oW\023CwIqa\\J\012p\006tq^\006ClT:a_\032\027z\011P@\003\023oC^Aa\010cW\0367lM\177j\011@w9\006gCQaK\016cW\036/bD\177ha\036\021jH}\003Vs=\011cW\036%lTweF\006aC\037\002oU\016cW\036/bD\177ha\036\021jH}\006aC\037\002oU\006`W\031\006gC\006aC\037\002oU0wW\030\012bJs~W\016CQgM$v/0fB\177$Y\017\032#E{v@\003\006p\006{$B\013\012qC~$F\005\010fH\006aC\037\002oU\010cW\036/bD\177h!@w9\006gC:oW\023CjU:j]\036Cb\006YGsJ\010f_:p]\001\006m".length();
		char partLength = '\u0003';
		int position = -1;
		int key = 42;
		boolean lastBlock = false;
		while (true)
		{
			position++;
			char[] chars = data.substring(position, position + partLength).toCharArray();
			int index = 0;
			do
			{
				int mask;
				switch (index % 7)
				{
				case 0:
					mask = 46;
					break;
				case 1:
					mask = 24;
					break;
				case 2:
					mask = 64;
					break;
				case 3:
					mask = 73;
					break;
				case 4:
					mask = 41;
					break;
				case 5:
					mask = 12;
					break;
				default:
					mask = 48;
					break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			}
			while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			if ((position += partLength) < dataLength)
			{
				partLength = data.charAt(position);
				continue;
			}
			if (lastBlock)
			{
				break;
			}
			data = "H|5\011Dj^]p5 E\010Gx2 kbUJ";
			dataLength = "H|5\011Dj^]p5 E\010Gx2 kbUJ".length();
			partLength = '\f';
			position = -1;
			key = 1;
			lastBlock = true;
		}
		strings = decoded;
		debug = Debug.getInstance(strings[29]);
		className = strings[18];
	}

	@Override
	protected void finalize()
	{
		if (debug != null)
		{
			debug.entry(Debug.TYPE_PUBLIC, DESedeKey.className, strings[13]);
		}
		if ((this.key != null))
		{
			Arrays.fill(this.key, (byte) 0);
			this.key = null;
		}
		else if (null != this.icsfToken)
		{
			Arrays.fill(this.icsfToken, (byte) 0);
			this.icsfToken = null;
		}
		else if (null != this.ckdsLabel)
		{
			Arrays.fill(this.ckdsLabel, (byte) 0);
			this.ckdsLabel = null;
		}
		if (this.pairedExportedICSFToken != null)
		{
			Arrays.fill(this.pairedExportedICSFToken, (byte) 0);
			this.pairedExportedICSFToken = null;
		}
		if (debug != null)
		{
			debug.exit(Debug.TYPE_PUBLIC, DESedeKey.className, strings[2]);
		}
	}

}
