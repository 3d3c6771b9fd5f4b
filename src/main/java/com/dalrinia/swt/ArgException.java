/*
 * Checked exception that Args throws for malformed command-line arguments.
 */
package com.dalrinia.swt;

import java.io.Serializable;

/**
 * Exception for Args utility.
 */
public class ArgException extends Exception implements Serializable {
  public ArgException() { }
  public ArgException(String msg) { super( msg ); }
}
