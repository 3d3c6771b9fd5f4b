/*
 * A Jini entry for user directory, home, timezone, name, language and region. It is created like
 * JavaProperties through AbstractPropertiesEntry.load, with getPrefix returning "user.".
 */
package com.dalrinia.swt.entries;

import java.io.Serializable;

import net.jini.lookup.entry.ServiceControlled;

public class UserProperties extends AbstractPropertiesEntry implements Serializable, ServiceControlled {

    public String userDir, userHome, userTimezone, userName, userLanguage, userRegion;

    public String getPrefix() {
    	return "user.";
    }

    public static UserProperties create() {
    	return (UserProperties) AbstractPropertiesEntry.load(new UserProperties());
    }

}
