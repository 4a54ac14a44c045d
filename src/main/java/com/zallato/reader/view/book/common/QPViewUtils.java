/*
 * Loads image files found under the QPConstants.getResourcePath() prefix, either as decoded
 * Bitmaps or as a raw stream. All three methods are static synchronized, so calls from different
 * threads run one at a time on the class lock. Missing, empty or undecodable files are logged
 * under the tag "test" and give null instead of a checked exception. loadResizedBitmap also reads
 * and updates pixel sizes stored on the QPImageView it is given.
 */
package com.zallato.reader.view.book.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.zallato.reader.util.QPConstants;
import com.zallato.reader.util.QPSingleton;
import com.zallato.reader.view.book.overlay.QPImageView;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class QPViewUtils
{
    /**
     * Decodes the whole file at full size and returns null on failure. The caller then has nothing
     * to recycle.
     */
    public static synchronized Bitmap loadBitmap( String _resourcePath )
    {
		Bitmap bitmap          = null;
		BitmapFactory.Options options = new BitmapFactory.Options();
		
		// These flags let the decoder purge pixel memory and share the input data.
		// loadResizedBitmap sets the same two flags.
		options.inPurgeable    = true;
		options.inInputShareable = true;
		
		// The path is built by plain concatenation, so _resourcePath must supply any separator
		// that the prefix lacks.
		String imagePath       = QPConstants.getResourcePath() + _resourcePath;
		try 
		{
			InputStream is     = new FileInputStream(imagePath);
			// A stream that reports zero available bytes is treated as unreadable, and decoding is
			// skipped.
			if ( is.available() > 0)
			{
				bitmap         = BitmapFactory.decodeStream(is, null, options);
				is.close();
			}
			else
			{
				Log.e("test","QPViewUtils.loadBitmap " + _resourcePath + " Could not open");
			}
			
			// This check catches both the empty-file case and a decode that returned null, so an
			// empty file is logged twice.
			if (bitmap == null)
			{
				Log.e("test","QPViewUtils.loadBitmap " + _resourcePath + " Could not open");	
			}
			
		} catch (FileNotFoundException e) 
		{
			Log.e("test","QPViewUtils.loadBitmap " + _resourcePath + " not found");
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		return bitmap;
    }
	
	/**
	 * Returns an open stream that the caller owns and must close, or null if the file is missing.
	 * The log text names loadBitmap.
	 */
	public static synchronized InputStream loadBitmapInputStream( String _resourcePath )
	{
		InputStream is            = null;
		String imagePath          = QPConstants.getResourcePath() + _resourcePath;
		try
		{
			is                    = new FileInputStream(imagePath);
		}
		catch (FileNotFoundException e)
		{
			Log.e("test","QPViewUtils.loadBitmap " + _resourcePath + " not found" );
		}
		return is;
	}
	
    /**
     * Decodes with a subsampling factor chosen so the image is roughly no larger than its target
     * area. It then writes the decoded size back into _picview, so the next call divides the
     * reduced size.
     */
    public static synchronized Bitmap loadResizedBitmap( String _resourcePath  , QPImageView _picview)
    {
		Bitmap bitmap          = null;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPurgeable    = true;
		options.inInputShareable = true;
		
		float tempViewW        = 0.0f;
		float tempViewH        = 0.0f;
		float scaleW           = 0.0f;
		float scaleH           = 0.0f;
		float scale            = 0.0f;
		
		// A full-screen image is measured against the singleton's window size. Any other image is
		// measured against its original view size times windowScale.
		if (_picview.isImageFullScreen)
		{
			tempViewW          = QPSingleton.getSinglton().windowWidth;
		    tempViewH          = QPSingleton.getSinglton().windowHeight;
		}
		else
		{
			tempViewW          = _picview.orgViewWidth * _picview.windowScale;
			tempViewH          = _picview.orgViewHeight * _picview.windowScale;
		}
		
		// The larger axis ratio wins and is floored. Example: 2000x1200 into 800x600 gives 2.5 and
		// 2.0, so the max is 2.5 and the sample size is 2. A bitmap smaller than the target gives
		// a value below 1, which is clamped to 1 so it decodes at full size.
		scaleW                 = _picview.pixelBitmapWidth / tempViewW;
		scaleH                 = _picview.pixelBitmapHeight / tempViewH;
		scale                  = Math.max( scaleW, scaleH );
		int intScale           = (int)Math.floor( scale );
		
		if ( intScale <  1 ) intScale = 1;
		options.inSampleSize   = intScale;
		
		String imagePath       = QPConstants.getResourcePath() + _resourcePath;
		try 
		{
			InputStream is     = new FileInputStream(imagePath);
			
			if ( is.available() > 0)
			{
				bitmap         = BitmapFactory.decodeStream(is, null, options);
				// The dimensions are updated only after a successful decode, so a failure keeps
				// the previous pixel sizes.
				if (bitmap != null)
				{
					_picview.pixelBitmapWidth  = bitmap.getWidth();
					_picview.pixelBitmapHeight = bitmap.getHeight();
				}
				is.close();
			}
			else
			{
				Log.e("test","QPViewUtils.loadBitmap " + _resourcePath + " Could not open");
			}
			
			if (bitmap == null)
			{
				Log.e("test","QPViewUtils.loadBitmap " + _resourcePath + " Could not open");	
			}
			
		} catch (FileNotFoundException e) 
		{
			Log.e("test","QPViewUtils.loadBitmap " + _resourcePath + " not found");
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		return bitmap;
    }
	
}
