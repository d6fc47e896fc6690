/*
 * Represents an event-log message built from text, an event, or a multiplier. It is stamped with
 * the session's game time when a session exists and with wall-clock time otherwise. Jackson
 * serializes the annotated fields, while the getters are ignored for JSON. `attributedString`
 * renders the message: it adds a type icon, colours a positive money part green, and replaces
 * bracket markup with coloured, enlarged text.
 */
package com.zalmerio.zero2hero.engine.model;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;

import androidx.annotation.ColorInt;
import androidx.core.content.ContextCompat;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.zalmerio.zero2hero.R;
import com.zalmerio.zero2hero.engine.LifeEngine;
import com.zalmerio.zero2hero.engine.model.event.Event;
import com.zalmerio.zero2hero.engine.model.multiplier.Multiplier;
import com.zalmerio.zero2hero.engine.session.Session;
import com.zalmerio.zero2hero.manager.FormatHelper;
import com.zalmerio.zero2hero.util.ResourceHelper;

import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Message {
	/**
	 * The declaration order matters because `type` stores the ordinal. Reordering these constants
	 * would change how already-saved messages are read back.
	 */
	public enum MessageType {
		NONE,
		POSITIVE,
		NEGATIVE,
		NEUTRAL
	}

	@JsonProperty("text")
	private String text;

	@JsonProperty("moneyPart")
	private String moneyPart;

	/**
	 * This is the `MessageType` ordinal, read back through `MessageType.values()[type]`. A value
	 * outside 0 to 3 throws `ArrayIndexOutOfBoundsException` when rendering.
	 */
	@JsonProperty("type")
	private int type;

	@JsonProperty("timestamp")
	private Long timestamp;

	/**
	 * The defaults apply to the no-argument constructor and to the other constructors alike, since
	 * none of them set `duration` or `priority`.
	 */
	@JsonProperty("duration")
	private Long duration = 15L;

	@JsonProperty("priority")
	private int priority = 0;

	@JsonProperty("notificationBarOnly")
	private boolean notificationBarOnly;

	public Message() { }

    public Message(Context context, Event event) {
        Session session = LifeEngine.getSharedEngine(context).getSession();
        // When a session exists, `timestamp` uses game time so messages sort against game dates.
        // Without a session, it falls back to the device clock.
        timestamp = (session == null) ? System.currentTimeMillis() : session.getTime().getTimestamp();
        type = (event.getPositive() ? MessageType.POSITIVE : MessageType.NEGATIVE).ordinal();
        moneyPart = FormatHelper.money(event.getValue(context));

        String descriptionFormat = ResourceHelper.getLocalizedString(context, event.getDescriptionKey());
        // The localized description must contain one `%s`, which receives the formatted amount.
        // The same amount is stored in `moneyPart` for colouring later.
        text = String.format(descriptionFormat, moneyPart);
    }

    public Message(Context context, Multiplier multiplier) {
	    Session session = LifeEngine.getSharedEngine(context).getSession();
        timestamp = (session != null) ? session.getTime().getTimestamp() : new Date().getTime();
        type = MessageType.NONE.ordinal();
        // `intValue()` drops any fraction, so the multiplier shows as a whole number after "X".
        text = String.format("%s <ic_unhappiness> - X%d", multiplier.localizedDescription(context), multiplier.getValue(context).intValue());
    }

	public Message(Context context, String text) {
		this(context, text, MessageType.NONE);
	}

	public Message(Context context, String text, MessageType messageType) {
		this.text = text;
		type = messageType.ordinal();
        Session session = LifeEngine.getSharedEngine(context).getSession();
        if (session != null) {
            timestamp = session.getTime().getTimestamp();
        } else {
            timestamp = new Date().getTime();
        }
    }

    public Message(Context context, String text, String moneyPart) {
		this(context, text, moneyPart, MessageType.NONE);
	}

	public Message(Context context, String text, String moneyPart, MessageType messageType) {
		this(context, text, moneyPart, messageType, false);
	}

	public Message(Context context,
				   String text,
				   String moneyPart,
				   MessageType messageType,
				   boolean notificationBarOnly) {
		this.text = text;
		type = messageType.ordinal();
		this.moneyPart = moneyPart;
		Session session = LifeEngine.getSharedEngine(context).getSession();
		if (session != null) {
			timestamp = session.getTime().getTimestamp();
		} else {
			timestamp = new Date().getTime();
		}
		this.notificationBarOnly = notificationBarOnly;
	}

	public Integer month() {
		Date date = new Date(timestamp);
		CharSequence formattedDate = DateFormat.format("MM", date);
		// Formats with "MM" in the device time zone, so the result is 1 to 12. `timestamp` must be
		// non-null, because the no-argument constructor leaves it unset until JSON fills it.
		return Integer.parseInt(formattedDate.toString());
	}
	//====================================
	// region Display
	//====================================
	public SpannableStringBuilder attributedString(Context context) {
		return attributedString(context, -1);
	}

	public SpannableStringBuilder attributedString(Context context, int width) {
		return attributedString(context, width, 1.1F);
	}

	public SpannableStringBuilder attributedString(Context context, int width, float textSize) {
		String msg = text;
		// `NONE` matches no case, so its text gets no icon prefix.
		switch (MessageType.values()[type]) {
			case POSITIVE:
				msg = String.format("<ic_requirements_check> %s", msg);
				break;
			case NEGATIVE:
				msg = String.format("<ic_alert> %s", msg);
				break;
			case NEUTRAL:
				msg = String.format("<ic_requirements_neutral> %s", msg);
				break;
		}
		// Only a money part containing "+" is coloured, and only its first occurrence in the built
		// text, found by `indexOf`. If that text no longer contains the money string, the index is
		// -1 and no span is added.
		boolean hasMoneyPart = !TextUtils.isEmpty(moneyPart);
		SpannableStringBuilder spannableStringBuilder = ResourceHelper.formSpannableString(context, msg, width, textSize);
		if (hasMoneyPart) {
			if (moneyPart.contains("+")) {
				@ColorInt int green_positive_money = ContextCompat.getColor(context, R.color.light_green);
				int moneyIdx = spannableStringBuilder.toString().indexOf(moneyPart);
				if (moneyIdx >= 0) {
					ForegroundColorSpan spanForegroundColorSpanMoney = new ForegroundColorSpan(green_positive_money);
					spannableStringBuilder.setSpan(spanForegroundColorSpanMoney, moneyIdx, moneyIdx + moneyPart.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
				}
			}
		}

		// Each pass handles the first remaining match from the start of the builder. Replacing it
		// removes its brackets, so the number of matches shrinks and the loop ends once none are
		// left.
		while (true) {
			// Matches "[" followed by non-space characters, ">", at least one character that is
			// not "]", and a closing "]".
			Pattern regex = Pattern.compile("\\[\\S+>[^\\]]+\\]");
			Matcher regexMatcher = regex.matcher(spannableStringBuilder);
			if (regexMatcher.find()) {
				String matchedTextCurrent = spannableStringBuilder.toString().substring(regexMatcher.start(), regexMatcher.end());
				// The character after "[" picks the colour, and the text starts at index 3. For
				// example, "[+>+$100]" yields "+$100", coloured light green. Any other type
				// character gives white.
				Character typeChar = matchedTextCurrent.charAt(1);
				msg = matchedTextCurrent.substring(3, matchedTextCurrent.length() - 1);
				@ColorInt int color_white_text = ContextCompat.getColor(context, R.color.white);
				@ColorInt final int textColor = (typeChar.equals('!') || typeChar.equals('+')) ? ContextCompat.getColor(context, R.color.light_green) : color_white_text;
				// Это замена
				spannableStringBuilder.replace(regexMatcher.start(), regexMatcher.end(), msg);
				// А это покраска замены
				spannableStringBuilder.setSpan(new ForegroundColorSpan(textColor), regexMatcher.start(), regexMatcher.start() + msg.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
				// After the replacement, the match start is the position of the inserted text.
				// Both spans cover exactly that text: the colour span and a 1.1× size span.
				spannableStringBuilder.setSpan(new RelativeSizeSpan(1.1F), regexMatcher.start(), regexMatcher.start() + msg.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			} else {
				break;
			}
		}

		return spannableStringBuilder;
	}

	//====================================
	// region Accessors
	//====================================

    @JsonIgnore
    public Long getTimestamp() {
        return timestamp;
    }

	@JsonIgnore
	public Long getDuration() {
		return duration;
	}

	@JsonIgnore
	public void setDuration(Long duration) {
		this.duration = duration;
	}

	@JsonIgnore
	public int getPriority() {
		return priority;
	}

	@JsonIgnore
	public void setPriority(int priority) {
		this.priority = priority;
	}

	public boolean isNotificationBarOnly() {
		return notificationBarOnly;
	}

	// endregion
}
