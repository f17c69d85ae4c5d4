/*
 * Keeps lock settings in Kotpref-backed preferences: whether to unlock on startup, and the unlock
 * duration stored as an enum ordinal. It also holds a version number and an encoded string, which
 * are only read here. Each accessor passes its entry from delegates to its property delegate.
 * Every delegate is given a null key, so Kotpref takes each preference key from that entry's name.
 */
package au.com.ds.app;

import au.com.ds.ma.secure.SecurityController.LockInterval;

import com.chibatching.kotpref.KotprefModel;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.MutablePropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.properties.ReadWriteProperty;
import kotlin.reflect.KProperty;

public final class SecurityConfig extends KotprefModel {

    public SecurityConfig() {
    }

    /**
     * Maps the stored int back to a LockInterval by ordinal; with the default 3 this is the fourth
     * constant. A stored value outside the enum's range throws ArrayIndexOutOfBoundsException.
     */
    public LockInterval getUnlockDurationMode() {
        return LockInterval.values()[this.getUnlockDuration()];
    }

    public void setUnlockDurationMode(LockInterval unlockDuration) {
        Intrinsics.checkParameterIsNotNull(unlockDuration, "unlockDuration");
        // Stores the ordinal, so reordering or inserting LockInterval constants changes the
        // meaning of values already saved.
        this.setUnlockDuration(unlockDuration.ordinal());
    }

    private final ReadWriteProperty unlockOnStartup = this.booleanPref(false, (String) null);

    public void setUnlockOnStartup(boolean value) {
        this.unlockOnStartup.setValue(this, delegates[0], Boolean.valueOf(value));
    }

    public boolean getUnlockOnStartup() {
        return (Boolean) this.unlockOnStartup.getValue(this, delegates[0]);
    }

    private final ReadWriteProperty unlockDuration = this.intPref(3, (String) null);

    public void setUnlockDuration(int value) {
        this.unlockDuration.setValue(this, delegates[1], Integer.valueOf(value));
    }

    public int getUnlockDuration() {
        return ((Number) this.unlockDuration.getValue(this, delegates[1])).intValue();
    }

    private final ReadWriteProperty version = this.intPref(0, (String) null);
    private final ReadWriteProperty encoded = this.stringPref("", (String) null);

    public int getVersion() {
        return ((Number) this.version.getValue(this, delegates[2])).intValue();
    }

    public String getEncoded() {
        return (String) this.encoded.getValue(this, delegates[3]);
    }

    /**
     * The order must match the indices used above: 0 unlockOnStartup, 1 unlockDuration, 2 version,
     * 3 encoded. Entry 1 is named unlockDuration_, so the duration is saved under that key, not
     * under the field name.
     */
    static final KProperty[] delegates = new KProperty[]{
            (KProperty) Reflection.mutableProperty1(new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(SecurityConfig.class), "unlockOnStartup", "getUnlockOnStartup()Z")),
            (KProperty) Reflection.mutableProperty1(new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(SecurityConfig.class), "unlockDuration_", "getUnlockDuration_()I")),
            (KProperty) Reflection.mutableProperty1(new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(SecurityConfig.class), "version", "getVersion()I")),
            (KProperty) Reflection.mutableProperty1(new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(SecurityConfig.class), "encoded", "getEncoded()Ljava/lang/String;"))
    };
}
