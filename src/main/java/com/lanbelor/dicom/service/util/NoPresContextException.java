/*
 * Checked exception whose four constructors pass message and cause straight to Exception, adding
 * no state of its own.
 */
package com.lanbelor.dicom.service.util;

/**
 * NoPresContextException a common Exception for Presentation Contexts
 */
public class NoPresContextException extends Exception {
	
	public NoPresContextException()
  {
    super();
  }

  public NoPresContextException(String message)
  {
    super(message);
  }

  public NoPresContextException(Throwable cause)
  {
    super(cause);
  }

  public NoPresContextException(String message, Throwable cause)
  {
    super(message, cause);
  }
}
