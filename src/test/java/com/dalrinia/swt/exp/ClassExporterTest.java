/*
 * Tests two exporters, each serving class bytes over HTTP below getCodebase().
 * ContextClassExporter finds classes through a class loader, and FSClassExporter finds them under
 * a folder or inside a jar. bytes() drains a stream, local() reads Args.class from the test class
 * path as the reference for every comparison, and get() opens a connection to the codebase plus a
 * resource path.
 */
package com.dalrinia.swt.exp;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sun.net.httpserver.HttpServer;

public class ClassExporterTest {
  /**
   * Slash-separated with .class, used both as a class-loader resource name and as the URL path
   * after the codebase.
   */
  private static final String NAME = "com/dalrinia/swt/Args.class";

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  private static byte[] bytes(InputStream in) throws Exception {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    byte[] buf = new byte[4096];
    // read returns -1 at end of stream; a short read just appends its n bytes.
    for ( int n; (n = in.read( buf )) != -1; ) {
      out.write( buf, 0, n );
    }
    // Closes the stream it was given, so callers must not need it afterwards.
    in.close();
    return out.toByteArray();
  }

  private static byte[] local() throws Exception {
    // If Args.class is not on the test class path this stream is null and bytes() throws
    // NullPointerException.
    return bytes( ClassExporterTest.class.getClassLoader().getResourceAsStream( NAME ) );
  }

  private static HttpURLConnection get(ClassExporter exporter, String path) throws Exception {
    // Plain concatenation, so the codebase must already end with a slash.
    return (HttpURLConnection) new URL( exporter.getCodebase() + path ).openConnection();
  }

  @Test
  public void servesClassBytesAndPrependsTheCodebase() throws Exception {
    // With a codebase already set, creating an exporter must put its own codebase first, joined by
    // one space.
    System.setProperty( "java.rmi.server.codebase", "http://elsewhere/" );
    ClassExporter exporter = new ContextClassExporter();
    assertEquals( exporter.getCodebase() + " http://elsewhere/",
        System.getProperty( "java.rmi.server.codebase" ) );
    assertArrayEquals( local(), bytes( get( exporter, NAME ).getInputStream() ) );
    // An unknown class gets HTTP 400.
    assertEquals( 400, get( exporter, "no/Such.class" ).getResponseCode() );
    exporter.shutdown();
  }

  @Test(expected = ClassNotFoundException.class)
  public void proxyClassesAreRefused() throws Exception {
    // A generated proxy class name is refused with ClassNotFoundException.
    new ContextClassExporter().getByteCodes( "$Proxy0" );
  }

  @Test
  public void readsClassesOfUnknownLength() throws Exception {
    byte[] bytes = local();
    // Port 0 lets the system choose a free port, read back through getAddress().
    HttpServer http = HttpServer.create( new InetSocketAddress( "localhost", 0 ), 0 );
    http.createContext( "/", exchange -> {
      // A chunked reply: its length is unknown to the client.
      boolean head = exchange.getRequestMethod().equals( "HEAD" );
      // A length of -1 sends no body, as a HEAD reply must have none; GET gets the body.
      exchange.sendResponseHeaders( 200, head ? -1 : 0 );
      if ( !head ) {
        exchange.getResponseBody().write( bytes );
      }
      exchange.close();
    } );
    http.start();
    URL codebase = new URL( "http://localhost:" + http.getAddress().getPort() + "/" );
    ContextClassExporter exporter =
        new ContextClassExporter( new URLClassLoader( new URL[] { codebase }, null ) );
    try {
      assertArrayEquals( bytes, exporter.getByteCodes( "com.dalrinia.swt.Args" ) );
    } finally {
      exporter.shutdown();
      http.stop( 0 );
    }
  }

  @Test
  public void fsExporterServesAFolderAndAJar() throws Exception {
    File folder = tmp.newFolder();
    File file = new File( folder, NAME );
    // The package directories of NAME must exist before the file is written.
    file.getParentFile().mkdirs();
    Files.write( file.toPath(), local() );
    File jar = tmp.newFile( "classes.jar" );
    JarOutputStream out = new JarOutputStream( new FileOutputStream( jar ) );
    // A single entry at the same path as the copy in the folder.
    out.putNextEntry( new JarEntry( NAME ) );
    out.write( local() );
    out.close();
    // Each exporter serves NAME from its own root, and both copies must equal local().
    for ( File path : new File[] { folder, jar } ) {
      ClassExporter exporter = new FSClassExporter( path.getPath() );
      assertArrayEquals( local(), bytes( get( exporter, NAME ).getInputStream() ) );
      exporter.shutdown();
    }
  }

  @Test
  public void harnessReportsWhatItFinds() throws Exception {
    // Both streams are swapped for main() and restored in finally, so later tests get the real
    // ones back.
    InputStream in = System.in;
    PrintStream out = System.out;
    ByteArrayOutputStream printed = new ByteArrayOutputStream();
    // Two input lines: a name that can't be found, then Args.
    System.setIn( new ByteArrayInputStream( "no.Such\ncom.dalrinia.swt.Args\n".getBytes() ) );
    System.setOut( new PrintStream( printed, true ) );
    try {
      ContextClassExporter.main( new String[0] );
    } finally {
      System.setIn( in );
      System.setOut( out );
    }
    // The printed byte counts must equal the length of Args.class, both for the local find and for
    // the array read back.
    assertTrue( printed.toString(), printed.toString().contains( "Found it locally!  Read "
        + local().length + " bytes." ) );
    assertTrue( printed.toString().contains( "Read byte array length = " + local().length ) );
  }
}
