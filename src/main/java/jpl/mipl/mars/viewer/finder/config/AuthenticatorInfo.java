package jpl.mipl.mars.viewer.finder.config;

/**
 * How a secure (remote) file finder signs in: the kind of authenticator
 * and the location that it posts the credentials to.  Read from the
 * &lt;authenticator type="..." location="..."/&gt; element of a finder
 * entry in filefinder.xml.
 */
public class AuthenticatorInfo {

    protected String type;
    protected String location;

    public AuthenticatorInfo (String type, String location) {
        this.type = type;
        this.location = location;
    }

    /** @return the kind of sign-in, e.g. "form" */
    public String getType () { return type; }

    /** @return the sign-in URL; null means the finder's root */
    public String getLocation () { return location; }
}
