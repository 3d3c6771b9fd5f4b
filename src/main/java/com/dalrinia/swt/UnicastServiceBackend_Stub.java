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

  static Class remoteAdminClass;

  static
  {
    try
    {
      $method_getAdmin_0 = ((remoteAdminClass != null) ? remoteAdminClass : 
                            (remoteAdminClass = loadClass("com.dalrinia.swt.admin.RemoteAdmin"))).getMethod("getAdmin", new Class[0]);
    } 
    catch (NoSuchMethodException e)
    {
      throw new NoSuchMethodError("stub class initialization failed");
    }
  }

  public UnicastServiceBackend_Stub(RemoteRef paramRemoteRef)
  {
    super(paramRemoteRef);
  }

  static Class loadClass(String paramString)
  {
    try
    {
      return Class.forName(paramString);
    } 
    catch (ClassNotFoundException localClassNotFoundException)
    {
      throw new NoClassDefFoundError(localClassNotFoundException.getMessage());
    }
  }

  public Object getAdmin() throws RemoteException
  {
    try
    {
      Object localObject = this.ref.invoke(this, $method_getAdmin_0, null, -3932229466367774995L);
      return localObject;
    } 
    catch (RuntimeException localRuntimeException)
    {
      throw localRuntimeException;
    } 
    catch (RemoteException localRemoteException)
    {
      throw localRemoteException;
    } 
    catch (Exception localException)
    {
      throw new UnexpectedException("undeclared checked exception", localException);
    }
  }
}
