/*
 * Stand-in for java.rmi.activation.ActivationGroupDesc, which Java 17 no longer has: a group's
 * properties and command options.
 */
package java.rmi.activation;

import java.io.Serializable;
import java.util.Properties;

public final class ActivationGroupDesc implements Serializable {
  private final Properties props;
  private final CommandEnvironment env;

  public ActivationGroupDesc(Properties overrides, CommandEnvironment cmd) {
    this.props = overrides;
    this.env = cmd;
  }

  public Properties getPropertyOverrides() { return props; }
  public CommandEnvironment getCommandEnvironment() { return env; }

  public static class CommandEnvironment implements Serializable {
    private final String[] options;

    /**
     * cmdpath is dropped here, whereas the JDK class keeps it for getCommandPath.
     */
    public CommandEnvironment(String cmdpath, String[] argv) {
      this.options = (argv == null) ? new String[0] : argv.clone();
    }

    public String[] getCommandOptions() { return options.clone(); }
  }
}
