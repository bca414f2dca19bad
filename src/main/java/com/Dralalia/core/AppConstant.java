/*
 * Holds shared constants: an empty string, the UTF-8 charset name and a page size of 8.
 */
package com.Dralalia.core;

public class AppConstant {
	public static final String EMPTYSTR =	"";
	public static final String ENCODE	=	"UTF-8";
	public static final int	   PAGESIZE =	8;
}
