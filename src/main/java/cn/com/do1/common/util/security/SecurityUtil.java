/*
 * Wraps the JDK MessageDigest and Signature classes for MD5 and SHA-1 digests, lowercase hex
 * encoding, and SHA1withRSA signing and verification with keys read from files as serialized Java
 * objects. The public methods catch their own checked failures, print the stack trace and return a
 * fallback such as an empty string, null, false or a fresh 20-byte array. byte2hex and hexs2byte
 * convert between raw bytes and two-digit hex, so signatures pass through the API as strings. The
 * desede methods return their data argument unchanged.
 */
package cn.com.do1.common.util.security;

import cn.com.do1.common.util.string.StringUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;

import org.apache.commons.io.IOUtils;

public class SecurityUtil {
	/** 进行Base64编码
	 * @param str 将要进行进行Base64编码的值
	 * @return	编码后的值
	 * 			如果参数为null，则返回null
	 */
	public static String getBase64String(String str){
		if (str == null)
			return null;
		else{
			return StringUtil.toBase64Encode(str);
		}

	}
	/**
	 * 取字符串的MD5值。
	 * @param str	要取的MD5值的字符串
	 * @return	返回字符串的MD5值
	 */
	public static String getMD5String(String str){
		// getBytes uses the platform default charset, so non-ASCII text can hash differently on
		// differently configured JVMs, and a null str throws NullPointerException.
		return getMD5String(str.getBytes());
	}




	/**
	 * 取字节数组的MD5值。
	 * @param str	要取的MD5值的字节数组
	 * @return	返回字节数组的MD5值
	 */
	public static String getMD5String(byte[] str){
		String md5Str = "";
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(str);
			// With an empty separator, the 16-byte MD5 digest becomes 32 lowercase hex characters.
			md5Str = byte2hex(md.digest(), "");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch(Exception e){
			e.printStackTrace();
		}
		return md5Str;
	}
	private static String byteToNumString(byte b) {

        // Maps a signed byte into 0 to 255, e.g. -1 becomes "255".
        int _b = b;
        if (_b < 0) {
            _b = 256 + _b;
        }

        return String.valueOf(_b);
    }

    /**
     *
     * 字节算法
     * @param data 要加签的数据
     * @param start 加签开始位置（byte[]偏移量）
     * @param end 要加签的数据长度
     * @return  返回加签后的信息
     */
    public static byte[] getSHADigest(byte[] data, int start, int end)
    {
        try {
            // The third argument is passed to update as a length, so the digest covers end bytes
            // starting at start. On failure a new 20-byte array, the SHA-1 digest length, is
            // returned.
            MessageDigest md = MessageDigest.getInstance("SHA1");
            md.update(data, start, end);
            return md.digest();
        } catch (NoSuchAlgorithmException e){
            e.printStackTrace();
        } catch (Exception e){
        	e.printStackTrace();
        }
        return new byte[20];
    }
    private static byte[] getFileContentMessageDigest(String filePath, String algorithm) throws NoSuchAlgorithmException
    {
        File file = new File(filePath);
        // A missing file returns null, which byte2hex turns into an empty string in
        // getMd5CheckOutCode.
        if (!file.exists()) {
        	return null;
        } else {
        	MessageDigest alg = MessageDigest.getInstance(algorithm);
        	FileInputStream in = null;
        	try {
        		in = new FileInputStream(filePath);
        		byte[] b = new byte[1024];
        		int len;
        		while ((len = in.read(b)) > 0) {
        			alg.update(b, 0, len);
        		}
        	} catch (Exception e) {
        		e.printStackTrace();
        	} finally{
        		// closeQuietly accepts a null stream and ignores close errors.
        		IOUtils.closeQuietly(in);
        	}
        	return alg.digest();
        }
    }


    public static void main(String[] args)
    {

    	System.out.println(getMd5Code("20120813tb_test测试表{\"fields\":[{\"fieldCode\":\"config_value\",\"fieldName\":\"配置值\",\"commons\":[{\"propertyValue\":\"\",\"commonId\":\"301\"},{\"propertyValue\":\"true\",\"commonId\":\"401\"},{\"propertyValue\":\"121\",\"commonId\":\"402\"},{\"propertyValue\":\"\",\"commonId\":\"310\"},{\"propertyValue\":\"\",\"commonId\":\"309\"}]},{\"fieldCode\":\"config_name\",\"fieldName\":\"配置名\",\"commons\":[{\"propertyValue\":\"\",\"commonId\":\"301\"},{\"propertyValue\":\"false\",\"commonId\":\"401\"},{\"propertyValue\":\"100\",\"commonId\":\"402\"},{\"propertyValue\":\"\",\"commonId\":\"310\"},{\"propertyValue\":\"\",\"commonId\":\"309\"}]}]}admin2012091412251521232f297a57a5a743894a0e4a801fc3"));
    }

    /**
     * 二进制流转换成16进制串格式
     */
    private static String byte2hex(byte[] b, String splitChar) {
		if (b == null)
			return "";
		StringBuilder hs = new StringBuilder();
		String stmp = "";
		for (int n = 0; n < b.length; n++) {
			// Masking with 0xFF removes sign extension, so each byte gives one or two hex digits.
			// A single digit gets a leading zero, e.g. 0x0A becomes "0a".
			stmp = Integer.toHexString(b[n] & 0XFF);
			if (stmp.length() == 1)
				hs.append("0").append(stmp);
			else
				hs.append(stmp);
			// The separator goes only between bytes, never after the last one.
			if (n < b.length - 1)
				hs.append(splitChar);
		}
		return hs.toString();
	}

    /**
     * 获得文件内容的MD5值，32个字符
     * @param file
     * @return
     */
    public static String getMd5CheckOutCode(String file) {
		String retVal = "";
		try {
			retVal = byte2hex(getFileContentMessageDigest(file, "MD5"), "");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return retVal;
	}
    /**
     * 返回32位MD5值（32个字符）
     * @param str
     * @return
     */
    public static String getMd5Code(String str) {
    	String retVal = "";
		try {
			retVal = byte2hex(getMessageDigest(str, "MD5"), "");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return retVal;
	}
    private static byte[] getMessageDigest(String message,String algorithm) throws NoSuchAlgorithmException
    {
        MessageDigest alg = MessageDigest.getInstance(algorithm);
        // Uses the platform default charset, as getMD5String does.
        alg.update(message.getBytes());
        return alg.digest();
    }
    private static byte[] hexs2byte(String hexStr)
    {
        byte[] b = null;
        if (hexStr == null) return b;
        else {
            int len = hexStr.length();
            // Null or odd-length input returns null. A pair that is not hex throws
            // NumberFormatException, which verifySignCode catches.
            if (0 != (len % 2)) return b;
            else {
                b = new byte[len / 2];
                String oneHex = "";
                for (int n = 0; n < hexStr.length(); n = n + 2) {
                    oneHex = hexStr.substring(n, n + 2);
                    int t = Integer.parseInt(oneHex, 16);
                    // The byte cast wraps values above 127, e.g. "ff" becomes -1.
                    b[n / 2] = (byte) t;
                }
                return b;
            }
        }
    }


    /**
     * 从私钥文件加签并返回
     * @param plainString
     * @param keyPath
     * @return 返回加签后的字符串
     */
    public static String getSignCode(String plainString, String keyPath) {
		String signCode = null;
		// A file holding an object that is not a PrivateKey throws ClassCastException here,
		// outside the try, so it reaches the caller.
		PrivateKey privateKey = (PrivateKey) getKeyFromFile(keyPath);
		if (privateKey != null) {
			byte[] plainText = plainString.getBytes();
			try {
				Signature sig = Signature.getInstance("SHA1WithRSA");
				sig.initSign(privateKey);
				sig.update(plainText);
				// The signature leaves as lowercase hex. signCode stays null if the key is missing
				// or signing throws.
				signCode = byte2hex(sig.sign(), "");
			} catch (Throwable tr) {
				tr.printStackTrace();
			}
		}
		return signCode;
	}
    /**
     * 从公钥文件进行验证
     * @param plainString
     * @param signCode
     * @param publicKeyPath
     * @return 返回验证结果
     */
    public static boolean verifySignCode(String plainString, String signCode,String publicKeyPath)
    {
    	boolean retVal = false;
        PublicKey publicKey = (PublicKey) getKeyFromFile(publicKeyPath);
        if (publicKey == null)
            return retVal;
        byte[] plainText = plainString.getBytes();
        try {
            Signature sig = Signature.getInstance("SHA1WithRSA");
            sig.initVerify(publicKey);
            sig.update(plainText);
            // signCode is expected as hex in the form getSignCode produces. Any Throwable from
            // decoding or verifying leaves retVal false.
            if (sig.verify(hexs2byte(signCode)))
                retVal = true;
            else
                retVal = false;
        } catch (Throwable tr) {
            tr.printStackTrace();
        }
        return retVal;
    }

    /**
     * 从文件取得密钥
     * @param keyPath 密钥文件路径
     * @return 返回从密钥文件读到的秘钥
     */
    private static Object getKeyFromFile(String keyPath) {
		Object retObj = null;
		try {
			// Reads only the first serialized object in the file. I/O and class-loading errors are
			// printed and null is returned, which both signing methods treat as a missing key.
			FileInputStream fis = new FileInputStream(keyPath);
			ObjectInputStream oos = new ObjectInputStream(fis);
			retObj = oos.readObject();
		} catch (FileNotFoundException fnfe) {
			System.out.println("FileNotFoundException: " + fnfe.getMessage());
			fnfe.printStackTrace();
		} catch (IOException ioe) {
			System.out.println("IOException: " + ioe.getMessage());
			ioe.printStackTrace();
		} catch (ClassNotFoundException cnfe) {
			System.out.println("ClassNotFoundException: " + cnfe.getMessage());
			cnfe.printStackTrace();
		}
		return retObj;
	}


    /**
     * Returns data unchanged and does not use sKey, like the other three desede methods.
     */
    public static byte[] desedeEncript(byte[] data, byte[] sKey)
    {
        return data;
    }
    public static byte[] desedeDecript(byte[] data, byte[] sKey)
    {
        return data;
    }
    public static String desedeEncript(String data, String sKey) { return data;}
    public static String desedeDecript(String data, String sKey){ return data;}

}
