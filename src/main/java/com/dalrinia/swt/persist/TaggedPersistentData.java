package com.dalrinia.swt.persist;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * A serializable store of values under string tags.  Reading a value hands it over: get removes
 * its tag, so the tags left after a restore are the ones nobody read.
 */
public class TaggedPersistentData implements Serializable {
  private static final long serialVersionUID = 1L;

  private Map data = new HashMap();

  public void put(String tag, Object value) {
    data.put( tag, value );
  }

  public Object get(String tag) {
    return data.remove( tag );
  }

  public int size() {
    return data.size();
  }

  /**
   * Iterates over a copy of the tags, so get may be called inside the loop.
   */
  public Iterator keyIterator() {
    return new ArrayList( data.keySet() ).iterator();
  }
}
