/*
 * Same scheme as the emoji parser but for multi-character smiley texts. The constructor reads the
 * text array from resources and pairs entry i with DEFAULT_SMILEY_RES_IDS[i] into a map and one
 * alternation pattern. addSmileySpans then puts a MyImageSpan built from only the context and the
 * id on every match. init must run before getInstance returns anything but null.
 */
package com.drataza.smslibrary;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Puts the picture of each smiley text, such as ":-)", over it in a text. The texts come from the
 * array default_smiley_texts, in the order of DEFAULT_SMILEY_RES_IDS.
 */
public class SmileyParser {
	private static SmileyParser sInstance;

	public static SmileyParser getInstance() {
		return sInstance;
	}

	public static void init(Context context) {
		sInstance = new SmileyParser(context);
	}

	public static final int[] DEFAULT_SMILEY_RES_IDS = {
		R.drawable.emo_im_happy, R.drawable.emo_im_sad, R.drawable.emo_im_winking,
		R.drawable.emo_im_tongue_sticking_out, R.drawable.emo_im_surprised, R.drawable.emo_im_kissing,
		R.drawable.emo_im_yelling, R.drawable.emo_im_cool, R.drawable.emo_im_money_mouth,
		R.drawable.emo_im_foot_in_mouth, R.drawable.emo_im_embarrassed, R.drawable.emo_im_angel,
		R.drawable.emo_im_undecided, R.drawable.emo_im_crying, R.drawable.emo_im_lips_are_sealed,
		R.drawable.emo_im_laughing, R.drawable.emo_im_wtf
	};

	private final Context mContext;
	private final Pattern mPattern;
	private final HashMap<String, Integer> mSmileyToRes;

	private SmileyParser(Context context) {
		mContext = context;
		String[] texts = context.getResources().getStringArray(R.array.default_smiley_texts);
		mSmileyToRes = new HashMap<String, Integer>();
		StringBuilder patternString = new StringBuilder();
		// The loop runs over the 17 ids, so the resource array needs at least 17 texts; any extra
		// texts are ignored.
		for (int i = 0; i < DEFAULT_SMILEY_RES_IDS.length; i++) {
			mSmileyToRes.put(texts[i], DEFAULT_SMILEY_RES_IDS[i]);
			if (i > 0) patternString.append('|');
			// Quoting matters here because texts such as ":-)" contain regex characters like ')'.
			// Where one text is a prefix of another, the one listed first wins at that spot.
			patternString.append(Pattern.quote(texts[i]));
		}
		mPattern = Pattern.compile(patternString.toString());
	}

	/** Each smiley text gets a span of its picture. */
	public CharSequence addSmileySpans(CharSequence text) {
		SpannableStringBuilder builder = new SpannableStringBuilder(text);
		Matcher matcher = mPattern.matcher(text);
		while (matcher.find()) {
			int resId = mSmileyToRes.get(matcher.group());
			builder.setSpan(new MyImageSpan(mContext, resId), matcher.start(), matcher.end(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return builder;
	}
}
