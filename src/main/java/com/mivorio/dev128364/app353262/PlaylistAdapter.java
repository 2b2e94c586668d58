/*
 * List adapter that renders one row per playlist item, showing title, duration and description, a
 * current-track marker, a relative date and a cache or resume status. Rows are inflated once from
 * the given layout and reused through a TrackViewHolder stored as the view's tag. setPlaylist and
 * setProgressStore swap the data source and call notifyDataSetChanged so visible rows are rebuilt.
 * A null playlist yields an empty list, and a null store yields a blank status.
 */
package com.mivorio.dev128364.app353262;

import android.content.Context;
import android.text.Html;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Date;

public final class PlaylistAdapter extends BaseAdapter {
	private boolean useHtml;

	private LayoutInflater inflater;
	private Playlist playlist;
	private AudioCacheStore progressStore;
	private final int layoutResId;

	/**
	 * @see android.widget.Adapter#hasStableIds()
	 */
	@Override
	public final boolean hasStableIds() {
		return true;
	}

	/**
	 * @see android.widget.Adapter#getViewTypeCount()
	 */
	@Override
	public final int getViewTypeCount() {
		return 1;
	}

	/**
	 * Constructor
	 * 
	 * @param context The current context.
	 * @param playlist The playlist whose items are shown.
	 * @param progressStore Source of cache state and saved positions.
	 * @param layoutResId Layout resource for a row.
	 */
	public PlaylistAdapter(Context context, Playlist playlist, AudioCacheStore progressStore, int layoutResId) {
		inflater = LayoutInflater.from(context);
		this.playlist = playlist;
		this.progressStore = progressStore;
		this.layoutResId = layoutResId;
	}

	/**
	 * Assign the playlist
	 * 
	 * @param playlist The playlist whose items are shown.
	 */
	public final void setPlaylist(Playlist playlist) {
		this.playlist = playlist;
		notifyDataSetChanged();
	}

	public final void setProgressStore(AudioCacheStore store) {
		this.progressStore = store;
		notifyDataSetChanged();
	}

	/**
	 * @see android.widget.ListAdapter#getCount()
	 */
	@Override
	public final int getCount() {
		// A null playlist counts as an empty list.
		return (this.playlist != null) ? this.playlist.size() : 0;
	}

	/**
	 * @see android.widget.ListAdapter#getItem(int)
	 */
	@Override
	public final Object getItem(int position) {
		return (this.playlist != null) ? this.playlist.getItem(position) : null;
	}

	/**
	 * @see android.widget.ListAdapter#getItemId(int)
	 */
	@Override
	public final long getItemId(int position) {
		return position;
	}

	/**
	 * @see android.widget.ListAdapter#getItemViewType(int)
	 */
	@Override
	public final int getItemViewType(int position) {
		return 0;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		TrackViewHolder holder = null;

		// Inflates a new row only when there is no recycled view, and looks each child up once.
		// Recycled rows take their holder back from the tag, which is why each branch below sets
		// its widget explicitly instead of relying on layout defaults.
		if (convertView == null) {
			convertView = this.inflater.inflate(this.layoutResId, parent, false);
			if (convertView != null) {
				holder = new TrackViewHolder();
				holder.title = (TextView) convertView.findViewById(R.id.title);
				holder.description = (TextView) convertView.findViewById(R.id.description);
				holder.playMarker = (ImageView) convertView.findViewById(R.id.play_marker);
				holder.status = (TextView) convertView.findViewById(R.id.status);
				holder.date = (TextView) convertView.findViewById(R.id.date);
				convertView.setTag(holder);
			}
		}
		else
		{
			holder = (TrackViewHolder) convertView.getTag();
		}
		
		// If inflation gave no view, there is no holder, and the null view is returned unchanged.
		if ((this.playlist != null) && (holder != null)) {
			final AudioItem item = this.playlist.getItem(position);
			if (item != null) {
				if (holder.title != null) {
					holder.title.setText(item.getTitle());
				}
				if (holder.description != null) {
					// Builds "duration - description", dropping the separator when either side is
					// empty: duration D and description X give "D - X", no duration gives "X", and
					// no description gives "D". The extra capacity of 3 covers the separator.
					final String length = (item.getDuration() > 0) ? TimeFormat.formatDuration(item.getDuration()) : "";
					// When useHtml is set, the description is parsed with Html.fromHtml and only
					// its plain text is kept; a null description becomes empty.
					final String description = (item.getDescription() != null) ? ((this.useHtml) ? Html.fromHtml(item.getDescription()).toString() : item.getDescription()) : "";
					StringBuilder formattedDescription = new StringBuilder(length.length() + description.length() + 3);
					formattedDescription.append(length);
					if (description.length() > 0)
					{
						if (length.length() > 0) formattedDescription.append(" - ");
						formattedDescription.append(description);
					}
					holder.description.setText(formattedDescription);
				}
				if (holder.playMarker != null) {
					// Marks only the playlist's current index: Stopped shows the current-track
					// image, Paused the paused image, and any other state the playing image. Other
					// rows use INVISIBLE rather than GONE, so the row keeps its layout.
					if (this.playlist.isCurrentIndex(position)) {
						if (this.playlist.getState() == PlayerState.Stopped) holder.playMarker.setImageResource(R.drawable.indicator_current_track);
						else if (this.playlist.getState() == PlayerState.Paused) holder.playMarker.setImageResource(R.drawable.indicator_paused);
						else holder.playMarker.setImageResource(R.drawable.indicator_playing);
						holder.playMarker.setVisibility(View.VISIBLE);
					}
					else holder.playMarker.setVisibility(View.INVISIBLE);
				}
				// The raw date text is set first so the row always shows something. When that text
				// is non-empty and parses, it is replaced by a span relative to now, with
				// one-minute (60000 ms) resolution and abbreviated units.
				if (holder.date != null) holder.date.setText(item.getDate());
				if ((holder.date != null) && (item.getDate() != null) && (item.getDate().length() > 0)) {
					Date eventDate = DateParser.parse(item.getDate());
					Date curDate = new Date();
					if (eventDate != null) {
						CharSequence timeString = DateUtils.getRelativeTimeSpanString(eventDate.getTime(), curDate.getTime(), 60000, DateUtils.FORMAT_ABBREV_RELATIVE);
						holder.date.setText(timeString.toString());
					}
					else {
						holder.date.setText(item.getDate());
					}
				}
				
				if (holder.status != null && this.progressStore != null) {
					// Status rules: PAUSED or STOPPED with a saved position above 0 shows where
					// playback stopped, adding a percentage when the item has a positive duration.
					// PAUSED without a position shows the state label, and STOPPED without one
					// shows nothing. READY, ERROR and CANCELLED show nothing, and any other state
					// shows its label.
					final CacheStatus itemState = this.progressStore.getState(item.getUri());
					if (itemState == CacheStatus.PAUSED) {
						final Context c = holder.status.getContext();
						final int savedPosition = this.progressStore.getInt(item.getUri());
						// The position is divided by 1000 with integer division before being set
						// against the duration, so 90500 becomes 90.
						if (savedPosition > 0) {
							final int totalLength = item.getDuration();
							if (totalLength > 0)
								holder.status.setText(c.getString(R.string.paused_at_x_with_percent, TimeFormat.formatTime(savedPosition), TimeFormat.formatPercent(savedPosition/1000, totalLength)));
							else
								holder.status.setText(c.getString(R.string.paused_at_x, TimeFormat.formatTime(savedPosition)));
						}
						else {
							final String status = itemState.getLabel(c);
							holder.status.setText(status);
						}
					}
					else if (itemState == CacheStatus.STOPPED) {
						final Context c = holder.status.getContext();
						final int savedPosition = this.progressStore.getInt(item.getUri());
						if (savedPosition > 0) {
							final int totalLength = item.getDuration();
							if (totalLength > 0)
								holder.status.setText(c.getString(R.string.paused_at_x_with_percent, TimeFormat.formatTime(savedPosition), TimeFormat.formatPercent(savedPosition/1000, totalLength)));
							else
								holder.status.setText(c.getString(R.string.paused_at_x, TimeFormat.formatTime(savedPosition)));
						}
						else {
							holder.status.setText("");
						}
					}
					else {
						if (itemState != CacheStatus.READY && itemState != CacheStatus.ERROR && itemState != CacheStatus.CANCELLED) {
							final String status = itemState.getLabel(holder.status.getContext());
							holder.status.setText(status);
						}
						else {
							holder.status.setText("");
						}
					}
				}
				else if (holder.status != null) {
					holder.status.setText("");
				}
			}
			else {
				if (holder.title != null) {
					// A null item still gets a row, with an error title naming its position and an
					// empty description.
					holder.title.setText("Error: item " + position + " is null");
				}
				if (holder.description != null) {
					holder.description.setText("");
				}
			}
		}

		return convertView;
	}
}
