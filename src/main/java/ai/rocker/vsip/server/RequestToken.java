/*
 * Request carrying only a uuid, posted to the guest uuid path.
 */
package ai.rocker.vsip.server;

public class RequestToken extends MyRequest {

    public void setUuid(String value)
    {
        params.put("uuid", value);
    }

    @Override
    protected String getApiUrl() {
        return Server.SERVER_URL + "/guest/uuid";
    }

}
