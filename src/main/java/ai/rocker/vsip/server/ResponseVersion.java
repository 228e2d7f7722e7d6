/*
 * Version information with no result field; version, status, update and memo all arrive as strings
 * for the caller to interpret.
 */
package ai.rocker.vsip.server;

public class ResponseVersion {

    private String ver;
    private String status;
    private String update;
    private String memo;

    public String getVer() {
        return ver;
    }

    public String getStatus() {
        return status;
    }

    public String getUpdate() {
        return update;
    }

    public String getMemo() {
        return memo;
    }
}
