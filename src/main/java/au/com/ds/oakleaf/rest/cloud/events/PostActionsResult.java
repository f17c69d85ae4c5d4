/*
 * Parses the reply to a posted action batch: a result code, including one for the server having
 * newer items, and the new last arrival time.
 */
package au.com.ds.oakleaf.rest.cloud.events;

import au.com.ds.oakleaf.rest.events.GenericResult;

import net.minidev.json.JSONNavi;

import java.util.Date;

public class PostActionsResult extends GenericResult<PostActionsResult.Code> {
    public enum Code {OK, ERROR, ERROR_HAVE_NEWER_ITEMS}

    private Date lastArrived;

    public PostActionsResult(JSONNavi json) {
        super(Code.valueOf(json.get("code").toString()), new Date((Long) json.get("time")));
        // After the base fields, the cursor moves to lastArrived, which is read as epoch
        // milliseconds.
        this.lastArrived = new Date(json.at("lastArrived").asLong());
    }

    public PostActionsResult() {

    }

    public Date getLastArrived() {
        return lastArrived;
    }

    public void setLastArrived(Date lastArrived) {
        this.lastArrived = lastArrived;
    }

    @Override
    public String toString() {
        return "PostActionsResult{" +
                "lastArrived=" + lastArrived +
                '}';
    }
}
