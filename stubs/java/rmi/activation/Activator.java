/*
 * Stand-in for java.rmi.activation.Activator, which Java 17 no longer has: the activation
 * system's side of ActivationID.activate.
 */
package java.rmi.activation;

import java.rmi.MarshalledObject;
import java.rmi.Remote;
import java.rmi.RemoteException;

public interface Activator extends Remote {
  public MarshalledObject<? extends Remote> activate(ActivationID id, boolean force)
  throws ActivationException, UnknownObjectException, RemoteException;
}
