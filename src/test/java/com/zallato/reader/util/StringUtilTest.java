/*
 * Pins StringUtil's email and password rules with a passing case and near misses: a domain with no
 * dot, a space, an empty string, and passwords one character short, one character long, or holding
 * a space.
 */
package com.zallato.reader.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StringUtilTest {

	@Test
	public void emailNeedsNameAtDomain() {
		assertTrue(StringUtil.validEmail("ann.lee@mail.example.com"));
		assertFalse(StringUtil.validEmail("ann@example"));
		assertFalse(StringUtil.validEmail("ann lee@example.com"));
		assertFalse(StringUtil.validEmail(""));
	}

	@Test
	public void passwordIsSixToSixteenLettersOrDigits() {
		assertTrue(StringUtil.validPassword("abc123"));
		assertTrue(StringUtil.validPassword("abcdefgh12345678"));
		assertFalse(StringUtil.validPassword("abc12"));
		assertFalse(StringUtil.validPassword("abcdefgh123456789"));
		assertFalse(StringUtil.validPassword("abc 123"));
	}
}
