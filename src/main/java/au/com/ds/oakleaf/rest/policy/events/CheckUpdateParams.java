package au.com.ds.oakleaf.rest.policy.events;

import au.com.ds.oakleaf.rest.events.FollowUpParams;
import au.com.ds.oakleaf.rest.policy.ClientReport;

import b.a.a.d;

/**
 * Update-check request. The report is optional.
 */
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

    public d toJson() {
        d json = d.b()
                .a("time", getTime().getTime())
                .a("token", getToken());

        // A null report is left out of the JSON entirely instead of being written as null.
        if (report != null) {
            report.toJson(json.a("report"));
        }

        return json.d();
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
