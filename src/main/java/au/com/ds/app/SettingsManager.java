/*
 * Keeps cloud sync state and app-level flags in Kotpref-backed preferences. Each field is a
 * read-write delegate made by booleanPref, stringPref, longPref or intPref with a default and a
 * null key. Each accessor passes the KProperty at its index in delegates, which gives Kotpref the
 * key. VersionChecker reads the cloud token, cloud account and current app version from here, and
 * writes cloudEnabledNew and currentAppVersion back.
 */
package au.com.ds.app;

import com.chibatching.kotpref.KotprefModel;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.MutablePropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.properties.ReadWriteProperty;
import kotlin.reflect.KProperty;

public final class SettingsManager extends KotprefModel {

    /**
     * Only a getter exists for this flag in this class; VersionChecker sets cloudEnabledNew
     * instead.
     */
    private final ReadWriteProperty cloudEnabled = this.booleanPref(false, (String) null);

    public boolean getCloudEnabled() {
        return (Boolean) this.cloudEnabled.getValue(this, delegates[0]);
    }

    /**
     * Turned on by VersionChecker when no app version had been stored yet and both a cloud token
     * and a cloud account are non-empty.
     */
    private final ReadWriteProperty cloudEnabledNew = this.booleanPref(false, (String) null);

    public void setCloudEnabledNew(boolean value) {
        this.cloudEnabledNew.setValue(this, delegates[1], Boolean.valueOf(value));
    }

    public boolean getCloudEnabledNew() {
        return (Boolean) this.cloudEnabledNew.getValue(this, delegates[1]);
    }

    private final ReadWriteProperty cloudToken = this.stringPref("", (String) null);

    /**
     * Like every string setter here, this rejects null before writing, so stored strings are never
     * null; the default is the empty string.
     */
    public void setCloudToken(String value) {
        Intrinsics.checkParameterIsNotNull(value, "<set-?>");
        this.cloudToken.setValue(this, delegates[2], value);
    }

    public String getCloudToken() {
        return (String) this.cloudToken.getValue(this, delegates[2]);
    }

    private final ReadWriteProperty cloudAccount = this.stringPref("", (String) null);

    public void setCloudAccount(String value) {
        Intrinsics.checkParameterIsNotNull(value, "<set-?>");
        this.cloudAccount.setValue(this, delegates[3], value);
    }

    public String getCloudAccount() {
        return (String) this.cloudAccount.getValue(this, delegates[3]);
    }

    /**
     * This class has a setter for it but no getter; it is saved under the key cloudName at
     * delegates index 4.
     */
    private final ReadWriteProperty cloudName = this.stringPref("", (String) null);

    public void setCloudName(String value) {
        Intrinsics.checkParameterIsNotNull(value, "<set-?>");
        this.cloudName.setValue(this, delegates[4], value);
    }

    /**
     * Long preference defaulting to 0, so a stored 0 cannot be told apart from a value never
     * written.
     */
    private final ReadWriteProperty cloudLastSynced = this.longPref(0L, (String) null);

    public void setCloudLastSynced(long value) {
        this.cloudLastSynced.setValue(this, delegates[5], Long.valueOf(value));
    }

    public long getCloudLastSynced() {
        return ((Number) this.cloudLastSynced.getValue(this, delegates[5])).longValue();
    }

    private final ReadWriteProperty cloudClientId = this.longPref(0L, (String) null);

    public void setCloudClientId(long value) {
        this.cloudClientId.setValue(this, delegates[6], Long.valueOf(value));
    }

    public long getCloudClientId() {
        return ((Number) this.cloudClientId.getValue(this, delegates[6])).longValue();
    }

    /**
     * Like cloudLastSynced and cloudClientId, this is a long that defaults to 0 until a setter
     * writes it.
     */
    private final ReadWriteProperty cloudContentTag = this.longPref(0L, (String) null);

    public void setCloudContentTag(long value) {
        this.cloudContentTag.setValue(this, delegates[7], Long.valueOf(value));
    }

    public long getCloudContentTag() {
        return ((Number) this.cloudContentTag.getValue(this, delegates[7])).longValue();
    }

    /**
     * Unlike the other booleans in this class, this one defaults to true, so an install that never
     * wrote it reads the initial sync as done.
     */
    private final ReadWriteProperty initialSyncDone = this.booleanPref(true, (String) null);

    public void setInitialSyncDone(boolean value) {
        this.initialSyncDone.setValue(this, delegates[8], Boolean.valueOf(value));
    }

    public boolean getInitialSyncDone() {
        return (Boolean) this.initialSyncDone.getValue(this, delegates[8]);
    }

    /**
     * Holds the versionCode recorded by the last VersionChecker.checkVersion run that saw a
     * change. The default 0 means no code has been recorded, and checkVersion uses that case to
     * decide whether to enable cloud sync.
     */
    private final ReadWriteProperty currentAppVersion = this.intPref(0, (String) null);

    public void setCurrentAppVersion(int value) {
        this.currentAppVersion.setValue(this, delegates[9], Integer.valueOf(value));
    }

    public int getCurrentAppVersion() {
        return ((Number) this.currentAppVersion.getValue(this, delegates[9])).intValue();
    }

    /**
     * Stores one string as given; nothing in this class checks or parses its contents.
     */
    private final ReadWriteProperty settings = this.stringPref("", (String) null);

    public void setSettings(String value) {
        Intrinsics.checkParameterIsNotNull(value, "<set-?>");
        this.settings.setValue(this, delegates[10], value);
    }

    public String getSettings() {
        return (String) this.settings.getValue(this, delegates[10]);
    }

    /**
     * The getter is named isOldDbUploaded, matching the getter name recorded at delegates index
     * 11.
     */
    private final ReadWriteProperty oldDbUploaded = this.booleanPref(false, (String) null);

    public void setOldDbUploaded(boolean value) {
        this.oldDbUploaded.setValue(this, delegates[11], Boolean.valueOf(value));
    }

    public boolean isOldDbUploaded() {
        return (Boolean) this.oldDbUploaded.getValue(this, delegates[11]);
    }

    /**
     * Each name string here becomes the preference key, so renaming one loses its saved value.
     * Indices 0 to 11 must match the accessors above.
     */
    static final KProperty[] delegates = new KProperty[]{
            (KProperty) Reflection.mutableProperty1(new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(SettingsManager.class), "cloudEnabled", "getCloudEnabled()Z")),
            (KProperty) Reflection.mutableProperty1(new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(SettingsManager.class), "cloudEnabledNew", "getCloudEnabledNew()Z")),
            (KProperty) Reflection.mutableProperty1(new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(SettingsManager.class), "cloudToken", "getCloudToken()Ljava/lang/String;")),
            (KProperty) Reflection.mutableProperty1(new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(SettingsManager.class), "cloudAccount", "getCloudAccount()Ljava/lang/String;")),
            (KProperty) Reflection.mutableProperty1(new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(SettingsManager.class), "cloudName", "getCloudName()Ljava/lang/String;")),
            (KProperty) Reflection.mutableProperty1(new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(SettingsManager.class), "cloudLastSynced", "getCloudLastSynced()J")),
            (KProperty) Reflection.mutableProperty1(new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(SettingsManager.class), "cloudClientId", "getCloudClientId()J")),
            (KProperty) Reflection.mutableProperty1(new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(SettingsManager.class), "cloudContentTag", "getCloudContentTag()J")),
            (KProperty) Reflection.mutableProperty1(new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(SettingsManager.class), "initialSyncDone", "getInitialSyncDone()Z")),
            (KProperty) Reflection.mutableProperty1(new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(SettingsManager.class), "currentAppVersion", "getCurrentAppVersion()I")),
            (KProperty) Reflection.mutableProperty1(new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(SettingsManager.class), "settings", "getSettings()Ljava/lang/String;")),
            (KProperty) Reflection.mutableProperty1(new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(SettingsManager.class), "oldDbUploaded", "isOldDbUploaded()Z"))
    };
}
