/*
 * Each test starts service JVMs through service(), which records every process so that
 * stopServices destroys them after the test. One lookup service process is started before the
 * first test and destroyed after the last, and all tests share it. A test finds its service by the
 * ID read back from the service's checkpoint log and gets its ServiceItem from Jvm.registered. It
 * then checks the registered entry types, printed output, exit codes and the start counter the
 * example keeps in that log.
 */
package com.dalrinia.swt;

import static org.junit.Assert.*;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.dalrinia.swt.entries.Codebase;
import com.dalrinia.swt.entries.Host;
import com.dalrinia.swt.entries.JavaProperties;
import com.dalrinia.swt.entries.OSProperties;
import com.dalrinia.swt.entries.User;
import com.dalrinia.swt.entries.UserProperties;
import com.dalrinia.swt.persist.FSPersistifier;

import net.jini.core.entry.Entry;
import net.jini.core.lookup.ServiceID;
import net.jini.core.lookup.ServiceItem;
import net.jini.lookup.entry.Name;
import net.jini.lookup.entry.UIDescriptor;

/**
 * Launching, restarting and debugging a service through a real lookup service: services are
 * started as the README starts them, and looked up as a client would.
 */
public class UnicastServiceTest {
  /**
   * Goes after any -D options and before the backend class and the log path in a service's
   * arguments.
   */
  private static final String LAUNCHER = Launcher.class.getName();
  /**
   * Also the prefix of the start-counter key read by starts(), so renaming the example class
   * changes that key.
   */
  private static final String EXAMPLE = "com.dalrinia.swt.example.ExampleBackend";

  private static File reggieOut;
  private static Process reggie;
  /**
   * JUnit creates a new instance for each test, so this list only ever holds the current test's
   * processes.
   */
  private final List<Process> services = new ArrayList<Process>();

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  @BeforeClass
  public static void startLookupService() throws Exception {
    reggieOut = File.createTempFile( "reggie", ".out" );
    reggie = Jvm.reggie( reggieOut );
  }

  @AfterClass
  public static void stopLookupService() throws InterruptedException {
    reggie.destroy();
    // Waits until the lookup process has really ended before the class finishes.
    reggie.waitFor();
  }

  @After
  public void stopServices() {
    // Destroyed without waitFor; tests that restart on the same log wait for the first process
    // themselves.
    for ( Process service : services ) {
      service.destroy();
    }
  }

  /**
   * Start every service process through here so stopServices can end it; out is the file later
   * read back with Jvm.output.
   */
  private Process service(File out, String... args) throws Exception {
    Process service = Jvm.service( out, args );
    services.add( service );
    return service;
  }

  /**
   * Keeps the order of attrs, so comparing with a list checks the order as well as the entry
   * types.
   */
  private static List<Class> classes(Entry[] attrs) {
    List<Class> classes = new ArrayList<Class>();
    for ( Entry attr : attrs ) {
      classes.add( attr.getClass() );
    }
    return classes;
  }

  /**
   * Restores a new copy of the log on each call, so repeated calls during an await see the latest
   * checkpoint; with no checkpoint yet, restore() gives null and this throws.
   */
  private static int starts(String log) throws Exception {
    return (Integer) new FSPersistifier( log ).restore().get( EXAMPLE + ".Starts" );
  }

  @Test
  public void launcherRegistersTheExample() throws Exception {
    // Only a path: the file is not created, so the first start finds nothing to restore.
    String log = new File( tmp.getRoot(), "example.log" ).getPath();
    service( tmp.newFile(), LAUNCHER, EXAMPLE, log );
    ServiceItem item = Jvm.registered( Jvm.checkpointedID( log ) );
    // These eight types, in this order, by default; debugSwitches shows that with
    // -Dswt.noDebugAttr and -Dswt.noAdminUIAttr only Name is left.
    assertEquals( Arrays.asList( Name.class, Codebase.class, Host.class, User.class,
        JavaProperties.class, UserProperties.class, OSProperties.class, UIDescriptor.class ),
        classes( item.attributeSets ) );
    // One start so far; restartRestoresTheSameService expects 2 after a second launch on the same
    // log.
    assertEquals( 1, starts( log ) );
  }

  @Test
  public void launcherRefusesBadArguments() throws Exception {
    File out = tmp.newFile();
    // Three bad launches, each ending with exit status 1 and its own message: a missing log
    // argument, a class that can't be loaded, and a class that loads but can't be created as a
    // backend.
    assertEquals( 1, Jvm.exit( service( out, LAUNCHER, EXAMPLE ) ) );
    assertTrue( Jvm.output( out ).contains( "Usage:  <class> <log file>" ) );
    assertEquals( 1, Jvm.exit( service( out, LAUNCHER, "no.Such", "x.log" ) ) );
    assertTrue( Jvm.output( out ).contains( "Can't find class no.Such" ) );
    assertEquals( 1, Jvm.exit( service( out, LAUNCHER, "java.lang.String", "x.log" ) ) );
    assertTrue( Jvm.output( out ).contains( "Can't create backend java.lang.String" ) );
  }

  @Test
  public void runTakesTheCheckpointOptionOrOneTrailingFile() throws Exception {
    String option = new File( tmp.getRoot(), "option.log" ).getPath();
    String trailing = new File( tmp.getRoot(), "trailing.log" ).getPath();
    // EXAMPLE is run here as the main class without the launcher, and it takes its log either
    // after -checkpoint or as the single trailing argument.
    service( tmp.newFile(), EXAMPLE, "-checkpoint", option );
    service( tmp.newFile(), EXAMPLE, trailing );
    Jvm.registered( Jvm.checkpointedID( option ) );
    Jvm.registered( Jvm.checkpointedID( trailing ) );
    File out = tmp.newFile();
    // An unknown option gives exit status 1 and the usage text.
    assertEquals( 1, Jvm.exit( service( out, EXAMPLE, "-bogus" ) ) );
    assertTrue( Jvm.output( out ).contains( "Usage:  -checkpoint <checkpoint file>" ) );
  }

  @Test
  public void restartRestoresTheSameService() throws Exception {
    String log = new File( tmp.getRoot(), "example.log" ).getPath();
    Process first = service( tmp.newFile(), LAUNCHER, EXAMPLE, log );
    ServiceID id = Jvm.checkpointedID( log );
    Jvm.registered( id );
    // The first process must be gone before the second one opens the same log.
    first.destroy();
    first.waitFor();
    File out = tmp.newFile();
    service( out, LAUNCHER, EXAMPLE, log );
    // Waits until the counter in the log reads 2, which means the second process has checkpointed;
    // only then is the ID compared.
    Jvm.await( "the second start", () -> starts( log ) == 2 );
    // The same ServiceID after the restart, read from the restored checkpoint, and the output
    // confirms the restore.
    assertEquals( id, Jvm.checkpointedID( log ) );
    assertTrue( Jvm.output( out ).contains( "Restored Jini service state" ) );
  }

  @Test
  public void fixedServiceIDBackendsUseTheirID() throws Exception {
    String log = new File( tmp.getRoot(), "fixed.log" ).getPath();
    // TestBackend's postInitialize throws every time, so both starts in this test go through that
    // failure.
    String backend = TestBackend.class.getName();
    Process first = service( tmp.newFile(), LAUNCHER, backend, log );
    // No ID is read from the log first: the backend's fixed ID is looked up directly, and the log
    // must then hold that same ID.
    Jvm.registered( TestBackend.ID );
    assertEquals( TestBackend.ID, Jvm.checkpointedID( log ) );
    first.destroy();
    first.waitFor();
    File out = tmp.newFile();
    service( out, LAUNCHER, backend, log );
    // Waits for the printed restore message because TestBackend keeps its count only in memory,
    // not in the log.
    Jvm.await( "the restart", () -> Jvm.output( out ).contains( "Restored Jini service state" ) );
    Jvm.registered( TestBackend.ID );
    assertEquals( TestBackend.ID, Jvm.checkpointedID( log ) );
  }

  @Test
  public void debugSwitches() throws Exception {
    String log = new File( tmp.getRoot(), "debug.log" ).getPath();
    File out = tmp.newFile();
    // With both swt.no flags only the Name entry is registered; with uberdebug listing discovery
    // and lookup, the output must show discovery and join messages but not RMI classloader
    // debugging.
    service( out, "-Duberdebug=discovery,lookup", "-Dswt.noDebugAttr", "-Dswt.noAdminUIAttr",
        LAUNCHER, EXAMPLE, log );
    ServiceItem item = Jvm.registered( Jvm.checkpointedID( log ) );
    assertEquals( Arrays.asList( Name.class ), classes( item.attributeSets ) );
    String printed = Jvm.output( out );
    // The whole output is the assertion message, so a failure shows what was printed.
    assertTrue( printed, printed.contains( "Discovered [0] " ) );
    assertTrue( printed.contains( "Enabling join protocol debugging" ) );
    assertFalse( printed.contains( "Enabling RMI classloader debugging" ) );

    // uberdebug=help prints the accepted values, and the process exits with status 1.
    assertEquals( 1, Jvm.exit( service( out, "-Duberdebug=help", LAUNCHER, EXAMPLE, log ) ) );
    assertTrue( Jvm.output( out ).contains( "Set uberdebug to one of" ) );
  }
}
