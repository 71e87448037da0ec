/*
 * Mutable serializable holder for a uid, a pid and a deadline held as a long, exposed through
 * plain getters and setters.
 */
package fr.sybenex.bewellconnect.profile.data.holders;

import java.io.Serializable;

public class UidResponse implements Serializable {

    private String uid;
    private String pid;
    private long deadline;

    public UidResponse() {
    }

    public UidResponse(String uid, String pid, long deadline) {
        this.uid = uid;
        this.pid = pid;
        this.deadline = deadline;
    }

    public long getDeadline() {
        return deadline;
    }

    public String getPid() {
        return pid;
    }

    public String getUid() {
        return uid;
    }

    public void setDeadline(long deadline) {
        this.deadline = deadline;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    @Override
    public String toString() {
        // The deadline is printed in quotes like the two string fields, so a deadline of 0 appears
        // as deadline='0', and a null uid appears as uid='null'.
        return "UidResponse{" +
                "uid='" + uid + '\'' +
                ", pid='" + pid + '\'' +
                ", deadline='" + deadline + '\'' +
                '}';
    }
}
