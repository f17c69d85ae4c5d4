package au.com.ds.oakleaf.rest.events;

import java.util.Date;

/**
 * Base of the server replies: the reply code and the server time.
 */
public class GenericResult<C extends Enum<C>> {
    private C code;
    private Date time;

    public GenericResult() {
    }

    public GenericResult(C code, Date time) {
        this.code = code;
        this.time = time;
    }

    public C getCode() {
        return code;
    }

    public void setCode(C code) {
        this.code = code;
    }

    public Date getTime() {
        return time;
    }

    public void setTime(Date time) {
        this.time = time;
    }
}
