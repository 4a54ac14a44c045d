/*
 * Hosts a stack of views that starts with the store search view. Choosing a search result pushes a
 * details view for that product and shows it, and its back button steps back and pops that view
 * off the stack. From the details view a book opens in the PDF reader activity with its id in the
 * "bookId" extra, and the search view's shelf button opens the library activity.
 */
package com.zallato.reader.view.library.fragment;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zallato.reader.R;
import com.zallato.reader.model.library.core.Product;
import com.zallato.reader.view.book.QPPDFReaderActivity;
import com.zallato.reader.view.library.BookDetailsView;
import com.zallato.reader.view.library.LibraryActivity;
import com.zallato.reader.view.library.StoreSearchView;
import com.zallato.reader.view.library.common.QPStackView;

public class StoreSearchFragment extends Fragment {
    private QPStackView stackView;
    private Context mContext;
    private StoreSearchView searchView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.stack_view, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle b) {
        stackView = (QPStackView)view.findViewById(R.id.stack_view);
        mContext = view.getContext();
        searchView = new StoreSearchView(mContext, storeBookListListener);
        stackView.addView(searchView);
    }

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
            // Steps back to the previous view, then removes the details view that onItemClick
            // pushed.
            stackView.showPrevious();
            stackView.popView();
        }
    };

    StoreSearchView.StoreBookSearchListListener storeBookListListener = new StoreSearchView.StoreBookSearchListListener() {
        @Override
        public void onItemClick(Product product) {
            // The product id must parse as an int for the details view; Integer.parseInt throws
            // NumberFormatException otherwise.
            BookDetailsView bookDetailsView = new BookDetailsView(mContext, Integer.parseInt(product.getProductID()), bookDetailsListener);
            stackView.addView(bookDetailsView);
            stackView.showNext();
        }

        @Override
        public void onBookShelfButtonClick() {
            Intent it = new Intent();
            it.setClass(mContext, LibraryActivity.class);
            mContext.startActivity(it);
        }
    };
}
