/*
 * Checks that BasicAdminProxy forwards every BasicAdmin method. A dynamic proxy is passed in as
 * the remote admin and records the name of each method it receives, and each interface method is
 * then invoked once on the wrapper with all-null arguments.
 */
package com.dalrinia.swt.admin;

import static org.junit.Assert.*;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;

public class BasicAdminProxyTest {
  @Test
  public void everyCallReachesTheRemoteAdmin() throws Exception {
    List<String> reached = new ArrayList<String>();
    BasicAdmin remote = (BasicAdmin) Proxy.newProxyInstance( getClass().getClassLoader(),
        new Class[] { BasicAdmin.class, Serializable.class },
        (proxy, method, args) -> {
          reached.add( method.getName() );
          return null;
        } );
    BasicAdminProxy admin = new BasicAdminProxy( remote );
    HashSet<String> called = new HashSet<String>();
    for ( Method method : BasicAdmin.class.getMethods() ) {
      method.invoke( admin, new Object[method.getParameterTypes().length] );
      called.add( method.getName() );
    }
    // Fourteen distinct names, so overloads count once; the set comparison requires every called
    // name to reach the remote and no other name to arrive.
    assertEquals( 14, called.size() );
    assertEquals( called, new HashSet<String>( reached ) );
  }
}
