package com.dalrinia.swt;

/**
 * Indicates that there is no service ID.
 */
public class NoServiceIDException extends Exception {
  /**
   * Checked, so callers must handle the case where no service ID exists.
   */
  public NoServiceIDException() { }
  public NoServiceIDException(String message) { super(message); }
}
