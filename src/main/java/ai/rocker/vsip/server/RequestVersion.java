/*
 * Version request: uuid, token and the client ver are stored as strings in params, and Server
 * posts them to the version lookup path.
 */
package ai.rocker.vsip.server;

public class RequestVersion extends MyRequest {

    public void setUuid(String value)
    {
        params.put("uuid", value);
    }

    public void setToken(String value)
    {
        params.put("token", value);
    }

    public void setVer(String value)
    {
        params.put("ver", value);
    }

    @Override
    protected String getApiUrl() {
        return Server.SERVER_URL + "/ver/getdata";
    }

}
