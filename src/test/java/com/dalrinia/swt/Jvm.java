/*
 * Test helper that starts child JVMs with the options the README gives and polls for what they do.
 * start builds the java command and sends both output streams to a file, and service adds the test
 * classpath. reggie starts a lookup service and returns once it answers on localhost. lookup,
 * checkpointedID and registered query that lookup service or a checkpoint file. The waiting goes
 * through await, which polls every 100 ms for up to 60 s.
 */
package com.dalrinia.swt;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import com.dalrinia.swt.persist.FSPersistifier;

import net.jini.core.discovery.LookupLocator;
import net.jini.core.lookup.ServiceID;
import net.jini.core.lookup.ServiceItem;
import net.jini.core.lookup.ServiceRegistrar;
import net.jini.core.lookup.ServiceTemplate;

/**
 * Test helper: starts the JVMs of an end-to-end test (the lookup service, services, the activation
 * system) the way the README does, and waits for what they do.
 */
public class Jvm {
  /**
   * Built once when the class loads. The relative paths resolve against the working directory, so
   * tests must run from the project root.
   */
  public static final String CLASSPATH = classpath();

  private static String classpath() {
    StringBuilder cp = new StringBuilder( new File( "target/classes" ).getAbsolutePath() );
    cp.append( File.pathSeparator ).append( new File( "target/example-classes" ).getAbsolutePath() );
    cp.append( File.pathSeparator ).append( new File( "target/test-classes" ).getAbsolutePath() );
    // target/lib must exist: listFiles gives null for a missing directory, and the sort below then
    // throws.
    File[] jars = new File( "target/lib" ).listFiles();
    // Sorting gives the same jar order on every run, since listFiles promises no order.
    Arrays.sort( jars );
    for ( File jar : jars ) {
      cp.append( File.pathSeparator ).append( jar.getAbsolutePath() );
    }
    return cp.toString();
  }

  /**
   * Starts java with the README's options, its output going to out.
   */
  public static Process start(File out, String... args) throws IOException {
    List<String> cmd = new ArrayList<String>( Arrays.asList(
        System.getProperty( "java.home" ) + "/bin/java", "-Xbootclasspath/a:target/stubs",
        "-Djava.security.policy=config/all.policy",
        "-Djava.rmi.server.RMIClassLoaderSpi=default",
        "-Djava.rmi.server.useCodebaseOnly=false" ) );
    cmd.addAll( Arrays.asList( args ) );
    // Error output is merged into out, so output() sees both streams. Redirecting to a file
    // truncates it, so reusing a file keeps only the last run's output.
    return new ProcessBuilder( cmd ).redirectErrorStream( true ).redirectOutput( out ).start();
  }

  public static Process service(File out, String... args) throws IOException {
    List<String> cmd = new ArrayList<String>( Arrays.asList( "-cp", CLASSPATH ) );
    cmd.addAll( Arrays.asList( args ) );
    return start( out, cmd.toArray( new String[0] ) );
  }

  public static Process reggie(File out) throws Exception {
    // Opens the JDK-internal sun.security.provider package to classpath code before the service
    // starter runs.
    Process reggie = start( out, "--add-exports", "java.base/sun.security.provider=ALL-UNNAMED",
        "-cp", CLASSPATH, "com.sun.jini.start.ServiceStarter", "config/start-reggie.config" );
    await( "the lookup service", () -> registrar() != null );
    return reggie;
  }

  public static ServiceRegistrar registrar() throws Exception {
    // Unicast discovery on localhost with a 2000 ms timeout. It throws when nothing answers, which
    // await counts as false.
    return new LookupLocator( "jini://localhost" ).getRegistrar( 2000 );
  }

  public static ServiceItem lookup(ServiceID id) throws Exception {
    // The template matches by service ID only and asks for at most one item.
    ServiceItem[] items = registrar().lookup( new ServiceTemplate( id, null, null ), 1 ).items;
    return items.length == 0 ? null : items[0];
  }

  public static String output(File out) throws IOException {
    return new String( Files.readAllBytes( out.toPath() ) );
  }

  public static int exit(Process process) throws InterruptedException {
    // Blocks until the process ends, with no timeout.
    process.waitFor();
    return process.exitValue();
  }

  /**
   * The service ID in a checkpoint, once one has been written with one.
   */
  public static ServiceID checkpointedID(final String log) throws Exception {
    final ServiceID[] id = new ServiceID[1];
    // Reads the checkpoint again on each poll. While the file is missing or empty, restore gives
    // null and the resulting NullPointerException counts as false.
    await( "a service ID in " + log, () -> (id[0] = (ServiceID) new FSPersistifier( log )
        .restore().get( ServiceWrapper.class.getName() + ".ServiceID" )) != null );
    return id[0];
  }

  public static ServiceItem registered(final ServiceID id) throws Exception {
    final ServiceItem[] item = new ServiceItem[1];
    await( "service " + id + " in the lookup service", () -> (item[0] = lookup( id )) != null );
    return item[0];
  }

  /**
   * Polls until the condition holds, for 60 s at most; a condition that throws counts as false.
   */
  public static void await(String what, Callable<Boolean> condition) throws Exception {
    // The deadline is wall-clock milliseconds, 60000 after the first poll.
    long end = System.currentTimeMillis() + 60000;
    while ( true ) {
      try {
        if ( condition.call() ) {
          return;
        }
      } catch (Exception ex) {
        // Once the deadline has passed, the condition's own exception is rethrown so the failure
        // shows its cause.
        if ( System.currentTimeMillis() > end ) {
          throw ex;
        }
      }
      // A condition that keeps returning false ends instead with an AssertionError naming what was
      // awaited.
      if ( System.currentTimeMillis() > end ) {
        throw new AssertionError( "Waited in vain for " + what );
      }
      Thread.sleep( 100 );
    }
  }
}
