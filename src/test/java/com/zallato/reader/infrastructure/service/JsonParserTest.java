/*
 * Feeds literal JSON replies to JsonParser.parse, which maps them onto the given response class
 * and returns a base type that the caller casts, then reads them back through the model getters.
 * The request tests turn request objects into JSON with a plain Gson and read it back as a
 * JsonObject to see which keys are present. Bad input is expected to end in a ServiceException
 * carrying an error code.
 */
package com.zallato.reader.infrastructure.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.zallato.reader.infrastructure.service.requests.ChangePasswordServiceRequest;
import com.zallato.reader.infrastructure.service.requests.DownloadServiceRequest;
import com.zallato.reader.infrastructure.service.responses.LoginServiceResponse;
import com.zallato.reader.infrastructure.service.responses.ProductListServiceResponse;
import com.zallato.reader.infrastructure.service.responses.ProductServiceResponse;
import com.zallato.reader.infrastructure.service.responses.ReadingProgressServiceResponse;
import com.zallato.reader.infrastructure.service.responses.StoreHomeResponse;
import com.zallato.reader.model.User;
import com.zallato.reader.model.library.core.Book;
import com.zallato.reader.model.library.core.Element;
import com.zallato.reader.model.library.core.Product;
import com.zallato.reader.model.library.core.Section;

import org.junit.Test;

/** Replies as the screens read them, and request bodies as the server gets them. */
public class JsonParserTest {

	@Test
	public void storeHomeAndProductListMapOntoModels() throws Exception {
		// Values arrive in mixed forms: sectionId is a quoted string parsed by the caller,
		// referenceTargetId a bare number.
		StoreHomeResponse home = (StoreHomeResponse) JsonParser.parse("{\"errorCode\":\"0\",\"sectionList\":[{"
				+ "\"sectionId\":\"4\",\"name\":\"New\",\"type\":\"st2\",\"defaultShowNumber\":3,\"totalElementCount\":8,"
				+ "\"elementList\":[{\"type\":\"book\",\"referenceTargetId\":12,\"name\":\"B\",\"source\":\"product\","
				+ "\"sourceType\":\"thumbnail\",\"bookTitle\":\"T\"}]}]}", StoreHomeResponse.class);
		Section section = home.getSectionList().get(0);
		assertEquals("st2", section.getType());
		assertEquals(4, Integer.parseInt(section.getSectionId()));
		// defaultShowNumber 3 is below totalElementCount 8, a section holding more elements than
		// it first shows.
		assertTrue(section.getDefaultShowNumber() < section.getTotalElementCount());
		Element element = section.getElementList().get(0);
		assertEquals(12, element.getReferenceTargetId());
		assertEquals("thumbnail", element.getSourceType());

		// Quoted numbers such as productID and downloadSize stay strings in Product, while total
		// and free map onto an int and a boolean.
		ProductListServiceResponse list = (ProductListServiceResponse) JsonParser.parse("{\"errorCode\":\"0\",\"total\":41,"
				+ "\"productList\":[{\"productID\":\"12\",\"title\":\"T\",\"downloadSize\":\"2048\",\"price\":\"0\",\"free\":true}]}",
				ProductListServiceResponse.class);
		Product product = list.getProductList().get(0);
		assertEquals(41, list.getTotal());
		assertEquals("12", product.getProductID());
		assertEquals("2048", product.getDownloadSize());
		assertTrue(product.isFree());
	}

	@Test
	public void productDescriptionLoginAndLogout() throws Exception {
		// ProductServiceResponse inherits description from the base: Gson must not see it twice.
		ProductServiceResponse product = (ProductServiceResponse) JsonParser.parse("{\"errorCode\":\"0\",\"productID\":\"12\","
				+ "\"description\":\"About the book\",\"modifiedTime\":\"2024-05-01 10:00:00\",\"price\":\"9\"}",
				ProductServiceResponse.class);
		assertEquals("About the book", product.getDescription());
		// modifiedTime is kept whole; splitting on the space leaves the date part.
		assertEquals("2024-05-01", product.getModifiedTime().split(" ")[0]);

		LoginServiceResponse login = (LoginServiceResponse) JsonParser.parse("{\"errorCode\":\"0\",\"account\":"
				+ "{\"account_id\":\"5\",\"username\":\"ann\",\"email\":\"ann@example.com\",\"level\":2}}",
				LoginServiceResponse.class);
		User account = login.getAccount();
		// The getter keeps the reply's account_id name and returns a string, while level maps onto
		// an int.
		assertEquals("5", account.getAccount_id());
		assertEquals("ann", account.getUsername());
		assertEquals(2, account.getLevel());

		// The id is set first so that the null read after clear() is shown to come from clear();
		// the shared User is left cleared for later tests.
		User.getInstance().setAccount_id("5");
		User.getInstance().clear();
		assertNull(User.getInstance().getAccount_id());
	}

	@Test
	public void missingFieldsAndBadJson() throws Exception {
		// An empty object still gives an empty errorCode and an empty, not null, progress list, so
		// callers can compare and iterate without null checks.
		ReadingProgressServiceResponse progress = (ReadingProgressServiceResponse) JsonParser.parse("{}",
				ReadingProgressServiceResponse.class);
		assertEquals("", progress.getErrorCode());
		assertEquals(0, progress.getReadingProgressList().size());
		// An explicit null errorCode also reads as the empty string.
		assertEquals("", JsonParser.parse("{\"errorCode\":null}", LoginServiceResponse.class).getErrorCode());
		try {
			// A body that is not JSON, such as an HTML error page, makes parse throw
			// ServiceException with XML_PARSING_ERROR rather than return an object.
			JsonParser.parse("<html>502</html>", LoginServiceResponse.class);
			fail();
		} catch (ServiceException e) {
			assertEquals(ServiceException.XML_PARSING_ERROR, e.getErrorCode());
		}
		Book book = new Book();
		// The three size strings of a new Book all parse as integers, summing to 0, so
		// Integer.parseInt does not throw on a fresh book.
		assertEquals(0, Integer.parseInt(book.getDownloadedSize()) + Integer.parseInt(book.getZipSize())
				+ Integer.parseInt(book.getHasZipSize()));
	}

	@Test
	public void requestSubclassesSerialiseWithEnvelope() {
		DownloadServiceRequest download = new DownloadServiceRequest();
		download.setDeviceID("dev");
		download.setType("thumbnail");
		download.setId("12");
		download.setSource("product");
		JsonObject json = new Gson().fromJson(new Gson().toJson(download), JsonObject.class);
		assertEquals("thumbnail", json.get("type").getAsString());
		assertEquals("dev", json.get("deviceID").getAsString());
		// appplatform comes from the request's base class and holds "android" without being set.
		assertEquals("android", json.get("appplatform").getAsString());
		// An unset field is left out, since Gson skips null fields by default.
		assertFalse(json.has("accountId"));

		ChangePasswordServiceRequest change = new ChangePasswordServiceRequest();
		change.setAccountId("5");
		change.setNickname("ann2");
		json = new Gson().fromJson(new Gson().toJson(change), JsonObject.class);
		assertEquals("ann2", json.get("nickname").getAsString());
		// newPassword, left null, is omitted, so the change request carries only what was set.
		assertFalse(json.has("newPassword"));
	}
}
