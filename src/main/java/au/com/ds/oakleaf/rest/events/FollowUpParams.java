package au.com.ds.oakleaf.rest.events;

/**
 * Parameters of a follow-up policy call, which sends back the policy token.
 */
public class FollowUpParams extends GenericParams {
    private String token;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
