/*
 * Keeps the library's in-memory book list in step with the database while books move through
 * download, unzip and style decoding, and tells OnLibraryDataChangedListener listeners after each
 * change. Download and unzip events arrive as messages on mHandler; each case finds the book by
 * server id in libraryData, usually writes the new DownloadState to the database, sets the same
 * state on the Book, then notifies listeners. Only one book is started by downloadBook while
 * another is DOWNLOADING, and startNextDownload picks the next WAITING book after a completion,
 * pause or delete. The remaining public methods wrap single DBAdapter calls for highlights,
 * favorites, reading progress and metadata, each opening the adapter before the call and closing
 * it after.
 */
package com.zallato.reader.infrastructure;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.SparseArray;

import com.zallato.reader.infrastructure.database.DBAdapter;
import com.zallato.reader.model.LibraryData;
import com.zallato.reader.model.library.core.Book;
import com.zallato.reader.model.library.core.BookMetadata;
import com.zallato.reader.model.library.core.FavoriteInfo;
import com.zallato.reader.model.library.core.HighlightAxeList;
import com.zallato.reader.model.library.core.ReadingProgress;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class ModelManager implements IObservable
{
	/**
	 * Single shared instance, created on the first getInstance call.
	 */
	private static ModelManager mManager;
	/**
	 * Shared by the handler and the public methods. Its list order is the display order: addBook
	 * inserts at index 0, and updateBookLastReadTime moves the book just read to index 0.
	 */
	private LibraryData libraryData = new LibraryData();
	private String auccountId = null;
	/**
	 * Rows fetched per getBooks call; the constructor loads rows 0 to 29 with it.
	 */
	private int pageSize = 30;
	@SuppressLint("UseSparseArrays")
	private Map<Integer, String> downloadedByteCountCache = new HashMap<Integer, String>();

	/**
	 * The first call runs the private constructor, which reads the first page of books from the
	 * database.
	 */
	public final static ModelManager getInstance()
	{
		if (mManager == null)
		{
			mManager = new ModelManager();
		}
		return mManager;
	}

	/**
	 * Created with the no-argument constructor, so it is bound to the Looper of the thread that
	 * first builds ModelManager, and messages are handled there one at a time. Each case scans
	 * bookList linearly and acts on the first book whose server id matches. Books outside the
	 * loaded pages are not found.
	 */
	final Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			List<Book> bookList = libraryData.getBookList();

			switch (msg.what)
			{
			// The id and size come from the bundle, not msg.obj. Only the cache and the in-memory
			// book change here; the database is not written until the download completes or
			// pauses.
			case HandlerCommand.DOWNLOAD_PROGRESS_CHANGED:// 记录已下载大小
				Bundle data = msg.getData();
				int changedBookID = data.getInt("bookId");
				long downloadedSize = data.getLong("downloadedSize");
				downloadedByteCountCache.put(changedBookID, downloadedSize + "");
				for (int i = 0; i < bookList.size(); i++)
				{
					if (bookList.get(i).getBookServerId() == changedBookID)
					{
						bookList.get(i).setDownloadedSize(downloadedSize + "");
						break;
					}
				}
				for (OnLibraryDataChangedListener l : getListeners(OnLibraryDataChangedListener.class))
				{
					l.onBookDownloadProgressChanged();
				}
				break;
			// The in-memory state changes only when the database update returns a positive count.
			// No listener is notified in this case.
			case HandlerCommand.FAIL:
				int failID = (Integer) msg.obj;
				dbAdapter.open();
				if (dbAdapter.updateDownloadState(failID, DownloadState.FAIL) > 0)
				{
					for (int i = 0; i < bookList.size(); i++)
					{
						if (bookList.get(i).getBookServerId() == failID)
						{
							bookList.get(i).setDownloadState(DownloadState.FAIL);
							break;
						}
					}
				}
				dbAdapter.close();
				break;
			case HandlerCommand.DOWNLOAD_BEGIN:// 开始下载
				Bundle necessaryData = msg.getData();
				int necessaryBookID = necessaryData.getInt("bookId");
				// The database is written only when the book is in the loaded list, so the stored
				// state and the in-memory state change together or not at all.
				dbAdapter.open();
				for (int i = 0; i < bookList.size(); i++)
				{
					Book book = bookList.get(i);
					if (book.getBookServerId() == necessaryBookID)
					{
						dbAdapter.updateDownloadState(necessaryBookID, DownloadState.DOWNLOADING);
						book.setDownloadState(DownloadState.DOWNLOADING);
						break;
					}
				}
				dbAdapter.close();
				for (OnLibraryDataChangedListener l : getListeners(OnLibraryDataChangedListener.class))
				{
					l.onBookDownloadStateChanged();
				}
				break;
			// Progress only; the book becomes unzipped (state 6) on message 8.
			case HandlerCommand.UNZIP_CHANGED:// 解压进度
				// The id is in msg.obj, while the extracted size arrives as the string "upZipSize"
				// in the bundle.
				int bookId = (Integer) msg.obj;
				Bundle unzipData = msg.getData();
				String hasZipSize = unzipData.getString("upZipSize");
				for (int i = 0; i < bookList.size(); i++)
				{
					if (bookList.get(i).getBookServerId() == bookId)
					{
						Book unzipBook = bookList.get(i);
						unzipBook.setHasZipSize(hasZipSize);
						break;
					}
				}
				for (OnLibraryDataChangedListener l : getListeners(OnLibraryDataChangedListener.class))
				{
					l.onBookUnzipProgressChanged();
				}
				break;
			case HandlerCommand.UNZIP_COMPLETE:// 解压成功
			{
				// The book is marked UNZIPPED and listeners are told before metadata is read. An
				// IOException or JSONException from addBookMetadata is only printed, so the book
				// stays UNZIPPED with no metadata row.
				int unZipBookID = (Integer) msg.obj;
				dbAdapter.open();
				if (dbAdapter.updateDownloadState(unZipBookID, DownloadState.UNZIPPED) > 0)
				{
					for (int i = 0; i < bookList.size(); i++)
					{
						if (bookList.get(i).getBookServerId() == unZipBookID)
						{
							bookList.get(i).setDownloadState(DownloadState.UNZIPPED);
							break;
						}
					}
				}
				dbAdapter.close();
				for (OnLibraryDataChangedListener l : getListeners(OnLibraryDataChangedListener.class))
				{
					l.onBookDownloadStateChanged();
				}
				try
				{
					addBookMetadata(unZipBookID);
				} catch (IOException e)
				{
					e.printStackTrace();
				} catch (JSONException e)
				{
					e.printStackTrace();
				}
			}
				break;
			case HandlerCommand.DECODE_STYLE_COMPLETE:
				// The last step of the flow. The book becomes FINISHED, in memory only when the
				// database update reports a changed row.
				int decodeBookId = (Integer) msg.obj;
				dbAdapter.open();
				if (dbAdapter.updateDownloadState(decodeBookId, DownloadState.FINISHED) > 0)
				{
					for (int i = 0; i < bookList.size(); i++)
					{
						if (bookList.get(i).getBookServerId() == decodeBookId)
						{
							bookList.get(i).setDownloadState(DownloadState.FINISHED);
							break;
						}
					}
				}
				dbAdapter.close();
				for (OnLibraryDataChangedListener l : getListeners(OnLibraryDataChangedListener.class))
				{
					l.onBookDownloadStateChanged();
				}
				break;
			case HandlerCommand.DOWNLOAD_COMPLETE:// 保存下载进度
				// The book is set to UNZIPPING before startNextDownload runs, so downloadBook no
				// longer sees it as DOWNLOADING and can start the next WAITING book. If no
				// progress was cached, the size update is skipped but the state still changes.
				int completedBookID = (Integer) msg.obj;
				dbAdapter.open();
				// Integer.parseInt below throws for sizes above 2147483647 bytes (about 2 GB),
				// even though DOWNLOAD_PROGRESS_CHANGED stores a long.
				String downloadSize = downloadedByteCountCache.get(completedBookID);
				for (int i = 0; i < bookList.size(); i++)
				{
					Book book = bookList.get(i);
					if (book.getBookServerId() != completedBookID)
					{
						continue;
					}
					if (downloadSize != null)
					{
						int size = Integer.parseInt(downloadSize);
						dbAdapter.updateBookDownloadedSize(completedBookID, size);
						book.setDownloadedSize(size + "");
					}
					dbAdapter.updateDownloadState(completedBookID, DownloadState.UNZIPPING);
					book.setDownloadState(DownloadState.UNZIPPING);
					break;
				}
				dbAdapter.close();
				for (OnLibraryDataChangedListener l : getListeners(OnLibraryDataChangedListener.class))
				{
					l.onBookDownloadStateChanged();
				}
				startNextDownload();
				// 解压下载完成的图书
				unZipBookFile(completedBookID);
				break;
			// Each message adds its size to the running total. For example 300 then 200 gives
			// "500", which UNZIP_CHANGED compares the extracted size against. The state becomes 5 in
			// memory only; the database is not written.
			case HandlerCommand.UNZIPPING:// 累加压缩包大小
				int bookID = (Integer) msg.obj;
				Bundle bundle = msg.getData();
				long zipSize = bundle.getLong("zipSize");
				for (int i = 0; i < bookList.size(); i++)
				{
					Book book = bookList.get(i);
					if (book.getBookServerId() != bookID)
					{
						continue;
					}
					if (book.getZipSize() != null)
					{
						zipSize += Long.parseLong(book.getZipSize());
					}
					book.setZipSize(zipSize + "");
					book.setDownloadState(DownloadState.UNZIPPING);
					break;
				}
				for (OnLibraryDataChangedListener l : getListeners(OnLibraryDataChangedListener.class))
				{
					l.onBookDownloadStateChanged();
				}
				break;
			case HandlerCommand.DOWNLOAD_PAUSE:// 下载暂停
				// Unlike DOWNLOAD_COMPLETE, the state becomes PENDING rather than UNZIPPING, and
				// startNextDownload is not called here.
				Bundle pauseData = msg.getData();
				int pauseBookId = pauseData.getInt("bookId");
				String pauseSize = downloadedByteCountCache.get(pauseBookId);
				dbAdapter.open();
				for (int i = 0; i < bookList.size(); i++)
				{
					Book book = bookList.get(i);
					if (book.getBookServerId() != pauseBookId)
					{
						continue;
					}
					dbAdapter.updateDownloadState(pauseBookId, DownloadState.PENDING);
					if (pauseSize != null)
					{
						int size = Integer.parseInt(pauseSize);
						dbAdapter.updateBookDownloadedSize(pauseBookId, size);
						book.setDownloadedSize(size + "");
					}
					book.setDownloadState(DownloadState.PENDING);
					break;
				}
				dbAdapter.close();
				for (OnLibraryDataChangedListener l : getListeners(OnLibraryDataChangedListener.class))
				{
					l.onBookDownloadStateChanged();
				}
				break;
			case HandlerCommand.SERVER_CONNECT_EXCEPTION:
				// Both connection and unknown failures pause the service and turn every
				// DOWNLOADING book into PENDING through updateBooksState.
				updateBooksState();
				break;
			case HandlerCommand.UNKNOWN_EXCEPTION:
				updateBooksState();
				break;
			case HandlerCommand.ZIP_IO_EXCEPTION:
			// Both zip failures mark the book DAMAGED in memory and in the database. Listeners
			// hear of it through onBookDownloadStateChanged.
			case HandlerCommand.ZIP_DAMAGED_EXCEPTION:
				dbAdapter.open();
				int damagedBookId = (Integer) msg.obj;
				for (int i = 0; i < bookList.size(); i++)
				{
					if (bookList.get(i).getBookServerId() == damagedBookId)
					{
						bookList.get(i).setDownloadState(DownloadState.DAMAGED);
						dbAdapter.updateDownloadState(damagedBookId, DownloadState.DAMAGED);
						break;
					}
				}
				dbAdapter.close();
				for (OnLibraryDataChangedListener l : getListeners(OnLibraryDataChangedListener.class))
				{
					l.onBookDownloadStateChanged();
				}
				break;
			default:
				break;
			}
		}
	};

	private DBAdapter dbAdapter;

	private ModelManager()
	{
		// Needs App.getContext to be ready before the first getInstance call. Only the first page
		// of books is loaded; later pages come from getBooks.
		dbAdapter = new DBAdapter(App.getContext());
		dbAdapter.open();
		libraryData.setBookList(dbAdapter.getBooks(0, pageSize));
		dbAdapter.close();
	}

	public void setAuccountId(String auccountId)
	{
		this.auccountId = auccountId;
	}

	public Book getBookById(int bookServerId)
	{
		// Reads from the database rather than from libraryData, so it also finds books that are
		// not in the loaded pages.
		dbAdapter.open();
		Book book = dbAdapter.getBookByID(bookServerId);
		dbAdapter.close();
		return book;
	}

	/**
	 * start is a row offset. For example, with 30 books loaded, getBooks(30) fetches rows 30 to
	 * 59. If the list is not yet set, the fetched list becomes it. Otherwise each fetched book is
	 * taken from the head and appended, which keeps their order.
	 */
	public void getBooks(int start)
	{
		dbAdapter.open();
		List<Book> partBookList = dbAdapter.getBooks(start, pageSize);
		dbAdapter.close();
		if (libraryData.getBookList() == null)
		{
			libraryData.setBookList(partBookList);
		} else
		{
			int count = partBookList.size();
			for (int i = 0; i < count; i++)
			{
				Book book = partBookList.remove(0);
				libraryData.getBookList().add(book);
			}
		}
	}

	public int getPageSize()
	{
		return pageSize;
	}

	public void addHighlight(HighlightAxeList highlightDetail)
	{
		// Like the highlight, favorite and progress methods below, this brackets one DBAdapter
		// call with open and close and keeps no state of its own.
		dbAdapter.open();
		dbAdapter.addHighlight(highlightDetail);
		dbAdapter.close();
	}

	public List<HighlightAxeList> getHighlightByPageNum(int bookId, int pageNum, int userId)
	{
		List<HighlightAxeList> hlList;
		dbAdapter.open();
		hlList = dbAdapter.getHighlightsById(bookId, pageNum, userId);
		dbAdapter.close();
		return hlList;
	}
	public List<HighlightAxeList> getHighlightsByUserId(int bookId, int userId)
	{
		List<HighlightAxeList> hlList;
		dbAdapter.open();
		hlList = dbAdapter.getHighlightsByUserId(bookId,userId);
		dbAdapter.close();
		return hlList;
	}

	public List<HighlightAxeList> getHighlightsNeedUpload(int bookId, int userId)
	{
		List<HighlightAxeList> hlList;
		dbAdapter.open();
		hlList = dbAdapter.getHighlightsUpload(bookId,userId);
		dbAdapter.close();
		return hlList;
	}
	
	public void updateIsUploadHighlight(List<HighlightAxeList> hlList){
		dbAdapter.open();
		dbAdapter.updateIsUploadHighlight(hlList);
		dbAdapter.close();
	}
	public void deleteHightLight(String hlId)
	{
		dbAdapter.open();
		dbAdapter.deleteHighligh(hlId);
		dbAdapter.close();
	}
	public void updateDeleteHighlight(String hlId)
	{
		dbAdapter.open();
		dbAdapter.updateDeleteHighlight(hlId);
		dbAdapter.close();
	}
	public void deleteUnusedHighlight(int bookId, int userId)
	{
		dbAdapter.open();
		dbAdapter.deleteUnusedHighlight(bookId, userId);
		dbAdapter.close();
	}

	/**
	 * 新添加图书，轮到当前图书时，若没有下载器在工作，就立即启动下载器
	 */
	public void addBook(Book book)
	{
		// A null book is ignored. The book is stored as WAITING first, and only a positive insert
		// result puts it at the front of the list and tries to start it.
		if (book != null)
		{
			book.setDownloadState(DownloadState.WAITING);
			dbAdapter.open();
			if (dbAdapter.addBook(book) > 0)
			{
				libraryData.getBookList().add(0, book);
				// 下载当前图书
				downloadBook(book);
			}
			dbAdapter.close();
		}
	}

	/**
	 * 调用下载service下载图书，并且发送图书下载的消息给Handler处理
	 * 
	 * @param book 待下载的图书
	 */
	private void downloadBook(Book book)
	{
		// Starts the service only when no book in the list is DOWNLOADING. Otherwise the book
		// stays WAITING until startNextDownload reaches it. Listeners are notified in both cases.
		List<Book> list = libraryData.getBookList();
		Book item = null;
		boolean hasDowndloading = false;
		for (int i = 0; i < list.size(); i++)
		{
			item = list.get(i);
			if (item.getDownloadState() == DownloadState.DOWNLOADING)
			{
				hasDowndloading = true;
				break;
			}
		}
		if (!hasDowndloading)
		{
			DownloadService.downloadBook(book.getBookServerId(), mHandler, auccountId);
		}
		// 通知图书下载列表
		for (OnLibraryDataChangedListener l : getListeners(OnLibraryDataChangedListener.class))
		{
			l.onBookDownloadStateChanged();
		}
	}

	/**
	 * 继续下载暂停的图书
	 */
	public void continueDownload(int bookId)
	{
		// Scans the whole list: the requested book becomes DOWNLOADING, and any other DOWNLOADING
		// book is set back to PENDING in memory and in the database. This leaves the requested
		// book as the only one marked DOWNLOADING.
		dbAdapter.open();
		List<Book> list = libraryData.getBookList();
		Book book = null;
		Book temp = null;
		for (int i = list.size() - 1; i >= 0; i--)
		{
			temp = list.get(i);
			if (temp.getBookServerId() == bookId)
			{
				book = temp;
				dbAdapter.updateDownloadState(temp.getBookServerId(), DownloadState.DOWNLOADING);
				book.setDownloadState(DownloadState.DOWNLOADING);
			} else if (temp.getDownloadState() == DownloadState.DOWNLOADING)
			{
				dbAdapter.updateDownloadState(temp.getBookServerId(), DownloadState.PENDING);
				temp.setDownloadState(DownloadState.PENDING);
			}
		}
		if (book != null)
		{
			// Resumes from the stored downloaded size. Integer.parseInt throws
			// NumberFormatException if that string is null or not a whole number.
			DownloadService.continueDownload(bookId, mHandler, Integer.parseInt(book.getDownloadedSize()), auccountId);
		}
		for (OnLibraryDataChangedListener l : getListeners(OnLibraryDataChangedListener.class))
		{
			l.onBookDownloadStateChanged();
		}
		dbAdapter.close();
	}

	public void pause(int bookId)
	{
		// The service is paused first. The state is then changed only for a matching book not
		// already PENDING, and startNextDownload runs in every case so a WAITING book can start.
		DownloadService.pause();
		List<Book> bookList = libraryData.getBookList();
		Book book = null, item = null;
		// Stays true when the book is not in the list or is already PENDING, which skips the
		// database write and the notification.
		boolean isPaused = true;
		// 若已经处于暂停状态则无需重复更新状态
		for (int i = 0; i < bookList.size(); i++)
		{
			item = bookList.get(i);
			if (item.getBookServerId() == bookId && item.getDownloadState() != DownloadState.PENDING)
			{
				isPaused = false;
				book = item;
				break;
			}
		}
		if (!isPaused && book != null)
		{
			dbAdapter.open();
			dbAdapter.updateDownloadState(bookId, DownloadState.PENDING);
			book.setDownloadState(DownloadState.PENDING);
			dbAdapter.close();
			for (OnLibraryDataChangedListener l : getListeners(OnLibraryDataChangedListener.class))
			{
				l.onBookDownloadStateChanged();
			}
		}
		startNextDownload();
	}

	/**
	 * 解压图书
	 */
	public void unZipBookFile(int bookID)
	{
		// The unzip work receives mHandler, so any messages it sends go through the handler cases
		// above.
		UnZipUtil.unZipBook(bookID, mHandler);
	}

	/**
	 * 删除下载图书
	 * 
	 * @param book 正在下载的图书
	 */
	public void deleteDownloadBook(Book book)
	{
		// 终止下载服务
		DownloadService.deleteDownload(book.getBookServerId(), mHandler, book.getDownloadState());
		// After the removal the list has one book fewer. getBooks is then called with the new size
		// as the offset. For example, 30 loaded books drop to 29, and getBooks(29) fetches rows
		// from offset 29 to refill the list.
		if (libraryData.getBookList() != null)
		{
			// 删除当前正在下载的图书
			libraryData.getBookList().remove(book);
			dbAdapter.open();
			dbAdapter.deleteDownloadBook(book.getBookServerId());
			dbAdapter.close();
			getBooks(libraryData.getBookList().size());
		}
		// 开始下载下一本图书
		startNextDownload();
	}

	/**
	 * 将所有正在下载状态的图书更新为暂停状态
	 */
	public void updateBooksState()
	{
		// Pauses the service, then sets every DOWNLOADING book in the loaded list to PENDING in
		// memory and in the database.
		DownloadService.pause();
		dbAdapter.open();
		for (int i = 0; i < libraryData.getBookList().size(); i++)
		{
			Book temp = libraryData.getBookList().get(i);
			if (temp.getDownloadState() == DownloadState.DOWNLOADING)
			{
				dbAdapter.updateDownloadState(temp.getBookServerId(), DownloadState.PENDING);
				libraryData.getBookList().get(i).setDownloadState(DownloadState.PENDING);
			}
		}
		for (OnLibraryDataChangedListener l : getListeners(OnLibraryDataChangedListener.class))
		{
			l.onBookDownloadStateChanged();
		}
		dbAdapter.close();
	}

	/**
	 * 开始下载下一本等待的图书
	 */
	private void startNextDownload()
	{
		List<Book> list = libraryData.getBookList();
		Book book = null;
		// Scans from the end and starts the first WAITING book it meets. Because addBook inserts
		// at index 0, this picks the earliest-added waiting book among those added there.
		for (int i = list.size() - 1; i >= 0; i--)
		{
			book = libraryData.getBookList().get(i);
			if (book.getDownloadState() == DownloadState.WAITING)
			{
				downloadBook(book);
				break;
			}
		}
	}

	/**
	 * 新添加书添加metaData信息
	 */
	private void addBookMetadata(int bookServerId) throws IOException, JSONException
	{
		// Reads the book's metaData file, whose lines are trimmed and joined. A missing file gives
		// an empty string, and then no metadata row is written. Every key is optional; absent keys
		// leave the BookMetadata defaults. Boolean.parseBoolean gives true only for the text
		// "true", ignoring case. The toc and index values are stored as their JSON text.
		String res = readFileContent(App.getBookDirctory() + bookServerId + "/metaData");
		if (!res.equals(""))
		{
			JSONObject rootObj = new JSONObject(res);
			BookMetadata metadata = new BookMetadata();
			metadata.setBookServerId(bookServerId);
			if (rootObj.has("bookmarkEnabled"))
			{
				metadata.setBookmarkEnable(Boolean.parseBoolean(rootObj.get("bookmarkEnabled").toString()));
			}
			if (rootObj.has("highlightNoteEnabled"))
			{
				metadata.setHighlightEnable(Boolean.parseBoolean(rootObj.get("highlightNoteEnabled").toString()));
			}
			if (rootObj.has("readingProgressBarEnabled"))
			{
				metadata.setReadingProgressBarEnable(Boolean.parseBoolean(rootObj.get("readingProgressBarEnabled").toString()));
			}
			if (rootObj.has("textSearchEnabled"))
			{
				metadata.setTextSearchEnable(Boolean.parseBoolean(rootObj.get("textSearchEnabled").toString()));
			}
			if (rootObj.has("orientation"))
			{
				metadata.setOrientation(rootObj.get("orientation").toString());
			}
			if (rootObj.has("share"))
			{
				metadata.setShare(rootObj.get("share").toString());
			}
			if (rootObj.has("pageTurnEffect"))
			{
				metadata.setPageTurningEffect(rootObj.get("pageTurnEffect").toString());
			}
			if (rootObj.has("pageTurnEffect"))
			{
				metadata.setPageTurningEffect(rootObj.get("pageTurnEffect").toString());
			}
			if (rootObj.has("toc"))
			{
				metadata.setToc(rootObj.get("toc").toString());
			}
			if (rootObj.has("index"))
			{
				metadata.setMindex(rootObj.get("index").toString());
			}
			dbAdapter.open();
			dbAdapter.addBookMetadata(metadata);
			dbAdapter.close();
		}
	}

	public BookMetadata getMetadataById(int bookServerId)
	{
		BookMetadata metadata = new BookMetadata();
		dbAdapter.open();
		metadata = dbAdapter.getBookMatedataById(bookServerId);
		dbAdapter.close();
		return metadata;
	}

	/**
	 * 获取文件内容
	 */
	private String readFileContent(String fileName) throws IOException
	{
		// Lines are trimmed and joined with no separator. For example, the lines "{ " and "
		// \"toc\": [] }" become "{\"toc\": [] }". A missing file returns "".
		File file = new File(fileName);
		String result = "";
		if (file.exists())
		{
			BufferedReader bf = new BufferedReader(new FileReader(file));
			String content = "";
			StringBuilder sb = new StringBuilder();
			while (content != null)
			{
				content = bf.readLine();
				if (content == null)
				{
					break;
				}
				sb.append(content.trim());
			}
			bf.close();
			result = sb.toString();
		}
		return result;
	}

	public boolean isHasDownloadingBook()
	{
		// True if any loaded book is DOWNLOADING. An empty list gives false.
		if (libraryData != null && libraryData.getBookList().size() > 0)
		{
			for (int i = 0; i < libraryData.getBookList().size(); i++)
			{
				if (libraryData.getBookList().get(i).getDownloadState() == DownloadState.DOWNLOADING)
				{
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Holds the registered listeners. getListeners(clazz) returns those registered for that
	 * interface type.
	 */
	private Observable mObservable = new Observable();

	@Override
	public <L> void addListener(L listener)
	{
		mObservable.addListener(listener);
	}

	@Override
	public <L> void removeListener(L listener)
	{
		mObservable.removeListener(listener);
	}

	@Override
	public <L> void removeListeners(Class<L> clazz)
	{
		mObservable.removeListeners(clazz);
	}

	@Override
	public void removeAllListeners()
	{
		mObservable.removeAll();
	}

	/**
	 * Callbacks sent on the handler thread after the book list or a book's state changes.
	 */
	public interface OnLibraryDataChangedListener
	{
		void onBookDownloadStateChanged();

		void onBookDownloadProgressChanged();

		void onBookUnzipProgressChanged();

		void onBookZipDamaged();
	}

	protected <L> List<L> getListeners(Class<L> clazz)
	{
		return mObservable.getListeners(clazz);
	}

	public LibraryData getLibraryData()
	{
		return libraryData;
	}

	public void updateBookLastReadNumber(ReadingProgress reading)
	{
		dbAdapter.open();
		dbAdapter.updateReadingProgress(reading);
		dbAdapter.close();
	}

	public void updateBookLastReadTime(int bookId)
	{
		// After the database update, the book is moved to index 0 so the list shows the most
		// recently read book first. Listeners are notified through onBookUnzipProgressChanged.
		dbAdapter.open();
		dbAdapter.updateBookLastReadTime(bookId);
		dbAdapter.close();

		List<Book> list = libraryData.getBookList();
		Book readBook = null;
		for (Book book : list)
		{
			if (book.getBookServerId() == bookId)
			{
				readBook = book;
				break;
			}
		}
		if (readBook != null)
		{
			list.remove(readBook);
			list.add(0, readBook);
		}
		for (OnLibraryDataChangedListener l : getListeners(OnLibraryDataChangedListener.class))
		{
			l.onBookUnzipProgressChanged();
		}
	}

	public void addReadingProgress(ReadingProgress reading)
	{
		dbAdapter.open();
		dbAdapter.addReadingProgress(reading);
		dbAdapter.close();
	}

	public ReadingProgress getReadingProgress(ReadingProgress reading)
	{
		dbAdapter.open();
		ReadingProgress readingProgress = dbAdapter.getReadingProgress(reading);
		dbAdapter.close();
		return readingProgress;
	}
	
	public void syncHighlight(HighlightAxeList hl,int bookId, int userId)
	{
		dbAdapter.open();
		dbAdapter.syncHighlight(hl,bookId,userId);
		dbAdapter.close();
	}
	
	public void syncFavorite(FavoriteInfo favorite,int bookId, int userId)
	{
		dbAdapter.open();
		dbAdapter.syncFavorite(favorite, bookId,userId);
		dbAdapter.close();
	}

	public void syncHighlightListFromServer(List<HighlightAxeList> highlightServerList,int bookId, int userId){
		
		// Local highlights are keyed by identifier. Each server highlight removes its key and is
		// written with the modify action. Keys left over exist only locally and are deleted. For
		// example, local {A, B} and server {B, C} write B and C and delete A.
		dbAdapter.open();
		//for deleting local highlights which do not exist on server
		Map<String,HighlightAxeList> localList = dbAdapter.getHighlightsByUserIdMap(bookId, userId);
		
		for (HighlightAxeList hl : highlightServerList) {
			String hlId = hl.getHighlightIdentifier();
			if (localList != null && localList.containsKey(hlId)){
				localList.remove(hlId);
			}	
			hl.setActionType(DBAdapter.HIGHLIGHT_ACTION_MODIFY);
			dbAdapter.syncHighlight(hl,bookId,userId);
			
		}
		if(localList!=null&&localList.size()>0){
			Iterator<Map.Entry<String,HighlightAxeList>> iter = localList.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry<String,HighlightAxeList> entry = iter.next();
				HighlightAxeList willDeleteHl = entry.getValue();
	            dbAdapter.deleteHighligh(willDeleteHl.getHighlightIdentifier());
	        }
		}
		dbAdapter.close();
	}
	
	public void syncFavoriteListFromServer(List<FavoriteInfo> favoriteList, int bookId, int userId){
		
		// The same reconciliation as highlights, but keyed by page number. For example, local
		// bookmarks on pages 3 and 7 and server bookmarks on 7 and 9 write 7 and 9 and delete the
		// one on page 3.
		dbAdapter.open();
		//for deleting local favorites which do not exist on server
		SparseArray<FavoriteInfo> localList = dbAdapter.getAllFavorites(bookId, userId);
		
		for (FavoriteInfo favorite : favoriteList) {
			int pageNum = favorite.getPageNumber();
			if(localList.get(pageNum)!=null){
				localList.remove(pageNum);
			}
			favorite.setActionType(DBAdapter.FAVORITE_ACTION_MODIFY);
			dbAdapter.syncFavorite(favorite,bookId,userId);
		}
		if(localList!=null && localList.size()>0){
			for (int i = 0; i < localList.size(); i++) {
				FavoriteInfo willDeleteFavorite = localList.valueAt(i);
				Log.d("ModelManager","delete local bookmark on page "+ willDeleteFavorite.getPageNumber());
	            dbAdapter.deleteFavorite(willDeleteFavorite,bookId,userId);
	        }
		}
		dbAdapter.close();
	}
	
	public void deleteUnusedFavoriteList(int bookId, int userId){
		// Wraps one DBAdapter call, which decides which favorites of the book and user count as
		// unused.
		dbAdapter.open();
		dbAdapter.deleteUnusedFavorites(bookId, userId);
		dbAdapter.close();
	}
	
	public SparseArray<FavoriteInfo> getAllFavorateList(int bookId, int userId){
		// Returns the adapter's favorites keyed by page number. This is the same lookup that
		// syncFavoriteListFromServer reconciles against.
		SparseArray<FavoriteInfo> list;
		dbAdapter.open();
		list = dbAdapter.getAllFavorites(bookId, userId);
		dbAdapter.close();
		return list;
	}
	
	public List<FavoriteInfo> getShowingFavorateList(int bookId, int userId){
		// Unlike getAllFavorateList, this returns a List, filtered by the adapter's
		// getShowingFavorites query.
		List<FavoriteInfo> list;
		dbAdapter.open();
		list = dbAdapter.getShowingFavorites(bookId, userId);
		dbAdapter.close();
		return list;
	}
}
