package com.dalrinia.swt;

import java.rmi.RemoteException;
import java.rmi.server.RemoteObject;

import net.jini.core.lookup.ServiceID;

/**
 * Test helper: a backend with a fixed service ID that counts its post-initializations, each of
 * which fails.
 */
public class TestBackend extends UnicastServiceBackend implements FixedServiceID {
  public static final ServiceID ID = new ServiceID( 1234, 5678 );

  public int postInitialized;

  public TestBackend() throws RemoteException {
  }

  public Object getProxy() throws RemoteException {
    return RemoteObject.toStub( this );
  }

  public void preInitialize() { }

  public void initialize() { }

  public void postInitialize() {
    postInitialized++;
    throw new IllegalStateException( "Post-initialization fails" );
  }

  public void shutdown() { }

  public ServiceID getFixedServiceID() {
    return ID;
  }
}
