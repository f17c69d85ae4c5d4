/*
 * Holds account details parsed from a JSON response; the code and time go to the shared result
 * base.
 */
package au.com.ds.oakleaf.rest.cloud.events;

import au.com.ds.oakleaf.rest.events.GenericResult;

import net.minidev.json.JSONNavi;

import java.util.Date;

public class AccountInfo extends GenericResult<AccountInfo.Code> {
    public enum Code {OK, ERROR}

    private String token;
    private String email;
    private String name;
    private String clientId;
    private String contentTag;
    private boolean subscribe;
    private boolean isNew;

    public AccountInfo(JSONNavi json) {
        // code must exactly name a Code constant or valueOf throws, and the cast requires time to
        // be held as a Long.
        super(Code.valueOf(json.get("code").toString()), new Date((Long) json.get("time")));
        this.token = json.get("token").toString();
        this.email = json.get("email").toString();
        this.name = json.get("name").toString();
        this.clientId = json.get("clientId").toString();
        this.contentTag = json.get("contentTag").toString();
        // root() resets the cursor and at() moves into the key. A missing key sets a failure and
        // gives false; otherwise asBoolean reads the value at the new cursor. isNew follows the
        // same pattern.
        subscribe = json.root().at("subscribe").hasFailure() ? false : json.asBoolean();
        isNew = json.root().at("isNew").hasFailure() ? false : json.asBoolean();
    }

    /**
     * Leaves every field unset, for callers that fill it through setters.
     */
    public AccountInfo() {}

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public String getContentTag() {
        return contentTag;
    }

    public void setContentTag(String contentTag) {
        this.contentTag = contentTag;
    }

    public void setSubscribe(boolean subscribe) {
        this.subscribe = subscribe;
    }

    public void setNew(boolean aNew) {
        isNew = aNew;
    }

    @Override
    public String toString() {
        return "AccountInfo{" +
                "token='" + token + '\'' +
                ", email='" + email + '\'' +
                ", name='" + name + '\'' +
                ", clientId='" + clientId + '\'' +
                ", contentTag='" + contentTag + '\'' +
                ", subscribe=" + subscribe +
                ", isNew=" + isNew +
                '}';
    }
}
