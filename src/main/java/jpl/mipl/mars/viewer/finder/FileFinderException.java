/*
 * Checked exception for finder failures that carries a numeric error code, such as the -3011 and
 * -3012 used in root validation, and an optional cause.
 */
package jpl.mipl.mars.viewer.finder;

/**
 * Exception thrown by file finders, carrying an error number.
 */

public class FileFinderException extends Exception
{
	//================== Object Variables ==================
  private static final long serialVersionUID = 1505906789114995453L;

	private int _errno;
  private Throwable _cause;

	//================== Constructor ==================
	public FileFinderException(String message, int errno)
	{
    this(message, errno, null);
	}

	public FileFinderException(String message, int errno, Throwable cause)
	{
		super(message);
		_errno = errno;
    _cause = cause;
	}


	//================== Accessor(s) ==================
	public final int getErrno()
	{
		return _errno;
	}

  /**
   * The cause is kept in _cause and not passed to the superclass, so this override is what exposes
   * it.
   */
  public Throwable getCause() 
  {
    return _cause;
  }

}
