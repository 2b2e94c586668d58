/*
 * Fills a list from R.array.activity_000_titles with the home_row layout, and for each row shown
 * asks one ThumbnailLoader to load that position's icon into the row's ImageView. The loader lives
 * as long as the activity and is told to recycle its icons in onDestroy. Clicks go by fixed row
 * index to the podcast, contact and market screens, so the order of the titles array must match
 * the switch below.
 */
package com.mivorio.dev128364.app353262;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockListActivity;

/**
 * Home screen: lists the app's entries with their icons from R.array.activity_000_icons, loaded
 * through ThumbnailLoader. Tapping an entry opens it.
 */
public class HomeActivity extends SherlockListActivity {

    private ThumbnailLoader thumbnailLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        thumbnailLoader = new ThumbnailLoader(new LruDrawableCache(this), this);
        setListAdapter(new ArrayAdapter<String>(this, R.layout.home_row, R.id.title,
                getResources().getStringArray(R.array.activity_000_titles)) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                final View row = super.getView(position, convertView, parent);
                final ImageView icon = (ImageView) row.findViewById(R.id.icon);
                // Rows are recycled through convertView, so one ImageView can serve several
                // positions in turn; the tag and the target both carry the position this view now
                // shows.
                icon.setTag(Integer.valueOf(position));
                thumbnailLoader.load(position, new ImageViewTarget(icon, position));
                return row;
            }
        });
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // Only positions 0 to 5 do anything; any other row is ignored.
        switch (position) {
            case 0:
                startActivity(new Intent(this, Podcast8299.class));
                break;
            case 1:
                startActivity(new Intent(this, Podcast8300.class));
                break;
            case 2:
                startActivity(new Intent(this, Podcast8301.class));
                break;
            case 3:
                startActivity(new Intent(this, Contact15556.class));
                break;
            case 4:
                new Market24668().runIntent(this);
                break;
            case 5:
                new Market24669().runIntent(this);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        thumbnailLoader.recycleIcons();
        super.onDestroy();
    }
}
