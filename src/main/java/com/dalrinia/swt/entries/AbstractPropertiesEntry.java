package com.dalrinia.swt.entries;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import net.jini.entry.AbstractEntry;

/**
 * An entry whose public String fields are filled from the system properties that they name: with
 * the prefix "os.", osName holds os.name, and with "java.", javaVMVersion holds java.vm.version.
 */
public abstract class AbstractPropertiesEntry extends AbstractEntry {
  /**
   * The properties' common prefix, ending with a dot.
   */
  public abstract String getPrefix();

  /**
   * Fills each public String field of entry from its system property (null where that is unset).
   */
  public static AbstractPropertiesEntry load(AbstractPropertiesEntry entry) {
    String prefix = entry.getPrefix();
    String stem = prefix.substring( 0, prefix.length() - 1 );
    Field[] fields = entry.getClass().getFields();
    for ( int i = 0; i < fields.length; i++ ) {
      Field field = fields[i];
      String name = field.getName();
      if ( field.getType() != String.class || Modifier.isStatic( field.getModifiers() )
          || !name.startsWith( stem ) ) {
        continue;
      }
      // "VMVersion" gives "vm.version", "VendorURL" gives "vendor.url".
      String[] words = name.substring( stem.length() )
          .split( "(?<=[a-z])(?=[A-Z])|(?<=[A-Z])(?=[A-Z][a-z])" );
      StringBuffer property = new StringBuffer( stem );
      for ( int j = 0; j < words.length; j++ ) {
        property.append( '.' ).append( words[j].toLowerCase() );
      }
      try {
        field.set( entry, System.getProperty( property.toString() ) );
      } catch (IllegalAccessException ex) {
        throw new IllegalStateException( "Can't set " + name + ": " + ex );
      }
    }
    return entry;
  }
}
