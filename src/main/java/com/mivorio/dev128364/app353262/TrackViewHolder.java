/*
 * Per-row holder for child views, looked up once and kept as the row's tag.
 */
package com.mivorio.dev128364.app353262;

import android.widget.ImageView;
import android.widget.TextView;

final class TrackViewHolder {
	TextView title;
	TextView description;
	ImageView playMarker;
	TextView status;
	TextView date;
}
