/*
 * Holds the WIFI and MOBILE network type names, each spelled in upper and lower case.
 */
package com.zallato.reader.infrastructure;

public class QPUtils {
	public static final String Network_Wifi_1 = "WIFI";
	public static final String Network_Wifi_2 = "wifi";
	public static final String Network_Mobile_1 = "MOBILE";
	public static final String Network_Mobile_2 = "mobile";
}
