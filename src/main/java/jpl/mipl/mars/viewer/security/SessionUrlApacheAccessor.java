/*
 * Sends HTTP GET requests through the Apache HTTP client and turns each response into a
 * SessionUrlResult, carrying the caller's session id and shared cookies along. On class load,
 * system properties decide whether certificate and hostname checks are replaced by accept-all
 * versions, either JVM-wide or per client. open builds a client, optionally wraps it via
 * wrapClient, attaches the session cookie, executes, then asks the Authenticator whether the
 * session expired. On expiry it can reauthenticate once and retry with the new credential.
 * getSSLContext supplies the SSL context for both the JVM-wide and the per-client overrides.
 */
package jpl.mipl.mars.viewer.security;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.security.KeyManagementException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.List;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import jpl.mipl.mars.viewer.image.RenderedOpLoader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.CookieStore;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.conn.ssl.X509HostnameVerifier;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Opens URLs with the Apache HTTP client and handles session cookies.
 */
public class SessionUrlApacheAccessor implements SessionUrlAccessor {
	
	public static final String default_charset = "UTF-8";
	
	public static final String RESPONSE_HEADER_COOKIE = "Set-Cookie";
	public static final String REQUEST_HEADER_COOKIE = "Cookie";
	public static final String AUTH_LOCATION = "/j_security_check";
	public static final String AUTH_USERNAME = "j_username";
	public static final String AUTH_PASSWORD = "j_password";
	public static final String HEADER_SESSION_ID = "JSESSIONID";
	public static final String HEADER_SSO_SESSION_ID = "JSESSIONIDSSO";
	public static final String HEADER_LOCATION_ID = "Location";
	public static final String COOKIE_SEPARATOR = ":";
	public static final String PROTOCOL_HTTPS = "https";
	public static final boolean DEFAULT_WRAP_HTTP_CLIENT  = false;
	public static final boolean DEFAULT_WRAP_HTTPS_CLIENT = false;
	public static final boolean USE_FULL_SESSION_ID = false;
	
	/**
	 * When true, every URL's client is wrapped whatever its protocol, and class load also replaces
	 * the JVM default SSL context.
	 */
	protected static boolean WRAP_HTTP_CLIENT = DEFAULT_WRAP_HTTP_CLIENT;
	protected static boolean WRAP_HTTPS_CLIENT = DEFAULT_WRAP_HTTPS_CLIENT;
	protected static boolean printDebug = false;
	protected static boolean dumpStream = false;
	
	protected static HostnameVerifier trustingVerifier = null;
	
	/**
	 * Tried left to right by getSSLContext after any protocol named in a system property; the
	 * first one the JVM supports is used.
	 */
	protected static String[] sslContextVersOrdered = 
										{"TLSv1.2", "TLSv1", "TLS"};
	
	static {
		// checkSystemProperties must run first because setupEnvironment reads WRAP_HTTP_CLIENT;
		// this block comes after sslContextVersOrdered, so that array is already set when
		// getSSLContext runs.
		checkSystemProperties();	
		setupEnvironment();
	}
	
	protected static void checkSystemProperties() {
		WRAP_HTTP_CLIENT = DEFAULT_WRAP_HTTP_CLIENT;
		String propStr = System.getProperty("miv.https.check.disabled");
		if(propStr != null){
			// parseBoolean gives true only for "true" in any case, so "yes" or "1" leaves the flag
			// false.
			WRAP_HTTP_CLIENT = Boolean.parseBoolean(propStr);
		}
		
		// Show more debugging info...
		String sysValue = System.getProperty("miv.sessionurl.debug.enabled", "false");
		if(sysValue != null){
			boolean tmpBool = Boolean.parseBoolean(sysValue);
			printDebug = tmpBool;
		}

		sysValue = System.getProperty("miv.sessionurl.dumpstream.enabled", "false");
		if(sysValue != null){
			boolean tmpBool = Boolean.parseBoolean(sysValue);
			dumpStream = tmpBool;
		}
	}
	
	protected static void setupEnvironment() {
		if(WRAP_HTTP_CLIENT) {
			setHighTrustMode();
		}
	}
	
	
	/**
	 * Installs a trust manager that accepts any certificate chain as the JVM-wide default SSL
	 * context, then builds an accept-all hostname verifier.
	 */
	protected static void setHighTrustMode() {
		// HTTPS High-Trust requires this...

		// Create a "pseudo" trustManager which will allow all hosts
		X509TrustManager tm = new X509TrustManager() {
			public X509Certificate[] getAcceptedIssuers(){return null;}
			public void checkServerTrusted(X509Certificate[] certs, String authType)
																throws CertificateException {}
			public void checkClientTrusted(X509Certificate[] certs, String authType)
																throws CertificateException {}
		};
		 
		SSLContext ctx = getSSLContext();
		// Returning here or after a failed init leaves trustingVerifier null and the default
		// context unchanged.
		if(ctx == null){
			System.err.println("Unable to create an SSL context");
			return;
		} 
		
		try {
			ctx.init(null, new TrustManager[]{tm}, null);
			// Affects every later user of the default SSL context in this JVM, not just this
			// class.
			SSLContext.setDefault(ctx);
		} catch (KeyManagementException kmEx) {
			System.err.println("Error occurred while overriding SSL trust manager: " + 
					kmEx.getMessage());
			return;
		}
		

		// Create a HostnameVerifier which accepts every hostname
		trustingVerifier = new HostnameVerifier()
		{
			public boolean verify(String hostname, SSLSession session )
			{
				return true;
			}
		};
		
	}
	
	// Decides whether the client should skip certificate checking for this URL.
	protected static boolean shouldWrapClient(URL url) {
		// With the constants as shown, WRAP_HTTP_CLIENT alone decides; an https URL is also
		// wrapped only if WRAP_HTTPS_CLIENT is true.
		boolean shouldWrap = false;
		if(WRAP_HTTP_CLIENT) {	
			shouldWrap = true;
		} else if(url.getProtocol().equalsIgnoreCase(PROTOCOL_HTTPS) && WRAP_HTTPS_CLIENT) {
			shouldWrap = true;
		} else {
			shouldWrap = false;
		}
		
		return shouldWrap;
	}
	
	/**
	 * Created per instance and consulted after each request to tell whether the session needs
	 * renewing.
	 */
	Authenticator authenticator;

	public SessionUrlApacheAccessor() {
		authenticator = new FormBasedAuthenticator();
	}
	
	public Authenticator getAuthenticator(){
		return authenticator;
	}
	

	/**
	 * Builds a fresh client per call, so no connection or cookie state carries between calls
	 * except what the credential supplies.
	 */
	@Override
	public SessionUrlResult open(String urlstr, SessionCredential credential,
			String charset, boolean attemptAutoReauthentication) throws IOException {
		SessionUrlResult result = null;
		
		URL url = new URL(urlstr);

		// A socket timeout of 0 means a read waits without limit.
		int timeout = 0;
		HttpParams httpParameters = new BasicHttpParams();
		// Set the default socket timeout (SO_TIMEOUT) 
		// in milliseconds which is the timeout for waiting for data.
		int timeoutSocket = timeout;
		HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
		
		DefaultHttpClient defHttpClient = new DefaultHttpClient(httpParameters);
 
		AbstractHttpClient httpclient = defHttpClient;
		
		// Wrap the client to avoid certificate checking
		if(shouldWrapClient(url)) {
			// Wrapping must happen before cookies are added below, because wrapClient returns a
			// new client instance and only the returned client's cookie store is used.
			httpclient = wrapClient(httpclient);
		}
		
		HttpEntity entity = null;
		HttpResponse response = null;
		HttpGet httpget = null;
		
		httpget = new HttpGet(urlstr);
		if(printDebug) {
			System.out.println("SessionUrlApacheAccessor::open: Opening URL " + httpget.getURI());
		}

		List<Cookie> cookies = null;
		if(credential != null){
			String sesid = null;

			sesid = credential.getSessionId();
			
			// May stay null; the same list is passed to createResult later.
			cookies = credential.getSharedCookies();
			
			if(sesid != null) {
				// The session id is URL-encoded with the caller's charset and sent as a JSESSIONID
				// cookie header.
				String encSesId = URLEncoder.encode(sesid, charset);
				String cookieValue = sesid;
				
				cookieValue = HEADER_SESSION_ID + "=" + encSesId;
				httpget.setHeader(REQUEST_HEADER_COOKIE, cookieValue);
			}
			
			if(cookies != null){
				CookieStore cookieJar = httpclient.getCookieStore();
				for (Cookie cookie : cookies) {
					cookieJar.addCookie(cookie);
				}
			}
		} 
			
		response = httpclient.execute(httpget);
		
		// Now ask the authenticator if re-auth is needed.
		boolean requireReauth = false;
		try {
			// Runs even when credential is null; the authenticator decides from the response alone
			// in that case.
			requireReauth = authenticator.isAuthenticationRequired(credential, response);
			if(requireReauth && attemptAutoReauthentication) {
				System.out.println("Session timed-out.  Attempting reauthentication...");
				boolean newCredCreated = CredentialGetter.reauthFromFileFinder();
				if(newCredCreated){
					SessionCredential newCred = CredentialManager.getManager().getCredential();
					System.out.println("Attemping to access resource again with new session.");
					// Passing false stops the nested call from reauthenticating again, so at most
					// one retry happens per top-level open.
					result = open(urlstr, newCred, charset, false);
				} else if(result == null) {
					System.err.println("Could not reauthenticate.");
					// -1000 marks a failed reauthentication so the stale response is not returned
					// as the result.
					result = new SessionUrlResult(-1000);
				}
				
			}
		} catch (CredentialException credEx){
			// A CredentialException leaves result null, so the original response is still
			// converted into the result below.
			System.err.println("Error occurred while reauthenticating file finder.");
			credEx.printStackTrace();
		}
		
		// Create a session result, if needed...
		if(result == null) {
			// Reached for a normal response, when no reauth is needed, or when auto-reauth was
			// disabled.
			result = SessionUrlApacheHelper.createResult(response, cookies);
		}

		// Any result code other than -200 is logged when debugging is on.
		if(printDebug && result.getResultCode() != -200) {
			System.err.println("DEBUG:: Session Url could not retrieve '"+urlstr+"' cuz of code "+ result.getResultCodeStr());
		}
		
		// Only successful results whose URL ends in "IMG" are dumped, and only when the dump
		// property is set.
		if(dumpStream && urlstr.endsWith("IMG") && result.isSuccessful()) {
			InputStream stream = result.getStream();
			RenderedOpLoader.dumpStream(stream, urlstr, 100);
		}
		
		return result;
	}
	

	/**
	 * Same as the four-argument open with automatic reauthentication turned on.
	 */
	public SessionUrlResult open(String urlstr, SessionCredential credential, 
			String charset) throws IOException {
		return open(urlstr, credential, charset, true);
	}
	
	/**
	 * Returns a client whose https scheme accepts any certificate and any hostname; on a missing
	 * SSL context or any exception it returns base unchanged.
	 */
	public static AbstractHttpClient wrapClient(AbstractHttpClient base) {
		// This only works when the https port is secured with a self-signed cert like tomcat
		try {
			// Trust All X509 Cert

			// Create an overriding cert policy
			X509TrustManager tm = new X509TrustManager() {
				public void checkClientTrusted(X509Certificate[] xcs, String string) throws CertificateException {}
				public void checkServerTrusted(X509Certificate[] xcs, String string) throws CertificateException {}
				public X509Certificate[] getAcceptedIssuers() {return null;}
			};  

			// Create an override for any hostname verification rules
			X509HostnameVerifier verifier = new X509HostnameVerifier() {
				public void verify(String string, SSLSocket ssls) throws IOException {}
				public void verify(String string, X509Certificate xc) throws SSLException {}
				public void verify(String string, String[] strings, String[] strings1) throws SSLException {}
				public boolean verify(String string, SSLSession ssls) {return true;}
			};

			SSLContext ctx = getSSLContext();
			if(ctx == null){
				System.err.println("Unable to create an SSL context for wrapping the http client");
				return base;
			} 

			// No key managers are given, so no client certificate is offered.
			ctx.init(null, new TrustManager[]{tm}, null);
			SSLSocketFactory ssf = new SSLSocketFactory(ctx);

			ssf.setHostnameVerifier(verifier);
			ClientConnectionManager ccm = base.getConnectionManager();
			SchemeRegistry sr = ccm.getSchemeRegistry();
			// Registering "https" replaces any existing https scheme in base's registry, using
			// port 443 when the URL names none.
			sr.register(new Scheme("https", ssf, 443));
			// The new client shares base's connection manager and parameters, so the scheme
			// registered above and the socket timeout both carry over.
			return new DefaultHttpClient(ccm, base.getParams());
		} catch (Exception ex) {
			ex.printStackTrace();
			return base;
		}
	}
 
	
	/**
	 * Returns null only if neither the property-named protocol nor any listed fallback is
	 * available.
	 */
	protected static SSLContext getSSLContext() {
	
		SSLContext ctx = null;

		String sslCtxVerProp = System.getProperty("miv.ssl.context.protocol");
		// An empty or unsupported property value falls through to the ordered list.
		if((sslCtxVerProp != null) && !sslCtxVerProp.isEmpty()) {
			try {
				ctx = SSLContext.getInstance(sslCtxVerProp);		
			} catch (Exception ex) {
				ctx = null;
			}
		}
			
		int verCount = sslContextVersOrdered.length;
		// Each pass tries a version only while ctx is still null, so the first supported one wins;
		// for example, with no property and TLSv1.2 available, TLSv1.2 is returned.
		for(int i=0; i<verCount; i++) {
			
			if(ctx == null) {
				String sslCtxVer = sslContextVersOrdered[i];
				try {
					ctx = SSLContext.getInstance(sslCtxVer);		
				} catch (Exception ex) {
					ctx = null;
				}
			}
		}
			
		return ctx;
	}
	
	/**
	 * Prints the name, value, domain and path of each cookie with its index; the list must not be
	 * null.
	 */
	protected static void dumpCookies(List<Cookie> cookies){
		
		System.out.println("Cookie Dump: ");
		for(int i=0; i<cookies.size(); i++){
			Cookie cookie = cookies.get(i);
			String mesg = "Cookie "+i+": {";
			mesg += "name="+cookie.getName()+"; ";
			mesg += "value="+cookie.getValue()+"; ";
			mesg += "domain="+cookie.getDomain()+"; ";
			mesg += "path="+cookie.getPath()+"; ";
			System.out.println(" > "+mesg);
		}
		System.out.println("\n");
		System.out.println("\n");
	}
	
	
}
