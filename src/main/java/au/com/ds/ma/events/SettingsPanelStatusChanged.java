/*
 * Event reporting whether the settings panel is on. Equality follows the flag, and the hash is 1
 * for on and 0 for off. With no getter, only equals and toString expose the state.
 */
package au.com.ds.ma.events;

public final class SettingsPanelStatusChanged {
    private final boolean settingsOn;

    public SettingsPanelStatusChanged(boolean settingsOn) {
        this.settingsOn = settingsOn;
    }

    public boolean equals(Object other) {
        if (this != other) {
            if (other instanceof SettingsPanelStatusChanged) {
                SettingsPanelStatusChanged that = (SettingsPanelStatusChanged)other;
                if ((this.settingsOn == that.settingsOn ? 1 : 0) != 0) {
                    return true;
                }
            }

            return false;
        } else {
            return true;
        }
    }

    public int hashCode() {
        int value = this.settingsOn ? 1 : 0;
        return value != 0 ? 1 : value;
    }

    public String toString() {
        return "SettingsPanelStatusChanged(settingsOn=" + this.settingsOn + ")";
    }
}
