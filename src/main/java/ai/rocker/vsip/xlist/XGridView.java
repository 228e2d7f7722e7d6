/*
 * A GridView that adds only the two-argument constructor used when it is inflated from layout XML.
 */
package ai.rocker.vsip.xlist;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class XGridView extends GridView {

	public XGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
