/*
 * Keeps shared reader state in one instance that is created on first use, with public fields that
 * callers read and write directly; scale starts at 1.0.
 */
package com.zallato.reader.util;

import android.os.Handler;

import com.zallato.reader.model.book.core.QPDocument;
import com.zallato.reader.view.book.MuPDFCore;

import java.util.HashMap;
import java.util.List;

public class QPSingleton {
	private static QPSingleton singleton;
	public MuPDFCore core;
	public QPDocument doucument;
	public float windowWidth;
	public float windowHeight;
	public List<String> coodFileNames;
	public float scale = 1.0f;
	public HashMap<Integer, String> pageData;
	public Handler pageHandler;
	public boolean isCoverVideoPlaying;

	public static QPSingleton getSinglton() {
		if (singleton == null) {
			singleton = new QPSingleton();

		}
		return singleton;
	}

	/**
	 * Has an empty body, so calling it leaves every field unchanged.
	 */
	public void clean() {
	}
}
