/*
 * Reads and writes sync bookkeeping values that are kept as string settings in the notes database
 * through NotesDataStore. Most getters fall back to 0 or an empty string when a value is missing.
 */
package au.com.ds.ma.store;

import au.com.ds.oakleaf.model.NoteWriter;
import au.com.ds.oakleaf.util.Callback;

import com.google.common.base.Strings;

public class SyncPreferences {

    private static final org.slf4j.Logger LOG = org.slf4j.LoggerFactory.getLogger(SyncPreferences.class);

    protected NotesDataStore db;

    public SyncPreferences(com.github.salomonbrys.kodein.TKodein container) {
        this.db = container.instance(NotesDataStore.class);
    }

    public long getLastActionArrived() {
        // A missing key reads as 0, but a stored value that is not a number throws
        // NumberFormatException.
        return Long.parseLong(db.getSettingOrDefault("LAST_ACTION_ARRIVED", "0"));
    }

    /**
     * Stored as a decimal string through the editor callback, in the form getLastActionArrived
     * parses.
     */
    public void setLastActionArrived(final long time) {
        db.withEditor(new Callback<NoteWriter>() {
            @Override
            public void call(NoteWriter arg) {
                onResult(arg);
            }

            public void onResult(NoteWriter writer) {
                writer.setRecord("LAST_ACTION_ARRIVED", String.valueOf(time));
            }
        });
    }

    /**
     * Returns the data member of the stored JSON as text. An empty string is returned when the
     * value is missing or empty, or when reading it fails.
     */
    public String getSecurityVerificationParam() {
        String securityParam = "";
        try {
            String entry = db.getSettingOrDefault("SECURITY_VERIFICATION_PARAM", null);
            if(!Strings.isNullOrEmpty(entry)) {
                securityParam = new net.minidev.json.JSONNavi<>(entry).get("data").toString();
            }
        } catch (Exception e) {
            LOG.error("Error reading security verification record", e);
        }
        return securityParam;
    }

    /**
     * Unlike getLastActionArrived, an empty or unparsable value gives 0 instead of throwing.
     */
    public long getClientId() {
        String cid = db.getSettingOrDefault("CLIENT_ID", "0");
        if(!Strings.isNullOrEmpty(cid)) {
            try {
                return Long.parseLong(cid);
            } catch (Exception e) {
            }
        }
        return 0;
    }

    public long getContentTag() {
        String ctag = db.getSettingOrDefault("CONTENT_TAG", "0");
        if(!Strings.isNullOrEmpty(ctag)) {
            try {
                return Long.parseLong(ctag);
            } catch (Exception e) {
            }
        }
        return 0;
    }

    public String getAccountId() {
        return db.getSettingOrDefault("ACCOUNT_ID", "");
    }

}
