/*
 * A Jini lookup entry carrying one codebase string. create fills it from the
 * java.rmi.server.codebase system property, so the field is null when that property is unset.
 */
package com.dalrinia.swt.entries;

import java.io.Serializable;

import net.jini.core.entry.Entry;
import net.jini.entry.AbstractEntry;
import net.jini.lookup.entry.ServiceControlled;

public class Codebase extends AbstractEntry implements Serializable, ServiceControlled {

    public String codebase;

    public Codebase() {
	this(null);
    }

    public Codebase(String codebase) {
	this.codebase = codebase;
    }

    public void setCodebase(String codebase) {
	this.codebase = codebase;
    }

    public String getCodebase() {
	return codebase;
    }

    /**
     * Delegates to AbstractEntry's field-by-field comparison of public fields, and any non-Entry
     * argument is unequal; hashCode below uses the matching AbstractEntry hash.
     */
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
	return "codebase = " + codebase;
    }

    public static Codebase create() {
	return new Codebase(System.getProperty("java.rmi.server.codebase"));
    }

}
