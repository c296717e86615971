package com.dralatix.conference.event.tracks;

import com.dralatix.quickstart.model.Track;

/**
 * A row of the tracks list: a track, or a heading row (such as the full schedule) that has a
 * title and no track.
 */
public class TrackRow {

	private final String mTitle;
	private final Track mTrack;

	public TrackRow(String title, Track track) {
		mTitle = title;
		mTrack = track;
	}

	public TrackRow(Track track) {
		this(track.getString("title"), track);
	}

	public Track getTrack() {
		return mTrack;
	}

	public String getTitle() {
		return mTitle;
	}
}
