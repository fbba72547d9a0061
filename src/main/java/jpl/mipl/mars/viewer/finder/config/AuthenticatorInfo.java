package jpl.mipl.mars.viewer.finder.config;

/**
 * How a secure (remote) file finder signs in.  SessionUrlUtil declares one;
 * nothing reads it yet.
 */
public class AuthenticatorInfo {
}
