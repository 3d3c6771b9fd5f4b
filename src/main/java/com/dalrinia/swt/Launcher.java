/*
 * Starts a non-activatable service from the command line. It loads the named backend class,
 * creates it with its public no-argument constructor and passes it, along with the log file path,
 * to ServiceWrapper.run. Any failure to load or create the class prints a message and exits with
 * status 1.
 */
package com.dalrinia.swt;

/**
 * Standardized launcher of services.
 *
 * <pre>
 *   Usage:  &lt;class&gt; &lt;log file&gt;
 * </pre>
 *
 * The class argument is the fully-qualified class of the backend service.
 */
public class Launcher {
  private Launcher() { }

  /**
   * Returns the text after the last dot, e.g. com.dalrinia.swt.Launcher gives Launcher; a name
   * with no dot is returned unchanged.
   */
  public static String declassify(String classname) {
    int idx = classname.lastIndexOf( '.' );
    if ( idx == -1 ) {
      return classname;
    } else {
      return classname.substring( idx+1 );
    }
  }

  public static void launch(String backend, String logFile) {
    Class backendClass = null;

    try {
      backendClass = Class.forName( backend );
    } catch (ClassNotFoundException ex) {
      System.err.println( "Can't find class " + backend );
      System.exit(1);
    } catch (LinkageError ex) {
      System.err.println( "Can't load class " + backend + ": " + ex.getMessage() );
      System.exit(1);
    } catch (Exception ex) {
      System.err.println( "Error loading class " + backend + ": " + ex.getMessage() );
      ex.printStackTrace();
      System.exit(1);
    }

    Launcher.launch( backendClass, logFile );
  }

  public static void launch(Class backendClass, String logFile) {
    ServiceBackend backend = null;
    try {
      // A class that isn't a ServiceBackend fails the cast, and that exception is caught here too.
      backend = (ServiceBackend) backendClass.newInstance();
    } catch (Exception ex) {
      System.err.println( "Can't create backend " + backendClass.getName() + ": " + ex );
      System.exit(1);
    }

    ServiceWrapper.run( backend, logFile );
  }

  public static void main(String[] args) {
    if ( args.length != 2 ) {
      System.err.println( "Usage:  <class> <log file>" );
      System.exit(1);
    }

    String backend = args[0];
    String logFile = args[1];
    launch( backend, logFile );
  }
}
