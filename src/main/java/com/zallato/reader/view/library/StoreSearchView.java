/*
 * A store search screen: an editor action on the search box starts a search, which empties the
 * shared product list and fetches the first 20 results on a worker thread. The reply comes back
 * through mHandler, which appends the products, shows the grid or list or a no-result message, and
 * starts thumbnail loads. Scrolling to the end makes the auto-load callback fetch the next 20 by
 * moving start and end. searchCount ties each reply to the search that asked for it. productList
 * is the one list object the adapter draws from, so each change to it is followed by
 * notifyDataSetChanged.
 */
package com.zallato.reader.view.library;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zallato.reader.R;
import com.zallato.reader.infrastructure.DeviceInfo;
import com.zallato.reader.infrastructure.HandlerCommand;
import com.zallato.reader.infrastructure.ModelManager;
import com.zallato.reader.infrastructure.service.ContentService;
import com.zallato.reader.infrastructure.service.ServiceException;
import com.zallato.reader.infrastructure.service.responses.BaseServiceResponse;
import com.zallato.reader.infrastructure.service.responses.ProductListServiceResponse;
import com.zallato.reader.model.library.core.Product;
import com.zallato.reader.util.AsyncImageLoader;
import com.zallato.reader.util.AutoLoadListener;
import com.zallato.reader.util.ToastView;
import com.zallato.reader.view.library.adapter.StoreBookAdapter;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("HandlerLeak")
public class StoreSearchView extends LinearLayout {

    private LinearLayout searchNoResultLayout;
    private Button shelfBtn;
    private Button cancelSearchBtn;
    private ListView mListView;
    private StoreBookAdapter mAdapter;
    /**
     * Handed to the adapter in initView and only ever cleared and refilled in place, never
     * replaced, so the adapter keeps seeing the current results.
     */
    private List<Product> productList = new ArrayList<Product>();
    private View mView;
    private Context mContext;
    
    private EditText searchInput;
    private boolean isLargeScreen;
    private LinearLayout progressBar;
    
    private AsyncImageLoader mAsyncImageLoader;
    private AutoLoadListener mAutoLoadListener;
    private GridView mGridView;
    private TextView noResultText;
    /**
     * Holds the trimmed query sent to the service and shown in the no-result message.
     */
    private String searchText = "";
    /**
     * Holds the last query actually sent, so pressing search again with the same text does nothing
     * until cancel or a failed request empties it.
     */
    private String lastSearchText = "";
    
    private BaseServiceResponse response;
    private StoreBookSearchListListener searchListener;
    
    /**
     * Total the service reports, clamped to zero or more; execute compares it with end to decide
     * whether another page exists.
     */
    private int mTotalNum = 0;
    
    /**
     * Last range given to onVisiblePositionChanged, -1 until the first one; it is reused when the
     * view becomes visible again.
     */
    private int visibleStart = -1;
    private int visibleEnd = -1;
    /**
     * First and last result positions of the page being asked for, counted from 1 and both
     * included: 1 and 20 for the first page, 21 and 40 for the next.
     */
    private int start;
    private int end;
    /** counts the searches, so that a reply to an earlier search is dropped */
    private int searchCount;
    
    public interface StoreBookSearchListListener {
        public void onItemClick(Product product);
        
        public void onBookShelfButtonClick();
    }
    
    View.OnClickListener mOnClickListener = new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
            if(v.getId() == R.id.store_search_shelf_btn) {
                if(searchListener != null){
                    searchListener.onBookShelfButtonClick();
                }
            } else if(v.getId() == R.id.store_search_cancel_btn) {
                // Emptying lastSearchText lets the same query be sent again after cancel.
                searchInput.setText("");
                lastSearchText = "";
            }
            
        }
    };
    
    TextView.OnEditorActionListener textWatcher = new TextView.OnEditorActionListener() {
        
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Search, done, go and unspecified all trigger a search; the listener returns true for
            // every action, so the editor treats each one as handled.
            if(actionId == EditorInfo.IME_ACTION_SEARCH 
                    || actionId == EditorInfo.IME_ACTION_DONE
                    || actionId == EditorInfo.IME_ACTION_GO
                    || actionId == EditorInfo.IME_ACTION_UNSPECIFIED
                    ) {
                hideKeyboard();
                
                searchText = searchInput.getText().toString().trim();
                // Entering " cats " twice sends one request; empty or whitespace-only text sends
                // none.
                if(!searchText.equals(lastSearchText) && !"".equals(searchText)) {
                    lastSearchText = searchText;
                    searchProductList();
                }
            }
            
            
            return true;
        }
    };
    
    AsyncImageLoader.ImageLoaderCallback imageLoadCallback = new AsyncImageLoader.ImageLoaderCallback() {
        @Override
        public void onImageLoaded(Bitmap bitmap, int position) {
            // A new search empties productList, so a bitmap arriving for a position past the
            // current end is dropped.
            if (position < productList.size()) {
                productList.get(position).setCoverImage(bitmap);
                mAdapter.notifyDataSetChanged();
            }
        }
        
        @Override
        public void onImageLoaded(Bitmap bitmap, ImageView imageView) {
            
        }
    };
    
    
    
    AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
        
        @Override
        public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
            if (searchListener != null) {
                // The position indexes productList directly because the adapter draws from that
                // same list.
                searchListener.onItemClick(productList.get(position));
            }
        }
    };
    
    AutoLoadListener.AutoLoadCallBack mCallBack = new AutoLoadListener.AutoLoadCallBack() {

        @Override
        public void execute(int pageNum, int startPosition) {

            // Pages hold 20 items, so another page is fetched only while the total still exceeds
            // what earlier pages covered; e.g. total 45 with end 40 leaves 45 - 40 = 5 to fetch.
            if (mTotalNum - end > 0){
                start = end + 1;
                end += 20;
                progressBar.setVisibility(View.VISIBLE);
                getProductList();
            }
        }
        
        @Override
        public void onVisiblePositionChanged(int start, int end) {
            visibleStart = start;
            visibleEnd = end;
            // The range includes both ends: (0, 14) covers 15 items. Only covers that are missing
            // or recycled are requested, and i is passed so the image callback knows which
            // position to fill.
            for (int i = start; i < end + 1; i++) {
                if (productList.get(i).getCoverImage() == null || productList.get(i).getCoverImage().isRecycled()) {
                    mAsyncImageLoader.loadImage(productList.get(i).getProductID(),
                            "product",
                            "thumbnail",
                            i);
                }
            }
        }
    };

    /**
     * Built without a looper argument, so it runs on the looper of the thread that constructed the
     * view, and the worker thread's messages are handled there.
     */
    @SuppressLint("HandlerLeak")
    Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            // A reply to an earlier search is dropped; the current search's reply ends the wait.
            if (msg.arg1 != searchCount) {
                return;
            }
            switch (msg.what) {
                case HandlerCommand.GET_PRODUCT_LIST_SUCCESS:
                    // Reads the response that the message carries; 11 is only sent after that
                    // request reported error code "0".
                    response = (BaseServiceResponse) msg.obj;
                    List<Product> receiveData = ((ProductListServiceResponse) response)
                            .getProductList();
                    mTotalNum = ((ProductListServiceResponse) response).getTotal();
                    // A negative total is treated as zero, so mTotalNum - end stays below zero and
                    // no further page is fetched.
                    mTotalNum = (mTotalNum > 0) ? mTotalNum : 0;
                    if(receiveData != null) {
                        for(Product p : receiveData) {
                            productList.add(p);
                            // Each arriving product's thumbnail download is started at once,
                            // whatever page it came on.
                            mAsyncImageLoader.asyncDownloadImage(p.getProductID(),
                                              "product",
                                              "thumbnail");
                        }
                    }
                    
                    // Earlier pages keep the list non-empty, so the no-result message can only
                    // appear when the first page returns nothing.
                    if (productList != null && productList.size() > 0) {
                        showResultList();
                    } else {
                        searchNoResultLayout.setVisibility(View.VISIBLE);
                        String text = mContext.getString(R.string.store_search_no_result_text);
                        // The string resource is a format that takes the query as its argument.
                        text = String.format(text, searchText);
                        noResultText.setText(text);
                    }
                    
                    // Only the first page starts the cover loads: 8 results ask for 0 to 7, 30
                    // results for 0 to 14, and an empty page gives (0, -1), whose loop runs no
                    // times.
                    if(start == 1) {
                        if(productList.size() < 15) {
                            mCallBack.onVisiblePositionChanged(0, productList.size() - 1);
                        } else {
                            mCallBack.onVisiblePositionChanged(0, 14);
                        }
                    }

                    break;
                case HandlerCommand.GET_DATA_FAILED:
                    ToastView.show(mContext,
                            mContext.getResources().getString(R.string.server_exception_text));
                    // The same text may be searched again, and a failed later page is asked for
                    // again when the end of the list is reached again.
                    lastSearchText = "";
                    if (start > 1) {
                        // A failed request for 21 to 40 sets the range back to 1 and 20, so the
                        // next execute asks for 21 to 40 again.
                        start -= 20;
                        end -= 20;
                    }
                    break;
            }
            // Runs after every message of the current search, success or failure, so the spinner
            // and dialog never stay open.
            progressBar.setVisibility(View.GONE);
            ((BaseActivity) mContext).closeDialog();
        };
    };
    
    /**
     * The context must be a BaseActivity, since searchProductList and the handler cast it to show
     * and close the dialog.
     */
    public StoreSearchView(Context context,StoreBookSearchListListener searchListener) {
        super(context);
        this.mContext = context;
        this.searchListener = searchListener;
        initView();
    }

    private void initView() {
        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated into this view itself, so the layout's children become this LinearLayout's
        // children.
        mView = inflater.inflate(R.layout.store_search, this);
        
        searchNoResultLayout = (LinearLayout) mView.findViewById(R.id.store_search_no_result_layout);
        shelfBtn = (Button) mView.findViewById(R.id.store_search_shelf_btn);
        cancelSearchBtn = (Button) mView.findViewById(R.id.store_search_cancel_btn);
        cancelSearchBtn.setOnClickListener(mOnClickListener);
        shelfBtn.setOnClickListener(mOnClickListener);
        
        noResultText = (TextView) mView.findViewById(R.id.store_search_no_result_text);
        
        searchInput = (EditText) mView.findViewById(R.id.store_search_input_box);
        searchInput.setOnEditorActionListener(textWatcher);
        
        mAsyncImageLoader = new AsyncImageLoader(imageLoadCallback);
        progressBar = (LinearLayout) mView.findViewById(R.id.store_search_progress_bar);
        
        mAdapter = new StoreBookAdapter(mContext);
        mAdapter.setProductList(productList);

        mAutoLoadListener = new AutoLoadListener(progressBar, mCallBack);
        
        mGridView = (GridView)mView.findViewById(R.id.store_search_gridview);
        
        // Whether the inflated layout has a grid view decides the screen mode; without one, the
        // list view is used.
        if(mGridView != null) {
            isLargeScreen = true;
            mAdapter.isLargeScreen(isLargeScreen);
            mGridView.setAdapter(mAdapter);
            mGridView.setOnScrollListener(mAutoLoadListener);
            // For Grid View
            mGridView.setOnItemClickListener(mOnItemClickListener);
        } else {
            isLargeScreen = false;
            mListView = (ListView) findViewById(R.id.store_search_listview);
            mAdapter.isLargeScreen(isLargeScreen);
            mListView.setAdapter(mAdapter);
            mListView.setOnScrollListener(mAutoLoadListener);
            // For List View
            mListView.setOnItemClickListener(mOnItemClickListener);
        }
        
        ModelManager.getInstance().addListener(libraryDataChangeListener);
        
        // end is still 0 here, so start becomes 1 and the first range is 1 to 20;
        // searchProductList sets the same values for each new search.
        start = end + 1;
        end = 20;
        showSoftInput();
    }
    
    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // On being shown again, the last visible range is asked for again; the loader only fetches
        // covers that are missing or recycled.
        if(visibility == View.VISIBLE) {
            showSoftInput();
            if (productList != null && productList.size() > 0){
                mCallBack.onVisiblePositionChanged(visibleStart, visibleEnd);
            }
        }
    }
    
    /**
     * Order matters: searchCount is raised before getProductList, so the worker tags its reply
     * with the new count and any reply still in flight from the previous search is dropped by the
     * handler.
     */
    private void searchProductList() {
        if(productList != null) {
            productList.clear();
        }
        if(isLargeScreen) {
            mGridView.setVisibility(View.GONE);
        } else {
            mListView.setVisibility(View.GONE);
        }
        searchNoResultLayout.setVisibility(View.GONE);
        ((BaseActivity) mContext).showDialog(0);
        start = 1;
        end = 20;
        mAutoLoadListener.initPosition();
        searchCount++;
        getProductList();
    }
    
    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) mContext
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
        }
    }
    
    private void getProductList() {
        // network input and output; the reply is sent with the search it belongs to
        final int search = searchCount;
        new Thread(new Runnable() {
            public void run() {
                try {
                    BaseServiceResponse response = ContentService.searchProduct(
                            DeviceInfo.getDeviceId(),
                            searchText,
                            "0",start,end);
                    // Any other error code, or no reply, is reported like a failed request.
                    Message msg = mHandler.obtainMessage(response != null && response.getErrorCode().equals("0") ? HandlerCommand.GET_PRODUCT_LIST_SUCCESS : HandlerCommand.GET_DATA_FAILED, search, 0, response);
                    mHandler.sendMessage(msg);
                    
                } catch (ServiceException e) {
                    // A ServiceException is sent as a failure tagged with the same count, so the
                    // handler still hides the spinner and dialog.
                    Message msg = mHandler.obtainMessage(HandlerCommand.GET_DATA_FAILED, search, 0);
                    mHandler.sendMessage(msg);
                    e.printStackTrace();
                }
            }
        }).start();
    }
    
    private void showResultList() {
        // This passes the same list object again; notifyDataSetChanged then redraws the visible
        // rows.
        mAdapter.setProductList(productList);
        //Show Adapter
        if(isLargeScreen) {
            mGridView.setVisibility(View.VISIBLE);
        } else {
            mListView.setVisibility(View.VISIBLE);
        }
        mAdapter.notifyDataSetChanged();
        
    }
    
    ModelManager.OnLibraryDataChangedListener libraryDataChangeListener = new ModelManager.OnLibraryDataChangedListener() {

        @Override
        public void onBookDownloadProgressChanged() {
            
        }

        @Override
        public void onBookUnzipProgressChanged() {
            
        }

        @Override
        public void onBookDownloadStateChanged() {
            // Only download state changes redraw the results, so the rows can reflect each book's
            // download state; the other events are ignored here.
            mAdapter.notifyDataSetChanged();
        }

        @Override
        public void onBookZipDamaged() {
            
        }
    };
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        ModelManager.getInstance().addListener(libraryDataChangeListener);
    }
    
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The manager outlives the screen, so the listener goes with the view.
        ModelManager.getInstance().removeListener(libraryDataChangeListener);
    }
    
    private void showSoftInput() {
        // Focus goes to the search box first so typed text lands there; this runs at setup and
        // each time the view becomes visible.
        searchInput.requestFocus();
        //Show the keyboard
        InputMethodManager imm = (InputMethodManager)searchInput.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }
}
