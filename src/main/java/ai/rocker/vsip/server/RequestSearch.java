/*
 * Search request: uuid, token and girl_no are stored as strings in params, and Server posts them
 * to the opsearch path.
 */
package ai.rocker.vsip.server;

public class RequestSearch extends MyRequest {

    public void setUuid(String value)
    {
        params.put("uuid", value);
    }

    public void setToken(String value)
    {
        params.put("token", value);
    }

    public void setGirlNo(String value)
    {
        params.put("girl_no", value);
    }

    @Override
    protected String getApiUrl() {
        return Server.SERVER_URL + "girl/opsearch";
    }

}
