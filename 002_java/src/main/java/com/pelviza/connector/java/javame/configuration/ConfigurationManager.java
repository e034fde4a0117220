package com.pelviza.connector.java.javame.configuration;

import com.pelviza.connector.java.core.log.ConnectorLogger;

import java.io.IOException;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

/**
 * This class manages the configuration settings of the Connector application.
 * <p>
 * With Java ME, once the application is deployed on the device the configuration
 * settings are stored in a record store. This class is responsible for the
 * creation of the record store as well as managing setting definitions and
 * records.
 * <p>
 * Settings that are not found in the record store are read from the
 * configuration file.
 */
public class ConfigurationManager {
    
    /** The name of the record store. */
    private static final String RECORD_STORE_NAME       = "DeviceCloudConfigStore";
    /** The name and location of the configuration file. */
    private static final String CONFIG_FILE             = "/connector_config.txt";
    
    /** Settings are stored in a record store and each record
     * within the record store has a unique ID. */
    private static final int UNKNOWN_ID = -1;
    
    /** Object used to control synchronization. */
    private static Object myLock = new Object();
    
    /** The record store where the configuration settings will
     * be stored. */
    private static RecordStore recordStore;
    
    /**
     * Constructs a ConfigurationManager. Private usage only.
     * <p>
     * This class is only intended to be used with the class methods.
     */
    private ConfigurationManager() {
    }
    
    /**
     * Reads the current value of a setting.
     * <p>
     * Reads the value of a setting from the record store or the configuration
     * file (if the setting is not in the record store).
     * 
     * @param parameter
     * 			The setting to be read.
     * @return The value of that setting or null if the setting was not found.
     * 
     * @see ConnectorSetting
     * @see #writeParameter(String, String)
     */
    public static String readParameter(String parameter) {
        // All record store access goes through this lock because recordStore is a single static
        // field that each helper opens and closes. The private helpers assume the caller holds it.
        synchronized (myLock) {
            ConnectorSetting readSetting = readSettingFromStore(parameter);            
            if (readSetting == null) {
                // The file is consulted only when the store has no record with this name, so any
                // value written to the store overrides the file from then on.
                return readSettingFromConfigFile(parameter);
            }
            return readSetting.getValue();
        }
    }
    
    /**
     * Stores this value into a setting. 
     * <p>
     * Sets the value of a setting by writing it to the record store.
     * 
     * @param parameter
     * 			The setting to be written to.
     * @param value
     * 			The value to be written into the setting.
     * 
     * @see ConnectorSetting
     * @see #readParameter(String)
     */
    public static void writeParameter(String parameter, String value) {
        synchronized (myLock) {
            // Write failures are logged inside writeSettingToRecord and not reported to the
            // caller.
            writeSettingToRecord(new ConnectorSetting(parameter, value));
        }
    }
    
    /**
     * Opens the record store.
     * 
     * @throws RecordStoreException
     * 			If the record store could not be open.
     * @throws SecurityException
     * 			If the application is not allowed to access the record store.
     * 
     * @see #closeRecordStore()
     */
    private static void openRecordStore() throws RecordStoreException, SecurityException {
        // Creates the store on first use. Each open is paired with closeRecordStore, which every
        // helper calls in a finally block.
        recordStore = RecordStore.openRecordStore(RECORD_STORE_NAME, true /*createIfNecessary*/);
    }
    
    /**
     * Closes the record store. 
     * 
     * @see #openRecordStore()
     */
    private static void closeRecordStore() {
        try {
            // Errors on close are ignored so the finally blocks that call this never replace the
            // exception or return value of the operation. The store is null when no open has
            // succeeded yet.
            if (recordStore != null)
                recordStore.closeRecordStore();
        } catch (RecordStoreException e) { }
    }
    
    /**
     * Reads a setting from the record store.
     * <p>
     * Searches through the settings in the record store and returns the settings
     * with the name specified.
     * 
     * @param setting
     * 			The name of the setting.
     * 
     * @return The setting found in the record store.
     * 
     * @see #readSettingFromConfigFile(String)
     * @see #writeSettingToRecord(ConnectorSetting)
     */
    private static ConnectorSetting readSettingFromStore(String setting) {
        ConnectorSetting value = null;
        RecordEnumeration recEnum = null;

        try {
            openRecordStore();
            // This is a linear scan of every record with no filter or comparator. When several
            // records share a name, the first one enumerated wins.
            recEnum = recordStore.enumerateRecords(null, null, false);
            while (recEnum.hasNextElement()) {
                int settingId = recEnum.nextRecordId();
                byte[] data = recordStore.getRecord(settingId);
                
                ConnectorSetting readSetting = ConnectorSetting.deserialize(data);
                // Records that do not deserialize are skipped rather than ending the search.
                if (readSetting == null)
                    continue;
                
                // Names match case-insensitively, the same rule getSettingRecordID uses to find
                // the record to overwrite.
                if (readSetting.getName().toLowerCase().equals(setting.toLowerCase())) {
                    // Returning here still runs the finally block, which destroys the enumeration
                    // and closes the store.
                    return readSetting;
                }
            }
            
        } catch (SecurityException se){
        	ConnectorLogger.getInstance().logSystemError("Error reading setting '"
        			+ setting + "' from record store: " + se.getMessage());
			ConnectorLogger.getInstance().logException(se);
			
        } catch (RecordStoreException rse){
			ConnectorLogger.getInstance().logSystemError("Error reading setting '"
					+ setting + "' from record store: " + rse.getMessage());
        	ConnectorLogger.getInstance().logException(rse);
		
		} finally {
			if (recEnum != null)
				recEnum.destroy();
			closeRecordStore();
		}

        // Null when no record matches or the store could not be read; readParameter then falls
        // back to the configuration file.
        return value;
    }
    
    /**
     * Writes a setting to the record store.
     * 
     * @param setting
     * 			The name of the setting.
     * 
     * @see #readSettingFromStore(String)
     */
    private static void writeSettingToRecord(ConnectorSetting setting) {
        try {
            // The lookup opens and closes the store itself before it is reopened below. Both steps
            // run under the caller's lock, so no other write can add the same name in between.
            int id = getSettingRecordID(setting);

            openRecordStore();
            byte[] data = setting.serialize();
            // A name not yet in the store gets a new record; otherwise the matching record is
            // replaced in place.
            if (id == UNKNOWN_ID)
                recordStore.addRecord(data, 0, data.length);
            else
                recordStore.setRecord(id, data, 0, data.length);

        } catch (SecurityException se) {
        	ConnectorLogger.getInstance().logSystemError("Error writing setting '"
        			+ setting.getName() + "' to record store: " + se.getMessage());
			ConnectorLogger.getInstance().logException(se);
			
        } catch (RecordStoreException rse) {
			ConnectorLogger.getInstance().logSystemError("Error writing setting '"
					+ setting.getName() + "' to record store: " + rse.getMessage());
        	ConnectorLogger.getInstance().logException(rse);
		
		} finally {
			closeRecordStore();
		}
    }
    
    /**
     * Reads the configuration file searching for the settings.
     * 
     * @param setting
     * 			The setting to be found.
     * 
     * @return The value of the setting in the configuration file
     * or null if the setting was not found.
     * 
     * @see #readSettingFromStore(String)
     */
    	private static String readSettingFromConfigFile(String setting) {
        Properties configuration = new Properties();
        String value = null;
        
        try {
            // The file is loaded again on every call that misses the record store. A read error is
            // logged and null returned, the same as a missing key.
            configuration.load(Class.class.getClass().getResourceAsStream(CONFIG_FILE));
            value = configuration.getProperty(setting);

        } catch (IOException e) {
        	ConnectorLogger.getInstance().logSystemError("Error reading setting '"
        			+ setting + "' from configuration file: " + e.getMessage());
        	ConnectorLogger.getInstance().logException(e);
        }
        
        return value;
    }
    
    /**
     * Returns the ID of the record that corresponds to the ConnectorSetting
     * passed.
     * 
     * @param setting
     * 			The setting with name to use when searching the record ID.
     * 
     * @return This setting's record ID in the record store.
     * 
     * @see #UNKNOWN_ID
     */
    	private static int getSettingRecordID(ConnectorSetting setting) {
        RecordEnumeration recEnum = null;
        
        try {
            openRecordStore();
            recEnum = recordStore.enumerateRecords(null, null, false);
            while (recEnum.hasNextElement()) {
                int settingId = recEnum.nextRecordId();
                byte[] data = recordStore.getRecord(settingId);
                
                ConnectorSetting readSetting = ConnectorSetting.deserialize(data);
                if (readSetting == null)
                    continue;
                
                // Names match case-insensitively, so "URL" and "url" resolve to the same record.
                if (readSetting.getName().toLowerCase().equals(setting.getName().toLowerCase()))
                    return settingId;
            }

            
        } catch (RecordStoreNotOpenException rsnoe){
			ConnectorLogger.getInstance().logSystemError("Error retrieving setting ID of '"
					+ setting.getName() + "': " + rsnoe.getMessage());
			ConnectorLogger.getInstance().logException(rsnoe);
			
        } catch (SecurityException se) {
        	ConnectorLogger.getInstance().logSystemError("Error retrieving setting ID of '"
        			+ setting.getName() + "': " + se.getMessage());
			ConnectorLogger.getInstance().logException(se);
			
        } catch (RecordStoreException rse){
			ConnectorLogger.getInstance().logSystemError("Error retrieving setting ID of '"
					+ setting.getName() + "': " + rse.getMessage());
        	ConnectorLogger.getInstance().logException(rse);
		
		} finally {
			if (recEnum != null)
				recEnum.destroy();
			closeRecordStore();
		}

        // Also returned after any error, so the caller then adds a new record instead of replacing
        // one.
        return UNKNOWN_ID;
    }
    
}
