package au.com.ds.oakleaf.rest.cloud.events;

import au.com.ds.oakleaf.rest.events.GenericResult;

import b.a.a.d;

import java.util.Date;

/**
 * Account details from the server. subscribe and isNew have setters but no getters, so only
 * toString exposes them.
 */
public class AccountInfo extends GenericResult<AccountInfo.Code> {
    public enum Code {OK, ERROR}

    private String token;
    private String email;
    private String name;
    private String clientId;
    private String contentTag;
    private boolean subscribe;
    private boolean isNew;

    /**
     * code must exactly match an enum name or valueOf throws IllegalArgumentException, and time
     * must be a Long or the cast fails.
     */
    public AccountInfo(d json) {
        super(Code.valueOf(json.b("code").toString()), new Date((Long) json.b("time")));
        this.token = json.b("token").toString();
        this.email = json.b("email").toString();
        this.name = json.b("name").toString();
        this.clientId = json.b("clientId").toString();
        this.contentTag = json.b("contentTag").toString();
        subscribe = json.d().a("subscribe").e() ? false : json.j();
        isNew = json.d().a("isNew").e() ? false : json.j();
    }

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
