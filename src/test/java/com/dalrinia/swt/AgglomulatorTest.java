/*
 * Checks Agglomulator, which combines objects into one proxy keyed by interface: each call on the
 * proxy goes to the object registered for the interface that declares the method. The tests cover
 * routing between two objects, calls into non-public implementation classes with their exceptions
 * reaching the caller unchanged, refusal of bad associations, and a handler whose map holds no
 * association.
 */
package com.dalrinia.swt;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;

public class AgglomulatorTest {
  /**
   * A second interface alongside List shows that calls are routed by interface.
   */
  public static class Caller implements Callable<String> {
    public String call() { return "called"; }
  }

  @Test
  public void proxyCallsReachTheAssociatedObjects() throws Exception {
    Agglomulator agg = new Agglomulator();
    List<String> list = new ArrayList<String>();
    agg.addAssociation( List.class, list );
    agg.addAssociation( Callable.class, new Caller() );
    Object proxy = agg.createAgglomulatedProxy();
    ((List) proxy).add( "x" );
    assertEquals( "[x]", list.toString() );
    assertEquals( "called", ((Callable) proxy).call() );
  }

  @Test
  public void nonPublicHandlersAnswerAndTheirExceptionsReachTheCaller() throws Exception {
    Agglomulator agg = new Agglomulator();
    // The unmodifiable wrapper's class is not public, so the handler has to invoke it through the
    // public List method.
    agg.addAssociation( List.class, Collections.unmodifiableList( Arrays.asList( "x" ) ) );
    List proxy = (List) agg.createAgglomulatedProxy();
    assertEquals( 1, proxy.size() );
    try {
      proxy.add( "y" );
      fail( "Added to an unmodifiable list" );
    } catch (UnsupportedOperationException expected) {
    }
  }

  @Test
  public void refusesBadAssociations() {
    Agglomulator agg = new Agglomulator();
    // This first registration makes the third bad entry a duplicate. The other two entries are a
    // class instead of an interface and an object that does not implement List.
    agg.addAssociation( Runnable.class, new Thread() );
    Object[][] bad = { { Thread.class, new Thread() }, { List.class, "not a list" },
        { Runnable.class, new Thread() } };
    for ( Object[] association : bad ) {
      try {
        agg.addAssociation( (Class) association[0], association[1] );
        fail( "Accepted " + association[0] );
      } catch (IllegalArgumentException expected) {
      }
    }
  }

  @Test(expected = IllegalArgumentException.class)
  public void aCallWithNoAssociationIsRefused() throws Throwable {
    // With an empty map no interface has an object, so run cannot be dispatched. The proxy
    // argument is passed as null.
    new Agglomulator.AgglomulatorInvocationHandler( new HashMap() )
        .invoke( null, Runnable.class.getMethod( "run" ), null );
  }
}
