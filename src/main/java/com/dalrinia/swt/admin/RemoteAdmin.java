package com.dalrinia.swt.admin;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * It extends Remote, so every method must declare RemoteException to be callable over RMI.
 */
public interface RemoteAdmin extends Remote{

  /**
   * Returns the admin object of the service.
   */
  public Object getAdmin() throws RemoteException; 
    
}
