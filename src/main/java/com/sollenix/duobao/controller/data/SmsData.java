/*
 * Holds a single static phone string shared across the process, null until something assigns it.
 */
package com.sollenix.duobao.controller.data;

public class SmsData {
	public static String sRegSmsPhone;
}
