package com.Dralalia.tool;

/**
 * 标准Base64编码（RFC 4648，带 = 补位）
 */
public class Base64 {
	static final char[] ALPHABET =
			"ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".toCharArray();
	static final int[] VALUES = new int[128];

	static {
		for (int i = 0; i < VALUES.length; ++i)
			VALUES[i] = -1;
		for (int i = 0; i < ALPHABET.length; ++i)
			VALUES[ALPHABET[i]] = i;
	}

	/**
	 * 编码
	 * @param data 原始数据
	 * @return Base64字符，每3字节得4个字符，不足补 =
	 */
	public static char[] encode(byte[] data) {
		char[] out = new char[(data.length + 2) / 3 * 4];
		int o = 0;
		for (int i = 0; i < data.length; i += 3) {
			int b0 = data[i] & 0xff;
			int b1 = i + 1 < data.length ? data[i + 1] & 0xff : 0;
			int b2 = i + 2 < data.length ? data[i + 2] & 0xff : 0;
			out[o++] = ALPHABET[b0 >> 2];
			out[o++] = ALPHABET[((b0 & 0x03) << 4) | (b1 >> 4)];
			out[o++] = i + 1 < data.length ? ALPHABET[((b1 & 0x0f) << 2) | (b2 >> 6)] : '=';
			out[o++] = i + 2 < data.length ? ALPHABET[b2 & 0x3f] : '=';
		}
		return out;
	}

	/**
	 * 解码。空白字符被忽略，补位 = 可省略。
	 * @param src Base64字符串
	 * @return 原始数据
	 * @throws IllegalArgumentException 含有非法字符或长度不对时
	 */
	public static byte[] decode(String src) {
		int[] digits = new int[src.length()];
		int n = 0;
		int i = 0;
		for (; i < src.length(); ++i) {
			char c = src.charAt(i);
			if (c == '=')
				break;
			if (Character.isWhitespace(c))
				continue;
			if (c >= 128 || VALUES[c] < 0)
				throw new IllegalArgumentException("Illegal base64 character: " + c);
			digits[n++] = VALUES[c];
		}
		// Only padding and whitespace may follow the first '='.
		for (; i < src.length(); ++i) {
			char c = src.charAt(i);
			if (c != '=' && !Character.isWhitespace(c))
				throw new IllegalArgumentException("Illegal base64 character after padding: " + c);
		}
		if (n % 4 == 1)
			throw new IllegalArgumentException("Illegal base64 length");
		byte[] out = new byte[n * 3 / 4];
		int o = 0;
		for (int d = 0; d < n; d += 4) {
			int bits = digits[d] << 18;
			if (d + 1 < n)
				bits |= digits[d + 1] << 12;
			if (d + 2 < n)
				bits |= digits[d + 2] << 6;
			if (d + 3 < n)
				bits |= digits[d + 3];
			out[o++] = (byte) (bits >> 16);
			if (d + 2 < n)
				out[o++] = (byte) (bits >> 8);
			if (d + 3 < n)
				out[o++] = (byte) bits;
		}
		return out;
	}
}
