/*
 * Carries a batch of actions and the last arrival time for posting to the cloud, and serializes
 * them as JSON.
 */
package au.com.ds.oakleaf.rest.cloud.events;

import au.com.ds.oakleaf.rest.events.GenericParams;

import net.minidev.json.JSONNavi;
import net.minidev.json.JSONObject;

import java.util.Date;
import java.util.List;
import java.util.Map;

public class PostActionsParams extends GenericParams {
    private Date lastArrived;
    private List<Map<String, Object>> actions;

    public PostActionsParams() {

    }

    public PostActionsParams(Date time, Date lastArrived, List<Map<String, Object>> actions) {
        setTime(time);
        this.lastArrived = lastArrived;
        this.actions = actions;
    }

    public Date getLastArrived() {
        return lastArrived;
    }

    public List<Map<String, Object>> getActions() {
        return actions;
    }

    /**
     * Both lastArrived and actions must be non-null. time is written from the current clock when
     * this runs, actions become a JSON array under "actions", and root() returns the whole object.
     */
    public JSONNavi toJson() {
        JSONNavi<JSONObject> json = JSONNavi.newInstanceObject()
                .set("time", System.currentTimeMillis())
                .set("lastArrived", lastArrived.getTime());
        json.at("actions").add(actions.toArray());
        return json.root();
    }

    @Override
    public String toString() {
        return "PostActionsParams{" +
                "lastArrived=" + lastArrived +
                ", actions=" + actions +
                '}';
    }
}
