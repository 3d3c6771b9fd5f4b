package com.dalrinia.swt;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Allows you to combine several Java interfaces into one.
 *
 * <p>You add associations between Java interfaces and objects that will
 * be used to service those interfaces.  For instance:
 * <pre>
 *     Agglomulator agg = new Agglomulator();
 *     agg.addAssociation( Proxy.class, proxy );
 *     agg.addAssociation( Admin.class, admin );
 *
 *     // We should be a remote object
 *     agg.addAssociation( RemoteMethodControl.class, this );
 *     agg.addAssociation( Remote.class, this );
 *
 *     Object o = agg.createAgglomulatedProxy();
 * </pre>
 * and now use <code>o</code> as the service proxy.
 *
 * <p>When methods are dispatched to the proxy, the following algorithm
 * is used:
 *   <ul><li>Find the method's declaring class by iterating the
 *           entries of the hash map until a class is found that is equal
 *           to the declaring class.</li>
 *       <li>If such a class is not found, try a less specific mapping
 *           by invoking isAssignableFrom over the set of association classes.
 *           If there's more than one of these, then you are screwed.</li>
 *       <li>Next, find the method that corresponds to the association.  We
 *           need this in case the underlying method is overloaded.</li>
 * </ul>
 *
 */
public class Agglomulator {
  /**
   * Maps each interface to the one object that services it.
   */
  private Map associations;

  public Agglomulator() {
    this.associations = new HashMap();
  }

  /**
   * Rules: the key must be an interface, the handler must implement it, and each interface gets at
   * most one handler.
   */
  public synchronized void addAssociation(Class inter, Object handler) {
    if ( !inter.isInterface() ) {
      throw new IllegalArgumentException( "Class " + inter.getName() +
          " isn't an interface." );
    }

    if ( !inter.isAssignableFrom( handler.getClass() ) ) {
      throw new IllegalArgumentException( "Handler of class " +
          handler.getClass().getName() + " doesn't implement " +
          inter.getName() );
    }

    Object h = associations.get( inter );
    if ( h != null ) {
      throw new IllegalArgumentException( "There is already an association " +
          "for " + inter.getName() + " (" +
          h.getClass().getName() + ")" );
    }

    associations.put( inter, handler );
  }

  public Object createAgglomulatedProxy() {
    // Every associated interface must be visible from this class loader, otherwise
    // newProxyInstance throws IllegalArgumentException.
    ClassLoader loader = Agglomulator.class.getClassLoader();
    // HashMap order makes the interface order unspecified. When two interfaces declare the same
    // method, Proxy passes the Method of the one listed first.
    Class[] interfaces = (Class[]) associations.keySet().toArray( new Class[0] );
    // The handler shares the live map, so later associations change dispatch but not the proxy's
    // interface list.
    InvocationHandler handler = new AgglomulatorInvocationHandler( associations );

    return Proxy.newProxyInstance( loader, interfaces, handler );
  }

  static class AgglomulatorInvocationHandler implements InvocationHandler {
    private Map associations;

    AgglomulatorInvocationHandler(Map associations) {
      this.associations = associations;
    }

    public Object invoke(Object proxy, Method method, Object[] args)
    throws Throwable {
      Object handler = null;
      // For equals, hashCode and toString the declaring class is Object, which the fallback below
      // matches against any association.
      Class klass = method.getDeclaringClass();

      // First, do we have an exact association for this class?
      Set interfaces = associations.keySet();
      Iterator iter = interfaces.iterator();
      while ( iter.hasNext() ) {
        Class inter = (Class) iter.next();
        if ( inter.equals( klass ) ) {
          handler = associations.get( inter );
          break;
        }
      }

      // If not, look for an assignable one
      if ( handler == null ) {
        interfaces = associations.keySet();
        iter = interfaces.iterator();
        while( iter.hasNext() ) {
          Class inter = (Class) iter.next();
          // Matches an associated interface that extends the declaring one. With several matches,
          // the first in hash order wins.
          if ( klass.isAssignableFrom( inter ) ) {
            handler = associations.get( inter );
            break;
          }
        }
      }

      if ( handler == null ) {
        throw new IllegalArgumentException( "Can't find association for method " +
            method.getName() + ", declared in class " +
            klass.getName() );
      }

      // Next, find a matching method in the handler object ... you better be
      // darn sure they match identically or it will blow.
      Method handlerMethod = handler.getClass().getMethod( method.getName(),
          method.getParameterTypes() );
      if ( handlerMethod == null ) {
        throw new NoSuchMethodException( "Handler has no method matching " +
            method.getName() + " or the declared argument " +
            "types do not match." );
      }

      // A method of a non-public class (an anonymous one, say) can't be invoked from here; the
      // interface's method reaches the same code.
      if ( !Modifier.isPublic( handlerMethod.getDeclaringClass().getModifiers() ) ) {
        handlerMethod = method;
      }

      // Invoke! The handler's own exception reaches the caller unwrapped.
      try {
        return handlerMethod.invoke( handler, args );
      } catch (InvocationTargetException ex) {
        throw ex.getCause();
      }
    }
  }
}
