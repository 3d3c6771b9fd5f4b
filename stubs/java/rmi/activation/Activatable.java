/*
 * Stand-in for java.rmi.activation.Activatable, which Java 17 no longer has.  An activatable
 * object is exported like a unicast one; register asks the activation system (Rmid) to record
 * and activate it.
 */
package java.rmi.activation;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.server.RemoteServer;
import java.rmi.server.UnicastRemoteObject;

public abstract class Activatable extends RemoteServer {
  private final ActivationID id;

  protected Activatable(ActivationID id, int port) throws RemoteException {
    this.id = id;
    UnicastRemoteObject.exportObject( this, port );
  }

  protected ActivationID getID() {
    return id;
  }

  public static Remote register(ActivationDesc desc)
  throws UnknownGroupException, ActivationException, RemoteException {
    return ActivationGroup.getSystem().registerObject( desc ).activate( false );
  }

  public static void unregister(ActivationID id)
  throws UnknownObjectException, ActivationException, RemoteException {
    ActivationGroup.getSystem().unregisterObject( id );
  }
}
