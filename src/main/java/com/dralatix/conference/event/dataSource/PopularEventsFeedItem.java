/*
 * Renders one popular-event card in the activity feed: title, time range, location with venue, and
 * a row of speaker photos that open speaker details when tapped. Speakers are loaded once in the
 * constructor. bindContents rebuilds the photo row from that list on each bind, capped by a count
 * chosen from the screen density. setCardDisplayTime turns the stored start and end times and the
 * event date into timestamps for the card's time label. onItemClick opens the event's detail
 * screen through the events component.
 */
package com.dralatix.conference.event.dataSource;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.dralatix.conference.activityFeed.FeedItem;
import com.dralatix.conference.activityFeed.dataSource.DataSourceFeedItemLink;
import com.dralatix.conference.events.QPEventsComponent;
import com.dralatix.maritz.ford2014.R;
import com.dralatix.qmactivity.QMCommon;
import com.dralatix.qmstylesheet.QMDefaultStyleSheet;
import com.dralatix.quickstart.configuration.QPComponent;
import com.dralatix.quickstart.configuration.QPSnapEvent;
import com.dralatix.quickstart.model.Event;
import com.dralatix.quickstart.model.Speaker;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.utility.DateTimeExtensions;
import com.dralatix.utility.TextUtility;

import java.util.ArrayList;

public class PopularEventsFeedItem extends FeedItem{
	protected TextView mTitleTextView;
	protected TextView mTimeTextView;
	protected TextView mLocationTextView;
	/**
	 * Stays null when the event has no speakers, which makes bindContents skip the photo row.
	 */
	private ArrayList<Speaker> speakerList;
	private Event event;
	protected LinearLayout myGallery;
	private ImageView mEventImage;

	public PopularEventsFeedItem(QPSnapEvent qpSnapEvent, Event event, boolean isTransparencyOn) {
		super(qpSnapEvent, isTransparencyOn);
		this.event = event;
		setPriority(calculatePriorityBasedOnDisplayTime());		
		Cursor speakersCursor = Speaker.getSpeakersByEventId(event.getString("eventId"));
		
		// With no speakers the cursor is closed at once and speakerList stays null.
		if (speakersCursor.getCount() > 0) {
			speakerList = Speaker.getSpeakers(speakersCursor);
		} else {
			speakersCursor.close();
		}
	}

	@Override
	protected void bindContents(View view) {

		mTitleTextView = (TextView) view.findViewById(R.id.eventRowTitle);
		mTimeTextView = (TextView) view.findViewById(R.id.eventRowScheduledTime);
		mLocationTextView = (TextView) view.findViewById(R.id.eventRowLocation);
		myGallery =(LinearLayout) view.findViewById(R.id.mygallery);

		String eventTitle = event.getString("title");
		TextUtility.setText(mTitleTextView, eventTitle);

		String startTime = DateTimeExtensions.formatTime(event.getString("startTime"));
		String endTime = DateTimeExtensions.formatTime(event.getString("endTime"));
		
		String date = DateTimeExtensions.formatDateString(event.getString("eventDate"), "EEEE MMMM d");
		String shortDate = DateTimeExtensions.formatDateString(event.getString("eventDate"), "EEE, MMM d, yyyy");

		TextUtility.setText(mTimeTextView, startTime + " - " + endTime);
		
		String location = Event.getEventLocationWithVenue(event);
		TextUtility.setText(mLocationTextView, location);	
		
		String myScheduleId = event.getString("myScheduleId");
		  
		 if(this.speakerList!=null){
	    	   
	    	// number of speaker photos shown depends on screen density
	    	int limitCounter;
	    	 // Medium, high and any unlisted density show 4 photos, extra-high shows 5 and
	    	 // extra-extra-high shows 6. For example, 7 speakers on an extra-high screen show only
	    	 // the first 5.
	    	 switch(view.getResources().getDisplayMetrics().densityDpi){
	
	    	    case DisplayMetrics.DENSITY_MEDIUM:
	    	    	limitCounter = 4;
	    	        break;
	
	    	    case DisplayMetrics.DENSITY_HIGH:
	    	    	limitCounter = 4;
	    	        break;	
	
	    	    case DisplayMetrics.DENSITY_XHIGH:
	    	    	limitCounter = 5;
	    	        break;
	
	    	    case DisplayMetrics.DENSITY_XXHIGH:
	    	    	limitCounter = 6;
	    	    	
	    	        break;
	
	    	    default:
	    	    	limitCounter = 4;
	    	        break;
	    	}
	    	   
		   // remove existing photos from view
		   myGallery.removeAllViews();
	    
		  View photo;
		  
		  // One AQuery instance serves every photo on the card.
		  AQuery aquery = new AQuery(view.getContext());

		  for(Speaker speaker : speakerList){
		 	  // The loop still visits every speaker but adds photos only while the counter is
		 	  // positive, so list order decides who is shown.
		 	  if(limitCounter > 0){
		 		  photo = insertPhoto(speaker, view, aquery);
		 		  myGallery.addView(photo);
		 		  limitCounter--;
		  	  	}
		    }
	    }	   
		
	}
	
	private View insertPhoto(final Speaker speaker, View view, AQuery aquery) {
		
		ImageView imageView = new ImageView(view.getContext());
		Context context = view.getContext();
		// Each photo is 53 by 64 dp with an 8 dp right margin, converted to pixels for the device;
		// at 2x density that is about 106 by 128 px with a 16 px gap.
		LinearLayout.LayoutParams speakerImagePramas = new LinearLayout.LayoutParams(ActivityUtility.convertDipToPxInt(context, 53), ActivityUtility.convertDipToPxInt(context, 64));
		speakerImagePramas.setMargins(0, 0, ActivityUtility.convertDipToPxInt(context, 8), 0);
		imageView.setLayoutParams(speakerImagePramas);
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
	    // The small image URL is loaded with AQuery memory and file caching on and no target
	    // width, and the default speaker drawable is the fallback.
	    aquery.id(imageView).image(speaker.getString("smallImageUrl"), true, true, 0, R.drawable.image_speaker_default);

		imageView.setOnClickListener(new  View.OnClickListener() {
	        public void onClick(View arg0) {
	               
	        	Bundle bundle = new Bundle();
	           	// The speaker's _id is read as a string and parsed to a long for the details
	           	// bundle.
	           	bundle.putLong("ID", Long.valueOf(speaker.getString("_id")));
	           	QMCommon.launchDetailsActivity(arg0.getContext(),bundle,"SpeakerDetails",Intent.FLAG_ACTIVITY_NEW_TASK);
	        	
	        }
	    });
		
		return imageView;
		}
	
	/**
	 * Styles the views captured by the latest bindContents, so it must run after binding; the
	 * colors depend on the transparency flag given at construction.
	 */
	protected void styleContents() {
		// style gets done here
		TextUtility.setTextStyle(mTitleTextView, QMDefaultStyleSheet.getCardTitleTextSize(), QMDefaultStyleSheet.getActivityFeedPrimaryColor(mIsTransparencyOn), QMDefaultStyleSheet.getSansSerifLightTypeface());
		TextUtility.setTextStyle(mTimeTextView, QMDefaultStyleSheet.getCardSecondaryTextSize(), QMDefaultStyleSheet.getActivityFeedSecondaryColor(mIsTransparencyOn), QMDefaultStyleSheet.getSansSerifLightTypeface());
		TextUtility.setTextStyle(mLocationTextView, QMDefaultStyleSheet.getCardSecondaryTextSize(), QMDefaultStyleSheet.getActivityFeedSecondaryColor(mIsTransparencyOn), QMDefaultStyleSheet.getSansSerifLightTypeface());
	}

	@Override
	protected void showCurrentView(View view) {
		LinearLayout popEventLayout = ((LinearLayout) view.findViewById(R.id.cardItemPopEvents));
		TextUtility.setViewVisibility(popEventLayout, View.VISIBLE);
	}
	

	@Override
	protected String getTimeDisplayValue() {
		return event.getString("startTime");
	}
	
	@Override
	protected String getDateDisplayValue() {
		return event.getString("eventDate");
	}
	
	@Override
	public void setCardDisplayTime(View view, String timeValue, String dateValue) {
		
		// Only the start time comes from the parameters; the end time is always read from the
		// event and paired with the event's own date.
		long unixTimeStartTime = DateTimeExtensions.convertToUnixTimestamp(timeValue, dateValue, "H:mm:ss");
		long unixTimeEndTime = DateTimeExtensions.convertToUnixTimestamp(event.getString("endTime"),event.getString("eventDate"), "H:mm:ss");
		
		String displayTime = DateTimeExtensions.showDelayedTimeFromDateTimeForPopularEvents(unixTimeStartTime, unixTimeEndTime,"MMM d" );

		TextView cardDisplayTime = ((TextView) view.findViewById(R.id.cardDisplayTime));
		TextUtility.setText(cardDisplayTime, displayTime);

		TextUtility.setTextColor(cardDisplayTime, QMDefaultStyleSheet.getActivityFeedSecondaryColor(mIsTransparencyOn));
		TextUtility.setTextSize(cardDisplayTime, QMDefaultStyleSheet.getDefaultTextSize());
		// Size, color and a normal typeface are set on every call, overriding whatever the layout
		// defined for this label.
		cardDisplayTime.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
	}
	
	@Override
	public DataSourceFeedItemLink.ComponentType getComponentType() {
		return DataSourceFeedItemLink.ComponentType.Events;
	}

	@Override
	public void onItemClick(Context context) {

		// The events component is looked up by name from the snap event, and the detail intent it
		// builds gets the event's _id under the ID key.
		QPComponent qpEventsComponent = mQPSnapEvent.getQPComponentsByName().get(QPEventsComponent.getComponentName());
		
		Bundle bundle = new Bundle();
		bundle.putLong("ID", event.getLong("_id"));
		Intent intent = qpEventsComponent.getDetailIntent(context, null);
		intent.putExtras(bundle);
		context.startActivity(intent);
	}

	@Override
	public void cleanupFeedItem() {
		// The null checks let cleanup run on an item with no speakers, since speakerList is filled
		// only when the event had any.
		if(event != null)event.invalidate();
		if(speakerList != null)
			for(Speaker s : speakerList)
				s.invalidate();
	}
}
