/*
 * Fills checklist rows with name, SKU, formatted price and a check icon, reusing rows through a
 * ViewHolder kept in the view's tag. The currency and separator symbols given to the constructor
 * are used for the price in every row.
 */
package com.bravimex.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravimex.es.R;
import com.bravimex.helpers.Util;
import com.bravimex.model.Checklist;

import java.util.ArrayList;

public class ChecklistListAdapter extends ArrayAdapter<Checklist> {

	private LayoutInflater mInflater;
	/**
	 * Passed unchanged to Util.getFormattedPrice for each row.
	 */
	private String currency, thousandSeparatorSymbol, centSeparatorSymbol;

	public ChecklistListAdapter(Context context, int resource,
			String currency, String thousandSeparatorSymbol,
			String centSeparatorSymbol,
			ArrayList<Checklist> objects) {
		super(context, resource, objects);
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.currency = currency;
		this.thousandSeparatorSymbol = thousandSeparatorSymbol;
		this.centSeparatorSymbol = centSeparatorSymbol;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		ViewHolder holder;
		// Inflates the row and looks up its four child views only when no row is being reused.
		if (rowView == null) {
			rowView = mInflater.inflate(R.layout.checklist_list_item_layout,
					parent, false);
			holder = new ViewHolder();
			holder.txtName = (TextView) rowView
					.findViewById(R.id.txtCheckListName);
			holder.txtSku = (TextView) rowView
					.findViewById(R.id.txtCheckListSku);
			holder.txtPrice = (TextView) rowView
					.findViewById(R.id.txtCheckListPrice);
			holder.viewChk = (ImageView) rowView.findViewById(R.id.imgChecked);
			rowView.setTag(holder);
		} else {
			holder = (ViewHolder) rowView.getTag();
		}
		Checklist checklist = getItem(position);
		holder.txtName.setText(checklist.name);
		holder.txtSku.setText(checklist.sku);
		// getFormattedPrice takes the cent separator before the thousand separator, the reverse of
		// the constructor's parameter order.
		holder.txtPrice.setText(Util.getFormattedPrice(currency,
				centSeparatorSymbol, thousandSeparatorSymbol, checklist.price));
		// Both icons are set explicitly, so a reused row shows the current item's isChecked state
		// and not the previous one's.
		holder.viewChk
				.setImageResource(checklist.isChecked ? R.drawable.btn_check_on_holo_dark
						: R.drawable.btn_check_off_holo_dark);
		return rowView;
	}

	class ViewHolder {
		public TextView txtName, txtSku, txtPrice;
		public ImageView viewChk;
	}

}
