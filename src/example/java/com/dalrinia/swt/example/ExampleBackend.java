package com.dalrinia.swt.example;

import com.dalrinia.swt.ServiceWrapper;
import com.dalrinia.swt.UnicastServiceBackend;
import com.dalrinia.swt.logging.Logger;
import com.dalrinia.swt.persist.TaggedPersistentData;

import java.io.IOException;
import java.rmi.RemoteException;
import java.rmi.server.RemoteObject;

import net.jini.core.entry.Entry;
import net.jini.lookup.entry.Name;

/**
 * An example unicast service: its proxy is its own RMI stub, it joins the public group, and it
 * keeps in its checkpoint how often it has been started.
 *
 * <pre>
 *   java ... com.dalrinia.swt.Launcher com.dalrinia.swt.example.ExampleBackend example.log
 * </pre>
 */
public class ExampleBackend extends UnicastServiceBackend {
  public static final String STARTS = ExampleBackend.class.getName() + ".Starts";

  private int starts;

  public ExampleBackend() throws RemoteException {
  }

  public Object getProxy() throws RemoteException {
    return RemoteObject.toStub( this );
  }

  public Entry[] getInitialAttributes() {
    return new Entry[] { new Name( getServiceName() ) };
  }

  public void preInitialize() { }

  public void initialize() { }

  /**
   * Runs once a start, after any restore.
   */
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

  public static void main(String[] args) throws Exception {
    ServiceWrapper.run( new ExampleBackend(), args );
  }
}
