/*
 * Checks whether HTTP or HTTPS URLs can be reached, opens streams and browser windows for them,
 * and trims URL strings. main shows the intended order: reduce the URL to its scheme, host and
 * port with getHostPortUrl, probe that server with testUrl, then probe the full URL and hand it to
 * the desktop browser. The probes work on short-lived connections, but each one may briefly change
 * the static redirect setting of HttpURLConnection before restoring it. Failures are printed and
 * returned as null or false rather than thrown.
 */
package jpl.mipl.mars.viewer.finder.w10n;

import java.awt.Desktop;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

public class UrlUtils {
	public static final int PROPERTY_W10N_TIMEOUT_MS = 5000;

	
	public static URL getHostPortUrl(URL location) {
		URL serverUrl = null;
		try {
			if (location.getProtocol() != null && location.getHost() != null) { 
				String serverUrlStr = null;
				serverUrlStr = new StringBuilder(location.getProtocol()).append("://").append(location.getHost()).toString();
				if (location.getPort() != -1) {
					serverUrlStr = new StringBuilder(serverUrlStr).append(":").append(location.getPort()).toString();
				}
				
				serverUrl = new URL(serverUrlStr);
			}
		}
		catch (Exception ex) {
			ex.printStackTrace();
			serverUrl = null;
		}
		
		return serverUrl;
	}
	
	// Whether we can reach the server portion of the URL
	public static boolean testUrlHostPort(URL location) {
		boolean reachable = true;
		URL serverUrl = null;
		
		try {
			serverUrl = getHostPortUrl(location);
			if (serverUrl == null) {
				reachable = false;
			}
			else {
				reachable = testUrl(serverUrl);
			}
		}
		catch (Exception ex) {
			ex.printStackTrace();
			reachable = false;
		}
		
		return reachable;
	}
	
	// Whether we can reach the URL as passed-in
	public static boolean testUrl(URL location) {
		return testUrl(location, true);
	}
	
	/**
	 * Sends a HEAD request with 5-second connect and read timeouts and counts only 200, 202, 301
	 * and 302 as reachable, so a 204 or 404 yields false. A URL whose connection is not an
	 * HttpURLConnection makes the cast throw ClassCastException, which this method does not catch.
	 */
	public static boolean testUrl(URL location, boolean allowRedirect) {
		boolean reachable = true;
		boolean wasAllowed = HttpURLConnection.getFollowRedirects();
		HttpURLConnection connection = null;
		
		try {
			URL u = location;
			connection = (HttpURLConnection) u.openConnection();
			if (!allowRedirect) {
				HttpURLConnection.setFollowRedirects(false);
			}
			connection.setReadTimeout(5 * 1000);
			connection.setConnectTimeout(5 * 1000);
			connection.setRequestMethod("HEAD");
			
			int code = connection.getResponseCode();
			if ((code == HttpURLConnection.HTTP_OK) 
					|| (code == HttpURLConnection.HTTP_ACCEPTED)
					|| (code == HttpURLConnection.HTTP_MOVED_PERM)
					|| (code == HttpURLConnection.HTTP_MOVED_TEMP)) {
				reachable = true;
			}
			else {
				reachable = false;
				System.err.println(new StringBuilder("HTTP response code: ").append(code).toString());
			}
			
		}
		catch (MalformedURLException e) {
			reachable = false;
		}
		catch (IOException e) {
			reachable = false;
		}
		finally {
			if (connection != null) {
				connection.disconnect();
			}
			// Restores the JVM-wide redirect default read at entry, so a call with allowRedirect
			// false does not change later connections.
			HttpURLConnection.setFollowRedirects(wasAllowed);
		}
		
		return reachable;
	}
	
	// Alternate for connecting to HTTPS with an improperly trusted server certificate
	// NOTE: this isn't usually a good practice, particularly if a client is streaming content. A safer
	//   approach would be to use a proper keystore and TrustManager
	public static InputStream openHttpsUrl(URL httpsUrl) {
		InputStream is = null;
		try {
			TrustManager[] trustAllCerts = new TrustManager[] {
				    new X509TrustManager() {
				        public java.security.cert.X509Certificate[] getAcceptedIssuers() {
				            return null;
				        }
				 
				        public void checkClientTrusted(X509Certificate[] certs, String authType) {
				        }
				 
				        public void checkServerTrusted(X509Certificate[] certs, String authType) {
				        }
				    }
				};
			
			HostnameVerifier hv = new HostnameVerifier() {
			    public boolean verify(String urlHostName, SSLSession session) {
			        return true;
			    }
			};
			
			SSLContext sslContext = SSLContext.getInstance("SSL");
			sslContext.init(null, trustAllCerts, new SecureRandom());
			SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();
			
			URLConnection urlCon = httpsUrl.openConnection();
			((HttpsURLConnection)urlCon).setSSLSocketFactory(sslSocketFactory);
			((HttpsURLConnection)urlCon).setHostnameVerifier(hv);
			is = urlCon.getInputStream();  
		} 
		catch (Exception e) {
			e.printStackTrace();
			if (is != null) {
				try {
					is.close();
				}
				catch (IOException ioEx) {
					ioEx.printStackTrace();
				}
			}
		}
		
		return is;
	}
	
	/**
	 * Expects exactly one argument and exits with status 1 if it is missing or is not a valid URL.
	 * The server is tested before the full URL so the two kinds of failure give different
	 * messages.
	 */
	public static void main(String[] args) {
		String urlStr = null;
		if (args.length != 1) { 
			System.err.println("Missing required URL");
			System.exit(1);
		}
		
		urlStr = args[0];
		URL url = null;
		try {
			url = new URL(urlStr);
		}
		catch (IOException ioEx) {
			ioEx.printStackTrace();
			System.exit(1);
		}
		
		if (testUrlHostPort(url)) {
			if (testUrl(url)) {
				System.out.println(new StringBuilder("URL ").append(url).append(" is accessible").toString());
				openUrl(url);
			}
			else {
				System.out.println(new StringBuilder("URL ").append(url).append(" was NOT accessible").toString());
			}
		}
		else {
			System.out.println(new StringBuilder("Server associated with ").append(url).append(" was NOT accessible").toString());
		}
	}

	/**
	 * Does nothing when browsing is unsupported. A headless environment or a URL that cannot
	 * convert to a URI is printed and ignored.
	 */
	public static void openUrl(URL url) {
		
		try {
			Desktop desktop = Desktop.getDesktop();
			if (desktop.isSupported(Desktop.Action.BROWSE)) 
			{
			    URI uri = url.toURI();
			    desktop.browse(uri);
			}
		} 
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Strips every trailing slash but keeps a lone one: "a///" gives "a", "///" gives "/". A null
	 * argument throws NullPointerException.
	 */
	public static String removeEndingSlash(String url) {
		while (url.endsWith("/") && url.length() > 1) {
			url = url.substring(0, url.length()-1);
		}
		
		return url;
	}
	
	public static String getParentUrl(String url) {
		int index = url.lastIndexOf("/");
		if (index != -1) {
			url = url.substring(0, index);
		}
		
		return url;
	}
}
