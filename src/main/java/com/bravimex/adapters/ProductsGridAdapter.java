/*
 * Fills grid cells with a product name and a thumbnail loaded through AQuery, reusing cells
 * through a ViewHolder kept in the view's tag.
 */
package com.bravimex.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravimex.es.R;
import com.bravimex.helpers.Constants;
import com.bravimex.model.Product;
import com.androidquery.AQuery;

import java.util.ArrayList;

public class ProductsGridAdapter extends ArrayAdapter<Product> {

	private LayoutInflater mInflater;
	private AQuery listAq;

	public ProductsGridAdapter(Context context, int resource,
			ArrayList<Product> objects) {
		super(context, resource, objects);
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		listAq = new AQuery(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		ViewHolder holder;
		if (rowView == null) {
			rowView = mInflater.inflate(R.layout.goldmine_package_product_layout, parent, false);
			holder = new ViewHolder();
			holder.txtName = (TextView) rowView.findViewById(R.id.txtProductName);
			holder.imgProduct = (ImageView) rowView.findViewById(R.id.imgProduct);
			rowView.setTag(holder);
		} else {
			holder = (ViewHolder) rowView.getTag();
		}
		Product product = getItem(position);
		holder.txtName.setText(product.name);
		// recycle points the shared AQuery at this row, so the image request targets this row's
		// view.
		AQuery aq = listAq.recycle(rowView);
		// The thumbnail path is appended to the files base URL, so "p1.jpg" becomes FILES_BASE_URL
		// followed by "p1.jpg".
		String imageUrl=Constants.FILES_BASE_URL+product.thumbnail;
		Log.i("imageUrl", imageUrl);
		// The two true flags turn on AQuery's memory and file caches, so a cell scrolled back into
		// view reloads from cache when the image is there.
		aq.id(holder.imgProduct).image(imageUrl, true, true);
		return rowView;
	}

	class ViewHolder {
		public TextView txtName;
		public ImageView imgProduct;
	}

}
