/*
 * Holds fixed tuning constants as compile-time static finals, so a changed value reaches other
 * classes only when they are recompiled.
 */
package com.zallato.reader;

public final class LibraryConfig {
	public final static int NUM_RETRIES = 3;
	public final static int POOL_SIZE = 30;
	public final static int PAGE_SIZE = 20;
	public final static int EXPIRATION_IN_MINUTES = 60*24;
	public final static int MAX_CACHE_COUNT = 60;
	public final static int REMOVE_CACHE_COUNT = 20;
	public final static int DEFAULT_RETRY_HANDLER_SLEEP_TIME = 3000;
	public final static boolean IS_SANITIZE_ALLOWED = false;
	
}
