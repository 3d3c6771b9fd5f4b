/*
 * Stand-in for java.rmi.activation.UnknownObjectException, which Java 17 no longer has.
 */
package java.rmi.activation;

public class UnknownObjectException extends ActivationException {
  public UnknownObjectException(String s) {
    super( s );
  }
}
