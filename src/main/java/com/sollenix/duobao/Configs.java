/*
 * Static server address plus client version and channel constants.
 */
package com.sollenix.duobao;

/**
 * 服务器配置：地址取自系统属性 duobao.server（默认本机），启动与测试把它指向本机的服务器。
 */
public class Configs {
	public static String sWebUrl = System.getProperty("duobao.server", "http://127.0.0.1:8080");
	/**
	 * Built once when the class loads, so a later change to sWebUrl does not reach it.
	 */
	public static String sWebInterfaceUrl = sWebUrl + "/interface";
	public static String sVersion = "1.0";
	public static String sChannel = "duobao";
}
