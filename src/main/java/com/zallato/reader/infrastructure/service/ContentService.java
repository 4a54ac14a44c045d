/*
 * Turns the screens' store, account and download calls into posts. Each public method builds a
 * fresh request object, copies its arguments and the caller's device id onto it, and hands it to
 * ServiceCallUtil with the endpoint URL. JSON calls also pass the response class to build, and the
 * method casts the result to that class. The class has no fields and each call makes its own
 * request, so calls share no state. Downloads return the streamed entity instead, and every method
 * declares ServiceException for the caller to handle.
 */
package com.zallato.reader.infrastructure.service;

import com.zallato.reader.infrastructure.service.requests.CatalogServiceRequest;
import com.zallato.reader.infrastructure.service.requests.ChangePasswordServiceRequest;
import com.zallato.reader.infrastructure.service.requests.CloudBookServiceRequest;
import com.zallato.reader.infrastructure.service.requests.DownloadServiceRequest;
import com.zallato.reader.infrastructure.service.requests.LogonServiceRequest;
import com.zallato.reader.infrastructure.service.requests.PasswordServiceRequest;
import com.zallato.reader.infrastructure.service.requests.ProductListServiceRequest;
import com.zallato.reader.infrastructure.service.requests.ProductServiceRequest;
import com.zallato.reader.infrastructure.service.requests.RegisterUserServiceRequest;
import com.zallato.reader.infrastructure.service.requests.SearchServiceRequest;
import com.zallato.reader.infrastructure.service.requests.SectionContentRequest;
import com.zallato.reader.infrastructure.service.requests.StoreGroupRequest;
import com.zallato.reader.infrastructure.service.requests.StoreHomeRequest;
import com.zallato.reader.infrastructure.service.responses.CatalogServiceResponse;
import com.zallato.reader.infrastructure.service.responses.CloudBookServiceResponse;
import com.zallato.reader.infrastructure.service.responses.ForgotPasswordServiceResponse;
import com.zallato.reader.infrastructure.service.responses.LoginServiceResponse;
import com.zallato.reader.infrastructure.service.responses.ProductListServiceResponse;
import com.zallato.reader.infrastructure.service.responses.ProductServiceResponse;
import com.zallato.reader.infrastructure.service.responses.RegisterServiceResponse;
import com.zallato.reader.infrastructure.service.responses.ResetPasswordServiceResponse;
import com.zallato.reader.infrastructure.service.responses.SectionContentResponse;
import com.zallato.reader.infrastructure.service.responses.StoreGroupResponse;
import com.zallato.reader.infrastructure.service.responses.StoreHomeResponse;

import org.apache.http.conn.BasicManagedEntity;

/**
 * Store, account and download calls of the screens: each fills one request and posts it to its
 * ServiceCallUtil URL. start/end are a 1-based inclusive window.
 */
public final class ContentService {
	/**
	 * Private so this holder of static calls is never instantiated.
	 */
	private ContentService() {}

	/**
	 * Streams a book zip (type "book", source "product") or an image, from byte startPos on.
	 */
	public static BasicManagedEntity downloadContent(String deviceId, String type, String id, String source,
			long startPos, String accountId) throws ServiceException {
		// A new request per call, so two downloads running at once never overwrite each other's
		// fields.
		DownloadServiceRequest request = new DownloadServiceRequest();
		request.setDeviceID(deviceId);
		request.setType(type);
		request.setId(id);
		request.setSource(source);
		// Copied as given; image downloads may pass null here.
		request.setAccountId(accountId);
		// startPos travels beside the request body rather than in it; for example startPos 4096
		// asks for the content from byte 4096 on, skipping what is already held.
		return ServiceCallUtil.downloadContent(ServiceCallUtil.downloadContentUrl, request, startPos);
	}

	public static BasicManagedEntity downloadContent(String deviceId, String type, String id, String source,
			String accountId) throws ServiceException {
		// Delegates with startPos 0, so the whole item is fetched from its first byte.
		return downloadContent(deviceId, type, id, source, 0, accountId);
	}

	public static CatalogServiceResponse getCatalogList(String deviceId, String catalogId, boolean productRef,
			boolean familyRef) throws ServiceException {
		CatalogServiceRequest request = new CatalogServiceRequest();
		request.setDeviceID(deviceId);
		request.setCatalogID(catalogId);
		request.setProductRef(productRef);
		request.setFamilyRef(familyRef);
		// The class argument tells sendRequest which type to build and must match the cast in
		// front of it, or the cast throws ClassCastException.
		return (CatalogServiceResponse) ServiceCallUtil.sendRequest(ServiceCallUtil.getCatalogMapURL, request,
				CatalogServiceResponse.class);
	}

	public static CloudBookServiceResponse getCloudBookList(String deviceId, String accountId) throws ServiceException {
		CloudBookServiceRequest request = new CloudBookServiceRequest();
		request.setDeviceID(deviceId);
		request.setAccountId(accountId);
		return (CloudBookServiceResponse) ServiceCallUtil.sendRequest(ServiceCallUtil.cloudBookListUrl, request,
				CloudBookServiceResponse.class);
	}

	/**
	 * Most-downloaded books of a catalog.
	 */
	public static ProductListServiceResponse getDownloadProductList(String deviceId, String catalogId, int start,
			int end) throws ServiceException {
		// Same request body as getProductList; only the URL differs, so both lists page with the
		// same start and end window.
		return listProducts(ServiceCallUtil.getDownloadProductListURL, deviceId, catalogId, start, end);
	}

	/**
	 * Books of a category.
	 */
	public static ProductListServiceResponse getProductList(String deviceId, String catalogId, int start, int end)
			throws ServiceException {
		return listProducts(ServiceCallUtil.getProductListURL, deviceId, catalogId, start, end);
	}

	/**
	 * Shared by the two product list calls: the catalog or category id goes into the request's id
	 * field, and start and end form a 1-based inclusive window, so start 21, end 40 asks for the
	 * second page of 20 items.
	 */
	private static ProductListServiceResponse listProducts(String url, String deviceId, String catalogId,
			int start, int end) throws ServiceException {
		ProductListServiceRequest request = new ProductListServiceRequest();
		request.setDeviceID(deviceId);
		request.setId(catalogId);
		request.setStart(start);
		request.setEnd(end);
		// Both callers expect ProductListServiceResponse, whose total lets a screen work out how
		// many pages remain, e.g. total 45 with pages of 20 gives three pages.
		return (ProductListServiceResponse) ServiceCallUtil.sendRequest(url, request,
				ProductListServiceResponse.class);
	}

	public static StoreGroupResponse getStoreGroup(String deviceId, int groupId, int start, int end)
			throws ServiceException {
		StoreGroupRequest request = new StoreGroupRequest();
		request.setDeviceID(deviceId);
		request.setGroupId(groupId);
		// The request names its window bookStartIndex and bookEndIndex, but the caller's start and
		// end are passed through unchanged.
		request.setBookStartIndex(start);
		request.setBookEndIndex(end);
		return (StoreGroupResponse) ServiceCallUtil.sendRequest(ServiceCallUtil.getStoreHomeGroupURL, request,
				StoreGroupResponse.class);
	}

	public static SectionContentResponse getSectionContent(String deviceId, int sectionId, int start, int end)
			throws ServiceException {
		SectionContentRequest request = new SectionContentRequest();
		request.setDeviceID(deviceId);
		request.setSectionId(sectionId);
		// Same window again, under element field names; the reply's totalElementCount gives the
		// full size of the section.
		request.setElementStartIndex(start);
		request.setElementEndIndex(end);
		return (SectionContentResponse) ServiceCallUtil.sendRequest(ServiceCallUtil.getSectionContentURL, request,
				SectionContentResponse.class);
	}

	/**
	 * catalogId "0" searches every catalog.
	 */
	public static ProductListServiceResponse searchProduct(String deviceId, String text, String catalogId,
			int start, int end) throws ServiceException {
		SearchServiceRequest request = new SearchServiceRequest();
		request.setDeviceID(deviceId);
		request.setText(text);
		request.setCatalogId(catalogId);
		// Same 1-based inclusive window as listProducts, and the reply type is the one the product
		// lists use, so search results page the same way.
		request.setStart(start);
		request.setEnd(end);
		return (ProductListServiceResponse) ServiceCallUtil.sendRequest(ServiceCallUtil.getSearchProductListUrl,
				request, ProductListServiceResponse.class);
	}

	public static ProductServiceResponse getProduct(String deviceId, int productId) throws ServiceException {
		ProductServiceRequest request = new ProductServiceRequest();
		request.setDeviceID(deviceId);
		request.setProductId(productId);
		return (ProductServiceResponse) ServiceCallUtil.sendRequest(ServiceCallUtil.getProductURL, request,
				ProductServiceResponse.class);
	}

	/**
	 * The request carries the master catalog id of App already, which is what callers pass.
	 */
	public static StoreHomeResponse getStoreHome(String deviceId, String masterCatalogId) throws ServiceException {
		StoreHomeRequest request = new StoreHomeRequest();
		request.setDeviceID(deviceId);
		return (StoreHomeResponse) ServiceCallUtil.sendRequest(ServiceCallUtil.getStoreHomeViewURL, request,
				StoreHomeResponse.class);
	}

	public static LoginServiceResponse login(String deviceId, String username, String password)
			throws ServiceException {
		LogonServiceRequest request = new LogonServiceRequest();
		request.setDeviceID(deviceId);
		request.setUsername(username);
		// Username and password are copied exactly as given; no trimming or checking happens here.
		request.setPassword(password);
		return (LoginServiceResponse) ServiceCallUtil.sendRequest(ServiceCallUtil.logonURL, request,
				LoginServiceResponse.class);
	}

	public static RegisterServiceResponse registerUser(String deviceId, String username, String password,
			String email) throws ServiceException {
		RegisterUserServiceRequest request = new RegisterUserServiceRequest();
		request.setDeviceID(deviceId);
		request.setUsername(username);
		request.setPassword(password);
		request.setEmail(email);
		// The reply is a RegisterServiceResponse, whose accountID holds the new account's id.
		return (RegisterServiceResponse) ServiceCallUtil.sendRequest(ServiceCallUtil.registerServiceUrl, request,
				RegisterServiceResponse.class);
	}

	/**
	 * Changes the nickname and/or the password; null leaves that value as it is.
	 */
	public static RegisterServiceResponse modifyUser(String deviceId, String accountId, String nickname,
			String email, String oldPwd, String newPwd) throws ServiceException {
		// Every argument is copied onto the request as it arrives, so a null nickname or new
		// password reaches the request as null.
		ChangePasswordServiceRequest request = new ChangePasswordServiceRequest();
		request.setDeviceID(deviceId);
		request.setAccountId(accountId);
		request.setNickname(nickname);
		request.setEmail(email);
		request.setOldPassword(oldPwd);
		request.setNewPassword(newPwd);
		// Reuses RegisterServiceResponse as its reply type, the same one registerUser gets, so
		// only the base fields and accountID can be read from it.
		return (RegisterServiceResponse) ServiceCallUtil.sendRequest(ServiceCallUtil.changePasswordServiceUrl,
				request, RegisterServiceResponse.class);
	}

	/**
	 * Asks for a reset code; unitType "0" means unit is a nickname, "1" an e-mail.
	 */
	public static ForgotPasswordServiceResponse forgotPassword(String deviceId, String unit, String unitType)
			throws ServiceException {
		// Only unit and unitType are set here; password and authCode stay null in this request.
		PasswordServiceRequest request = new PasswordServiceRequest();
		request.setDeviceID(deviceId);
		request.setUnit(unit);
		request.setUnitType(unitType);
		return (ForgotPasswordServiceResponse) ServiceCallUtil.sendRequest(ServiceCallUtil.resetpwdreqURL, request,
				ForgotPasswordServiceResponse.class);
	}

	public static ResetPasswordServiceResponse resetPassword(String deviceId, String unit, String unitType,
			String password, String authCode) throws ServiceException {
		// Second step after forgotPassword: it sends the same unit and unitType, the new password
		// and the code that step asked for.
		PasswordServiceRequest request = new PasswordServiceRequest();
		request.setDeviceID(deviceId);
		request.setUnit(unit);
		request.setUnitType(unitType);
		request.setPassword(password);
		request.setAuthCode(authCode);
		// The reply carries the account whose password was reset, as a User.
		return (ResetPasswordServiceResponse) ServiceCallUtil.sendRequest(ServiceCallUtil.resetpasswordURL, request,
				ResetPasswordServiceResponse.class);
	}
}
