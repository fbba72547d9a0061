package jpl.mipl.mars.viewer.security;

/**
 * Factory class for getting credential readers that can obtain a credential 
 * from a site and return a credential.
 */
public class CredentialReaderFactory
{
	static CredentialReader defaultReader;
	static CredentialReader overrideReader;
	
	static 
	{
		init();
	}
	
	protected static void init()
	{
		defaultReader = getDefaultReader();
	}
	
	protected static CredentialReader getDefaultReader()
	{
		return(new CredentialReaderUIDialog());
	}

	/**
	 * Returns a reader that can fetch us a credential.  In some
	 * cases an overriden reader is installed - if so, use that
	 * one, otherwise return the one created for the default
	 * UI dialog.
	 */
	public static synchronized CredentialReader getCredentialReader()
	{
		CredentialReader reader =  null;
		
		if(overrideReader != null)
			reader = overrideReader;
		else
			reader = defaultReader;
	
		
		return(reader);
	}
	
	
	public static synchronized void installReader(CredentialReader reader)
	{
		overrideReader = reader;
	}
}
