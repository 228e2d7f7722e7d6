/*
 * Password-change request: each setter stores one string under a fixed key in the inherited params
 * map, and Server posts them to the password update path.
 */
package ai.rocker.vsip.server;

public class RequestChangePassword extends MyRequest {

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

    /**
     * The current password stays under password and the replacement goes under new_password, so
     * both must be set.
     */
    public void setNewPassword(String value)
    {
        params.put("new_password", value);
    }

    @Override
    protected String getApiUrl() {
        return Server.SERVER_URL + "user/password/update";
    }

}
