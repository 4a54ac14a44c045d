/*
 * A fragment that shows the downloaded books in a grid. Tapping a book acts on its download state,
 * and an edit mode swaps the button set and lets the user select books to delete. Covers are
 * loaded lazily: AutoLoadListener reports the visible range to mCallBack, which asks
 * AsyncImageLoader for missing covers, and imageLoaderCallBack stores each bitmap on its book and
 * redraws. onCreateView must create the loader and onViewCreated must fill mBookList before
 * onResume runs. The ModelManager listener is added in onResume and removed in onStop.
 */
package com.zallato.reader.view.library.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zallato.reader.R;
import com.zallato.reader.infrastructure.CheckNetworkState;
import com.zallato.reader.infrastructure.DownloadState;
import com.zallato.reader.infrastructure.ModelManager;
import com.zallato.reader.model.User;
import com.zallato.reader.model.library.core.Book;
import com.zallato.reader.util.AsyncImageLoader;
import com.zallato.reader.util.AutoLoadListener;
import com.zallato.reader.util.ToastView;
import com.zallato.reader.view.book.QPPDFReaderActivity;
import com.zallato.reader.view.library.StoreActivity;
import com.zallato.reader.view.library.adapter.ShelfAdapter;

import java.util.List;

@SuppressLint("ValidFragment")
public class LibraryShelfFragment extends Fragment{
	private Context mContext;
	private Button editBtn;
	private Button storeBtn;
	private Button finishBtn;
	private Button deleteBtn;
	
	private GridView mGridView;
	private ShelfAdapter shelfAdapter;

	/**
	 * Filled by getBookList from ModelManager. The positions used in the cover callbacks and in
	 * the delete handler index into this list.
	 */
	private List<Book> mBookList;
	private boolean isEditMode;
	/**
	 * Set by continueDownload before showDialog, so the dialog's positive button can resume the
	 * right book.
	 */
	private int BOOKID;
	
	private AutoLoadListener mAutoLoadListener;
	private AsyncImageLoader mAsyncImageLoader;
	private int pageSize = 0;
	private LinearLayout progressBar;
	/**
	 * Inclusive range of grid positions last passed to onVisiblePositionChanged, reused by
	 * refreshView and after a delete.
	 */
	private int visibleStart = 0;
	private int visibleEnd = 0;

	/**
	 * Outside edit mode the position indexes ModelManager's current book list. Downloading pauses
	 * the book, and pending or waiting resumes it through the network check. Unzipped opens the
	 * reader with a "bookId" extra, damaged shows the damaged-zip toast, and unzip-stopped
	 * restarts unzipping. Any other state does nothing. In edit mode the tap only toggles the
	 * item's selection.
	 */
	AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			if(!isEditMode){
				Book selectBook = ModelManager.getInstance().getLibraryData().getBookList().get(position);
				int bookId = selectBook.getBookServerId();
				int downloadState = selectBook.getDownloadState();
				if(downloadState == DownloadState.DOWNLOADING){
					ModelManager.getInstance().pause(bookId);
				}else if(downloadState == DownloadState.PENDING || downloadState == DownloadState.WAITING){
					continueDownload(bookId);
				}else if(downloadState == DownloadState.UNZIPPED){
					Intent intent = new Intent(getActivity(), QPPDFReaderActivity.class);
					intent.setAction(Intent.ACTION_VIEW);
					intent.putExtra("bookId", bookId);
					startActivity(intent);
				}else if(downloadState == DownloadState.DAMAGED){
					mLibraryListener.onBookZipDamaged();
				}else if(downloadState == DownloadState.UNZIPSTOPED){
					ModelManager.getInstance().unZipBookFile(bookId);
				}
			}else{
				shelfAdapter.toggle(position);
			}
		}
	};


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Created here so the loader exists before onResume triggers the first cover load.
		mAsyncImageLoader = new AsyncImageLoader(imageLoaderCallBack);
		return inflater.inflate(R.layout.library_shelf, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		
		pageSize = ModelManager.getInstance().getPageSize();
		// Until the scroll listener reports a range, the first page of positions counts as
		// visible.
		visibleEnd = pageSize;
		editBtn = (Button)view.findViewById(R.id.local_shelf_edit_btn);
		storeBtn = (Button)view.findViewById(R.id.local_shelf_store_btn);
		finishBtn = (Button)view.findViewById(R.id.local_shelf_complete_btn);
		deleteBtn = (Button)view.findViewById(R.id.local_shelf_delete_btn);
		mGridView = (GridView)view.findViewById(R.id.library_local_shelf_gradview);
		progressBar = (LinearLayout)view.findViewById(R.id.local_shelf_progress_bar);
		progressBar.setVisibility(View.GONE);
		mContext = view.getContext();
		shelfAdapter = new ShelfAdapter(getActivity());
		mAutoLoadListener = new AutoLoadListener(progressBar, mCallBack);
		mGridView.setOnScrollListener(mAutoLoadListener);
		
		// Also stores the list in mBookList, which onResume and the callbacks read.
		shelfAdapter.setBookList(getBookList());
	}

	@Override
	public void onResume() {
		super.onResume();
		ModelManager.getInstance().setAuccountId(User.getInstance().getAccount_id());
		
		ModelManager.getInstance().addListener(mLibraryListener);
		mGridView.setAdapter(shelfAdapter);
		shelfAdapter.notifyDataSetChanged();
		mGridView.invalidateViews();
		mGridView.setOnItemClickListener(onItemClickListener);
		storeBtn.setOnClickListener(mListener);
		// The edit, finish and delete buttons are wired only when the layout provides the edit
		// button.
		if(editBtn != null){
			editBtn.setOnClickListener(mListener);
			finishBtn.setOnClickListener(mListener);
			deleteBtn.setOnClickListener(mListener);
			checkState();
		}
		
		// Loads covers for the first page: with pageSize 12 and 30 books the range is 0..11, with
		// 5 books it is 0..4, and with no books endIndex is -1, so the loop loads nothing.
		if(mBookList.size()>pageSize){
			mCallBack.onVisiblePositionChanged(0, pageSize-1);
		}
		else{
			mCallBack.onVisiblePositionChanged(0, mBookList.size()-1);
		}

	}


	/**
	 * After any branch, the adapter receives the current edit flag and redraws. Delete opens the
	 * confirmation only when at least one book is selected.
	 */
	View.OnClickListener mListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if(v.getId() == R.id.local_shelf_store_btn){
				isEditMode = false;
				Intent intent = new Intent();
				intent.setClass(getActivity(), StoreActivity.class);
				startActivity(intent);
			}else if(v.getId() == R.id.local_shelf_edit_btn){
				isEditMode = true;
				
				mGridView.setChoiceMode(GridView.CHOICE_MODE_MULTIPLE);
				checkState();
			}else if(v.getId() == R.id.local_shelf_complete_btn){
				isEditMode = false;
				checkState();
				shelfAdapter.init();
				
			}else if(v.getId() == R.id.local_shelf_delete_btn){
				if (shelfAdapter.getSelectedItems() != null&& shelfAdapter.getSelectedItems().size()>0) {
					openDeleteAlert();
				}
			}
			shelfAdapter.setEditMode(isEditMode);
			shelfAdapter.notifyDataSetChanged();
		}
	};
	
	/**
	 * Outside edit mode store and edit are shown; in edit mode finish and delete are shown
	 * instead, and the adapter redraws in edit mode.
	 */
	private void checkState(){
		if(!isEditMode){
			finishBtn.setVisibility(View.GONE);
			deleteBtn.setVisibility(View.GONE);
			storeBtn.setVisibility(View.VISIBLE);
			editBtn.setVisibility(View.VISIBLE);
		}else{
			storeBtn.setVisibility(View.GONE);
			editBtn.setVisibility(View.GONE);
			finishBtn.setVisibility(View.VISIBLE);
			deleteBtn.setVisibility(View.VISIBLE);
			
			shelfAdapter.setEditMode(isEditMode);
			shelfAdapter.notifyDataSetChanged();
		}
		
	}

	/**
	 * Network type "mobile" asks for confirmation first, "wifi" resumes at once, and any other
	 * value shows the no-network warning.
	 */
	private void continueDownload(int bookId){
		BOOKID = bookId;
		String mType = CheckNetworkState.getInstance().getNetworkType(mContext);
		if(mType.equals("mobile")){
			showDialog();
		}else if(mType.equals("wifi")){
			ModelManager.getInstance().continueDownload(bookId);
		}else{
			showWarningMsg();
		}
	}

	/**
	 * The positive button resumes the book held in BOOKID; the negative button only closes the
	 * dialog.
	 */
	public void showDialog(){

		AlertDialog.Builder alert = 
				new AlertDialog.Builder(mContext);
		alert.setTitle(R.string.warning); 
		alert.setMessage(R.string.warning_msg);
		alert.setPositiveButton(R.string.str_continue, new 
				DialogInterface.OnClickListener() { 
					public void onClick(DialogInterface dialog, int whichButton)
					{
						ModelManager.getInstance().continueDownload(BOOKID);
					}
				}); 
		alert.setNegativeButton(R.string.cancel, new 
				DialogInterface.OnClickListener() { 
					public void onClick(DialogInterface dialog, int whichButton) 
					{ 
						dialog.cancel();
					}
				}); 
		alert.create().show();
	}

	public void showWarningMsg(){
		AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
		alert.setTitle(R.string.warning);
		alert.setMessage(R.string.no_network_msg_1);
		alert.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton){
				dialog.cancel();
			} 
		});
		alert.create().show();
	}
	
	@Override
	public void onStop() {
		// Paired with addListener in onResume, so data-change callbacks stop reaching the adapter
		// while the fragment is stopped.
		ModelManager.getInstance().removeListener(mLibraryListener);
		super.onStop();
	}

	//刪除對話們
	public void openDeleteAlert() {
		// The dialog is shown first, and its window content is then replaced with the custom
		// layout, whose cancel and submit buttons are wired here.
		final AlertDialog alertDialog = new AlertDialog.Builder(mContext)
				.create();
		alertDialog.show();
		Window win = alertDialog.getWindow();
		win.setContentView(R.layout.alert_layout); // 对话框布局设置
		win.findViewById(R.id.alert_cancel_btn).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						alertDialog.cancel();
					}
				});
		win.findViewById(R.id.alert_submmit_btn).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						alertDialog.cancel();

						//delete state book from shelf
						int deleteCount = shelfAdapter.getSelectedItems().size();
						for(Book book : shelfAdapter.getSelectedItems()){
							ModelManager.getInstance().deleteDownloadBook(book);
							shelfAdapter.removeSelected(book.getBookServerId());
						}
						shelfAdapter.notifyDataSetChanged();
						shelfAdapter.init();
						// Example: visibleEnd 11 and 3 books deleted leaving 10 books; 10 <= 11,
						// so visibleEnd becomes 8 and covers for 0..8 are reloaded. If
						// visibleStart ends above visibleEnd, nothing is reloaded.
						if(mBookList.size()<=visibleEnd)
							visibleEnd = visibleEnd - deleteCount;
						if(visibleStart <= visibleEnd)
							mCallBack.onVisiblePositionChanged(visibleStart, visibleEnd);
						
					}
				});
	}

	/**
	 * 资源图书监听器
	 */
	ModelManager.OnLibraryDataChangedListener mLibraryListener = new ModelManager.OnLibraryDataChangedListener() {

		// A state change can add or remove books, so the list is fetched again. The progress
		// callbacks below only redraw.
		@Override
		public void onBookDownloadStateChanged() {
			shelfAdapter.setBookList(getBookList());
			shelfAdapter.notifyDataSetChanged();
		}

		@Override
		public void onBookDownloadProgressChanged() {
			shelfAdapter.notifyDataSetChanged();
			
		}
		
		@Override
		public void onBookUnzipProgressChanged() {
			shelfAdapter.notifyDataSetChanged();			
		}
		
		//書本壓縮檔受損
		@Override
		public void onBookZipDamaged(){
			ToastView.show(getActivity(), getActivity().getResources().getString(R.string.zip_damaged_exception));
		}
	};

	private List<Book> getBookList() {
		mBookList = ModelManager.getInstance().getLibraryData().getBookList();
		return mBookList;
	}
	
	/**
	 * refresh position of visible item
	 */
	public void refreshView(){
		// Reloads missing covers for the last reported range, but only once the list has been
		// fetched.
		if(mBookList!=null){
			mCallBack.onVisiblePositionChanged(visibleStart, visibleEnd);
		}
	}
	
	/**
	 * 圖片載入callback
	 */
	AsyncImageLoader.ImageLoaderCallback imageLoaderCallBack=new AsyncImageLoader.ImageLoaderCallback() {
		
		// The ImageView variant is not used by this fragment.
		@Override
		public void onImageLoaded(Bitmap bitmap, ImageView productImageView) {
			
		}
		
		@Override
		public void onImageLoaded(Bitmap bitmap, int currentPosition) {
			
			// A bitmap whose position is past the end of the list, for example after a delete, is
			// dropped. Otherwise the bitmap is stored on the book and the grid is redrawn.
			if(currentPosition<mBookList.size()){
				mBookList.get(currentPosition).setCoverImage(bitmap);
				shelfAdapter.setBookList(mBookList);
				shelfAdapter.notifyDataSetChanged();
				mGridView.invalidateViews();
				
			}
			

		}
	};
	
	/**
	 * AutoLoadListener 觸發callback,用來載入書本資料
	 */
	AutoLoadListener.AutoLoadCallBack mCallBack= new AutoLoadListener.AutoLoadCallBack() {
		
		@Override
		public void onVisiblePositionChanged(int startIndex, int endIndex) {
			// Records the range, then walks it inclusively. A cover that is missing or recycled is
			// requested by the book's server id as a string. The position is passed along so
			// onImageLoaded can find the book again.
			Book book;
			visibleStart = startIndex;
			visibleEnd = endIndex;
			
			for(int position = startIndex ; position<endIndex +1 ; position++ ){
				 book = mBookList.get(position);
				 if (book.getCoverImage() == null|| book.getCoverImage().isRecycled()) {
					// the book image has not been loaded
					String bid = book.getBookServerId()+"";
					mAsyncImageLoader.loadAndDownloadImage(bid,
							"product","thumbnail",position);
				}
			}		
		}
		
		/**
		 * 載入商店書本資料
		 */
		@Override
		public void execute(int pageNum, int startPosition) {
			// Ignores pageNum and startPosition and passes the current list size to
			// ModelManager.getBooks.
			ModelManager.getInstance().getBooks(mBookList.size());
			shelfAdapter.notifyDataSetChanged();
			
		}
	};

}
