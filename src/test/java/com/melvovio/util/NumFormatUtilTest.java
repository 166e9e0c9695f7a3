/*
 * Checks NumFormatUtil's cent-to-yuan conversion: empty or non-numeric input gives zero in both
 * string and double form, and 1250 gives 12.50 and 12.5.
 */
package com.melvovio.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class NumFormatUtilTest {

	@Test
	public void emptyAndNonNumericAmountsCountAsZero() {
		assertEquals("0.00", NumFormatUtil.centFormatYuanToString(""));
		assertEquals("0.00", NumFormatUtil.centFormatYuanToString("abc"));
		assertEquals(0.0, NumFormatUtil.centFormatYuanTodouble(""), 0);
		assertEquals(0.0, NumFormatUtil.centFormatYuanTodouble("abc"), 0);
		assertEquals("12.50", NumFormatUtil.centFormatYuanToString("1250"));
		assertEquals(12.5, NumFormatUtil.centFormatYuanTodouble("1250"), 0);
	}
}
