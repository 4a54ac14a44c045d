/*
 * Shows the store's categories in a ListView filled from the catalog service, either inflated from
 * XML for large screens or built in code for the store home or the top chart tab. Each constructor
 * inflates the layout, gives the adapter the shared categoryList and shows a loading indicator.
 * getData fetches the catalog on a worker thread and posts to mHandler, which refills categoryList
 * on the main thread, refreshes the adapter and hides the indicator. In top chart mode an All
 * entry is put first. Taps store selectCategoryId and pass the Category to the
 * OnCategoryClickListener.
 */
package com.zallato.reader.view.library;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.zallato.reader.R;
import com.zallato.reader.infrastructure.App;
import com.zallato.reader.infrastructure.DeviceInfo;
import com.zallato.reader.infrastructure.HandlerCommand;
import com.zallato.reader.infrastructure.service.ContentService;
import com.zallato.reader.infrastructure.service.ServiceException;
import com.zallato.reader.infrastructure.service.responses.CatalogServiceResponse;
import com.zallato.reader.model.library.core.Catalog;
import com.zallato.reader.model.library.core.Category;
import com.zallato.reader.view.library.adapter.CategoryListAdapter;

import java.util.ArrayList;
import java.util.List;

public class CategoryListView extends RelativeLayout {

    private View mView;

    private Context mContext;

    private LayoutInflater inflater;

    private ListView listview;

    private Button cancelBtn;

    private CategoryListAdapter mAdapter;

    /**
     * The constructors and the handler pass this same list object to the adapter, and it is
     * cleared and refilled in place rather than replaced, so a click position indexes the list the
     * adapter was last given.
     */
    private List<Category> categoryList = new ArrayList<Category>();

    /**
     * True only for the XML constructor; it picks the inline progress bar instead of the activity
     * dialog, and it enables the list height cap.
     */
    private boolean isLargeScreen = false;

    /**
     * When true, the handler inserts an All entry at position 0 that points at the store master
     * catalog ID.
     */
    private boolean isTopChart = false;

    private ProgressBar progressBar;

    /**
     * Written by the worker thread in getData and read by mHandler only when the success message
     * arrives.
     */
    private CatalogServiceResponse catalogResponse;

    /**
     * Item count above which a large-screen list gets a fixed height of 280 pixels; with 9 or more
     * categories the list stops growing.
     */
    private static final int MAX_HEIGHT = 8;

    private static final int GET_CATALOG_LIST_SUCCESS = 1;

    private OnCategoryClickListener onCategoryClickListener;

    private static final int ITEM_HEIGHT = 35;

    /**
     * ID of the current selection; set by the top chart constructor and by item taps, and
     * defaulted to the master catalog ID in setIsTopChart.
     */
    private String selectCategoryId;

    /**
     * A Handler built with no arguments is bound to the Looper of the thread that constructs this
     * view, so its work runs there and may touch views.
     */
    Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Only GET_CATALOG_LIST_SUCCESS changes the list; any other message, such as
            // GET_DATA_FAILED, goes straight to the indicator code below and leaves the list as it
            // was.
            switch (msg.what) {
                case GET_CATALOG_LIST_SUCCESS:
                    // Clearing first makes a repeated load replace the entries instead of
                    // appending; with no catalog map the list ends up empty.
                    categoryList.clear();
                    List<Catalog> catalogMap = catalogResponse.getCatalogMap();
                    if (catalogMap != null) {

                        /* 返回的无序树对象集合 处理成列表 */
                        categoryList.addAll(formatToList(catalogMap));

                        // Example: with catalogs A and B in top chart mode the list becomes All,
                        // A, B, so position 0 selects the whole master catalog.
                        if (isTopChart) {
                            Category category = new Category();
                            category.setCategoryID(App
                                    .getStoreMasterCatalogID());
                            category
                                    .setName(mContext
                                            .getResources()
                                            .getString(
                                                    R.string.category_list_all));
                            categoryList.add(0, category);
                        }
                    }
                    mAdapter.setCategoryList(categoryList);
                    mAdapter.notifyDataSetChanged();
                    // The cast needs the list's layout params to be RelativeLayout params, as set
                    // by catalog_list_view.
                    LayoutParams params = (LayoutParams) listview.getLayoutParams();
                    // Example: 12 categories on a large screen exceed 8, so the height is set to
                    // 280; with 8 or fewer the height from the layout stays. Nothing here sets it
                    // back after a later shorter load.
                    if (isLargeScreen && categoryList.size() > MAX_HEIGHT) {
                        params.height = 280;
                        listview.setLayoutParams(params);
                    }
                    listview.invalidateViews();
            }

            // Runs for every message, success or failure, so the loading indicator is ended either
            // way. The small-screen path assumes mContext is a BaseActivity, as their constructors
            // already do for showDialog.
            if (isLargeScreen) {
                progressBar.setVisibility(View.GONE);
            } else {
                ((BaseActivity) mContext).closeDialog();
            }

        }
    };

    /**
     * Starts no request itself; the data loads once setIsTopChart is called while the list is
     * still empty.
     */
    public CategoryListView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.mContext = context;

        this.isLargeScreen = true;

        inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        mView = inflater.inflate(R.layout.catalog_list_view, this);

        listview = (ListView) mView.findViewById(R.id.catalog_list);
        progressBar = (ProgressBar) mView
                .findViewById(R.id.catalog_progress_bar);

        mAdapter = new CategoryListAdapter(context);
        mAdapter.setCategoryList(categoryList);
        listview.setAdapter(mAdapter);

        listview.setOnItemClickListener(mOnItemClickListener);

        // 显示Loading层
        progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Store home variant: no preselected category, no All entry, and loading starts at once behind
     * the activity's dialog.
     */
    public CategoryListView(Context context,
            StoreHomeView.StoreHomeViewListener storeHomeViewListener) {
        super(context);

        this.mContext = context;

        inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        mView = inflater.inflate(R.layout.catalog_list_view, this);

        listview = (ListView) mView.findViewById(R.id.catalog_list);

        cancelBtn = (Button) mView.findViewById(R.id.store_category_cancel_btn);

        // The cancel button may be absent from the layout, so its listener is attached only when
        // it is found.
        if (cancelBtn != null) {
            cancelBtn.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    storeHomeViewListener.onCategoryCancelButtonClick();

                }
            });
        }

        mAdapter = new CategoryListAdapter(context);
        mAdapter.setCategoryList(categoryList);
        listview.setAdapter(mAdapter);

        listview.setOnItemClickListener(mOnItemClickListener);

        // 显示Loading层
        ((BaseActivity) mContext).showDialog(0);

        isTopChart = false;

        getData();
    }

    /**
     * 默认显示为All
     * 
     * @param context
     * @param storeTopChartListener
     * @param categoryId
     */
    public CategoryListView(Context context,
            StoreTopChartTabView.StoreTopChartListener storeTopChartListener, String categoryId) {
        super(context);

        this.mContext = context;

        inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        mView = inflater.inflate(R.layout.catalog_list_view, this);

        listview = (ListView) mView.findViewById(R.id.catalog_list);

        cancelBtn = (Button) mView.findViewById(R.id.store_category_cancel_btn);

        if (cancelBtn != null) {
            cancelBtn.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    storeTopChartListener.onCategoryCancelButtonClick();

                }
            });
        }

        mAdapter = new CategoryListAdapter(context);
        mAdapter.setCategorySelectId(categoryId);
        mAdapter.setCategoryList(categoryList);
        listview.setAdapter(mAdapter);

        listview.setOnItemClickListener(mOnItemClickListener);

        // 显示Loading层
        ((BaseActivity) mContext).showDialog(0);

        // The handler reads isTopChart when the result arrives, so with this set it adds the All
        // entry.
        isTopChart = true;

        // 选中的id
        this.selectCategoryId = categoryId;

        getData();
    }

    /**
     * Turning top chart mode on with no selection yet defaults it to the master catalog ID, the
     * same ID as the All entry, and pushes it to the adapter. In either mode an empty list
     * triggers a fetch; a filled list keeps its entries, so the All entry only appears or
     * disappears on a later reload.
     */
    public void setIsTopChart(boolean isTopChart) {
        this.isTopChart = isTopChart;

        // 如果TopChart类别被选中,重置为全部
        if (isTopChart) {

            this.selectCategoryId = selectCategoryId == null ? App
                    .getStoreMasterCatalogID() : selectCategoryId;

            mAdapter.setCategorySelectId(selectCategoryId);
            mAdapter.notifyDataSetChanged();

        }

        if (categoryList != null && categoryList.size() == 0) {
            getData();
        }

    }

    /**
     * 获取数据
     */
    private void getData() {
        // Each call starts a new thread that requests the master catalog's entries with both
        // boolean flags false; results reach the views only through mHandler.
        new Thread(new Runnable() {

            public void run() {
                try {
                    catalogResponse = ContentService.getCatalogList(
                            DeviceInfo.getDeviceId(),
                            App.getStoreMasterCatalogID(), false, false);
                    mHandler.sendEmptyMessage(GET_CATALOG_LIST_SUCCESS);
                } catch (ServiceException e) {
                    e.printStackTrace();
                    Message msg = mHandler
                            .obtainMessage(HandlerCommand.GET_DATA_FAILED);
                    mHandler.sendMessage(msg);
                }
            }
        }).start();
    }

    /**
     * 将catalog树转换为列表
     * 
     * @param catalogMap
     * @return
     */
    private List<Category> formatToList(List<Catalog> catalogMap) {
        // Builds one Category per entry of the given list, copying ID, name and product reference
        // in the same order; an empty input gives an empty list.
        List<Category> categoryList = new ArrayList<Category>();

        for (Catalog catalog : catalogMap) {
            Category category = new Category();
            category.setCategoryID(catalog.getCatalogID());
            category.setName(catalog.getName());
            category.setProductRef(catalog.getProductRef());
            categoryList.add(category);
        }

        return categoryList;
    }

    AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {

        public void onItemClick(AdapterView<?> parent, View view, int position,
                long id) {

            // Indexes categoryList directly, which lines up with the adapter's rows as long as it
            // shows that list in order, All entry included.
            Category category = categoryList.get(position);

            // Stored even when no listener is set, so a later setIsTopChart keeps this choice
            // instead of falling back to All.
            selectCategoryId = category.getCategoryID();

            if (onCategoryClickListener != null) {
                onCategoryClickListener.onCategoryClick(category);
            }
        }
    };

    /**
     * Category click listener
     */
    public interface OnCategoryClickListener {

        public void onCategoryClick(Category category);
    }

    public OnCategoryClickListener getOnCategoryClickListener() {
        return onCategoryClickListener;
    }

    public void setOnCategoryClickListener(
            OnCategoryClickListener onCategoryClickListener) {
        this.onCategoryClickListener = onCategoryClickListener;
    }
}
