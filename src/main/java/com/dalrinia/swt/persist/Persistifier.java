package com.dalrinia.swt.persist;

import java.io.IOException;

/**
 * Keeps checkpoints somewhere that survives a restart.
 */
public interface Persistifier {
  /**
   * Whether the storage holds a checkpoint.
   */
  public boolean restorable();

  /**
   * Returns the last checkpoint, or null when the storage holds nothing.
   */
  public TaggedPersistentData restore() throws IOException, ClassNotFoundException;

  public void checkpoint(TaggedPersistentData data) throws IOException;

  /**
   * Removes the storage.
   */
  public void delete() throws IOException;

  public String getStorageLocation();

  /**
   * Moves the storage to loc.
   */
  public void setStorageLocation(String loc) throws IOException;
}
