/*
 * Covers the hand-over rule of TaggedPersistentData and the life cycle of FSPersistifier's file:
 * checkpoint, restore by a new instance, move, delete, and keeping the last good file when a
 * checkpoint fails.
 */
package com.dalrinia.swt.persist;

import static org.junit.Assert.*;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FSPersistifierTest {
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  @Test
  public void getHandsAValueOverAndTheKeyLoopSurvivesIt() {
    TaggedPersistentData data = new TaggedPersistentData();
    data.put( "a", "1" );
    data.put( "b", "2" );
    assertEquals( "1", data.get( "a" ) );
    // get removes what it returns, so asking for the same key again gives null.
    assertNull( data.get( "a" ) );
    data.put( "c", "3" );
    int seen = 0;
    // Each get removes an entry during the iteration, yet the loop still visits both remaining
    // keys, b and c, and ends normally.
    for ( Iterator keys = data.keyIterator(); keys.hasNext(); seen++ ) {
      assertNotNull( data.get( (String) keys.next() ) );
    }
    assertEquals( 2, seen );
    // Every entry was handed over, so none remain.
    assertEquals( 0, data.size() );
  }

  @Test
  public void checkpointRestoreMoveAndDelete() throws Exception {
    String file = new File( tmp.getRoot(), "log" ).getPath();
    FSPersistifier persist = new FSPersistifier( file );
    assertFalse( persist.restorable() );
    // Nothing is written yet: restorable() is false and restore() returns null instead of
    // throwing.
    assertNull( persist.restore() );

    TaggedPersistentData data = new TaggedPersistentData();
    data.put( "key", "value" );
    persist.checkpoint( data );
    assertTrue( persist.restorable() );
    // A new instance on the same path reads the value back, so the data is on disk and not only in
    // the first object.
    assertEquals( "value", new FSPersistifier( file ).restore().get( "key" ) );

    String moved = new File( tmp.getRoot(), "moved" ).getPath();
    persist.setStorageLocation( moved );
    assertEquals( moved, persist.getStorageLocation() );
    // The move deletes the old file, and restore reads from the new path.
    assertFalse( new File( file ).exists() );
    assertEquals( "value", persist.restore().get( "key" ) );

    persist.delete();
    assertFalse( new File( moved ).exists() );
    assertFalse( persist.restorable() );
  }

  @Test
  public void aFailedCheckpointLeavesTheLastGoodOne() throws Exception {
    FSPersistifier persist = new FSPersistifier( new File( tmp.getRoot(), "log" ).getPath() );
    TaggedPersistentData data = new TaggedPersistentData();
    data.put( "key", "good" );
    persist.checkpoint( data );
    // Replaces the value under the same key with an object that can't be serialized.
    data.put( "key", new Object() );
    try {
      persist.checkpoint( data );
      fail( "Wrote an object that can't be serialized" );
    } catch (IOException expected) {
    }
    // The failed checkpoint threw IOException and left the file with the earlier value.
    assertEquals( "good", persist.restore().get( "key" ) );
  }
}
