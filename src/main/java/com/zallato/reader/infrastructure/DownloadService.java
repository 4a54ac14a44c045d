/*
 * Streams book archives from ContentService into the book directory as <id>.zip on background
 * threads and reports progress to the caller's Handler as HandlerCommand messages. A single
 * volatile downloadingBookId is the control channel: each download thread sets it to its own id on
 * start, pause() sets it to -1, and every loop pass re-reads it, so starting another book or
 * pausing stops the running thread at its next buffer. continueDownload resumes by requesting data
 * from the current file length and writing at that offset. deleteDownload stops an active download
 * and then removes the archive, the extracted folder and the .xml file for that id.
 */
package com.zallato.reader.infrastructure;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.zallato.reader.infrastructure.service.ContentService;
import com.zallato.reader.infrastructure.service.ServiceException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;

import org.apache.http.conn.BasicManagedEntity;

public class DownloadService {
	/**
	 * Minimum milliseconds between progress messages, so the Handler gets at most about one update
	 * per second.
	 */
	private static final long REFRESH_GAP = 1000;

	/**
	 * Static and shared by every download thread, so the throttle is applied across all books
	 * rather than per book.
	 */
	static long lastUpdatedTime = 0;
	/**
	 * -1 means no download should keep running; any other value is the one book allowed to keep
	 * writing, and volatile makes a change from another thread visible to a running loop.
	 */
	private static volatile int downloadingBookId = -1;

	public static void downloadBook(final int bookID, final Handler mHandler, final String accountId) 
	{
		Thread thread = new Thread(new Runnable()
		{
			public void run() {
				InputStream is = null;
				OutputStream os = null;
				try{
					// Claiming the id first makes any other running download see a different id
					// and stop at its next read.
					setDownloadingBookId(bookID);
					// Offset 0 requests the whole archive, and the FileOutputStream below replaces
					// any earlier partial file.
					BasicManagedEntity httpConn = ContentService.downloadContent(DeviceInfo.getDeviceId(), "book", String.valueOf(bookID), "product", 0, accountId);
					is = httpConn.getContent();
					String fileName = App.getBookDirctory()+ bookID + ".zip";
					os = new FileOutputStream(fileName);
					byte[] buffer = new byte[1024];
					int length = 0;
					long hasRead= 0;
					// DOWNLOAD_BEGIN is sent only after the connection and output file are open,
					// with the book id in its data Bundle.
					Message message = mHandler.obtainMessage(HandlerCommand.DOWNLOAD_BEGIN);
					Bundle extraB = new Bundle();
					extraB.putInt("bookId", bookID);
					message.setData(extraB);
					mHandler.sendMessage(message);
					boolean isPause = false;
					// data is reused across passes, so each progress message gets its own copy and
					// later puts cannot change a message already queued.
					Bundle data  = new Bundle();
					// The loop ends at end of stream or when pause() has set the id to -1; in the
					// latter case neither a pause nor a completion message is sent.
					while ((length = is.read(buffer)) != -1 && getDownloadingBookId() != -1) {
						data.putInt("bookId", bookID);
						// If a different book id now holds the slot, this thread reports
						// DOWNLOAD_PAUSE with its own id and stops, leaving the partial file for
						// continueDownload.
						if(!whetherPauseDownload(bookID)){
							os.write(buffer, 0 ,length);
							hasRead = hasRead+ length;
							// Example: with the last update at 5000 ms, chunks arriving at 5600
							// and 6000 send nothing and the one at 6001 sends downloadedSize, so
							// the last bytes may never be reported before completion.
							if(System.currentTimeMillis() - lastUpdatedTime > REFRESH_GAP){
								data.putLong("downloadedSize", hasRead);
								message = mHandler.obtainMessage(HandlerCommand.DOWNLOAD_PROGRESS_CHANGED);
								message.setData(new Bundle(data));
								mHandler.sendMessage(message);
								lastUpdatedTime = System.currentTimeMillis();
							}
						}else{
							isPause = true;
							Message pauseMessage = mHandler.obtainMessage(HandlerCommand.DOWNLOAD_PAUSE);
							pauseMessage.setData(data);
							mHandler.sendMessage(pauseMessage);
							break;
						}
							
					}
					if(!isPause && getDownloadingBookId() != -1){
						// Completion carries the book id as the Message obj rather than in a
						// Bundle.
						Message successMessage = mHandler.obtainMessage(HandlerCommand.DOWNLOAD_COMPLETE, bookID);
						mHandler.sendMessage(successMessage);
					}
				}catch(ServiceException e){
					// ServiceException and IOException both map to SERVER_CONNECT_EXCEPTION and
					// anything else to UNKNOWN_EXCEPTION; none of these messages carries the book
					// id.
					e.printStackTrace();
					Message errorMessage = mHandler.obtainMessage(HandlerCommand.SERVER_CONNECT_EXCEPTION);
					mHandler.sendMessage(errorMessage);
				}catch(IOException e){
					e.printStackTrace();
					Message errorMessage = mHandler.obtainMessage(HandlerCommand.SERVER_CONNECT_EXCEPTION);
					mHandler.sendMessage(errorMessage);
				}catch (Exception e) {
					e.printStackTrace();
					Message msg = mHandler.obtainMessage(HandlerCommand.UNKNOWN_EXCEPTION);
					mHandler.sendMessage(msg);
				}finally {
					// Closing in finally releases the file on pause, failure or completion;
					// whatever was written stays on disk.
					try {
						if(is != null){
							is.close();
						}
						if (os != null) {
							os.close();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		});
		thread.start();
	}
	
	/**
	 * True whenever the shared id no longer equals this book, including -1; the loop tests -1
	 * first, so here it catches a different book taking over.
	 */
	protected static boolean whetherPauseDownload(int bookID) {
		if(getDownloadingBookId() == bookID){
			return false;
		}else {
			return true;
		}
		
	}

	/**
	 * Resumes from the existing archive's size: a 40960-byte partial file makes the request start
	 * at offset 40960, writing begins there, and downloadedSize counts from 40960 so it reports
	 * the file's total size so far.
	 */
	public static void continueDownload(final int bookID, final Handler mHandler, final int hasDownload, final String accountId) {
		Thread thread = new Thread(new Runnable() {
			
			@Override
			public void run() {
				InputStream is = null;
				RandomAccessFile raf = null;
				try{
					setDownloadingBookId(bookID);
					String fileName = App.getBookDirctory() + bookID + ".zip";
					File file = new File(fileName);
					long offset = 0;
					// A missing file leaves offset 0, so this also serves as a fresh download.
					if(file.exists()){
						offset = file.length();
					}
					// Mode "rw" creates the file when absent and keeps existing bytes, unlike the
					// FileOutputStream used by downloadBook.
					raf = new RandomAccessFile(file, "rw");
					byte[] buffer = new byte[1024];
					long hasRead= offset;
					raf.seek(offset);
					is = ContentService.downloadContent(
							DeviceInfo.getDeviceId(), "book",
							String.valueOf(bookID), "product", offset, accountId).getContent();
					int length = 0;
					boolean isPause = false;
					Bundle data  = new Bundle();
					// Same stop, pause and throttle rules as downloadBook, but no DOWNLOAD_BEGIN
					// is sent when resuming.
					while ((length = is.read(buffer) ) != -1 && getDownloadingBookId() != -1) {
						data.putInt("bookId", bookID);
						if(!whetherPauseDownload(bookID)){
							raf.write(buffer, 0 ,length);
							hasRead = hasRead + length;
							if(System.currentTimeMillis() - lastUpdatedTime >REFRESH_GAP){
								data.putLong("downloadedSize", hasRead);
								Message message = mHandler.obtainMessage(HandlerCommand.DOWNLOAD_PROGRESS_CHANGED);
								message.setData(new Bundle(data));
								mHandler.sendMessage(message);
								lastUpdatedTime = System.currentTimeMillis();
							}
						}else{
							isPause = true;
							Message pauseMessage = mHandler.obtainMessage(HandlerCommand.DOWNLOAD_PAUSE);
							pauseMessage.setData(data);
							mHandler.sendMessage(pauseMessage);
							break;
						}
					}
					if(!isPause && getDownloadingBookId() != -1){
						Message successMessage = mHandler.obtainMessage(HandlerCommand.DOWNLOAD_COMPLETE, bookID);
						mHandler.sendMessage(successMessage);
					}
				}catch(ServiceException e){
					e.printStackTrace();
					Message errorMessage = mHandler.obtainMessage(HandlerCommand.SERVER_CONNECT_EXCEPTION);
					mHandler.sendMessage(errorMessage);
				}catch(IOException e){
					e.printStackTrace();
					Message errorMessage = mHandler.obtainMessage(HandlerCommand.SERVER_CONNECT_EXCEPTION);
					mHandler.sendMessage(errorMessage);
				}catch(Exception e){
					e.printStackTrace();
					Message msg = mHandler.obtainMessage(HandlerCommand.UNKNOWN_EXCEPTION);
					mHandler.sendMessage(msg);
				} finally {
					try {
						if(is != null){
							is.close();
						}
						if (raf != null) {
								raf.close();
						}
					} catch (IOException e) {
						e.printStackTrace();
					} 
				}
			}
		});
		thread.start();
	
	}

	/**
	 * Runs on its own thread; only a DOWNLOADING state calls pause(), which stops whichever book
	 * currently holds the shared id.
	 */
	public static void deleteDownload(final int bookID, final Handler mHandler, final int downloadState) {
		
			Thread thread = new Thread(new Runnable() {
				
				@Override
				public void run() {
					if(downloadState == DownloadState.DOWNLOADING){
						pause();
					}
					String path = null;
					// Unzipped books are a folder named by the id; any other state removes the
					// .zip and any part-extracted folder, and the .xml beside it is always removed.
					if(downloadState == DownloadState.UNZIPPED ){
						path = App.getBookDirctory() + bookID;
					}else{
						path = App.getBookDirctory() + bookID + ".zip";
					}
					File file = new File(path);
					// The archive path is a plain file and is deleted directly; the unzipped path
					// is a folder and goes through delFolder.
					if (file.isFile()) {
						file.delete();
					} else {
						delFolder(path);
					}
					// On a missing folder delAllFile returns at once and File.delete just returns
					// false, so this second pass is harmless when nothing was extracted or the
					// folder is already gone.
					delFolder(App.getBookDirctory() + bookID);
					File tempFile = new File(App.getBookDirctory() + bookID + ".xml");
					if (tempFile.exists())
						tempFile.delete();
				}
			});
			thread.start();
	}
	/**
	 * Stops any running download at its next read without a DOWNLOAD_PAUSE message, since the loop
	 * exits on -1 before reaching the pause branch.
	 */
	public static void pause(){
		setDownloadingBookId(-1);
	}
	/**
	 * Empties the folder before deleting it because File.delete removes only empty directories; a
	 * plain-file path is deleted too, since delAllFile skips it, and errors are printed, not
	 * thrown.
	 */
	static void delFolder(String folderPath) {
		try {
			delAllFile(folderPath); // del all file under the file folder
			String filePath = folderPath;
			filePath = filePath.toString();
			File myFilePath = new File(filePath);
			myFilePath.delete(); // del the empty file folder

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	
	 /**
     * delete all content of the folder
     * 
     * @param path
     */
	static boolean delAllFile(String path) {
		// Returns true only when at least one subfolder was found; plain files deleted at this
		// level do not set it.
		boolean flag = false;
		File file = new File(path);
		if (!file.exists()) {
			return flag;
		}
		if (!file.isDirectory()) {
			return flag;
		}
		String[] tempList = file.list();
		File temp = null;
		for (int i = 0; i < tempList.length; i++) {
			if (path.endsWith(File.separator)) {
				temp = new File(path + tempList[i]);
			} else {
				temp = new File(path + File.separator + tempList[i]);
			}
			if (temp.isFile()) {
				temp.delete();
			}
			if (temp.isDirectory()) {
				// Each subfolder is emptied by this call, then delFolder empties it again, now
				// finding nothing, and removes the folder itself.
				delAllFile(path + "/" + tempList[i]); // delete the files and
														// folder under the file
														// folder
				delFolder(path + "/" + tempList[i]); // then delete the empty
														// folder
				flag = true;
			}
		}
		return flag;
	}

	public static int getDownloadingBookId() {
		return downloadingBookId;
	}

	public static void setDownloadingBookId(int downloadingBookId) {
		DownloadService.downloadingBookId = downloadingBookId;
	}
	

}
