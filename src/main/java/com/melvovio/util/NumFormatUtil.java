/*
 * Converts an amount in cents, given as a string, to yuan by moving the decimal point two places
 * left. Both public methods go through toYuan, which turns null or unparsable input into zero.
 */
package com.melvovio.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 金额格式化：分 转 元
 */
public class NumFormatUtil {

	/**
	 * "1250" -> "12.50"；空或非数字按 0
	 */
	public static String centFormatYuanToString(String cents) {
		// setScale always gives two decimals, e.g. "5" becomes "0.05" and "abc" becomes "0.00".
		return toYuan(cents).setScale(2, RoundingMode.HALF_UP).toPlainString();
	}

	/**
	 * "1250" -> 12.5；空或非数字按 0
	 */
	public static double centFormatYuanTodouble(String cents) {
		return toYuan(cents).doubleValue();
	}

	private static BigDecimal toYuan(String cents) {
		if (cents == null) {
			return BigDecimal.ZERO;
		}
		try {
			return new BigDecimal(cents.trim()).movePointLeft(2);
		} catch (NumberFormatException e) {
			return BigDecimal.ZERO;
		}
	}
}
