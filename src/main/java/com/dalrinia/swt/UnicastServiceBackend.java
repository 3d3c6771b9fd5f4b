/*
 * Base class for a remote service backend. It holds the ServiceWrapper, the Jini ServiceID and an
 * admin object that is built on first request, and it gives default discovery settings that
 * subclasses may override. The wrapper has to be set before getAdmin is called, because the admin
 * object is built from it.
 */
package com.dalrinia.swt;

import com.dalrinia.swt.admin.BasicAdminImpl;
import com.dalrinia.swt.admin.RemoteAdmin;
import com.dalrinia.swt.persist.Checkpointed;
import com.dalrinia.swt.persist.TaggedPersistentData;

import java.io.IOException;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;

import net.jini.core.discovery.LookupLocator;
import net.jini.core.entry.Entry;
import net.jini.core.lookup.ServiceID;

abstract public class UnicastServiceBackend extends UnicastRemoteObject 
                                            implements ServiceBackend, 
                                                       RemoteAdmin, 
                                                       Checkpointed
{
  private ServiceWrapper    wrapper = null;
  private Object            adminBackend = null;
  private ServiceID         serviceID;
  
  public UnicastServiceBackend()
  throws RemoteException
  {
    super();
  }

  final public void setServiceWrapper(
    ServiceWrapper wrapper)
  {
    // A second call fails even if it passes the same wrapper. Passing null leaves the field unset,
    // so a later call can still set it.
    if (this.wrapper != null)
    {
      throw new IllegalStateException("Wrapper already set: " + wrapper);
    }
    this.wrapper = wrapper;
  }

  /**
   * Writes nothing, so a subclass that does not override this adds no state to a checkpoint.
   */
  public void getCheckpointData(
    TaggedPersistentData data)
  throws IOException
  {
    // dummy
  }

  public void setCheckpointData(
    TaggedPersistentData data)
  throws IOException,
         ClassNotFoundException
  {
    // dummy
  }

  /**
   * Strips the package from the runtime class name, so com.x.EchoBackend gives EchoBackend, while
   * a nested class keeps its Outer$Inner form.
   */
  public String getServiceName()
  {
    String fqn = this.getClass().getName();
    int idx = fqn.lastIndexOf('.');
    if (idx == -1)
    {
      return fqn;
    }
    return fqn.substring(idx + 1);
  }

  public ServiceWrapper getServiceWrapper()
  {
    return wrapper;
  }

  public synchronized Object getAdmin()
  throws RemoteException
  {
    // The method is synchronized, so only one BasicAdminImpl is ever made. If the wrapper is still
    // null, the constructor throws and this field stays null, so a later call can retry.
    if (adminBackend == null)
    {
      adminBackend = new BasicAdminImpl(getServiceWrapper());
    }
    return adminBackend;
  }

  abstract public Object getProxy()
  throws RemoteException;

  abstract public void preInitialize() throws Exception;
  
  abstract public void initialize() throws Exception;

  abstract public void postInitialize() throws Exception;
  
  abstract public void shutdown();

  public LookupLocator[] getInitialLocators()
  {
    return new LookupLocator[0];
  }

  public String[] getInitialGroups()
  {
    return new String[] {""};
  }

  public Entry[] getInitialAttributes()
  {
    return new Entry[0];
  }
  
  public final void setServiceID(ServiceID s)
  { 
    this.serviceID = s;
  }
  
  public ServiceID getServiceID() throws NoServiceIDException
  {
    // The ID stays null until setServiceID is called, so callers during startup get this exception
    // instead of a null.
    if(serviceID==null)
    {
      throw new NoServiceIDException("Jini serviceID not assigned yet");
    }
    return serviceID;
  }
  
  
}
