/*
 * An image button that starts an outgoing call when tapped. The click handler reads the stored
 * account and password from LocalData and joins them with a separator. It hashes that string with
 * Server.getMD5 and passes the hash to the VsipManager singleton's newOutgoingCall.
 */
package ai.rocker.vsip.ui;

import ai.rocker.vsip.LocalData;
import ai.rocker.vsip.VsipManager;
import ai.rocker.vsip.server.Server;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

public class CallButton extends ImageView implements android.view.View.OnClickListener {

	private static final String TAG = "CallButton";
	private static final String DEFAULT_CALL_NO = "0105";

	public CallButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The button registers itself as its own listener, so declaring it in a layout XML is
		// enough to wire up the click.
		this.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		Log.d(TAG, "account: " + LocalData.getAccount(this.getContext()));
		// The call number is the MD5 of "account@@@@password"
		String md5 = Server.getMD5(LocalData.getAccount(this.getContext()) + "@@@@" + LocalData.getPassword(this.getContext()));
		Log.d(TAG, "md5 computed");
		VsipManager.getInstance().newOutgoingCall(md5);
	}
}
