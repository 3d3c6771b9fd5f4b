/*
 * Stand-in for the service UI library's ConsistentSet, which no registry serves: Jini's
 * UIDescriptor and UIFactoryTypes keep their sets in one.  A serializable set that keeps its own
 * copy of the collection it is made from and can't be changed afterwards.
 */
package com.artima.lookup.util;

import java.io.Serializable;
import java.util.AbstractSet;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class ConsistentSet<E> extends AbstractSet<E> implements Serializable {
  private final Set<E> set;

  public ConsistentSet(Collection<? extends E> c) {
    set = new HashSet<>( c );
  }

  public Iterator<E> iterator() {
    return Collections.unmodifiableSet( set ).iterator();
  }

  public int size() {
    return set.size();
  }
}
