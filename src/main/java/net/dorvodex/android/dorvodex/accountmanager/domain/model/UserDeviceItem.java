/*
 * Immutable row for one device in the device list. GetDeviceList builds one from each Account, and
 * the presenter hands the resulting list to the view.
 */
package net.dorvodex.android.dorvodex.accountmanager.domain.model;

import java.io.Serializable;

import net.dorvodex.android.dorvodex.data.DeviceType;

/**
 * Class for user device list
 */
public class UserDeviceItem implements Serializable {

    private DeviceType deviceType;
    private String deviceName;
    private String deviceID;
    /**
     * These false initializers are always overwritten, because the only constructor assigns both
     * flags.
     */
    private boolean manager = false;
    private boolean local = false;

    /**
     * GetDeviceList fills deviceName from the account alias and deviceID from the account's gear
     * id.
     */
    public UserDeviceItem(DeviceType deviceType, String deviceName, String deviceID, boolean manager, boolean local) {
        this.deviceType = deviceType;
        this.deviceName = deviceName;
        this.deviceID = deviceID;
        this.manager = manager;
        this.local = local;
    }

    public boolean isManager() {
        return manager;
    }

    public boolean isLocal() {
        return local;
    }

    public DeviceType getDeviceType() {
        return deviceType;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getDeviceID() {
        return deviceID;
    }
}
