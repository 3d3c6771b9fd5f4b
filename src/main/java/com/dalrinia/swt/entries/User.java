/*
 * A Jini lookup entry holding one user name, which create takes from the running JVM's user.name
 * system property. Equality and hashing defer to AbstractEntry's comparison of public fields.
 */
package com.dalrinia.swt.entries;

import java.io.Serializable;

import net.jini.core.entry.Entry;
import net.jini.entry.AbstractEntry;
import net.jini.lookup.entry.ServiceControlled;

public class User extends AbstractEntry implements Serializable, ServiceControlled {

    public String user;

    public User() {
    	this(null);
    }

    public User(String user) {
    	this.user = user;
    }

    public void setUser(String user) {
    	this.user = user;
    }

    public String getUser() {
	return user;
    }

    public boolean equals(Object obj) {
	if (obj instanceof Entry) {
	    return AbstractEntry.equals(this, (Entry) obj);
	} else {
	    return false;
	}
    }

    public int hashCode() {
	return AbstractEntry.hashCode(this);
    }

    /**
     * Prints "user = null" for an entry built by the no-argument constructor.
     */
    public String toString() {
	return "user = " + user;
    }

    public static User create() {
	return new User(System.getProperty("user.name"));
    }

}
