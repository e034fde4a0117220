package com.pelviza.connector.java.javame;

import com.pelviza.connector.java.core.AbstractCloudConnector;
import com.pelviza.connector.java.core.facilities.firmware.FirmwareHook;
import com.pelviza.connector.java.core.facilities.messaging.FileSystemHook;
import com.pelviza.connector.java.core.facilities.rci.RCIHook;
import com.pelviza.connector.java.core.log.ConnectorLogger;
import com.pelviza.connector.java.core.network.NetworkHook;
import com.pelviza.connector.java.core.preferences.PreferencesHook;
import com.pelviza.connector.java.core.system.SystemHook;

/**
 * Cloud connector child class to be instantiated from a JavaME platform.
 */
public abstract class JavaMEConnector extends AbstractCloudConnector {

    /**
     * Class constructor. Instantiates a new {@link JavaMEConnector} object with
     * parameter configuration only.
     * @param javaMEHook The platform-specific implementations.
     */
    public JavaMEConnector(JavaMEHook javaMEHook) {
        this(new NetworkManager(javaMEHook), new SystemManager(javaMEHook),
                new PreferencesManager(javaMEHook),
                javaMEHook.getConnectorLogger(), null,
                getFileSystemHook(PreferencesManager.getInstance()), null);
    }

    /**
     * Class constructor. Instantiates a new {@link JavaMEConnector} object with
     * parameter and file configuration based on the provided
     * {@link JavaMEHook} object.
     * @param javaMEHook The platform-specific implementations.
     * @param rciHook The RCI implementation specific to the platform.
     * @param firmwareHook The firmware implementation specific to the platform.
     */
    public JavaMEConnector(JavaMEHook javaMEHook,
                    RCIHook rciHook, FirmwareHook firmwareHook) {
        this(new NetworkManager(javaMEHook), new SystemManager(javaMEHook),
                new PreferencesManager(javaMEHook),
                javaMEHook.getConnectorLogger(), rciHook,
                getFileSystemHook(PreferencesManager.getInstance()),
                firmwareHook);
    }

    /**
     * Class constructor. Instantiates a new {@code JavaMEConnector} object with
     * the provided parameters.
     * @param networkHook The network implementation specific to the platform.
     * @param systemHook The system implementation specific to the platform.
     * @param preferencesHook The preferences implementation specific to the platform.
     * @param loggerHook The logger hook for the platform.
     * @param rciHook The RCI implementation specific to the platform.
     * @param fsHook The File system hook and implementation specific to the platform.
     * @param firmwareHook The firmware implementation specific to the platform.
     */
    protected JavaMEConnector(NetworkHook networkHook,
                    SystemHook systemHook, PreferencesHook preferencesHook,
                    ConnectorLogger loggerHook, RCIHook rciHook,
                    FileSystemHook fsHook, FirmwareHook firmwareHook) {
        super(networkHook, systemHook, preferencesHook, loggerHook, rciHook,
                fsHook, firmwareHook);
    }

    /**
     * Returns the File System Hook.
     * @param preferencesManager The preference manager to know if filesystem is enabled or not.
     * @return A filesystem object if filesystem is enabled, null otherwise.
     */
    private static FileSystemHook getFileSystemHook(PreferencesManager preferencesManager) {
        if(preferencesManager.enableFileSystem()) {
            return new FileSystemManager(preferencesManager);
        }
        return null;
    }
}
