/*
 * Holds client-side figures (latency samples, a note count, app and OS versions, country) and
 * writes them into a JSON node that the caller supplies. CheckUpdateParams passes toJson a
 * navigator already moved to its "report" key, so these fields end up nested there rather than at
 * the top level.
 */
package au.com.ds.oakleaf.rest.policy;

import net.minidev.json.JSONNavi;

import java.util.List;

public class ClientReport {
    /**
     * Latency samples as Long values. This must be non-null before toJson runs, because toJson
     * calls toArray on it.
     */
    private List<Long> latencyData;

    private int noteCount;
    private String appVersion;
    private String osVersion;
    private String country;

    public List<Long> getLatencyData() {
        return latencyData;
    }

    public void setLatencyData(List<Long> latencyData) {
        this.latencyData = latencyData;
    }

    public int getNoteCount() {
        return noteCount;
    }

    public void setNoteCount(int noteCount) {
        this.noteCount = noteCount;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    /**
     * Writes at wherever json currently points and leaves the navigator moved into "latencyData",
     * so a caller that wants the top object must call root() afterwards.
     */
    public void toJson(JSONNavi json) {
        json.set("noteCount", noteCount)
                .set("appVersion", appVersion)
                .set("osVersion", osVersion)
                .set("country", country)
                .at("latencyData").add(latencyData.toArray());
    }

    @Override
    public String toString() {
        return "ClientReport{" +
                "latencyData=" + latencyData +
                ", noteCount=" + noteCount +
                ", appVersion='" + appVersion + '\'' +
                ", osVersion='" + osVersion + '\'' +
                ", country='" + country + '\'' +
                '}';
    }
}
