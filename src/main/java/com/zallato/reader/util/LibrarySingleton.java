/*
 * Lazily creates one shared instance holding two public boolean flags, both false until set.
 */
package com.zallato.reader.util;

public class LibrarySingleton{
	
	private static LibrarySingleton instance = null;
	
	public boolean isProfessoinal;
	public boolean isCommunity;
	
	public static LibrarySingleton getSingleton(){
		if (instance == null) {
			instance = new LibrarySingleton();
		}
		return instance;
	} 
	
}
