/*
 * Binds the local bookshelf to rows that show a cover, a shortened name, download or unzip
 * progress, and, in edit mode, a selection checkbox. Each bind derives the overlays from the
 * book's download state, then applies selection styling from listItem, a map of selected books
 * keyed by server ID. Selection changes come through toggle or the row checkbox; both update the
 * map and call notifyDataSetChanged, so rows are rebound with the new state. Callers read the
 * selection with getSelectedItems and clear it with init.
 */
package com.zallato.reader.view.library.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallato.reader.R;
import com.zallato.reader.infrastructure.DownloadState;
import com.zallato.reader.model.library.core.Book;
import com.zallato.reader.widget.ReaderImageView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

@SuppressLint("UseSparseArrays")
public class ShelfAdapter extends BaseAdapter {

	private final class ListItemView {

		ReaderImageView bookCover;

		TextView bookName;

		ProgressBar downloadProgress;
		
		TextView downloadProgressText;
		TextView downloadPercentText;
		
		LinearLayout downloadLayout;

		TextView tapValue;

		LinearLayout unzipLayout;

		TextView upzipTitleText;

		ProgressBar unzipProgress;
		
		TextView unzipProgressText;

		RelativeLayout selectLayout;

		CheckBox checkBox;

		/**
		 * Called at the start of every bind, so a recycled row shows the default icon unless the
		 * current book has a drawable cover.
		 */
		public void clear() {
			bookCover.setImageResource(R.drawable.default_icon);
		}
	}

	private List<Book> bookList;

	private boolean isEditMode;

	private Context mContext;

	private LayoutInflater inflater;

	// 已选中的书籍，key 为 bookServerId
	private HashMap<Integer, Book> listItem = new HashMap<Integer, Book>();

	/**
	 * Rebuilt on each getSelectedItems call that finds a selection, and emptied by init.
	 */
	private List<Book> selectBookList;

	public ShelfAdapter(Context context) {
		mContext = context;
		inflater = LayoutInflater.from(mContext);
	}

	public int getCount() {
		// A null list gives an empty shelf, so the adapter can be attached before setBookList.
		return bookList != null ? bookList.size() : 0;
	}

	public Object getItem(int position) {
		return bookList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		final Book book = bookList.get(position);
		ListItemView item = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.library_booklist_adapter, null);
			item = new ListItemView();
			item.bookCover = (ReaderImageView) convertView.findViewById(R.id.library_shelf_book_cover);
			item.bookName = (TextView) convertView.findViewById(R.id.library_shelf_book_name);
			item.downloadProgress = (ProgressBar) convertView.findViewById(R.id.library_shelf_download_progress);
			item.unzipProgress = (ProgressBar) convertView.findViewById(R.id.library_shelf_unzip_progress);
			item.tapValue = (TextView) convertView.findViewById(R.id.library_shelf_tap_value);
			item.downloadLayout = (LinearLayout) convertView.findViewById(R.id.library_shelf_download_layout);
			item.downloadProgressText = (TextView) convertView
					.findViewById(R.id.library_shelf_download_progress_text);

			item.downloadPercentText = (TextView) convertView
					.findViewById(R.id.library_shelf_download_percent_text);
			
			item.selectLayout = (RelativeLayout) convertView.findViewById(R.id.library_shelf_select_layout);
			item.unzipLayout = (LinearLayout) convertView.findViewById(R.id.library_shelf_unzip_layout);
			item.upzipTitleText = (TextView) convertView.findViewById(R.id.library_shelf_unzip_value);
			
			item.unzipProgressText = (TextView) convertView
					.findViewById(R.id.library_shelf_unzip_progress_text);
			
			item.checkBox = (CheckBox) convertView.findViewById(R.id.library_shelf_check);
			convertView.setTag(item);
		} else {
			item = (ListItemView) convertView.getTag();
		}
		item.clear();

		if (item.bookName != null) {
			// 使用 TextUtils.ellipsize() 进行字符串截短
			CharSequence csq = TextUtils.ellipsize(book.getBookName(), item.bookName.getPaint(), 120.0f, TextUtils.TruncateAt.END);

			item.bookName.setText(csq);
		}

		// 初始化下载任务状态
		switch (book.getDownloadState()) {
			case DownloadState.WAITING:
				// 等待下载
				item.downloadLayout.setVisibility(View.VISIBLE);
				// A null or empty total leaves the bar's current max unchanged.
				if (book.getTotalSize() != null && !"".equals(book.getTotalSize())) {
					item.downloadProgress.setMax(Integer.parseInt(book.getTotalSize()));
				}
				// parseInt needs the downloaded size to be a whole-number string; a null or empty
				// value throws NumberFormatException here.
				item.downloadProgress.setProgress(Integer.parseInt(book.getDownloadedSize()));
				// 下载进度 text
				String fileSize = getDownloadSize(book.getDownloadedSize(), book.getTotalSize(), false);
				item.downloadProgressText.setText(fileSize);
				// 文件下载百分比
				String downloadPercent = getDownloadSize(book.getDownloadedSize(), book.getTotalSize(), true);
				item.downloadPercentText.setText(downloadPercent);
				item.tapValue.setText(R.string.waiting_download);
				break;

			case DownloadState.DOWNLOADING:
				// 下载中
				item.downloadLayout.setVisibility(View.VISIBLE);
				// The edit-mode block at the end of the bind sets or clears this tint again on
				// every visible download layout.
				item.downloadLayout.setBackgroundColor(0x6F000000);
				if (book.getTotalSize() != null && !"".equals(book.getTotalSize())) {
					item.downloadProgress.setMax(Integer.parseInt(book.getTotalSize()));
				}
				item.downloadProgress.setProgress(Integer.parseInt(book.getDownloadedSize()));
				// 下载进度 text
				String fileSizeTemp = getDownloadSize(book.getDownloadedSize(), book.getTotalSize(), false);
				item.downloadProgressText.setText(fileSizeTemp);
				// 文件下载百分比
				String downloadPercentTemp = getDownloadSize(book.getDownloadedSize(), book.getTotalSize(), true);
				item.downloadPercentText.setText(downloadPercentTemp);
				item.tapValue.setText(R.string.tap_pause);
				break;

			case DownloadState.PENDING:
				// 下载暂停
				item.downloadLayout.setVisibility(View.VISIBLE);
				if (book.getTotalSize() != null && !"".equals(book.getTotalSize())) {
					item.downloadProgress.setMax(Integer.parseInt(book.getTotalSize()));
				}
				item.downloadProgress.setProgress(Integer.parseInt(book.getDownloadedSize()));
				// 下载进度 text
				String fileSizeTex = getDownloadSize(book.getDownloadedSize(), book.getTotalSize(), false);
				item.downloadProgressText.setText(fileSizeTex);
				// 文件下载百分比
				String downloadPercentTex = getDownloadSize(book.getDownloadedSize(), book.getTotalSize(), true);
				item.downloadPercentText.setText(downloadPercentTex);
				item.tapValue.setText(R.string.tap_continue);
				break;

			// Any state not listed above hides the download overlay.
			default:
				item.downloadLayout.setVisibility(View.GONE);
				break;
		}

		// 初始化解压任务状态：5 解压中，9 等待解压，10 zip 文件损坏
		if (book.getDownloadState() == DownloadState.UNZIPPING) {

			item.upzipTitleText.setText(mContext.getResources().getString(R.string.unzipping));
			
			item.unzipLayout.setVisibility(View.VISIBLE);

			// The zip sizes are parsed with no empty check, so both must be whole-number strings
			// in this state.
			item.unzipProgress.setMax(Integer.parseInt(book.getZipSize()));
			item.unzipProgress.setProgress(Integer.parseInt(book.getHasZipSize()));

			// 解压百分比
			String percentText = getDownloadSize(book.getHasZipSize(), book.getZipSize(), true);
			item.unzipProgressText.setText(percentText);
		} else if (book.getDownloadState() == DownloadState.UNZIPSTOPED) {
			// Only the title text changes for this state and the damaged one; the unzip bar and
			// its percent text are not updated.
			item.unzipLayout.setVisibility(View.VISIBLE);
			item.upzipTitleText.setText(mContext.getResources().getString(R.string.tap_unzip));

		} else if (book.getDownloadState() == DownloadState.DAMAGED) {
			item.unzipLayout.setVisibility(View.VISIBLE);
			item.upzipTitleText.setText(R.string.zip_damaged_exception);
		} else {
			item.unzipLayout.setVisibility(View.GONE);
		}

		// No else branch is needed, because clear already set the default icon.
		if (book.getCoverImage() != null && !book.getCoverImage().isRecycled()) {
			item.bookCover.setImageBitmap(book.getCoverImage());
		}

		if (isEditMode) {
			
			// 开启编辑模式，显示 checkbox
			item.selectLayout.setVisibility(View.VISIBLE);

			// The listener is set before setChecked below, and CompoundButton only notifies on a
			// real change, so a recycled checkbox that flips fires this row's listener, which
			// writes back the same membership just read from listItem and calls
			// notifyDataSetChanged.
			item.checkBox.setOnCheckedChangeListener(new MyCheckBoxChangedListener(position));
			
			
			if (listItem.containsKey(book.getBookServerId())) {
				// book 被选中
				if(item.downloadLayout.getVisibility() == View.VISIBLE){
					item.downloadLayout.setBackgroundColor(0x00000000);
				}
				item.checkBox.setChecked(true);
				item.selectLayout.setBackgroundColor(0x6F000000);
				
			} else {
				// book 取消选中
				item.checkBox.setChecked(false);
				item.selectLayout.setBackgroundColor(0x00000000);
				if(item.downloadLayout.getVisibility() == View.VISIBLE){
					item.downloadLayout.setBackgroundColor(0x6F000000);
				}
			}

		} else {

			// 关闭编辑模式，隐藏 checkbox
			item.selectLayout.setVisibility(View.GONE);
			// Outside edit mode every visible download overlay gets the tint, whichever state made
			// it visible.
			if(item.downloadLayout.getVisibility() == View.VISIBLE){
				item.downloadLayout.setBackgroundColor(0x6F000000);
			}
		}

		return convertView;
	}

	/**
	 * 
	 * @param written
	 *            当前下载字节数
	 * @param total
	 *            文件的字节总数
	 * @param showValue
	 *            true 返回百分比，false 返回大小 text
	 */
	private String getDownloadSize(String written, String total, boolean showValue) {

		// 当前下载数文件的大小，单位 M
		float fileSize = 0.0f;

		// Both byte counts are turned into mebibytes by dividing by 1024 twice; null or empty
		// counts as zero.
		if (written != null && !written.isEmpty()) {
			fileSize = Float.parseFloat(written) / 1024 / 1024;
		} else {
			fileSize = 0.0f;
		}

		// 文件的总大小，单位 M
		float MAX = 0.0f;
		if (total != null && !total.isEmpty()) {
			MAX = Float.parseFloat(total) / 1024 / 1024;
		} else {
			MAX = 0.0f;
		}

		// 初始化下载百分比
		String downloadValue = "";
		if (showValue) {
			// Example: written 5242880 and total 10485760 give 5.0 and 10.0, so temp is 50 and the
			// result is "50 %". A zero total makes the quotient Infinity, or NaN when written is
			// also zero; the int cast turns these into Integer.MAX_VALUE, giving "100%", or 0,
			// giving "0 %".
			int temp = (int) (fileSize / MAX * 100);
			// Values above 100 are clamped, and this branch has no space before the percent sign.
			if (temp > 100) {
				downloadValue = "100" + "%";
			} else {
				downloadValue = temp + " " + "%";
			}
		} else {
			// 初始化下载进度 text
			DecimalFormat df = new DecimalFormat("#0.0");
			// Example: the same sizes give "5.0/10.0" followed by the downloadUnits string; "#0.0"
			// keeps one decimal and at least one integer digit.
			downloadValue = df.format(fileSize) + "/" + df.format(MAX) + mContext.getResources().getString(R.string.downloadUnits);
		}

		return downloadValue;
	}

	public void setBookList(List<Book> bookLsit) {
		this.bookList = bookLsit;
	}

	/**
	 * Returns null, not an empty list, when nothing is selected, so callers must check. Order
	 * follows HashMap iteration, not shelf order, and books sharing a server ID appear once.
	 */
	public List<Book> getSelectedItems() {
		if (!listItem.isEmpty()) {
			selectBookList = new ArrayList<Book>();
			// 拿到 listItem 中的 key，也可以拿到 value
			Set<Integer> key = listItem.keySet();
			for (Iterator<Integer> it = key.iterator(); it.hasNext();) {
				// 获得 key 的集合
				int kId = it.next();
				selectBookList.add(listItem.get(kId));
			}

			return selectBookList;
		} else {
			return null;
		}

	}

	/**
	 * bookId is boxed to an Integer key, so it must be the book's server ID for the matching entry
	 * to be removed.
	 */
	public void removeSelected(int bookId) {
		if (!listItem.isEmpty()) {
			listItem.remove(bookId);
		}
	}

	/**
	 * Flips the book at position in or out of the selection by server ID, then rebinds all rows,
	 * which also brings the visible checkboxes in line with the map.
	 */
	public void toggle(int position) {
		Book book = bookList.get(position);

		if (listItem.containsKey(book.getBookServerId())) {

			listItem.remove(book.getBookServerId());
		} else {

			listItem.put(book.getBookServerId(), book);
		}

		notifyDataSetChanged();
	}

	public void setEditMode(boolean editMode) {
		this.isEditMode = editMode;
	}

	/**
	 * Empties the very list last returned by getSelectedItems, so a caller still holding that list
	 * sees it emptied too.
	 */
	public void init() {
		listItem.clear();
		if (selectBookList != null) {
			selectBookList.clear();
		}
	}

	/**
	 * Holds the row position from bind time; getView sets a new one on each edit-mode bind, so a
	 * recycled checkbox reports for the book it currently shows.
	 */
	class MyCheckBoxChangedListener implements CompoundButton.OnCheckedChangeListener {
		int position;

		MyCheckBoxChangedListener(int position) {
			this.position = position;
		}

		/**
		 * Reads bookList when the check changes, so position must still be valid in the list at
		 * that time.
		 */
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if (isChecked) {
				listItem.put(bookList.get(position).getBookServerId(), bookList.get(position));
			} else {
				listItem.remove(bookList.get(position).getBookServerId());
			}

			notifyDataSetChanged();
		}
	}

}
