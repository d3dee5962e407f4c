/*
 * Holds one log row's user, content, ip, record time and category id as plain fields with a getter
 * and setter each; nothing is checked or converted on the way in or out.
 */
package android.lamy.log;

/**
 * One row of the DHLogs provider, as LamyLogManager reads it.
 */
public class LamyLogBean {
    private String user;
    private String content;
    private String ip;
    /**
     * Kept as a String, so no date parsing or format is applied here.
     */
    private String record_time;
    /**
     * A plain int, so it stays 0 until set.
     */
    private int category_id;

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getRecord_time() {
        return record_time;
    }

    public void setRecord_time(String record_time) {
        this.record_time = record_time;
    }

    public int getCategory_id() {
        return category_id;
    }

    public void setCategory_id(int category_id) {
        this.category_id = category_id;
    }
}
