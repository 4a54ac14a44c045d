/*
 * Maps rows of one SQLite database to and from the reader's model objects: books, book metadata,
 * highlights with their rectangles, per-user reading state and favorites. Callers bracket work
 * with open() and close(), which share a counter so the handle is fetched on the first open and
 * the helper closed when the count returns to zero; every query method uses the shared mDataBase
 * and so needs a prior open(). Highlight rows carry an ActionType (1 added, 2 deleted, 3 modified,
 * 0 after upload) and an IsUploaded flag. Local edits mark rows pending, getHighlightsUpload
 * collects them, updateIsUploadHighlight clears them, and deleteUnusedHighlight purges rows marked
 * deleted. Timestamps are written as "yyyy-MM-dd HH:mm:ss" text.
 */
package com.zallato.reader.infrastructure.database;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.SparseArray;

import com.zallato.reader.infrastructure.App;
import com.zallato.reader.infrastructure.DownloadState;
import com.zallato.reader.model.library.core.Book;
import com.zallato.reader.model.library.core.BookMetadata;
import com.zallato.reader.model.library.core.FavoriteInfo;
import com.zallato.reader.model.library.core.HighlightAxeList;
import com.zallato.reader.model.library.core.HighlightInfo;
import com.zallato.reader.model.library.core.ReadingProgress;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DBAdapter {
	
	/**
	 * Database file name and schema version handed to DBHelper in the constructor.
	 */
	public static final String NAME = "zallato.db";
	public static final int VERSION = 1;
	
	/**
	 * mDataBase is assigned only when the open count goes from 0 to 1, and it is shared by every
	 * query and update method below.
	 */
	private DBHelper mDBHelper;
	private SQLiteDatabase mDataBase;
	
	/**
	 * Values stored in QPHighlights.ActionType. Display queries exclude 2, deleteUnusedHighlight
	 * removes rows with 2, and updateIsUploadHighlight writes 0, which getHighlightsUpload skips.
	 */
	public static final int HIGHLIGHT_ACTION_ADD = 1;
	public static final int HIGHLIGHT_ACTION_DELETE = 2;
	public static final int HIGHLIGHT_ACTION_MODIFY = 3;
	
	/**
	 * Favorite action codes; getShowingFavorites hides rows whose ActionType equals 2, the delete
	 * value.
	 */
	public static final int FAVORITE_ACTION_ADD = 1;
	public static final int FAVORITE_ACTION_DELETE = 2;
	public static final int FAVORITE_ACTION_MODIFY = 3;
	
	/**
	 * Number of open() calls not yet matched by close().
	 */
	private int mOpenConnections;
	
	/**
	 * Building the adapter does not open the database; open() must run before any query, or
	 * mDataBase is still null.
	 */
	public DBAdapter(Context context) {
		this.mDBHelper = new DBHelper(context, NAME, null, VERSION);
		mOpenConnections = 0;
	}
	
	/**
	 * Reference counted, so nested users share one handle. Example: open, open, close leaves the
	 * count at 1 and the database usable; the second close brings it to 0 and closes the helper.
	 * Synchronized so the count and the handle change together across threads, and it returns this
	 * so a call can be chained after the constructor.
	 */
	public synchronized DBAdapter open() {
		if(mOpenConnections == 0) {
			mDataBase = mDBHelper.getWritableDatabase();
		}
		mOpenConnections++;
		return this;
	}
	
	/**
	 * When the count reaches zero the helper is closed; a later open() starting from zero fetches
	 * a new handle.
	 */
	public synchronized void close() {
		mOpenConnections--;
		if(mOpenConnections == 0) {
			mDBHelper.close();
		}
	}
	
	public List<Book> getBooks(int start, int pageSize) {
		// start is a row offset, not a page number.
		// For example, pageSize 10 with start 20 returns rows 21 to 30. Ordering is by the
		// LastReadTime text, which sorts chronologically because it is written as "yyyy-MM-dd
		// HH:mm:ss".
		String sql = "select * from QPBooks order by LastReadTime collate NOCASE desc limit " + pageSize + " offset " + start;
		Cursor c = mDataBase.rawQuery(sql, null);
		// An empty list, not null, is returned when the offset is past the last row.
		List<Book> bookList = new ArrayList<Book>();
		if(c.getCount() > 0) {
			c.moveToFirst();
			while(!c.isAfterLast()) {
				Book book = new Book();
				setBookValue(book, c);
				bookList.add(book);
				c.moveToNext();
			}
		}
		c.close();
		return bookList;
	}
	
	/**
	 * Same ordering as getBooks without paging; each row goes through setBookValue, so saved
	 * download states are remapped.
	 */
	public List<Book> getAllBooks() {
		Cursor c = mDataBase.query("QPBooks", null, null, null, null, null, "LastReadTime collate NOCASE desc");
		
		List<Book> bookList = new ArrayList<Book>();
		if(c.getCount() > 0) {
			c.moveToFirst();
			while(!c.isAfterLast()) {
				Book book = new Book();
				setBookValue(book, c);
				bookList.add(book);
				c.moveToNext();
			}
		}
		c.close();
		return bookList;
	}
	
	/**
	 * Fills a Book from the cursor's current row without moving the cursor. The DownloadedSize
	 * column is not read here; the downloaded size is set only in the branches that call
	 * getDownloadSize.
	 */
	private void setBookValue(Book book, Cursor c) {
		book.setBookServerId(c.getInt(c.getColumnIndex("BookServerID")));
		book.setBookType(c.getInt(c.getColumnIndex("BookType")));
		book.setBookName(c.getString(c.getColumnIndex("BookName")));
		book.setBookAuthor(c.getString(c.getColumnIndex("BookAuthor")));
		book.setBookDes(c.getString(c.getColumnIndex("BookDes")));
		book.setBookThumbanil(c.getString(c.getColumnIndex("BookThumbnail")));
		book.setBookOrientation(c.getString(c.getColumnIndex("BookOrientation")));
		book.setLastReadPageNumber(c.getInt(c.getColumnIndex("LastReadPageNumber")));
		book.setCreateTime(c.getString(c.getColumnIndex("CreateTime")));
		book.setExpiredTime(c.getString(c.getColumnIndex("ExpiredTime")));
		book.setLastReadTime(c.getString(c.getColumnIndex("LastReadTime")));
		
		// Stored download states are translated into the states used at runtime
		if(c.getInt(c.getColumnIndex("DownloadState")) == DownloadState.DOWNLOADING) {
			book.setDownloadState(DownloadState.PENDING);
			book.setDownloadedSize(getDownloadSize(book));
		} else if ( c.getInt(c.getColumnIndex("DownloadState")) == DownloadState.UNZIPPING) {
			book.setDownloadState(DownloadState.UNZIPSTOPED);
		} else if ( c.getInt(c.getColumnIndex("DownloadState")) == DownloadState.PENDING) {
			book.setDownloadedSize(getDownloadSize(book));
			book.setDownloadState(DownloadState.PENDING);
		} else if ( c.getInt(c.getColumnIndex("DownloadState")) == DownloadState.WAITING) {
			book.setDownloadState(DownloadState.PENDING);
			book.setDownloadedSize(getDownloadSize(book));
		} else {
			book.setDownloadState(c.getInt(c.getColumnIndex("DownloadState")));
		}
		book.setTotalSize(c.getString(c.getColumnIndex("TotalSize")));
	}
	
	/**
	 * The path is the book directory plus the server id plus ".zip", e.g. id 42 gives "...42.zip".
	 * If that file exists, its length in bytes becomes the size string; otherwise the Book's
	 * current downloaded size is returned as is.
	 */
	private String getDownloadSize(Book book) {
		String filePath = App.getBookDirctory() + book.getBookServerId() + ".zip";
		File file = new File(filePath);
		String size = book.getDownloadedSize();
		if(file.exists()) {
			size = String.valueOf(file.length());
		}
		return size; 
	}
	
	/**
	 * Unlike setBookValue, this copies DownloadState raw and reads DownloadedSize from the row.
	 * Returns null when no row matches; only the first row is read, and addBook refuses to insert
	 * a second row for the same id.
	 */
	public Book getBookByID(int bookServerId) {
		Cursor c = mDataBase.query("QPBooks", null, "BookServerID = ?", new String[]{bookServerId + ""}, null, null, null);
		Book book;
		if(c.getCount() > 0) {
			c.moveToFirst();
			book = new Book();
			book.setBookServerId(c.getInt(c.getColumnIndex("BookServerID")));
			book.setBookType(c.getInt(c.getColumnIndex("BookType")));
			book.setBookName(c.getString(c.getColumnIndex("BookName")));
			book.setBookAuthor(c.getString(c.getColumnIndex("BookAuthor")));
			book.setBookDes(c.getString(c.getColumnIndex("BookDes")));
			book.setBookThumbanil(c.getString(c.getColumnIndex("BookThumbnail")));
			book.setBookOrientation(c.getString(c.getColumnIndex("BookOrientation")));
			book.setLastReadPageNumber(c.getInt(c.getColumnIndex("LastReadPageNumber")));
			book.setCreateTime(c.getString(c.getColumnIndex("CreateTime")));
			book.setExpiredTime(c.getString(c.getColumnIndex("ExpiredTime")));
			book.setLastReadTime(c.getString(c.getColumnIndex("LastReadTime")));
			book.setDownloadState(c.getInt(c.getColumnIndex("DownloadState")));
			book.setTotalSize(c.getString(c.getColumnIndex("TotalSize")));
			book.setDownloadedSize(c.getString(c.getColumnIndex("DownloadedSize")));
			c.close();
		} else {
			c.close();
			book = null;
		}
		return book;
	}
	
	/**
	 * Highlights for one book, page and user, excluding rows marked deleted (ActionType 2).
	 * Returns null rather than an empty list when nothing matches, so callers must check for null.
	 */
	public List<HighlightAxeList> getHighlightsById(int bookId, int pageNumber, int accountId) {
		Cursor c = mDataBase.query("QPHighlights", null, 
				"BookServerID = ? and PageNumber=? and UserId=? and ActionType <>2", 
				new String[]{bookId + "", pageNumber + "", accountId + ""}, null, null, null);
		List<HighlightAxeList> hightlightList = new ArrayList<HighlightAxeList>();
		if(c.getCount() > 0) {
			c.moveToFirst();
			while(!c.isAfterLast()) {
				HighlightAxeList hl = new HighlightAxeList();
				setHighlightValue(hl, c);
				hightlightList.add(hl);
				c.moveToNext();
			}
		} else {
			c.close();
			return null;
		}
		c.close();
		return hightlightList;
	}
	
	/**
	 * Same filter as getHighlightsById across all pages, ordered by page and then CreateTime; null
	 * when nothing matches.
	 */
	public List<HighlightAxeList> getHighlightsByUserId(int bookId, int accountId) {
		Cursor c = mDataBase.query("QPHighlights", null, 
				"BookServerID = ? and UserId=? and ActionType <>2", 
				new String[]{bookId + "", accountId + ""}, null, null, "PageNumber,CreateTime asc");
		List<HighlightAxeList> hightlightList = new ArrayList<HighlightAxeList>();
		if(c.getCount() > 0) {
			c.moveToFirst();
			while(!c.isAfterLast()) {
				HighlightAxeList hl = new HighlightAxeList();
				setHighlightValue(hl, c);
				hightlightList.add(hl);
				c.moveToNext();
			}
		} else {
			c.close();
			return null;
		}
		c.close();
		return hightlightList;
	}
	
	/**
	 * Pending changes for upload: any ActionType but 0, with IsUploaded stored as 0 (a false
	 * Boolean in ContentValues is written as 0). ActionType 2 rows are included, so deletions are
	 * part of the batch. Returns null when nothing is pending.
	 */
	public List<HighlightAxeList> getHighlightsUpload(int bookId, int accountId) {
		Cursor c = mDataBase.query("QPHighlights", null, 
				"BookServerID = ? and UserId=? and ActionType <>0 and IsUploaded=?", 
				new String[]{bookId + "", accountId + "", "0"}, null, null, "PageNumber,CreateTime asc");
		List<HighlightAxeList> hightlightList = new ArrayList<HighlightAxeList>();
		if(c.getCount() > 0) {
			c.moveToFirst();
			while(!c.isAfterLast()) {
				HighlightAxeList hl = new HighlightAxeList();
				setHighlightValue(hl, c);
				hightlightList.add(hl);
				c.moveToNext();
			}
		} else {
			c.close();
			return null;
		}
		c.close();
		return hightlightList;
	}
	
	/**
	 * Every highlight of the book and user, deleted ones included, keyed by HighlightID; a later
	 * row with the same id replaces the earlier entry. Returns null, not an empty map, when there
	 * are none.
	 */
	public Map<String, HighlightAxeList> getHighlightsByUserIdMap(int bookId, int accountId) {
		Cursor c = mDataBase.query("QPHighlights", null, 
				"BookServerID = ? and UserId=?", 
				new String[]{bookId + "", accountId + ""}, null, null, "PageNumber,CreateTime asc");
		Map<String, HighlightAxeList> hightlightList = new HashMap<String, HighlightAxeList>();
		if(c.getCount() > 0) {
			c.moveToFirst();
			while(!c.isAfterLast()) {
				HighlightAxeList hl = new HighlightAxeList();
				setHighlightValue(hl, c);
				hightlightList.put(hl.getHighlightIdentifier(), hl);
				c.moveToNext();
			}
		} else {
			c.close();
			return null;
		}
		c.close();
		return hightlightList;
	}
	
	/**
	 * Copies one QPHighlights row, then runs a second query on QPHighlightRects for the same
	 * HighlightID, so each highlight read costs one extra query. The remove flag is 1 only for
	 * ActionType 2. When no rectangle rows exist, setAxeList is not called.
	 */
	private void setHighlightValue(HighlightAxeList hl,Cursor c) {
		hl.setHighlightIdentifier(c.getString(c.getColumnIndex("HighlightID")));
		hl.setBookID(c.getInt(c.getColumnIndex("BookServerID")));
		hl.setColor(c.getString(c.getColumnIndex("Color")));
		hl.setContentText(c.getString(c.getColumnIndex("ContentText")));
		hl.setModifyDate(c.getString(c.getColumnIndex("ModifyTime")));
		int type = c.getInt(c.getColumnIndex("ActionType"));
		if(type == HIGHLIGHT_ACTION_DELETE) {
			hl.setRemove(1);
		} else {
			hl.setRemove(0);
		}
		hl.setActionType(type);
		hl.setNote(c.getString(c.getColumnIndex("Note")));
		hl.setPageNumber(c.getInt(c.getColumnIndex("PageNumber")));
		hl.setAccountID(c.getInt(c.getColumnIndex("UserID")));
		Cursor mc = mDataBase.query("QPHighlightRects", null, "HighlightID = ?", new String[]{c.getString(c.getColumnIndex("HighlightID"))}, null, null, null);
		if(mc.getCount() > 0) {
			List<HighlightInfo>  infos = new ArrayList<HighlightInfo>();
			// i counts rectangles so that the first one can be given the row's ContentText.
			int i = 0;
			mc.moveToFirst();
			while(!mc.isAfterLast()) {
				i++;
				HighlightInfo temp = new HighlightInfo();
				float sx = mc.getFloat(mc.getColumnIndex("OriginX"));
				float sy = mc.getFloat(mc.getColumnIndex("OriginY"));
				float w = mc.getFloat(mc.getColumnIndex("SizeWidth"));
				float h = mc.getFloat(mc.getColumnIndex("SizeHeight"));
				temp.setX(sx);
				temp.setY(sy);
				temp.setWidth(w);
				temp.setHeight(h);
				// Only the first rectangle carries the highlighted text
				if(i == 1) {
					temp.setText(c.getString(c.getColumnIndex("ContentText")));
				}
				infos.add(temp);
				mc.moveToNext();
			}
			hl.setAxeList(infos);
		}
		mc.close();
	}
	
	/**
	 * The flag columns are compared to the string "1"; a NULL flag (absent from metaData) reads
	 * as false. Returns null when the book has no metadata row.
	 */
	public BookMetadata getBookMatedataById(int bookServerId) {
		Cursor c = mDataBase.query("QPBookMetadata", null, "BookServerID = ?", new String[]{bookServerId + ""}, null, null, null);
		BookMetadata metadata;
		if(c.getCount() > 0) {
			c.moveToFirst();
			metadata = new BookMetadata();
			metadata.setBookServerId(bookServerId);
			if("1".equals(c.getString(c.getColumnIndex("BookMark")))) {
				metadata.setBookmarkEnable(true);
			} else {
				metadata.setBookmarkEnable(false);
			}
			metadata.setPageTurningEffect(c.getString(c.getColumnIndex("FlipDataSource")));
			if("1".equals(c.getString(c.getColumnIndex("HightlightNote")))) {
				metadata.setHighlightEnable(true);
			} else {
				metadata.setHighlightEnable(false);
			}
			metadata.setOrientation(c.getString(c.getColumnIndex("Orientation")));
			if("1".equals(c.getString(c.getColumnIndex("ProgressBar")))) {
				metadata.setReadingProgressBarEnable(true);
			} else {
				metadata.setReadingProgressBarEnable(false);
			}
			if("1".equals(c.getString(c.getColumnIndex("Search")))) {
				metadata.setTextSearchEnable(true);
			} else {
				metadata.setTextSearchEnable(false);
			}
			metadata.setShare(c.getString(c.getColumnIndex("Sharing")));
			metadata.setToc(c.getString(c.getColumnIndex("Toc")));
			metadata.setMindex(c.getString(c.getColumnIndex("Mindex")));
			c.close();
		} else {
			c.close();
			metadata = null;
		}
		return metadata;
	}
	
	/**
	 * Inserts only when no row has this BookServerID and returns the new row id; returns -1 when
	 * the book already exists or the insert fails. A null TotalSize is stored as "0",
	 * DownloadedSize starts at "0", and CreateTime and LastReadTime are both set to now, so a new
	 * book sorts first in getBooks.
	 */
	@SuppressLint("SimpleDateFormat")
	public long addBook(Book book) {
		long rowid = -1L;
		Cursor c = mDataBase.query("QPBooks", null, "BookServerID = ?", new String[]{book.getBookServerId() + ""},null, null, null);
		if(c.getCount() == 0) {
			String s = book.getTotalSize() == null ? "0":book.getTotalSize();
			ContentValues cv = new ContentValues();
			cv.put("BookServerID", book.getBookServerId());
			cv.put("BookType", book.getBookType());
			cv.put("BookName", book.getBookName());
			cv.put("BookAuthor", book.getBookAuthor());
			cv.put("BookDes", book.getBookDes());
			cv.put("DownloadState", book.getDownloadState());
			cv.put("TotalSize", s);
			cv.put("DownloadedSize", "0");
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); 
			cv.put("CreateTime", df.format(new Date()));
			cv.put("LastReadTime", df.format(new Date()));
			rowid = mDataBase.insert("QPBooks", null, cv);
		}
		c.close();
		return rowid;
	}
	
	/**
	 * Inserts only when the book has no metadata row yet and returns -1 otherwise.
	 * getBookMatedataById reads the four flag columns back as true only when their text is "1".
	 */
	public long addBookMetadata(BookMetadata metadata) {
		long rowid = -1L;
		Cursor c = mDataBase.query("QPBookMetadata", null, "BookServerID = ?", 
				new String[]{metadata.getBookServerId() + ""}, null, null, null);
		if(c.getCount() == 0) {
			ContentValues cv = new ContentValues();
			cv.put("BookServerID", metadata.getBookServerId());
			cv.put("BookMark", metadata.getBookmarkEnable());
			cv.put("FlipDataSource", metadata.getPageTurningEffect());
			cv.put("FlipType", metadata.getAnimation());
			cv.put("HightlightNote", metadata.getHighlightEnable());
			cv.put("Orientation", metadata.getOrientation());
			cv.put("ProgressBar", metadata.getReadingProgressBarEnable());
			cv.put("Search", metadata.getTextSearchEnable());
			cv.put("Sharing", metadata.getShare());
			cv.put("Toc", metadata.getToc());
			cv.put("Mindex", metadata.getMindex());
			rowid = mDataBase.insert("QPBookMetadata", null, cv);
		}
		c.close();
		return rowid;
	}
	
	/**
	 * For a new id, inserts the row as ActionType 1 along with its rectangles. For an existing id,
	 * deletes and reinserts the row as ActionType 3, resetting CreateTime to the modify date. Both
	 * paths set IsUploaded false, so the change shows up in getHighlightsUpload.
	 */
	public long addHighlight(HighlightAxeList highlighDetail) {
		long rowid;
		boolean isUpdate = false;
		Cursor c = mDataBase.query("QPHighlights", null, "HighlightID = ?",
				new String[]{highlighDetail.getHighlightIdentifier()}, null, null, null);
		if(c.getCount() == 0) {
			ContentValues cv = new ContentValues();
			cv.put("HighlightID", highlighDetail.getHighlightIdentifier());
			cv.put("BookServerID", highlighDetail.getBookID());
			cv.put("PageNumber", highlighDetail.getPageNumber());
			cv.put("ContentText", highlighDetail.getContentText());
			cv.put("Color", highlighDetail.getColor());
			cv.put("Note", highlighDetail.getNote());
			cv.put("CreateTime", highlighDetail.getModifyDate());
			cv.put("ModifyTime", highlighDetail.getModifyDate());
			cv.put("ActionType", HIGHLIGHT_ACTION_ADD);
			cv.put("UserID", highlighDetail.getAccountID());
			cv.put("IsUploaded", false);
			rowid = mDataBase.insert("QPHighlights", null, cv);
		} else {
			isUpdate = true;
			mDataBase.delete("QPHighlights", "HighlightID = ?", new String[]{highlighDetail.getHighlightIdentifier()});
			ContentValues cv = new ContentValues();
			cv.put("HighlightID", highlighDetail.getHighlightIdentifier());
			cv.put("BookServerID", highlighDetail.getBookID());
			cv.put("PageNumber", highlighDetail.getPageNumber());
			cv.put("ContentText", highlighDetail.getContentText());
			cv.put("Color", highlighDetail.getColor());
			cv.put("Note", highlighDetail.getNote());
			cv.put("CreateTime", highlighDetail.getModifyDate());
			cv.put("ModifyTime", highlighDetail.getModifyDate());
			cv.put("ActionType", HIGHLIGHT_ACTION_MODIFY);
			cv.put("UserID", highlighDetail.getAccountID());
			cv.put("IsUploaded", false);
			rowid = mDataBase.insert("QPHighlights", null, cv);
		}
		c.close();
		// Rectangles are written only on the insert path; on replace, the existing
		// QPHighlightRects rows for the id are kept. When rectangles are inserted, the value
		// returned is the row id of the last rectangle, not of the highlight.
		if(!isUpdate) {
			List<HighlightInfo> infos = highlighDetail.getAxeList();
			ContentValues cv;
			if(infos != null && infos.size() >0) {
				for(int i = 0; i < infos.size(); i++) {
					HighlightInfo info = infos.get(i);
					cv = new ContentValues();
					cv.put("HighlightID", highlighDetail.getHighlightIdentifier());
					cv.put("OriginX", info.getX());
					cv.put("OriginY", info.getY());
					cv.put("SizeWidth", info.getWidth());
					cv.put("SizeHeight", info.getHeight());
					rowid = mDataBase.insert("QPHighlightRects", null, cv);
				}
			}	
		}
		return rowid;
	}
	
	/**
	 * The update methods return the number of rows changed, which is 0 when no book has this id.
	 */
	public long updateBookTotalSize(int bookId, int size) {
		ContentValues cv = new ContentValues();
		cv.put("TotalSize", size);
		return mDataBase.update("QPBooks", cv, "BookServerID = ?", new String[]{bookId+""});
	}
	
	public long updateBookDownloadedSize(int bookId, int size) {
		ContentValues cv = new ContentValues();
		cv.put("DownloadedSize", size);
		return mDataBase.update("QPBooks", cv, "BookServerID = ?", new String[]{bookId+""});
	}
	
	/**
	 * Stores the state raw; setBookValue remaps it the next time the book list is read.
	 */
	public long updateDownloadState(int bookId, int state) {
		ContentValues cv = new ContentValues();
		cv.put("DownloadState", state);
		return mDataBase.update("QPBooks", cv, "BookServerID = ?", new String[]{bookId+""});
	}
	
	/**
	 * Stores the page on the book row; per-user progress is kept separately in QPBookState.
	 */
	public long updateBookLastReadingState(int bookId, int pageNumber) {
		ContentValues cv = new ContentValues();
		cv.put("LastReadPageNumber", pageNumber);
		return mDataBase.update("QPBooks", cv, "BookServerID = ?", new String[]{bookId+""});
	}
	
	/**
	 * Setting LastReadTime to now moves the book to the front of the getBooks and getAllBooks
	 * ordering.
	 */
	public long updateBookLastReadTime(int bookId) {
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		ContentValues cv = new ContentValues();
		cv.put("LastReadTime", df.format(new Date()));
		return mDataBase.update("QPBooks", cv, "BookServerID = ?", new String[]{bookId+""});
	}
	
	/**
	 * Removes the metadata row and then the book row, and returns the number of book rows deleted.
	 * Highlights, favorites, reading state and the zip file are left as they are.
	 */
	public long deleteDownloadBook(int bookServerId) {
		mDataBase.delete("QPBookMetadata", "BookServerID = ?", new String[]{bookServerId + ""});
		return mDataBase.delete("QPBooks", "BookServerID = ?", new String[]{bookServerId + ""});
	}
	
	/**
	 * Soft delete: marks the row ActionType 2 with IsUploaded false. This hides it from display
	 * queries but includes it in getHighlightsUpload; its rectangles stay until
	 * deleteUnusedHighlight runs.
	 */
	public long updateDeleteHighlight(String id) {
		ContentValues cv = new ContentValues();
		cv.put("ActionType", HIGHLIGHT_ACTION_DELETE);
		cv.put("IsUploaded", false);
		return mDataBase.update("QPHighlights", cv, 
				"HighlightID = ?", new String[]{id});
	}
	
	/**
	 * After an upload, each listed highlight that still exists gets ActionType 0 and IsUploaded
	 * true, which drops it from getHighlightsUpload. Ids with no row are skipped.
	 */
	public void updateIsUploadHighlight(List<HighlightAxeList> hlist) {
		if(hlist != null && hlist.size() > 0) {
			for(int i = 0; i < hlist.size(); i++) {
				HighlightAxeList temp = hlist.get(i);
				Cursor c = mDataBase.query("QPHighlights", null, "HighlightID=?", new String[]{temp.getHighlightIdentifier()}, null, null, null);
				if(c.getCount() > 0) {
					ContentValues cv = new ContentValues();
					cv.put("ActionType", 0);
					cv.put("IsUploaded", true);
					mDataBase.update("QPHighlights", cv, "HighlightID = ?", new String[]{temp.getHighlightIdentifier()});
				}
				c.close();
			}
		} 
	}
	
	/**
	 * Rectangles are deleted first because they are found through the HighlightIDs of the
	 * ActionType 2 rows; deleting the highlights first would lose those ids. Returns the number of
	 * highlight rows removed.
	 */
	public long deleteUnusedHighlight(int bookId, int accountId) {
		Cursor c = mDataBase.query("QPHighlights", null, "ActionType = 2 and UserID=? and BookServerID=?", 
				new String[]{accountId + "", bookId + ""}, null, null, null);
		if(c.getCount() > 0) {
			c.moveToFirst();
			while(!c.isAfterLast()) {
				String id = c.getString(c.getColumnIndex("HighlightID"));
				mDataBase.delete("QPHighlightRects", "HighlightID = ?", new String[]{id + ""});
				c.moveToNext();
			}
		}
		c.close();
		long id = mDataBase.delete("QPHighlights", "ActionType = 2 and UserID=? and BookServerID=?", 
				new String[]{accountId + "", bookId + ""});
		c = mDataBase.query("QPHighlights", null, "UserID=? and BookServerID=?", new String[]{accountId + "", bookId + ""}, null, null, null);
		c.close();
		return id;
	}

	/**
	 * Hard delete of the highlight and its rectangles regardless of ActionType, so nothing is left
	 * for upload. Returns the number of highlight rows deleted.
	 */
	public long deleteHighligh(String id) {
		long rowid;
		rowid = mDataBase.delete("QPHighlights", "HighlightID = ?", new String[]{id});
		mDataBase.delete("QPHighlightRects", "HighlightID = ?", new String[]{id});
		return rowid;
	}
	
	/**
	 * The row is keyed by product id (stored as BookServerID) and account id. Inserts only when
	 * that pair has no row and returns -1 otherwise; existing rows are changed through
	 * updateReadingProgress.
	 */
	public long addReadingProgress(ReadingProgress readingProgress) {
		long rowid = -1;
		Cursor c = mDataBase.query("QPBookState", null, "BookServerID = ? and UserID = ?", 
				new String[]{readingProgress.getProductId() + "", readingProgress.getAccountId() + ""}, null, null, null);
		if(c.getCount() == 0) {
			ContentValues cv = new ContentValues();
			cv.put("BookServerID", readingProgress.getProductId());
			cv.put("UserID", readingProgress.getAccountId());
			cv.put("PageNumber", readingProgress.getPageNumber());
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			cv.put("CreateTime", df.format(new Date()));
			cv.put("ModifyTime", df.format(new Date()));
			rowid = mDataBase.insert("QPBookState", null, cv);
		}
		c.close();
		return rowid;
	}
	
	/**
	 * The argument supplies only the product and account ids used as the key. Returns a new
	 * object, or null when there is no row.
	 */
	public ReadingProgress getReadingProgress(ReadingProgress readingProgress) {
		Cursor c = mDataBase.query("QPBookState", null, "BookServerID = ? and UserID = ?" ,
				new String[]{readingProgress.getProductId() + "", readingProgress.getAccountId() + ""}, null, null, null);
		ReadingProgress progress;
		if(c.getCount() > 0) {
			c.moveToFirst();
			progress = new ReadingProgress();
			progress.setProductId(c.getInt(c.getColumnIndex("BookServerID")));
			progress.setAccountId(c.getInt(c.getColumnIndex("UserID")));
			progress.setPageNumber(c.getInt(c.getColumnIndex("PageNumber")));
			progress.setUpdateTime(c.getString(c.getColumnIndex("ModifyTime")));
			progress.setCreateTime(c.getString(c.getColumnIndex("CreateTime")));
			c.close();
		} else {
			c.close();
			progress = null;
		}
		return progress;
	}
	
	/**
	 * Updates the page and ModifyTime for the book and user pair. Returns 0 when
	 * addReadingProgress has not created the row yet. UserId matches the UserID column because
	 * SQLite column names are case-insensitive.
	 */
	public long updateReadingProgress(ReadingProgress readingProgress) {
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		ContentValues cv = new ContentValues();
		cv.put("ModifyTime", df.format(new Date()));
		cv.put("PageNumber", readingProgress.getPageNumber());
		return mDataBase.update("QPBookState", cv, "BookServerID = ? and UserId = ?", 
				new String[]{readingProgress.getProductId() + "", readingProgress.getAccountId() + ""});
	}
	
	/**
	 * Merges a highlight received from the server. An unknown id is inserted with its rectangles
	 * as ActionType 1. A known id gets only its text, color, note and ModifyTime updated, and its
	 * rectangles are left untouched. Both paths mark the row as uploaded, since the server has it.
	 */
	public long syncHighlight(HighlightAxeList highlight, int bookId, int accountId) {
		long rowid;
		Cursor c = mDataBase.query("QPHighlights", null, "HighlightID = ? and BookServerID = ? and UserID = ?", 
				new String[]{highlight.getHighlightIdentifier(), bookId + "", accountId + ""}, null, null, null);
		if(c.getCount() == 0) {
			ContentValues cv = new ContentValues();
			cv.put("HighlightID", highlight.getHighlightIdentifier());
			cv.put("BookServerID", bookId);
			cv.put("PageNumber", highlight.getPageNumber());
			// ContentText comes from the first rectangle's text. When the rectangle list is null,
			// no rectangles are inserted and ContentText is left unset.
			if(highlight.getAxeList() != null && highlight.getAxeList().get(0) != null) {
				cv.put("ContentText", highlight.getAxeList().get(0).getText());
				for(int i = 0; i < highlight.getAxeList().size(); i++) {
					HighlightInfo info = highlight.getAxeList().get(i);
					ContentValues mv = new ContentValues();
					mv.put("HighlightID", highlight.getHighlightIdentifier());
					mv.put("OriginX", info.getX());
					mv.put("OriginY", info.getY());
					mv.put("SizeWidth", info.getWidth());
					mv.put("SizeHeight", info.getHeight());
					mDataBase.insert("QPHighlightRects", null, mv);
				}
				
			}
			cv.put("Color", highlight.getColor());
			cv.put("Note", highlight.getNote());
			cv.put("CreateTime", highlight.getModifyDate());
			cv.put("ModifyTime", highlight.getModifyDate());
			cv.put("ActionType", HIGHLIGHT_ACTION_ADD);
			cv.put("UserID", accountId);
			cv.put("IsUploaded", true);
			rowid = mDataBase.insert("QPHighlights", null, cv);
		} else {
			ContentValues cv = new ContentValues();
			if(highlight.getAxeList() != null && highlight.getAxeList().get(0) != null) {
				cv.put("ContentText", highlight.getAxeList().get(0).getText());
			}
			cv.put("Color", highlight.getColor());
			cv.put("Note", highlight.getNote());
			cv.put("ModifyTime", highlight.getModifyDate());
			// IsUploaded true keeps this ActionType 3 row out of getHighlightsUpload. The insert
			// path returns a row id and this path returns a row count.
			cv.put("ActionType", HIGHLIGHT_ACTION_MODIFY);
			cv.put("IsUploaded", true);
			rowid = mDataBase.update("QPHighlights", cv, "HighlightID = ? and BookServerID = ? and UserID = ?", new String[]{highlight.getHighlightIdentifier(), bookId + "", accountId + ""});
		}
		c.close();
		return rowid;
	}
	
	/**
	 * Favorites are keyed by book, user and page. A new row gets CreateTime now, ModifyTime from
	 * the favorite's save time, and IsUpload false, and the favorite's save time is then replaced
	 * by the current time. An existing row has its fields overwritten, with IsUpload copied from
	 * the favorite. Returns a row id on insert and a row count on update.
	 */
	public long syncFavorite(FavoriteInfo favorite, int bookId, int accountId) {
		long rowid;
		Cursor c = mDataBase.query("QPFavorites", null, "BookServerID = ? and UserID = ? and PageNumber = ?",
				new String[]{bookId + "", accountId + "", favorite.getPageNumber() + ""}, null, null, null);
		if(c.getCount() == 0) {
			
			ContentValues cv = new ContentValues();
			cv.put("BookServerID", bookId);
			cv.put("UserID", accountId);
			cv.put("PageNumber", favorite.getPageNumber());
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			cv.put("CreateTime", df.format(new Date()));
			String saveTime = df.format(new Date());
			cv.put("ModifyTime", favorite.getSaveTime());
			cv.put("ActionType", favorite.getActionType());
			cv.put("Description", favorite.getDescription());
			cv.put("IsUpload", false);
			cv.put("IsServerDelete", favorite.isDelete());
			rowid = mDataBase.insert("QPFavorites", null, cv);
			favorite.setSaveTime(saveTime);
		} else {
			ContentValues cv = new ContentValues();
			cv.put("ModifyTime", favorite.getSaveTime());
			cv.put("Description", favorite.getDescription());
			cv.put("ActionType", favorite.getActionType());
			cv.put("IsUpload", favorite.isUpload());
			cv.put("IsServerDelete", favorite.isDelete());
			rowid = mDataBase.update("QPFavorites", cv, "BookServerID = ? and UserId = ? and PageNumber = ?", 
					new String[]{bookId +"", accountId + "", favorite.getPageNumber() + ""});
		}
		c.close();
		return rowid;
	}
	
	/**
	 * Hard delete of the favorite on that page for the book and user; returns the number of rows
	 * removed.
	 */
	public long deleteFavorite(FavoriteInfo favorite, int bookId, int accountId) {
		return mDataBase.delete("QPFavorites", "BookServerID = ? and UserId = ? and PageNumber = ?", 
				new String[]{bookId + "", accountId + "", favorite.getPageNumber() + ""});
	}
	
	/**
	 * Removes the rows that the server flagged deleted (IsServerDelete 1) for this book and user,
	 * and returns how many were removed.
	 */
	public long deleteUnusedFavorites(int bookId, int accountId) {
		return mDataBase.delete("QPFavorites", "BookServerID = ? and UserId = ? and IsServerDelete = 1",
				new String[]{bookId+"", accountId+""});
	}
	
	/**
	 * Every favorite of the book and user, flagged ones included, keyed by page number. An
	 * IsServerDelete value other than 0 or 1 leaves the delete flag unset. SparseArray.append
	 * falls back to an ordinary put when keys arrive out of order.
	 */
	public SparseArray<FavoriteInfo> getAllFavorites(int bookId, int accountId) {
		Cursor c = mDataBase.query("QPFavorites", null, "BookServerID = ? and UserID = ?",
				new String[]{bookId + "", accountId + ""}, null, null, null);
		SparseArray<FavoriteInfo> favoriteList = new SparseArray<FavoriteInfo>();
		FavoriteInfo favorite;
		if(c.getCount() > 0) {
			c.moveToFirst();
			while(!c.isAfterLast()) {
				favorite = new FavoriteInfo();
				favorite.setPageNumber(c.getInt(c.getColumnIndex("PageNumber")));
				favorite.setDescription(c.getString(c.getColumnIndex("Description")));
				favorite.setSaveTime(c.getString(c.getColumnIndex("ModifyTime")));
				favorite.setActionType(c.getInt(c.getColumnIndex("ActionType")));
				int bool = c.getInt(c.getColumnIndex("IsServerDelete"));
				if(bool == 1) {
					favorite.setDelete(true);
				} else if(bool == 0) {
					favorite.setDelete(false);
				}
				favoriteList.append(favorite.getPageNumber(), favorite);
				c.moveToNext();
			}
		}
		c.close();
		return favoriteList;
	}
	
	/**
	 * The order clause sits inside the selection text and ends the generated statement, because
	 * the orderBy argument is null. Rows with ActionType 2 are skipped and an empty list is
	 * returned when none match. Unlike getAllFavorites, ActionType is not copied into each
	 * FavoriteInfo.
	 */
	public List<FavoriteInfo> getShowingFavorites(int bookId, int accountId) {
		Cursor c = mDataBase.query("QPFavorites", null, "BookServerID = ? and UserID = ? and ActionType <> ? order by  PageNumber asc",
				new String[] {bookId + "", accountId +"", "2"}, null, null, null);
		List<FavoriteInfo> favoriteList = new ArrayList<FavoriteInfo>();
		FavoriteInfo favorite;
		if(c.getCount() > 0) {
			c.moveToFirst();
			while(!c.isAfterLast()) {
				favorite = new FavoriteInfo();
				favorite.setPageNumber(c.getInt(c.getColumnIndex("PageNumber")));
				favorite.setDescription(c.getString(c.getColumnIndex("Description")));
				favorite.setSaveTime(c.getString(c.getColumnIndex("ModifyTime")));
				int bool = c.getInt(c.getColumnIndex("IsServerDelete"));
				if(bool == 1) {
					favorite.setDelete(true);
				} else if(bool == 0) {
					favorite.setDelete(false);
				}
				favoriteList.add(favorite);
				c.moveToNext();
			}
		}
		c.close();
		return favoriteList;
	}
}
