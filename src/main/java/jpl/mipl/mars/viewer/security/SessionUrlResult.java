package jpl.mipl.mars.viewer.security;

import java.io.InputStream;

/**
 * Used to return an InputStream as well as flags about the result of the call.
 *
 */
public class SessionUrlResult {

	
	
	
	/** Everything OK, inputstream should be valid */
	public static final int RESOURCE_FOUND = -200;
	/** HTTP Got 404 or similar */
	public static final int RESOURCE_NOT_FOUND = -400;
	/** HTTP Got some 500 something */
	public static final int SERVER_ERROR = -500;
	/** User is not authenticated */
	public static final int NOT_AUTHENTICATED = -1000;
	/** Generic IO error */
	public static final int IO_ERROR = -2000;
	/** No error given */
	public static final int UNDEFINED = -3000;
	
	protected InputStream inputStream = null;
	protected int resultCode = UNDEFINED;
	
	public SessionUrlResult(InputStream inStream) {
		this(inStream, RESOURCE_FOUND);
	}
	
	public SessionUrlResult(int resultCode) {
		this(null, resultCode);
	}
	
	public SessionUrlResult(InputStream inStream, int resultCode) {
		this.inputStream = inStream;
		this.resultCode = resultCode;
	}
	
	public InputStream getStream() { return this.inputStream; }
	
	public int getResultCode() { return this.resultCode; }
	
	public static SessionUrlResult create(int resultCode) { 
		return new SessionUrlResult(resultCode); 
	}
	
	/**
	 * Convert HTTP result code to one of our custom values
	 */
	public static int covertHttpToReturnCode(int httpResultCode) {
		int returnCode = UNDEFINED;
		if (httpResultCode >= 200 && httpResultCode < 300) {
			returnCode = RESOURCE_FOUND; 
		} else if (httpResultCode >= 400 && httpResultCode < 500 ) {
			switch (httpResultCode) {
				case 401: returnCode =  NOT_AUTHENTICATED; break;
				case 403: 
				default:
					returnCode =  RESOURCE_NOT_FOUND; break;
			}
		} else if (httpResultCode >= 500 && httpResultCode < 600 ){
			returnCode =  SERVER_ERROR;
		} else {
			returnCode = UNDEFINED;
		}
		return returnCode;
	}
	
	/**
	 * Simple check if stream exists and error code is ok
	 */
	public boolean isSuccessful() {
		boolean returnVal = false;
		if (this.resultCode == RESOURCE_FOUND &&
				inputStream != null) { returnVal = true; }
		return returnVal;
	}
	
	
	public String getResultCodeStr() {
		return covertResultCodeToString(resultCode);
	}
	
	/**
	 * Given the result code, returns a string representing it.
	 */
	public static String covertResultCodeToString(int resultCode) {
		String mesg = null;
		switch (resultCode) {
			case NOT_AUTHENTICATED: mesg = "Not authenticated."; break;
			case RESOURCE_FOUND: mesg = "Resource found."; break;
			case RESOURCE_NOT_FOUND: mesg = "Resource not found."; break;
			case SERVER_ERROR: mesg = "Server error."; break;
			case IO_ERROR: mesg = "IO Error."; break;
			case UNDEFINED: mesg = "Undefined."; break;
			default:
				mesg = "Unknown result code."; break;
		}
		return mesg;
	}
	
	
}
