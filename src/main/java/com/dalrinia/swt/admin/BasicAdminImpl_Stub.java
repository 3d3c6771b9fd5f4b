/*
 * Client-side RMI stub for BasicAdmin that turns each interface call into one RemoteRef.invoke on
 * the inherited ref. Each method packs its arguments into an Object array, or passes null when
 * there are none, and sends it with a shared Method object and a fixed long identifier. Results
 * come back as Object and are cast to the declared return type. Runtime and remote exceptions pass
 * through unchanged, and any other checked exception is wrapped in UnexpectedException. The Method
 * objects are looked up once, in the static initializer, and are shared by every instance.
 */
package com.dalrinia.swt.admin;

import com.sun.jini.admin.DestroyAdmin;
import com.sun.jini.admin.StorageLocationAdmin;

import java.io.IOException;
import java.lang.reflect.Method;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;

import net.jini.admin.JoinAdmin;
import net.jini.core.discovery.LookupLocator;
import net.jini.core.entry.Entry;

@SuppressWarnings({ "rawtypes", "unused" })
public final class BasicAdminImpl_Stub extends RemoteStub implements BasicAdmin, Remote {

  // The stub is serialized to callers, so this value must be the same on both sides for
  // deserialization to accept it.
  private static final long serialVersionUID = 2L;

  // constructors
  public BasicAdminImpl_Stub(RemoteRef ref) {
    // RemoteStub keeps this reference in the protected field ref, which every method below uses to
    // reach the server object.
    super(ref);
  }

  // methods from remote interfaces

  // implementation of addLookupAttributes(Entry[])
  public void addLookupAttributes(Entry[] attrs) throws RemoteException {
    try {
      // The long is handed to RemoteRef.invoke as the identifier for this method and is sent
      // unchanged, so it must stay paired with the Method passed next to it.
      ref.invoke(this, $method_addLookupAttributes_0, new Object[] { attrs }, 495230068873959748L);
    }
    catch (RuntimeException e) {
      // RuntimeException is caught first so that unchecked errors, including ones raised by the
      // server method, reach the caller as-is rather than falling into the generic wrap below.
      throw e;
    }
    catch (RemoteException e) {
      // RemoteException is declared by the method, so it is rethrown directly.
      throw e;
    }
    catch (Exception e) {
      // invoke is declared to throw Exception, and any checked type the method does not declare
      // cannot be rethrown. It is wrapped in UnexpectedException, which is itself a
      // RemoteException, so the declared throws clause still holds.
      throw new java.rmi.UnexpectedException("undeclared checked exception", e);
    }
  }

  // implementation of addLookupGroups(String[])
  public void addLookupGroups(String[] groups) throws RemoteException {
    try {
      ref.invoke(this, $method_addLookupGroups_1, new Object[] { groups }, -8033838016655335476L);
    }
    catch (RuntimeException e) {
      throw e;
    }
    catch (RemoteException e) {
      throw e;
    }
    catch (Exception e) {
      throw new java.rmi.UnexpectedException("undeclared checked exception", e);
    }
  }

  // implementation of addLookupLocators(LookupLocator[])
  public void addLookupLocators(LookupLocator[] locators) throws RemoteException {
    try {
      ref.invoke(this, $method_addLookupLocators_2, new Object[] { locators }, 5285081001827630511L);
    }
    catch (RuntimeException e) {
      throw e;
    }
    catch (RemoteException e) {
      throw e;
    }
    catch (Exception e) {
      throw new java.rmi.UnexpectedException("undeclared checked exception", e);
    }
  }

  // implementation of destroy()
  public void destroy() throws RemoteException {
    try {
      // The argument array is null rather than empty because destroy takes no parameters.
      ref.invoke(this, $method_destroy_3, null, 6818594404755407126L);
    }
    catch (RuntimeException e) {
      throw e;
    }
    catch (RemoteException e) {
      throw e;
    }
    catch (Exception e) {
      throw new java.rmi.UnexpectedException("undeclared checked exception", e);
    }
  }

  // implementation of getLookupAttributes()
  public Entry[] getLookupAttributes() throws RemoteException {
    try {
      Object $result = ref.invoke(this, $method_getLookupAttributes_4, null, -3066153955492126058L);
      // If the server returned something that is not an Entry array, the ClassCastException is
      // raised inside the try and leaves through the RuntimeException branch.
      return ((Entry[]) $result);
    }
    catch (RuntimeException e) {
      throw e;
    }
    catch (RemoteException e) {
      throw e;
    }
    catch (Exception e) {
      throw new java.rmi.UnexpectedException("undeclared checked exception", e);
    }
  }

  // implementation of getLookupGroups()
  public String[] getLookupGroups() throws RemoteException {
    try {
      Object $result = ref.invoke(this, $method_getLookupGroups_5, null, 251476207564230156L);
      return ((String[]) $result);
    }
    catch (RuntimeException e) {
      throw e;
    }
    catch (RemoteException e) {
      throw e;
    }
    catch (Exception e) {
      throw new java.rmi.UnexpectedException("undeclared checked exception", e);
    }
  }

  // implementation of getLookupLocators()
  public LookupLocator[] getLookupLocators() throws RemoteException {
    try {
      Object $result = ref.invoke(this, $method_getLookupLocators_6, null, -34252160162550728L);
      return ((LookupLocator[]) $result);
    }
    catch (RuntimeException e) {
      throw e;
    }
    catch (RemoteException e) {
      throw e;
    }
    catch (Exception e) {
      throw new java.rmi.UnexpectedException("undeclared checked exception", e);
    }
  }

  // implementation of getStorageLocation()
  public String getStorageLocation() throws RemoteException {
    try {
      // A null result casts to null without error, so callers may receive null here.
      Object $result = ref.invoke(this, $method_getStorageLocation_7, null, 1592399647905103684L);
      return ((String) $result);
    }
    catch (RuntimeException e) {
      throw e;
    }
    catch (RemoteException e) {
      throw e;
    }
    catch (Exception e) {
      throw new java.rmi.UnexpectedException("undeclared checked exception", e);
    }
  }

  // implementation of modifyLookupAttributes(Entry[], Entry[])
  public void modifyLookupAttributes(Entry[] templates, Entry[] attrs) throws RemoteException {
    try {
      // Both arrays travel in one Object array, in parameter order: templates at index 0 and attrs
      // at index 1.
      ref.invoke(this, $method_modifyLookupAttributes_8, new Object[] { templates, attrs }, 2468085044107373363L);
    }
    catch (RuntimeException e) {
      throw e;
    }
    catch (RemoteException e) {
      throw e;
    }
    catch (Exception e) {
      throw new java.rmi.UnexpectedException("undeclared checked exception", e);
    }
  }

  // implementation of removeLookupGroups(String[])
  public void removeLookupGroups(String[] groups) throws RemoteException {
    try {
      ref.invoke(this, $method_removeLookupGroups_9, new Object[] { groups }, 838483172169936249L);
    }
    catch (RuntimeException e) {
      throw e;
    }
    catch (RemoteException e) {
      throw e;
    }
    catch (Exception e) {
      throw new java.rmi.UnexpectedException("undeclared checked exception", e);
    }
  }

  // implementation of removeLookupLocators(LookupLocator[])
  public void removeLookupLocators(LookupLocator[] locators) throws RemoteException {
    try {
      ref.invoke(this, $method_removeLookupLocators_10, new Object[] { locators }, -4444041175166262018L);
    }
    catch (RuntimeException e) {
      throw e;
    }
    catch (RemoteException e) {
      throw e;
    }
    catch (Exception e) {
      throw new java.rmi.UnexpectedException("undeclared checked exception", e);
    }
  }

  // implementation of setLookupGroups(String[])
  public void setLookupGroups(String[] groups) throws RemoteException {
    try {
      ref.invoke(this, $method_setLookupGroups_11, new Object[] { groups }, 4773486190817653271L);
    }
    catch (RuntimeException e) {
      throw e;
    }
    catch (RemoteException e) {
      throw e;
    }
    catch (Exception e) {
      throw new java.rmi.UnexpectedException("undeclared checked exception", e);
    }
  }

  // implementation of setLookupLocators(LookupLocator[])
  public void setLookupLocators(LookupLocator[] locators) throws RemoteException {
    try {
      ref.invoke(this, $method_setLookupLocators_12, new Object[] { locators }, -435475758538673208L);
    }
    catch (RuntimeException e) {
      throw e;
    }
    catch (RemoteException e) {
      throw e;
    }
    catch (Exception e) {
      throw new java.rmi.UnexpectedException("undeclared checked exception", e);
    }
  }

  // implementation of setStorageLocation(String)
  public void setStorageLocation(String location) throws IOException, RemoteException {
    try {
      // This is the only method whose throws clause also lists IOException.
      ref.invoke(this, $method_setStorageLocation_13, new Object[] { location }, 3937929263044591449L);
    }
    catch (RuntimeException e) {
      throw e;
    }
    catch (IOException e) {
      throw e;
    }
    catch (Exception e) {
      throw new java.rmi.UnexpectedException("undeclared checked exception", e);
    }
  }

  // static fields containing Method objects for reflective invocation
  private static Method $method_addLookupAttributes_0;
  // Each field holds the interface Method that one stub method passes to invoke. The numeric
  // suffix only keeps the names distinct, and each field is set exactly once in the static block
  // below.
  private static Method $method_addLookupGroups_1;
  private static Method $method_addLookupLocators_2;
  private static Method $method_destroy_3;
  private static Method $method_getLookupAttributes_4;
  private static Method $method_getLookupGroups_5;
  private static Method $method_getLookupLocators_6;
  private static Method $method_getStorageLocation_7;
  private static Method $method_modifyLookupAttributes_8;
  private static Method $method_removeLookupGroups_9;
  private static Method $method_removeLookupLocators_10;
  private static Method $method_setLookupGroups_11;
  private static Method $method_setLookupLocators_12;
  private static Method $method_setStorageLocation_13;

  static {
    // Methods are taken from the interface that declares them (JoinAdmin, DestroyAdmin or
    // StorageLocationAdmin), not from BasicAdmin.
    try {
      // Each lookup matches on the exact parameter types; an array type such as Entry[].class must
      // agree with the interface signature or getMethod fails.
      $method_addLookupAttributes_0 = JoinAdmin.class.getMethod("addLookupAttributes", new Class[] { Entry[].class });
      $method_addLookupGroups_1 = JoinAdmin.class.getMethod("addLookupGroups", new Class[] { String[].class });
      $method_addLookupLocators_2 = JoinAdmin.class.getMethod("addLookupLocators", new Class[] { LookupLocator[].class });
      // An empty Class array matches the no-argument destroy.
      $method_destroy_3 = DestroyAdmin.class.getMethod("destroy", new Class[] {});
      $method_getLookupAttributes_4 = JoinAdmin.class.getMethod("getLookupAttributes", new Class[] {});
      $method_getLookupGroups_5 = JoinAdmin.class.getMethod("getLookupGroups", new Class[] {});
      $method_getLookupLocators_6 = JoinAdmin.class.getMethod("getLookupLocators", new Class[] {});
      $method_getStorageLocation_7 = StorageLocationAdmin.class.getMethod("getStorageLocation", new Class[] {});
      $method_modifyLookupAttributes_8 = JoinAdmin.class.getMethod("modifyLookupAttributes", new Class[] { Entry[].class, Entry[].class });
      $method_removeLookupGroups_9 = JoinAdmin.class.getMethod("removeLookupGroups", new Class[] { String[].class });
      $method_removeLookupLocators_10 = JoinAdmin.class.getMethod("removeLookupLocators", new Class[] { LookupLocator[].class });
      $method_setLookupGroups_11 = JoinAdmin.class.getMethod("setLookupGroups", new Class[] { String[].class });
      $method_setLookupLocators_12 = JoinAdmin.class.getMethod("setLookupLocators", new Class[] { LookupLocator[].class });
      $method_setStorageLocation_13 = StorageLocationAdmin.class.getMethod("setStorageLocation", new Class[] { String.class });
    }
    catch (java.lang.NoSuchMethodException e) {
      // A static initializer cannot throw a checked exception, so a lookup failure becomes an
      // Error. The class then fails to initialize, and no stub of this type can be used.
      throw new java.lang.NoSuchMethodError("stub class initialization failed");
    }
  }

}
