/*
 * A Jini lookup entry naming the local machine by host name and textual IP address. create fills
 * both from InetAddress.getLocalHost, while the no-argument constructor that Jini entries need
 * leaves both null.
 */
package com.dalrinia.swt.entries;

import java.io.Serializable;
import java.net.InetAddress;
import java.net.UnknownHostException;

import net.jini.core.entry.Entry;
import net.jini.entry.AbstractEntry;
import net.jini.lookup.entry.ServiceControlled;

public class Host extends AbstractEntry implements Serializable, ServiceControlled {

    /**
     * Jini entry fields must be public object fields, so these are matched and serialized directly
     * rather than through the setters.
     */
    public String hostName, hostAddress;

    public Host() {
    	this(null, null);
    }

    public Host(String hostName, String hostAddress) {
	this.hostName = hostName;
	this.hostAddress = hostAddress;
    }

    public void setHostName(String hostName) {
	this.hostName = hostName;
    }

    public String getHostName() {
	return hostName;
    }

    public void setHostAddress(String hostAddress) {
    this.hostAddress = hostAddress;
    }

    public String getHostAddress() {
    return hostAddress;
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

    public String toString() {
    	StringBuffer sb = new StringBuffer();
    	sb.append("hostName = ").append(hostName).append(", ");
    	sb.append("hostAddress = ").append(hostAddress);
    	return sb.toString();
    }

    /**
     * Throws UnknownHostException when the local host name cannot be resolved, so callers must
     * handle having no Host entry.
     */
    public static Host create() throws UnknownHostException {
	InetAddress localhost = InetAddress.getLocalHost();
	return new Host(localhost.getHostName(), localhost.getHostAddress());
    }

}
