/*
 * A Jini lookup entry holding Java runtime and VM descriptions as public string fields. create
 * passes a new instance to AbstractPropertiesEntry.load and returns the loaded entry cast back to
 * this type.
 */
package com.dalrinia.swt.entries;

import java.io.Serializable;

import net.jini.lookup.entry.ServiceControlled;

public class JavaProperties extends AbstractPropertiesEntry implements Serializable, ServiceControlled {

                               public String javaRuntimeName = null;
                               public String javaVendorURL = null;
	                           public String javaRuntimeVersion = null;
	                           public String javaLibraryPath = null;
	                           public String javaSpecificationName = null;
	                           public String javaClassVersion = null;
	                           public String javaSpecificationVersion = null;
	                           public String javaClassPath = null;
	                           public String javaHome = null;
	                           public String javaSpecificationVendor = null;
	                           public String javaVersion = null;
	                           public String javaExtDirs = null;
	                           public String javaVendor = null;
	/**
	 * Fields declared without initializers still start as null, like the explicitly
	 * null-initialized ones above.
	 */
	public String javaVMVersion, javaVMVendor, javaVMName;
	public String javaVMSpecificationName, javaVMSpecificationVendor, javaVMSpecificationVersion;
	public String javaVMInfo;

    /**
     * Returns the prefix shared by this entry's property names, with the trailing dot included;
     * OSProperties and UserProperties follow the same pattern with their own prefixes.
     */
    public String getPrefix() {
	return "java.";
    }

    public static JavaProperties create() {
	return (JavaProperties) AbstractPropertiesEntry.load(new JavaProperties());
    }

}
