/*
 * Reads a properties resource through the class loader of Defaults and returns it as a Properties
 * object. Problems are logged and never thrown, so callers always get a Properties instance back.
 * The routing lookup returns null for every key.
 */
package com.telbedex.util;

import com.calypso.tk.core.Defaults;
import com.calypso.tk.core.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class PanoramaUtil {
    
    private PanoramaUtil() {
    }
    
    /**
     * Ignores pKey and returns null, so callers must handle a null routing.
     */
    public static String getDefaultRouting(String pKey) {
        return null;
    }
    
    public static Properties loadProperties(String spropFileName) {
        Log.debug(Log.CALYPSOX, "Loading content: " + spropFileName);
        Properties propobj = new Properties();
        ClassLoader cl;
        InputStream is = null;
        // A null name skips every lookup, and an empty Properties is returned.
        if (spropFileName != null) {
            cl = Defaults.class.getClassLoader();
            // Try "<name>.properties" first, then the name as given
            is = cl.getResourceAsStream(spropFileName + ".properties");
            // For the name "app", "app.properties" is tried first, then "app" as given.
            if (is == null) {
                is = cl.getResourceAsStream(spropFileName);
            }
            // A missing resource is only logged at info level, and the empty Properties is
            // returned.
            if (is == null) {
                String msg = String.format("Resource not found: %s", spropFileName);
                Log.info(Log.CALYPSOX, 
                        String.format("load[%s]", msg));
            } else {
                try {
                    propobj.load(is);
                } catch (IOException e) {
                    String msg = String.format(
                            "An error occured while loading the property file '%s'.", 
                            spropFileName);
                    Log.error(String.format(
                            "load[%s]", msg), e);
                } finally {
                    try {
                        // Runs in finally, so the stream is closed whether or not load failed.
                        is.close();
                    } catch (IOException e) {
                        Log.error(
                                "Could not close connection to properties file", e);
                    }
                }
            }
        }
        Log.debug(Log.CALYPSOX, "Properties object loaded: " + propobj);
        return propobj;
    }
}
