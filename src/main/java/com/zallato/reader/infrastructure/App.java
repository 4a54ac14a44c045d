/*
 * Sets up process-wide static state when the app starts: it stores itself for getContext,
 * initialises DeviceInfo, creates the book and image-cache folders on external storage, and reads
 * server settings from the bundled config.properties asset. onCreate runs these steps in that
 * order, then registers a NetworkChangeReceiver for connectivity changes. The static getters
 * return meaningful values only after onCreate has run; if storage is not mounted the folder
 * fields stay null, and if the asset cannot be read the string settings stay null.
 */
package com.zallato.reader.infrastructure;

import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import com.zallato.reader.view.library.NetworkChangeReceiver;

public class App extends Application {
	private static String bookDirctory;
	private static String imageCacheDirctory;
	private static Application mApp;
	private static String storeMasterCatalogID;
	private static String serverIP;
	private static boolean isKeepPlaying;
	private static boolean mgmtSwitch = true; // pad mgmt switch , default is true
												// turn on is true , turn off
												// is false
	public void onCreate() {
		super.onCreate();
		// mApp must be set before initialize, because getServerConfig opens the asset through
		// App.getContext().
		mApp = this;
		initialize();
		registerReceiver(new NetworkChangeReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}
	private void initialize() {
		DeviceInfo.initialize(this);
		createFileFolders();
		getServerConfig();
	}

	private void createFileFolders() {
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED); // whether sdcard is existed
		if (!sdCardExist) {
			Toast.makeText(this, "SDcard Not Found!", Toast.LENGTH_SHORT)
					.show();
		} else {
			// Example: with external storage root R and package name P, books go under R/P/books
			// and cached images under R/P/imgcache.
			bookDirctory = Environment.getExternalStorageDirectory()
					+  File.separator + getPackageName() + File.separator + "books";
			imageCacheDirctory = Environment.getExternalStorageDirectory()
					+  File.separator + getPackageName() + File.separator + "imgcache";
			File bf = new File(bookDirctory);
			if (!bf.exists()) {
				bf.mkdirs();
			}
			File imgf = new File(imageCacheDirctory);
			if (!imgf.exists()) {
				imgf.mkdirs();
			}
		}
	}

	private void getServerConfig() {
		/* get the server setting info in config.properties */
		Properties pro = new Properties();
		try {
			InputStream is = App.getContext().getAssets()
					.open("config.properties");
			pro.load(is);
			// Missing keys fall back to an empty string or false; mgmtSwitch keeps its default
			// true unless the key is present, and then any value other than "true" (any case)
			// turns it off.
			serverIP = pro.getProperty("ServerIPAdress", "");
			storeMasterCatalogID = pro.getProperty("StoreMasterCatalogID",
					"");
			String isKeepPlayingStr = pro.getProperty("isKeepPlaying", "false");
			isKeepPlaying = Boolean.parseBoolean(isKeepPlayingStr);
			String mgmtSwitchStr = pro.getProperty("mgmtSwitch");
			if (mgmtSwitchStr != null)
				mgmtSwitch = Boolean.parseBoolean(mgmtSwitchStr);
		} catch (IOException e) {
			Toast.makeText(this, "config.property File Not Found!",
					Toast.LENGTH_SHORT).show();
		}
	}

	public static Context getContext() {
		return mApp;
	}

	public static String getBookDirctory() {
		// A trailing separator is always added, so callers can append a file name directly, as
		// DownloadService does with the book id plus ".zip".
		return bookDirctory + File.separator ;
	}

	public static String getImageCacheDirctory() {
		return imageCacheDirctory + File.separator;
	}

	public static String getServerIP() {
		return serverIP;
	}

	public static String getStoreMasterCatalogID() {
		return storeMasterCatalogID;
	}

	public static boolean isKeepPlaying() {
		return isKeepPlaying;
	}
	public static boolean getMgmtSwitch() {
		return mgmtSwitch;
	}

}
