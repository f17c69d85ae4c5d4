/*
 * Parses a page of cloud actions from a JSON response, with the point where the page ended and
 * whether more pages follow.
 */
package au.com.ds.oakleaf.rest.cloud.events;

import au.com.ds.oakleaf.rest.events.GenericResult;

import net.minidev.json.JSONNavi;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class GetActionsResult extends GenericResult<GetActionsResult.Code> {
    public enum Code {OK, ERROR}

    private Date lastArrived;
    private Boolean hasMore;
    private List<Map<String, Object>> actions;

    public GetActionsResult(JSONNavi json) {
        super(Code.valueOf(json.get("code").toString()), new Date((Long) json.get("time")));
        // lastArrived is read as a long of epoch milliseconds and wrapped in a Date.
        this.lastArrived = new Date(json.at("lastArrived").asLong());
        this.hasMore = json.root().at("hasMore").hasFailure() ? false : json.asBooleanObj();

        // actions can be null
        if (json.root().at("actions").isArray()) {
            try {
                this.actions = (List<Map<String, Object>>) json.getCurrentObject();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        if (this.actions == null) {
            this.actions = Collections.emptyList();
        }
    }

    public GetActionsResult() {

    }

    public Date getLastArrived() {
        return lastArrived;
    }

    /**
     * A null hasMore, as after the empty constructor, reads as false.
     */
    public boolean getHasMore() {
        return hasMore != null && hasMore;
    }

    public List<Map<String, Object>> getActions() {
        return actions;
    }

    public void setLastArrived(Date lastArrived) {
        this.lastArrived = lastArrived;
    }

    public void setHasMore(Boolean hasMore) {
        this.hasMore = hasMore;
    }

    public void setActions(List<Map<String, Object>> actions) {
        this.actions = actions;
    }

    @Override
    public String toString() {
        return "GetActionsResult{" +
                "lastArrived=" + lastArrived +
                ", hasMore=" + hasMore +
                ", actions=" + actions +
                '}';
    }
}
