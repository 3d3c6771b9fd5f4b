/*
 * Stand-in for java.rmi.activation.ActivationGroup, which Java 17 no longer has: only getSystem,
 * which finds the activation system (Rmid) in the registry on this machine's activation port.
 */
package java.rmi.activation;

import java.rmi.registry.LocateRegistry;

public abstract class ActivationGroup {
  public static ActivationSystem getSystem() throws ActivationException {
    int port = Integer.getInteger( "java.rmi.activation.port", ActivationSystem.SYSTEM_PORT );
    try {
      return (ActivationSystem) LocateRegistry.getRegistry( port )
          .lookup( ActivationSystem.class.getName() );
    } catch (Exception ex) {
      throw new ActivationException( "unable to obtain ActivationSystem: " + ex, ex );
    }
  }
}
