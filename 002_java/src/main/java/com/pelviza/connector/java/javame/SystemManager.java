/*
 * Gives the core Connector layer hardware-specific system services on Java ME. Reboot support and
 * rebooting are passed to the hook. Simulator detection inspects the microedition.platform
 * property. The device position is read through the javax.microedition.location API and converted
 * into the Connector's own Location type.
 */
package com.pelviza.connector.java.javame;

import com.pelviza.connector.java.core.preferences.PreferencesConstants;
import com.pelviza.connector.java.core.system.Location;
import com.pelviza.connector.java.core.system.SystemHook;

import javax.microedition.location.Coordinates;
import javax.microedition.location.Criteria;
import javax.microedition.location.LocationException;
import javax.microedition.location.LocationProvider;
import javax.microedition.location.QualifiedCoordinates;

/**
 * This class represents the system manager and is used to provide to the upper 
 * layer of the Connector with hardware specific methods.
 */
class SystemManager implements SystemHook, PreferencesConstants {
    
    /**
     * Supplies reboot support and the logger used to report location failures.
     */
    private JavaMEHook javaMEHook;
    
    /**
     * Constructs a SystemManager object.
     * 
     * @param javaMEHook
     * 			The Java Micro Edition system hook.
     */
    public SystemManager(JavaMEHook javaMEHook) {
        this.javaMEHook = javaMEHook;
    }
    
    /**
     * @see SystemHook#canReboot()
     */
    public boolean canReboot() {
        return javaMEHook.canReboot();
    }
    
    /**
     * @see SystemHook#isSimulator()
     */
    public boolean isSimulator() {
        String platform = System.getProperty("microedition.platform");
        // Manufacturer markers are tested before the J2ME marker, so a platform string containing
        // both, such as one with "NOKIA" and "J2ME", counts as a real device. indexOf is
        // case-sensitive.
        if (platform.indexOf("NOKIA") != -1)
            return false;
        if (platform.indexOf("SAMSUNG") != -1)
            return false;
        if (platform.indexOf("SONYERICSSON") != -1)
            return false;
        if (platform.indexOf("LG") != -1)
            return false;
        if (platform.indexOf("BLACKBERRY") != -1)
            return false;
        if (platform.indexOf("RIM") != -1)
            return false;
        if (platform.indexOf("J2ME") != -1)
            return true;
        // This name is the only one compared ignoring case, and only as an exact match of the
        // whole property.
        if (platform.equalsIgnoreCase("SunMicrosystems_wtk"))
            return true;
        return false;
    }
    
    /**
     * @see SystemHook#reboot()
     */
    public void reboot() {
        javaMEHook.reboot();
    }
    
    /**
     * @see SystemHook#getLocation()
     */
    public Location getLocation() {
		javax.microedition.location.Location location = null;
		// Stays true unless the last-known fallback below is used.
		boolean isCurrent = true;
		
		try {        			
			// A default Criteria sets no accuracy or cost requirements, so any available provider
			// qualifies.
			LocationProvider lp = LocationProvider.getInstance(new Criteria());
			location = lp.getLocation(2); // 2 seconds
			
			int state = lp.getState();
			boolean locationValid = location.isValid();
			
			// A reading is kept only if the provider reports AVAILABLE and the location is valid.
			// Otherwise it is logged and discarded, so the last-known fallback runs.
			if ((state != LocationProvider.AVAILABLE) || (!locationValid)) {
				javaMEHook.getConnectorLogger().logSystemDebug("Warning! Could not get current device location, LocationProvider: " 
						+ (state == LocationProvider.OUT_OF_SERVICE ? "OUT OF SERVICE" : "TEMPORARILY UNAVAILABLE")
						+ ", Location " + (locationValid ? "valid" : "invalid") 
						+ ": " + location.getExtraInfo("text/plain"));	
				
				location = null;
			}
			
		} catch (LocationException le) {
			javaMEHook.getConnectorLogger().logSystemDebug("Warning! Could not get current device location: " + le.getMessage());
			
		} catch (InterruptedException ie) {
			javaMEHook.getConnectorLogger().logSystemDebug("Warning! Could not get current device location: " + ie.getMessage());
		}
			
		// Reached after an exception, an unavailable provider or an invalid reading. The result is
		// then marked as not current.
		if (location == null) {
			// get the last known location, whenever it is...
			location = LocationProvider.getLastKnownLocation();
			isCurrent = false;
		}
			
		// When there is neither a current nor a last known location, callers receive null.
		if (location == null)
			return null;
			
		// Get the coordinates
		QualifiedCoordinates coord = location.getQualifiedCoordinates();
			
		// Update the information
		javaMEHook.getConnectorLogger().logSystemDebug("Read device location: " 
				+ coord.getLatitude() + ", "
				+ coord.getLongitude() + ", "
				+ coord.getAltitude());
		
		// Coordinates become text by concatenation, so a latitude of 51.5 gives "51.5".
		Location newLocation = new Location("" + coord.getLatitude(), "" + coord.getLongitude(), "" + coord.getAltitude());
		newLocation.setCurrent(isCurrent);
		
		return newLocation;
    }
    
}
