/*
 * Log upload request: member_md5, ver, devices and the log text are stored as strings, with no
 * uuid or token, and posted to the log path.
 */
package ai.rocker.vsip.server;

public class RequestLog extends MyRequest {

    public void setMemberMd5(String value)
    {
        params.put("member_md5", value);
    }

    public void setVer(String value)
    {
        params.put("ver", value);
    }

    public void setDevices(String value)
    {
        params.put("devices", value);
    }

    public void setLog(String value)
    {
        params.put("log", value);
    }

    @Override
    protected String getApiUrl() {
        return Server.SERVER_URL + "/log";
    }

}
