package com.dralatix.conference.view.textview.viewbadger;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A small counter drawn over a corner of a target view. The target is moved into a frame that
 * also holds the badge, in the target's place in its parent. Positions: 1 top left, 2 top right,
 * 3 bottom left, 4 bottom right, 5 centre. The badge stays hidden until show() is called.
 */
public class BadgeView extends TextView {

	private final GradientDrawable mBackground = new GradientDrawable();

	public BadgeView(Context context, View target) {
		super(context);
		float density = getResources().getDisplayMetrics().density;
		int padding = (int) (5 * density);
		setPadding(padding, 0, padding, 0);
		setTextSize(12);
		setTextColor(Color.WHITE);
		setTypeface(Typeface.DEFAULT_BOLD);
		mBackground.setCornerRadius(8 * density);
		mBackground.setColor(Color.RED);
		setBackgroundDrawable(mBackground);
		setVisibility(View.GONE);
		attachTo(target);
		setBadgePosition(2);
	}

	private void attachTo(View target) {
		ViewGroup parent = (ViewGroup) target.getParent();
		FrameLayout container = new FrameLayout(getContext());
		if (parent != null) {
			int index = parent.indexOfChild(target);
			ViewGroup.LayoutParams params = target.getLayoutParams();
			parent.removeView(target);
			parent.addView(container, index, params);
		}
		container.addView(target, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		container.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	public void setBadgePosition(int position) {
		int gravity;
		switch (position) {
			case 1:
				gravity = Gravity.LEFT | Gravity.TOP;
				break;
			case 3:
				gravity = Gravity.LEFT | Gravity.BOTTOM;
				break;
			case 4:
				gravity = Gravity.RIGHT | Gravity.BOTTOM;
				break;
			case 5:
				gravity = Gravity.CENTER;
				break;
			default:
				gravity = Gravity.RIGHT | Gravity.TOP;
				break;
		}
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
		params.gravity = gravity;
		setLayoutParams(params);
	}

	public void setBadgeBackgroundColor(int color) {
		mBackground.setColor(color);
		invalidate();
	}

	public void show() {
		setVisibility(View.VISIBLE);
	}

	public void hide() {
		setVisibility(View.GONE);
	}
}
