/*
 * Stand-in for java.rmi.activation.ActivationException, which Java 17 no longer has: just what
 * the toolkit and Jini call.
 */
package java.rmi.activation;

public class ActivationException extends Exception {
  public ActivationException(String s) {
    super( s );
  }

  public ActivationException(String s, Throwable cause) {
    super( s, cause );
  }
}
