package com.zallato.reader.infrastructure.service;

import java.io.IOException;
import java.net.Socket;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.apache.http.client.HttpClient;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * The https socket factory of the service calls: its sockets trust every certificate, so the
 * server's self-signed one is accepted.
 */
class SSLSocketFactoryEx extends SSLSocketFactory {

	/**
	 * One context per factory; both createSocket overrides take their sockets from it, not from
	 * the parent class.
	 */
	private final SSLContext sslContext = SSLContext.getInstance("TLS");

	SSLSocketFactoryEx(KeyStore truststore) throws GeneralSecurityException {
		super(truststore);
		TrustManager trustAll = new X509TrustManager() {
			@Override
			public void checkClientTrusted(X509Certificate[] chain, String authType) {
			}

			@Override
			public void checkServerTrusted(X509Certificate[] chain, String authType) {
			}

			@Override
			public X509Certificate[] getAcceptedIssuers() {
				return new X509Certificate[0];
			}
		};
		sslContext.init(null, new TrustManager[] { trustAll }, null);
	}

	@Override
	public Socket createSocket() throws IOException {
		return sslContext.getSocketFactory().createSocket();
	}

	/**
	 * Layered form, used when an already open plain socket, for example one through a proxy, is
	 * wrapped in TLS.
	 */
	@Override
	public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
		return sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
	}

	/**
	 * A DefaultHttpClient whose https scheme (port 443 by default, any port given in the URL)
	 * uses this factory and accepts any host name.
	 */
	static HttpClient getNewHttpClient() {
		DefaultHttpClient client = new DefaultHttpClient();
		try {
			KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
			// load(null, null) initializes an empty store; a KeyStore that was never loaded throws
			// when it is read.
			trustStore.load(null, null);
			SSLSocketFactory sf = new SSLSocketFactoryEx(trustStore);
			sf.setHostnameVerifier(SSLSocketFactory.ALLOW_ALL_HOSTNAME_VERIFIER);
			// Replaces the https scheme of this client only; 443 is the default port, and a port
			// given in the URL still applies.
			client.getConnectionManager().getSchemeRegistry().register(new Scheme("https", sf, 443));
		} catch (GeneralSecurityException | IOException e) {
			// keeps the default https scheme, which checks certificates
			e.printStackTrace();
		}
		return client;
	}
}
