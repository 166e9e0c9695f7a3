/*
 * Removes spaces, tabs, CR and LF, returning an empty string for null.
 */
package com.melvovio.util;

/**
 * 字符串工具
 */
public class StringUtil {

	/**
	 * 去掉空格、制表符和换行
	 */
	public static String replaceBlank(String str) {
		if (str == null) {
			return "";
		}
		return str.replaceAll("[ \t\r\n]", "");
	}
}
