/*
 * Turns an Apache HttpClient response into a SessionUrlResult by running three steps in order,
 * where each check returns null to mean that processing should continue. First a status that does
 * not convert to -200 ends processing. Next a session ID that differs between the request cookies
 * and the response's cookie header ends it. Otherwise the entity's content stream is wrapped.
 * Result codes are negative numbers, and -200 marks success. The cookie-name constants come from
 * SessionUrlApacheAccessor.
 */
package jpl.mipl.mars.viewer.security;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.cookie.Cookie;

/**
 * Builds session results from HTTP responses and checks session cookies.
 */
public class SessionUrlApacheHelper {

	/**
	 * The first non-null result wins: for example, a status whose converted code is not -200 stops
	 * at the first check, and the cookies and body are never examined.
	 */
	public static SessionUrlResult createResult(HttpResponse response, List<Cookie> cookies) {
		SessionUrlResult result;
		
		// Check the response code
		result = checkResponseCode(response);
		if(result != null) return result;
		
		// if the session ID changes it's probably not a valid session
		result = checkSessionCookies(response, cookies);
		if(result != null) return result;
		
		result = createStreamResult(response);

		return result;
	}
	
	/**
	 * Returns -200 with the content stream. It returns -2000 if reading the content throws
	 * IOException, and -400 when the entity yields a null stream.
	 */
	protected static SessionUrlResult createStreamResult(HttpResponse response) {
		
		SessionUrlResult result = null;
		
		try {
	        HttpEntity entity = response.getEntity();
	        InputStream stream = entity.getContent();
	        if(stream != null) {
				result = new SessionUrlResult(stream, -200);
	        }	       
		} catch(IOException ioEx) {
			result = new SessionUrlResult(-2000);
		} 
		
		if(result == null) {
			result = new SessionUrlResult(-400);
		}
		
		return result;
	}
	
	/**
	 * Returns null when there is no status line or when the status converts to -200, which lets
	 * createResult go on to the cookie check.
	 */
	protected static SessionUrlResult checkResponseCode(HttpResponse response) {
		SessionUrlResult result = null;
		
		StatusLine statusLine = response.getStatusLine();		
		if(statusLine != null){
			int statusCode = statusLine.getStatusCode();
			
			// There is a chance the http status code won't match the session code
			int resultCode = SessionUrlResult.covertHttpToReturnCode(statusCode);
			
			if(resultCode != -200) {
				result = SessionUrlResult.create(resultCode);
			}

		}
		
		return result;
	}
		
	/**
	 * Gives -1000 only when both the request cookies and the response cookie header carry a
	 * session ID and the two differ. For example, request "abc" against response "xyz" gives
	 * -1000, while a response without the ID gives null.
	 */
	protected static SessionUrlResult checkSessionCookies(HttpResponse response, List<Cookie> cookies){
		SessionUrlResult result = null;
		
		if((cookies == null) || cookies.isEmpty()){
			return result;
		}

		
		String reqJSessionId = SessionUrlApacheHelper.getCookieValue(
					SessionUrlApacheAccessor.HEADER_SESSION_ID, cookies);
		
		if(reqJSessionId == null) {
			return result;
		}
		
		Header[] headers = response.getHeaders(SessionUrlApacheAccessor.RESPONSE_HEADER_COOKIE);
		
		String resJSessionId = getCookieValue(
					SessionUrlApacheAccessor.HEADER_SESSION_ID, headers);
		
		boolean sessionChanged = false;
		
		sessionChanged = (reqJSessionId != null) && (resJSessionId != null) && 
				!reqJSessionId.equals(resJSessionId);
		
		if(sessionChanged) {
			result = SessionUrlResult.create(-1000);
		}
		
		return result;
	}
	
	/**
	 * Scans in list order and stops at the first cookie whose name matches without regard to case
	 * and whose value is non-empty; a matching cookie with an empty value is skipped, so a later
	 * one can still supply the value.
	 */
	protected static String getCookieValue(String targetName, List<Cookie> cookies){
		
		String value = null;		
		int count = (cookies == null) ? 0 : cookies.size();
		
		for(int i=0; (i<count) && (value == null); i++){
			
			Cookie cookie = cookies.get(i);

			String cookieName = cookie.getName();
			String cookieValue = cookie.getValue();
			if(cookieName.equalsIgnoreCase(targetName)) {
				
				String result = cookieValue;
				
				if((result != null) && !result.isEmpty()) {
					value = result;
				}

			}
		}
		return value;
	}
	
	/**
	 * Checks every element of each header, matching names case-insensitively. A matching element
	 * with a null value lets the scan continue, but an empty string is kept and ends it.
	 */
	protected static String getCookieValue(String cookieName, Header[] headers){
		
		String value = null;		
		int count = (headers == null) ? 0 : headers.length;
		
		for(int i=0; (i<count) && (value == null); i++){
			Header header = headers[i];
			
			HeaderElement[] elements = header.getElements();
			for(int j=0; (j<elements.length) && (value == null); j++){
				HeaderElement element = elements[j];

				String elementName = element.getName();

				if(elementName.equalsIgnoreCase(cookieName)) {					
					value = element.getValue();
				}
			}
		}
		
		return value;
	}

	
}
