/*
 * Fills list rows with prospect names, reusing the blackboard row layout and its single text view,
 * and styles each row by the prospect's isSelected flag. Each bound row is also written to the log
 * with its name, creation date and the user's email when a user is set.
 */
package com.bravimex.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.bravimex.es.R;
import com.bravimex.model.ProspectData;

import java.util.ArrayList;

public class ExistingProspectsListAdapter extends ArrayAdapter<ProspectData> {

	private LayoutInflater mInflater;
	private int colorSelected, colorNormal;

	public ExistingProspectsListAdapter(Context context, int resource,
			ArrayList<ProspectData> objects) {
		super(context, resource, objects);
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		colorSelected = context.getResources().getColor(R.color.text_color_blue);
		colorNormal = context.getResources().getColor(R.color.white);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		ViewHolder holder;
		if (rowView == null) {
			rowView = mInflater.inflate(R.layout.blackboard_list_item_layout,
					parent, false);
			holder = new ViewHolder();
			holder.txtName = (TextView) rowView
					.findViewById(R.id.txtCheckListName);
			rowView.setTag(holder);
		} else {
			holder = (ViewHolder) rowView.getTag();
		}
		ProspectData prospect = getItem(position);
		// The null check on user keeps the log line from reading mEmail of a missing user and
		// prints "null" instead.
		Log.i("prospectdata", prospect.name+", "+prospect.createdDate+(prospect.user==null?"null":"not null:"+prospect.user.mEmail));
		holder.txtName.setText(prospect.name);
		// Both states are set, so a reused row drops the previous prospect's look.
		rowView.setBackgroundResource(prospect.isSelected ? R.drawable.btn_white_bg
				: R.drawable.btn_border_white);
		holder.txtName.setTextColor(prospect.isSelected ? colorSelected
				: colorNormal);
		return rowView;
	}

	class ViewHolder {
		public TextView txtName;
	}

}
