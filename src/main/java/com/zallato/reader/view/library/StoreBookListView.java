/*
 * Shows a paged list of store products in a grid or a list, fetching rows on worker threads and
 * applying the results on the UI thread through mHandler. initViews inflates the layout, wires the
 * listeners and asks for rows 1..20. After that, AutoLoadListener calls mCallBack.execute, which
 * moves start and end on by 20 and asks for the next page. Each reply is appended to productList
 * and given to the adapter, and the covers for the visible rows are loaded by position through
 * mAsyncImageLoader. refreshByCategory restarts the list for a new id, and recycle detaches
 * everything so that late replies are dropped.
 */
package com.zallato.reader.view.library;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallato.reader.R;
import com.zallato.reader.infrastructure.DeviceInfo;
import com.zallato.reader.infrastructure.HandlerCommand;
import com.zallato.reader.infrastructure.ModelManager;
import com.zallato.reader.infrastructure.service.ContentService;
import com.zallato.reader.infrastructure.service.ServiceException;
import com.zallato.reader.infrastructure.service.responses.BaseServiceResponse;
import com.zallato.reader.infrastructure.service.responses.ProductListServiceResponse;
import com.zallato.reader.infrastructure.service.responses.SectionContentResponse;
import com.zallato.reader.infrastructure.service.responses.StoreGroupResponse;
import com.zallato.reader.model.library.core.Category;
import com.zallato.reader.model.library.core.Product;
import com.zallato.reader.util.AsyncImageLoader;
import com.zallato.reader.util.AutoLoadListener;
import com.zallato.reader.util.ToastView;
import com.zallato.reader.view.library.adapter.StoreBookAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A RelativeLayout that owns the whole book list screen; the hosting Context must be a
 * BaseActivity, because the loading dialog is shown and closed through that cast.
 */
@SuppressLint({ "HandlerLeak", "ViewConstructor" })
public class StoreBookListView extends RelativeLayout
{
	private View mView;
	private RelativeLayout topBarLayout;
	private GridView mGridView;
	private ListView mListView;
	private StoreBookAdapter mAdapter;
	// Rows loaded so far, in server order; positions here match adapter positions and the
	// positions handed to the image loader. It is cleared on a category change and set to null by
	// recycle().
	private List<Product> productList = new ArrayList<Product>();
	private LinearLayout progressBar;
	
	private Context mContext;
	private AutoLoadListener mAutoLoadListener;
	
	private TextView titleText;
	private Button backBtn;
	private Button shelftBtn;
	private Button categoryBtn;
	
	// Only found in the grid layout; it stays null in the list layout, where the category button
	// goes to the listener instead.
	private CategoryListView categoryListView;
	
	// The response last handled on the UI thread; the worker thread keeps its own local copy.
	private BaseServiceResponse response;
	private String id;
	
	private StoreBookListListener storeBookListListener;
	// start and end form the 1-based, inclusive row range of the latest request: 1..20 for the
	// first page, then 21..40, 41..60 and so on.
	private int start;
	private int end;
	private String title;
	
	/** the total number of book list records **/
	private int mTotalNum = 0;
	
	private boolean showCategoryBtn;
	/** the current book list type **/
	private STORE_BOOK_LIST_TYPE type;
	private boolean isLargeScreen;
	private AsyncImageLoader mAsyncImageLoader;
	// The last range reported to onVisiblePositionChanged, with visibleEnd as an inclusive index;
	// both are -1 until the first report, and onVisibilityChanged replays them.
	private int visibleStart = -1;
	private int visibleEnd = -1;
	private boolean isTopChartTab;
	/** counts the category refreshes, so that a reply to an earlier category is dropped */
	private int refreshCount;
	
	View.OnClickListener mOnClickListener = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			// In the grid layout the category button toggles the overlay list in place and tells
			// it which tab it is on; in the list layout the current id goes to the listener.
			if(v.getId() == R.id.store_book_list_category_btn)
			{
				if(categoryListView != null)
				{
					if(categoryListView.getVisibility() == View.GONE)
					{
						categoryListView.setVisibility(View.VISIBLE);
						categoryListView.setIsTopChart(isTopChartTab);
					}
					else
					{
						categoryListView.setVisibility(View.GONE);
					}
				}
				else
				{
					storeBookListListener.onCategoryButtonClick(id);
				}
			}
			else if(v.getId() == R.id.store_book_list_shelf_btn)
			{
				if(storeBookListListener != null)
				{
					storeBookListListener.onBookShelfButtonClick();
				}
			}
			else if(v.getId() == R.id.store_book_list_back_btn)
			{
				// recycle() runs before the listener is told, so any reply still in flight is
				// dropped by the handler.
				recycle();
				if(storeBookListListener != null)
				{
					storeBookListListener.onBackButtonClick();
				}
			}
			else if(v.getId() == R.id.store_book_list_topbar)
			{
				// A tap on the top bar only hides the category overlay.
				closeCategory();
			}
		}
	};
	
	AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id)
		{
			closeCategory();
			if(storeBookListListener != null)
			{
				// position indexes productList directly, which works because the adapter is given
				// this same list.
				storeBookListListener.onItemClick(productList.get(position));
			}
		}
	};
	
	AutoLoadListener.AutoLoadCallBack mCallBack = new AutoLoadListener.AutoLoadCallBack()
	{
		@Override
		public void onVisiblePositionChanged(int start, int total)
		{
			// total is an inclusive last index, not a count: (0, 14) checks positions 0 through
			// 14, which is fifteen rows, and (0, -1) checks none.
			visibleStart = start;
			visibleEnd = total;
			for (int i = start; i < total + 1; i++)
			{
				// Only rows with no cover, or with a recycled bitmap, are fetched; the position i
				// comes back in imageLoadCallback.
				if (productList.get(i).getCoverImage() == null 
						|| productList.get(i).getCoverImage().isRecycled())
				{
					mAsyncImageLoader.loadImage(productList.get(i).getProductID(), 
							"product", "thumbnail", i);
				}
			}
		}
		
		@Override
		public void execute(int currentPage, int totalItemCount)
		{
			// Pages hold 20 rows each. The next page is fetched only while rows remain beyond the
			// rows already loaded. Example: with mTotalNum 45 and end 40, 45 - 40 = 5 > 0, so rows
			// 41..60 are requested.
			if((mTotalNum-end) > 0)
			{
				// start is set from the old end before end moves on.
				StoreBookListView.this.start = StoreBookListView.this.end+1;
				StoreBookListView.this.end = StoreBookListView.this.end+20;
				progressBar.setVisibility(View.VISIBLE);
				getProductList();
			}
		}
	};
	
	@SuppressLint("HandlerLeak") 
	Handler mHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			// After recycle() sets mAdapter to null, late results from a worker thread are dropped
			// here instead of touching the cleared views; so are replies for an earlier category.
			if(mAdapter == null || msg.arg1 != refreshCount)
			{
				return ;
			}
			switch(msg.what)
			{
			case HandlerCommand.GET_PRODUCT_LIST_SUCCESS:
				List<Product> receiveData = null;
				int totalNum = 0;
				response = (BaseServiceResponse) msg.obj;
				switch(type)
				{
				case PRODUCT_BOOK_LIST:
				case DOWNLOAD_BOOK_LIST:
					// The cast must match the request made for the same type in getProductList().
					// The response is the one that this message carries.
					receiveData = ((ProductListServiceResponse) response).getProductList();
					totalNum = ((ProductListServiceResponse) response).getTotal();
					break;
				case STORE_GROUP_BOOK_LIST:
					receiveData = ((StoreGroupResponse) response).getBookList();
					// A store group reports no separate total: a full page lets the next page load,
					// and a short or empty page ends the list.
					totalNum = start + ((StoreGroupResponse) response).getBookList().size();
					break;
				case SECTION_MORE_BOOK_LIST:
					receiveData = ((SectionContentResponse) response).getElementList();
					totalNum = ((SectionContentResponse) response).getTotalElementCount();
					break;
				}
				// a search list makes no request, so it has no response
				if (response != null)
				{
					response.getErrorCode();
				}
				// A negative total is treated as zero, so execute fetches nothing more.
				mTotalNum = (totalNum > 0 ? totalNum : 0);
				// receiveData stays null for SEARCH_BOOK_LIST, which the inner switch does not
				// handle, so nothing is added. Each new product also starts a thumbnail download
				// by id, apart from the loads by position below.
				if (receiveData != null)
				{
					for (Product product : receiveData)
					{
						productList.add(product);
						mAsyncImageLoader.asyncDownloadImage(product.getProductID(), "product", "thumbnail");
					}
				}
					// The adapter is only refreshed when there is at least one row; an empty first
					// page leaves it as it was.
					if (productList != null && productList.size() > 0)
					{
						mAdapter.setProductList(productList);
						mAdapter.notifyDataSetChanged();
					}
					// On the first page, covers are loaded for at most the first 15 rows: 8 rows
					// give (0, 7), and 30 rows give (0, 14).
					if (start == 1)
					{
						if (productList.size() < 15)
						{
							mCallBack.onVisiblePositionChanged(0, productList.size()-1);
						}
						else
						{
							mCallBack.onVisiblePositionChanged(0, 14);
						}
					}
				break;
			case HandlerCommand.GET_DATA_FAILED:
				// network exception or server exception
				ToastView.show(mContext, mContext.getResources()
						.getString(R.string.server_exception_text));
				// a failed later page is asked for again when the end of the list is reached again
				if (start > 1)
				{
					// Example: a failed request for 21..40 rolls back to 1..20, so the next
					// execute works out 21..40 again.
					start -= 20;
					end -= 20;
				}
				break;
			}
			// Both outcomes hide the bottom progress bar and close the dialog that was shown
			// before the request.
			progressBar.setVisibility(View.GONE);
			((BaseActivity)mContext).closeDialog();
		}
	};
	
	CategoryListView.OnCategoryClickListener onCategoryClickListener = new CategoryListView.OnCategoryClickListener()
	{
		@Override
		public void onCategoryClick(Category category)
		{
			
			// The listener hears the choice first; the overlay is then hidden whether or not a
			// listener is set.
			if(storeBookListListener != null)
			{
				storeBookListListener.onCategoryClick(category);
			}
			closeCategory();
		}
	};
	
	ModelManager.OnLibraryDataChangedListener libraryDataChangeListener = new ModelManager.OnLibraryDataChangedListener()
	{
		@Override
		public void onBookDownloadStateChanged()
		{
			// Only a change in download state redraws the rows; mAdapter is null after recycle().
			if(mAdapter != null)
			{
				mAdapter.notifyDataSetChanged();
			}
		}
		
		@Override
		public void onBookUnzipProgressChanged()
		{
		}
		
		@Override
		public void onBookDownloadProgressChanged()
		{
		}

		@Override
		public void onBookZipDamaged() 
		{
		}
	};
	
	AsyncImageLoader.ImageLoaderCallback imageLoadCallback = new AsyncImageLoader.ImageLoaderCallback()
	{
		// Covers are applied by position in the method below; this variant does nothing.
		@Override
		public void onImageLoaded(Bitmap bitmap, ImageView imageView)
		{
		}
		
		@Override
		public void onImageLoaded(Bitmap bitmap, int pos)
		{
			// Loads can finish after the list has been cleared or shortened by refreshByCategory,
			// or dropped by recycle(). Positions past the current size are ignored.
			if(productList != null && pos < productList.size())
			{
				// The bitmap is stored on the product, so the adapter can draw it and
				// onVisiblePositionChanged can tell that it is already loaded.
				productList.get(pos).setCoverImage(bitmap);
				mAdapter.notifyDataSetChanged();
			}
		}
	};
	
	// Chooses which ContentService call getProductList makes and how handleMessage reads the
	// reply; SEARCH_BOOK_LIST makes no call.
	public enum STORE_BOOK_LIST_TYPE
	{
		DOWNLOAD_BOOK_LIST,
		PRODUCT_BOOK_LIST,
		STORE_GROUP_BOOK_LIST,
		SECTION_MORE_BOOK_LIST,
		SEARCH_BOOK_LIST
	};

	// Builds the whole view and starts the first request at once. When isTopChartTab is true,
	// title must be non-null, and a title equal to the "all" category text is shown as the top
	// chart title.
	public StoreBookListView(Context context, STORE_BOOK_LIST_TYPE type, 
			String id, String title, boolean showCategoryButton,
			StoreBookListListener storeBookListListener, boolean isTopChartTab)
	{
		super(context);
		this.type = type;
		this.id = id;
		this.mContext = context;
		this.isTopChartTab = isTopChartTab;
		this.title = title;
		if (isTopChartTab && title.equals(context.getResources().getString(R.string.category_list_all)))
		{
			this.title = context.getResources().getString(R.string.top_chart);
		}
		showCategoryBtn = showCategoryButton;
		this.storeBookListListener = storeBookListListener;
		initViews();
	}

	@SuppressLint("CutPasteId") 
	private void initViews()
	{
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The layout is inflated straight into this view; whichever layout variant is picked
		// decides between the grid and the list.
		mView = inflater.inflate(R.layout.store_book_list, this);
		
		topBarLayout = (RelativeLayout) mView.findViewById(R.id.store_book_list_topbar);
		titleText = (TextView)mView.findViewById(R.id.store_book_list_title_text);
		titleText.setText(title);
		
		shelftBtn = (Button)mView.findViewById(R.id.store_book_list_shelf_btn);
		categoryBtn = (Button) mView.findViewById(R.id.store_book_list_category_btn);
		backBtn = (Button) mView.findViewById(R.id.store_book_list_back_btn);
		progressBar = (LinearLayout)mView.findViewById(R.id.store_book_list_bottom_progress_bar);

		mAutoLoadListener = new AutoLoadListener(progressBar, mCallBack);
		mAdapter = new StoreBookAdapter(mContext);
		mAdapter.setProductList(productList);
		
		mGridView = (GridView) mView.findViewById(R.id.store_book_list_gridview);
		// A grid in the layout marks a large screen. That path gets the category overlay, and a
		// tap on this view closes it; the list path has neither.
		if (mGridView != null)
		{
			setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{ 
					closeCategory();
				}
			});
			
			isLargeScreen = true;
			mAdapter.isLargeScreen(isLargeScreen);
			
			mGridView.setAdapter(mAdapter);
			mGridView.setOnScrollListener(mAutoLoadListener);
			mGridView.setOnItemClickListener(mOnItemClickListener);
			
			categoryListView = (CategoryListView) mView.findViewById(R.id.store_book_list_category_listview);
			categoryListView.setOnCategoryClickListener(onCategoryClickListener);
		}
		else
		{
			isLargeScreen = false;
			mAdapter.isLargeScreen(isLargeScreen);
			
			mListView = (ListView) mView.findViewById(R.id.store_book_list_listview);
			mListView.setAdapter(mAdapter);
			mListView.setOnScrollListener(mAutoLoadListener);
			mListView.setOnItemClickListener(mOnItemClickListener);
		}
		
		// Exactly one of the category and back buttons is shown.
		categoryBtn.setVisibility(showCategoryBtn?View.VISIBLE:View.GONE);
		backBtn.setVisibility(showCategoryBtn?View.GONE:View.VISIBLE);
		
		mAsyncImageLoader = new AsyncImageLoader(imageLoadCallback);
		
		shelftBtn.setOnClickListener(mOnClickListener);
		categoryBtn.setOnClickListener(mOnClickListener);
		backBtn.setOnClickListener(mOnClickListener);
		topBarLayout.setOnClickListener(mOnClickListener);
		progressBar.setVisibility(View.GONE);
		ModelManager.getInstance().addListener(
				libraryDataChangeListener);
		// The range is set before getProductList(), whose worker reads start and end.
		start = 1;
		end = 20;
		((BaseActivity)mContext).showDialog(0);
		getProductList();
	}

	public void refreshByCategory(String id, String categoryTitle)
	{
		// id is replaced before the request, so the worker fetches the new category.
		this.id = id;
		String allText = mContext.getResources().getString(R.string.category_list_all);
		String title = categoryTitle;
		if (isTopChartTab && allText.equals(categoryTitle))
		{
			title = mContext.getResources().getString(R.string.top_chart);
		}
		progressBar.setVisibility(View.GONE);
		// The old rows are dropped and shown as empty before the new request, and AutoLoadListener
		// is reset to the top.
		productList.clear();
		mAdapter.notifyDataSetChanged();
		titleText.setText(title);
		mAutoLoadListener.initPosition();
		// Raising refreshCount makes handleMessage drop any reply still tagged with the old count.
		refreshCount++;
		start = 1;
		end = 20;
		((BaseActivity)mContext).showDialog(0);
		getProductList();
	}
	
	@Override
	protected void onVisibilityChanged(View changedView, int visibility)
	{
		super.onVisibilityChanged(changedView, visibility);
		// When the view comes back into sight, the covers for the last visible range are checked
		// again, since their bitmaps may have been recycled while it was hidden.
		if (visibility == View.VISIBLE)
		{
			if (productList != null && productList.size() > 0)
			{
				mCallBack.onVisiblePositionChanged(visibleStart, visibleEnd);
			}
		}
	}
	
	private void getProductList()
	{
		// Each request runs on its own thread. The outcome is posted to mHandler as 11 for success
		// or 404 for a ServiceException, so all views are updated on the UI thread. Each message
		// carries the refresh it was asked for and its own response.
		final int refresh = refreshCount;
		new Thread(new Runnable()
		{
			public void run()
			{
				BaseServiceResponse response = null;
				try
				{
					switch(type)
					{
					// Search has no request here. Message 11 is still sent, with no response.
					case SEARCH_BOOK_LIST:
						break;
					case DOWNLOAD_BOOK_LIST:
						response = ContentService.getDownloadProductList(
								DeviceInfo.getDeviceId(), id, start, end);
						break;
					case PRODUCT_BOOK_LIST:
						response = ContentService.getProductList(
								DeviceInfo.getDeviceId(), id, start, end);
						break;
					// For the group and section lists, id must parse as a decimal integer.
					case STORE_GROUP_BOOK_LIST:
						response = ContentService.getStoreGroup(
								DeviceInfo.getDeviceId(), Integer.parseInt(id), start, end);
						break;
					case SECTION_MORE_BOOK_LIST:
						response = ContentService.getSectionContent(
								DeviceInfo.getDeviceId(), Integer.parseInt(id), start, end);
						break;
					}
					Message msg = mHandler.obtainMessage(HandlerCommand.GET_PRODUCT_LIST_SUCCESS, refresh, 0, response);
					mHandler.sendMessage(msg);
				} 
				catch (ServiceException se)
				{
					Message msg = mHandler.obtainMessage(HandlerCommand.GET_DATA_FAILED, refresh, 0);
					mHandler.sendMessage(msg);
					se.printStackTrace();
				}
			}
		}).start();
	}

	public void closeCategory()
	{
		// The list layout has no overlay, so there this does nothing.
		if(categoryListView != null)
		{
			categoryListView.setVisibility(View.GONE);
		}
	}
	
	public void recycle()
	{
		// Unregisters from ModelManager, which would otherwise keep calling into this view.
		ModelManager.getInstance().removeListener(
				libraryDataChangeListener);
		if (mGridView != null)
		{
			mGridView.setAdapter(null);
		}
		if (mListView != null)
		{
			mListView.setAdapter(null);
		}
		// handleMessage checks for a null mAdapter to drop late replies, and onImageLoaded checks
		// for a null productList.
		mAdapter = null;
		productList.clear();
		productList = null;
	}
	
	// Callbacks through which the host screen handles navigation, category choices and product
	// taps.
	public interface StoreBookListListener
	{
		public void onCategoryButtonClick(String groupID);
		public void onCategoryClick(Category category);
		public void onBookShelfButtonClick();
		public void onBackButtonClick();
		public void onItemClick(Product product);
	}
}
