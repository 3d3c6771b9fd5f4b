/*
 * Carries out remote admin requests on the parts held by one ServiceWrapper: lookup attributes go
 * to its join manager, groups and locators to its discovery manager, and storage to its
 * persistifier. Each method that changes attributes, groups or locators then calls the wrapper's
 * checkpoint. An IOException from either step becomes a RemoteException that carries only the
 * exception's text. A null or empty array changes nothing and is only logged, but the checkpoint
 * still runs.
 */
package com.dalrinia.swt.admin;

import com.dalrinia.swt.ServiceWrapper;

import java.io.IOException;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;

import net.jini.core.discovery.LookupLocator;
import net.jini.core.entry.Entry;
import net.jini.discovery.DiscoveryGroupManagement;
import net.jini.discovery.DiscoveryLocatorManagement;

public class BasicAdminImpl extends UnicastRemoteObject implements BasicAdmin
{
  protected ServiceWrapper serviceWrapper;
  
  public BasicAdminImpl(
    ServiceWrapper serviceWrapper)
  throws RemoteException
  {
    // Rejecting null here lets every later method use the wrapper without a check.
    if (serviceWrapper == null)
    {
      throw new NullPointerException("Null service wrapper");
    }
    this.serviceWrapper = serviceWrapper;
  }
  
  public synchronized void destroy()
  {
    try
    {
      // A failed delete is only logged, so the join manager is still terminated and the wrapper
      // still shut down after it.
      serviceWrapper.getPersistifier().delete();      
     }
    catch (IOException ex)
    {
      System.err.println("@@@ Persistent storage not deleted: " + ex);
    }
    serviceWrapper.getJoinManager().terminate();
    serviceWrapper.shutdown();
  }

  public synchronized void setStorageLocation(
    String loc) 
  throws RemoteException
  {
    try
    {
      // The new location is logged only after the persistifier accepts it. Its IOException is
      // passed back to the caller as a RemoteException.
      serviceWrapper.getPersistifier().setStorageLocation(loc);
      System.out.println("+++ storage location to " + loc);
    }
    catch (IOException ex)
    {
      throw new RemoteException(ex.toString());
    }
  } 

  public String getStorageLocation()
  {
    // Only reads state, so no checkpoint follows.
    return serviceWrapper.getPersistifier().getStorageLocation();
  }

  public Entry[] getLookupAttributes()
  {
    return serviceWrapper.getJoinManager().getAttributes();
  }

  public void addLookupAttributes(
    Entry[] attrs) 
  throws RemoteException
  {
    if ((attrs != null) && (attrs.length != 0))
    {
      // The true flag makes JoinManager check for service-controlled attributes and refuse them
      // with a SecurityException.
      serviceWrapper.getJoinManager().addAttributes(attrs, true);
      System.out.println("+++ Added attributes: ");
      for (int i = 0; i < attrs.length; i++)
      {
        System.out.println("... " + attrs[i]);
      }
    }
    else
    {
      System.err.println("@@@ No attrs to add");
    }
    try
    {
      // Runs even when nothing was added, saving the current state again.
      serviceWrapper.checkpoint();
    }
    catch (IOException ex)
    {
      throw new RemoteException(ex.toString());
    }
  } 

  public void modifyLookupAttributes(
    Entry[] tmpls, 
    Entry[] attrs)
  throws RemoteException
  {
    // There is no null or empty check here, so both arrays go straight to the join manager.
    serviceWrapper.getJoinManager().modifyAttributes(tmpls, attrs, true);
    System.out.println("+++ attrs");
    try
    {
      serviceWrapper.checkpoint();
    }
    catch (IOException ex)
    {
      throw new RemoteException(ex.toString());
    }
  } 

  public String[] getLookupGroups()
  {
    // The cast needs a discovery manager that implements DiscoveryGroupManagement; with any other,
    // this throws ClassCastException.
    return ((DiscoveryGroupManagement)serviceWrapper.getDiscoveryManager()).getGroups();
  } 

  public void addLookupGroups(
    String[] groups) 
  throws RemoteException
  {
    // In DiscoveryGroupManagement only addGroups and setGroups declare IOException, which is why
    // removeLookupGroups has no try around its call.
    try
    {
      if ((groups != null) && (groups.length != 0))
      {
        ((DiscoveryGroupManagement)serviceWrapper.getDiscoveryManager()).addGroups(groups);
        System.out.println("+++ Added groups: ");
        for (int i = 0; i < groups.length; i++)
        {
          System.out.println("... " + groups[i]);
        }
      }
      else
      {
        System.err.println("@@@ No groups to add");
      }
    }
    catch (IOException ex)
    {
      throw new RemoteException(ex.toString());
    }
    try
    {
      serviceWrapper.checkpoint();
    }
    catch (IOException ex)
    {
      throw new RemoteException(ex.toString());
    }
  }

  public void removeLookupGroups(
    String[] groups) 
  throws RemoteException
  {
    if ((groups != null) && (groups.length != 0))
    {
      ((DiscoveryGroupManagement)serviceWrapper.getDiscoveryManager()).removeGroups(groups);
      System.out.println("+++ Removed groups: ");
      for (int i = 0; i < groups.length; i++)
      {
        System.out.println("... " + groups[i]);
      }
    }
    else
    {
      System.err.println("@@@ No groups to remove");
    }
    try
    {
      serviceWrapper.checkpoint();
    }
    catch (IOException ex)
    {
      throw new RemoteException(ex.toString());
    }
  } 

  public void setLookupGroups(
    String[] groups) 
  throws RemoteException
  {
    try
    {
      // An empty array is skipped, so this method cannot set the group list to none.
      if ((groups != null) && (groups.length != 0))
      {
        ((DiscoveryGroupManagement)serviceWrapper.getDiscoveryManager()).setGroups(groups);
        System.out.println("+++ Set groups: ");
        for (int i = 0; i < groups.length; i++)
        {
          System.out.println("... " + groups[i]);
        }
      }
      else
      {
        System.err.println("@@@ No groups to set");
      }
    }
    catch (IOException ex)
    {
      throw new RemoteException(ex.toString());
    }
    try
    {
      serviceWrapper.checkpoint();
    }
    catch (IOException ex)
    {
      throw new RemoteException(ex.toString());
    }
  } 

  public LookupLocator[] getLookupLocators()
  {
    // Needs a discovery manager that implements DiscoveryLocatorManagement, or the cast throws
    // ClassCastException.
    return ((DiscoveryLocatorManagement)serviceWrapper.getDiscoveryManager()).getLocators();
  } 

  public void addLookupLocators(
    LookupLocator[] locs) 
  throws RemoteException
  {
    if ((locs != null) && (locs.length != 0))
    {
      ((DiscoveryLocatorManagement)serviceWrapper.getDiscoveryManager()).addLocators(locs);
      System.out.println("+++ Added locs: ");
      for (int i = 0; i < locs.length; i++)
      {
        System.out.println("... " + locs[i]);
      }
    }
    else
    {
      System.err.println("@@@ No locs to add");
    }
    try
    {
      serviceWrapper.checkpoint();
    }
    catch (IOException ex)
    {
      throw new RemoteException(ex.toString());
    }
  } 

  public void removeLookupLocators(
    LookupLocator[] locs) 
  throws RemoteException
  {
    if ((locs != null) && (locs.length != 0))
    {
      ((DiscoveryLocatorManagement)serviceWrapper.getDiscoveryManager()).removeLocators(locs);
      System.out.println("+++ Removed locs: ");
      for (int i = 0; i < locs.length; i++)
      {
        System.out.println("... " + locs[i]);
      }
    }
    else
    {
      System.err.println("@@@ No locs to remove");
    }
    try
    {
      serviceWrapper.checkpoint();
    }
    catch (IOException ex)
    {
      throw new RemoteException(ex.toString());
    }
  } 

  public void setLookupLocators(
    LookupLocator[] locs) 
  throws RemoteException
  {
    // As with groups, a null or empty array leaves the locators unchanged instead of clearing
    // them.
    if ((locs != null) && (locs.length != 0))
    {
      ((DiscoveryLocatorManagement)serviceWrapper.getDiscoveryManager()).setLocators(locs);
      System.out.println("+++ Set locs: ");
      for (int i = 0; i < locs.length; i++)
      {
        System.out.println("... " + locs[i]);
      }
    }
    else
    {
      System.err.println("@@@ No locs to set");
    }
    try
    {
      // The checkpoint comes last, so it records the locators just set.
      serviceWrapper.checkpoint();
    }
    catch (IOException ex)
    {
      throw new RemoteException(ex.toString());
    }
  } 
  
}
