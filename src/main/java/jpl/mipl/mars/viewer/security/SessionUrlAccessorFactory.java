package jpl.mipl.mars.viewer.security;

/**
 * Gives the accessor that SessionURL opens URLs with: the Apache HTTP
 * client one (form login with session cookies), or the java.net one when
 * the system property miv.sessionurl.accessor is "javacore".
 */
public class SessionUrlAccessorFactory {

	public static final String PROPERTY_ACCESSOR = "miv.sessionurl.accessor";

	public static SessionUrlAccessor getAccessor() {
		if ("javacore".equalsIgnoreCase(System.getProperty(PROPERTY_ACCESSOR))) {
			return new SessionUrlJavaCoreAccessor(new FormBasedAuthenticator());
		}
		return new SessionUrlApacheAccessor();
	}
}
