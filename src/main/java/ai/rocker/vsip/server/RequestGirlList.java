/*
 * List request: setType stores the list kind under type alongside uuid and token, and Server posts
 * them to the oplist path.
 */
package ai.rocker.vsip.server;

public class RequestGirlList extends MyRequest {

    public void setUuid(String value)
    {
        params.put("uuid", value);
    }

    public void setToken(String value)
    {
        params.put("token", value);
    }

    public void setType(String value)
    {
        params.put("type", value);
    }

    @Override
    protected String getApiUrl() {
        return Server.SERVER_URL + "/girl/oplist";
    }

}
