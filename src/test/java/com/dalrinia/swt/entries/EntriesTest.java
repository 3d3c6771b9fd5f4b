/*
 * Compares each entry type's create() result with the running JVM: its system properties, the
 * local host name and the codebase property.
 */
package com.dalrinia.swt.entries;

import static org.junit.Assert.*;

import java.net.InetAddress;

import org.junit.Test;

public class EntriesTest {
  @Test
  public void entriesAreFilledFromTheRunningVM() throws Exception {
    assertEquals( System.getProperty( "os.name" ), OSProperties.create().osName );
    JavaProperties java = JavaProperties.create();
    assertEquals( System.getProperty( "java.vm.version" ), java.javaVMVersion );
    assertEquals( System.getProperty( "java.vendor.url" ), java.javaVendorURL );
    assertEquals( System.getProperty( "java.vm.specification.name" ),
        java.javaVMSpecificationName );
    // Expected null, as current JVMs no longer define java.ext.dirs.
    assertNull( java.javaExtDirs );
    UserProperties user = UserProperties.create();
    assertEquals( System.getProperty( "user.dir" ), user.userDir );
    assertEquals( System.getProperty( "user.name" ), User.create().user );
    assertEquals( InetAddress.getLocalHost().getHostName(), Host.create().hostName );
    // Set just before create(), which must read the property at call time.
    System.setProperty( "java.rmi.server.codebase", "http://here/" );
    assertEquals( "http://here/", Codebase.create().codebase );
  }
}
