/*
 * Before each test, a launcher process starts the example on a new log path in tmp. The test reads
 * the service ID from that log and takes the BasicAdmin from the registered proxy's getAdmin(),
 * and the process is destroyed after the test. One lookup service process serves the whole class.
 * Tests drive the admin and check the effect in three places: attributes seen through Jvm.lookup,
 * values in the checkpoint stored under ServiceWrapper's class name, and text the service prints
 * or shows in its admin frame.
 */
package com.dalrinia.swt.admin;

import static org.junit.Assert.*;

import java.awt.Container;
import java.io.File;
import java.rmi.NoSuchObjectException;
import java.util.Arrays;
import java.util.HashSet;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.dalrinia.swt.Jvm;
import com.dalrinia.swt.ServiceWrapper;
import com.dalrinia.swt.persist.FSPersistifier;
import com.dalrinia.swt.persist.TaggedPersistentData;

import net.jini.core.discovery.LookupLocator;
import net.jini.core.entry.Entry;
import net.jini.core.lookup.ServiceID;
import net.jini.core.lookup.ServiceItem;
import net.jini.lookup.entry.Name;
import net.jini.lookup.entry.UIDescriptor;
import net.jini.lookup.ui.factory.JFrameFactory;

/**
 * A client administers the example through RemoteAdmin.getAdmin() and opens its
 * admin UI, with a real lookup service.
 */
public class RemoteAdminTest {
  /**
   * Main class and backend; the restart in the join test reuses them with the same log and out
   * file.
   */
  private static final String[] LAUNCH = { "com.dalrinia.swt.Launcher",
      "com.dalrinia.swt.example.ExampleBackend" };
  /**
   * Prefix of the checkpoint keys for the join state; the .Attributes, .Groups and .Locators keys
   * are read below.
   */
  private static final String KEY = ServiceWrapper.class.getName();

  private static Process reggie;
  private Process service;
  private File out;
  private String log;
  private ServiceID id;
  /**
   * Replaced inside the restart test by the admin of the new process.
   */
  private BasicAdmin admin;

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  @BeforeClass
  public static void startLookupService() throws Exception {
    reggie = Jvm.reggie( File.createTempFile( "reggie", ".out" ) );
  }

  @AfterClass
  public static void stopLookupService() throws InterruptedException {
    reggie.destroy();
    reggie.waitFor();
  }

  @Before
  public void startService() throws Exception {
    log = new File( tmp.getRoot(), "admin.log" ).getPath();
    out = tmp.newFile();
    service = Jvm.service( out, LAUNCH[0], LAUNCH[1], log );
    id = Jvm.checkpointedID( log );
    // The registered proxy must implement RemoteAdmin, and its admin must implement BasicAdmin;
    // every test depends on both casts.
    admin = (BasicAdmin) ((RemoteAdmin) Jvm.registered( id ).service).getAdmin();
  }

  @After
  public void stopService() {
    // No waitFor here, unlike the in-test restart, where the next process reuses the same log.
    service.destroy();
  }

  private void awaitName(String name) throws Exception {
    // Reads the entries from the lookup service, not from the admin, and matches by Name equality,
    // so any Name with this value counts.
    Jvm.await( "attribute " + name, () -> Arrays.asList( Jvm.lookup( id ).attributeSets )
        .contains( new Name( name ) ) );
  }

  /**
   * Compares group arrays without regard to order; duplicates collapse.
   */
  private static HashSet<Object> set(Object[] array) {
    return new HashSet<Object>( Arrays.asList( array ) );
  }

  @Test
  public void joinAdminChangesTheRunningJoinAndSurvivesARestart() throws Exception {
    admin.addLookupAttributes( new Entry[] { new Name( "added" ) } );
    awaitName( "added" );
    // The Name("added") template selects the entry that Name("modified") then replaces.
    admin.modifyLookupAttributes( new Entry[] { new Name( "added" ) },
        new Entry[] { new Name( "modified" ) } );
    awaitName( "modified" );

    admin.addLookupGroups( new String[] { "extra" } );
    // Adding and then removing "extra" must return the group list to its starting value.
    assertEquals( set( new String[] { "", "extra" } ), set( admin.getLookupGroups() ) );
    admin.removeLookupGroups( new String[] { "extra" } );
    assertEquals( set( new String[] { "" } ), set( admin.getLookupGroups() ) );
    // Set last, so the checkpoint and restart checks below expect exactly "" and "other".
    admin.setLookupGroups( new String[] { "", "other" } );

    LookupLocator here = new LookupLocator( "jini://localhost" );
    LookupLocator[] locators = { here };
    // Locators go through the same add, remove, set sequence and end with just this one.
    admin.addLookupLocators( locators );
    assertArrayEquals( locators, admin.getLookupLocators() );
    admin.removeLookupLocators( locators );
    assertEquals( 0, admin.getLookupLocators().length );
    admin.setLookupLocators( locators );

    // Read from the log with no waiting, so every admin call above must have been checkpointed by
    // the time it returned.
    TaggedPersistentData data = new FSPersistifier( log ).restore();
    assertTrue( Arrays.asList( (Entry[]) data.get( KEY + ".Attributes" ) )
        .contains( new Name( "modified" ) ) );
    assertEquals( set( new String[] { "", "other" } ), set( (String[]) data.get( KEY + ".Groups" ) ) );
    assertArrayEquals( locators, (LookupLocator[]) data.get( KEY + ".Locators" ) );

    // The old process must be gone before the new one opens the same log and out file.
    service.destroy();
    service.waitFor();
    service = Jvm.service( out, LAUNCH[0], LAUNCH[1], log );
    // Polls until the restarted process is found under the same ID; the lambda also swaps in that
    // process's admin.
    Jvm.await( "the restarted service", () -> (admin = (BasicAdmin) ((RemoteAdmin) Jvm.lookup( id )
        .service).getAdmin()) != null );
    // Attributes, groups and locators all come back from the checkpoint.
    assertTrue( Arrays.asList( Jvm.lookup( id ).attributeSets ).contains( new Name( "modified" ) ) );
    assertEquals( set( new String[] { "", "other" } ), set( admin.getLookupGroups() ) );
    assertArrayEquals( locators, admin.getLookupLocators() );
  }

  @Test
  public void emptyInputChangesNothing() throws Exception {
    // Seven calls with empty arrays or null: each must leave the state unchanged and print its own
    // "@@@ No ..." line.
    Entry[] attrs = admin.getLookupAttributes();
    admin.addLookupAttributes( new Entry[0] );
    admin.addLookupGroups( new String[0] );
    admin.removeLookupGroups( null );
    admin.setLookupGroups( new String[0] );
    admin.addLookupLocators( new LookupLocator[0] );
    admin.removeLookupLocators( null );
    admin.setLookupLocators( new LookupLocator[0] );
    assertArrayEquals( attrs, admin.getLookupAttributes() );
    assertArrayEquals( new String[] { "" }, admin.getLookupGroups() );
    assertEquals( 0, admin.getLookupLocators().length );
    String printed = Jvm.output( out );
    for ( String what : new String[] { "attrs to add", "groups to add", "groups to remove",
        "groups to set", "locs to add", "locs to remove", "locs to set" } ) {
      assertTrue( what, printed.contains( "@@@ No " + what ) );
    }
  }

  @Test
  public void storageMovesAndDestroyEndsTheService() throws Exception {
    // The admin reports the log path the service was launched with.
    assertEquals( log, admin.getStorageLocation() );
    String moved = new File( tmp.getRoot(), "moved.log" ).getPath();
    // Moving the storage deletes the old file, and later changes are checkpointed to the new path,
    // as the Groups check on moved shows.
    admin.setStorageLocation( moved );
    assertEquals( moved, admin.getStorageLocation() );
    assertFalse( new File( log ).exists() );
    admin.addLookupGroups( new String[] { "extra" } );
    assertTrue( Arrays.asList( (String[]) new FSPersistifier( moved ).restore()
        .get( KEY + ".Groups" ) ).contains( "extra" ) );

    // The proxy is taken before destroy so that a call on it can be made afterwards.
    RemoteAdmin proxy = (RemoteAdmin) Jvm.lookup( id ).service;
    admin.destroy();
    // The log is already deleted when destroy() returns, while the departure from the lookup
    // service is awaited.
    assertFalse( new File( moved ).exists() );
    Jvm.await( "the service to leave", () -> Jvm.lookup( id ) == null );
    try {
      proxy.getAdmin();
      fail( "The backend is still exported" );
    } catch (NoSuchObjectException expected) {
    }
  }

  @Test
  public void adminUIShowsTheAdminsState() throws Exception {
    // Gives the frame a known Name entry to show.
    admin.addLookupAttributes( new Entry[] { new Name( "shown" ) } );
    awaitName( "shown" );
    ServiceItem item = Jvm.lookup( id );
    UIDescriptor descriptor = null;
    // Keeps the last UIDescriptor found; if there is none, descriptor stays null and the factory
    // call throws NullPointerException.
    for ( Entry attr : item.attributeSets ) {
      if ( attr instanceof UIDescriptor ) {
        descriptor = (UIDescriptor) attr;
      }
    }
    // factory is a MarshalledObject whose get() yields the JFrameFactory; the frame is built from
    // the whole ServiceItem.
    JFrame frame = ((JFrameFactory) descriptor.factory.get()).getJFrame( item );
    Container pane = frame.getContentPane();
    // Depends on the frame's layout: the first child of the content pane is a scroll pane around a
    // JTextArea.
    String text = ((JTextArea) ((JScrollPane) pane.getComponent( 0 )).getViewport().getView())
        .getText();
    // The text must include the storage path, PUBLIC, and the added entry as name=shown.
    for ( String shown : new String[] { "Storage location: " + log, "PUBLIC", "name=shown" } ) {
      assertTrue( text, text.contains( shown ) );
    }
    // The frame is never made visible; dispose releases it.
    frame.dispose();
  }
}
