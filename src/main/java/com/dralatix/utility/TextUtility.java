package com.dralatix.utility;

import android.content.Context;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.dralatix.qmstylesheet.QMDefaultStyleSheet;
import com.dralatix.quickstart.localization.L;

import java.security.SecureRandom;

/**
 * Null-safe helpers for text views, text and HTML.
 */
public class TextUtility {

	private static final String RANDOM_CHARACTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
	private static final int RANDOM_STRING_LENGTH = 32;

	/**
	 * Told when a clickable email, phone number or link made by this class is tapped, before the
	 * device opens it.
	 */
	public interface TextUtilsCallback {
		void emailClicked(String email);

		void phoneClicked(String phoneNumber);

		void urlClicked(String url);
	}

	public static boolean isEmpty(String text) {
		return text == null || text.length() == 0;
	}

	public static void setText(TextView textView, CharSequence text) {
		if (textView != null) {
			textView.setText(text == null ? "" : text);
		}
	}

	/**
	 * The localized text of key; the view keeps the text it has when there is none.
	 */
	public static void setLocalizedText(TextView textView, L key) {
		if (textView != null) {
			textView.setText(L.getString(key, textView.getText().toString()));
		}
	}

	public static void setHtmlTextInTextView(TextView textView, String html) {
		setText(textView, html == null ? "" : Html.fromHtml(html));
	}

	public static void setTextColor(TextView textView, int color) {
		if (textView != null) {
			textView.setTextColor(color);
		}
	}

	public static void setTextBackgroundColor(View view, int color) {
		if (view != null) {
			view.setBackgroundColor(color);
		}
	}

	/**
	 * @param size in sp
	 */
	public static void setTextSize(TextView textView, float size) {
		if (textView != null) {
			textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
		}
	}

	/**
	 * @param typefaceStyle Typeface.NORMAL, BOLD, ITALIC or BOLD_ITALIC
	 */
	public static void setTextStyle(TextView textView, float size, int color, int typefaceStyle) {
		if (textView != null) {
			setTextSize(textView, size);
			textView.setTextColor(color);
			textView.setTypeface(Typeface.create(textView.getTypeface(), typefaceStyle));
		}
	}

	public static void setTextStyle(TextView textView, float size, int color, Typeface typeface) {
		if (textView != null) {
			setTextSize(textView, size);
			textView.setTextColor(color);
			textView.setTypeface(typeface);
		}
	}

	/**
	 * A title: the primary colour, bold, two sizes over the default.
	 */
	public static void setTextStylePrimary(TextView textView) {
		setTextStyle(textView, QMDefaultStyleSheet.getDefaultTextSize() + 2, QMDefaultStyleSheet.getPrimaryColor(), Typeface.BOLD);
	}

	/**
	 * A subtitle: the secondary colour at the default size.
	 */
	public static void setTextStyleSecondary(TextView textView) {
		setTextStyle(textView, QMDefaultStyleSheet.getDefaultTextSize(), QMDefaultStyleSheet.getSecondaryColor(), Typeface.NORMAL);
	}

	public static void setViewVisibility(View view, int visibility) {
		if (view != null) {
			view.setVisibility(visibility);
		}
	}

	public static void setViewVisibility(int visibility, View... views) {
		for (View view : views) {
			setViewVisibility(view, visibility);
		}
	}

	public static void setTextVisibility(View view, int visibility) {
		setViewVisibility(view, visibility);
	}

	/**
	 * Puts the title in the header's text view (the header itself, or the first text view in it).
	 *
	 * @param typefaceStyle Typeface.NORMAL, BOLD, ITALIC or BOLD_ITALIC
	 * @param backgroundColor the header's background; 0 keeps the one it has
	 */
	public static void setSectionHeaderView(View sectionHeader, String title, int color, float textSize, int typefaceStyle, int backgroundColor) {
		TextView titleView = findTextView(sectionHeader);
		setText(titleView, title);
		setTextStyle(titleView, textSize, color, typefaceStyle);
		if (sectionHeader != null && backgroundColor != 0) {
			sectionHeader.setBackgroundColor(backgroundColor);
		}
	}

	public static void setLocalizedSectionHeaderView(View sectionHeader, L key, String defaultTitle, int color, float textSize, int typefaceStyle) {
		setSectionHeaderView(sectionHeader, L.getString(key, defaultTitle), color, textSize, typefaceStyle, 0);
	}

	/**
	 * Shows text in the colour; a tap tells the callback and opens url in the device browser.
	 */
	public static void setClickableTextViewToURL(TextView textView, String text, final String url, int color, final Context context, boolean underline, final TextUtilsCallback callback) {
		setClickableText(textView, text, color, underline, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (callback != null) {
					callback.urlClicked(url);
				}
				ActivityUtility.openInDeviceBrowser(context, url);
			}
		});
	}

	/**
	 * Shows text in the colour; a tap tells the callback and opens an email to the address.
	 */
	public static void setClickableEmailTextView(TextView textView, String text, final String email, int color, final Context context, boolean underline, final TextUtilsCallback callback) {
		setClickableText(textView, text, color, underline, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (callback != null) {
					callback.emailClicked(email);
				}
				ActivityUtility.showEmailComposer(context, email, "", "");
			}
		});
	}

	/**
	 * Shows text in the colour; a tap tells the callback and opens the dialer on the number, or,
	 * with sendTextMessage, a text message to it.
	 */
	public static void setClickablePhoneNumberTextView(TextView textView, String text, final String phoneNumber, int color, final Context context, boolean underline, final boolean sendTextMessage, final TextUtilsCallback callback) {
		setClickableText(textView, text, color, underline, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (callback != null) {
					callback.phoneClicked(phoneNumber);
				}
				ActivityUtility.dialNumber(context, Uri.parse((sendTextMessage ? "smsto:" : "tel:") + Uri.encode(phoneNumber)));
			}
		});
	}

	/**
	 * A whole HTML page holding the fragment, with its text in the colour ("#RRGGBB").
	 */
	public static String getHTMLStringContentForWebView(String html, String color) {
		return "<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">"
				+ "<style>body{font-family:sans-serif;color:" + (isEmpty(color) ? "#000000" : color) + ";word-wrap:break-word;}"
				+ "img{max-width:100%;height:auto;}</style></head><body>"
				+ (html == null ? "" : html) + "</body></html>";
	}

	/**
	 * @param wrapInPage true when html is a fragment to put in a page of the colour first
	 */
	public static void setTextInWebView(WebView webView, String html, String color, boolean wrapInPage) {
		if (webView != null) {
			String page = wrapInPage ? getHTMLStringContentForWebView(html, color) : html;
			webView.loadDataWithBaseURL(null, page == null ? "" : page, "text/html", "utf-8", null);
		}
	}

	public static String stripHTMLTagsFromText(String html) {
		return html == null ? "" : Html.fromHtml(html).toString().trim();
	}

	/**
	 * "true"/"yes"/"1" and "false"/"no"/"0", in any case; anything else gives defaultValue.
	 */
	public static boolean parseString(String value, boolean defaultValue) {
		if (value == null) {
			return defaultValue;
		}
		String text = value.trim().toLowerCase();
		if (text.equals("true") || text.equals("yes") || text.equals("1")) {
			return true;
		}
		if (text.equals("false") || text.equals("no") || text.equals("0")) {
			return false;
		}
		return defaultValue;
	}

	public static String capitalizeFirstLetter(String text) {
		if (TextUtils.isEmpty(text)) {
			return text;
		}
		return text.substring(0, 1).toUpperCase() + text.substring(1);
	}

	/**
	 * A random string of letters and digits from a secure source.
	 */
	public static String generateRandomString() {
		SecureRandom random = new SecureRandom();
		StringBuilder builder = new StringBuilder(RANDOM_STRING_LENGTH);
		for (int i = 0; i < RANDOM_STRING_LENGTH; i++) {
			builder.append(RANDOM_CHARACTERS.charAt(random.nextInt(RANDOM_CHARACTERS.length())));
		}
		return builder.toString();
	}

	/**
	 * Throws Resources.NotFoundException for an unknown id.
	 */
	public static String getTextFromResource(Context context, int resourceId) {
		return context.getResources().getString(resourceId);
	}

	public static void hideKeyboardFromTextView(TextView textView) {
		if (textView != null) {
			InputMethodManager manager = (InputMethodManager) textView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			if (manager != null) {
				manager.hideSoftInputFromWindow(textView.getWindowToken(), 0);
			}
		}
	}

	public static void showKeyboardFrom(Window window, View view) {
		if (view != null) {
			view.requestFocus();
		}
		if (window != null) {
			window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		}
	}

	private static void setClickableText(TextView textView, String text, int color, boolean underline, View.OnClickListener listener) {
		if (textView == null) {
			return;
		}
		SpannableString content = new SpannableString(text == null ? "" : text);
		if (underline) {
			content.setSpan(new UnderlineSpan(), 0, content.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		textView.setText(content);
		textView.setTextColor(color);
		textView.setOnClickListener(listener);
	}

	private static TextView findTextView(View view) {
		if (view instanceof TextView) {
			return (TextView) view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				TextView found = findTextView(group.getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
