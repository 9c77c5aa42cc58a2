/*
 * Backs a list view with game rows, showing only each game's name. getView reuses a recycled row
 * or inflates the game row layout; setItems swaps in a new list and triggers a redraw through
 * notifyDataSetChanged.
 */
package com.ixtatra.detour.android.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixtatra.detour.android.R;
import com.ixtatra.detour.android.models.Game;

import java.util.ArrayList;

/**
 * Lists games as rows with their name.
 */
public class GameListAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<Game> items;

	public GameListAdapter(Context context, ArrayList<Game> items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public int getCount() {
		return this.items.size();
	}

	@Override
	public Game getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Position doubles as the id, so it changes whenever the list is reordered or replaced.
		return position;
	}

	public void setItems(ArrayList<Game> items) {
		this.items = items;
		this.notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View view = convertView;

		if (view == null) {
			LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflated with a null parent, so the row layout's root parameters are dropped.
			view = mInflater.inflate(R.layout.fragment_game_list_item, null);
		}

		TextView txtTitle = (TextView) view.findViewById(R.id.name);
		// Reads from the current list at redraw time, so a list passed to setItems shows on the
		// next getView.
		txtTitle.setText(items.get(position).getName());

		return view;
	}
}
