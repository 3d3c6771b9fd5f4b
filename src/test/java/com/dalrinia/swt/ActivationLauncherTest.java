/*
 * Runs the activatable example end to end against a lookup service and the activation daemon,
 * which are started once in their own JVMs for the whole class. The main test launches the
 * example, reads its service ID from the checkpoint it writes, reaches its admin through the
 * lookup service and destroys it. The other tests check three things: moving the storage rewrites
 * the activation descriptor, bad arguments are refused before registration, and the launcher
 * reports usage errors and an unreachable activation system with exit code 1.
 */
package com.dalrinia.swt;

import static org.junit.Assert.*;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.rmi.MarshalledObject;
import java.rmi.activation.ActivationDesc;
import java.rmi.activation.ActivationGroup;
import java.rmi.activation.ActivationGroupDesc;
import java.rmi.activation.ActivationGroupID;
import java.rmi.activation.ActivationID;
import java.rmi.activation.ActivationSystem;
import java.util.Properties;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.dalrinia.swt.admin.BasicAdmin;
import com.dalrinia.swt.admin.RemoteAdmin;
import com.dalrinia.swt.persist.ActivationPersistifier;

import net.jini.core.lookup.ServiceID;

/**
 * The activatable example, registered by ActivationLauncher with the activation system's
 * stand-in, runs on after the launcher and is administered through a real lookup service.
 */
public class ActivationLauncherTest {
  private static final String LAUNCHER = ActivationLauncher.class.getName();
  private static final String EXAMPLE = "com.dalrinia.swt.example.ActivatableExampleBackend";
  private static final String POLICY = "config/all.policy";

  private static Process reggie;
  private static Process rmid;
  private static File rmidOut;

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  @BeforeClass
  public static void startLookupAndActivationSystems() throws Exception {
    reggie = Jvm.reggie( File.createTempFile( "reggie", ".out" ) );
    rmidOut = File.createTempFile( "rmid", ".out" );
    rmid = Jvm.start( rmidOut, "java.rmi.activation.Rmid" );
    // getSystem throws until the daemon answers, and await counts each of those exceptions as not
    // yet.
    Jvm.await( "the activation system", () -> ActivationGroup.getSystem() != null );
  }

  @AfterClass
  public static void stopThem() throws InterruptedException {
    // Both processes are destroyed before either is waited for, so their shutdowns overlap.
    rmid.destroy();
    reggie.destroy();
    rmid.waitFor();
    reggie.waitFor();
  }

  @Test
  public void launchedExampleRunsOnAndIsAdministered() throws Exception {
    String log = new File( tmp.getRoot(), "act.log" ).getPath();
    File out = tmp.newFile();
    // Exit 0 means the launcher registered the example and ended. The service then keeps running
    // under the activation system after this JVM is gone.
    assertEquals( 0, Jvm.exit( Jvm.service( out, LAUNCHER, EXAMPLE, log, POLICY ) ) );
    assertTrue( Jvm.output( out ).contains( "Launched!" ) );

    // Waits until the launched service has written a checkpoint that holds its service ID.
    ServiceID id = Jvm.checkpointedID( log );
    BasicAdmin admin = (BasicAdmin) ((RemoteAdmin) Jvm.registered( id ).service).getAdmin();
    // The admin reports the log path in canonical form, so the temporary path is resolved the same
    // way before comparing.
    assertEquals( new File( log ).getCanonicalPath(), admin.getStorageLocation() );
    admin.destroy();
    // destroy removes the checkpoint file before it returns, since the file is already gone on the
    // next line.
    assertFalse( new File( log ).exists() );
    Jvm.await( "the service to leave", () -> Jvm.lookup( id ) == null );
    // The backend runs in a group JVM spawned by the activation daemon, so its log lines end up in
    // the daemon's output file.
    assertTrue( Jvm.output( rmidOut ).contains( "Unregistered activatable backend" ) );
  }

  @Test
  public void movingTheStorageGivesTheDescriptorTheNewFile() throws Exception {
    ActivationSystem system = ActivationGroup.getSystem();
    ActivationGroupID group = system.registerGroup( new ActivationGroupDesc( new Properties(),
        null ) );
    // The object is only registered, never activated, so this test reads and rewrites just the
    // descriptor.
    ActivationID id = system.registerObject( new ActivationDesc( group, EXAMPLE, null,
        new MarshalledObject<File>( new File( "old.log" ) ), true ) );
    File moved = new File( tmp.getRoot(), "moved.log" );
    // old.log does not exist, so setStorageLocation only changes the path before it rewrites the
    // descriptor.
    new ActivationPersistifier( id, "old.log" ).setStorageLocation( moved.getPath() );
    // The descriptor's data now unmarshals to the moved File.
    assertEquals( moved, system.getActivationDesc( id ).getData().get() );
  }

  @Test
  public void badLaunchesAreRefusedBeforeAnythingIsRegistered() throws Exception {
    try {
      // newFile creates the file, so the log path already exists.
      new ActivationLauncher( EXAMPLE, Jvm.CLASSPATH, POLICY, tmp.newFile().getPath() );
      fail( "Accepted an existing log file" );
    } catch (IOException expected) {
      assertTrue( expected.getMessage().contains( "already exists" ) );
    }
    try {
      // ExampleBackend is a unicast backend, not an activatable one, so the constructor rejects
      // it.
      new ActivationLauncher( "com.dalrinia.swt.example.ExampleBackend", Jvm.CLASSPATH, POLICY,
          "none.log" );
      fail( "Accepted a unicast backend" );
    } catch (IllegalArgumentException expected) {
    }
  }

  @Test
  public void mainReportsUsageAndAMissingActivationSystem() throws Exception {
    File out = tmp.newFile();
    // Two arguments instead of three get the usage text and exit code 1.
    assertEquals( 1, Jvm.exit( Jvm.service( out, LAUNCHER, EXAMPLE ) ) );
    assertTrue( Jvm.output( out ).contains( "Usage: ActivationLauncher" ) );

    // Binding port 0 and closing the socket yields a port that was just free, so no activation
    // system should answer on it.
    ServerSocket socket = new ServerSocket( 0 );
    socket.close();
    String log = new File( tmp.getRoot(), "none.log" ).getPath();
    // The property points the launcher's lookup of the activation system at that unused port.
    assertEquals( 1, Jvm.exit( Jvm.service( out, "-Djava.rmi.activation.port=" + socket.getLocalPort(),
        LAUNCHER, EXAMPLE, log, POLICY ) ) );
    assertTrue( Jvm.output( out ).contains( "Activation system not running" ) );
  }
}
