package com.Dralalia.tool;

import java.io.InputStream;
import java.io.ObjectInputStream;
import java.security.Key;

import javax.crypto.Cipher;

/**
 * 基于DES的密钥加密算法，可对String类型进行加密<br>
 * 加密后得到的是Base64编码的密文<br>
 * 密钥从序列化的Key对象流中读取<br>
 * 
 */
public class DES {

	/**
	 * 定义 加密算法
	 */
	public static final String ALGORITHM = "DES";

	/**
	 * 获取密钥
	 * 
	 * @param input
	 * @return
	 * @throws Exception
	 */
	public static Key getKey(InputStream input) throws Exception {
		ObjectInputStream inputStream = null;
		try {
			inputStream = new ObjectInputStream(input);
			return (Key) inputStream.readObject();
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (Throwable t) {
					throw t;
				}
			}
			if (input != null) {
				try {
					input.close();
				} catch (Throwable t) {
					throw t;
				}
			}
		}
	}

	/**
	 * DES加密
	 * 
	 * @param src
	 *            数据源
	 * @param keyInput
	 *            密钥输入流
	 * @return String 返回Base64编码的加密数据
	 * @throws Exception
	 */
	public static String encrypt(String src, InputStream keyInput)
			throws Exception {

		// Cipher 对象实际完成加密操作
		Cipher cipher = Cipher.getInstance(ALGORITHM);

		// 用密钥初始化Cipher 对象
		cipher.init(Cipher.ENCRYPT_MODE, getKey(keyInput));

		// 执行加密操作
		byte[] encryptedData = cipher.doFinal(src.getBytes("UTF-8"));

		return new String(Base64.encode(encryptedData));
	}

	/**
	 * DES解密
	 * 
	 * @param src
	 *            Base64编码的数据源
	 * @param keyInput
	 *            密钥输入流
	 * @return String 返回解密后的原始数据
	 * @throws Exception
	 */
	public static String decrypt(String src, InputStream keyInput)
			throws Exception {

		// Cipher对象实际完成解密操作
		Cipher cipher = Cipher.getInstance(ALGORITHM);

		// 用密钥初始化Cipher对象
		cipher.init(Cipher.DECRYPT_MODE, getKey(keyInput));

		// 正式执行解密操作
		byte[] decryptedData = cipher.doFinal(Base64.decode(src));

		return new String(decryptedData, "UTF-8");
	}
	
	
}
