/*
 * Supplies rows for a list or grid view from a list of ListViewModel items. getCount reports the
 * list size, treating null as empty. For each position, getView inflates a new item_girl_gridview
 * layout and fills it with the avatar URL, number, name and status. It then colours the status
 * text by its value.
 */
package ai.rocker.vsip.ui;

import ai.rocker.vsip.R;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.loopj.android.image.SmartImageView;

import java.util.List;

public class GirlListAdapter extends BaseAdapter {

	private List<ListViewModel> items;
	private LayoutInflater inflater;

	View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

		}
	};

	public GirlListAdapter(Context context, List<ListViewModel> items) {
		this.items = items;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return items != null ? items.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ListViewModel item = items.get(position);

		// The convertView is never reused, so every call inflates a fresh row.
		View v = inflater.inflate(R.layout.item_girl_gridview, null);

		SmartImageView image = (SmartImageView) v.findViewById(R.id.grid_item_image);
		TextView no = (TextView) v.findViewById(R.id.grid_item_no);
		TextView name = (TextView) v.findViewById(R.id.grid_item_name);
		TextView status = (TextView) v.findViewById(R.id.grid_item_status);

		image.setImageUrl(item.getModelAvatar());
		no.setText("指定編號： " + item.getModelNo());
		name.setText(item.getModelName());
		status.setText(item.getModelStatus());

		// The colour follows the status string: "熱線中" is red, "待線中" is green, and any other value
		// is black at 0x75 alpha.
		if(status.getText().equals("熱線中")) {
			status.setTextColor(Color.parseColor("#FF0505"));
		} else if(status.getText().equals("待線中")) {
			status.setTextColor(Color.parseColor("#22D215"));
		} else {
			status.setTextColor(Color.parseColor("#75000000")); //透明度 # 颜色
		}

		return v;
	}
}
