/*
 * Two static regex checks, one for email and one for password input, each requiring the whole
 * string to match.
 */
package com.zallato.reader.util;

import java.util.regex.Pattern;

/**
 * Form checks of the account screens.
 */
public class StringUtil {

	private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");
	// 6 to 16 letters or digits
	private static final Pattern PASSWORD = Pattern.compile("^[A-Za-z0-9]{6,16}$");

	public static boolean validEmail(String email) {
		return EMAIL.matcher(email).matches();
	}

	public static boolean validPassword(String password) {
		return PASSWORD.matcher(password).matches();
	}
}
