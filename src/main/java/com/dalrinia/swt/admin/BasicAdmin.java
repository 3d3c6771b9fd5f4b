/*
 * Joins the Jini join, destroy and storage-location admin interfaces into one remote type, so a
 * single admin object answers all three.
 */
package com.dalrinia.swt.admin;

import com.sun.jini.admin.DestroyAdmin;
import com.sun.jini.admin.StorageLocationAdmin;

import java.rmi.Remote;

import net.jini.admin.JoinAdmin;

public interface BasicAdmin extends 
                                    JoinAdmin,
                                    DestroyAdmin,
                                    StorageLocationAdmin,
                                    Remote
{

}
