/*
 * A plain Serializable bean pairing two ints, a setting type and its value. Both fields stay 0
 * until set.
 */
package ctrip.android.destination.repository.remote.models.http.travelshoot;

import java.io.Serializable;

/**
 * One setting of the user: which setting (settingType) and its value.
 */
public class GsHomeUserSeting implements Serializable {

    private int settingType;
    private int settingValue;

    /**
     * Leaves both fields at 0, for code that fills the bean through its setters.
     */
    public GsHomeUserSeting() {
    }

    /**
     * Sets the type and the value in one call, without checking either.
     */
    public GsHomeUserSeting(int settingType, int settingValue) {
        this.settingType = settingType;
        this.settingValue = settingValue;
    }

    public int getSettingType() {
        return settingType;
    }

    public void setSettingType(int settingType) {
        this.settingType = settingType;
    }

    public int getSettingValue() {
        return settingValue;
    }

    public void setSettingValue(int settingValue) {
        this.settingValue = settingValue;
    }
}
