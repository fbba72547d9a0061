/*
 * Wraps one URL string together with the accessor chosen by SessionUrlAccessorFactory and that
 * accessor's authenticator, so a caller can log in against the URL and then open it with the
 * resulting credential. The no-argument open falls back to the credential held by
 * CredentialManager, and every open overload funnels into the accessor with a charset that
 * defaults to UTF-8. A small command-line entry point logs in with a user and password against a
 * fixed base URL, then opens a fixed image URL with that credential and prints the body line by
 * line.
 */
package jpl.mipl.mars.viewer.security;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;

/**
 * Opens a URL using session credentials through the configured accessor.
 */
public class SessionURL {

	public static final String default_charset = "UTF-8";
	protected static boolean printDebug = false;
	protected static boolean dumpStream = false;
	
	protected Authenticator authenticator;
	protected SessionUrlAccessor accessor;
	protected String urlstr;
	
	/**
	 * The accessor and its authenticator are fetched once here, so each SessionURL keeps whatever
	 * accessor the factory returned when it was constructed.
	 */
	public SessionURL(String url) {
		this.urlstr = url;
		accessor = SessionUrlAccessorFactory.getAccessor();
		authenticator = accessor.getAuthenticator();
	}

	/**
	 * Delegates with the process-wide credential from CredentialManager rather than one supplied
	 * by the caller.
	 */
	public SessionUrlResult open() throws IOException {
		SessionCredential credential = CredentialManager.getManager().getCredential();
		return open(credential);
	}
   
	public SessionUrlResult open(SessionCredential credential) throws IOException {
		return open(credential, default_charset);
	}

	public SessionUrlResult open(SessionCredential credential, String charset) throws IOException {
		return accessor.open(urlstr, credential, charset);
	}

	/**
	 * Passes this object's URL as the location; the returned credential can then be given to open
	 * on a different SessionURL, as main does.
	 */
	public SessionCredential authenticateSession(String user, String pass) 
														throws CredentialException {
		return authenticator.authenticate(urlstr, user, pass);
	}
	
	public static void main(String[] args) {

		// Exits with status 1 unless exactly three arguments are given; args[0] is only parsed as
		// a URL, while the requests below use the fixed URLs.
		if(args.length != 3){
			System.out.println("Need: url user pass");
			System.exit(1);
		}
		try {
			URL resourceUrl = new URL(args[0]);

			SessionUrlResult result;
			
			// Login
			String baseUrl = "http://archive.example:8080/juneberry/pds/data/surface/";
			String jsonUrl = "http://archive.example:8080/juneberry/pds/data/surface//sol/00086/opgs/edr/fcam/?output=json";
			String dirUrl  = "http://archive.example:8080/juneberry/pds/data/surface//sol/00086/opgs/edr/fcam/";
			String searchUrl  = "http://archive.example:8080/cotinga/search/";
			String queryUrl = "http://archive.example:8080/cotinga/search?output=json&start=0&limit=10&query=dzEwbi50eXBlOmZzLmRpciBBTkQgdHlwZTpsZWFmIEFORCBuYW1lOjJGMTMwMTY4Kkwq";
			String imageUrl = "http://archive.example:8080/juneberry/pds/data/surface/sol/00086/opgs/rdr/fcam/FLA_405121178ILTLT0010072FHAZ01109M1.IMG";
			SessionURL sesUrl = new SessionURL(baseUrl);
			SessionCredential cred = null;
			
			cred = sesUrl.authenticateSession(args[1], args[2]);
			
			// Access a resource

			sesUrl = new SessionURL(imageUrl);
			result = sesUrl.open(cred);

			// A failed result has no stream to read, so only its result code is reported.
			if(result.isSuccessful()){
				InputStream is = result.getStream();
		        BufferedReader in = new BufferedReader(new InputStreamReader(is));
		        String str;
		        while ((str = in.readLine()) != null) {
		          System.out.println(str);
		        }
			} else {
				System.err.println("Unsuccessful in retriving resource. Result code: " + result.getResultCode());
			}
			

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}	

	
}
