/*
 * Runs the app's service classes against the store server that TestServer starts once per JVM, so
 * accounts and grants made by one test stay for the others. Each test that needs an account
 * registers one under a name made unique with System.nanoTime, keeping the tests independent of
 * their order and of earlier runs. The download test writes a partial zip, resumes it through
 * DownloadService on a HandlerThread, unzips it and compares the result, after calcPlain, with the
 * server's book file; handler messages reach the test thread through a queue read by next().
 */
package com.zallato.reader.infrastructure.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.zallato.reader.TestServer;
import com.zallato.reader.infrastructure.App;
import com.zallato.reader.infrastructure.DownloadService;
import com.zallato.reader.infrastructure.HandlerCommand;
import com.zallato.reader.infrastructure.UnZipUtil;
import com.zallato.reader.infrastructure.crypto.NativeAgent;
import com.zallato.reader.infrastructure.service.responses.ProductListServiceResponse;
import com.zallato.reader.infrastructure.service.responses.RegisterServiceResponse;
import com.zallato.reader.model.library.core.FavoriteInfo;
import com.zallato.reader.model.library.core.Section;

import org.apache.http.conn.BasicManagedEntity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** The app's service classes against the store server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class StoreServiceTest {
	/**
	 * Device id sent with every request in these tests.
	 */
	private static final String DEVICE = "test-device";

	@Before
	public void setUp() throws Exception {
		// Starts the server on the first test only; later calls return the running one.
		TestServer.get();
	}

	/**
	 * Registers with a fixed password and a derived email, fails the test unless errorCode is "0",
	 * and returns the new account id as a string.
	 */
	private static String register(String name) throws Exception {
		RegisterServiceResponse r = ContentService.registerUser(DEVICE, name, "secret1", name + "@example.com");
		assertEquals("0", r.getErrorCode());
		return r.getAccountID();
	}

	@Test
	public void accountsLogInOnlyWithTheirPasswordAndKeepTheirNickname() throws Exception {
		String name = "ann" + System.nanoTime();
		String id = register(name);
		assertEquals(id, ContentService.login(DEVICE, name, "secret1").getAccount().getAccount_id());
		// A wrong password gives errorCode "2007" instead of an account.
		assertEquals("2007", ContentService.login(DEVICE, name, "wrong1").getErrorCode());
		// The same name is refused with "2010" even under another email.
		assertEquals("2010", ContentService.registerUser(DEVICE, name, "secret1", "x" + name + "@example.com").getErrorCode());
	}

	@Test
	public void storeHomeProductAndSearch() throws Exception {
		List<String> types = new ArrayList<>();
		for (Section s : ContentService.getStoreHome(DEVICE, App.getStoreMasterCatalogID()).getSectionList()) {
			types.add(s.getType());
		}
		// Comparing with a list also checks the sections' order, st1 to st4.
		assertEquals(List.of("st1", "st2", "st3", "st4"), types);
		assertEquals("4.99", ContentService.getProduct(DEVICE, 104).getPrice());
		// The last two arguments limit the reply to one product; total still reports both matches.
		ProductListServiceResponse page = (ProductListServiceResponse) ContentService.searchProduct(DEVICE, "olsen", "0", 1, 1);
		assertEquals(2, page.getTotal());
		assertEquals(1, page.getProductList().size());
	}

	@Test
	public void bookDownloadResumesWithRangeAndUnzipsToTheBookXml() throws Exception {
		int bookId = 101;
		// The partial file goes where the resumed download and the unzip look for it: the book
		// directory, then the id and .zip.
		File zip = new File(App.getBookDirctory() + bookId + ".zip");
		// the first 100 bytes, then the connection is dropped
		BasicManagedEntity entity = ContentService.downloadContent(DEVICE, "book", "101", "product", 0, null);
		byte[] head = new byte[100];
		try (InputStream in = entity.getContent(); FileOutputStream out = new FileOutputStream(zip)) {
			int n = 0;
			// read may return fewer bytes than asked, so the loop keeps reading until all 100 are
			// in.
			while (n < head.length) {
				n += in.read(head, n, head.length - n);
			}
			out.write(head);
		}
		// Releases the dropped response's connection before the resumed request is made.
		entity.consumeContent();

		// The handler runs on its own thread and only forwards message codes into this queue, so
		// the test thread can wait on them with a timeout.
		BlockingQueue<Integer> events = new LinkedBlockingQueue<>();
		HandlerThread thread = new HandlerThread("download");
		thread.start();
		Handler handler = new Handler(thread.getLooper()) {
			@Override
			public void handleMessage(Message msg) {
				events.add(msg.what);
			}
		};
		DownloadService.setDownloadingBookId(bookId);
		// The 100 is the length already on disk, so the request resumes from byte 100 rather than
		// from the start.
		DownloadService.continueDownload(bookId, handler, 100, null);
		assertEquals(HandlerCommand.DOWNLOAD_COMPLETE, next(events, HandlerCommand.DOWNLOAD_COMPLETE));
		// The unzip reports on the same handler, so the same queue is read for its completion.
		UnZipUtil.unZipBook(bookId, handler);
		assertEquals(HandlerCommand.UNZIP_COMPLETE, next(events, HandlerCommand.UNZIP_COMPLETE));

		File qpsd = new File(App.getBookDirctory() + bookId + "/content.qpsd");
		// Plain bytes from calcPlain must equal the server's content.xml exactly, byte for byte.
		byte[] xml = Files.readAllBytes(new File("stubs/server/data/books/1/content.xml").toPath());
		try (InputStream in = new FileInputStream(qpsd)) {
			assertArrayEquals(xml, NativeAgent.calcPlain(in));
		}
		// Ends the handler thread's looper so the thread does not outlive the test.
		thread.quit();
	}

	/** Waits for the wanted message; an error message fails the test. */
	private static int next(BlockingQueue<Integer> events, int wanted) throws Exception {
		// Codes other than the wanted one, such as progress, are skipped; a null after 30 seconds
		// or any negative code fails the test at once.
		while (true) {
			Integer what = events.poll(30, TimeUnit.SECONDS);
			if (what == null || what < 0) {
				fail("no " + wanted + ", got " + what);
			}
			if (what == wanted) {
				return what;
			}
		}
	}

	@Test
	public void paidBookIsRefusedUntilOwned() throws Exception {
		String id = register("bob" + System.nanoTime());
		try {
			// Book 104 has a price (4.99 above), so without a grant the reply is not a stream and
			// a ServiceException is thrown.
			ContentService.downloadContent(DEVICE, "book", "104", "product", 0, id);
			fail("a paid book downloaded");
		} catch (ServiceException e) {
			assertEquals(ServiceException.RETURN_IS_NOT_STREAM, e.getErrorCode());
		}
		// After the grant the same request returns a body, consumed at once to free the
		// connection.
		TestServer.get().grant(id, "104");
		ContentService.downloadContent(DEVICE, "book", "104", "product", 0, id).consumeContent();
	}

	@Test
	public void favouritesAndProgressAreKeptPerAccount() throws Exception {
		// CommunicationService takes the account id as an int, so the registered string is parsed.
		int account = Integer.parseInt(register("cy" + System.nanoTime()));
		FavoriteInfo mark = new FavoriteInfo();
		mark.setPageNumber(3);
		mark.setDescription("page three");
		mark.setActionType(1);
		assertEquals("0", CommunicationService.syncFavorite(DEVICE, account, 101, Collections.singletonList(mark)).getErrorCode());
		List<FavoriteInfo> marks = CommunicationService.getFavoriteList(DEVICE, account, 101).getInfoList();
		assertEquals(1, marks.size());
		assertEquals(3, marks.get(0).getPageNumber());

		// A new account starts with no progress for book 101, so the later read of 4 cannot come
		// from another test's data.
		assertTrue(CommunicationService.getReadingProgress(DEVICE, account, 101).getReadingProgressList().isEmpty());
		assertEquals("0", CommunicationService.uploadReadingProgress(DEVICE, account, 101, 4).getErrorCode());
		assertEquals(4, CommunicationService.getReadingProgress(DEVICE, account, 101).getReadingProgressList().get(0).getPageNumber());
	}
}
