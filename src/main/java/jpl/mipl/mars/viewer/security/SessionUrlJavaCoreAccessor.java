/*
 * Opens URLs with HttpURLConnection, attaches the credential's session ID as a JSESSIONID cookie
 * and returns the raw response stream. Debug flags are read from system properties once, when the
 * class loads. An optional high-trust mode installs a default SSL context whose trust manager
 * accepts any certificate, plus a hostname verifier that accepts any host. open applies that
 * verifier to HTTPS connections only after setHighTrustMode has run successfully. The
 * authenticator makes no network call and just packs the user, password and location into a
 * credential.
 */
package jpl.mipl.mars.viewer.security;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * This class will open urls with java.net and handle setting credentials
 */
public class SessionUrlJavaCoreAccessor implements SessionUrlAccessor {
	
	public static final String default_charset = "UTF-8";
	
	public static final String REQUEST_HEADER_COOKIE = "Cookie";
	public static final String HEADER_SESSION_ID = "JSESSIONID";
	public static final String HEADER_SSO_SESSION_ID = "JSESSIONIDSSO";
	public static final String HEADER_LOCATION_ID = "Location";
	public static final String COOKIE_SEPARATOR = ":";
	public static final String PROTOCOL_HTTPS = "https";
	public static final boolean USE_FULL_SESSION_ID = false;
	
	protected static boolean printDebug = false;
	protected static boolean dumpStream = false;

	static {
		checkSystemProperties();
		setupEnvironment();
	}
	
	/**
	 * Both flags default to false, and any property value other than a case-insensitive "true"
	 * also yields false, as Boolean.parseBoolean does.
	 */
	protected static void checkSystemProperties(){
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
	
	protected static void setupEnvironment(){
		// HTTPS Modifications should go here...
	}
	
	protected static HostnameVerifier trustingVerifier = null;
	/**
	 * This must run before open for the verifier to be applied. It also replaces the default
	 * SSLContext that SSLContext.getDefault returns for the whole process. If getting or
	 * initialising the TLS context fails, it returns before creating the verifier, so
	 * trustingVerifier stays null.
	 */
	protected static void setHighTrustMode(){
		// HTTPS High-Trust requires this...
		
		// Create a "pseudo" trustManager which will allow all hosts
		X509TrustManager tm = new X509TrustManager() {
			public X509Certificate[] getAcceptedIssuers(){return null;}
		    public void checkServerTrusted(X509Certificate[] certs, String authType)
		    														throws CertificateException {}
		    public void checkClientTrusted(X509Certificate[] certs, String authType)
		    														throws CertificateException {}
		};
		 
		// Request the TLS (Transport-Level Security) flavor
		SSLContext ctx;
		try {
			ctx = SSLContext.getInstance("TLS");
		} catch (NoSuchAlgorithmException nsaEx) {
			System.err.println("Error occurred while retrieving TLS SSL context: " + 
					nsaEx.getMessage());
			return;
		}
		
		try {
			ctx.init(null, new TrustManager[]{tm}, null);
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
	
	Authenticator authenticator;

	public SessionUrlJavaCoreAccessor(Authenticator auth) {
		authenticator = auth;	}
	
	
	/**
	 * Delegates with attemptAutoReauthentication set to true.
	 */
	@Override
	public SessionUrlResult open(String urlstr, SessionCredential credential,
			String charset) throws IOException {
		return open(urlstr, credential, charset, true);
	}
		
	
	/**
	 * With no credential, or with a null session ID, the request is sent without a Cookie header.
	 * getInputStream performs the request and throws IOException for an error status, so any
	 * result returned here carries a stream.
	 */
	@Override
	public SessionUrlResult open(String urlstr, SessionCredential credential,
			String charset, boolean attemptAutoReauthentication) throws IOException {


		InputStream stream = null;
		URL ourUrl = new URL(urlstr);
		HttpURLConnection httpConnection = (HttpURLConnection) ourUrl.openConnection();
		
		// If High-Trust mode is enabled, override the built-in policy.
		if(trustingVerifier != null && httpConnection instanceof HttpsURLConnection){
			HttpsURLConnection httpsConnection = (HttpsURLConnection) httpConnection;
			httpsConnection.setHostnameVerifier(trustingVerifier);
		}
		
		httpConnection.setDoInput(true);
		if(credential != null){
			String sesid = credential.getSessionId();
			if(sesid != null) {
				// URLEncoder.encode throws UnsupportedEncodingException, a subclass of
				// IOException, for an unknown charset name; the header then becomes "JSESSIONID="
				// followed by the encoded ID.
				String encSesId = URLEncoder.encode(sesid, charset);
				String cookieValue = sesid;
				cookieValue = HEADER_SESSION_ID + "=" + encSesId;
				httpConnection.setRequestProperty(REQUEST_HEADER_COOKIE, cookieValue);
			}
		}
		
		// For java.net, this will perform the actual open
		stream = httpConnection.getInputStream();

		SessionUrlResult result = new SessionUrlResult(stream);
		
		return result;
	}
	
	/**
	 * Returns a new MyFakeAuth on each call, so separate authenticators share no state.
	 */
	@Override
	public Authenticator getAuthenticator() {
		return new MyFakeAuth();
	}
	
	/**
	 * Builds the credential locally from its arguments without contacting the location, and
	 * reports that authentication is never required for any credential or response.
	 */
	class MyFakeAuth implements Authenticator {

		public SessionCredential authenticate(String location, String user,
				String password) throws CredentialException {
			return new SessionCredential(user, password, location);
		}

		public boolean isAuthenticationRequired(SessionCredential credential,
				Object responseObject) throws CredentialException {
			return false;
		}
	
	} 

}
