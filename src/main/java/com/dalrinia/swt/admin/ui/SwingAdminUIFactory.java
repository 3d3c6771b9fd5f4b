/*
 * Builds a read-only Swing window that lists a wrapped service's admin state, and packs a factory
 * for that window into an AdminUI descriptor. getUIDescriptor marshals a new factory together with
 * a UIFactoryTypes attribute naming JFrameFactory. A client holding the descriptor can unmarshal
 * the factory and call getJFrame with the service item. getJFrame casts the item's service to
 * RemoteAdmin, gets a BasicAdmin from it, and reads the storage location, groups, locators and
 * attributes into text before it builds the frame.
 */
package com.dalrinia.swt.admin.ui;

import com.dalrinia.swt.admin.BasicAdmin;
import com.dalrinia.swt.admin.RemoteAdmin;

import java.io.IOException;
import java.rmi.MarshalledObject;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import net.jini.core.entry.Entry;
import net.jini.core.discovery.LookupLocator;
import net.jini.core.lookup.ServiceItem;
import net.jini.lookup.entry.UIDescriptor;
import net.jini.lookup.ui.AdminUI;
import net.jini.lookup.ui.attribute.UIFactoryTypes;
import net.jini.lookup.ui.factory.JFrameFactory;

/**
 * The Swing admin UI of a wrapped service: a window showing what the service's admin reports.
 */
public class SwingAdminUIFactory implements JFrameFactory {
  /**
   * The factory travels inside a MarshalledObject, so a fixed UID keeps that form readable by any
   * client whose copy of the class has the same UID.
   */
  private static final long serialVersionUID = 1L;

  /**
   * The AdminUI descriptor that carries this factory.
   */
  public static UIDescriptor getUIDescriptor() throws IOException {
    // The type names let a client see which factory interface the marshalled object implements
    // without unmarshalling it.
    Set types = new HashSet();
    types.add( JFrameFactory.TYPE_NAME );
    Set attributes = new HashSet();
    attributes.add( new UIFactoryTypes( types ) );
    // The factory is serialized here, so a serialization failure surfaces as this method's
    // IOException.
    return new UIDescriptor( AdminUI.ROLE, JFrameFactory.TOOLKIT, attributes,
        new MarshalledObject( new SwingAdminUIFactory() ) );
  }

  /**
   * Takes the service item (the AdminUI role object) and reaches its admin through RemoteAdmin.
   */
  public JFrame getJFrame(Object roleObject) {
    // A role object that is not a ServiceItem, or a service that is not a RemoteAdmin, throws
    // ClassCastException, which the IOException catch below does not handle.
    ServiceItem item = (ServiceItem) roleObject;
    StringBuffer text = new StringBuffer();
    try {
      // Each admin call is remote. The first IOException ends the listing, and the window still
      // shows the partial text followed by the error.
      BasicAdmin admin = (BasicAdmin) ((RemoteAdmin) item.service).getAdmin();
      text.append( "Storage location: " ).append( admin.getStorageLocation() );
      String[] groups = admin.getLookupGroups();
      text.append( "\nLookup groups:" );
      for ( int i = 0; i < groups.length; i++ ) {
        // The empty group name is shown as PUBLIC, so groups {"", "dev"} print as PUBLIC and then
        // dev.
        text.append( "\n    " ).append( groups[i].equals( "" ) ? "PUBLIC" : groups[i] );
      }
      LookupLocator[] locs = admin.getLookupLocators();
      text.append( "\nLookup locators:" );
      for ( int i = 0; i < locs.length; i++ ) {
        text.append( "\n    " ).append( locs[i] );
      }
      Entry[] attrs = admin.getLookupAttributes();
      text.append( "\nAttributes:" );
      for ( int i = 0; i < attrs.length; i++ ) {
        text.append( "\n    " ).append( attrs[i] );
      }
    } catch (IOException ex) {
      text.append( "\nCan't reach the service's admin: " ).append( ex );
    }
    JFrame frame = new JFrame( "Admin: " + item.serviceID );
    // 20 rows by 60 columns sets the preferred size that pack uses, and the scroll pane handles
    // longer text.
    JTextArea area = new JTextArea( text.toString(), 20, 60 );
    area.setEditable( false );
    frame.getContentPane().add( new JScrollPane( area ) );
    frame.pack();
    return frame;
  }
}
