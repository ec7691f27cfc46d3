/*
 * Pins down three checks in UnionUtil: digit strings, calendar dates packed as yyyymmdd ints, and
 * zero padding of numbers.
 */
package com.dalrevex.essc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class UnionUtilTest {

	@Test
	public void isNumAcceptsOnlyAsciiDigits() {
		assertTrue(UnionUtil.isNum("0123456789"));
		assertFalse(UnionUtil.isNum(null));
		assertFalse(UnionUtil.isNum(""));
		assertFalse(UnionUtil.isNum("12a4"));
		assertFalse(UnionUtil.isNum("-12"));
	}

	@Test
	public void isTimeChecksMonthAndDaysOfMonth() {
		assertTrue(UnionUtil.isTime(20030131));
		assertTrue(UnionUtil.isTime(20031130));
		assertFalse(UnionUtil.isTime(20031131));
		assertFalse(UnionUtil.isTime(20030229));
		// 2004 divides by 4; 2000 divides by 400; 1900 divides by 100 but not by 400, so only it
		// lacks February 29.
		assertTrue(UnionUtil.isTime(20040229));
		assertTrue(UnionUtil.isTime(20000229));
		assertFalse(UnionUtil.isTime(19000229));
		assertFalse(UnionUtil.isTime(20031301));
		assertFalse(UnionUtil.isTime(20030100));
	}

	@Test
	public void numToStringPadsSizesTwoToFour() {
		assertEquals("0007", UnionUtil.numToString(7, 4));
		assertEquals("007", UnionUtil.numToString(7, 3));
		assertEquals("07", UnionUtil.numToString(7, 2));
		// A number longer than the size is returned whole, not cut.
		assertEquals("12345", UnionUtil.numToString(12345, 4));
		// A size outside 2 to 4 gives no padding.
		assertEquals("7", UnionUtil.numToString(7, 5));
	}
}
