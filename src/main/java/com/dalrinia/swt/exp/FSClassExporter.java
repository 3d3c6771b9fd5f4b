/*
 * A class exporter that serves classes from a single jar file or directory given as a path. It
 * wraps that path in a URLClassLoader whose parent is the thread's context loader. That loader is
 * installed after the superclass has already started listening.
 */
package com.dalrinia.swt.exp;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;

public class FSClassExporter extends ContextClassExporter {
    private String classpath;

    public FSClassExporter(String classpath) throws IOException {
        this(0,classpath);
    }

    public FSClassExporter(int port, String classpath) throws IOException {
        super(port, null);

        if (classpath == null)
            throw new NullPointerException("String classpath");

        File f = new File(classpath);
        URL url;
        // The check ignores case, so "lib/App.JAR" becomes "jar:file:.../lib/App.JAR!/"; any other
        // path is used as a plain file URL.
        if (f.getPath().toLowerCase().endsWith(".jar")) {

            // Wrap jar files in a jar: URL
            StringBuffer urlbuf = new StringBuffer();
            urlbuf.append("jar:").append(f.toURL()).append("!/");
            url = new URL(urlbuf.toString());

        } else {

            url = f.toURL();

        }

        ClassLoader context = Thread.currentThread().getContextClassLoader();
        URLClassLoader loader = new URLClassLoader(new URL[] {url}, context);
        setClassLoader(loader);
    }

    public static void main(String args[]) {
        // Exits with status 1 unless exactly one path is given.
        if (args.length != 1) {
            System.err.println("Usage: <filename>");
            System.exit(1);
        }

        try {
            ClassExporter.exporter = new FSClassExporter(args[0]);
            ClassExporter.testHarness();
        } catch(Exception ex) {
            System.err.println("Bogus: " + ex.getMessage());
            ex.printStackTrace();
        }
    }
}
