/*
 * Abstract RMI-activatable backend that, when its activation constructor runs, unmarshals a File
 * from the activation data, opens an ActivationPersistifier on that file's canonical path, and
 * builds and initializes a ServiceWrapper around itself. Subclasses supply the proxy, the
 * lifecycle hooks and checkpoint reading and writing. The admin object is built lazily from the
 * wrapper on the first getAdmin call.
 */
package com.dalrinia.swt;

import com.dalrinia.swt.admin.BasicAdminImpl;
import com.dalrinia.swt.admin.RemoteAdmin;
import com.dalrinia.swt.logging.Logger;
import com.dalrinia.swt.persist.ActivationPersistifier;
import com.dalrinia.swt.persist.Persistifier;
import com.dalrinia.swt.persist.TaggedPersistentData;

import java.io.File;
import java.io.IOException;
import java.rmi.MarshalledObject;
import java.rmi.RMISecurityManager;
import java.rmi.RemoteException;
import java.rmi.ServerException;
import java.rmi.activation.Activatable;
import java.rmi.activation.ActivationID;

import net.jini.core.discovery.LookupLocator;
import net.jini.core.entry.Entry;
import net.jini.core.lookup.ServiceID;

/**
* Implementation of core backend for activatable services.
*
* <p>The activation data must be a File naming the checkpoint log.  The
* backend creates its own ServiceWrapper from it on activation.</p>
*/
public abstract class ActivatableServiceBackend extends Activatable implements ServiceBackend, RemoteAdmin {
  private ServiceWrapper wrapper = null;
  private Object adminBackend = null;
  private ServiceID serviceID;

  public ActivatableServiceBackend(ActivationID id, MarshalledObject data)
  throws RemoteException {
    // Port 0 lets RMI export the object on any free port.
    super(id, 0);

    // A security manager that is already installed is kept; one is added only when none exists.
    if ( System.getSecurityManager() == null ) {
      System.setSecurityManager( new RMISecurityManager() );
    }

    try {
      Object obj = data.get();
      File file = null;
      // Anything but a File is rejected; the catch below turns this into a ServerException.
      if ( !(obj instanceof File) ) {
        throw new IllegalArgumentException( "Expected file: " +
            obj.getClass().getName() );
      } else {
        file = (File) obj;
      }

      Persistifier persist = new ActivationPersistifier( id, file.getCanonicalPath() );
      // On success the wrapper field is already set, so any later setServiceWrapper call throws
      // IllegalStateException.
      wrapper = new ServiceWrapper( this, persist, null );
      wrapper.initialize();
    } catch (Exception ex) {
      // A non-null wrapper means the failure happened in initialize rather than during
      // unmarshalling or persistifier setup.
      if ( getServiceWrapper() != null ) {
        Logger.error( "ActivatableServiceBackend", "Trouble creating service backend",
            ex );
      } else {
        Logger.error( "ActivatableServiceBackend: Trouble creating service backend: ", ex );
      }
      throw new ServerException( "Trouble activating service backend ", ex );
    }
  }

  /**
   * Strips the package from the runtime class name, e.g. com.dalrinia.swt.FooService yields
   * FooService.
   */
  public String getServiceName() {
    String fqn = getClass().getName();
    int index = fqn.lastIndexOf( '.' );
    if ( index == -1 ) {
      return fqn;
    } else {
      return fqn.substring( index + 1 );
    }
  }


  public ActivationID getID() {
    return super.getID();
  }

  public ServiceWrapper getServiceWrapper() { return wrapper; }

  /**
   * The wrapper may be set only once, and passing a null wrapper leaves it settable again.
   */
  public final void setServiceWrapper(ServiceWrapper wrapper) {
    if ( this.wrapper!=null ) {
      throw new IllegalStateException( "Wrapper already set: " + wrapper );
    }
    this.wrapper = wrapper;
  }

  /**
   * Synchronized so that concurrent callers all get the single BasicAdminImpl that is created on
   * first use.
   */
  public synchronized Object getAdmin() throws RemoteException {
    if ( adminBackend == null ) {
      adminBackend = new BasicAdminImpl( getServiceWrapper() );
    }
    return adminBackend;
  }

  public abstract Object getProxy();
  public abstract void preInitialize() throws Exception;
  public abstract void initialize() throws Exception;
  public abstract void postInitialize() throws Exception;
  public abstract void shutdown();


  public final void setServiceID(ServiceID serviceID) {
    this.serviceID = serviceID;
  }

  public LookupLocator[] getInitialLocators() { return new LookupLocator[0]; }
  /**
   * The single empty-string group is the Jini public group; there are no locators and no
   * attributes by default.
   */
  public String[] getInitialGroups() { return new String[] { "" }; }
  public Entry[] getInitialAttributes() { return new Entry[0]; }

  public abstract void setCheckpointData(TaggedPersistentData data)
  throws IOException, ClassNotFoundException;
  public abstract void getCheckpointData(TaggedPersistentData data)
  throws IOException;
}
