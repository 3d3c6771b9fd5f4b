/*
 * Stand-in for java.rmi.activation.ActivationID, which Java 17 no longer has: a unique ID and the
 * activator that brings its object up.
 */
package java.rmi.activation;

import java.io.Serializable;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.server.UID;

public class ActivationID implements Serializable {
  private final UID uid = new UID();
  private final Activator activator;

  public ActivationID(Activator activator) {
    this.activator = activator;
  }

  public Remote activate(boolean force)
  throws ActivationException, UnknownObjectException, RemoteException {
    try {
      return activator.activate( this, force ).get();
    } catch (java.io.IOException | ClassNotFoundException ex) {
      // Here both a RemoteException and an unmarshal failure become ActivationException; the JDK
      // class rethrows RemoteException and reports unmarshal failures as UnmarshalException.
      throw new ActivationException( "Can't unmarshal the activated object", ex );
    }
  }

  public boolean equals(Object obj) {
    return obj instanceof ActivationID && uid.equals( ((ActivationID) obj).uid );
  }

  public int hashCode() {
    return uid.hashCode();
  }

  public String toString() {
    return "ActivationID[" + uid + "]";
  }
}
