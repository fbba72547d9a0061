package jpl.mipl.mars.viewer.security;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * Implementation of an {@link Authenticator} that uses form based,
 * "j_security_check" style auth.  The session ID is
 * tracked, in part, by the "JSESSIONID" cookie, but other cookies are tracked
 * and returned to the {@link SessionCredential} for indication of the 
 * shared cookies.  The session ID itself is stored in the {@link SessionCredential}. 
 */
public class FormBasedAuthenticator implements Authenticator
{
	//	verbosity
	protected static final boolean printDebug = false;

	
	//	standardized auth parameters for j_security_check
	public static final String AUTH_LOCATION = "/j_security_check";
	public static final String AUTH_USERNAME = "j_username";
	public static final String AUTH_PASSWORD = "j_password";
	
	
	/**
	 * Authentication function to generate a {@link SessionCredential} required to prove
	 * the user has access to password-protected resources.  This is called once.  This will cause the
	 * following steps to occur:
	 * <li>an HTTP get to the base root URL</li>
	 * <li>the HTTP post to the j_security_check function</li>
	 * <li>another HTTP get to the base root</li>
	 * <li>a capture of the JSESSIONID from the first response</li>
	 */
	public SessionCredential authenticate(String location, String user, String pass) throws CredentialException
	{
		//	hold onto this for a return object
		SessionCredential cred = null;
		String sessionId = null;
		
        try {
        	//	construct the HTTP client
            DefaultHttpClient defhttpclient = new DefaultHttpClient();
            AbstractHttpClient httpclient = defhttpclient;
            
            URL theUrl = new URL(location);
            
    		//	wrap the client when the URL calls for it
    		if(SessionUrlApacheAccessor.shouldWrapClient(theUrl)) {
    			httpclient = SessionUrlApacheAccessor.wrapClient(httpclient);
    		}

            //	hold onto the last HTTP response here
            HttpResponse response = null;
            
            //	hold onto the response entity here
            HttpEntity responseEntity = null;
            
            //	cookies will be retrieved from this structure in a disneyland-clause response block
            List<Cookie> cookies = null;
            
            //	first time
            try
            {
            	//	get the root URL, which should get us an initial whack at the JSESSION
            	String url = location;
            	
                //	set up an HTTP get and execute it to start session (and to populate cookies)
                HttpGet httpget = new HttpGet(url);
                response = httpclient.execute(httpget);

                //	explicitly pull in the Set-Cookie header
                Header cooHeader = response.getFirstHeader("Set-Cookie");
                
                //	as soon as we have a response, internally consume it
       			responseEntity = response.getEntity();
       			EntityUtils.consume(responseEntity);
       			
       			//	update the url
       			url = location + AUTH_LOCATION;
	       		//	when creating params in post call, make sure to use same/original client
        		HttpPost httppost = new HttpPost(url);
	        	List <NameValuePair> nvps = new ArrayList <NameValuePair>();
	        	nvps.add(new BasicNameValuePair(AUTH_USERNAME, user));
	        	nvps.add(new BasicNameValuePair(AUTH_PASSWORD, pass));
	        	httppost.setEntity(new UrlEncodedFormEntity(nvps, "UTF-8"));
        		response = httpclient.execute(httppost);
        		
                //	explicitly pull in the Location and Set-Cookie headers
                Header locHeader = response.getFirstHeader("Location");
                Header sckHeader = response.getFirstHeader("Set-Cookie");
                
                //	as soon as we have a response, internally consume it
       			responseEntity = response.getEntity();
       			EntityUtils.consume(responseEntity);

       			
       			//	make a HTTP get attempt again
        		response = httpclient.execute(httpget);
       			
       			
       			//	the cookie store depends on the type of the client in use
       			if(httpclient instanceof DefaultHttpClient)
       			{
       				DefaultHttpClient defCli = (DefaultHttpClient)httpclient;
       				cookies = defCli.getCookieStore().getCookies();
       			}
       			else
       			//	...otherwise use the original client
        		{
        			cookies = defhttpclient.getCookieStore().getCookies();
        		}
        		
       			response.getFirstHeader("JSESSIONIDSSO");
       			
       			
       			
       			//	again, if we get the entity, consume it
       			responseEntity = response.getEntity();
       			EntityUtils.consume(responseEntity);
       			
       			
       			//	evaluate the first header from the first get
       			boolean initCookReqLooksSuccessful = (cooHeader != null);
       			
       			//	see if we have a location or set-cookie
       			boolean formAuthLooksSuccessful = (locHeader != null || sckHeader != null) ? true : false;
       			
       			
       			//	see if our entry and exit checks succeeded
       			boolean seemsAuthSucceeded = (initCookReqLooksSuccessful && formAuthLooksSuccessful) ? true : false;
       			
       	       	//	if the access looks good, get the session ID
       			if(seemsAuthSucceeded)
       			{
	               	//	get the elements from the first cookie request
	                HeaderElement[] elements = cooHeader.getElements();
    	           	//	search the elements for the JSESSIONID
        	        for (int i = 0; i < elements.length; i++) {
            	        HeaderElement element = elements[i];
	                    if (element.getName().equals("JSESSIONID")) {
                    	    sessionId = element.getValue();
	                    }
        	        }
       			}
       			
       	       	//	do as the web page makes small bizness
       			response.getAllHeaders();
           		responseEntity = response.getEntity();
           		EntityUtils.consume(responseEntity);
            }
            finally
            {
            	//	whatever the parent client was constructed with, make sure
            	//	it is released
                httpclient.getConnectionManager().shutdown();
            }
            
            
            //	so long as we have a session ID and cookies, we'll assume things went
            //	alright ... create the credential for cracking later
            if(sessionId != null && cookies != null)
            {
            	cred = new SessionCredential(user, pass, location);
            	cred.setSessionId(sessionId);
            	cred.setSharedCookies(cookies);
            }
        } catch (IOException ioEx) {
        	//	something went bad at the IO level; upblast it through
        	ioEx.printStackTrace();
			throw new CredentialException("Could not authenticate session due to IO error: "+ioEx.getMessage());
        }

        //	ok - if we've made it all this way and have a credential, bless us with it
		return(cred);
	}

	/**
	 * Check on the status of our credential and return whether or not it looks like
	 * we need another authentication.  Keep in mind that this failure state may be
	 * case where an extension of the credential can be retrieved without a solidly
	 * new authentication event.  This is if the JSESSION has been disconnected but 
	 * the JSESSIONIDSSO is still good.  
	 * 
	 * <li>if the credential is null, return false (don't have a good knowledge of one)
	 * <li>if the credential contains no shared cookie data to compare, return false (don't know of
	 * prior session information to check against)
	 * <li>if the JSESSIONID in the credential no longer matches the JSESSIONID given
	 * by the response, return true (session has changed - our user credential may no
	 * longer be good)
	 * <li>a non-null responseObject for the failure check must be presented.
	 * @return true if any of the failure cases listed in the failure check match up,
	 * otherwise return false
	 */
	public boolean isAuthenticationRequired(SessionCredential credential, Object responseObject) throws CredentialException
	{
		//	if the passed-in object has no authentication data ...
		if(!(responseObject instanceof HttpResponse))
			return(false);
		//	... otherwise pull out what we need to compare and validate
		HttpResponse response = (HttpResponse)responseObject;
		
		//	now compare the credential to the request and see if we still have
		//	valid information
        List<Cookie> cookies = (credential == null) ? null : credential.getSharedCookies();
        
        //	if the credential contains no shared cookie data to compare ...
        if(cookies == null || cookies.isEmpty())
        	return(false);
        
        //	pull out the existing JSESSIONID to compare
        String reqJSessionId = SessionUrlApacheHelper.getCookieValue("JSESSIONID", cookies);
        
        //	if the credential has null cookie data to test off of, then bypass ...
        if(reqJSessionId == null)
        	return(false);
        //	pull out the current active JSESSIONID to compare
        Header[] headers = response.getHeaders("Set-Cookie");
        String resJSessionId = SessionUrlApacheHelper.getCookieValue("JSESSIONID", headers);
        
        
        //	see if the request session is different from the current JSESSIONID - this shouldn't
        //	happen ...
		boolean sessionChanged = false;
		sessionChanged = (reqJSessionId != null && resJSessionId != null && !reqJSessionId.equals(resJSessionId)) ? true : false;
		if(sessionChanged == true)
			return(true);
			
		//	nah, everything seems ok at the low level
		return(false);
	}

}
