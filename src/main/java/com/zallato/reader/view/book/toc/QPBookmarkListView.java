/*
 * Shows a book's bookmarks in a list and jumps to a bookmark's page when its row is tapped. The
 * constructor wires up an inner adapter, sets itself as the click listener, then schedules a load.
 * updateBookmarkList fetches the list for the current user and pushes it into the adapter. A tap
 * sends a page-change message to the shared page handler and starts the table-of-contents
 * animation.
 */
package com.zallato.reader.view.book.toc;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zallato.reader.R;
import com.zallato.reader.infrastructure.ModelManager;
import com.zallato.reader.model.User;
import com.zallato.reader.model.library.core.FavoriteInfo;
import com.zallato.reader.util.QPConstants;
import com.zallato.reader.util.QPSingleton;

import java.util.ArrayList;
import java.util.List;

public class QPBookmarkListView extends ListView implements AdapterView.OnItemClickListener{
	
	private BookmarkListAdapter adapter;
	private int bookId;
	/**
	 * Set only when the posted load runs; onItemClick reads it, so clicks depend on that load
	 * having happened.
	 */
	private List<FavoriteInfo> bookmarkList;
	private QPTocView toc;

	public QPBookmarkListView(Context context, int bookId, boolean isLargeSize, QPTocView toc) {
		super(context);
		this.bookId = bookId;
		this.toc = toc;
		// A cache color hint of 0 (transparent) lets the list's background show through while
		// scrolling.
		this.setCacheColorHint(0);
		adapter = new BookmarkListAdapter(context, isLargeSize);
		this.setAdapter(adapter);
		this.setOnItemClickListener(this);
		this.setFocusable(true);
		updateBookmarkList();
	}
	
	public void updateBookmarkList(){
		// new Handler() binds to the calling thread's Looper, so the fetch runs later on that same
		// thread rather than at once inside the constructor.
		new Handler().post(new Runnable() {
			
			@Override
			public void run() {
				// Without an account id the lookup uses uid -1.
				int uid = -1;
				if(User.getInstance().getAccount_id() != null){
					uid = Integer.parseInt(User.getInstance().getAccount_id());
				}
				bookmarkList = ModelManager.getInstance().getShowingFavorateList(bookId, uid);
				adapter.setBookmarkList(bookmarkList);
				adapter.notifyDataSetChanged();		
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int pos,
			long id) {
		FavoriteInfo info = bookmarkList.get(pos);
		// message 1 asks the page handler to go to the page given in arg1
		Message msg = QPSingleton.getSinglton().pageHandler.obtainMessage(QPConstants.MSG_CHANGE_PAGE);
		// Stored page numbers are one higher than arg1; a bookmark on page 5 sends 4.
		msg.arg1 = info.getPageNumber()-1;
		QPSingleton.getSinglton().pageHandler.sendMessage(msg);
		toc.startTocAnimation();
	}
	
	/**
	 * Each row shows the save time as its title and the page number framed in dashes, and rows
	 * alternate between two backgrounds on large screens.
	 */
	class BookmarkListAdapter extends BaseAdapter{
		
		private List<FavoriteInfo> bookmarkList = new ArrayList<FavoriteInfo>();
		boolean isLargeScreen;
		Context context;
		
		public BookmarkListAdapter(Context context, boolean isLargeSize) {
			super();
			this.context = context;
			this.isLargeScreen = isLargeSize;
		}
		
		public void setBookmarkList(List<FavoriteInfo> bookmarkList) {
			this.bookmarkList = bookmarkList;
		}
		
		@Override
		public int getCount() {
			return bookmarkList.size();
		}

		@Override
		public Object getItem(int pos) {
			return bookmarkList.get(pos);
		}

		@Override
		public long getItemId(int pos) {
			return 0;
		}

		@Override
		public View getView(int position, View view, ViewGroup parentView) {
			// Rows are reused through the BookmarkItem holder stored in the view's tag, so
			// findViewById runs only when a row is first inflated.
			final FavoriteInfo bookmark = bookmarkList.get(position);
			BookmarkItem item = null;
					
			if(view == null){
				view = LayoutInflater.from(context).inflate(R.layout.bookmark_item_layout, null);
				item = new BookmarkItem();
				item.title = (TextView)view.findViewById(R.id.bookmark_title);
				item.pageNum = (TextView)view.findViewById(R.id.bookmark_page_number);
				view.setTag(item);
			}else{
				item = (BookmarkItem) view.getTag();
			}
			
			item.title.setText(bookmark.getSaveTime());
			item.pageNum.setText("-"+bookmark.getPageNumber()+"-");
			
			if (isLargeScreen) {
				if (position % 2 == 0)
					view.setBackgroundResource(R.drawable.bookmark_item_bg_1);
				else
					view.setBackgroundResource(R.drawable.bookmark_item_bg_2);
			}else{
				view.setBackgroundResource(R.drawable.bookmark_item_bg_1);
			}
			
			return view;
		}
		
		class BookmarkItem{
			public TextView title;
			public TextView pageNum;
		}
			
	}

}
