/*
 * Stand-in for java.rmi.activation.ActivationGroupID, which Java 17 no longer has.
 */
package java.rmi.activation;

import java.io.Serializable;
import java.rmi.server.UID;

/**
 * Holds no ActivationSystem, unlike the JDK class, which has getSystem().
 */
public class ActivationGroupID implements Serializable {
  private final UID uid = new UID();

  public boolean equals(Object obj) {
    return obj instanceof ActivationGroupID && uid.equals( ((ActivationGroupID) obj).uid );
  }

  public int hashCode() {
    return uid.hashCode();
  }
}
