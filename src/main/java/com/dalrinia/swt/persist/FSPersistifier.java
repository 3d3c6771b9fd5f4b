/*
 * Keeps one TaggedPersistentData, serialized with Java serialization, in a single file whose path
 * can change. checkpoint writes a sibling .tmp file and renames it over the real one. restore
 * reads the file back only when it is non-empty. setStorageLocation moves the file and points
 * later calls at the new path. The methods that change the file synchronize on the instance.
 */
package com.dalrinia.swt.persist;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Keeps the checkpoint in one file.  A checkpoint is written beside the file and then replaces it
 * whole, so a failed write leaves the last good checkpoint in place.
 */
public class FSPersistifier implements Persistifier {
  private File file;

  public FSPersistifier(String file) {
    this.file = new File( file );
  }

  public boolean restorable() {
    // A missing file also has length 0, so both a missing file and an empty file count as holding
    // no checkpoint.
    return file.length() > 0;
  }

  public TaggedPersistentData restore() throws IOException, ClassNotFoundException {
    if ( !restorable() ) {
      return null;
    }
    ObjectInputStream in = new ObjectInputStream( new FileInputStream( file ) );
    try {
      return (TaggedPersistentData) in.readObject();
    } finally {
      in.close();
    }
  }

  public synchronized void checkpoint(TaggedPersistentData data) throws IOException {
    // The temporary file sits in the same directory as the target, which the atomic rename below
    // relies on.
    File tmp = new File( file.getPath() + ".tmp" );
    ObjectOutputStream out = new ObjectOutputStream( new FileOutputStream( tmp ) );
    try {
      out.writeObject( data );
    } finally {
      out.close();
    }
    // ATOMIC_MOVE either replaces the file whole or throws. If it throws, the .tmp file remains
    // and the previous checkpoint is untouched.
    Files.move( tmp.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING,
        StandardCopyOption.ATOMIC_MOVE );
  }

  public synchronized void delete() throws IOException {
    if ( file.exists() && !file.delete() ) {
      throw new IOException( "Can't delete " + file );
    }
  }

  public String getStorageLocation() {
    return file.getPath();
  }

  public synchronized void setStorageLocation(String loc) throws IOException {
    File moved = new File( loc );
    if ( file.exists() ) {
      // When no file exists yet, only the path changes, and the next checkpoint creates the file
      // at loc.
      Files.move( file.toPath(), moved.toPath(), StandardCopyOption.REPLACE_EXISTING );
    }
    file = moved;
  }
}
