package com.dalrinia.swt;

import com.dalrinia.swt.persist.Checkpointed;

import java.rmi.RemoteException;

import net.jini.core.discovery.LookupLocator;
import net.jini.core.entry.Entry;
import net.jini.core.lookup.ServiceID;

/**
 * Core backend for services.
 *
 * <p>This interface is used by the ServiceWrapper to access the guts
 * of whatever type of object implements your services.  See the
 * <code>com.dalrinia.swt.ServiceWrapper</code> documentation for more
 * information on the life-cycle of interactions between ServiceWrapper
 * and a backend.</p>
 */
public interface ServiceBackend extends Checkpointed {
  /**
   * Return the name of this service.
   */
  public String getServiceName();

  /**
   * Return the service proxy (the one that will be registered
   * with the lookup service(s)).
   */
  public Object getProxy() throws RemoteException;

  /**
   * Return the service administration object (typically this will
   * be a RemoteAdmin object).
   */
  public Object getAdmin() throws RemoteException;

  /**
   * Pre-initialization processing for the service.
   */
  public void preInitialize() throws Exception;

  /**
   * Initialization for the service.
   */
  public void initialize() throws Exception;

  /**
   * Post-initialization processing for the service.
   */
  public void postInitialize() throws Exception;

  /**
   * Shutdown the service.
   */
  public void shutdown();

  /**
   * Set the service wrapper.  The service wrapper MUST be set and only
   * set once.
   */
  public void setServiceWrapper(ServiceWrapper wrapper);

  /**
   * Get the service wrapper.
   */
  public ServiceWrapper getServiceWrapper();

  /**
   * Return group information for a service.
   */
  public String[] getInitialGroups();

  /**
   * Return locator information for a service.
   */
  public LookupLocator[] getInitialLocators();

  /**
   * Return any default entry information for this service.
   */
  public Entry[] getInitialAttributes();

  /**
   * Set the service ID of the service.
   */
  public void setServiceID(ServiceID serviceID);
}
