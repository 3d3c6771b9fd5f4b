/*
 * Stand-in for java.rmi.activation.UnknownGroupException, which Java 17 no longer has.
 */
package java.rmi.activation;

public class UnknownGroupException extends ActivationException {
  public UnknownGroupException(String s) {
    super( s );
  }
}
