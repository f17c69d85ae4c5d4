/*
 * Request parameters carrying a token, a time from FollowUpParams and an optional ClientReport,
 * serialised by toJson into one JSON object.
 */
package au.com.ds.oakleaf.rest.policy.events;

import au.com.ds.oakleaf.rest.events.FollowUpParams;
import au.com.ds.oakleaf.rest.policy.ClientReport;

import net.minidev.json.JSONNavi;

public class CheckUpdateParams extends FollowUpParams {
    private ClientReport report;

    public CheckUpdateParams() {
    }

    public CheckUpdateParams(String token, ClientReport report) {
        setToken(token);
        this.report = report;
    }

    public ClientReport getReport() {
        return report;
    }

    public void setReport(ClientReport report) {
        this.report = report;
    }

    public JSONNavi toJson() {
        // Time is written as the millisecond value of getTime(), so a time must be set before this
        // call.
        JSONNavi json = JSONNavi.newInstanceObject()
                .set("time", getTime().getTime())
                .set("token", getToken());

        if (report != null) {
            // A null report leaves the "report" key out entirely. Otherwise the report writes its
            // fields under that key.
            report.toJson(json.at("report"));
        }

        // report.toJson leaves the navigator inside "report", so root() is needed to return the
        // top-level object.
        return json.root();
    }

    @Override
    public String toString() {
        return "CheckUpdateParams{" +
                "report=" + report +
                ", time='" + getTime() + '\'' +
                ", token=" + getToken() +
                '}';
    }
}
