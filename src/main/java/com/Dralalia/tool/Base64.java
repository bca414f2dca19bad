package com.Dralalia.tool;

/**
 * 标准Base64编码（RFC 4648，带 = 补位），由 java.util.Base64 完成
 */
public class Base64 {

	/**
	 * 编码
	 * @param data 原始数据
	 * @return Base64字符，每3字节得4个字符，不足补 =
	 */
	public static char[] encode(byte[] data) {
		return java.util.Base64.getEncoder().encodeToString(data).toCharArray();
	}

	/**
	 * 解码。空白字符被忽略，补位 = 可省略。
	 * @param src Base64字符串
	 * @return 原始数据
	 * @throws IllegalArgumentException 含有非法字符或长度不对时
	 */
	public static byte[] decode(String src) {
		return java.util.Base64.getDecoder().decode(src.replaceAll("\\s", ""));
	}
}
