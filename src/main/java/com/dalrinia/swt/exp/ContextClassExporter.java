/*
 * Serves class bytes to the HTTP exporter inherited from ClassExporter by looking up each
 * requested class as a resource of one class loader. The listening socket and accept thread start
 * inside the superclass constructor. When no loader is given, it defaults to the constructing
 * thread's context loader. getByteCodes turns a dotted name into a resource path and streams the
 * resource into memory. Every failure is reported as ClassNotFoundException, which the exporter
 * answers with a 400 reply.
 */
package com.dalrinia.swt.exp;

import com.dalrinia.swt.logging.Logger;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;

public class ContextClassExporter extends ClassExporter {
    /**
     * The class loader consulted for bytecodes.
     */
    private ClassLoader loader;

    public ContextClassExporter() throws UnknownHostException, IOException {
        this(0, null);
    }

    public ContextClassExporter(ClassLoader loader) throws UnknownHostException, IOException {
        this(0, loader);
    }

    public ContextClassExporter(int port, ClassLoader loader) throws UnknownHostException, IOException {
        super(port);
        this.loader = loader;
        // A null argument falls back to the context loader of the thread running the constructor,
        // not to that of the threads serving requests.
        if (loader == null) this.loader = Thread.currentThread().getContextClassLoader();
    }

    /**
     * Mostly for subclasses, when they need to mutate the ClassLoader we consult
     */
    protected void setClassLoader(ClassLoader loader) {
        if (loader == null) throw new NullPointerException("URLClassLoader loader");
        this.loader = loader;
    }

    public byte[] getByteCodes(String classname) throws ClassNotFoundException {
        // Proxy classes are never exported.
        if (classname.startsWith("$Proxy")) {
            Logger.debug("ClassExporter","Asked for proxy class " + classname + "...ignoring...");
            throw new ClassNotFoundException("We don't return proxies: " + classname);
        }

        // For example "com.a.Foo" becomes the resource path "com/a/Foo.class", which is then
        // looked up through the loader.
        String path = classname.replace('.','/') + ".class";
        URL url = loader.getResource(path);
        if (url == null) {
            throw new ClassNotFoundException(classname);
        }

        try {

            URLConnection conn = url.openConnection();
            BufferedInputStream br = new BufferedInputStream( conn.getInputStream() );
            // The length is -1 where the connection doesn't know it.
            ByteArrayOutputStream buf = new ByteArrayOutputStream(Math.max(conn.getContentLength(), 0));
            byte[] tmpbuf = new byte[4096];
            int read;
            while ((read=br.read(tmpbuf,0,4096)) != -1) {
                buf.write( tmpbuf, 0, read );
            }
            br.close();
            return buf.toByteArray();

        } catch (IOException ex) {
            // Read failures keep only the IOException's message, so the cause's stack trace is
            // lost.
            throw new ClassNotFoundException(ex.getMessage());
        }
    }

    /**
     * Testing
     */
    public static void main(String[] args) {
        try {
            ClassExporter.exporter = new ContextClassExporter();
            ClassExporter.testHarness();
        } catch (Exception ex) {
            System.err.println("Bogus: " + ex.getMessage());
            ex.printStackTrace();
        }
    }
}
