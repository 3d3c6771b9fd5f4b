/*
 * Stand-in for rmid, the activation system daemon, which Java 17 no longer has.  It serves the
 * ActivationSystem in a registry on this machine's activation port (1098, or the
 * java.rmi.activation.port property) and activates each registered object in its own JVM: the
 * class comes from the group's classpath (its java.class.path property and -cp option), the
 * constructor (ActivationID, MarshalledObject) gets the descriptor's data.
 *
 * Left out: rmid's separate group JVMs (the group's policy and command are not used), lazy
 * activation on a first call (objects are activated when registered), restarts, and rmid's own
 * log: what it holds is lost when it exits.
 *
 * Usage: java -Xbootclasspath/a:<stubs> -Djava.security.policy=<policy> java.rmi.activation.Rmid
 */
package java.rmi.activation;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.net.URLClassLoader;
import java.rmi.MarshalledObject;
import java.rmi.Remote;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.RemoteObject;
import java.rmi.server.UnicastRemoteObject;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Rmid implements ActivationSystem, Activator {
  private static Registry registry;
  private static Rmid system;

  private final Map<ActivationGroupID, ActivationGroupDesc> groups = new ConcurrentHashMap<>();
  private final Map<ActivationID, ActivationDesc> objects = new ConcurrentHashMap<>();
  private final Map<ActivationID, Remote> active = new ConcurrentHashMap<>();
  private Remote stub;

  public static void main(String[] args) throws Exception {
    int port = Integer.getInteger( "java.rmi.activation.port", SYSTEM_PORT );
    system = new Rmid();
    system.stub = UnicastRemoteObject.exportObject( system, 0 );
    registry = LocateRegistry.createRegistry( port );
    registry.bind( ActivationSystem.class.getName(), system.stub );
    System.out.println( "Activation system stand-in running on port " + port );
  }

  public ActivationGroupID registerGroup(ActivationGroupDesc desc) {
    ActivationGroupID id = new ActivationGroupID();
    groups.put( id, desc );
    return id;
  }

  public ActivationID registerObject(ActivationDesc desc) throws UnknownGroupException {
    group( desc );
    ActivationID id = new ActivationID( (Activator) stub );
    objects.put( id, desc );
    return id;
  }

  public void unregisterObject(ActivationID id) throws UnknownObjectException {
    desc( id );
    objects.remove( id );
    active.remove( id );
  }

  public ActivationDesc getActivationDesc(ActivationID id) throws UnknownObjectException {
    return desc( id );
  }

  public ActivationDesc setActivationDesc(ActivationID id, ActivationDesc desc)
  throws UnknownObjectException, UnknownGroupException {
    desc( id );
    group( desc );
    return objects.put( id, desc );
  }

  public MarshalledObject<? extends Remote> activate(ActivationID id, boolean force)
  throws ActivationException {
    ActivationDesc desc = desc( id );
    Remote obj = active.get( id );
    if ( obj == null || force ) {
      obj = create( id, desc, group( desc ) );
      active.put( id, obj );
    }
    try {
      return new MarshalledObject<>( RemoteObject.toStub( obj ) );
    } catch (Exception ex) {
      throw new ActivationException( "Can't marshal the stub of " + id, ex );
    }
  }

  private ActivationDesc desc(ActivationID id) throws UnknownObjectException {
    ActivationDesc desc = objects.get( id );
    if ( desc == null ) {
      throw new UnknownObjectException( "Unknown object " + id );
    }
    return desc;
  }

  private ActivationGroupDesc group(ActivationDesc desc) throws UnknownGroupException {
    ActivationGroupDesc group = groups.get( desc.getGroupID() );
    if ( group == null ) {
      throw new UnknownGroupException( "Unknown group of " + desc.getClassName() );
    }
    return group;
  }

  /**
   * Loads the class from the group's classpath, with that loader as the context class loader,
   * and calls its activation constructor.
   */
  private static Remote create(ActivationID id, ActivationDesc desc, ActivationGroupDesc group)
  throws ActivationException {
    List<String> path = new ArrayList<>();
    if ( group.getPropertyOverrides() != null ) {
      path.add( group.getPropertyOverrides().getProperty( "java.class.path", "" ) );
    }
    String[] options = group.getCommandEnvironment() == null ? new String[0]
        : group.getCommandEnvironment().getCommandOptions();
    for ( int i = 0; i + 1 < options.length; i++ ) {
      if ( options[i].equals( "-cp" ) || options[i].equals( "-classpath" ) ) {
        path.add( options[i + 1] );
      }
    }
    List<URL> urls = new ArrayList<>();
    Thread thread = Thread.currentThread();
    ClassLoader old = thread.getContextClassLoader();
    try {
      for ( String entries : path ) {
        for ( String entry : entries.split( File.pathSeparator ) ) {
          if ( !entry.isEmpty() ) {
            urls.add( new File( entry ).toURI().toURL() );
          }
        }
      }
      ClassLoader loader = new URLClassLoader( urls.toArray( new URL[0] ) );
      thread.setContextClassLoader( loader );
      Constructor<?> ctor = loader.loadClass( desc.getClassName() )
          .getConstructor( ActivationID.class, MarshalledObject.class );
      return (Remote) ctor.newInstance( id, desc.getData() );
    } catch (InvocationTargetException ex) {
      throw new ActivationException( "Activation of " + desc.getClassName() + " failed",
          ex.getCause() );
    } catch (Exception ex) {
      throw new ActivationException( "Can't activate " + desc.getClassName(), ex );
    } finally {
      thread.setContextClassLoader( old );
    }
  }
}
