/*
 * Encrypts and decrypts text with AES in CBC mode, using a fixed 16-byte key and IV (so AES-128).
 * UTF-8 plaintext is exchanged for Base64 ciphertext. A fresh Cipher is built for each call, so
 * instances keep no cipher state between calls.
 */
package com.sollenix.duobao.model.utils.secret;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 接口数据加密：AES/CBC/PKCS5Padding，结果为Base64文本，服务器用同样的密钥解密
 */
public class AESCrypt {
	private static final byte[] KEY = "duobao-aes-key16".getBytes(StandardCharsets.US_ASCII);
	private static final byte[] IV = "duobao-aes-iv-16".getBytes(StandardCharsets.US_ASCII);

	private Cipher cipher(int mode) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(IV));
		return cipher;
	}

	public String encrypt(String plain) {
		try {
			// Any failure, a null plain included, surfaces as an unchecked IllegalStateException.
			return Base64.getEncoder().encodeToString(cipher(Cipher.ENCRYPT_MODE).doFinal(plain.getBytes(StandardCharsets.UTF_8)));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public String decrypt(String encoded) throws Exception {
		// Unlike encrypt, failures such as bad Base64 or invalid padding reach the caller as
		// checked exceptions.
		return new String(cipher(Cipher.DECRYPT_MODE).doFinal(Base64.getDecoder().decode(encoded)), StandardCharsets.UTF_8);
	}
}
