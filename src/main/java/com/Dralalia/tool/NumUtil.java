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
		return (int) Math.floor(Math.random()*50000 + 5000);
	}
	
}
