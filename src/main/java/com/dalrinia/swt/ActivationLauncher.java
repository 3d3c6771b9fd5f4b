package com.dalrinia.swt;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.rmi.MarshalledObject;
import java.rmi.RMISecurityManager;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.activation.Activatable;
import java.rmi.activation.ActivationDesc;
import java.rmi.activation.ActivationException;
import java.rmi.activation.ActivationGroup;
import java.rmi.activation.ActivationGroupDesc;
import java.rmi.activation.ActivationGroupID;
import java.rmi.activation.UnknownGroupException;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * Standardized launcher of activatable services.
 */
public class ActivationLauncher {
  private Class actClass;
  private File logFile;
  private String classpath, security;

  public ActivationLauncher(String className, String classpath, String security,
                            String logFilePath) throws ClassNotFoundException, IOException {
    // The class must be loadable from this launcher's own classpath.
    actClass = Class.forName( className );
    // Rejects non-backend classes before anything is registered with rmid.
    if ( !ActivatableServiceBackend.class.isAssignableFrom( actClass ) ) {
      throw new IllegalArgumentException( "Class " + className + " must be an " +
          "ActivatableServiceBackend" );
    }
    this.classpath = classpath;
    this.security = security;
    logFile = new File( logFilePath );
    // An existing log file is refused, so a second launch cannot reuse or overwrite the checkpoint
    // of a service that is already registered.
    if ( logFile.exists() ) {
      throw new IOException( "Log file " + logFilePath + " already exists!  Use a" +
          " different file." );
    }
  }

  /**
   * Launch the activatable service!
   */
  public void launch() throws Exception {
    // Order matters here: the descriptor needs the group ID, and registration needs the
    // descriptor.
    ActivationGroupID groupID = registerActivationGroup( actClass );
    ActivationDesc desc = createActivationDescriptor( groupID, actClass, logFile );
    registerAndCreateRemoteStub( desc, actClass );
  }

  //--------------------------------------------------------------------
  // Utilities
  // The methods below allow more extensibility to a classic service
  // launcher so that you can override it appropriately.
  //--------------------------------------------------------------------

  /**
   * Search for a particular method in a class.
   */
  protected static Method findMethod(Class klass, String name) {
    // Null argument types make getMethod look for the no-argument method.
    return findMethod( klass, name, null );
  }

  /**
   * Search for a particular method in a class, specifying the arguments.
   */
  protected static Method findMethod(Class klass, String name, Class[] argTypes) {
    try {
      // getMethod finds only public methods, including inherited ones.
      return klass.getMethod( name, argTypes );
    } catch(NoSuchMethodException ex) {
      return null;
    }
  }

  /**
   * Register the activation group and return its ID.   If the
   * class has a public static method
   * <pre>
   *   public ActivationGroupID registerActivationGroup(String policy, String classpath)
   * </pre>
   * that will be called.  Note that you are responsible here to make sure
   * that the class is on your classpath already if you do this.
   *
   * <p>You can use this mechanism to initialize any additional state that
   * might be necessary for the class.</p>
   */
  protected ActivationGroupID registerActivationGroup(Class actClass)
  throws ActivationException, RemoteException {
    // Let the class register its own group, if it can
    Method method = findMethod( actClass, "registerActivationGroup",
        new Class[] { String.class, String.class } );
    // When the hook exists, its result (or null on failure) is returned, and the default group
    // registration never runs.
    if ( method != null ) {
      try {
        // The hook is invoked with a null receiver, so it must be static.
        Object result = method.invoke( null, new Object[] { security, classpath } );
        if ( result instanceof ActivationGroupID ) {
          return (ActivationGroupID) result;
        } else {
          throw new IllegalArgumentException( actClass.getName() +
              ".createActivationGroup " +
              "returns " + result.getClass().getName() );
        }
      } catch (Exception ex) {
        // Hook failures, including a wrong return type, are printed and not rethrown; the caller
        // receives null.
        System.err.println( "Couldn't invoke method: " + ex.getMessage() );
        ex.printStackTrace();
      }
      return null;  // Failed to register
    }

    // These become system properties of the activation JVM, so the policy governs that JVM, not
    // this one.
    Properties props = new Properties();
    props.put( "java.security.policy", security );
    props.put( "java.class.path", classpath );

    // Pass the classpath to the activation JVM on its command line.
    String[] args = { "-cp", classpath };
    // A null command makes rmid use its default java executable. The classpath goes through as
    // command-line options.
    ActivationGroupDesc.CommandEnvironment ace =
        new ActivationGroupDesc.CommandEnvironment( null, args );
    ActivationGroupDesc groupDesc = new ActivationGroupDesc( props, ace );
    // Needs rmid to be running; the group stays registered with rmid after this process exits.
    return ActivationGroup.getSystem().registerGroup( groupDesc );
  }

  /**
   * Create a remote activation descriptor for the activatable service.
   * If the class has a <code>createActivationDescriptor</code> static
   * method, it will be invoked with the group ID, the classpath and the
   * log file.
   *
   * <p>This gives you a way to, for instance, set up properties for your
   * service to be used in the registered class.</p>
   */
  protected ActivationDesc createActivationDescriptor(ActivationGroupID gid,
                                                      Class actClass, File logFile)
  throws ActivationException, IOException {
    // The hook receives the classpath string, not the policy, alongside the group ID and log file.
    Method method = findMethod( actClass, "createActivationDescriptor",
        new Class[] { ActivationGroupID.class, String.class, File.class } );
    if ( method != null ) {
      try {
        Object result = method.invoke( null, new Object[] { gid, classpath, logFile } );
        if ( result instanceof ActivationDesc ) {
          return (ActivationDesc) result;
        } else {
          throw new IllegalArgumentException( actClass.getName() +
              ".createActivationDescriptor" +
              " returns " + result.getClass().getName() );
        }
      } catch (Exception ex) {
        System.err.println( "Couldn't invoke method: " + ex.getMessage() );
        ex.printStackTrace();
      }
      return null;  // Failed to register
    }

    // The log File is the activation data, which the ActivatableServiceBackend constructor
    // requires.
    MarshalledObject obj = new MarshalledObject( logFile );
    // A null location loads the class from the group's classpath. Restart true means rmid restarts
    // the object whenever rmid or its group restarts.
    return new ActivationDesc( gid, actClass.getName(), null,
        obj, true );
  }

  /**
   * Register the activatable service and return a remote stub.
   */
  protected Remote registerAndCreateRemoteStub(ActivationDesc desc,
                                               Class actClass)
  throws ActivationException, UnknownGroupException, RemoteException {
    // Registration records the descriptor and returns a stub without activating the object.
    // launch() discards the stub.
    return Activatable.register( desc );
  }


  /**
   * Return a canonicalized classpath.   Entries are split and joined
   * on ':', which is not the path separator on every platform.
   */
  protected static String canonicalize(String classpath) {
    // Example: with working directory /work, "lib/a.jar:classes" becomes
    // "/work/lib/a.jar:/work/classes". An entry that cannot be canonicalized is dropped after a
    // message.
    StringBuffer buf = new StringBuffer();
    StringTokenizer tokenizer = new StringTokenizer( classpath, ":" );
    while( tokenizer.hasMoreElements() ) {
      String tok = tokenizer.nextToken();

      try {
        File file = new File( tok );
        buf.append( file.getCanonicalPath() );
        if ( tokenizer.hasMoreTokens() ) {
          buf.append( ':' );
        }
      } catch (Exception ex) {
        System.err.println( "Can't canonicalize " + tok + ": " + ex.getMessage() );
      }
    }
    return buf.toString();
  }


  /**
   * Register an activatable service from the command line.
   *
   * <pre>
   *   Usage: &lt;class&gt; &lt;logfile&gt; &lt;policy&gt; [&lt;classpath&gt;]
   * </pre>
   */
  public static void main(String[] args) {
    // This manager covers only the launcher JVM; the policy argument is meant for the activation
    // JVM.
    if ( System.getSecurityManager() == null ) {
      System.setSecurityManager( new RMISecurityManager() );
    }

    try {
      // Verify argumentation
      if ( args.length != 3 && args.length != 4 ) {
        System.err.println( "Usage: ActivationLauncher <class><log file> <security policy> [<classpath>]" );
        System.err.println();
        System.err.println( "  The class argument should be the fully-qualified class name of your" );
        System.err.println( "  activatable service backend.  This class must be accessible from the" );
        System.err.println( "  classpath of the ActivationLauncher." );
        System.err.println();
        System.err.println( "  The log file argument specifies where this service will checkpoint its" );
        System.err.println( "  state.  When you run ActivationLauncher, this file should not yet exist," );
        System.err.println( "  but should be accessible and writeable.  It should also be on a stable" );
        System.err.println( "  filesystem that will survive across reboots." );
        System.err.println();
        System.err.println( "  The security policy argument sets the policy for the activation JVM, not" );
        System.err.println( "  the JVM running the ActivationLauncher." );
        System.err.println();
        System.err.println( "  The classpath argument is used to tell the activation JVM where the" );
        System.err.println( "  classfile for this class can be found.  This must be a \"stable\" URL" );
        System.err.println( "  (meaning that it is accessible across runs).  Since this URL is only used" );
        System.err.println( "  to pass a classfile location to rmid on the local host, a file: URL is" );
        System.err.println( "  acceptible here.  If you omit the classpath, the current JVM's classpath" );
        System.err.println( "  will be used instead." );
        System.err.println();
        System.err.println( "Be sure to remember that you should run ActivationLauncher to register an" );
        System.err.println( "activatable service only ONCE.  rmid will restart the service subsequently." );
        System.exit(1);
      }

      try {
        // Probes rmid before any class loading or registration happens.
        ActivationGroup.getSystem();
      } catch(ActivationException ex) {
        System.err.println( "Activation system not running: " + ex.getMessage() );
        System.err.println( "Be sure to run rmid" );
        System.err.println( "(and read http://developer.javasoft.com/developer/products/jini/execpolicy.html)" );
        System.err.println( "Terminating." );
        System.exit(1);
      }

      // Register the activatable service backend
      String className = args[0];
      String logFile = args[1];
      String security = args[2];

      String classpath;
      if ( args.length == 3 ) {
        // Relative entries are canonicalized because the activation JVM runs in a different
        // working directory.
        classpath = canonicalize( System.getProperty( "java.class.path" ) );
      } else {
        classpath = args[3];
      }

      ActivationLauncher launcher = new ActivationLauncher( className, classpath,
          security, logFile );
      launcher.launch();
      System.out.println( "Launched!" );
    } catch (Exception ex) {
      System.err.println( "Trouble activating service: " + ex.getMessage() );
      ex.printStackTrace();
    }
    System.out.println( "Launcher terminating." );
    // Always exits with status 0, even after a failure. The explicit exit stops any RMI threads
    // that would keep the JVM alive.
    System.exit(0);
  }
}
