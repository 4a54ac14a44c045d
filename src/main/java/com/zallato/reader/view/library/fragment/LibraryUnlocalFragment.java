/*
 * Shows the signed-in user's cloud books that are not already on the local shelf, in a grid that
 * grows thirty items at a time. refreshView clears both lists and starts a background fetch, and
 * the result reaches mHandler on the main thread. The handler drops books whose server id matches
 * a local book, moves the first page from mProductList into pageList, and asks for cover images.
 * Scrolling through AutoLoadListener calls mCallBack.execute, which moves the next page after a
 * one-second delay. Tapping a book adds it to the local library and switches the activity to the
 * local shelf.
 */
package com.zallato.reader.view.library.fragment;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.zallato.reader.R;
import com.zallato.reader.infrastructure.DeviceInfo;
import com.zallato.reader.infrastructure.HandlerCommand;
import com.zallato.reader.infrastructure.ModelManager;
import com.zallato.reader.infrastructure.service.ContentService;
import com.zallato.reader.infrastructure.service.ServiceException;
import com.zallato.reader.infrastructure.service.responses.BaseServiceResponse;
import com.zallato.reader.infrastructure.service.responses.CloudBookServiceResponse;
import com.zallato.reader.model.User;
import com.zallato.reader.model.library.core.Book;
import com.zallato.reader.model.library.core.Product;
import com.zallato.reader.util.AsyncImageLoader;
import com.zallato.reader.util.AutoLoadListener;
import com.zallato.reader.util.ToastView;
import com.zallato.reader.view.library.BaseActivity;
import com.zallato.reader.view.library.LibraryActivity;
import com.zallato.reader.view.library.StoreActivity;
import com.zallato.reader.view.library.adapter.CloudShelfAdapter;

import java.util.ArrayList;
import java.util.List;

public class LibraryUnlocalFragment extends Fragment {

	private final static String TAG = "LibraryUnlocalFragment";
	/**
	 * Books fetched but not yet shown; pages are taken from its front until it is empty.
	 */
	private List<Product> mProductList;
	/**
	 * The books the grid shows; the adapter is given this list, and cover results are stored by
	 * index into it.
	 */
	private List<Product> pageList = new ArrayList<Product>();
	/**
	 * Number of items moved per page, both on the first fill and on each scroll load.
	 */
	private int pageSize = 30;
	private GridView mGridView;
	private CloudShelfAdapter mAdapter;
	private Context mContext;
	private Button storeBtn;
	private LinearLayout progressBar;
	private User user;
	/**
	 * Written by the fetch thread before it posts its message and read by mHandler, so the handler
	 * sees the response of the latest fetch.
	 */
	private BaseServiceResponse response;
	private AutoLoadListener mAutoLoaderListener;
	private AsyncImageLoader mAsyncImageLoader;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The loader is made here so that its callback, which writes covers into pageList by
		// position, exists before any download starts.
		mAsyncImageLoader = new AsyncImageLoader(imageLoaderCallback);
		return inflater.inflate(R.layout.library_unlocal, container, false);
	}
	
	@Override
	public void onViewCreated(View view, Bundle b) {
		mContext = view.getContext();
		storeBtn = (Button) view.findViewById(R.id.unlocal_shelf_store_btn);
		mGridView = (GridView) view.findViewById(R.id.unlocal_shelf_gridview);
		progressBar = (LinearLayout) view.findViewById(R.id.unlocal_shelf_progress_bar);
		progressBar.setVisibility(View.GONE);
		mAdapter = new CloudShelfAdapter(getActivity());
		storeBtn.setOnClickListener(btnOnClickListener);
		mProductList = new ArrayList<Product>();
		// The adapter starts on the empty pageList; refreshGridView hands it the current list
		// again because the handler may replace pageList with another object.
		mAdapter.setProductList(pageList);
		mGridView.setAdapter(mAdapter);
		mGridView.setOnItemClickListener(onItemClickListener);
		mAutoLoaderListener = new AutoLoadListener(progressBar, mCallBack);
		mGridView.setOnScrollListener(mAutoLoaderListener);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The user is read again on every resume, so getCloudBookList uses the account signed in
		// at that moment and relies on onResume having run.
		user = User.getInstance();
	}

	private void getCloudBookList() {
		// Without an account id no request is made and only a message is shown.
		if (user.getAccount_id() == null) {
			ToastView.show(mContext, getResources().getString(R.string.cloud_logon));
		} else {
			((BaseActivity) mContext).showDialog(0);
			new Thread(new Runnable() {		
				@Override
				public void run() {
					try {				
						// The network call runs off the main thread; only posting the message
						// touches mHandler, which handles it on the thread that created it.
						response = ContentService.getCloudBookList(DeviceInfo.getDeviceId(), user.getAccount_id());	
						Message msg = mHandler.obtainMessage(HandlerCommand.GET_CLOUD_BOOK_SUCCESS);	
						mHandler.sendMessage(msg); 
					} catch (ServiceException e) {
						e.printStackTrace();
						Message msg = mHandler.obtainMessage(HandlerCommand.SERVER_CONNECT_EXCEPTION);
						mHandler.sendMessage(msg);
					}
				}
			}).start();
		}
	}
	
	/**
	 * Clearing both lists and resetting the scroll listener before the fetch keeps a new result
	 * from being appended to pages of the old one.
	 */
	public void refreshView() {
		mAutoLoaderListener.initPosition();
		mProductList.clear();
		pageList.clear();
		refreshGridView();
		getCloudBookList();
	}
	
	
	/**
	 * Sets the list on the adapter again as well as notifying it, because pageList may now be a
	 * different object from the one the adapter held.
	 */
	private void refreshGridView() {
		mAdapter.setProductList(pageList);
		mAdapter.notifyDataSetChanged();
		mGridView.invalidateViews();
	}	
	
	@Override
	public void onStop() {
		super.onStop();
	}
	
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {

				case HandlerCommand.GET_CLOUD_BOOK_SUCCESS:
					String result = response.getErrorCode();
					// Error code "3002" ends handling here, so the dialog is dismissed before
					// returning instead of by the call after the switch.
					if ("3002".equals(result)) {
						dismissDialog();
						Toast.makeText(mContext, R.string.server_exception_text, Toast.LENGTH_LONG).show();
						return;
					}
					// Any code other than "0" or "3002" leaves the lists unchanged and only closes
					// the dialog.
					if ("0".equals(result)) {
						List<Product> cloudList = ((CloudBookServiceResponse)response).getBookList();
						List<Book> localList = ModelManager.getInstance().getLibraryData().getBookList();
						if (cloudList != null && localList != null) {
							// drop cloud books that are already on the local shelf
							for(int i=cloudList.size()-1;i>=0;i--) {
								// Walking from the end lets cloudList.remove(i) run without
								// shifting entries not yet checked; the local server id is turned
								// into a string to compare with the product id.
								Product cloudProduct = cloudList.get(i);
								for(Book book:localList) {
									String bookId = book.getBookServerId() + "";
									if(bookId.equals(cloudProduct.getProductID())) {
										cloudList.remove(i);
										break;
									}
								}
							}
							mProductList = null;
							mProductList = cloudList;
							// With fewer than thirty books, pageList becomes the same list object
							// as mProductList; otherwise the first thirty are moved, so 70 books
							// leave 40 for later pages.
							if(mProductList.size()<pageSize) {
								pageList = mProductList;
							} else {
								for(int i=0;i<pageSize;i++) {
									Product product = mProductList.remove(0);
									pageList.add(product);
								}
							} 						
						}
						
						if(pageList!=null) {
							if(pageList.size()<pageSize) {
								// For an empty list the end index is -1, so
								// onVisiblePositionChanged requests no covers.
								mCallBack.onVisiblePositionChanged(0, pageList.size()-1);
							} else {
								mCallBack.onVisiblePositionChanged(0, pageSize-1);
							}
						}
						refreshGridView();
					}
					break;
					case HandlerCommand.SERVER_CONNECT_EXCEPTION:
					Toast.makeText(mContext, R.string.server_exception_text, Toast.LENGTH_LONG).show();	
					break;
					
			}
			// Runs after both the success and the connection-error cases to close the dialog
			// opened in getCloudBookList.
			dismissDialog();
		}
	};
	
	View.OnClickListener btnOnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
		
			Intent it = new Intent();
			it.setClass(getActivity(), StoreActivity.class);
			startActivity(it);
		
		}
	};
	
	
	AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {			
			
			// Only a LibraryActivity host handles taps; the cast to LibraryActivity below relies
			// on this name check.
			String className = mContext.getClass().getSimpleName();
			if ("LibraryActivity".equals(className)) {
                // The tapped product leaves pageList and becomes a Book; Integer.parseInt throws
                // NumberFormatException if the product id is not a decimal integer.
                Product product = pageList.remove(position);
                Book book = new Book();
                book.setBookServerId(Integer.parseInt(product.getProductID()));
                book.setBookName(product.getTitle());
                book.setBookAuthor(product.getAuthor());
                book.setTotalSize(product.getDownloadSize());
                book.setBookDes(product.getDescription());
    	        ModelManager.getInstance().addBook(book);
    	        ((LibraryActivity)mContext).showLocalShelf();
			}
		}
	};
	
	AsyncImageLoader.ImageLoaderCallback imageLoaderCallback = new AsyncImageLoader.ImageLoaderCallback() {

		@Override
		public void onImageLoaded(Bitmap bitmap, int position) {
			// A cover that arrives after its position has left pageList, for example after
			// refreshView cleared it, is dropped.
			if(position<pageList.size()) {
				pageList.get(position).setCoverImage(bitmap);
				refreshGridView();
			}
		}

		@Override
		public void onImageLoaded(Bitmap bitmap, ImageView imageView) {

		}
	};
	
	private void dismissDialog() {
		// mContext must be a BaseActivity; cancel is skipped when no dialog exists.
		if(((BaseActivity) mContext).dialog != null) {
			((BaseActivity) mContext).dialog.cancel();
		}
	}
	
	AutoLoadListener.AutoLoadCallBack mCallBack = new AutoLoadListener.AutoLoadCallBack() {
		@Override
		public void execute(int visibleLastIndex, int totalItemCount) {
			// Does nothing once every fetched book has been paged in.
			if(mProductList != null && mProductList.size()>0) {
				progressBar.setVisibility(View.VISIBLE);
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						// Moves at most one page. With 40 books left, the first load moves 30 and
						// covers positions 30 to 59, and the next load moves 10 and covers 60 to
						// 69.
						int viewNum = mProductList.size();
						if (viewNum > pageSize) {
							viewNum = pageSize;
						}
						for (int i = 0; i < viewNum; i++) {
							Product product = mProductList.remove(0);
							pageList.add(product);
						}
						// the new page is shown and its covers are asked for, as the first page's
						mCallBack.onVisiblePositionChanged(pageList.size() - viewNum, pageList.size() - 1);
						refreshGridView();
						progressBar.setVisibility(View.GONE);
					}
				}, 1 * 1000);
			}
		}
		
		@Override
		public void onVisiblePositionChanged(int startPosition, int endPosition) {
			// The end position is inclusive. A position is downloaded only when its cover is
			// missing or its bitmap was recycled, and the index is passed on so onImageLoaded can
			// place the result.
			for (int i = startPosition; i < endPosition+1; i++) {
				if((pageList.get(i).getCoverImage() == null) || (pageList.get(i).getCoverImage().isRecycled())) {
				    mAsyncImageLoader.loadAndDownloadImage(pageList.get(i).getProductID(), "product", "thumbnail", i);
				} 
			}
		}		
	};
}
