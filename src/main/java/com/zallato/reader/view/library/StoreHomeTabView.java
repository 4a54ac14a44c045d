/*
 * Hosts the store home screen as a fragment whose layout is one QPStackView used as a navigation
 * stack, with StoreHomeView at the bottom and book lists, category pages and book details pushed
 * on top. Three listener objects route clicks from those views back here: forward steps add a view
 * and call showNext, and back steps call showPrevious and then popView. The reader and the
 * bookshelf open as separate activities. onDestroy recycles the home view's bitmaps and empties
 * the stack.
 */
package com.zallato.reader.view.library;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zallato.reader.R;
import com.zallato.reader.model.library.core.Category;
import com.zallato.reader.model.library.core.Element;
import com.zallato.reader.model.library.core.Product;
import com.zallato.reader.model.library.core.Section;
import com.zallato.reader.view.book.QPPDFReaderActivity;
import com.zallato.reader.view.library.BookDetailsView.BookDetailsListener;
import com.zallato.reader.view.library.StoreBookListView.STORE_BOOK_LIST_TYPE;
import com.zallato.reader.view.library.StoreBookListView.StoreBookListListener;
import com.zallato.reader.view.library.StoreHomeView.StoreHomeViewListener;
import com.zallato.reader.view.library.common.QPStackView;

public class StoreHomeTabView extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.stack_view, container, false);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// StoreHomeView casts this context to BaseActivity to show and close its loading dialog,
		// so the host activity must be one.
		mContext = view.getContext();

		stackView = (QPStackView) view.findViewById(R.id.stack_view);
		// Building the home view starts its data request at once. The listener passed here is a
		// field set when the fragment was constructed, so it is already non-null.
		storeHomeView = new StoreHomeView(mContext, storeHomeViewListener);
		stackView.addView(storeHomeView);
	}

	/**
	 * The null check is needed because storeHomeView stays null until onViewCreated has run.
	 */
	public void closeCategory() {
		if (storeHomeView != null)
			storeHomeView.closeCategory();
	}

	private QPStackView stackView;
	private Context mContext;
	private StoreHomeView storeHomeView;

	/**
	 * One listener is shared by every BookDetailsView this fragment creates, whether it was opened
	 * from a home element or from a list item.
	 */
	BookDetailsListener
	bookDetailsListener = new BookDetailsListener() {

		@Override
		public void onOpenBookButtonClick(int bookID) {
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			intent.putExtra("bookId", bookID);
			intent.setClass(mContext, QPPDFReaderActivity.class);
			mContext.startActivity(intent);
		}

		@Override
		public void onBackButtonClick() {
			// This back step and the other back handlers use the same order: showPrevious first,
			// then popView.
			stackView.showPrevious();
			stackView.popView();
		}
	};

	StoreHomeViewListener storeHomeViewListener = new StoreHomeViewListener() {

		@Override
		public void onElementClick(Element element) {
			closeCategory();
			// Types are matched by exact string. For a type other than these four, the only effect
			// is that the category panel closes.
			if (element.getType().equals("book")) {
				BookDetailsView bookDetailsView = new BookDetailsView(mContext,
						element.getReferenceTargetId(), bookDetailsListener);
				stackView.popView();
				stackView.addView(bookDetailsView);
				stackView.showNext();
			} else if (element.getType().equals("advertisement")) {
				String url = null;
				if(!element.getAdvertisementURL().contains("http://")
						&& !element.getAdvertisementURL().contains("https://")){
					url = "http://"+element.getAdvertisementURL();
				}else{
					url = element.getAdvertisementURL();
				}
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				Uri content_url = Uri.parse(url);
				intent.setData(content_url);
				mContext.startActivity(intent);
			} else if (element.getType().equals("group")) {
				showBookList(STORE_BOOK_LIST_TYPE.STORE_GROUP_BOOK_LIST, String.valueOf(element.getReferenceTargetId()),element.getName());
			}else if (element.getType().equals("category")) {
				showBookList(STORE_BOOK_LIST_TYPE.PRODUCT_BOOK_LIST, String.valueOf(element.getReferenceTargetId()),element.getName());
			}
		}

		@Override
		public void onCategoryClick(Category category) {
			showBookList(STORE_BOOK_LIST_TYPE.PRODUCT_BOOK_LIST,
					category.getCategoryID(), category.getName());
		}

		@Override
		public void onMoreButtonClick(Section section) {
			closeCategory();
			showBookList(STORE_BOOK_LIST_TYPE.SECTION_MORE_BOOK_LIST,
					String.valueOf(section.getSectionId()), section.getName());
		}

		@Override
		public void onCategoryButtonClick() {
			// StoreHomeView calls this only when its layout has no embedded category list, so the
			// list opens as its own page on the stack.
			CategoryListView categoryListView = new CategoryListView(mContext,
					storeHomeViewListener);
			categoryListView.setOnCategoryClickListener(onCategoryClickListener);
			stackView.addView(categoryListView);

			stackView.showNext();
		}

		@Override
		public void onCategoryCancelButtonClick() {
			stackView.showPrevious();
			stackView.popView();
		}

		@Override
		public void onCloseCategoryClick() {
			closeCategory();
		}
	};

	/**
	 * Every book list opened here reports back to storeBookListListener, so nested category and
	 * item taps keep pushing onto the same stack.
	 */
	private void showBookList(STORE_BOOK_LIST_TYPE type, String id,
			String title) {
		StoreBookListView bookListView = new StoreBookListView(mContext,
				type, id,title, false, storeBookListListener, false);
		stackView.addView(bookListView);
		stackView.showNext();
	}

	StoreBookListListener storeBookListListener = new StoreBookListListener() {

		@Override
		public void onItemClick(Product product) {
			// The product id must parse as a decimal int, or Integer.parseInt throws
			// NumberFormatException.
			BookDetailsView bookDetailsView = new BookDetailsView(mContext,
					Integer.parseInt(product.getProductID()),
					bookDetailsListener);
			stackView.addView(bookDetailsView);
			stackView.showNext();
		}

		@Override
		public void onBookShelfButtonClick() {
			Intent intent = new Intent();
			intent.setClass(mContext, LibraryActivity.class);
			mContext.startActivity(intent);
		}

		@Override
		public void onCategoryButtonClick(String catelogID) {
		}

		@Override
		public void onCategoryClick(Category category) {
			showBookList(STORE_BOOK_LIST_TYPE.PRODUCT_BOOK_LIST,
					String.valueOf(category.getCategoryID()),category.getName());
		}

		@Override
		public void onBackButtonClick() {
			stackView.showPrevious();
			stackView.popView();
		}
	};


	/**
	 * This listener is set only on the category page created by onCategoryButtonClick. It pops
	 * that page and then lets storeBookListListener push the chosen category's book list, which is
	 * the same path a category tap inside a book list takes.
	 */
	CategoryListView.OnCategoryClickListener onCategoryClickListener = new CategoryListView.OnCategoryClickListener() {

		@Override
		public void onCategoryClick(Category category) {
			if (storeBookListListener != null) {
				stackView.popView();
				storeBookListListener.onCategoryClick(category);

			}
		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Children are matched by simple class name. After the loop every view is removed and
		// stackView is nulled, so this must stay the stack's last use.
		int c = stackView.getChildCount() ;

		for(int i = 0; i < c; i ++){
			View childView = stackView.getChildAt(i);
			if ("StoreHomeView".equals(childView.getClass().getSimpleName())) {
				StoreHomeView homeView = (StoreHomeView)childView ;
				homeView.recycle();
			}
		}
		stackView.removeAllViews();
		stackView = null ;
	}
}
