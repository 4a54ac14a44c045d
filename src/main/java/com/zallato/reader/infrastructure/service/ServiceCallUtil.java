/*
 * Sends JSON POST requests to the backend and turns the replies, or any transport failure, into
 * ServiceResponse objects or ServiceException codes. Each call builds its body with
 * getRequestEntity, wraps it in a POST from getHttpPost, and runs it on a new client with
 * 60-second timeouts. sendRequest reads the whole body as UTF-8 JSON and parses it into the
 * requested class. The downloadContent overloads check a stream marker header and return the
 * entity without reading it. No client or connection is shared between calls; only the endpoint
 * URL constants are static.
 */
package com.zallato.reader.infrastructure.service;

import com.zallato.reader.infrastructure.App;
import com.zallato.reader.infrastructure.service.requests.ServiceRequest;
import com.zallato.reader.infrastructure.service.responses.ServiceResponse;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.SocketException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLException;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.BasicManagedEntity;
import org.apache.http.entity.BasicHttpEntity;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.util.EntityUtils;

class ServiceCallUtil {
	
	public static final String LOG_TAG = "ServiceCallUtil";
	
	public static final int INDICATEOR_IOEXCEPTION = 1;
	
	/**
	 * This is built once, when the class is initialized, so every URL below keeps the server
	 * address that App.getServerIP() returned at that moment.
	 */
	public final static String baseServiceUrl = "https://" + App.getServerIP() + "/zallato/entry/";
	/**
	 * This is the plain-HTTP form of the same base; getDownloadClient picks a non-TLS client for
	 * URLs that start this way.
	 */
	public final static String baseHttpUrl = "http://" + App.getServerIP() + "/zallato/entry/";
	public final static String getCatalogMapURL = baseServiceUrl + "catalog/getSubRootCatalogList";
	public final static String getMaxProductListURL = baseServiceUrl + "product/getMax";
	public final static String getNewProductListURL = baseServiceUrl + "product/getNew";
	public final static String getDownloadProductListURL = baseServiceUrl + "product/getDownload";
	public final static String getProductListURL = baseServiceUrl + "product/get";
	public final static String getFreeProductListUrl = baseServiceUrl + "product/getFree";
	public final static String getSearchProductListUrl = baseServiceUrl + "product/search";
	public final static String getMessageUrl = baseServiceUrl + "message/get";
	public final static String serverInfoUrl = baseServiceUrl + "serverinfo";
	public final static String downloadContentUrl = baseServiceUrl + "download";
	public final static String syncFavoriteURL = baseServiceUrl + "favorite/sync";
	public final static String getFavoriteListURL = baseServiceUrl + "favorite/get";
	public final static String logonURL = baseServiceUrl + "logon";
	public final static String registrationURL = baseServiceUrl + "register";
	public final static String getQuizTemplateURL = baseServiceUrl + "quiz/getQuizTemplate";
	public final static String getQuizTemplateCatalogURL = baseServiceUrl + "quiz/getQuizTemplateCatalog";
	public final static String uploadQuizInstanceURL = baseServiceUrl + "quiz/uploadQuizInstance";
	public final static String getQuizRankingURL = baseServiceUrl + "quiz/getQuizRanking";
	public final static String resetpwdreqURL = baseServiceUrl + "password/resetpwdreq";
	public final static String resetpasswordURL = baseServiceUrl + "password/resetpassword";
    public final static String getAdvertisementURL = baseServiceUrl + "advertisement/get";
    public final static String handleAdvertisementClickURL = baseServiceUrl + "advertisement/click";
    public final static String syncHightlightURL = baseServiceUrl + "highlight/sync";
    public final static String getHightlightListURL = baseServiceUrl + "highlight/get";
    public final static String getStoreHomeViewURL = baseServiceUrl + "storeUI/getStoreUIContent";
    public final static String getStoreHomeGroupURL = baseServiceUrl + "storeUI/getGroup";
	public final static String getProductURL = baseServiceUrl + "product/getById";
    public final static String getSectionContentURL = baseServiceUrl + "storeUI/getSectionContent";
    public final static String getReadingProgressURL = baseServiceUrl + "readingprogress/get";
    public final static String setReadingProgressURL = baseServiceUrl + "readingprogress/set";

	/**
	 * This resolves to the same path as logonURL.
	 */
	public static final String authenticationServiceUrl = baseServiceUrl + "logon";
	public static final String changePasswordServiceUrl = baseServiceUrl + "changePassword";
	public static final String registerServiceUrl = baseServiceUrl + "registerUser";
	public static final String libraryServiceUrl = baseServiceUrl + "newsstandServices/libraryService";
	public static final String bookDataServiceUrl = baseServiceUrl + "newsstandServices/bookData";
	public static final String bookDownloadNotificationServiceUrl = baseServiceUrl + "newsstandServices/bookDownload";
	public static final String cloudBookListUrl = baseServiceUrl + "cloudbook/get";
	public static final String configurationServiceUrl = baseServiceUrl + "newsstandServices/configuration";

	/**
	 * This always uses the HTTPS client, whatever scheme url has. clazz tells JsonParser which
	 * ServiceResponse subclass to build, and callers cast the result back to it. If the parser
	 * returns null, the error-code check is skipped and null is returned.
	 */
	static ServiceResponse sendRequest(String url, ServiceRequest request, Class clazz) throws ServiceException {
		HttpClient client = getHttpsClient();
		BasicHttpEntity entity = getRequestEntity(request);
		HttpPost httpPost = getHttpPost(url, entity);
		
		try{
			HttpResponse response = client.execute(httpPost);
			// BufferedHttpEntity reads the whole body into memory before it is decoded, and
			// decoding is fixed to UTF-8.
			String jsonString = EntityUtils.toString(new BufferedHttpEntity(response.getEntity()), "UTF-8");
			System.out.println(jsonString);
			ServiceResponse serviceResponse = JsonParser.parse(jsonString, clazz);
			if(serviceResponse != null){
				String errorCode = serviceResponse.getErrorCode();
				// A reply whose errorCode is any key of the exception's message table is thrown as
				// a ServiceException with that code. Other codes, including null and empty, return
				// normally. This throw is not an IOException, so the catch blocks below let it
				// pass.
				if(ServiceException.isServiceError(errorCode)){
					throw new ServiceException(errorCode);
				}
			}

			return serviceResponse;
		} catch (ClientProtocolException cpe) {
			// ClientProtocolException, UnknownHostException and SocketException all extend
			// IOException, so these narrower catches must stay ahead of the IOException catch or
			// they could never run.
			throw new ServiceException(cpe, ServiceException.SYSTEM_NOT_AVAILABLE);
		} catch (UnknownHostException e){
    		throw new ServiceException(e, ServiceException.UNKNOWN_HOST);
    	} catch (SocketException e) {
    		throw new ServiceException(e, ServiceException.SYSTEM_NOT_AVAILABLE);
    	} catch (IOException ioe) {
    		// Any other I/O failure keeps an empty error code, except SSLException, which is
    		// tagged SSL_ERROR.
    		ServiceException exception = new ServiceException(ioe);
    		if(ioe instanceof SSLException)
    		{
    			exception.setErrorCode(ServiceException.SSL_ERROR);
    		}
    		throw exception;
		}
	}
	
	/**
	 * Unlike sendRequest, this picks HTTP or HTTPS by the url scheme and never reads the body. The
	 * returned entity still holds the open response stream, and the caller reads the content from
	 * it. Unknown-host and socket errors have no catch of their own here, so they end in the
	 * generic IOException branch with an empty code.
	 */
	static BasicManagedEntity downloadContent(String url, ServiceRequest request) throws ServiceException {
		BasicHttpEntity entity = getRequestEntity(request);
		HttpPost httpPost = getHttpPost(url, entity);
		HttpClient client = getDownloadClient(url);
		try {
			HttpResponse response = client.execute(httpPost);
			Header header = response.getFirstHeader("ZallaTo-Type");
			// A response without the ZallaTo-Type header set exactly to "stream" is rejected, so an
			// error reply is never handed back as file content.
			if(header == null || !"stream".equals(header.getValue())){
				throw new ServiceException(ServiceException.RETURN_IS_NOT_STREAM);
			}
			BasicManagedEntity be = (BasicManagedEntity)response.getEntity();
			return be;
		} catch (ClientProtocolException cpe) {
			throw new ServiceException(cpe, ServiceException.SYSTEM_NOT_AVAILABLE);
		} catch (IOException ioe) {
			ServiceException exception = new ServiceException(ioe);
    		if(ioe instanceof SSLException)
    		{
    			exception.setErrorCode(ServiceException.SSL_ERROR);
    		}
    		throw exception;
		}
	}
	
	/**
	 * A startPos of 0 sends exactly the two-argument request. Any other value adds a Range header
	 * so the server can start at that byte offset. The rest is the same as the overload above.
	 */
	static BasicManagedEntity downloadContent(String url, ServiceRequest request, long startPos) throws ServiceException {
		BasicHttpEntity entity = getRequestEntity(request);
		HttpPost httpPost; 
		if(startPos == 0){
			httpPost = getHttpPost(url, entity);
		} else {
			httpPost = getHttpPost(url, entity, startPos);
		}
		HttpClient client = getDownloadClient(url);
		try {
			HttpResponse response = client.execute(httpPost);
			Header header = response.getFirstHeader("ZallaTo-Type");
			if(header == null || !"stream".equals(header.getValue())){
				throw new ServiceException(ServiceException.RETURN_IS_NOT_STREAM);
			}
			BasicManagedEntity be = (BasicManagedEntity)response.getEntity();
			return be;
		} catch (ClientProtocolException cpe) {
			throw new ServiceException(cpe, ServiceException.SYSTEM_NOT_AVAILABLE);
		} catch (IOException ioe) {
			ServiceException exception = new ServiceException(ioe);
    		if(ioe instanceof SSLException)
    		{
    			exception.setErrorCode(ServiceException.SSL_ERROR);
    		}
    		throw exception;
		}
	}
	
	/**
	 * The entity holds request.getJson() as UTF-8 bytes, labeled application/json. Every Java
	 * platform supports UTF-8, so the catch should never run; if it did, the entity would go out
	 * with no content.
	 */
	private static BasicHttpEntity getRequestEntity(ServiceRequest request){
		BasicHttpEntity entity = new BasicHttpEntity();
        byte[] jsonStringBytes;
    	try {
    		jsonStringBytes = request.getJson().getBytes("UTF-8");
    		entity.setContent(new ByteArrayInputStream(jsonStringBytes));
    		entity.setContentType("application/json");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return entity;
	}
	
	/**
	 * Both overloads send a no-cache pair so that caches don't return a stored reply, and an
	 * appplatform header naming android. setHeaders replaces any headers the request already had.
	 */
	private static HttpPost getHttpPost(String url, BasicHttpEntity entity){
		HttpPost httpPost = new HttpPost(url);
		BasicHeader pragmaHeader = new BasicHeader("Pragma", "no-cache");
		BasicHeader cacheControlHeader = new BasicHeader("Cache-control", "no-cache");
		BasicHeader platformHeader = new BasicHeader("appplatform", "android");
		
		httpPost.setEntity(entity);
		httpPost.setHeaders(new Header[] { pragmaHeader, cacheControlHeader, platformHeader });
		return httpPost;
	}
	
	private static HttpPost getHttpPost(String url, BasicHttpEntity entity, long startPos){
		HttpPost httpPost = new HttpPost(url);
		BasicHeader pragmaHeader = new BasicHeader("Pragma", "no-cache");
		BasicHeader cacheControlHeader = new BasicHeader("Cache-control", "no-cache");
		BasicHeader platformHeader = new BasicHeader("appplatform", "android");

		// This asks for bytes from startPos to the end: for example, startPos 1048576 gives
		// "bytes=1048576-".
		BasicHeader rangeHeader = new BasicHeader("Range", "bytes=" + startPos + "-");
		
		httpPost.setEntity(entity);
		httpPost.setHeaders(new Header[] { pragmaHeader, cacheControlHeader, platformHeader, rangeHeader});
		
		return httpPost;
	}
	
	/**
	 * Both timeouts are in milliseconds, so 60000 allows 60 seconds to connect and 60 seconds of
	 * silence between reads.
	 */
	private static HttpClient getHttpsClient() {
	    HttpClient client = SSLSocketFactoryEx.getNewHttpClient();
	    client.getParams().setIntParameter("http.connection.timeout", 60000);
	    client.getParams().setIntParameter("http.socket.timeout", 60000);
	    return client;
	}
	
	private static HttpClient getDownloadClient(String url) {
		if (url != null && url.regionMatches(true, 0, "https://", 0, 8)) {
			return getHttpsClient();
		}
		return getHttpClient();
	}
	
	/**
	 * This sets the same timeouts as getHttpsClient, on a default client for plain HTTP.
	 */
	private static HttpClient getHttpClient() {
		//configure http connection timeout, socket timeout
		HttpClient client = new DefaultHttpClient();
		client.getParams().setIntParameter("http.connection.timeout", 60000);
		client.getParams().setIntParameter("http.socket.timeout", 60000);
		return client;
	}
}
