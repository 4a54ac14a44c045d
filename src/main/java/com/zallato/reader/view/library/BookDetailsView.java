/*
 * Shows the details of one store product and drives its download. The constructor shows the host
 * activity's loading dialog and fetches the product on a worker thread. The handler then fills in
 * the texts, looks for a library book with the same server id, and sets the operation button to a
 * price, to free, or to a download state. It also loads the thumbnail and, on layouts that contain
 * an inline preview, a region-decoded large image. The view listens to ModelManager for download
 * state changes until the book is unzipped or recycle is called. The host context must be a
 * BaseActivity, because it is cast to one for the dialog.
 */
package com.zallato.reader.view.library;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallato.reader.R;
import com.zallato.reader.infrastructure.CheckNetworkState;
import com.zallato.reader.infrastructure.DeviceInfo;
import com.zallato.reader.infrastructure.DownloadState;
import com.zallato.reader.infrastructure.HandlerCommand;
import com.zallato.reader.infrastructure.ModelManager;
import com.zallato.reader.infrastructure.service.ContentService;
import com.zallato.reader.infrastructure.service.ServiceException;
import com.zallato.reader.infrastructure.service.responses.ProductServiceResponse;
import com.zallato.reader.model.User;
import com.zallato.reader.model.library.core.Book;
import com.zallato.reader.model.library.core.Product;
import com.zallato.reader.util.AsyncImageLoader;
import com.zallato.reader.util.PreviewImageListener;
import com.zallato.reader.util.ToastView;
import com.zallato.reader.view.book.QPPDFReaderActivity;

import java.text.DecimalFormat;
import java.util.List;

@SuppressLint({ "HandlerLeak", "ViewConstructor" })
public class BookDetailsView extends LinearLayout {

	private static final float PREVIEW_HEIGHT = 600f;

	/**
	 * book details listener
	 */
	public interface BookDetailsListener {
		/**
		 * click open book button
		 * @param productId
		 */
		public void onOpenBookButtonClick(int productId);
		
		public void onBackButtonClick();
	}

	private View mView;
	private Context mContext;
	private LayoutInflater inflater;
	/**
	 * thumbnail image view
	 */
	private ImageView coverImage;
	/**
	 * preview image view
	 */
	private ImageView previewImage;
	/**
	 * product name
	 */
	private TextView nameText;
	/**
	 * product update time
	 */
	private TextView updateText;
	/**
	 * product size
	 */
	private TextView sizeText;
	/**
	 * product description
	 */
	private TextView descText;
	/**
	 * product author
	 */
	private TextView authorText;
	
	private Button opertionBtn;
	private Button backBtn;
	/**
	 * preview button
	 */
	private Button previewBtn;

	// Stays true unless the fetched product has a price other than the exact string "0" and the
	// book is not already in the library.
	private boolean isFree = true;

	/**
	 * product object
	 */
	private Product product;
	// The library entry whose server id equals productID. It stays null until it is found after
	// the fetch or in a download state callback.
	private Book book;

	private BookDetailsListener bookDetailsListener;
	// The server id given to the constructor. It is used for the fetch, the library match, the
	// image keys and the preview intent.
	private int productID;
	private boolean isLargeScreen;
	// Written by the worker thread before it posts the success message, and read by the handler
	// only after that message arrives.
	private ProductServiceResponse response;

	private Bitmap previewBitmap;

	private AsyncImageLoader imageLoader;
	private AsyncImageLoader previewImageLoader;
	private User user;

	PreviewImageListener listener;

	// Shared with the PreviewImageListener, which fills it with the part of the large image to
	// decode.
	private final Rect mRect = new Rect();
	private BitmapRegionDecoder mDecoder;

	/**
	 * construct with context and bookDetailsListener
	 * @param context
	 * @param bookId
	 * @param bookDetailsListener
	 */
	public BookDetailsView(Context context,int bookId, BookDetailsListener bookDetailsListener) {
		super(context);
		mContext = context;
		this.bookDetailsListener = bookDetailsListener;
		this.productID = bookId;
		// The inflater and the user must be set before initViews runs, because it uses both.
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		user = User.getInstance();
		initViews();
	}
	
	private void initViews() {
		((BaseActivity)mContext).showDialog(0);
		setBackgroundColor(0xFFEDEDEF);
		// Inflating with this view as root attaches the layout inside it, so mView is this view
		// itself.
		mView = inflater.inflate(R.layout.book_details, this);
		coverImage = (ImageView) mView.findViewById(R.id.book_details_thumbnail);
		nameText = (TextView) mView.findViewById(R.id.book_details_name_content);
		updateText = (TextView) mView.findViewById(R.id.book_details_time_content);
		sizeText = (TextView) mView.findViewById(R.id.book_details_size_content);
		descText = (TextView) mView.findViewById(R.id.book_details_desc_content);
		authorText = (TextView) mView.findViewById(R.id.book_details_author_content);
		opertionBtn = (Button) mView.findViewById(R.id.book_details_opertion_btn);
		previewBtn = (Button) mView.findViewById(R.id.book_details_preview_btn);
		backBtn = (Button) mView.findViewById(R.id.book_details_back_btn);
		previewImage = (ImageView) mView.findViewById(R.id.book_details_preview);
		// Only the large-screen layout contains the inline preview image, so the separate preview
		// button is hidden there.
		if (previewImage != null) {
			isLargeScreen = true;
			previewBtn.setVisibility(View.GONE);
		} else {
			isLargeScreen = false;
			previewBtn.setVisibility(View.VISIBLE);
		}
		// The image loader is created before the fetch starts, because the handler uses it on
		// success.
		imageLoader = new AsyncImageLoader(imageLoaderCallBack);
		getProductInfo();
		// The listener is removed again once the book reaches UNZIPPED or when recycle runs.
		ModelManager.getInstance().addListener(libraryDataChangeListener);
		opertionBtn.setOnClickListener(mOnClickListener);
		backBtn.setOnClickListener(mOnClickListener);
		previewBtn.setOnClickListener(mOnClickListener);
	}

	View.OnClickListener mOnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			if (v.getId() == R.id.book_details_opertion_btn) {
				if (!isFree) {// not free book
					// For a paid product, the message depends on whether the user has an account
					// id.
					if (user.getAccount_id() == null) {
						ToastView.show(mContext,mContext.getResources().getString(R.string.download_price));
					} else {
						ToastView.show(mContext,mContext.getResources().getString(R.string.download_not_allowed));
					}
				} else {
					boolean flag = CheckNetworkState.getInstance().checkNetworkAvailable(mContext);
					// A book not yet in the library is downloaded only after the network type
					// check; with no network, a warning is shown.
					if (book == null) {
						if (flag) {
							checkNetwork();
						} else {
							showWarningMsg();
						}
					}else {//book is exist in the bookcase.
						// Only a download state of 6 opens the reader; in any other state a click
						// does nothing. The book's server id is passed as the "bookId" extra.
						if(book.getDownloadState()==6){
							Intent intent = new Intent(mContext, QPPDFReaderActivity.class);
							intent.setAction(Intent.ACTION_VIEW);
							intent.putExtra("bookId", book.getBookServerId());
							mContext.startActivity(intent);
						}
					}
					
				}
			} else if (v.getId() == R.id.book_details_preview_btn) {
				// This button is visible only on layouts without the inline preview.
				Intent intent=new Intent();
				intent.putExtra("productID", productID);
				intent.setClass(mContext, BookPreviewActivity.class);
				mContext.startActivity(intent);
			} else if (v.getId() == R.id.book_details_back_btn) {
				// Recycling first unregisters the library listener and releases the images before
				// the owner is told to go back.
				recycle();
				bookDetailsListener.onBackButtonClick();
			}
		}
	};
	
	// Created while the view is being constructed, so it runs messages on that thread's Looper and
	// may touch views. The dialog is closed after every message.
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case HandlerCommand.GET_PRODUCT_SUCCESS:
					// save the restule to product object;
					product = new Product();
					product.setTitle(response.getTitle());
					product.setProductID(response.getProductID());
					product.setAuthor(response.getAuthor());
					product.setDownloadSize(response.getDownloadSize());
					product.setDescription(response.getDescription());
					// name
					nameText.setText(response.getTitle());
					// time
					if (response.getModifiedTime() != null) {
						// Only the text before the first space is shown; for a value holding a
						// date and a time, that is the date part.
						String[] time = response.getModifiedTime().split(" ");
						updateText.setText(time[0]);
					}
	
					// article description
					descText.setText(response.getDescription());
	
					// article author
					authorText.setText(response.getAuthor());
	
					// downloadSize
					sizeText.setText(getDownloadSize(response.getDownloadSize()));
	
					/******** for the sate of the books in bookcase. ********/
					List<Book> bookList = ModelManager.getInstance().getLibraryData().getBookList();
					// The loop variable shadows the field, so the match is stored into the field
					// explicitly.
					for (Book book : bookList) {
						if (book.getBookServerId() == productID) {
							BookDetailsView.this.book = book;
							refreshView(BookDetailsView.this.book);
							break;
						}
					}
	
					if (BookDetailsView.this.book == null) {
						// A null price or exactly "0" counts as free. For example, a price of
						// "12.5" shows the currency symbol followed by 12.5 and marks the product
						// as paid.
						if (response.getPrice() != null&& !response.getPrice().equals("0")) {
							isFree = false;
							opertionBtn.setText(mContext.getResources().getString(R.string.RMB_symbol) + response.getPrice());
						} else {
							opertionBtn.setText(mContext.getResources().getString(R.string.free));
						}
					} else {
						refreshView(BookDetailsView.this.book);
					}
	
					// Type 0 goes to the cover image in imageLoaderCallBack. That callback draws
					// nothing for type 1, so the inline preview is shown through the region
					// decoder below.
					imageLoader.loadAndDownloadImage(String.valueOf(productID),"product", "thumbnail", 0);
					if (isLargeScreen) {
						imageLoader.loadAndDownloadImage(String.valueOf(productID),"product", "preview", 1);
						previewImageLoader = new AsyncImageLoader(new AsyncImageLoader.BitmapRegionCallback() {
							@Override
							public void onBitmapRegionLoaded(BitmapRegionDecoder decoder) {
								// The listener is sized from the preview view's current width and
								// height and is then given touch events for panning the large
								// image.
								mDecoder = decoder;
								listener = new PreviewImageListener(previewImage, mRect, mDecoder);
								listener.init(previewImage.getWidth(), previewImage.getHeight());
								previewImage.setOnTouchListener(listener);
							}
						});
						previewImageLoader.loadAndDownloadBigImage(String.valueOf(productID), "product", "preview", 0);
					}
					break;
				case HandlerCommand.SERVER_CONNECT_EXCEPTION:
					ToastView.show(mContext, mContext.getResources().getString(R.string.server_exception_text));
					break;
				default:
					break;
			}
			((BaseActivity)mContext).closeDialog();
		}
	};
	/**
	 * Check the network type and download the book if allowed
	 */
	private void checkNetwork() {
		String type = CheckNetworkState.getInstance().getNetworkType(mContext);
		// On wifi the download starts at once, on mobile data the user must confirm first, and any
		// other type shows the no-network warning.
		if (type.equals("wifi")) {
			downloadBook();
		} else if (type.equals("mobile")) {
			AlertDialog alert = new AlertDialog.Builder(mContext).setTitle(R.string.warning)
					.setMessage(R.string.warning_msg)
					.setPositiveButton(R.string.str_continue, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							downloadBook();
						}
					}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					}).create();
			alert.show();
		} else {
			showWarningMsg();
		}
	}
	/**
	 * show warning messgae when no network
	 */
	private void showWarningMsg() {
		AlertDialog alert = new AlertDialog.Builder(mContext).setTitle(R.string.warning)
				.setMessage(R.string.no_network_msg)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				}).create();
		alert.show();
	}

	/**
	 * load data
	 */
	private void getProductInfo() {
		// The network call runs off the UI thread, and both success and ServiceException are
		// reported back through the handler.
		new Thread() {
			public void run() {
				try {
					response = ContentService.getProduct(DeviceInfo.getDeviceId(), productID);
					Message msg = handler.obtainMessage(HandlerCommand.GET_PRODUCT_SUCCESS);
					handler.sendMessage(msg);
				} catch (ServiceException e) {
					e.printStackTrace();
					Message msg = handler.obtainMessage(HandlerCommand.SERVER_CONNECT_EXCEPTION);
					handler.sendMessage(msg);
				}
			};
		}.start();
	}


	/**
	 * format the download size in bytes as megabytes
	 * 
	 * @param downloadSize
	 * @return
	 */
	private String getDownloadSize(String downloadSize) {
		// Converts bytes to megabytes with two decimals. For example, "5242880" divided by 1048576
		// gives 5.00 plus the unit text, and null or empty gives 0.00. A non-numeric string makes
		// parseFloat throw NumberFormatException.
		float size = 0;
		if (downloadSize != null && !downloadSize.isEmpty()) {
			size = Float.parseFloat(downloadSize) / (1024 * 1024);
		} else {
			size = 0;
		}
		DecimalFormat df = new DecimalFormat("#0.00");
		String temp = df.format(size);
		temp += mContext.getResources().getString(R.string.downloadUnits);
		return temp;
	}

	/**
	 * Add download book for product
	 */
	private void downloadBook() {
		// Does nothing until the fetch has succeeded and product is set.
		if (product != null) {
			Book tempBook = new Book();
			// The product's string id is parsed when present; otherwise the constructor's id is
			// used.
			if (product.getProductID() != null) {
				tempBook.setBookServerId(Integer.parseInt(product.getProductID()));
			} else {
				tempBook.setBookServerId(productID);
			}
			tempBook.setBookName(product.getTitle());
			tempBook.setBookType(1);
			tempBook.setBookAuthor("");
			tempBook.setBookDes(product.getDescription());
			tempBook.setDownloadState(DownloadState.WAITING);
			tempBook.setTotalSize(product.getDownloadSize());
			// The account id is passed to ModelManager before the book is added as a WAITING task.
			ModelManager.getInstance().setAuccountId(User.getInstance().getAccount_id());
			ModelManager.getInstance().addBook(tempBook);// add a task
		}
	}

	/**
	 * modify the button content, the state is download state code;
	 * @param book
	 */
	private void refreshView(Book book) {
		switch (book.getDownloadState()) {
			// WAITING also disables the button so that a second download cannot be queued. The
			// other in-progress states only change the text and leave clickability as it is.
			case DownloadState.WAITING:
				opertionBtn.setText(mContext.getResources().getString(R.string.downloading));// downloading
				opertionBtn.setClickable(false);
				break;
			case DownloadState.DOWNLOADING:
				opertionBtn.setText(mContext.getResources().getString(R.string.downloading));
				break;
			case DownloadState.PENDING:
				opertionBtn.setText(mContext.getResources().getString(R.string.downloading));
				break;
			case DownloadState.UNZIPPING:
				opertionBtn.setText(mContext.getResources().getString(R.string.downloading));
				break;
			// Once unzipped, the button is enabled again and the view stops listening, so later
			// library changes no longer update it.
			case DownloadState.UNZIPPED:
				opertionBtn.setText(mContext.getResources().getString(R.string.open));// Open
				opertionBtn.setClickable(true);
				ModelManager.getInstance().removeListener(libraryDataChangeListener);
				break;
			default:
				break;
		}
	}

	ModelManager.OnLibraryDataChangedListener libraryDataChangeListener = new ModelManager.OnLibraryDataChangedListener() {
		
		@Override
		public void onBookZipDamaged() {
		}

		@Override
		public void onBookUnzipProgressChanged() {
		}

		@Override
		public void onBookDownloadStateChanged() {
			// Every download state change triggers a rescan of the whole library for this
			// product's server id.
			List<Book> bookList = ModelManager.getInstance().getLibraryData().getBookList();
			for (Book book : bookList) {
				if (book.getBookServerId() == productID) {
					BookDetailsView.this.book = book;
					refreshView(BookDetailsView.this.book);
					break;
				}
			}
		}

		@Override
		public void onBookDownloadProgressChanged() {
		}
	};
	/**
	 * listener for loading thumbnail and preview image
	 */
	AsyncImageLoader.ImageLoaderCallback imageLoaderCallBack = new AsyncImageLoader.ImageLoaderCallback() {
		@Override
		public void onImageLoaded(Bitmap bmp, int imageType) {
			// Null or already recycled bitmaps are ignored, and only type 0 is drawn.
			if (bmp != null && !bmp.isRecycled()) {
				if (imageType == 0) {
					if (coverImage != null) {
						coverImage.setImageBitmap(bmp);
					}
				}
			}
		}

		@Override
		public void onImageLoaded(Bitmap bmp, ImageView mImageView) {
		}
	};

	// Unregisters the library listener, releases any preview bitmap, clears both images and
	// removes all child views, so the view is empty afterwards. System.gc is only a hint to the
	// runtime.
	public void recycle() {
		ModelManager.getInstance().removeListener(libraryDataChangeListener);
		if (previewBitmap != null && !previewBitmap.isRecycled()) {
			previewBitmap.recycle();
		}
		if (coverImage != null) {
			coverImage.setImageBitmap(null);
		}
		if (previewImage != null) {
			previewImage.setImageBitmap(null);
		}
		product = null;
		removeAllViews();
		System.gc();
	}
}
