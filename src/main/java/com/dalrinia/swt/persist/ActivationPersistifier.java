package com.dalrinia.swt.persist;

import java.io.File;
import java.io.IOException;
import java.rmi.MarshalledObject;
import java.rmi.activation.ActivationDesc;
import java.rmi.activation.ActivationException;
import java.rmi.activation.ActivationGroup;
import java.rmi.activation.ActivationID;
import java.rmi.activation.ActivationSystem;

/**
 * The checkpoint file of an activatable backend.  When the file moves, the object's activation
 * descriptor gets the new file as its data, so the next activation reads the moved checkpoint.
 */
public class ActivationPersistifier extends FSPersistifier {
  private ActivationID id;

  public ActivationPersistifier(ActivationID id, String file) {
    super( file );
    this.id = id;
  }

  public synchronized void setStorageLocation(String loc) throws IOException {
    super.setStorageLocation( loc );
    try {
      ActivationSystem system = ActivationGroup.getSystem();
      ActivationDesc desc = system.getActivationDesc( id );
      system.setActivationDesc( id, new ActivationDesc( desc.getGroupID(),
          desc.getClassName(), desc.getLocation(), new MarshalledObject( new File( loc ) ),
          desc.getRestartMode() ) );
    } catch (ActivationException ex) {
      throw new IOException( "Can't give the activation descriptor " + loc + ": " + ex );
    }
  }
}
