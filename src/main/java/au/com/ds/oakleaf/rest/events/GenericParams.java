package au.com.ds.oakleaf.rest.events;

import java.util.Date;

/**
 * Base of the request parameters: the time of the request, now unless set.
 */
public class GenericParams {
    private Date time = new Date();

    public Date getTime() {
        return time;
    }

    public void setTime(Date time) {
        this.time = time;
    }
}
