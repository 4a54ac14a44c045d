/*
 * Full-screen preview of a product's large image. It reads the product id from the intent and
 * shows the loading dialog. It then loads a region decoder and attaches a PreviewImageListener for
 * touch panning before dismissing the dialog. On focus changes the listener is resized to the
 * view, and onDestroy releases the view, the bitmap and the decoder.
 */
package com.zallato.reader.view.library;

import android.graphics.Bitmap;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.zallato.reader.R;
import com.zallato.reader.util.AsyncImageLoader;
import com.zallato.reader.util.PreviewImageListener;

public class BookPreviewActivity extends BaseActivity {

	private ImageView previewImg;
	private Button xBtn;
	private int productID;
	
	PreviewImageListener listener;
	
	private final Rect mRect = new Rect();
	private BitmapRegionDecoder mDecoder;
	private Bitmap previewBitmap;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.book_preview);
		initView();
	}
	
	private void initView() {
		this.showDialog(0);
		// Defaults to -1 when the intent has no productID extra.
		productID = this.getIntent().getIntExtra("productID", -1);
		xBtn = (Button) findViewById(R.id.book_prewview_x);
		previewImg = (ImageView) findViewById(R.id.book_preview_image);
		xBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		AsyncImageLoader imageLoader = new AsyncImageLoader(new AsyncImageLoader.BitmapRegionCallback() {
			@Override
			public void onBitmapRegionLoaded(BitmapRegionDecoder decoder) {
				// the screen may have been left before the image arrived
				if (previewImg == null) {
					if (decoder != null) {
						decoder.recycle();
					}
					return;
				}
				mDecoder = decoder;
				// null when the image could not be had
				if (mDecoder != null) {
					listener = new PreviewImageListener(previewImg, mRect, mDecoder);
					// the window may already have focus before the image arrives
					listener.init(previewImg.getWidth(), previewImg.getHeight());
					previewImg.setOnTouchListener(listener);
				}
				// Matches showDialog(0) above and runs whether or not a decoder was obtained.
				dismissDialog(0);
			}
		});
		imageLoader.loadAndDownloadBigImage(String.valueOf(productID), "product", "preview", 0);
	}
	
	public void onWindowFocusChanged(boolean hasFocus) {
		if (listener != null) {
			// The view's size is known only after layout, so the listener is sized again here.
			listener.init(previewImg.getWidth(), previewImg.getHeight());
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (previewImg != null) {
			previewImg.setImageBitmap(null);
			// Clearing the field makes a decoder that arrives after destruction get recycled in
			// the callback instead of being kept.
			previewImg = null;
		}
		if (previewBitmap != null && !previewBitmap.isRecycled()) {
			previewBitmap.recycle();
		}
		listener = null;
		if (mDecoder != null && !mDecoder.isRecycled()) {
			mDecoder.recycle();
			mDecoder = null;
		}
	}
}
