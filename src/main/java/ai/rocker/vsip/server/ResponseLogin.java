/*
 * Plain bean shaped for Gson parsing in Server.asyncPost: field names must match the JSON keys
 * exactly, so a missing key leaves its field null.
 */
package ai.rocker.vsip.server;

public class ResponseLogin {

    private String result;
    /**
     * Named with underscores to match the JSON keys, since Gson maps keys to fields by name.
     */
    private String sip_account;
    private String sip_password;

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public String getSip_account() {
        return sip_account;
    }

    public void setSip_account(String sip_account) {
        this.sip_account = sip_account;
    }

    public String getSip_password() {
        return sip_password;
    }

    public void setSip_password(String sip_password) {
        this.sip_password = sip_password;
    }
}
