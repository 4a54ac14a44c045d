/*
 * Extracts a book's downloaded ".zip" archive on a background thread into a folder named after the
 * book id, then deletes the archive. upZip walks the entries and checks with isInsideDirectory
 * that each canonical target stays under the destination before writing it. It recurses into any
 * entry ending in ".webzip", extracting that archive into a folder of the same name beside it.
 * Progress reaches the caller's Handler as messages carrying the book id: an entry total when each
 * archive opens, a running count after each entry, then a completion or error message.
 */
package com.zallato.reader.infrastructure;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipFile;

import org.apache.tools.zip.ZipEntry;

public class UnZipUtil {

    /**
     * Chunk size in bytes for copying each entry to disk; progress is counted in entries, not
     * bytes.
     */
    private static final int BUFFER_SIZE = 1024;

    /**
     * Extract the book which type is ".zip"
     * 
     * @param bookId
     * @param handler
     */
    public static void unZipBook(final int bookId, final Handler handler) {
        // The whole extraction runs on a new thread, so unZipBook returns at once and results
        // reach the caller only through the handler, which Android runs on the thread that owns
        // that Handler.
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                // The archive sits at the book directory plus the id plus ".zip" and is extracted
                // into the same path without the suffix; pre is 0 because nothing has been
                // reported yet.
                UnZipUtil.upZip(bookId,
                        App.getBookDirctory() + bookId, ".zip", handler, 0L);
            }
        });
        t.start();
    }

    /**
     * Extracts an archive into a folder of the same name, including nested
     * ".webzip" archives, and reports progress through the handler.
     * 
     * @param bookId
     * @param fzippath
     *            zip file full path without the file tail.
     * @param type
     * @param handler
     * @param pre
     *            progress already reported before this archive.
     * @return The number of files are extracted.
     */
    private static long upZip(int bookId, String fzippath, String type,
            Handler handler, long pre) {
        long globleZipSize = 0;
        // For example, fzippath ".../42" with type ".zip" opens ".../42.zip" and extracts into
        // ".../42".
        String fzip = fzippath + type;
        // Define the destination
        File desDir = new File(fzippath);
        if (!desDir.exists()) {
            // mkdir creates only the last level; for a nested archive the parent already exists,
            // because the ".webzip" file itself was just written there.
            desDir.mkdir();
        }

        org.apache.tools.zip.ZipFile zipFile = null;
        try {
            File fileZip = new File(fzip);
            if (handler != null) {
                //Get the file size
                ZipFile zf = new ZipFile(fzip);
                long zipEntries = zf.size();
                zf.close();
                
                //Set book size
                Bundle bookBundle = new Bundle();
                bookBundle.putLong("zipSize", zipEntries);
                Message msg = handler.obtainMessage(HandlerCommand.UNZIPPING, bookId);
                msg.setData(bookBundle);
                handler.sendMessage(msg);
            }

            zipFile = new org.apache.tools.zip.ZipFile(
                    fzip);
            for (Enumeration<ZipEntry> en = zipFile.getEntries(); en.hasMoreElements();) {
                byte[] buffer = new byte[BUFFER_SIZE];
                // Open zip entry
                ZipEntry entry = en.nextElement();
                // Backslash separators become forward slashes, so an entry named img\a.png lands
                // in img/a.png under desDir.
                String folderPath = entry.getName().replaceAll("\\\\", "/");

                File desFile = new File(desDir, folderPath);
                // Canonical paths resolve ".." segments, so an entry such as "../x" resolves
                // outside desDir and the whole extraction stops with an IOException before
                // anything is written for it.
                if (!isInsideDirectory(desDir, desFile)) {
                    throw new IOException("Entry is outside of the target dir: "
                            + entry.getName());
                }

                // Directory entries write nothing here; their folders come from mkdirs on the
                // parent of later file entries, yet they still count as one progress step below.
                if (!entry.isDirectory()) {
                    File fileParentDir = desFile.getParentFile();
                    if (fileParentDir != null) {
                        if (!fileParentDir.exists()) {
                            fileParentDir.mkdirs();
                        }
                    }

                    InputStream in = zipFile.getInputStream(entry);
                    FileOutputStream out = new FileOutputStream(desFile);
                    int bt = 0;
                    // read returns -1 at the end of the entry, which ends the loop; a zero return
                    // would end it too.
                    while ((bt = in.read(buffer)) > 0) {
                        out.write(buffer, 0, bt);
                    }

                    // Close zip entry
                    out.close();
                    in.close();
                }
                // Counts every entry, directories included, so the returned total can exceed the
                // number of files written.
                globleZipSize++;

                // Update book unzip progress
                if (handler != null) {
                    Bundle bookBundle = new Bundle();
                    bookBundle.putString("upZipSize",
                            String.valueOf(globleZipSize + pre));
                    Message msg = handler
                            .obtainMessage(HandlerCommand.UNZIP_CHANGED, bookId);
                    msg.setData(bookBundle);
                    handler.sendMessage(msg);
                }

                // Extract nested web.zip file
                if (folderPath.endsWith(".webzip")) {
                    folderPath = folderPath.substring(0,
                            folderPath.length() - 7);
                    globleZipSize += upZip(bookId, fzippath + "/" + folderPath,
                            ".webzip", handler, globleZipSize);
                    // A nested archive that failed is kept; the book then stops as damaged.
                    if (new File(fzippath + "/" + folderPath + ".webzip").exists()) {
                        throw new IOException("Damaged archive: " + folderPath + ".webzip");
                    }
                }
            }

            // Set unzip complete status when reaching the top
            if (".zip".equals(type) && fzippath.endsWith("" + bookId) && handler != null) {
            	Message msg = handler.obtainMessage(HandlerCommand.UNZIP_COMPLETE, bookId);
            	handler.sendMessage(msg);
            }   
            // Reached only when no exception was thrown, so on failure the archive stays on disk.
            fileZip.delete();
        } catch (IOException e) {
            e.printStackTrace();
            if(handler != null){
            	Message msg = handler.obtainMessage(HandlerCommand.ZIP_IO_EXCEPTION, bookId);
            	handler.sendMessage(msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if(handler != null){
            	Message msg = handler.obtainMessage(HandlerCommand.ZIP_DAMAGED_EXCEPTION, bookId);
            	handler.sendMessage(msg);
            }
        } finally {
            // Closes the archive on every path, failures included.
            org.apache.tools.zip.ZipFile.closeQuietly(zipFile);
        }

        return globleZipSize;
    }

    /**
     * Appending the separator stops a sibling such as "/books/420" from matching the base
     * "/books/42"; the base itself also counts as inside.
     */
    private static boolean isInsideDirectory(File baseDir, File target)
            throws IOException {
        String basePath = baseDir.getCanonicalPath();
        String targetPath = target.getCanonicalPath();
        return targetPath.equals(basePath)
                || targetPath.startsWith(basePath + File.separator);
    }

}
