package com.dalrinia.swt.exp;

import com.dalrinia.swt.logging.Logger;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.InterruptedIOException;
import java.io.Serializable;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.util.Properties;

public abstract class ClassExporter implements Runnable {
    /**
     * Property for which ClassExporter will show up in the
     * codebase.
     */
    private static final String CODEBASE_PROP = "java.rmi.server.codebase";

    /**
     * The socket we're listening for connections on.
     */
    private volatile ServerSocket server = null;

    /**
     * The codebase URL
     */
    private String codebase = null;

    /**
     * The port we're listening on.
     */
    private int port;

    /**
     * Just a place to hold the most recent ClassExporter.
     */
    public static ClassExporter exporter = null;

    /**
     * Starts a class exporter that is listening on *any* port.
     */
    public ClassExporter() throws IOException {
        this(0);
    }

    /**
     * Starts a class exporter listening on "port".  See ClassExporter().
     */
    public ClassExporter(int port)
	throws IOException, UnknownHostException {
	this.port = port;
	this.server = new ServerSocket(port);
	establishCodebase();
        (new Thread(this)).start();
    }

    /**
     * Returns a URL that corresponds to the way in which we should
     * access this class exporter
     */
    public String getCodebase()
	throws UnknownHostException {
	if (codebase == null) {
	    codebase =
		"http://"
		+ InetAddress.getLocalHost().getHostAddress()
		+ ":"
		+ server.getLocalPort()
		+ "/";
	}
	return codebase;
    }

    /**
     * Prepends this exporter's codebase to the RMI code base property.
     */
    public void establishCodebase()
	throws UnknownHostException  {
	String newCodebase = null;
	Properties props = System.getProperties();
	String currentCodebase = props.getProperty(CODEBASE_PROP);
	if (currentCodebase != null) {
	    newCodebase = getCodebase() + " " + currentCodebase;
	} else {
	    newCodebase = getCodebase();
	}
	props.setProperty(CODEBASE_PROP, newCodebase);
    }

    /**
     * Causes the web server to shut down. Closes the listen socket.
     */
    public void shutdown() {
	Thread t =
	    new Thread(
	               new Runnable() {
		    ServerSocket s = server;
		    public void run() {
			try {
			    s.close();
			} catch (IOException ex) {
			}
		    }
		});
	t.start();
	server = null;

    }

    /**
     * Listens for a connection and serves the bytecodes of the requested
     * class.
     */
    public void run() {
        Socket socket = null;
        // Read once, as shutdown may clear it at any time.
        ServerSocket listener = server;

        if (listener == null) {
            return;
        }

        /*
         * Accept connection and try to hand out the file requested by the
         * client
         */
        try {
            socket = listener.accept();

        } catch (InterruptedIOException ex) {
	    Logger.info("ClassExporter","shutting down exporter");
            if (server != null) {
                try {
                    server.close();
                } catch (IOException ex_shutdown) {
                    // ignored
                } finally {
		           server = null;
                }
            }
            return;

        } catch (IOException ex) {
            Logger.error("ClassExporter","Class Exporter died", ex);
            return;
        }

        // Launch new thread to listen for connections from other clients.
        new Thread(this).start();

        try {
            DataOutputStream out = new DataOutputStream( socket.getOutputStream() );

            BufferedReader in = new BufferedReader( new InputStreamReader( socket.getInputStream() ) );

            String className = getClassName(in);
            try {
                byte[] bytecodes = getByteCodes(className);
                try {
                    out.writeBytes("HTTP/1.0 200 OK\r\n");
                    out.writeBytes("Content-Length: " + bytecodes.length + "    \r\n");
                    out.writeBytes("Content-Type: application/java\r\n\r\n");

                    out.write(bytecodes);
                    out.flush();
                    return;

                } catch (IOException ex) {
                    InetAddress inetaddr = socket.getInetAddress();
                    String error_post = "";
                    if (inetaddr != null) {
                        error_post = " (serving to " + inetaddr.getHostName() + ")";
                    }
                    Logger.error("ClassExporter",
                    	"Error writing bytecodes for " + className + error_post, ex);
                }
            } catch (ClassNotFoundException ex) {
                // Failed to locate the class file.
                InetAddress inetaddr = socket.getInetAddress();
                String error_post = "";
                if (inetaddr != null) {
                    error_post = " (serving to " + inetaddr.getHostName() + ")";
                }
                Logger.error("ClassExporter",
                	"Error writing bytecodes for " + className + error_post, ex);
                out.writeBytes("HTTP/1.0 400 ClassNotFound " + className + "\r\n");
                out.writeBytes("Content-Type: text/html\r\n\r\n");
                out.flush();
                return;
            }
        } catch (IOException ex) {
            InetAddress inetaddr = socket.getInetAddress();
            String error_post = "";
            if (inetaddr != null) {
                error_post = " (serving to " + inetaddr.getHostName() + ")";
            }
            Logger.error("ClassExporter",
            	"Error writing response" + error_post, ex);
        } catch (Exception ex) {
            InetAddress inetaddr = socket.getInetAddress();
            String error_post = "";
            if (inetaddr != null) {
                error_post = " (serving to " + inetaddr.getHostName() + ")";
            }
            Logger.error("ClassExporter",
            	"Unexpected exception" + error_post, ex);
        } finally {
            try {
                socket.close();
            } catch (IOException ex) {
                // again, we'll ignore IO errors on cleanup - hopefully our
		// client will
                // figure out what went wrong and react appropriately.
            }
        }
    }

    /**
     * An abstract method. Subclasses implement this to return bytecodes for the named class.
     */
    abstract public byte[] getByteCodes(String classname) throws ClassNotFoundException;

    /**
     * Parses the HTTP header to get the fully-qualified classname. NOTE: this method may also
     * consume a header that ends with a trailing "\r\n"
     */
    private static String getClassName(BufferedReader in) throws IOException {
        String line = in.readLine();

        /*
         * Get the class name from the first line.
         */
        String classpath = "";

        if (line.startsWith("GET /")) {
            line = line.substring(5, line.length()-1).trim();
            int index = line.indexOf(".class ");
            if (index != -1) {
                classpath = line.substring(0, index).replace('/', '.');
            }
        }

        // Read through the HTTP header but we don't care about any of it
        do {
            line = in.readLine();
        } while ((line.length() != 0) && (line.charAt(0) != '\r') && (line.charAt(0) != '\n'));

        if ((classpath.length() != 0)) {
            return classpath;
        } else {
            throw new IOException("Malformed Header");
        }
    }


    static class Handler implements InvocationHandler {
        public Object invoke(Object proxy, Method m, Object args[]) {
            return null;
        }
    }

    /**
     * Just a test harness
     */
    public static void testHarness() {
        try {
            //We may as well create a proxy, just for fun...
            System.out.println("Creating a dynamic proxy, just to make things interesting...");
            Object dyno_obj = Proxy.newProxyInstance(ClassExporter.class.getClassLoader(),
                    new Class[] { Serializable.class },
                    new Handler());
            System.out.println( "Created dynamic object " + dyno_obj + ", class=" + dyno_obj.getClass().getName() );

            System.out.println( "Codebase is " + exporter.getCodebase() );
            String input_line = null;

            BufferedReader reader = new BufferedReader( new InputStreamReader(System.in) );
            System.out.println( "Enter a fully qualified classname or EOF when done." );
            while ((input_line = reader.readLine()) != null) {
                try {
                    System.out.println( "Trying to  load from class loader: " + input_line );
                    Class load_class = ClassExporter.class.getClassLoader().loadClass(input_line);
                    System.out.println( "Loaded class " + load_class );
                } catch (Exception ex) {
                    System.err.println( "Couldn't load class:" + ex.getMessage() );
                    ex.printStackTrace();
                }

                try {
                    System.out.println( "Searching for class locally:  " + input_line );
                    byte[] buf = exporter.getByteCodes( input_line );
                    if (buf == null) {
                        System.err.println("No classfile bytes read...");
                    } else if (buf.length == 0) {
                        System.err.println("Read zero bytes.");
                    } else {
                        System.out.println( "Found it locally!  Read " + buf.length + " bytes.");
                    }
                } catch (ClassNotFoundException ex) {
                    System.err.println("Class not found: " + ex.getMessage());
                    ex.printStackTrace();
                }

                System.out.println("Searching for class via codebase URL");
                String pathified = exporter.getCodebase() + input_line.replace('.','/') + ".class";
                System.out.println("Searching using URL " + pathified);
                try {
                    URL url = new URL(pathified);
                    URLConnection conn = url.openConnection();
                    System.out.println( "Object at URL length = " + conn.getContentLength() );
                    System.out.println( "Object at URL type   = " + conn.getContentType() );

                    BufferedInputStream br = new BufferedInputStream( conn.getInputStream() );
                    ByteArrayOutputStream bbuf = new ByteArrayOutputStream( conn.getContentLength() );
                    byte[] tmpbuf = new byte[4096];

                    int bytesread;
                    while ((bytesread = br.read(tmpbuf,0,4096)) != -1) {
                        bbuf.write(tmpbuf,0,bytesread);
                    }
                    br.close();

                    byte cbytes[] = bbuf.toByteArray();

                    System.out.println("Read byte array length = " + cbytes.length);
                } catch (IOException ex) {
                    // A class the exporter can't find (a 400 reply) ends this name, not the loop.
                    System.err.println("Trouble with URL: " + ex.getMessage());
                    ex.printStackTrace();
                }
            }
        } catch (Exception ex) {
            System.err.println("Trouble:  " + ex.getMessage());
            ex.printStackTrace();
        }
    }
}
