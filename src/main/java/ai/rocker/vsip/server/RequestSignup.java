/*
 * Collects the sign-up form fields under the keys the server reads and posts them to the server's
 * user/signup endpoint.
 */
package ai.rocker.vsip.server;

public class RequestSignup extends MyRequest {

    public void setUuid(String value)
    {
        params.put("uuid", value);
    }

    public void setToken(String value)
    {
        params.put("token", value);
    }

    public void setAccount(String value)
    {
        params.put("account", value);
    }

    public void setPassword(String value)
    {
        params.put("password", value);
    }

    public void setSerialNo(String value)
    {
        params.put("serial_no", value);
    }

    public void setPhone(String value)
    {
        params.put("phone", value);
    }


    @Override
    protected String getApiUrl() {
        // Relative to Server.SERVER_URL, so the endpoint moves with the base URL.
        return Server.SERVER_URL + "user/signup";
    }

}
