/*
 * Stand-in for java.rmi.activation.ActivationSystem, which Java 17 no longer has.  Rmid, beside
 * this file, serves it.
 */
package java.rmi.activation;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * Lacks the JDK interface's shutdown and group methods: activeGroup, unregisterGroup, and
 * get/setActivationGroupDesc.
 */
public interface ActivationSystem extends Remote {
  public static final int SYSTEM_PORT = 1098;

  public ActivationID registerObject(ActivationDesc desc)
  throws ActivationException, UnknownGroupException, RemoteException;

  public void unregisterObject(ActivationID id)
  throws ActivationException, UnknownObjectException, RemoteException;

  public ActivationGroupID registerGroup(ActivationGroupDesc desc)
  throws ActivationException, RemoteException;

  public ActivationDesc getActivationDesc(ActivationID id)
  throws ActivationException, UnknownObjectException, RemoteException;

  public ActivationDesc setActivationDesc(ActivationID id, ActivationDesc desc)
  throws ActivationException, UnknownObjectException, UnknownGroupException, RemoteException;
}
