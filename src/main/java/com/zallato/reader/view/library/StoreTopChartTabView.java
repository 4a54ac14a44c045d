/*
 * A store tab fragment that keeps a stack of views. The bottom child is a top-chart book list
 * built in onViewCreated, and the listener callbacks push a book details view or a category list
 * on top of it and step back on back or cancel. Choosing a category removes every view above the
 * list and reloads the list for that category. onDestroy recycles the list views and empties the
 * stack. The callbacks use stackView and mContext, so they need onViewCreated to have run.
 */
package com.zallato.reader.view.library;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zallato.reader.R;
import com.zallato.reader.infrastructure.App;
import com.zallato.reader.model.library.core.Category;
import com.zallato.reader.model.library.core.Product;
import com.zallato.reader.view.book.QPPDFReaderActivity;
import com.zallato.reader.view.library.common.QPStackView;

public class StoreTopChartTabView extends Fragment {

    private Context mContext;
    private StoreBookListView storeTopChartView;
    private QPStackView stackView;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.stack_view, container,false);
        
        return view;
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        mContext = view.getContext();
        stackView = (QPStackView) view.findViewById(R.id.stack_view);
        storeTopChartView = new StoreBookListView(mContext, StoreBookListView.STORE_BOOK_LIST_TYPE.DOWNLOAD_BOOK_LIST, 
				App.getStoreMasterCatalogID(), 
				mContext.getResources().getString(R.string.top_chart), 
				true, 
				storeBookListListener,
				true);
        // This becomes child 0, the one view onCategoryClick keeps.
        stackView.addView(storeTopChartView);
    }
    
    public void closeCategory(){
    	if(storeTopChartView != null){
    		storeTopChartView.closeCategory();
    	}
    }
    
    StoreBookListView.StoreBookListListener storeBookListListener = new StoreBookListView.StoreBookListListener() {
		
	    @Override
	    public void onItemClick(Product product) {
	        // The product ID is parsed with Integer.parseInt, so an ID that is not a decimal
	        // integer throws NumberFormatException before anything is pushed.
	        BookDetailsView bookDetailsView = new BookDetailsView(mContext, Integer.parseInt(product.getProductID()),bookDetailsListener);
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
		public void onCategoryClick(Category category) {
			// drop every view stacked above the top chart list
			int childCount = stackView.getChildCount();
			if(childCount > 1){
				// Removing from the top down keeps the lower indices valid: with 3 children it
				// removes 2 and then 1, leaving the chart list at 0.
				for (int i = childCount - 1; i >= 1; i--) {
					stackView.removeViewAt(i);
				}
			}
			
			
			if(storeTopChartView != null){
				storeTopChartView.refreshByCategory(category.getCategoryID(), category.getName());
			}
		}
	
		@Override
		public void onBackButtonClick() {
			stackView.showPrevious();
	        stackView.popView();
		}
	
		@Override
		public void onCategoryButtonClick(String topCategoryID) {
			CategoryListView storeCategoryView = 
					new CategoryListView(mContext, storeTopChartListener,topCategoryID);
			storeCategoryView.setOnCategoryClickListener(onCategoryClickListener);
			stackView.addView(storeCategoryView);
			stackView.showNext();
			
		}

    };
    
    interface StoreTopChartListener {
        
        public void onCategoryCancelButtonClick();
    }
    
    StoreTopChartListener storeTopChartListener = new StoreTopChartListener() {
        
        @Override
        public void onCategoryCancelButtonClick() {
            stackView.showPrevious();
            stackView.popView();
        }
    };
    
    BookDetailsView.BookDetailsListener bookDetailsListener = new BookDetailsView.BookDetailsListener() {
        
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
            stackView.showPrevious();
            stackView.popView();
        } 
    };
    /**
     * A category chosen in a pushed category list goes through the top-chart handling, which also
     * removes that category list from the stack.
     */
    CategoryListView.OnCategoryClickListener onCategoryClickListener = new CategoryListView.OnCategoryClickListener() {
        
        @Override
        public void onCategoryClick(Category category) {
        	if(storeBookListListener != null){
        		storeBookListListener.onCategoryClick(category);
        	}
        }
    };
    @Override
    public void onDestroy() {
    	super.onDestroy();
    	
    	int count = stackView.getChildCount();  
    	for(int i=0;i<count;i++)  
    	{  
    	    View v = stackView.getChildAt(i);
    	    
    	    // The check compares the exact class name, so only direct StoreBookListView instances
    	    // are recycled, not subclasses.
    	    if("StoreBookListView".equals(v.getClass().getSimpleName())){
	    	    StoreBookListView bookListView=(StoreBookListView)v;  
	    	    bookListView.recycle(); 
    	    }
    	}
    	
    	stackView.clearAnimation();
    	stackView.destroyDrawingCache();
    	stackView.removeAllViews();
    	stackView = null;
    	
    }
}
