/*
 * Binds store products to rows that show a cover, title, author, description, size and a price
 * label, and hides the separator line under the last row or rows. If the model already holds a
 * book with the product's ID, that book's download state replaces the price with a downloading or
 * downloaded label. isLargeScreen chooses how many trailing rows lose the separator; the caller
 * sets it and the product list before rows are requested.
 */
package com.zallato.reader.view.library.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallato.reader.R;
import com.zallato.reader.infrastructure.DownloadState;
import com.zallato.reader.infrastructure.ModelManager;
import com.zallato.reader.model.library.core.Book;
import com.zallato.reader.model.library.core.Product;
import com.zallato.reader.widget.ReaderImageView;

import java.text.DecimalFormat;
import java.util.List;

public class StoreBookAdapter extends BaseAdapter {

	private final class ListItemView {

		ReaderImageView imageView;

		TextView nameText;

		TextView authorText;

		TextView priceText;

		TextView descText;

		TextView sizeText;

		ImageView deliverLine;

		public void clear() {
			imageView.setImageResource(R.drawable.default_icon);
		}
	}

	private List<Product> productList;

	private LayoutInflater inflater;
	
	private Context mContext;
	
	/**
	 * Static, so every instance shares it; the last isLargeScreen call on any adapter sets it for
	 * all.
	 */
	private static int divisor = 2;
	
	private boolean isLargeScreen;

	public StoreBookAdapter(Context context) {
		mContext = context;
		inflater = LayoutInflater.from(context);
	}

	public void setProductList(List<Product> list) {
		this.productList = list;
	}

	public int getCount() {
		// No null check here, so setProductList must run before the adapter is attached; getItem
		// does guard and returns null for a null or empty list.
		return productList.size();
	}

	public Object getItem(int position) {
		return productList != null && productList.size() > 0 ? productList.get(position) : null;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		Product product = (Product) getItem(position);
		// With no product, the incoming convertView is returned unchanged, and it may be null.
		if (product == null) {
			return convertView;
		}
		
		ListItemView item = null;

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.store_booklist_adapter, null);
			item = new ListItemView();
			item.imageView = (ReaderImageView) convertView.findViewById(R.id.store_book_cover);
			item.nameText = (TextView) convertView.findViewById(R.id.store_book_name_content);
			item.authorText = (TextView) convertView.findViewById(R.id.store_book_author_content);
			item.descText = (TextView) convertView.findViewById(R.id.store_book_desc_content);
			item.priceText = (TextView) convertView.findViewById(R.id.store_book_price);
			item.sizeText = (TextView) convertView.findViewById(R.id.store_book_size_content);
			item.deliverLine = (ImageView) convertView.findViewById(R.id.deliver_line);
			convertView.setTag(item);
		} else {
			item = (ListItemView) convertView.getTag();
		}

		// Resets a recycled row's cover to the default icon before the product's cover, if
		// drawable, replaces it.
		item.clear();

		if (product.getCoverImage() != null && !product.getCoverImage().isRecycled()) {
			item.imageView.setImageBitmap(product.getCoverImage());
		}
		item.nameText.setText(product.getTitle());
		item.descText.setText(product.getDescription());
		item.authorText.setText(product.getAuthor());
		item.sizeText.setText(getDownloadSize(product.getDownloadSize()));

		// The product ID must parse as an int; it is the key used to find a book the model already
		// knows.
		Book book = ModelManager.getInstance().getBookById(Integer.parseInt(product.getProductID()));
		
		if (product.isFree()) {
			item.priceText.setText(mContext.getResources().getString(R.string.free));
		} else {
			item.priceText.setText(mContext.getResources().getString(R.string.RMB_symbol) + product.getPrice());
		}
		// Runs after the price is set, so a matching download state can overwrite it.
		if (book != null) {
			refreshView(book, item);
		}

		// Reset to visible on each bind, so a recycled row that had it hidden shows it again.
		item.deliverLine.setVisibility(View.VISIBLE);
		
		// Example with six products on a large screen, divisor 4: position 4 is divisible and
		// second-last, so its line is hidden; position 5 is last and hidden; position 2 is
		// neither, so it keeps the line. On a normal screen only the final row loses it.
		if(isLargeScreen){
			if(position%divisor == 0){
				if(position == productList.size()-1 || position == productList.size()-2){
					item.deliverLine.setVisibility(View.GONE);
				}
			}else{
				if(position == productList.size()-1){
					item.deliverLine.setVisibility(View.GONE);
				}
			}
		}else{
			if (position == productList.size() - 1) {
				item.deliverLine.setVisibility(View.GONE);
			}
		}
		
		return convertView;
	}
	
	/**
	 * 是否大屏幕，用于设置分隔线的隐藏规则
	 */
	public void isLargeScreen(boolean isLargeScreen){
		this.isLargeScreen = isLargeScreen;
		if(this.isLargeScreen){
			divisor = 4;
		}else{
			divisor = 2;
		}
	}

	/**
	 * 
	 * @param downloadSize
	 *            文件字节数
	 */
	private String getDownloadSize(String downloadSize) {

		// 文件的大小，单位 M
		float fileSize = 0.0f;
		if (downloadSize != null && !downloadSize.isEmpty()) {
			fileSize = Float.parseFloat(downloadSize) / 1024 / 1024;
		} else {
			fileSize = 0.0f;
		}

		String value = "";
		// 格式化文件大小 text
		DecimalFormat df = new DecimalFormat("#0.00");
		value = df.format(fileSize) + mContext.getResources().getString(R.string.downloadUnits);

		return value;
	}
	
	private void refreshView(Book book, ListItemView listItem) {

		int state = book.getDownloadState();
		
		// States 1, 2, 3 and 5 fall through to the same "downloading" label. Other states keep the
		// product's price, bound just before.
		switch (state) {
			case DownloadState.WAITING:
				// 等待下载
			case DownloadState.DOWNLOADING:
				// 下载中
			case DownloadState.PENDING:
				// 下载暂停
			case DownloadState.UNZIPPING:
				// 解压中
				listItem.priceText.setText(mContext.getResources().getString(R.string.book_list_downloading));
				break;

			case DownloadState.UNZIPPED:
				// 已经下载
				listItem.priceText.setText(mContext.getResources().getString(R.string.book_list_downloaded));
				break;

			default:
				break;
		}
	}
}
