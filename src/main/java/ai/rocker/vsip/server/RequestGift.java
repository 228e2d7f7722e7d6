/*
 * Gift request: setters store uuid, token, account, password, phone, girl_no, point, message and
 * nick_name as strings in params, and Server posts them to the user gift path.
 */
package ai.rocker.vsip.server;

public class RequestGift extends MyRequest {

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

    public void setPhone(String value)
    {
        params.put("phone", value);
    }

    public void setGirlNo(String value)
    {
        params.put("girl_no", value);
    }

    /**
     * point is sent as the given string, so the caller does any number formatting; setting a key
     * again replaces its earlier value.
     */
    public void setPoint(String value)
    {
        params.put("point", value);
    }

    public void setMessage(String value)
    {
        params.put("message", value);
    }

    public void setNickName(String value)
    {
        params.put("nick_name", value);
    }

    @Override
    protected String getApiUrl() {
        return Server.SERVER_URL + "user/gift";
    }

}
