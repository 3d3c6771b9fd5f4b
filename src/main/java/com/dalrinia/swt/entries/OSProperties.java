/*
 * A Jini entry for operating-system architecture, name and version. create passes a fresh instance
 * to AbstractPropertiesEntry.load, and getPrefix returns "os.".
 */
package com.dalrinia.swt.entries;

import java.io.Serializable;

import net.jini.lookup.entry.ServiceControlled;

public class OSProperties extends AbstractPropertiesEntry implements Serializable, ServiceControlled {

	public String osArch, osName, osVersion;

    public String getPrefix() {
	return "os.";
    }

    public static OSProperties create() {
	return (OSProperties) AbstractPropertiesEntry.load(new OSProperties());
    }

}
