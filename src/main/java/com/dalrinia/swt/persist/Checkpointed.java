package com.dalrinia.swt.persist;

import java.io.IOException;

/**
 * An object whose state is written into, and read back from, a checkpoint.
 */
public interface Checkpointed {
  /**
   * Puts this object's state into data.
   */
  public void getCheckpointData(TaggedPersistentData data) throws IOException;

  /**
   * Takes this object's state out of data.
   */
  public void setCheckpointData(TaggedPersistentData data)
  throws IOException, ClassNotFoundException;
}
