/*
 * Exercises ServiceWrapper inside the test JVM, with a file checkpoint in a temporary folder and a
 * new TestBackend for each test. Standard error is captured into a buffer before each test,
 * because several rules are checked through the warnings the wrapper logs. After each test the old
 * stream and the debug property are restored. The checkpoint helper writes the tags the wrapper
 * reads back under its class name, plus one extra tag, so restore can be tested without a running
 * service.
 */
package com.dalrinia.swt;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.dalrinia.swt.persist.FSPersistifier;
import com.dalrinia.swt.persist.TaggedPersistentData;

import net.jini.core.entry.Entry;
import net.jini.discovery.DiscoveryGroupManagement;
import net.jini.discovery.DiscoveryManagement;

/**
 * The wrapper's rules, in one JVM without a lookup service.
 */
public class ServiceWrapperTest {
  /**
   * Tags are this prefix plus a suffix, for example com.dalrinia.swt.ServiceWrapper.ServiceID.
   */
  private static final String KEY = ServiceWrapper.class.getName();

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  private final ByteArrayOutputStream err = new ByteArrayOutputStream();
  private PrintStream oldErr;
  private FSPersistifier persist;
  private TestBackend backend;

  @Before
  public void setUp() throws Exception {
    oldErr = System.err;
    // With autoflush on, the buffer holds each line as soon as it is printed.
    System.setErr( new PrintStream( err, true ) );
    persist = new FSPersistifier( new File( tmp.getRoot(), "log" ).getPath() );
    backend = new TestBackend();
  }

  @After
  public void tearDown() {
    System.setErr( oldErr );
    // The debug property is process-wide, so clearing it keeps one test's flags out of the next
    // test.
    System.clearProperty( ServiceWrapper.DEBUG );
  }

  private void checkpoint(Object serviceID, String extraKey) throws IOException {
    TaggedPersistentData data = new TaggedPersistentData();
    data.put( KEY + ".ServiceID", serviceID );
    data.put( KEY + ".Attributes", new Entry[0] );
    data.put( KEY + ".Groups", new String[] { "" } );
    // HashMap keeps null values, so the locators tag is present with a null value.
    data.put( KEY + ".Locators", null );
    // Nothing reads this tag, so it is still there after restore.
    data.put( extraKey, "left over" );
    persist.checkpoint( data );
  }

  @Test
  public void restoreRefusesACheckpointWithoutServiceID() throws Exception {
    // A null ServiceID gives the same null from get as a missing tag would, and restore rejects it
    // with the exact message checked below.
    checkpoint( null, "x" );
    try {
      new ServiceWrapper( backend, persist, null ).restore();
      fail( "Restored without a ServiceID" );
    } catch (IOException expected) {
      assertEquals( "No ServiceID found in checkpoint data", expected.getMessage() );
    }
  }

  @Test
  public void restoreReportsTheKeysNobodyRead() throws Exception {
    checkpoint( TestBackend.ID, "unread.Key" );
    new ServiceWrapper( backend, persist, null ).restore();
    // Tags left unread after restore are logged with their values to standard error.
    assertTrue( err.toString(), err.toString().contains( "... unread.Key = left over" ) );
  }

  @Test
  public void postInitializeRunsOnceEvenWhenItFails() throws Exception {
    ServiceWrapper wrapper = new ServiceWrapper( backend, persist, null );
    wrapper.initialize();
    // With no lookup service running, the ID is delivered by calling serviceIDNotify directly. The
    // wrapper then runs postInitialize, gives the ID to the backend and writes a checkpoint, as
    // the assertions below show.
    wrapper.serviceIDNotify( TestBackend.ID );
    assertEquals( 1, backend.postInitialized );
    assertEquals( TestBackend.ID, backend.getServiceID() );
    assertTrue( persist.restorable() );
    wrapper.shutdown();
  }

  @Test
  public void nullInitialGroupsJoinAllGroups() throws Exception {
    // null is the all-groups value of DiscoveryGroupManagement, and the wrapper passes it through
    // to its discovery manager unchanged.
    ServiceWrapper wrapper = new ServiceWrapper( new TestBackend() {
      public String[] getInitialGroups() {
        return null;
      }
    }, persist, null );
    wrapper.initialize();
    assertNull( ((DiscoveryGroupManagement) wrapper.getDiscoveryManager()).getGroups() );
    wrapper.shutdown();
  }

  @Test
  public void shutdownEndsTheJoinAndDiscovery() throws Exception {
    ServiceWrapper wrapper = new ServiceWrapper( backend, persist, null );
    wrapper.initialize();
    DiscoveryManagement discovery = wrapper.getDiscoveryManager();
    wrapper.shutdown();
    // After shutdown, using the join manager or the discovery manager throws
    // IllegalStateException, which shows that both were terminated.
    try {
      wrapper.getJoinManager().getAttributes();
      fail( "The join manager still runs" );
    } catch (IllegalStateException expected) {
    }
    try {
      ((DiscoveryGroupManagement) discovery).getGroups();
      fail( "Discovery still runs" );
    } catch (IllegalStateException expected) {
    }
  }

  @Test
  public void aFirstRunThatGotNoServiceIDStartsAgain() throws Exception {
    // Two wrappers share one checkpoint file with no lookup service. The first never gets a
    // service ID, and the second must still initialize from that state.
    Class example = Class.forName( "com.dalrinia.swt.example.ExampleBackend" );
    ServiceWrapper first =
        new ServiceWrapper( (ServiceBackend) example.newInstance(), persist, null );
    first.initialize();
    first.shutdown();
    ServiceWrapper second =
        new ServiceWrapper( (ServiceBackend) example.newInstance(), persist, null );
    second.initialize();
    second.shutdown();
  }

  @Test
  public void debugFlagsAreParsedOnceAtConstruction() throws Exception {
    System.clearProperty( "net.jini.discovery.debug" );
    // Flag names map to system properties: Lookup sets the join debug property, RMI turns on call
    // logging, and an unknown name is only warned about.
    System.setProperty( ServiceWrapper.DEBUG, "Lookup,bogus,RMI" );
    new ServiceWrapper( backend, persist, null );
    assertEquals( "true", System.getProperty( "com.sun.jini.join.debug" ) );
    assertEquals( "true", System.getProperty( "java.rmi.server.logCalls" ) );
    // The discovery debug property stays unset because its flag is not in the list.
    assertNull( System.getProperty( "net.jini.discovery.debug" ) );
    assertTrue( err.toString().contains( "Unknown debug flag bogus" ) );
  }

  @Test
  public void sleeperWarnsWhenNoServiceIDCame() throws Exception {
    // run is called on this thread rather than started as a thread, against a wrapper that never
    // received a service ID.
    new ServiceWrapper.Sleeper( new ServiceWrapper( backend, persist, null ), 10 ).run();
    assertTrue( err.toString().contains( "no service id has been assigned" ) );
  }
}
