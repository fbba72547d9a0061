package jpl.mipl.mars.viewer.security;

import jpl.mipl.mars.viewer.api.ApplicationPropertyManager;
import jpl.mipl.mars.viewer.api.PropertyManager;
import jpl.mipl.mars.viewer.finder.MarsImageFileFinder;

public class CredentialGetter {
	public static final boolean DEFAULT_REUSE = true;
	public static final boolean REAUTH_REUSE = false;

	/**
	 * Helper wrapper to create credentials but will use the default 
	 * credential reader implementation but will try to reuse an existing 
	 * credential obtained from the same domain.  Note that when the credential
	 * creation is attempted, either the creation will succeed and a new 
	 * credential is stored, or an exception will be thrown.
	 * 
	 * @param location the site root or common host name and port URL
	 * @param username the username for the credential; if one is currently-set
	 * and reuse is valid and applied, this parameter can be null to indicate that
	 * the username currently associated to the credential should be reused
	 * @param password the password for the credential; if one is currently-set
	 * and reuse is valid and applied, this parameter can be null to indicate that
	 * the password currently associated to the credential should be reused.
	 * @see #create(String, String, String, boolean, CredentialReader)
	 * @exception CredentialException thrown when the location is null or no credential
	 * could be obtained.  This exception signals a hard error.
	 * @return returns false if a SessionCredential could not be created, otherwise it returns true
	 */
	public static boolean create(String location, String username, String password) throws CredentialException {
		return create(location, username, password, DEFAULT_REUSE);
	}

	/**
	 * Helper wrapper to create credentials but will use the default 
	 * credential reader implementation but will consider reusing an existing 
	 * credential provided that the existing credential is associated to the same
	 * domain that matched the location.  Note that when the credential creation 
	 * is attempted, either the creation will succeed and a new credential is stored,
	 * or an exception will be thrown.
	 * 
	 * @param location the site root or common host name and port URL
	 * @param username the username for the credential; if one is currently-set
	 * and reuse is valid and applied, this parameter can be null to indicate that
	 * the username currently associated to the credential should be reused
	 * @param password the password for the credential; if one is currently-set
	 * and reuse is valid and applied, this parameter can be null to indicate that
	 * the password currently associated to the credential should be reused.
	 * @param tryReuse if the current set credential is for the same domain as the 
	 * location, passing in true will cause the current credential to be considered for
	 * use by the system, otherwise if false or if the current credential is set to a 
	 * domain other than provided by location, it will be replaced with the new 
	 * SessionCredential.
	 * @see #create(String, String, String, boolean, CredentialReader)
	 * @exception CredentialException
	 * @return returns false if a SessionCredential could not be created, otherwise it returns true
	 */
	public static boolean create(String location, String username, String password, boolean tryReuse) throws CredentialException {
		return create(location, username, password, tryReuse, CredentialReaderFactory.getCredentialReader());
	}

	/**
	 * Creates (attempts to create) a SessionCredential to store the necessary username and password information 
	 * for accessing HTTP request for resources that may be password protected.  This operation should be performed 
	 * early in the object lifecycle as a kind of 'physical unlock' operation needed to be performed.  Once the credential
	 * is set, it can be used to obtain access to password-protected resources.
	 * <p>
	 * Note that when the credential creation is attempted, either the creation will succeed and a new credential is stored, or an
	 * exception will be thrown.
	 * 
	 * @param location the site root or common host name and port URL
	 * @param username the username for the credential; if one is currently-set
	 * and reuse is valid and applied, this parameter can be null to indicate that
	 * the username currently associated to the credential should be reused.  If the dialog is
	 * launched (in cases where a credential doesn't already exist), the field will be pre-populated
	 * with whatever the entry is.  Empty username entries are assumed to be errors.
	 * @param password the password for the credential; if one is currently-set
	 * and reuse is valid and applied, this parameter can be null to indicate that
	 * the password currently associated to the credential should be reused.
	 * If the dialog is launched (in cases where a credential doesn't already exist), the field will be pre-populated
	 * with whatever the entry is.  A null value is okay for the password.
	 * @param override override method to indicate that a different reader implementation can be used in 
	 * place of the one indicated by the {@link CredentialReaderFactory}.  A null value can be used in place of just 
	 * using the default credential reader.
	 * @param tryReuse if the current set credential is for the same domain as the 
	 * location, passing in true will cause the current credential to be considered for
	 * use by the system, otherwise if false or if the current credential is set to a 
	 * domain other than provided by location, it will be replaced with the new 
	 * SessionCredential.  If and only if the specified location is the same as the current credential,
	 * then the current credential will be reused.
	 * On following attempts to create a credential, if the new location is different from the previous
	 * one, then the system will throw up the login dialog again.
	 * @return returns false if a SessionCredential could not be created, otherwise it returns true
	 * @exception CredentialException thrown when the location is null or no credential
	 * could be obtained.  This exception signals a hard error.
	 */
	public static boolean create(String location, String username, String password, boolean tryReuse, CredentialReader override) throws CredentialException {
		//	pick reader	
		CredentialReader reader = override;
		//	result indication
		boolean success = true;

		//	if the location is null, we have definitely encountered a hard error
		if (location == null) {
			throw new CredentialException("Credential domain cannot be null");
		}


		//	if we want to reuse ...
		if (tryReuse) {
			//	get the current credential
			SessionCredential previousSesCred = null;
			previousSesCred = CredentialManager.getManager().getCredential();

			//	make sure it exists ...
			if (previousSesCred != null && previousSesCred.isSet()) {
				//	... and is legit
				String prevLocation = previousSesCred.getLocation();
				if (prevLocation != null) {
					//	... and is for the same domain
					boolean willReuse = prevLocation.equals(location);
					//	... then pass back that we're just reusing whatever was there before
					if (willReuse) return (success);
				}
			}
		}

		//	if no reader is specified, use the default one
		if (reader == null) {
			reader = CredentialReaderFactory.getCredentialReader();
		}

		//	once we have a reader ...
		SessionCredential sesCred = null;



		try {
			//	get the credential
			sesCred = (reader == null) ? null : reader.getCredential(location, username, password);
		} catch (CredentialAbortException caEx) {
			//	user aborted; the missing credential is reported below
			System.out.println("Athentication step aborted.");
			success = false;
			sesCred = null;
		}

		//	if we have no credential, communicate it back as a failure
		if (sesCred == null) {
			throw new CredentialException("Could not authenticate user for " + location);
		}
		//	otherwise store this as the currently-set credential
		else {
			//	now that we have a session credential ...
			boolean isUserNull = sesCred.getUsername() == null;

			//	just in case we end up with a non-null object that has a null user, treat as false/null
			if (isUserNull) {
				System.out.println("Athentication step aborted.");
				success = false;
			}
			else {
				//		... make it the current one
				CredentialManager.getManager().setCredential(sesCred);
			}
		}

		//	just return the success indication
		return (success);
	}

	/**
	 * Helper wrapper to create credentials but will use the default 
	 * credential reader implementation but will try to reuse an existing 
	 * credential obtained from the same domain.  Note that when the credential
	 * creation is attempted, either the creation will succeed and a new 
	 * credential is stored, or an exception will be thrown.
	 * 
	 * @param location the site root or common host name and port URL
	 * @return returns false if a SessionCredential could not be created, otherwise it returns true
	 * @see #create(String, String, String, boolean, CredentialReader)
	 * @exception CredentialException thrown when the location is null or no credential
	 * could be obtained.  This exception signals a hard error.
	 */
	public static boolean create(String location) throws CredentialException {
		return create(location, null, null);
	}

	/**
	 * Helper wrapper to create credentials but will use the default 
	 * credential reader implementation do not try to reuse an existing 
	 * credential, using the current credential assumes that the application
	 * has already inserted a credential and just asked the application 
	 * property manager about the file finder.  Note that when the credential
	 * creation is attempted, either the creation will succeed and a new 
	 * credential is stored, or an exception will be thrown.  Also note that 
	 * this is different because instead of using a location, the function 
	 * relies on the application property manager to pull the correct file finder
	 * and then set it.
	 * 
	 * @return returns false if a SessionCredential could not be created, otherwise it returns true
	 * @see #create(String, String, String, boolean, CredentialReader)
	 * @exception CredentialException thrown when no property manager or file finder is set,
	 * or no credential could be obtained.  This exception signals a hard error.
	 */
	public static boolean reauthFromFileFinder() throws CredentialException {
		//	get the file finder
		PropertyManager model = ApplicationPropertyManager.get();
		if (model == null) {
			throw new CredentialException("No application property property manager was set.  Cannot create a credential without knowing about the current file finder");
		}
		MarsImageFileFinder finder = (MarsImageFileFinder) model.getProperty("file_finder");
		if (finder == null) {
			throw new CredentialException("No finder finder set.  Cannot create a credential without an existing file finder");
		}
		boolean success = true;
		//	if the file finder is local, then no credential will be needed
		if (finder.isLocal()) {
			return (success);
		}
		//	otherwise get the root of the remote URL
		String ffRoot = finder.getRoot();

		//	now try to create the credential
		success = create(ffRoot, getCurrentUsername(), getCurrentPassword(), false);

		//	done
		return (success);
	}

	static protected SessionCredential getCurrentCredential() {
		SessionCredential current = null;
		current = CredentialManager.getManager().getCredential();
		return (current);
	}

	static protected String getCurrentUsername() {
		String username = null;
		SessionCredential currentCred = getCurrentCredential();
		if (currentCred != null) {
			username = currentCred.getUsername();
		}
		return (username);
	}

	static protected String getCurrentPassword() {
		String password = null;
		SessionCredential currentCred = getCurrentCredential();
		if (currentCred != null) {
			password = currentCred.getPassword();
		}
		return (password);
	}
}
