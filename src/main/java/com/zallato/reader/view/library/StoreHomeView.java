/*
 * Builds the store home page. The constructor inflates the layout, decides from it whether the
 * category list is embedded, and starts a background request for the home data while a loading
 * dialog shows. The worker thread stores the reply in response and messages mHandler. On the UI
 * thread, mHandler turns each section into a section view, or shows an error toast, and closes the
 * dialog in both cases. Element and category clicks are forwarded to the StoreHomeViewListener
 * supplied by the host, and recycle frees element bitmaps and the 3D views before the host drops
 * this view.
 */
package com.zallato.reader.view.library;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zallato.reader.R;
import com.zallato.reader.infrastructure.App;
import com.zallato.reader.infrastructure.DeviceInfo;
import com.zallato.reader.infrastructure.HandlerCommand;
import com.zallato.reader.infrastructure.service.ContentService;
import com.zallato.reader.infrastructure.service.ServiceException;
import com.zallato.reader.infrastructure.service.responses.StoreHomeResponse;
import com.zallato.reader.model.library.core.Category;
import com.zallato.reader.model.library.core.Element;
import com.zallato.reader.model.library.core.Section;
import com.zallato.reader.util.ToastView;
import com.zallato.reader.widget.StoreHome3DSt1View;
import com.zallato.reader.widget.StoreHomeSt1View;
import com.zallato.reader.widget.StoreHomeSt2View;
import com.zallato.reader.widget.StoreHomeSt3View;
import com.zallato.reader.widget.StoreHomeSt4View;

import java.util.List;

@SuppressLint({ "HandlerLeak", "ViewConstructor" })
public class StoreHomeView extends LinearLayout {
	private Context mContext;
	private View mView;
	private RelativeLayout topbarLayout;
	private Button shelfBtn, catelogBtn;
	private LinearLayout mLayout;
	private static final int GET_HOME_DATA_SUCCESS = 1;
	private boolean isLargeScreen;// 布局中有分类列表即为大屏幕，大屏幕内嵌分类列表，小屏幕另开分类页
	private CategoryListView categoryListView;

	private List<Section> sectionList;

	// The handler is bound to the thread that constructs this view, so its messages are handled
	// there. It reads the response field that the worker thread wrote before sending the message.
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case GET_HOME_DATA_SUCCESS:
				sectionList = response.getSectionList();
				if (sectionList != null) {
					// index is 1-based so that it can be compared with the section count to find
					// the last section.
					int index = 0;
					for (Section section : sectionList) {
						index++;
						// A section with an empty element list adds no view, and types other than
						// st1 to st4 add none either.
						if (section.getType().equals("st1")
								&& section.getElementList().size() > 0) {
							// On large screens, as detected in initView, the 3D variant of the st1
							// view is used.
							if (!isLargeScreen) {
								StoreHomeSt1View viewFlow = new StoreHomeSt1View(
										mContext, section,
										storeHomeViewListener);
								mLayout.addView(viewFlow);
							} else {
								StoreHome3DSt1View viewFlow = new StoreHome3DSt1View(
										mContext, section,
										storeHomeViewListener);
								mLayout.addView(viewFlow);
							}
						} else if (section.getType().equals("st2")
								&& section.getElementList().size() > 0) {
							StoreHomeSt2View boardView = new StoreHomeSt2View(
									mContext, section, storeHomeViewListener);
							mLayout.addView(boardView);
						} else if (section.getType().equals("st3")
								&& section.getElementList().size() > 0) {
							StoreHomeSt3View st3View = new StoreHomeSt3View(
									mContext, section, storeHomeViewListener);
							mLayout.addView(st3View);
						} else if (section.getType().equals("st4")
								&& section.getElementList().size() > 0) {
							// The st4 view is built without the listener, unlike the other section
							// views.
							StoreHomeSt4View st4View = new StoreHomeSt4View(
									mContext, section);
							mLayout.addView(st4View);
						}
						// A separator follows each non-st1 section except the last one. For
						// sections of type st1, st2 and st3, one line is added, after st2.
						// Sections that added no view are still counted here.
						if (!(section.getType().equals("st1")) && index != response.getSectionList().size()) {
							ImageView cutLine = new ImageView(mContext);
							cutLine.setImageResource(R.drawable.cut_line);
							mLayout.addView(cutLine);
						}
					}
				}
				break;
			// 404 is the message code for a ServiceException or no reply from getStoreHome, not an
			// HTTP status.
			case HandlerCommand.GET_DATA_FAILED://服务请求异常
				ToastView.show(
						mContext,
						mContext.getResources().getString(
								R.string.server_exception_text));
				break;
			}
			((BaseActivity) mContext).closeDialog();
		}
	};
//主页面上的点击事件
	View.OnClickListener mClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.store_home_shelf_btn) {
				Intent intent = new Intent();
				intent.setClass(mContext, LibraryActivity.class);
				mContext.startActivity(intent);

			} else if (v.getId() == R.id.store_home_category_btn) {
				if (categoryListView != null) {
					// On large screens the category button toggles the embedded list, and
					// setIsTopChart(false) is applied each time the list becomes visible.
					if (categoryListView.getVisibility() == View.GONE) {
						catelogBtn.setFocusable(true);
						categoryListView.setVisibility(View.VISIBLE);
						categoryListView.setIsTopChart(false);
					} else {
						categoryListView.setVisibility(View.GONE);
					}
				} else {
					// Without an embedded list, the host is asked to open a separate category
					// page.
					storeHomeViewListener.onCategoryButtonClick();
				}
			} else if (v.getId() == R.id.store_home_title_bar) {
				// Tapping the title bar lets the host close the category list.
				storeHomeViewListener.onCloseCategoryClick();
			}
		}
	};
//点击分类项
	CategoryListView.OnCategoryClickListener onCategoryClickListener = new CategoryListView.OnCategoryClickListener() {

		@Override
		public void onCategoryClick(Category category) {
			if (storeHomeViewListener != null) {
				// The embedded list is hidden before the host opens the chosen category.
				categoryListView.setVisibility(GONE);
				storeHomeViewListener.onCategoryClick(category);
			}
		}
	};

	public StoreHomeView(Context context,
			StoreHomeViewListener storeHomeViewListener) {
		super(context);
		this.mContext = context;
		this.storeHomeViewListener = storeHomeViewListener;
		initView();
	}

	private void initView() {

		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating with this as the root attaches the layout to this LinearLayout, so mView is
		// this view itself.
		mView = inflater.inflate(R.layout.store_home, this);
		topbarLayout = (RelativeLayout) mView
				.findViewById(R.id.store_home_title_bar);
		mLayout = (LinearLayout) mView.findViewById(R.id.home_layout);

		shelfBtn = (Button) mView.findViewById(R.id.store_home_shelf_btn);
		catelogBtn = (Button) mView.findViewById(R.id.store_home_category_btn);
		categoryListView = (CategoryListView) mView
				.findViewById(R.id.store_home_category_listview);
		// Only some layouts contain the list, so whether it is present is what sets isLargeScreen.
		if (categoryListView != null) {
			isLargeScreen = true;
			categoryListView.setOnCategoryClickListener(onCategoryClickListener);
		} else {
			isLargeScreen = false;
		}

		shelfBtn.setOnClickListener(mClickListener);
		catelogBtn.setOnClickListener(mClickListener);
		topbarLayout.setOnClickListener(mClickListener);
		// The request starts from the constructor, so the context must already be able to show the
		// dialog.
		getStoreUI();
	}

	private void getStoreUI() {
		((BaseActivity) mContext).showDialog(0);
		Thread t = new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					// This call runs on the worker thread, and only ServiceException is caught
					// around it.
					response = ContentService.getStoreHome(
							DeviceInfo.getDeviceId(),
							App.getStoreMasterCatalogID());
					if (response != null) {
						mHandler.sendEmptyMessage(GET_HOME_DATA_SUCCESS);
					} else {
						// no reply is reported like a failed request, which closes the dialog
						mHandler.sendEmptyMessage(HandlerCommand.GET_DATA_FAILED);
					}
				} catch (ServiceException e) {
					Message msg = mHandler.obtainMessage(HandlerCommand.GET_DATA_FAILED);
					mHandler.sendMessage(msg);
					e.printStackTrace();
				}
			}
		});
		t.start();
	}

	/**
	 * 关闭分类的listview
	 */
	public void closeCategory() {
		if (categoryListView != null) {
			categoryListView.setVisibility(View.GONE);
		}
	}

	private StoreHomeViewListener storeHomeViewListener;

	private StoreHomeResponse response;

	// The host implements this interface to turn taps on the home page into navigation. It is also
	// handed to the st1 to st3 section views.
	public interface StoreHomeViewListener {

		void onElementClick(Element element);

		void onMoreButtonClick(Section section);

		void onCategoryButtonClick();

		void onCategoryCancelButtonClick();

		void onCloseCategoryClick();

		void onCategoryClick(Category category);
	}
	/**
	 * 清空bitmap
	 */
	public void recycle() {
		// Null or already recycled bitmaps are skipped. Each element list is cleared and detached
		// from its section, and sectionList is then emptied and set to null, so a second call
		// skips this block.
		if (sectionList != null) {

			for (Section section : sectionList) {
				if (section.getElementList() != null) {

					for (Element element : section.getElementList()) {
						if (element.getImage() != null
								&& !element.getImage().isRecycled()) {
							element.getImage().recycle();
						}
					}
					section.getElementList().clear();
					section.setElementList(null);
				}
			}

			sectionList.clear();
			sectionList = null;
		}

		// Only the 3D st1 views are recycled one by one before all section views are removed.
		for (int i = 0; i < mLayout.getChildCount(); i++) {
			View v = mLayout.getChildAt(i);
			if ("StoreHome3DSt1View".equals(v.getClass().getSimpleName())) {
				StoreHome3DSt1View store3DView = (StoreHome3DSt1View) v;
				store3DView.recycle();
			}
		}

		mLayout.removeAllViews();
	}
}
