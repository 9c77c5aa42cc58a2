/*
 * Backs a list view with clue rows: getView reuses the recycled row when the list offers one,
 * otherwise inflates the clue row layout, then writes the clue's name and points into it. setItems
 * replaces the list reference and calls notifyDataSetChanged so the list view asks for its rows
 * again.
 */
package com.ixtatra.detour.android.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixtatra.detour.android.R;
import com.ixtatra.detour.android.models.Clue;

import java.util.ArrayList;

/**
 * Lists clues as rows with their name and points.
 */
public class ClueListAdapter extends BaseAdapter {

	private Context context;
	/**
	 * The caller's list itself, not a copy, so count, items and rows always follow whatever that
	 * list holds.
	 */
	private ArrayList<Clue> items;

	public ClueListAdapter(Context context, ArrayList<Clue> items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public int getCount() {
		return this.items.size();
	}

	@Override
	public Clue getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids are only stable while the list order stays the same.
		return position;
	}

	public void setItems(ArrayList<Clue> items) {
		this.items = items;
		this.notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View view = convertView;

		if (view == null) {
			LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflated without a parent, so the layout's own root layout parameters are not
			// applied here.
			view = mInflater.inflate(R.layout.fragment_clue_list_item, null);
		}

		Clue clue = items.get(position);

		TextView txtTitle = (TextView) view.findViewById(R.id.name);
		TextView points = (TextView) view.findViewById(R.id.points);

		txtTitle.setText(clue.getName());
		// Appending "" turns the int into text; passing the int to setText would instead be read
		// as a string resource id.
		points.setText(clue.getPoints() + "");

		return view;
	}
}
