package com.Dralalia.tool;

/**
 * 随机数的工具类
 *
 */
public class NumUtil {

	/**
	 * 获取随机码
	 * @return	整数
	 */
	public static int getRandomCode() {
		double begin_code = Math.floor(Math.random()*50000 + 5000);
		return (int) begin_code;
	}
	
}
