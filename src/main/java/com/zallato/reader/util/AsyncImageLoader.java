/*
 * Fetches images on a static fixed thread pool and keeps them in two places: PNG-named files in
 * the image cache directory, and soft-referenced bitmaps in a static map that every loader shares.
 * Results are posted through a Handler to the thread that built the loader. Download methods fetch
 * bytes from ContentService with bounded retries, write them to disk and read them back, while
 * load methods only read the caches. getFromCache decodes files with downsampling chosen by type
 * and evicts the oldest map entries in keyList order. Construction first deletes expired disk
 * files, and bitmap callbacks are posted only when a bitmap results.
 */
package com.zallato.reader.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.widget.ImageView;

import com.zallato.reader.LibraryConfig;
import com.zallato.reader.infrastructure.App;
import com.zallato.reader.infrastructure.DeviceInfo;
import com.zallato.reader.infrastructure.service.ContentService;
import com.zallato.reader.infrastructure.service.ServiceException;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.conn.BasicManagedEntity;

public class AsyncImageLoader {
	
	private boolean isAutoCallback = false;

	/**
	 * File-size threshold in bytes: a thumbnail file larger than this decodes with inSampleSize 2.
	 */
	private final int THUMBNAIL_MAX_SIZE = 30 * 1024;

	/**
	 * Used as a pixel-count bound, not bytes: every preview goes through scaleBitmap with this
	 * limit of 614,400 pixels.
	 */
	private final int PREVIEW_MAX_SIZE = 600 * 1024;

	/**
	 * Compared with the file size in bytes for ads and store banners, then reused as the
	 * pixel-count bound given to scaleBitmap.
	 */
	private final int AD_MAX_SIZE = 200 * 1024;

	private static final String TAG = "AsyncImageLoader";

	private static ExecutorService executorService = Executors
			.newFixedThreadPool(LibraryConfig.POOL_SIZE);

	private ImageLoaderCallback callback;

	private BitmapRegionCallback bitmapRegionCallback;

	/**
	 * Binds to the Looper of the thread running the constructor, so every callback runs on that
	 * thread, which must have a Looper.
	 */
	private final Handler mHandler = new Handler();

	/**
	 * Shared by every loader instance and its pool threads, so both are synchronized; keyList
	 * records insertion order so the oldest entries can be evicted first.
	 */
	private static Map<String, SoftReference<Bitmap>> imageCache = Collections.synchronizedMap(new HashMap<String, SoftReference<Bitmap>>());

	/**
	 * A key can appear here more than once, because getFromCache adds it again after its soft
	 * reference was cleared.
	 */
	private static List<String> keyList = Collections.synchronizedList(new ArrayList<String>());

	/**
	 * Leaves callback null, so this loader suits loadAndDownloadBigImage only; the other load
	 * methods call callback.
	 */
	public AsyncImageLoader(BitmapRegionCallback callback) {
		this.bitmapRegionCallback = callback;
		isAutoCallback = false;
		initialize();
	}

	public AsyncImageLoader(ImageLoaderCallback callback) {
		this.callback = callback;
		isAutoCallback = false;
		initialize();
	}

	private synchronized void initialize() {
		sanitizeDiskCache();
	}

	private void sanitizeDiskCache() {
		File file = new File(App.getImageCacheDirctory());
		File[] files = file.listFiles();
		if (files != null) {
			for (File f : files) {
				long time = f.lastModified();
				Date now = new Date();
				// Age in whole minutes, truncated: a file written 119 seconds ago counts as 1
				// minute, and a file is deleted once its age reaches the configured expiry.
				long min = (now.getTime() - time) / 60000;
				if (min >= LibraryConfig.EXPIRATION_IN_MINUTES) {
					Log.d(TAG, "DISK cache expiration for file " + f.toString());
					f.delete();
				}
			}
		}
	}

	/**
	 * Cache-only lookup: nothing is downloaded, and if neither the memory map nor the disk file
	 * holds the image, no callback runs.
	 */
	public void loadImage(final String key, final String source,
			final String type, final int position) {
		executorService.submit(new Runnable() {
			@Override
			public void run() {
				// The composite key is also the disk file name: key 42, source cover and type
				// thumbnail give 42-cover-thumbnail and the file 42-cover-thumbnail.png.
				final String str = key + "-" + source + "-" + type;
				Bitmap bitmap = null;
				if (containsKey(str)) {
					bitmap = getFromCache(str, type, false);
				}

				if (bitmap != null) {
					final Bitmap bitmap1 = bitmap;
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							callback.onImageLoaded(bitmap1, position);
						}
					});
				}

			}
		});
	}

	public void loadImage(final String key, final String source,
			final String type, final ImageView imageView) {
		executorService.submit(new Runnable() {
			@Override
			public void run() {
				final String str = key + "-" + source + "-" + type;
				Bitmap bitmap = null;
				if (containsKey(str)) {
					bitmap = getFromCache(str, type, false);
				}

				if (bitmap != null) {
					final Bitmap bitmap1 = bitmap;
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							callback.onImageLoaded(bitmap1, imageView);
						}
					});
				}

			}
		});
	}

	/**
	 * Reads from the book's Resources folder with a null type, so no downsampling is applied, and
	 * caches the decode under bookId:imageUrl.
	 */
	public void loadTocImage(final String bookId, final String imageUrl,
			final int pageNum) {
		executorService.submit(new Runnable() {
			@Override
			public void run() {
				final String str = bookId + ":" + imageUrl;
				final Bitmap bitmap = getFromCache(str, null, true);
				if (bitmap != null) {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							callback.onImageLoaded(bitmap, pageNum);
						}
					});
				}

			}
		});
	}

	public void loadAndDownloadImage(final String key, final String source,
			final String type, final int position) {
		executorService.submit(new Runnable() {
			@Override
			public void run() {
				int loopCount = 1;
				String str = key + "-" + source + "-" + type;
				Log.d(TAG, " start loading image: " + str);
				// Starting at 1 gives NUM_RETRIES attempts; null data and each caught checked
				// exception use one, and success breaks out.
				while (loopCount <= LibraryConfig.NUM_RETRIES) {
					try {
						if (!containsKey(str)) {
							byte[] data = retrieveImageData(key, source,
									type);
							if (data == null) {
								loopCount++;
								continue;
							} else {
								putToCache(str, data);
								data = null;
							}
						}
						loopCount++;
						break;
					} catch (FileNotFoundException e) {
						Log.w(TAG, " FileNotFound: " + str);
						loopCount++;
						continue;
					} catch (IOException e) {
						e.printStackTrace();
						loopCount++;
						continue;
					} catch (ServiceException e) {
						Log.w(TAG, " ServiceException: " + str);
						e.printStackTrace();
						loopCount++;
						continue;
					} catch (Throwable t) {
						// Any other error waits, then ends the task by rethrowing, so no callback
						// is posted.
						t.printStackTrace();
						SystemClock.sleep(LibraryConfig.DEFAULT_RETRY_HANDLER_SLEEP_TIME);
						throw new RuntimeException(t);
					}

				}
				// Runs whatever the loop's outcome; if putToCache kept a bitmap in memory, that
				// full-size decode is returned without type-based downsampling.
				final Bitmap bitmap = getFromCache(str, type, false);
				if (bitmap != null) {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							callback.onImageLoaded(bitmap, position);
						}
					});
				}
			}
		});
	}

	/**
	 * Bytes go to disk only, and a BitmapRegionDecoder over the file is handed back so parts can
	 * be decoded on demand.
	 */
	public void loadAndDownloadBigImage(final String key, final String source,
			final String type, final int position) {
		executorService.submit(new Runnable() {
			@Override
			public void run() {
				int loopCount = 1;
				String str = key + "-" + source + "-" + type;
				Log.d(TAG, " start loading image: " + str);
				while (loopCount <= LibraryConfig.NUM_RETRIES) {
					try {
						// A key held only in the memory map counts as cached, so no file is
						// written, and the decoder below ends up null.
						if (!containsKey(str)) {
							byte[] data = retrieveImageData(key, source,
									type);
							if (data == null) {
								loopCount++;
								continue;
							} else {
								cacheToDisk(str, data);
								data = null;
							}
						}
						loopCount++;
						break;
					} catch (FileNotFoundException e) {
						Log.w(TAG, " FileNotFound: " + str);
						loopCount++;
						continue;
					} catch (IOException e) {
						e.printStackTrace();
						loopCount++;
						continue;
					} catch (ServiceException e) {
						Log.w(TAG, " ServiceException: " + str);
						e.printStackTrace();
						loopCount++;
						continue;
					} catch (Throwable t) {
						t.printStackTrace();
						SystemClock.sleep(LibraryConfig.DEFAULT_RETRY_HANDLER_SLEEP_TIME);
						throw new RuntimeException(t);
					}

				}
				try {
					InputStream in = getStreamFromCache(str, type, false);
					final BitmapRegionDecoder decoder = in != null ? BitmapRegionDecoder
							.newInstance(in, true) : null;
					if (in != null) {
						in.close();
					}
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							bitmapRegionCallback
									.onBitmapRegionLoaded(decoder);
						}
					});
				} catch (IOException e) {
					// An IOException while creating the decoder or closing the stream means no
					// callback is posted.
					e.printStackTrace();
				}
			}
		});
	}

	@SuppressWarnings("unused")
	private Bitmap getImageFromDisk(String key, String type) {
		return BitmapFactory.decodeFile(App.getImageCacheDirctory() + key
				+ ".png");
	}

	/**
	 * Writes to disk every time but adds to memory only while the map is below MAX_CACHE_COUNT;
	 * eviction happens only in getFromCache.
	 */
	private synchronized void putToCache(String key, byte[] data)
			throws FileNotFoundException, IOException {
		cacheToDisk(key, data);
		if (imageCache.size() < LibraryConfig.MAX_CACHE_COUNT) {
			// Decoded at full size with default options; a null result is stored as a
			// SoftReference to null, which getFromCache treats as a miss.
			Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
			imageCache.put(key, new SoftReference<Bitmap>(bitmap));
			keyList.add(key);
			data = null;
		}
	}

	private void cacheToDisk(String key, byte[] data)
			throws FileNotFoundException, IOException {
		// The .png suffix is fixed whatever the image format, and it keeps the temp-file prefix at
		// least three characters, as createTempFile requires.
		File file = new File(getFilePathForKey(key));
		// Written aside and renamed, so a loader reading the same image never sees it half written.
		File part = File.createTempFile(file.getName(), null, file.getParentFile());
		file.deleteOnExit();
		BufferedOutputStream bos = null;
		try {
			bos = new BufferedOutputStream(new FileOutputStream(part));
			bos.write(data);
		} finally {
			if (bos != null) {
				bos.close();
			}
		}
		part.renameTo(file);
	}

	/**
	 * Prefetch without a callback; unlike loadAndDownloadImage, null data ends the task instead of
	 * using another attempt.
	 */
	public void asyncDownloadImage(final String key, final String source,
			final String type) {
		executorService.submit(new Runnable() {
			@Override
			public void run() {
				int loopCount = 1;
				String str = key + "-" + source + "-" + type;
				while (loopCount <= LibraryConfig.NUM_RETRIES) {
					try {
						if (!containsKey(str)) {
							byte[] data = retrieveImageData(key, source, type);
							if (data != null) {
								putToCache(str, data);
								data = null;
							}
						}
						loopCount++;
						return;
					} catch (FileNotFoundException e) {
						Log.w(TAG, " FileNotFound: " + str);
						loopCount++;
						continue;
					} catch (IOException e) {
						e.printStackTrace();
						loopCount++;
						continue;
					} catch (ServiceException e) {
						Log.w(TAG, " ServiceException: " + str);
						e.printStackTrace();
						loopCount++;
						continue;
					} catch (Throwable t) {
						t.printStackTrace();
						SystemClock.sleep(LibraryConfig.DEFAULT_RETRY_HANDLER_SLEEP_TIME);
						throw new RuntimeException(t);
					}

				}
			}
		});
	}

	/**
	 * Reads the body into an array sized by the declared Content-Length; an unknown length, which
	 * the entity reports as negative, returns null.
	 */
	private byte[] retrieveImageData(String key, String source, String type)
			throws IOException, ServiceException {
		byte[] data = null;
		BasicManagedEntity entity = ContentService.downloadContent(
				DeviceInfo.getDeviceId(), type, key, source, null);
		long len = entity.getContentLength();
		if (len > Integer.MAX_VALUE) {
			throw new IOException("Cannot read files larger than "
					+ Integer.MAX_VALUE + " bytes");
		}

		int imageLength = (int) len;

		if (imageLength >= 0) {
			data = new byte[imageLength];
			BufferedInputStream is = null;
			try {
				is = new BufferedInputStream(entity.getContent());
				int bytesRead = 0;
				int offset = 0;

				while (bytesRead != -1 && offset < imageLength) {
					bytesRead = is.read(data, offset, imageLength - offset);
					// read gives -1 at end of stream, which lowers offset by one and ends the
					// loop: with 1000 bytes declared and 600 received, offset becomes 599 and the
					// check below throws.
					offset += bytesRead;
				}
				// A stream that ends short of the declared length fails this attempt.
				if (offset < imageLength) {
					throw new IOException("Image data ended early");
				}
			} finally {
				if (is != null) {
					is.close();
				}
			}
		}

		return data;
	}

	/**
	 * True when the memory map has the key, even with a cleared reference, or when the file exists
	 * in the image cache directory.
	 */
	private synchronized boolean containsKey(String key) {
		if (!imageCache.containsKey(key)) {
			if (!getFileFromDisk(key, false).exists()) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Returns the in-memory bitmap if it is still referenced; otherwise decodes the file, caches
	 * the result with eviction and returns it, or returns null when no file exists.
	 */
	private Bitmap getFromCache(String key, String type, boolean isTocIamge) {
		SoftReference<Bitmap> softReference = null;
		if (imageCache.containsKey(key)) {
			softReference = imageCache.get(key);
			if (softReference != null && softReference.get() != null) {
				return softReference.get();
			}
		}
		Log.d(TAG, " start loading image from disk: " + key + "with Type"
				+ type);
		Bitmap bitmap = null;
		File file = getFileFromDisk(key, isTocIamge);
		FileInputStream fis = null;

		try {
			if (file.exists()) {
				fis = new FileInputStream(file);
				/* 转换BitmapFactory.Options的inPreferredConfig属性 */
				BitmapFactory.Options opt = new BitmapFactory.Options();
				opt.inPreferredConfig = Bitmap.Config.RGB_565;
				opt.inPurgeable = true;
				opt.inInputShareable = true;

				int fileSize = fis.available();
				if ("thumbnail".equals(type)) {
					if (fileSize > THUMBNAIL_MAX_SIZE) {
						// For example, a 45 KB thumbnail decodes at half width and half height, a
						// quarter of the pixels.
						opt.inSampleSize = 2;
					}
				} else if ("preview".equals(type)) {
					// scaleBitmap closes fis and reopens the file itself, so fis is not read again
					// on this path.
					bitmap = scaleBitmap(fis, key, opt, PREVIEW_MAX_SIZE);
				} else if ("advertisementPicture".equals(type)
						|| "storeBanner".equals(type)) {
					if (fileSize > AD_MAX_SIZE) {
						bitmap = scaleBitmap(fis, key, opt, AD_MAX_SIZE);
					}
				}

				// Reached for thumbnails, for small ads and for all other types, including the
				// null type from loadTocImage.
				if (bitmap == null) {
					bitmap = BitmapFactory.decodeStream(fis, null, opt);
				}

				fis.close();
				// Holds the synchronized map's own lock, the one its methods use, so the size
				// check, eviction and insert form one step for other threads using imageCache.
				synchronized (imageCache) {
					// Once more than 60 entries are held, the 20 oldest are removed; their bitmaps
					// are left to the collector, since a view may still show one of them.
					if (imageCache.size() > LibraryConfig.MAX_CACHE_COUNT) {
						for (int i = 0; i < LibraryConfig.REMOVE_CACHE_COUNT; i++) {
							imageCache.remove(keyList.get(0));
							keyList.remove(0);
						}
						System.gc();
					}
					imageCache.put(key, new SoftReference<Bitmap>(bitmap));
					keyList.add(key);
				}
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * Opens the file only, never the memory map; the caller owns and must close the stream, which
	 * is null when the file is missing.
	 */
	private InputStream getStreamFromCache(String key, String type,
			boolean isTocIamge) {
		Log.d(TAG, " start loading steam from disk: " + key + "with Type"
				+ type);

		InputStream in = null;
		File file = getFileFromDisk(key, isTocIamge);
		try {
			if (file.exists()) {
				in = new FileInputStream(file);
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return in;
	}

	public interface ImageLoaderCallback {
		void onImageLoaded(final Bitmap bitmap, final int position);

		void onImageLoaded(final Bitmap bitmap, final ImageView imageView);
	}

	public interface BitmapRegionCallback {
		void onBitmapRegionLoaded(
				final BitmapRegionDecoder bitmapRegionDecoder);
	}

	private File getFileFromDisk(String key, boolean isTocIamge) {
		return isTocIamge ? new File(getTocImagePathForKey(key))
				: new File(getFilePathForKey(key));
	}

	/**
	 * For example, the key b7:img/p1.jpg gives b7/Resources/img/p1.jpg under the book directory; a
	 * key without exactly one colon yields an empty path, whose File never exists.
	 */
	private String getTocImagePathForKey(String key) {
		String filePath = "";
		String[] str = key.split(":");
		if (str.length == 2) {
			filePath = new StringBuilder(App.getBookDirctory()).append(str[0])
					.append("/Resources/").append(str[1]).toString();
		}
		return filePath;
	}

	private String getFilePathForKey(String key) {
		String filePath = App.getImageCacheDirctory() + key + ".png";
		return filePath;
	}

	public void setIsAutoCallback(boolean isAutoCallback) {
		this.isAutoCallback = isAutoCallback;
	}

	/**
	 * 按像素总数不超过maxReadImgSize的比例重新读取缓存图片并缩小
	 */
	private Bitmap scaleBitmap(FileInputStream is, String key,
			BitmapFactory.Options opt, int maxReadImgSize) throws IOException {
		/* 下面的方法以BitmapFactory.Options的方式获取位图的大小 */
		BitmapFactory.decodeStream(is, null, opt);
		// Closes the caller's stream; the decode above is used only for the outWidth and outHeight
		// it leaves in opt.
		is.close();
		int scale = 1;
		// Picks the smallest i with width times height over i squared within the bound: 2000 by
		// 1500 pixels leaves 750,000 at i = 2 and 333,333 at i = 3, so a 614,400 limit gives 3.
		for (int i = 1;; i++) {
			double pixelSum = (double) opt.outWidth * opt.outHeight
					* (1.0 / Math.pow(i, 2));
			if (pixelSum <= maxReadImgSize) {
				scale = i;
				break;
			}
		}
		Log.d(TAG, "scale = " + scale + ", orig-width: " + opt.outWidth
				+ ", orig-height: " + opt.outHeight);
		File file = getFileFromDisk(key, false);
		FileInputStream fis = new FileInputStream(file);

		Bitmap b = null;
		if (scale > 1) {
			int width = opt.outWidth;
			int height = opt.outHeight;
			// Fresh options, so the caller's RGB_565 setting does not apply to this decode.
			opt = new BitmapFactory.Options();
			opt.inSampleSize = scale;

			b = BitmapFactory.decodeStream(fis, null, opt);

			// 产生缩微图

			int nWidth = b.getWidth();
			int nHeight = b.getHeight();

			Log.d(TAG, "1th scale operation dimenions - width: " + nWidth
					+ ", height: " + nHeight);
			// Sampling may divide by less than scale, so the sampled image is brought to the
			// original size divided by scale: for scale 3 a 2000-pixel side ends at 666.
			Bitmap evnBitMap = Bitmap.createScaledBitmap(b, width / scale,
					height / scale, true);

			b.recycle();
			b = evnBitMap;
			System.gc();
		} else {
			// Scale 1 decodes at full size with default options, not with opt.
			b = BitmapFactory.decodeStream(fis);
		}

		return b;
	}

}
