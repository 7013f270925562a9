/*
 * Fills list rows for Blackboard items, showing each file name without its extension part and
 * styling the row by the item's selected flag. Rows are reused through a ViewHolder kept in the
 * view's tag, and both colours are resolved once in the constructor.
 */
package com.bravimex.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.bravimex.es.R;
import com.bravimex.fragments.BrowseBlackboardFragment;

import java.util.ArrayList;

public class BlackboardListAdapter extends ArrayAdapter<BrowseBlackboardFragment.Blackboard> {

	private LayoutInflater mInflater;
	private int colorSelected,colorNormal;
	public BlackboardListAdapter(Context context, int resource,
			ArrayList<BrowseBlackboardFragment.Blackboard> objects) {
		super(context, resource, objects);	
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		colorSelected=context.getResources().getColor(R.color.text_color_blue);
		colorNormal=context.getResources().getColor(R.color.white);
		
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		ViewHolder holder;
		// A null convertView means there is no row to reuse; otherwise the holder stored in its
		// tag already points to the name view.
		if (rowView == null) {
			rowView = mInflater.inflate(R.layout.blackboard_list_item_layout,
					parent, false);
			holder = new ViewHolder();
			holder.txtName = (TextView) rowView.findViewById(R.id.txtCheckListName);
			rowView.setTag(holder);
		} else {
			holder = (ViewHolder) rowView.getTag();
		}
		BrowseBlackboardFragment.Blackboard blackboard = getItem(position);
		// Shows the file name up to its first dot, so "plan.v2.pdf" displays as "plan"; a name
		// with no dot is shown whole.
		int dot = blackboard.fileName.indexOf(".");
		holder.txtName.setText(dot < 0 ? blackboard.fileName : blackboard.fileName.substring(0, dot));
		// Background and colour are set for both states, so a reused row never keeps the look of
		// the item it showed before.
		rowView.setBackgroundResource(blackboard.selected?R.drawable.btn_white_bg:R.drawable.btn_border_white);
		holder.txtName.setTextColor(blackboard.selected?colorSelected:colorNormal);
		return rowView;
	}

	class ViewHolder {
		public TextView txtName;
	}

}
