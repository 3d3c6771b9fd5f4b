/*
 * Client-side RMI stub that exposes only getAdmin and sends each call through its RemoteRef.
 */
package com.dalrinia.swt;

import com.dalrinia.swt.admin.RemoteAdmin;

import java.lang.reflect.Method;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.UnexpectedException;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;

public final class UnicastServiceBackend_Stub extends RemoteStub
                                              implements RemoteAdmin, Remote
{
  private static final long serialVersionUID = 2;
  private static Method $method_getAdmin_0;

  /**
   * Looks up the getAdmin Method once, when the class loads. If it cannot be found, the class
   * fails to initialize with NoSuchMethodError.
   */
  static
  {
    try
    {
      $method_getAdmin_0 = RemoteAdmin.class.getMethod("getAdmin", new Class[0]);
    } 
    catch (NoSuchMethodException e)
    {
      throw new NoSuchMethodError("stub class initialization failed");
    }
  }

  public UnicastServiceBackend_Stub(RemoteRef ref)
  {
    super(ref);
  }

  public Object getAdmin() throws RemoteException
  {
    try
    {
      // Sends no arguments. Runtime and remote exceptions are rethrown unchanged, and any other
      // checked exception is wrapped in UnexpectedException, because getAdmin declares only
      // RemoteException.
      return this.ref.invoke(this, $method_getAdmin_0, null, -3932229466367774995L);
    } 
    catch (RuntimeException e)
    {
      throw e;
    } 
    catch (RemoteException e)
    {
      throw e;
    } 
    catch (Exception e)
    {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }
}
