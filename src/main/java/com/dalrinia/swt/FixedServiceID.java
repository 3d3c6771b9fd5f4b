package com.dalrinia.swt;

import java.io.IOException;

import net.jini.core.lookup.ServiceID;

/**
 * Specifies whether the service ID should be fixed.
 *
 * <p>Services are supposed to obtain an ID that is unique among all other
 * participants in a JiniSpace.  Normally, this is done by querying the
 * initial lookup services to ask if they have such a service ID stashed away.
 * The way in which such a service ID gets generated is by using a random
 * number, which might be perfect for a wide distribution service, but unreasonable
 * for others (like JavaSpaces), which want to use a "known" service ID in
 * order to keep from registering with a new service ID all over the place.
 */
public interface FixedServiceID {
  /**
   * Return the fixed service ID, or null if no such service ID exists.
   */
  public ServiceID getFixedServiceID() throws IOException;
}
