/*
 * Wraps each remote call of the reader in one static method: it fills a request object with the
 * caller's ids and data, passes it to ServiceCallUtil.sendRequest with an endpoint field of
 * ServiceCallUtil and the expected response class, and casts the result to that class. Every
 * method follows this build, send, cast order, and ServiceException passes straight to the caller.
 * The class holds no fields, so calls share no state. Several endpoints share one request type and
 * differ only in which setters they call, so a field one call skips stays at its default.
 */
package com.zallato.reader.infrastructure.service;

import com.zallato.reader.infrastructure.service.requests.AdvertisementServiceRequest;
import com.zallato.reader.infrastructure.service.requests.FavoriteServiceRequest;
import com.zallato.reader.infrastructure.service.requests.HighlightServiceRequest;
import com.zallato.reader.infrastructure.service.requests.LogonServiceRequest;
import com.zallato.reader.infrastructure.service.requests.PasswordServiceRequest;
import com.zallato.reader.infrastructure.service.requests.QuizServiceRequest;
import com.zallato.reader.infrastructure.service.requests.ReadingProgressServiceRequest;
import com.zallato.reader.infrastructure.service.requests.RegistrationServiceRequest;
import com.zallato.reader.infrastructure.service.responses.AdvertisementServiceResponse;
import com.zallato.reader.infrastructure.service.responses.BaseServiceResponse;
import com.zallato.reader.infrastructure.service.responses.FavoriteServiceResponse;
import com.zallato.reader.infrastructure.service.responses.HighlightServiceResponse;
import com.zallato.reader.infrastructure.service.responses.LogonServiceResponse;
import com.zallato.reader.infrastructure.service.responses.PasswordServiceResponse;
import com.zallato.reader.infrastructure.service.responses.QuizServiceResponse;
import com.zallato.reader.infrastructure.service.responses.ReadingProgressServiceResponse;
import com.zallato.reader.infrastructure.service.responses.RegistrationServiceResponse;
import com.zallato.reader.model.library.core.FavoriteInfo;
import com.zallato.reader.model.library.core.HighlightAxeList;
import com.zallato.reader.model.library.core.QuizInstance;

import java.util.List;

public final class CommunicationService {
	/**
	 * Private constructor: the class has no instances and only static methods.
	 */
	private CommunicationService() {}

	/**
	 * Sends the caller's highlight list with the device, account and product ids to the sync
	 * endpoint.
	 */
	public static HighlightServiceResponse syncHighlight(
			String deviceID,int accountID, int productID, List<HighlightAxeList> infoList) throws ServiceException{
		// A fresh request is built on every call, so concurrent calls never share a request
		// object.
		HighlightServiceRequest syncServiceRequest = new HighlightServiceRequest();
		syncServiceRequest.setDeviceID(deviceID);
		syncServiceRequest.setAccountID(accountID);
		syncServiceRequest.setProductID(productID);
		syncServiceRequest.setInfoList(infoList);

		// The cast assumes sendRequest returns an instance of the class passed as its last
		// argument; anything else fails here with ClassCastException.
		HighlightServiceResponse highlightServiceResponse=
				(HighlightServiceResponse) ServiceCallUtil.sendRequest(ServiceCallUtil.syncHightlightURL,
						syncServiceRequest, HighlightServiceResponse.class);
		return highlightServiceResponse;
	}

	/**
	 * Same request type as syncHighlight but without an info list; only the URL and that unset
	 * field differ.
	 */
	public static HighlightServiceResponse getHighlightList(
			String deviceID,int accountID, int productID) throws ServiceException{
		HighlightServiceRequest highlightServiceRequest = new HighlightServiceRequest();
		highlightServiceRequest.setAccountID(accountID);
		highlightServiceRequest.setProductID(productID);
		highlightServiceRequest.setDeviceID(deviceID);

		HighlightServiceResponse hlighlightServiceResponse=(HighlightServiceResponse)
				ServiceCallUtil.sendRequest(ServiceCallUtil.getHightlightListURL, highlightServiceRequest,HighlightServiceResponse.class);
		return hlighlightServiceResponse;
	}

	/**
	 * Mirrors syncHighlight for favorites, carrying FavoriteInfo items instead of highlight lists.
	 */
	public static FavoriteServiceResponse syncFavorite(
			String deviceID,int accountID, int productID, List<FavoriteInfo> infoList) throws ServiceException{

		FavoriteServiceRequest syncServiceRequest = new FavoriteServiceRequest();
		syncServiceRequest.setDeviceID(deviceID);
		syncServiceRequest.setAccountID(accountID);
		syncServiceRequest.setProductID(productID);
		syncServiceRequest.setInfoList(infoList);

		final FavoriteServiceResponse favoriteServiceResponse=(FavoriteServiceResponse) ServiceCallUtil.sendRequest(ServiceCallUtil.syncFavoriteURL, syncServiceRequest,FavoriteServiceResponse.class);
		return favoriteServiceResponse;
	}

	/**
	 * Fetches favorites with the same three ids and no info list, as getHighlightList does for
	 * highlights.
	 */
	public static FavoriteServiceResponse getFavoriteList(
			String deviceID ,int accountID, int productID) throws ServiceException{
		FavoriteServiceRequest favoriteServiceRequest = new FavoriteServiceRequest();
		favoriteServiceRequest.setAccountID(accountID);
		favoriteServiceRequest.setProductID(productID);
		favoriteServiceRequest.setDeviceID(deviceID);

		final FavoriteServiceResponse favoriteServiceResponse =
				(FavoriteServiceResponse) ServiceCallUtil.sendRequest(ServiceCallUtil.getFavoriteListURL,
						favoriteServiceRequest, FavoriteServiceResponse.class);
		return favoriteServiceResponse;
	}
	
	/**
	 * Builds a logon request from the device id, user name and password exactly as passed; no null
	 * or empty check is made here.
	 */
	public static LogonServiceResponse logon(String deviceID,String userName,String password) throws ServiceException{
		LogonServiceRequest logonServiceRequest = new LogonServiceRequest();
		logonServiceRequest.setDeviceID(deviceID);
		logonServiceRequest.setUsername(userName);
		logonServiceRequest.setPassword(password);
		LogonServiceResponse logonServiceResponse =
				(LogonServiceResponse)ServiceCallUtil.sendRequest(ServiceCallUtil.logonURL, logonServiceRequest, LogonServiceResponse.class);
		return logonServiceResponse;
	}
	/**
	 * Most of the sixteen parameters are Strings, so a caller that swaps two of them, such as
	 * state and city, still compiles; each value goes to the setter of the same name, in an order
	 * that differs from the parameter list but does not matter.
	 */
	public static RegistrationServiceResponse registration(
			String deviceID,String userName,String password,String firstName,
			String middleName,String lastName,int gender,String country,
			String state,String city,String zipCode,String telephone,
			String cellphone,String birthdate,String address,String email
			) throws ServiceException{
		RegistrationServiceRequest registrationServiceRequest = new RegistrationServiceRequest();
		registrationServiceRequest.setDeviceID(deviceID);
		registrationServiceRequest.setUsername(userName);
		registrationServiceRequest.setPassword(password);
		registrationServiceRequest.setFirstName(firstName);
		registrationServiceRequest.setMiddleName(middleName);
		registrationServiceRequest.setLastName(lastName);
		registrationServiceRequest.setGender(gender);
		registrationServiceRequest.setCountry(country);
		registrationServiceRequest.setState(state);
		registrationServiceRequest.setCity(city);
		registrationServiceRequest.setZipCode(zipCode);
		registrationServiceRequest.setTelephone(telephone);
		registrationServiceRequest.setAddress(address);
		registrationServiceRequest.setEmail(email);
		registrationServiceRequest.setCellphone(cellphone);
		registrationServiceRequest.setBirthdate(birthdate);
		// A ServiceException from sendRequest reaches the caller before the cast runs, so a null
		// check is never reached on that path.
		RegistrationServiceResponse registrationServiceResponse =
				(RegistrationServiceResponse)ServiceCallUtil.sendRequest(ServiceCallUtil.registrationURL, registrationServiceRequest, RegistrationServiceResponse.class);
		return registrationServiceResponse;
	}
	
	/**
	 * Quiz calls take the account id as a String, unlike the int ids of the highlight, favorite
	 * and progress calls; this one sets only the template catalog id besides the two ids.
	 */
	public static QuizServiceResponse getQuizTemplate(String accountID,String deviceID,String quizTemplateCatalogID) throws ServiceException{
		QuizServiceRequest quizServiceRequest = new QuizServiceRequest();
		quizServiceRequest.setAccountID(accountID);
		quizServiceRequest.setDeviceID(deviceID);
		quizServiceRequest.setQuizTemplateCatalogId(quizTemplateCatalogID);
		
		QuizServiceResponse quizServiceResponse =
				(QuizServiceResponse) ServiceCallUtil.sendRequest(ServiceCallUtil.getQuizTemplateURL, quizServiceRequest, QuizServiceResponse.class);
		return quizServiceResponse;
	}
	
	/**
	 * Looks up a catalog by name under a parent catalog id, using the same request type with a
	 * different pair of fields.
	 */
	public static QuizServiceResponse getQuizTemplateCatalog(String accountID,String deviceID,String quizTemplateCatalogName,String parentCatalogId) throws ServiceException{
		QuizServiceRequest quizServiceRequest = new QuizServiceRequest();
		quizServiceRequest.setAccountID(accountID);
		quizServiceRequest.setDeviceID(deviceID);
		quizServiceRequest.setParentCatalogId(parentCatalogId);
		quizServiceRequest.setQuizTemplateCatalogName(quizTemplateCatalogName);
		QuizServiceResponse quizServiceResponse =
				(QuizServiceResponse) ServiceCallUtil.sendRequest(ServiceCallUtil.getQuizTemplateCatalogURL, quizServiceRequest, QuizServiceResponse.class);
		return quizServiceResponse;
	}
	
	/**
	 * Sends quiz instances under one quiz session id; the list is handed to the request as given.
	 */
	public static QuizServiceResponse uploadQuizInstance(String accountID,String deviceID,String quizSessionId,
			List<QuizInstance> quizInstanceList) throws ServiceException{
		QuizServiceRequest quizServiceRequest = new QuizServiceRequest();
		quizServiceRequest.setAccountID(accountID);
		quizServiceRequest.setDeviceID(deviceID);
		quizServiceRequest.setQuizSessionId(quizSessionId);
		quizServiceRequest.setQuizInstanceList(quizInstanceList);
		QuizServiceResponse quizServiceResponse =
				(QuizServiceResponse) ServiceCallUtil.sendRequest(ServiceCallUtil.uploadQuizInstanceURL, quizServiceRequest, QuizServiceResponse.class);
		return quizServiceResponse;
	}

	/**
	 * Only the quiz catalog id is set besides the account and device ids.
	 */
	public static QuizServiceResponse getQuizRanking(String accountID, String deviceID, String quizCatalogId) throws ServiceException{
		QuizServiceRequest quizServiceRequest = new QuizServiceRequest();
		quizServiceRequest.setAccountID(accountID);
		quizServiceRequest.setDeviceID(deviceID);
		quizServiceRequest.setQuizCatalogId(quizCatalogId);
		QuizServiceResponse quizServiceResponse =
				(QuizServiceResponse) ServiceCallUtil.sendRequest(ServiceCallUtil.getQuizRankingURL, quizServiceRequest,QuizServiceResponse.class);
		return quizServiceResponse;
	}
	
	/**
	 * Sends only unit and unitType; resetPassword below sends the same two plus password and
	 * authCode, to a different URL.
	 */
	public static PasswordServiceResponse resetpwdreq(String deviceID, String unit, String unitType) throws ServiceException{
		PasswordServiceRequest passwordServiceRequest = new PasswordServiceRequest();
		passwordServiceRequest.setDeviceID(deviceID);
		passwordServiceRequest.setUnit(unit);
		passwordServiceRequest.setUnitType(unitType);
		
		PasswordServiceResponse passwordServiceResponse =
				(PasswordServiceResponse) ServiceCallUtil.sendRequest(ServiceCallUtil.resetpwdreqURL, passwordServiceRequest, PasswordServiceResponse.class);
		return passwordServiceResponse;
	}
	
	public static PasswordServiceResponse resetPassword(String deviceID, String unit, String unitType, String password, String authCode) throws ServiceException{
		PasswordServiceRequest passwordServiceRequest = new PasswordServiceRequest();
		passwordServiceRequest.setDeviceID(deviceID);
		passwordServiceRequest.setUnit(unit);
		passwordServiceRequest.setUnitType(unitType);
		// password and authCode are the only fields this call adds over resetpwdreq.
		passwordServiceRequest.setPassword(password);
		passwordServiceRequest.setAuthCode(authCode);
		PasswordServiceResponse passwordServiceResponse =
				(PasswordServiceResponse) ServiceCallUtil.sendRequest(ServiceCallUtil.resetpasswordURL, passwordServiceRequest, PasswordServiceResponse.class);
		return passwordServiceResponse;
	}
	
	/**
	 * Ad list and ad click share AdvertisementServiceRequest: the list call sets groupIdentifier,
	 * the click call below sets identifier instead.
	 */
	public static AdvertisementServiceResponse getAdvertisementList(String deviceID, String groupIdentifier) throws ServiceException{
		AdvertisementServiceRequest adServiceRequest = new AdvertisementServiceRequest();
		
		adServiceRequest.setDeviceID(deviceID);
		adServiceRequest.setGroupIdentifier(groupIdentifier);
		
		AdvertisementServiceResponse adServiceResponse = 
				(AdvertisementServiceResponse) ServiceCallUtil.sendRequest(ServiceCallUtil.getAdvertisementURL, adServiceRequest, AdvertisementServiceResponse.class);
	
		return adServiceResponse;
	}
	
	/**
	 * Reports a click on the ad named by identifier and returns the response unchanged.
	 */
	public static AdvertisementServiceResponse handleAdvertisementClick(String deviceID, String identifier) throws ServiceException{
		AdvertisementServiceRequest adServiceRequest = new AdvertisementServiceRequest();
		
		adServiceRequest.setDeviceID(deviceID);
		adServiceRequest.setIdentifier(identifier);
		
		AdvertisementServiceResponse adServiceResponse = 
				(AdvertisementServiceResponse) ServiceCallUtil.sendRequest(ServiceCallUtil.handleAdvertisementClickURL, adServiceRequest, AdvertisementServiceResponse.class);
	
		return adServiceResponse;
	}
	
	
	/**
	 * Fetches reading progress for one account and product; pageNumber stays unset here, while
	 * uploadReadingProgress fills it.
	 */
	public static ReadingProgressServiceResponse getReadingProgress(String deviceID, int accountId, int productId) throws ServiceException{
		ReadingProgressServiceRequest readingProgressRequest = new ReadingProgressServiceRequest();
		
		readingProgressRequest.setDeviceID(deviceID);
		readingProgressRequest.setAccountId(accountId);
		readingProgressRequest.setProductId(productId);
		
		ReadingProgressServiceResponse readingProgressResponse =
				(ReadingProgressServiceResponse) ServiceCallUtil.sendRequest(ServiceCallUtil.getReadingProgressURL, readingProgressRequest, ReadingProgressServiceResponse.class);
		
		return readingProgressResponse;
	}
	
	/**
	 * Passes BaseServiceResponse.class and casts to it, so callers get only the base response
	 * back, with no progress-specific fields.
	 */
	public static BaseServiceResponse uploadReadingProgress(String deviceID, int accountId, int productId, int pageNumber) throws ServiceException{
		ReadingProgressServiceRequest readingProgressRequest = new ReadingProgressServiceRequest();
		
		readingProgressRequest.setDeviceID(deviceID);
		readingProgressRequest.setAccountId(accountId);
		readingProgressRequest.setProductId(productId);
		readingProgressRequest.setPageNumber(pageNumber);
		
		BaseServiceResponse response =
				(BaseServiceResponse) ServiceCallUtil.sendRequest(ServiceCallUtil.setReadingProgressURL, readingProgressRequest, BaseServiceResponse.class);
		
		return response;
	}
}
