/*
 * Holds a raw response body as unparsed text, as Server.asyncPostWeb wraps it for delivery as an
 * event.
 */
package ai.rocker.vsip.server;

public class ResponsePay {

    private String mHtml;

    public ResponsePay(String body) {
        mHtml = body;
    }

    public String getmHtml() {
        return mHtml;
    }
}
