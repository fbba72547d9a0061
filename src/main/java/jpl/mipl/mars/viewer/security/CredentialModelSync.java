package jpl.mipl.mars.viewer.security;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

public class CredentialModelSync implements PropertyChangeListener {
	CredentialManager credentialManager;

	public CredentialModelSync(CredentialManager credentialManager)
	{
		this.credentialManager = credentialManager;
	}
	@Override
	public void propertyChange(PropertyChangeEvent pce) {
		// Property is 'resource_user_credential'
		String propName = pce.getPropertyName();
		
		//	if we are getting an update for a new credential
		if(propName.equalsIgnoreCase("resource_user_credential"))
		{
			//	pull it out and make it the current credential in use by the application
			SessionCredential credential = (SessionCredential) pce.getNewValue();
			credentialManager.setCredential(credential);
		}

	}


}
