package jpl.mipl.mars.viewer.security;

import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.JComponent;
import javax.swing.JOptionPane;

/**
 * Implementation that communicates the need for gathering information to
 * the user of the active interface.  Note that this implementation will
 * gather the credential and log in simultaneously for the specified domain.
 * If the authentication fails, then it will notify the user of the failure
 * and ask for more information.
 */
public class CredentialReaderUIDialog implements CredentialReader
{
	//	the parent that the dialog will attach to
	protected JComponent parent;

	/**
	 * No-arg constructor will default to UI defaults and no parent
	 */
	public CredentialReaderUIDialog()
	{
		this(null);
	}
	
	public CredentialReaderUIDialog(JComponent parent)
	{
		this.parent = parent;
	}
	
	
	
	
	protected SessionCredential getUserCredentials(String root, String username, String password) throws CredentialException {
		//	get the default username and password
		if(username == null)
			username = getDefaultUsername();
		if(password == null)
			password = getDefaultPassword();
		
		//	create a new login dialog
		LoginDialog ld = new LoginDialog("Login", username, password, "Authenticate for " + root);
		//	number of attempts to authenticate
		int attemptnum = 3;
		//	should the dialog be shown on this iteration?
		boolean showDialog = true;
		//	cache object to hold username and password
		String[] info = new String[2];
		if(username!=null && password!=null) {
			SessionCredential cred = testCredentials(root, username, password);
			if(cred != null)
				return cred;
		}
		
		while (attemptnum>0) {

			if (showDialog){


				//	get the reply
				int reply = ld.showDialog(null);
				//	if we're good, then store the username and password
				if (reply == 0){
					info[0] = ld.getUsername();
					info[1] = ld.getPassword();
				}else { //	if we're not good
					//	clear the cached info
					info[0] = null;
					info[1] = null;
					//	zero the number of attempts
					attemptnum = 0;
				}

			}

			//	on each iteration, the attempt number is reduced
			attemptnum--;


			//	if the username or password looks wonky, bail out/abort
			if (info[0]==null || info[1]==null) return null;

			//	otherwise run the test of the current credentials
			SessionCredential cred = testCredentials(root, info[0], info[1]);
			//	if the credential is good, return it
			if (cred != null) return cred;
			else if (attemptnum > 0) {
				//	otherwise open up a dialog to let the user know the credential is bad
				JOptionPane.showMessageDialog(parent,"Authentication failed.  Please check URL and credentials and try again. ");
			}
			else {
				JOptionPane.showMessageDialog(parent,"Authentication failed.  Aborting... ");
			}
			
			showDialog = true;
		}

		return (null);
	}
	
	/**
	 * Helper method to validate the URL and test the given credentials against it
	 * @param root URL for credential protected files
	 * @param user username to test
	 * @param pass password to test
	 * @return the credential if the credentials were good, otherwise null
	 */
	protected SessionCredential testCredentials(String root, String user, String pass) {
		//	check the URL first
		String authLocation = root;
		try {
			new URL(authLocation);
		} catch (MalformedURLException muEx) {	//	if the URL is malformed, bail completely
			//	communicate this to the user
			JOptionPane.showMessageDialog(parent,"Selected URL is malformed. Enter a valid URL. ");
			return null;
		}
		
		//	now validate the information
		SessionCredential credential = null;
		try {
			credential = SessionUrlUtil.testCredentials(root,user,pass);
		} catch (Exception ex) {
			credential = null;
		}
		return credential;
	}

	
	
	

	/**
	 * Main interface implementation.  This one gets starts the process
	 * to get credential information from the user.
	 */
	@Override
	public SessionCredential getCredential(String location) throws CredentialException 
	{
		return getCredential(location, null, null);
	}

	/**
	 * Main interface implementation.  This one starts the process
	 * to get credential information from the user, but uses the username
	 * and password to display it in the dialog when creating the dialog. 
	 */
	@Override
	public SessionCredential getCredential(String location, String username, String password) throws CredentialException
	{
		return getUserCredentials(location,username,password);
	}
	
	private static String getDefaultUsername() {
		if (System.getProperty("miv.auth.ui.username")!= null) {
            return System.getProperty("miv.auth.ui.username");
        }
		return System.getProperty("user.name");
	
	}
	private static String getDefaultPassword() {
		if (System.getProperty("miv.auth.ui.password") != null) {
            return System.getProperty("miv.auth.ui.password");
        }

        return null;
    }
}
