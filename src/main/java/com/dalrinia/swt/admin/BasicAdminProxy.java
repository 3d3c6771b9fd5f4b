package com.dalrinia.swt.admin;

import java.io.IOException;
import java.io.Serializable;
import java.rmi.RemoteException;

import net.jini.core.discovery.LookupLocator;
import net.jini.core.entry.Entry;

/**
 * Serializing this proxy also serializes the remote field, so that object must itself be
 * serializable or a remote reference.
 */
public class BasicAdminProxy implements BasicAdmin, Serializable {

  /**
   * The remote service that all the Admin methods are delegated to.
   */
  private BasicAdmin remote;

  /**
   * The constructor for the proxy. Will be passed in the remote service.
   * 
   * @param remote -
   *          must implement all the Admin interfaces.
   */
  public BasicAdminProxy(BasicAdmin remote) {
    // The reference is not checked; if null is passed, every later call fails with
    // NullPointerException.
    this.remote = remote;
  }

  // Methods from DestroyAdmin
  public void destroy() throws RemoteException {
    remote.destroy();
  }

  // Methods from StorageLocationAdmin
  public void setStorageLocation(String loc) throws RemoteException, IOException {
    // IOException from the delegate passes straight through, matching this method's throws clause.
    remote.setStorageLocation(loc);
  }

  public String getStorageLocation() throws RemoteException {
    return remote.getStorageLocation();
  }

  // Methods from JoinAdmin
  public Entry[] getLookupAttributes() throws RemoteException {
    return remote.getLookupAttributes();
  }

  public void addLookupAttributes(Entry[] attrs) throws RemoteException {
    remote.addLookupAttributes(attrs);
  }

  public void modifyLookupAttributes(Entry[] tmpls, Entry[] attrs) throws RemoteException {
    // The arguments keep their order, templates first and then attrs.
    remote.modifyLookupAttributes(tmpls, attrs);
  }

  public String[] getLookupGroups() throws RemoteException {
    return remote.getLookupGroups();
  }

  public void addLookupGroups(String[] groups) throws RemoteException {
    remote.addLookupGroups(groups);
  }

  public void removeLookupGroups(String[] groups) throws RemoteException {
    remote.removeLookupGroups(groups);
  }

  public void setLookupGroups(String[] groups) throws RemoteException {
    remote.setLookupGroups(groups);
  }

  public LookupLocator[] getLookupLocators() throws RemoteException {
    return remote.getLookupLocators();
  }

  public void addLookupLocators(LookupLocator[] locs) throws RemoteException {
    remote.addLookupLocators(locs);
  }

  public void removeLookupLocators(LookupLocator[] locs) throws RemoteException {
    remote.removeLookupLocators(locs);
  }

  public void setLookupLocators(LookupLocator[] locs) throws RemoteException {
    remote.setLookupLocators(locs);
  }

}
