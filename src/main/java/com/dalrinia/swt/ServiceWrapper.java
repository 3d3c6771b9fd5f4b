package com.dalrinia.swt;

import com.dalrinia.swt.admin.ui.SwingAdminUIFactory;
import com.dalrinia.swt.entries.Codebase;
import com.dalrinia.swt.entries.Host;
import com.dalrinia.swt.entries.JavaProperties;
import com.dalrinia.swt.entries.OSProperties;
import com.dalrinia.swt.entries.User;
import com.dalrinia.swt.entries.UserProperties;
import com.dalrinia.swt.exp.ClassExporter;
import com.dalrinia.swt.exp.ContextClassExporter;
import com.dalrinia.swt.logging.Logger;
import com.dalrinia.swt.persist.Checkpointed;
import com.dalrinia.swt.persist.FSPersistifier;
import com.dalrinia.swt.persist.Persistifier;
import com.dalrinia.swt.persist.TaggedPersistentData;

import java.io.IOException;
import java.net.UnknownHostException;
import java.rmi.MarshalledObject;
import java.rmi.NoSuchObjectException;
import java.rmi.RMISecurityManager;
import java.rmi.RemoteException;
import java.rmi.activation.Activatable;
import java.rmi.activation.UnknownObjectException;
import java.rmi.server.UnicastRemoteObject;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import net.jini.core.discovery.LookupLocator;
import net.jini.core.entry.Entry;
import net.jini.core.lookup.ServiceID;
import net.jini.core.lookup.ServiceRegistrar;
import net.jini.discovery.DiscoveryEvent;
import net.jini.discovery.DiscoveryGroupManagement;
import net.jini.discovery.DiscoveryListener;
import net.jini.discovery.DiscoveryLocatorManagement;
import net.jini.discovery.DiscoveryManagement;
import net.jini.discovery.LookupDiscoveryManager;
import net.jini.lookup.JoinManager;
import net.jini.lookup.ServiceIDListener;

public class ServiceWrapper
	implements ServiceIDListener, Checkpointed
{
	private ServiceBackend 			backend 		= null;
	private JoinManager 			joinManager 	= null;
	private LookupDiscoveryManager 	luMgr 			= null;
	private Persistifier 			persistifier 	= null;
	private ClassExporter 			exporter 		= null;
	private Sleeper         sleeper;

	private int 			debugFlags 				= 0;
	private boolean 		wrapperDebug 			= false;

	// Set once the backend has been post-initialized, even if that failed.
	private boolean 		backendPostInitialized 	= false;

	private ServiceID 		serviceID 				= null;
	private Entry[] 		attrs;
	private String[] 		groups;
	private LookupLocator[] locs;
	private boolean 		restored = false;

	public static final String DEBUG = "uberdebug";
	public static final String SWT_NO_DEBUG_ATTRS = "swt.noDebugAttr";
	public static final String SWT_NO_ADMIN_UI_ATTR = "swt.noAdminUIAttr";

	/**
	 * Each flag is a separate bit so they combine with |; "all" gives 1|2|4|8 = 15.
	 */
	private final static int RMI_FLAG = 1;
	private final static int DISCOVERY_FLAG = 2;
	private final static int LOOKUP_FLAG = 4;
	private final static int WRAPPER_FLAG = 8;

	/**
	 * A wrapper always needs a backend; this constructor exists only to fail.
	 */
	private ServiceWrapper() {
		throw new IllegalStateException("No arg ctor shouldn't be called");
	}

	public ServiceWrapper(ServiceBackend backend, String file)
			throws IOException, ArgException
	{
		this(backend, new FSPersistifier(file), new ContextClassExporter());
	}

	public ServiceWrapper(ServiceBackend backend, String file, ClassExporter exporter)
		throws IOException, ArgException
	{
		this(backend, new FSPersistifier(file), exporter);
	}

	public ServiceWrapper(ServiceBackend backend,
				Persistifier persistifier,
				ClassExporter exporter) throws IOException
	{
		if (backend == null)
			throw new NullPointerException("Null backend");
		this.backend = backend;
		backend.getServiceName();

		this.persistifier = persistifier;
		this.exporter = exporter;

		// The installed RMISecurityManager applies to the whole VM, not just this wrapper.
		if (System.getSecurityManager() == null) {
			Logger.warning("ServiceWrapper", "No security manager installed "
				+ "at time of service wrapper creation.\n"
				+ "... You probably want a security manager.");
			Logger.warning("ServiceWrapper", "Installing default security manager.");
			System.setSecurityManager(new RMISecurityManager());
		}

		// Flags are read once, at construction; later changes to the uberdebug property do not
		// affect this wrapper.
		debugFlags = parseDebugString(System.getProperty(DEBUG));

		if ((debugFlags & RMI_FLAG) != 0) {
			Logger.info("ServiceWrapper", "Enabling RMI classloader "
				+ "debugging and call logging.");
			// These system properties are set before this wrapper exports anything or starts
			// discovery.
			System.setProperty("java.rmi.server.logCalls", "true");
			System.setProperty("sun.rmi.loader.logLevel", "verbose");
			System.setProperty("sun.rmi.server.exceptionTrace", "true");
		}
		if ((debugFlags & DISCOVERY_FLAG) != 0) {
			Logger.info("ServiceWrapper", ">>> Enabling Jini discovery "
				+ "debugging.");
			System.setProperty("net.jini.discovery.debug", "true");
		}
		if ((debugFlags & LOOKUP_FLAG) != 0) {
			Logger.info("ServiceWrapper", ">>> Enabling join protocol "
				+ "debugging and reggie proxy debugging.");
			System.setProperty("com.sun.jini.join.debug", "true");
			System.setProperty("com.sun.jini.reggie.proxy.debug", "true");
		}
		if ((debugFlags & WRAPPER_FLAG) != 0) {
			Logger.info("ServiceWrapper", ">>> Enabling wrapper debugging.");
			wrapperDebug = true;
		}

		if (backend instanceof ActivatableServiceBackend)
			Logger.info("ServiceWrapper", "Initiating activatable service; "
				+ "ActivationID of backend is "
				+ ((ActivatableServiceBackend)backend).getID());
		else if (backend instanceof UnicastServiceBackend)
			Logger.info("ServiceWrapper", "Initiating unicast RMI service");
		else
			Logger.info("ServiceWrapper", "Initiating unknown type of "
				+ "service backend: " + backend.getClass().getName());

		// The backend receives its wrapper reference last, after every field this constructor sets
		// is in place.
		backend.setServiceWrapper(this);
	}

	/**
	 * Parses the uberdebug string.
	 */
	private int parseDebugString(String str)
	{
		// A null string yields 0. Tokens are comma-separated and case-insensitive, e.g.
		// "rmi,Lookup" gives 1|4 = 5.
		int flags = 0;

		if (str == null)
			return flags;

		StringTokenizer t = new StringTokenizer(str, ",");
		while (t.hasMoreTokens()) {
			String token = t.nextToken();

			if (token.equalsIgnoreCase("all")) {
				flags |= RMI_FLAG;
				flags |= DISCOVERY_FLAG;
				flags |= LOOKUP_FLAG;
				flags |= WRAPPER_FLAG;
			}
			else if (token.equalsIgnoreCase("wrapper"))
				flags |= WRAPPER_FLAG;
			else if (token.equalsIgnoreCase("rmi"))
				flags |= RMI_FLAG;
			else if (token.equalsIgnoreCase("discovery"))
				flags |= DISCOVERY_FLAG;
			else if (token.equalsIgnoreCase("lookup"))
				flags |= LOOKUP_FLAG;
			else if (token.equalsIgnoreCase("help")) {
				System.err.println(">>> Set " + DEBUG + " to one of {"
					+ "all,rmi,discovery,lookup,wrapper}");
				// "help" ends the VM with status 1 from inside the constructor.
				System.exit(1);
			}
			else {
				// Unknown tokens are logged and skipped; the remaining tokens are still parsed.
				Logger.error("ServiceWrapper", ">>> Unknown debug flag " + token
					+ "\n" + "... Expected " + "{all,rmi,discovery,lookup}");
			}
		}

		return flags;
	}

	// ---------------------------------------------------------------------
	// Shutdown methods.
	// ---------------------------------------------------------------------

	public void shutdown()
	{
		// Leave the lookup services and end discovery, which the join manager does not own.
		joinManager.terminate();
		luMgr.terminate();

		try {
			// A backend shutdown failure is logged, and unregistering or unexporting still
			// proceeds.
			backend.shutdown();
		}
		catch (Throwable t) {
			Logger.error("ServiceWrapper", "Caught unexpected exception from backend", t);
		}

		if (backend instanceof ActivatableServiceBackend) {
			try {
				ActivatableServiceBackend activatable = (ActivatableServiceBackend)backend;
				Activatable.unregister(activatable.getID());
				Logger.info("ServiceWrapper", "Unregistered activatable backend "
					+ activatable.getID());
			}
			catch (UnknownObjectException ex) {
				// Do nothing; the backend isn't registered.
			}
			catch (Exception ex) {
				// Report but otherwise ignore this.
				Logger.error("ServiceWrapper", "Trouble unregistering activatable "
					+ "backend", ex);
			}
		}
		else if (backend instanceof UnicastServiceBackend) {
			UnicastRemoteObject server = (UnicastServiceBackend)backend;
			// NoSuchObjectException means the object is not exported, which is treated as already
			// done.
			try {
				// The unforced unexport returns false while calls are in progress; after a 2 s
				// grace period the object is unexported forcibly, cutting off any calls still
				// running.
				if (!UnicastRemoteObject.unexportObject(server, false)) {
					try {
						// Wait a couple of seconds for various pending
						// RMI calls to finish.
						Thread.sleep(2000);
					}
					catch (InterruptedException iex) {

					}

					UnicastRemoteObject.unexportObject(server, true);
				}
			}
			catch (NoSuchObjectException ex)
			{
			}

			Logger.info("ServiceWrapper", "Unexported unicast RMI backend");
		}
	}

	// ---------------------------------------------------------------------
	// Accessors.
	// ---------------------------------------------------------------------

	public JoinManager getJoinManager() {
		return this.joinManager;
	}

	public DiscoveryManagement getDiscoveryManager() {
		// Valid only after initialize; before that joinManager is null.
		return this.joinManager.getDiscoveryManager();
	}

	public Persistifier getPersistifier() {
		return this.persistifier;
	}

	public ClassExporter getExporter() {
		return this.exporter;
	}

	// ---------------------------------------------------------------------
	// JoinManager callback.
	// ---------------------------------------------------------------------

	/**
	 * Called as part of the ServiceIDListener interface.
	 */
	public void
	serviceIDNotify(ServiceID id)
	{
		this.serviceID = id;
		// Make the backend service ID the same so that if the proxy is
		// exported *after* notification (as is the case with RMI) the
		// proxy will still know its service ID.
		this.backend.setServiceID(id);

		// Post-initialization runs at most once per wrapper however often an ID is notified; the
		// flag is set in finally, so a postInitialize that throws is not retried.
		if (!this.backendPostInitialized) {
			try {
				Logger.info("ServiceWrapper", "Post-initializing backend");
				this.backend.postInitialize();
			}
			catch (Throwable t) {
				Logger.error("ServiceWrapper","Backend choked during "
					+ "postInitialize", t);
			}
			finally {
				backendPostInitialized = true;
			}
		}

		Logger.info("ServiceWrapper", "+++ SET SERVICE ID: "
			+ id.getMostSignificantBits() + "  " + id.getLeastSignificantBits());

		// Every ID notification writes a checkpoint so the ID survives a restart; failure is
		// logged rather than thrown because this may run inside a JoinManager callback.
		try {
			checkpoint();
		}
		catch (IOException ex) {
			Logger.error("ServiceWrapper", "Trouble checkpointing", ex);
		}
	}

	private static void logJoinData(
					ServiceID serviceID,
					Entry[] attrs,
					String[] groups,
					LookupLocator[] locs)
	{
		if (attrs == null || attrs.length == 0)
			Logger.info("ServiceWrapper", "... No attributes.");
		else {
			StringBuffer buf = new StringBuffer();
			buf.append("... Attributes =\n");
			for (int i = 0; i < attrs.length; i++) {
				buf.append("    ["+i+"] " + attrs[i]);
				if (i < attrs.length - 1)
					buf.append("\n");
			}

			Logger.info("ServiceWrapper", buf.toString());
		}

		if (groups == null || groups.length == 0)
			Logger.info("ServiceWrapper", "... No lookup groups.");
		else {
			StringBuffer buf = new StringBuffer();
			buf.append("... Lookup groups =\n");
			for (int i = 0; i < groups.length; i++) {
				// The empty group name denotes the Jini public group and is logged as PUBLIC.
				buf.append("    ["+i+"] " +
								(groups[i].equals("") ? "PUBLIC" : groups[i]));
				if (i < groups.length - 1)
					buf.append("\n");
			}
			Logger.info("ServiceWrapper", buf.toString());
		}

		if (locs == null || locs.length == 0)
			Logger.info("ServiceWrapper", "... No lookup locators.");
		else {
			StringBuffer buf = new StringBuffer();

			buf.append("... Lookup locators = \n");
			for (int i = 0; i < locs.length; i++) {
				buf.append("    ["+i+"] "+locs[i]);
				if (i < locs.length - 1)
					buf.append("\n");
			}
			Logger.info("ServiceWrapper", buf.toString());
		}
	}

	// ---------------------------------------------------------------------
	// Checkpointed methods.
	// ---------------------------------------------------------------------

	public void
	getCheckpointData(TaggedPersistentData data) throws IOException
	{
		Logger.info("ServiceWrapper", "Checkpointing state");

		// Requires joinManager, so checkpointing only works once initialize has created it. The
		// casts rely on the discovery manager also managing groups and locators, as
		// LookupDiscoveryManager does.
		DiscoveryManagement discMgr = joinManager.getDiscoveryManager();

		// Doing it this way means that subclasses can't tag their checkpoint
		// info with the ID of the class, which might be worth doing.
		String classname = ServiceWrapper.class.getName();

		data.put(classname + ".ServiceID", serviceID);
		data.put(classname + ".Attributes", joinManager.getAttributes());
		data.put(classname + ".Groups",
			((DiscoveryGroupManagement)discMgr).getGroups());
		data.put(classname + ".Locators",
			((DiscoveryLocatorManagement)discMgr).getLocators());

		logJoinData(serviceID,
				joinManager.getAttributes(),
				((DiscoveryGroupManagement)discMgr).getGroups(),
				((DiscoveryLocatorManagement)discMgr).getLocators());

		// The backend writes into the same container, so its keys must not collide with the
		// ServiceWrapper-prefixed ones.
		this.backend.getCheckpointData(data);

		Logger.info("ServiceWrapper", "Successfully checkpointed.");
	}

		public void setCheckpointData(TaggedPersistentData data)
			throws
				IOException,
				ClassNotFoundException
		{
			if (restored)
				throw new IllegalStateException("Already restored!");

			Logger.info("ServiceWrapper", "Restoring from checkpoint data");

			String classname = ServiceWrapper.class.getName();

			// Keys are the fully qualified class name plus a suffix, e.g.
			// "com.dalrinia.swt.ServiceWrapper.ServiceID", and must match those written in
			// getCheckpointData.
			serviceID = (ServiceID)data.get(classname + ".ServiceID");
			attrs = (Entry[])data.get(classname + ".Attributes");
			groups = (String[])data.get(classname + ".Groups");
			locs = (LookupLocator[])data.get(classname + ".Locators");

			// A checkpoint without a ServiceID is rejected before the backend sees any of the
			// data.
			if (serviceID == null) {
				throw new IOException("No ServiceID found in checkpoint data");
			}
			else {
				logJoinData(serviceID, attrs, groups, locs);
			}

			// The backend restores after the wrapper, matching the order in which
			// getCheckpointData writes.
			this.backend.setCheckpointData(data);

			Logger.info("ServiceWrapper", "Successfully restored.");
		}

		public void checkpoint() throws IOException
		{
			// Each checkpoint starts from an empty container, so the stored snapshot holds only
			// what is written now.
			TaggedPersistentData data = new TaggedPersistentData();
			this.getCheckpointData(data);
			persistifier.checkpoint(data);
			Logger.info("ServiceWrapper", "Checkpointed Jini service state");
		}

		public void restore()
			throws
				IOException,
				ClassNotFoundException
		{
			if (restored)
				throw new IllegalStateException("Already restored!");

			TaggedPersistentData data = persistifier.restore();

			if (data == null) {
				Logger.error("ServiceWrapper", "No data in storage file.");
				return;
			}

			this.setCheckpointData(data);
			// restored is set only after setCheckpointData returns, so a failed restore can be
			// attempted again.
			restored = true;

			Logger.info("ServiceWrapper", "Restored Jini service state");

			// Any keys still present in data at this point are reported as unused.
			if (data.size() != 0) {
				Iterator iter = data.keyIterator();

				Logger.warning("ServiceWrapper", "Recovered checkpoint data was "
					+ "unused");
				while (iter.hasNext()) {
					String key = (String)iter.next();

					Logger.warning("ServiceWrapper", "... " + key + " = "
						+ data.get(key));
				}
			}
		}

		// ---------------------------------------------------------------------
		// Service initialization methods.
		// ---------------------------------------------------------------------

		protected Object
		getProxy() throws IOException, ClassNotFoundException
		{
			Object proxy = backend.getProxy();

			// A null proxy is logged and rethrown, so initialize fails before any JoinManager is
			// created.
			if (proxy == null) {
				NullPointerException ex =
					new NullPointerException("Null proxy returned from "
						+ backend.getClass().getName()
						+ ".getProxy()");
				Logger.error("ServiceWrapper", "Can't start service", ex);
				throw ex;
			}

			if (wrapperDebug) {
				try {
					// The round trip through MarshalledObject surfaces serialization and
					// class-loading errors before the proxy reaches the JoinManager; both
					// exception types are rethrown.
					MarshalledObject mobj = new MarshalledObject(proxy);

					// This is just to catch serialization errors locally.
					mobj.get();
				}
				catch (IOException ex) {
					Logger.error("ServiceWrapper", "Serialization problems "
						+ "detected with proxy "
						+ proxy.getClass(), ex);
					throw ex;
				}
				catch (ClassNotFoundException ex) {
					Logger.error("ServiceWrapper", "Serialization problems "
						+ "detected with proxy "
						+ proxy.getClass(), ex);
					throw ex;
				}
			}

			return proxy;
		}

		/**
		 * Asks the backend for initial attributes.  Fills in the other
		 * attributes.  Tests for serialization problems when wrapper
		 * debugging is on.
		 */
		protected Entry[]
		getInitialAttributes() throws IOException, ClassNotFoundException
		{
			Entry[] backendAttrs = this.backend.getInitialAttributes();
			Entry[] wrapperAttrs = this.getWrapperProvidedAttributes();

			// A null array from either source counts as zero entries.
			int backendLength = (backendAttrs == null) ? 0 : backendAttrs.length;
			int wrapperLength = (wrapperAttrs == null) ? 0 : wrapperAttrs.length;

			// Backend attributes come first, wrapper attributes after; with 2 backend and 7
			// wrapper entries the result has 9, the wrapper ones at indices 2 to 8.
			Entry[] attrs = new Entry[backendLength + wrapperLength];

			for (int i = 0; i < backendLength; i++)
				attrs[i] = backendAttrs[i];
			for (int i = 0; i < wrapperLength; i++)
				attrs[i + backendLength] = wrapperAttrs[i];

			if (wrapperDebug) {
				try {
					MarshalledObject mobj = new MarshalledObject(attrs);
					mobj.get();
				}
				catch (IOException ex) {
					Logger.error("ServiceWrapper", "Serialization problems "
						+ "detected with attributes", ex);
					throw ex;
				}
				catch (ClassNotFoundException ex) {
					Logger.error("ServiceWrapper", "Serialization problems "
						+ "detected with attributes", ex);
					throw ex;
				}
			}

			return attrs;
		}

		/**
		 * Get attributes from this service wrapper.
		 * <p>Provides debug entries (codebase, host, user, Java, user and OS
		 * properties) and an AdminUI descriptor, unless disabled by the
		 * corresponding system properties.
		 */
		protected Entry[]
		getWrapperProvidedAttributes()
		{
			List entries = new ArrayList();

			// Only the property's presence is checked; setting it to any value suppresses all six
			// debug entries.
			if (System.getProperty(SWT_NO_DEBUG_ATTRS) == null) {
				// Provide the codebase of this service.
				entries.add(Codebase.create());

				// Provide the host running this service.
				try {
					// A Host failure drops only that entry; the remaining debug entries are still
					// added.
					entries.add(Host.create());
				}
				catch (UnknownHostException ex) {
					Logger.error("ServiceWrapper", "Can't create Host entry", ex);
				}

				// Give information about the user running the service.
				entries.add(User.create());

				// Give Java vm information
				entries.add(JavaProperties.create());

				// Give user information
				entries.add(UserProperties.create());

				// Give OS information
				entries.add(OSProperties.create());
			}

			// Add AdminUI descriptor.
			if (System.getProperty(SWT_NO_ADMIN_UI_ATTR) == null) {
				try {
					entries.add(SwingAdminUIFactory.getUIDescriptor());
				}
				catch (IOException ex) {
					Logger.error("ServiceWrapper",
						"Can't create AdminUI descriptor", ex);
				}
			}

			// The result is empty when both properties are set.
			return (Entry[])entries.toArray(new Entry[0]);
		}

		/**
		 * Initializes this service wrapper.  Restores the join state from the
		 * checkpoint if one exists, otherwise asks the backend for its initial
		 * attributes, groups and locators.  Then creates the JoinManager with
		 * the backend's proxy, starts discovery and checkpoints this service.
		 */
		public void initialize() throws Exception
		{
			// Let the backend set up its non-serialized stuff.
			Logger.info("ServiceWrapper", "Pre-initializing backend");
			this.backend.preInitialize();

			// Set up a discovery manager with no groups; groups and
			// locators are set once the join manager exists.
			luMgr = new LookupDiscoveryManager(DiscoveryGroupManagement
				.NO_GROUPS, null, new DebugDiscoveryListener());

			// Recover attributes and service ID from checkpoint
			// file if it can be found.

			if (this.persistifier.restorable()) {
				Logger.info("ServiceWrapper", "Restoring from checkpoint file");

				// If the store yields no data, restore logs and returns, leaving attrs, groups and
				// locs unchanged.
				this.restore();

				// Use a fixed service ID from the backend if one is available.
				if (this.backend instanceof FixedServiceID) {
					// A fixed ID from the backend overrides the one just restored from the
					// checkpoint.
					Logger.info("ServiceWrapper", "Setting fixed ServiceID from backend");
					this.serviceID = ((FixedServiceID)this.backend).getFixedServiceID();
				}

				// Broadcast the service.
					this.joinManager = new JoinManager(this.getProxy(),
						attrs, this.serviceID, luMgr, null);
			}
			else {
				Logger.info("ServiceWrapper", "No checkpoint file; this is our first run");

				// On a first run a fixed ID is set before the backend initializes, and it is then
				// notified below rather than by the JoinManager.
				if (this.backend instanceof FixedServiceID) {
					Logger.info("ServiceWrapper", "Setting fixed ServiceID from backend");
					this.serviceID = ((FixedServiceID)this.backend).getFixedServiceID();
				}

				Logger.info("ServiceWrapper", "Initializing backend");
				this.backend.initialize();

				Logger.info("ServiceWrapper", "Setting initial attributes");
				// Grab the attributes from the backend.
				this.attrs = getInitialAttributes();

				Logger.info("ServiceWrapper", "Setting initial groups");
				// Grab the lookup groups from the backend.
				this.groups = backend.getInitialGroups();

				Logger.info("ServiceWrapper", "Setting initial locators");
				// Grab the locators from the backend.
				this.locs = backend.getInitialLocators();

				// Join under the fixed ID if there is one; otherwise the JoinManager gets an ID
				// from the first lookup service and notifies this wrapper.
				if (this.serviceID != null)
					this.joinManager = new JoinManager(this.getProxy(),
						this.attrs, this.serviceID, luMgr, null);
				else
					this.joinManager = new JoinManager(this.getProxy(),
													this.attrs,
													this,
													luMgr,
													null);
			}

			// The join manager is created!
			Logger.info("ServiceWrapper", "Join manager created.");

			// Get a debug message after 30 seconds if there's
			// no lookup service discovered.
			if (wrapperDebug) {
				// Note that every service wrapper instance with wrapper debugging
				// on creates a sleeping thread for debugging purposes.
				sleeper = new Sleeper(this);
				sleeper.start();
			}

			// When the ID came from the checkpoint or from FixedServiceID, the JoinManager
			// constructor used above takes no listener, so serviceIDNotify is called by hand to
			// give the backend its ID, post-initialize it and checkpoint.
			if (this.serviceID != null)
				this.serviceIDNotify(this.serviceID);

			// Start discovering.
			Logger.info("ServiceWrapper", "Initiating discovery...");
			// Record what groups we're looking for; null, meaning all groups, lists none.
			for (int i = 0; groups != null && i < groups.length; i++)
				Logger.info("ServiceWrapper", "Group [" + i + "] " + groups[i]);

			// Discovery only begins here, after the join manager exists and any known ID has been
			// pushed, so no lookup service is found before something is ready to register with it.
			luMgr.setGroups(this.groups);
			luMgr.setLocators(this.locs);

			// Initialization should be mostly done when this method
			// returns.  However this last action may fail if the
			// storage file is bad.  Without a service ID it waits for serviceIDNotify, since
			// restore refuses a checkpoint that has none.
			try {
				if (this.serviceID != null)
					this.checkpoint();
			}
			catch (IOException ex) {
				Logger.error("ServiceWrapper", "Trouble checkpointing", ex);
			}
		}

		/**
		 * A simple hack to declassify a classname.  A classname without a
		 * package will be returned unharmed.
		 */
		public static String declassify(String classname)
		{
			// "com.dalrinia.swt.ServiceWrapper" gives "ServiceWrapper"; a name without a dot is
			// returned as is.
			int idx = classname.lastIndexOf('.');

			if (idx == -1)
				return classname;
			else
				return classname.substring(idx + 1);
		}

		/**
		 * Runs the given backend as a service with the given checkpoint
		 * location.
		 */
		public static void __run(ServiceBackend backend,
								String checkpointLoc)
		{
			// Like run, but takes the checkpoint location directly without argument parsing; any
			// failure exits the VM with status 1.
			ServiceWrapper wrapper = null;

			try {
				if (backend == null)
					throw new NullPointerException("No service backend given");
				if (checkpointLoc == null)
					throw new NullPointerException("No checkpoint location given");

				if (System.getSecurityManager() == null)
					System.setSecurityManager(new RMISecurityManager());

				wrapper = new ServiceWrapper(backend, checkpointLoc);
				wrapper.initialize();

				Logger.info(declassify(backend.getClass().getName()), "Running...");
			}
			catch (Exception ex) {
				if (wrapper != null)
					Logger.error(declassify(backend.getClass().getName()),
						"Terminating service", ex);
				else
					Logger.error("Error, terminating service: " + ex);
				System.exit(1);
			}
		}

		public static void run(ServiceBackend backend, String checkpointLoc)
		{
			try {
				// The argument array is fixed, so an ArgException here can only come from Args
				// itself.
				run(backend, new String[] {"-checkpoint", checkpointLoc});
			}
			catch (ArgException ex) {
				throw new IllegalStateException("Args processing is busted.");
			}
		}

		/**
		 * Runs the given backend as a service. It processes commandLineArgs
		 * using Args to obtain the checkpoint location; the checkpoint file
		 * may also be given as the only trailing argument.  Exits the VM if
		 * the service can't be started.
		 */
		public static void run(ServiceBackend backend, String[] commandLineArgs)
			throws ArgException
		{
			// Get Args
			Args args = null;
			try {
				for (int i = 0; i < commandLineArgs.length; i++)
					 System.out.println(commandLineArgs[i]);
				args = new Args(commandLineArgs, "checkpoint%");
			}
			catch (ArgException ex) {
				// Bad arguments end the VM, so args is non-null below.
				System.err.println("Usage:  -checkpoint <checkpoint file>");
				System.exit(1);
			}

			ServiceWrapper wrapper = null;
			String checkpointLoc = args.getArg("checkpoint");
			// A lone trailing argument is used as the checkpoint file only when -checkpoint is
			// absent; two or more trailing arguments are ignored.
			if (checkpointLoc == null && args.getTrailingArgs().size() == 1)
				checkpointLoc = (String)args.getTrailingArgs().get(0);

			try {
				if (backend == null)
					throw new NullPointerException("No service backend given");
				if (checkpointLoc == null)
					throw new NullPointerException("No checkpoint location given");

				if (System.getSecurityManager() == null)
					System.setSecurityManager(new RMISecurityManager());

				wrapper = new ServiceWrapper(backend, checkpointLoc);
				wrapper.initialize();

				Logger.info(declassify(backend.getClass().getName()), "Running...");
			}
			catch (Exception ex) {
				if (wrapper != null)
					Logger.error(declassify(backend.getClass().getName()),
						"Terminating service", ex);
				else
					Logger.error("Error, terminating service: ", ex);
				System.exit(1);
			}
		}

	// ---------------------------------------------------------------------
	// Discovery listener to provide debug info.
	// ---------------------------------------------------------------------

	class DebugDiscoveryListener implements DiscoveryListener
	{
		public void discovered(DiscoveryEvent ev)
		{
			// The inner class reads the enclosing wrapper's debugFlags; events are ignored unless
			// discovery debugging is on.
			if ((debugFlags & DISCOVERY_FLAG) == 0)
				return;

			StringBuffer buf = new StringBuffer();

			for (int i = 0; i < ev.getRegistrars().length; i++) {
				buf.append("Discovered [" + i + "] ");
				if (ev.getRegistrars()[i] == null)
					buf.append("Null registrar (codebase problem?");
				else {
					try {
						// getLocator is a remote call on the registrar proxy, hence the
						// RemoteException.
						buf.append(ev.getRegistrars()[i].getLocator());
					}
					catch (RemoteException ex) {
						buf.append("Can't get locator...?");
					}
				}
			}

			Logger.debug("ServiceWrapper", buf.toString());
		}

		public void discarded(DiscoveryEvent ev)
		{
			if ((debugFlags & DISCOVERY_FLAG) == 0)
				return;

			StringBuffer buf = new StringBuffer();

			for (int i = 0; i < ev.getRegistrars().length; i++) {
				buf.append("Discarded [" + i + "] ");
				if (ev.getRegistrars()[i] == null)
					buf.append("Null registrar (codebase problem?");
				else {
					try {
						buf.append(ev.getRegistrars()[i].getLocator());
					}
					catch (RemoteException ex) {
						buf.append("Can't get locator...?");
					}
				}
			}

			Logger.debug("ServiceWrapper", buf.toString());
		}
	}

	// ---------------------------------------------------------------------
	// Sleeper and checker of lookup service discovery.
	// ---------------------------------------------------------------------

	static class Sleeper extends Thread
	{
		private static final long DEFAULT_SLEEP_TIME = 30000;	// 30 s
		private long sleepTime;
		/**
		 * The class is static, so wrapper state is reached only through this reference.
		 */
		private final ServiceWrapper wrapper;

		Sleeper(ServiceWrapper wrapper) {
			this(wrapper, DEFAULT_SLEEP_TIME);
		}

		Sleeper(ServiceWrapper wrapper, long sleepTime) {
			super("SWT DISCOVERY DEBUG THREAD");
			this.wrapper = wrapper;
			this.sleepTime = sleepTime;
		}

		public void
		run()
		{
			long now = System.currentTimeMillis();
			long wakeupTime = now + sleepTime;

			// Sleeps until the full time has passed even if sleep returns early or the thread is
			// interrupted; an interrupt never cancels the check.
			while (now < wakeupTime) {
				try {
					Thread.sleep(wakeupTime - now);
				}
				catch (InterruptedException ex) {
					// Do nothing
				}

				now = System.currentTimeMillis();
			}

			checkForLookupServices();
		}

		private void
		checkForLookupServices()
		{
			// A null serviceID after the wait means no lookup service has assigned one.
			if (wrapper.serviceID == null) {
				Logger.warning("ServiceWrapper", "Sleeper detects that we've slept for "
					+ (sleepTime / 1000) + " seconds\n"
					+ "... and no service id has been assigned.  There is "
					+ "probably a configuration\n"
					+ "... problem (or, alternatively, "
					+ "no lookup svcs are available.)");
			}
			else {
				ServiceRegistrar[] regs = wrapper.luMgr.getRegistrars();
				boolean noLookupServices = false;

				// An array holding only null entries counts as no lookup services.
				if (regs == null || regs.length == 0)
					noLookupServices = true;
				else {
					noLookupServices = true;
					for (int i = 0; i < regs.length; i++)
						if (regs[i] != null)
							noLookupServices = false;
				}

				if (noLookupServices) {
					Logger.warning("ServiceWrapper", "Sleeper detects that we've slept for "
						+ (sleepTime / 1000) + " seconds\n"
						+ "... and no service id has been assigned.  There is "
						+ "probably a configuration\n"
						+ "... problem (or, alternatively, "
						+ "no lookup svcs are available.)");
				}
			}
		}
	}
}
