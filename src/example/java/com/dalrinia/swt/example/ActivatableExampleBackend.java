package com.dalrinia.swt.example;

import com.dalrinia.swt.ActivatableServiceBackend;
import com.dalrinia.swt.logging.Logger;
import com.dalrinia.swt.persist.TaggedPersistentData;

import java.io.IOException;
import java.rmi.MarshalledObject;
import java.rmi.RemoteException;
import java.rmi.activation.ActivationID;
import java.rmi.server.RemoteObject;

import net.jini.core.entry.Entry;
import net.jini.lookup.entry.Name;

/**
 * The activatable example: registered once by ActivationLauncher, activated by the activation
 * system with its log file; its proxy is its own stub, and its checkpoint keeps how often it has
 * been started.
 *
 * <pre>
 *   java ... com.dalrinia.swt.ActivationLauncher com.dalrinia.swt.example.ActivatableExampleBackend
 *       example-act.log config/all.policy
 * </pre>
 */
public class ActivatableExampleBackend extends ActivatableServiceBackend {
  public static final String STARTS = ActivatableExampleBackend.class.getName() + ".Starts";

  // No initializer: the super constructor already restores the checkpoint into this field.
  private int starts;

  public ActivatableExampleBackend(ActivationID id, MarshalledObject data)
  throws RemoteException {
    super( id, data );
  }

  public Object getProxy() {
    try {
      return RemoteObject.toStub( this );
    } catch (RemoteException ex) {
      throw new IllegalStateException( "Not exported: " + ex );
    }
  }

  public Entry[] getInitialAttributes() {
    return new Entry[] { new Name( getServiceName() ) };
  }

  public void preInitialize() { }

  public void initialize() { }

  public void postInitialize() {
    starts++;
    Logger.info( getServiceName(), "Start number " + starts );
  }

  public void shutdown() { }

  public void getCheckpointData(TaggedPersistentData data) throws IOException {
    data.put( STARTS, new Integer( starts ) );
  }

  public void setCheckpointData(TaggedPersistentData data) throws IOException {
    starts = ((Integer) data.get( STARTS )).intValue();
  }
}
