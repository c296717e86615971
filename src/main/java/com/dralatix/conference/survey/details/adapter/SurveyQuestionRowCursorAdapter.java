/*
 * Binds each survey question row from a cursor into a title, a subtitle and an arrow image, then
 * styles the title and subtitle. bindView runs bindContents before styleContents. The two methods
 * share the three view fields, which always hold the views of the row bound last. In poll mode a
 * row's look depends on whether the session marks the question completed and, if so, on the stored
 * poll state for the current attendee. When selectedSurveyAnswers is set, the subtitle is then
 * overwritten with the chosen answers for the row at the cursor's position.
 */
package com.dralatix.conference.survey.details.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralatix.adapter.QMCursorAdapter;
import com.dralatix.conference.user.QPUserManagerClassic;
import com.dralatix.maritz.ford2014.R;
import com.dralatix.quickstart.model.CompletedPoll;
import com.dralatix.quickstart.model.SurveyAnswer;
import com.dralatix.quickstart.model.SurveyQuestion;
import com.dralatix.quickstart.model.SurveySession;
import com.dralatix.utility.TextUtility;

import java.util.ArrayList;

public class SurveyQuestionRowCursorAdapter extends QMCursorAdapter{
	
	protected ImageView qRowArrowImageView;
    protected TextView qTitleTextView;
    protected TextView qSubtitleTextView;
    /**
     * One answer list per row, indexed by cursor position, so it must have an entry for every
     * position the cursor can reach. A null entry clears the subtitle, and a null array leaves the
     * subtitle as the poll branch set it.
     */
    public ArrayList<SurveyAnswer>[] selectedSurveyAnswers;

    private boolean surveyIsPoll = false;

    private SurveySession mSurveySession;

	
	public SurveyQuestionRowCursorAdapter(Context context, Cursor c, int layout, SurveySession surveyTemplateEventLink) {
		super(context, c, layout, true);	
		this.mSurveySession = surveyTemplateEventLink;
	}
	
	@Override
    public void bindView(View view, Context context, Cursor cursor) {
        // Order matters: styleContents works on the view fields that bindContents has just pointed
        // at this row's views.
        bindContents(view, context, cursor);
        styleContents();
    }
	
	public void refresh() {
	        if (surveyIsPoll) {
	        }
	        notifyDataSetChanged();

	    }


	public boolean isSurveyIsPoll() {
		return surveyIsPoll;
	}

	public void setSurveyIsPoll(boolean surveyIsPoll) {
		this.surveyIsPoll = surveyIsPoll;
	}
	
	@Override
	public boolean isEnabled(int index)
    {
		Cursor cursor = getCursor();
		// Moves the shared cursor to the requested row but reports every row as enabled, so
		// completed poll questions are only greyed out in bindContents.
		cursor.moveToPosition(index);
		return true;
    }
	
	/**
	 * Reads the question's surveyQuestionId column and reports the row enabled when the session
	 * does not list that id as completed. The cursor must already sit on the row.
	 */
	private boolean isEnabled(Cursor cursor){
		SurveyQuestion currentQuestion = new SurveyQuestion(cursor);
		String sessionId = currentQuestion.getString("surveyQuestionId");	
		boolean isCompleted = mSurveySession.isCompleted(sessionId);
		
		return !isCompleted;
		
	}

	@Override
	protected void bindContents(View view, Context context, Cursor cursor) {
		SurveyQuestion qSurveyQuestion = new SurveyQuestion(cursor);
		
		this.qTitleTextView =  ((TextView) view.findViewById(R.id.listSubtitleRowTitle));
		this.qSubtitleTextView =  ((TextView) view.findViewById(R.id.listSubtitleRowSubtitle));
		this.qRowArrowImageView = (ImageView) view.findViewById(R.id.rowArrow);
		
		String sSubtitle = null;
		if (surveyIsPoll) {
			if(isEnabled(cursor)){
            	TextUtility.setText(qSubtitleTextView, " ");
        		view.setBackgroundResource(R.drawable.list_transparent_row_selector);
        		TextUtility.setViewVisibility(qRowArrowImageView, View.GONE);
             }else {
            	// The completed state is looked up by session object id, question object id and
            	// the current attendee id. A pending state shows the pending image beside the
            	// subtitle and any other state hides the arrow; both show the completed text on a
            	// light grey background.
            	SurveySession.SURVEY_STATE questionState = CompletedPoll.getCompletedPollStateWithSurveyTemplateEventLinkId(mSurveySession.getObjectId(), qSurveyQuestion.getObjectId(), QPUserManagerClassic.sharedUserManager().getUserAttendeeId());
            	if(SurveySession.SURVEY_STATE.pending.equals(questionState)) {
            		TextUtility.setViewVisibility(qRowArrowImageView, View.VISIBLE);
            		qRowArrowImageView.setImageResource(R.drawable.image_pending);
                    sSubtitle = context.getResources().getString(R.string.Survey_pollQuestionCompleted);
                    TextUtility.setText(qSubtitleTextView, sSubtitle);
            	} else {
            		TextUtility.setViewVisibility(qRowArrowImageView, View.GONE);
                	sSubtitle = context.getResources().getString(R.string.Survey_pollQuestionCompleted);
                    TextUtility.setText(qSubtitleTextView, sSubtitle);
            	}
            	
            	//greyed out	
            	view.setBackgroundColor(Color.LTGRAY);
            }
        } 
        
			
		TextUtility.setText(qTitleTextView, qSurveyQuestion.getString("question"));
			String type = qSurveyQuestion.getString("type");
			
			int position = cursor.getPosition();
			
            if (selectedSurveyAnswers != null) {
				qSubtitleTextView.setVisibility(View.VISIBLE);
                ArrayList<SurveyAnswer> aBucket = selectedSurveyAnswers[position];
                if (aBucket == null) {
                	qSubtitleTextView.setText("");
                } else {
	                // Check boxes list every selected title, one per line: answers A (selected), B
	                // (not selected) and C (selected) give A and C on two lines. Null answers are
	                // skipped, and no selection gives an empty subtitle.
	                if(type.equals(SurveyQuestion.SURVEY_QUESTION_TYPE.CHECK_BOXES.toString())) {
	                	String tempSelection = "";
	                	for (int i = 0 ; i < aBucket.size(); i++) {
	                		SurveyAnswer anAnswer = aBucket.get(i);
	                    	if (anAnswer != null) {
	                    		if(anAnswer.selected){
	                    			if(tempSelection.equals("")) {
	                    				tempSelection = anAnswer.getString("title");
	                    			} else {
	                    				tempSelection = tempSelection + "\n" + anAnswer.getString("title");
	                    			}
	                    		}
	                    		
	                    	}
	                    }
	                	qSubtitleTextView.setText(tempSelection);
	                	
	                } else {
	                	// radio button
	                	if(type.equals(SurveyQuestion.SURVEY_QUESTION_TYPE.RADIO_BUTTONS.toString())) {
	                		// Radio buttons show the first selected title and return at once. Each
	                		// unselected answer before it clears the subtitle, so with none
	                		// selected it ends empty, while an empty list leaves the subtitle's
	                		// previous text.
	                		for (int i = 0 ; i < aBucket.size(); i++) {
			                	SurveyAnswer anAnswer = aBucket.get(i);
			                    if (anAnswer != null) {
			                        if (anAnswer.selected) {
			                            qSubtitleTextView.setText(anAnswer.getString("title"));
			                            return;
			                        } else {
			                            qSubtitleTextView.setText("");
			                        }
		                        }
			                    
	                        }
	                	} else {
	                		 // Other types show the first answer's free-text response. An empty
	                		 // bucket throws, the stack trace is printed and the subtitle is
	                		 // cleared.
	                		 try {
		                         SurveyAnswer anAnswer = aBucket.get(0);
		                         qSubtitleTextView.setText(anAnswer.response);
		                    } catch (Exception e) {
		                    	e.printStackTrace();
		                    	qSubtitleTextView.setText("");
		                    }
	                	}
	                }
                }
		} 
           
	}

	@Override
	protected void styleContents() {
		 // Applies the primary style to the title and the secondary style to the subtitle of the
		 // row just bound.
		 TextUtility.setTextStylePrimary(qTitleTextView);
	     TextUtility.setTextStyleSecondary(qSubtitleTextView);
		
	}
}
