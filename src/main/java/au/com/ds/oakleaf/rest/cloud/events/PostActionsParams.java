package au.com.ds.oakleaf.rest.cloud.events;

import au.com.ds.oakleaf.rest.events.GenericParams;

import b.a.a.d;
import b.a.a.e;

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
     * time is the clock at serialisation, not the value passed to setTime. lastArrived and actions
     * must be set, or this throws NullPointerException.
     */
    public d toJson() {
        d<e> json = d.b()
                .a("time", System.currentTimeMillis())
                .a("lastArrived", lastArrived.getTime());
        json.a("actions").a(actions.toArray());
        return json.d();
    }

    @Override
    public String toString() {
        return "PostActionsParams{" +
                "lastArrived=" + lastArrived +
                ", actions=" + actions +
                '}';
    }
}
