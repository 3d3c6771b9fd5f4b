package com.dalrinia.swt.logging;

/**
 * The toolkit's log: debug and info lines go to standard output, warnings and errors to standard
 * error, each marked with its level and source.
 */
public class Logger {
  private Logger() { }

  public static void debug(String source, String message) {
    System.out.println( "[DEBUG] " + source + ": " + message );
  }

  public static void info(String source, String message) {
    System.out.println( "[INFO] " + source + ": " + message );
  }

  public static void warning(String source, String message) {
    System.err.println( "[WARNING] " + source + ": " + message );
  }

  public static void error(String message) {
    System.err.println( "[ERROR] " + message );
  }

  public static void error(String source, String message) {
    error( source + ": " + message );
  }

  public static void error(String message, Throwable t) {
    error( message );
    t.printStackTrace();
  }

  public static void error(String source, String message, Throwable t) {
    error( source + ": " + message, t );
  }
}
