/*
 * Carries a string error code, plus an int indicator, for a failed backend call, and keeps a fixed
 * table that maps each known code to a message for the user. ServiceCallUtil uses isServiceError
 * to decide whether a parsed reply's code is an error, and throws this exception with that code.
 * It also wraps transport failures with their cause and, where it can classify them, a code from
 * the same set. getDescription looks up the message for a code.
 */
package com.zallato.reader.infrastructure.service;

import java.util.HashMap;
import java.util.Map;

public class ServiceException extends Exception {

	private static final long serialVersionUID = 1L;

	public static final String APP_VERSION_NOT_SUPPORTED = "APP_VERSION_NOT_SUPPORTED";
	public static final String AUTH_FAILURE = "AUTH_FAILURE";
	public static final String DEVICE_NOT_AUTHORIZED = "DEVICE_NOT_AUTHORIZED";
	public static final String INVALID_LOGIN = "INVALID_LOGIN";
	public static final String INVALID_NEW_PASSWORD = "INVALID_NEW_PASSWORD";
	public static final String INVALID_NEWSSTAND = "INVALID_NEWSSTAND";
	public static final String BOOK_NOT_SUPPORTED_FOR_DEVICE = "BOOK_NOT_SUPPORTED_FOR_DEVICE";
	public static final String LOGIN_EXISTS = "LOGIN_EXISTS";
	public static final String MAX_USER_DEVICES_REACHED = "MAX_USER_DEVICES_REACHED";
	public static final String PACKING_LIST_NOT_FOUND = "PACKING_LIST_NOT_FOUND";
	public static final String NO_ITEMS_IN_LIBRARY = "NO_ITEMS_IN_LIBRARY";
    public static final String SYSTEM_NOT_AVAILABLE = "SYSTEM_NOT_AVAILABLE";
	public static final String USER_NOT_ENTITLED = "USER_NOT_ENTITLED";
    public static final String SYSTEM_ERROR = "SYSTEM_ERROR";  
    public static final String UNKNOWN_HOST="UNKNOWN_HOST";
    public static final String SSL_ERROR="SSL_ERROR";
    
    //stream response error, have nothing to do with server, but treat as an service exception
    public static final String RETURN_IS_NOT_STREAM="RETURN_IS_NOT_STREAM";

	public static final String XML_PARSING_ERROR = "XML_PARSING_ERROR";
	
    
	/**
	 * This only tests whether the code is a key of the table, so client-side codes such as
	 * SSL_ERROR or RETURN_IS_NOT_STREAM also count if a server reply carries them. A null or
	 * unknown code gives false without throwing, because HashMap accepts null keys.
	 */
	public static boolean isServiceError(String errorCode){
		return serviceErrorMap.containsKey(errorCode);
	}
	
	/**
	 * This is filled once in the static block below and never changed after that. It must stay
	 * declared before that block, because static initializers run in the order they appear.
	 */
	private static final Map<String, String> serviceErrorMap = new HashMap<String, String>();
	static {
		serviceErrorMap.put(APP_VERSION_NOT_SUPPORTED, "This version of the application is no longer supported. Please upgrade to the latest version of the Zallato.");
		serviceErrorMap.put(AUTH_FAILURE, "Email and password do not match our records, please try again.");
		serviceErrorMap.put(DEVICE_NOT_AUTHORIZED, "This device has not been properly authorized for use with your Zallato account. To reauthorize your device, please sign out of the app and then sign back in.  If you continue to have trouble, please contact Zallato Customer Support.");
		serviceErrorMap.put(INVALID_LOGIN, "Email address is invalid. Please enter a valid email address.");
		serviceErrorMap.put(INVALID_NEW_PASSWORD, "The password is invalid, please select another one.");
		serviceErrorMap.put(INVALID_NEWSSTAND, "Invalid newsstand. Please contact customer service at support@helpdesk.example.");
		serviceErrorMap.put(BOOK_NOT_SUPPORTED_FOR_DEVICE, "Invalid book. Please send mail to us.");
		serviceErrorMap.put(LOGIN_EXISTS, "The email address already exists, please select a different one.");
		serviceErrorMap.put(MAX_USER_DEVICES_REACHED, "This account has reached its maximum number of authorized devices. Please de-authorize a device and try again.");
		serviceErrorMap.put(PACKING_LIST_NOT_FOUND, "Packing list missing. Please contact customer service at support@helpdesk.example.");
		serviceErrorMap.put(NO_ITEMS_IN_LIBRARY, "You currently have no titles. Available titles can be found on the Shop tab.");
		serviceErrorMap.put(SYSTEM_NOT_AVAILABLE, "Zallato server not available, please try again later.");
		serviceErrorMap.put(USER_NOT_ENTITLED, "User not entitled. Please contact customer service at support@helpdesk.example.");
		serviceErrorMap.put(SYSTEM_ERROR, "A server error has occurred. Please try again later.");
		serviceErrorMap.put(UNKNOWN_HOST,"Cannot find the server, please reset your wifi connection to re-establish a working DNS. If that does not work, please try again later.");
		serviceErrorMap.put(SSL_ERROR, "Failed to establish a secure connection to the login server, which may be caused by an incorrect date and time setting on your device. Please verify that the date and time on your device is set correctly and then try again.");
		serviceErrorMap.put(XML_PARSING_ERROR, "Received malformed or corrupted data from the server. Please move to an area with a stronger wireless signal and try again.");
		serviceErrorMap.put(RETURN_IS_NOT_STREAM, "Return is not stream.");
	}
	
	/**
	 * This starts empty, not null, so an exception built only from a cause returns "" from
	 * getErrorCode, and "" is not a key in the table.
	 */
	private String errorCode = "";
	
	/**
	 * This defaults to 0 and changes only through setIndicator.
	 */
	private int indicator;
	
	public int getIndicator() {
		return indicator;
	}

	public void setIndicator(int indicator) {
		this.indicator = indicator;
	}

	public String getErrorCode(){
		return errorCode;
	}
	
	public void setErrorCode(String errorCode){
		this.errorCode = errorCode;
	}
	
	/**
	 * This reads no instance state: it looks up whatever code is passed in. It returns null for
	 * codes outside the table, including the empty default.
	 */
	public String getDescription(String errorCode){
		return serviceErrorMap.get(errorCode);
	}
	
	private ServiceException(){
		
	}
	
	public ServiceException(String errorCode){
		setErrorCode(errorCode);
	}
	
	/**
	 * This leaves errorCode empty; ServiceCallUtil sets a code afterward when it can classify the
	 * cause.
	 */
	public ServiceException(Throwable e){
		super(e);
	}
	
	public ServiceException(Throwable e, String errorCode){
		super(e);
		setErrorCode(errorCode);
	}

}
