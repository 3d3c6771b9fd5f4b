/*
 * Stand-in for java.rmi.activation.ActivationDesc, which Java 17 no longer has: what an
 * activatable object is made from.
 */
package java.rmi.activation;

import java.io.Serializable;
import java.rmi.MarshalledObject;

public final class ActivationDesc implements Serializable {
  private final ActivationGroupID groupID;
  private final String className;
  private final String location;
  private final MarshalledObject<?> data;
  private final boolean restart;

  /**
   * No null check on groupID here; the JDK class throws IllegalArgumentException for a null group
   * ID.
   */
  public ActivationDesc(ActivationGroupID groupID, String className, String location,
                        MarshalledObject<?> data, boolean restart) {
    this.groupID = groupID;
    this.className = className;
    this.location = location;
    this.data = data;
    this.restart = restart;
  }

  public ActivationGroupID getGroupID() { return groupID; }
  public String getClassName() { return className; }
  public String getLocation() { return location; }
  public MarshalledObject<?> getData() { return data; }
  public boolean getRestartMode() { return restart; }
}
