/*
 * Backs a ListView with a list of teams, drawing each row as a rank-prefixed team name and its
 * point total. The rank comes only from the row's position, so the caller must hand in a list that
 * is already in leaderboard order. setItems replaces the list reference and asks the ListView to
 * redraw. getView reuses a recycled row when the ListView supplies one and inflates a new row
 * otherwise.
 */
package com.ixtatra.detour.android.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtatra.detour.android.R;
import com.ixtatra.detour.android.models.Team;

import java.util.ArrayList;

public class LeaderboardAdapter extends BaseAdapter {
	
	private Context context;
	private ArrayList<Team> items;
	private Team currentTeam;

	public LeaderboardAdapter(Context context, ArrayList<Team> items, Team currentTeam) {
		this.context = context;
		this.items = items;
		this.currentTeam = currentTeam;
	}
	
	@Override
	public int getCount() {
		// items must be non-null here, since the size is read straight from the list.
		return this.items.size();
	}

	@Override
	public Team getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is only the position, so ids do not follow a team when setItems brings in a
		// reordered list.
		return position;
	}

	public void setItems(ArrayList<Team> items) {
		this.items = items;
		// This makes the attached ListView call getCount and getView again, so the new list shows
		// without rebuilding the adapter.
		this.notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		 
        View view = convertView;
 
        // A recycled row already holds this layout, so only a missing row needs inflating.
        if (view == null) {
            LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = mInflater.inflate(R.layout.fragment_team_list_item, null);
        }
 
        Team team = items.get(position);
 
        ImageView imgIcon = (ImageView) view.findViewById(R.id.icon);
        TextView txtTitle = (TextView) view.findViewById(R.id.name);
        // The points are later set from the int plus an empty string, because TextView.setText
        // with a bare int would look the number up as a string resource.
        TextView points = (TextView) view.findViewById(R.id.points);
 
        imgIcon.setVisibility(View.GONE);
        // The int addition happens before the string join, so position 0 shows "1. " followed by
        // the name, not "01. ".
        txtTitle.setText(position + 1 + ". " + team.getName());
 
        //set points
        points.setText(team.getPoints() + "");

 
        return view;
	}
}
