/*
 * Tests Args, which parses a command line against an option spec. A name ending in % takes the
 * next word as its value, other names are flags, and the words after the options are trailing
 * args. The two specs used here show that names may be separated by commas, spaces or both.
 */
package com.dalrinia.swt;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;

import org.junit.Test;

public class ArgsTest {
  @Test
  public void parsesOptionsOperandsAndTrailingArgs() throws ArgException {
    Args args = new Args( new String[] { "-init", "-checkpoint", "x", "foo", "bar" },
        "init, debug,checkpoint%" );
    assertTrue( args.optionExists( "init" ) );
    // A flag has no value, so getArg gives null even though the flag is present.
    assertNull( args.getArg( "init" ) );
    assertFalse( args.optionExists( "debug" ) );
    assertEquals( "x", args.getArg( "checkpoint" ) );
    assertEquals( Arrays.asList( "foo", "bar" ), args.getTrailingArgs() );
  }

  @Test
  public void refusesBadCommandLines() {
    // The four cases are an unknown option, a value option with no value, an option given as a
    // value, and an option after a trailing arg.
    String[][] bad = { { "-nope" }, { "-checkpoint" }, { "-checkpoint", "-init" },
        { "foo", "-init" } };
    for ( String[] argv : bad ) {
      try {
        new Args( argv, "init checkpoint%" );
        fail( "Accepted " + Arrays.asList( argv ) );
      } catch (ArgException expected) {
      }
    }
  }

  @Test
  public void testerPrintsWhatItParsed() {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    PrintStream old = System.out;
    // Standard output is swapped for a buffer and restored in finally, even if main throws.
    System.setOut( new PrintStream( out, true ) );
    try {
      Args.main( new String[] { "-init", "-checkpoint", "x", "foo" } );
    } finally {
      System.setOut( old );
    }
    String printed = out.toString();
    assertTrue( printed, printed.contains( "-checkpoint x" ) );
    assertTrue( printed, printed.contains( "-init" ) );
    assertTrue( printed, printed.contains( "[0] foo" ) );
  }
}
