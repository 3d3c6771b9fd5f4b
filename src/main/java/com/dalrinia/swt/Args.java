package com.dalrinia.swt;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * Argument handling class.
 *
 * <p>This class handles a UNIX-style arguments array.  It allows you to
 * process the command-line arguments into a Map indexed by argument name.
 * It supports operandless and single-operand options, plus trailing args.
 * </p>
 *
 * <p>This class supports programs with arguments template lists.  It reads
 * a template string and processes argument in order.  For options, the syntax
 * conforms roughly to standard UNIX conventions.  Options begin with a
 * '-', followed by the option name.  If the option requires an operand,
 * the option string is followed by a %.  Options are separated by spaces,
 * tabs, or commas.</p>
 *
 * <p>
 * The following example shows an argument-parsing scheme:
 * <pre>
 *   public static void main(String[] argv) {
 *     try {
 *       Args args = new Args( argv, "init checkpoint%" );
 *
 *       // Operations on "args"
 *
 *     } catch(ArgException ex) {
 *       // Trouble with reading the args
 *       System.err.println( ex );
 *     }
 *   }
 * </pre>
 * </p>
 *
 * @see com.dalrinia.swt.ArgException
 */
public class Args {
  /**
   * Maps option name to operand. Operandless options map to null.
   */
  private Map argMap = null;
  private Map templateMap = null;
  private List trailingArgs = null;

  public Args(String[] argv, String template)
      throws ArgException {
    createTemplateMap(template);
    createArgMap( argv );
  }

  protected void createTemplateMap(String template) {
    // Example: "init, debug,checkpoint%" yields init and debug without operands and checkpoint
    // with one.
    StringTokenizer tok = new StringTokenizer( template," \t," );
    templateMap = new HashMap();

    while( tok.hasMoreTokens() ) {
      String token = tok.nextToken().trim();
      boolean argsRequired = token.endsWith( "%" );
      if ( argsRequired ) {
        token = token.substring( 0, token.length()-1 );
      }
      // A bad template is the program's error, so it is unchecked, unlike ArgException for user
      // input.
      if ( templateMap.containsKey( token ) ) {
        throw new IllegalArgumentException( "Repeated option: " + token );
      }
      templateMap.put( token, new Boolean( argsRequired ) );
    }
  }

  protected void createArgMap(String[] argv)
      throws ArgException {
    // Non-null only while an operand-taking option is waiting for its operand.
    String lastOption = null;
    argMap = new HashMap();

    for( int i=0; i<argv.length; i++ ) {
      if ( argv[i].startsWith( "-" ) ) {
        // Once a trailing argument appears, options are rejected: "x -init" fails.
        if ( trailingArgs != null ) {
          throw new ArgException( "Seen option " + argv[i] +
              " after trailing args" );
        }
        // An option directly after an operand-taking one fails: "-checkpoint -init".
        if ( lastOption != null ) {
          // Check previous option to see if it's an operandless arg
          Boolean operandRequired = (Boolean) templateMap.get( lastOption );
          if ( operandRequired.equals( Boolean.TRUE ) ) {
            // Operand-required option without a follower ... blammo!
            throw new ArgException( "Option " + lastOption +
                " requires an operand" );
          }
        }

        // Ah, a new option
        lastOption = argv[i].substring( 1 );

        // Check for existence in templateMap
        if ( !templateMap.containsKey( lastOption ) ) {
          throw new ArgException( "Unknown option " + lastOption );
        }

        // Operandless options are stored with null, so test them with optionExists, not getArg.
        if ( !templateMap.get( lastOption ).equals( Boolean.TRUE ) ) {
          // If operand-less add it to the map
          argMap.put( lastOption, null );
          lastOption = null;
        }
      } else {
        // Arg doesn't start with a -, it's either an operand, or it's a
        // trailing arg
        if ( lastOption == null ) {
          // It's a trailing arg
          if ( trailingArgs == null ) {
            trailingArgs = new ArrayList();
          }
          trailingArgs.add( argv[i] );
        } else {
          // It's an operand to an option
          Boolean operandRequired = (Boolean) templateMap.get( lastOption );
          // This is always true, since lastOption stays set only for operand-taking options.
          if ( operandRequired.equals( Boolean.TRUE ) ) {
            // Operand-required option with a follower ... OK!
            argMap.put( lastOption, argv[i] );
            lastOption = null;
          }
        }
      }
    }

    // Final option test
    if ( lastOption != null ) {
      // Sneaky ... last option indicates option needs an operand, but there
      // aren't any left in the arg list
      throw new ArgException( "Required operand for " + lastOption );
    }
  }

  // Allows you to process operands
  public String getArg(String option) {
    // Returns null both for an absent option and for an operandless one. A repeated option keeps
    // its last operand.
    return (String) argMap.get( option );
  }

  public boolean optionExists(String option) {
    return argMap.containsKey( option );
  }

  // Allows you to look some more ...
  public Map getAllArgs() {
    // Returns the internal map, not a copy.
    return argMap;
  }

  public List getTrailingArgs() {
    if ( trailingArgs == null ) {
      // Without trailing arguments, returns a new empty list on each call.
      return new ArrayList();  // Empty list
    }
    return trailingArgs;
  }

  // Debug
  public void dumpArgs() {
    Iterator options = argMap.keySet().iterator();
    while( options.hasNext() ) {
      String option = (String) options.next();
      String operand = (String) argMap.get( option );
      if ( operand == null ) { operand=""; }
      System.out.println( "-" + option + " " + operand );
    }
    if ( trailingArgs != null ) {
      System.out.println( "Trailing args: " );
      for( int i=0; i<trailingArgs.size(); i++ ) {
        System.out.println( "[" + i + "] " + trailingArgs.get(i) );
      }
    }
  }

  // Tester
  public static void main(String[] argv) {
    try {
      Args args = new Args( argv, "init, debug,checkpoint%,foo%, bar" );
      args.dumpArgs();
    } catch(ArgException ex) {
      System.err.println( "ArgsException: " + ex.getMessage() );
      ex.printStackTrace();
    }
  }
}
