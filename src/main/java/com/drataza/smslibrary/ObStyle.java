package com.drataza.smslibrary;

import android.text.SpannableStringBuilder;
import android.widget.EditText;
import android.widget.TextView;

public class ObStyle {
	/**
	 * Sets text on a TextView, adding image spans according to st_eicon. Values 1 and 2 run only
	 * the emoji parser, with the given icon width and height. Value 3 runs the smiley parser first
	 * and then the emoji parser on its output. Value 0 or any other value sets the text unchanged.
	 */
	public static void setEiconTextView(TextView view, CharSequence text, 
            int st_eicon, int st_eicon_w, int st_eicon_h) {
        // Emoji_Icon style
        switch (st_eicon) {
            case 1:{
                // The parser's result is appended to an empty SpannableStringBuilder, so the view
                // receives a builder that carries the spans.
                SpannableStringBuilder buf = new SpannableStringBuilder("");
                buf.append(EmojiSmileyParser.getInstance().addSmileySpans(
                    text, st_eicon_w, st_eicon_h));
                view.setText(buf);
                break;
            }
            case 2:{
                SpannableStringBuilder buf = new SpannableStringBuilder("");
                buf.append(EmojiSmileyParser.getInstance().addSmileySpans(
                    text, st_eicon_w, st_eicon_h));
                view.setText(buf);
                break;
            }
            // smileys first, then emoji
            case 3:{
                SpannableStringBuilder buf = new SpannableStringBuilder("");
                // The emoji pass takes the smiley pass's output, not the raw text, so both kinds
                // of replacement reach the view.
                CharSequence mixText = SmileyParser.getInstance().addSmileySpans(text);
                buf.append(EmojiSmileyParser.getInstance().addSmileySpans(
                    mixText, st_eicon_w, st_eicon_h));
                view.setText(buf);
                break;
            }
            case 0:
            default:
                view.setText(text);
                break;
        }
    }
	/**
	 * EditText extends TextView, so an argument whose static type is EditText selects this
	 * overload; its behaviour matches the TextView version case for case.
	 */
	public static void setEiconTextView(EditText view, CharSequence text, 
            int st_eicon, int st_eicon_w, int st_eicon_h) {
        // Emoji_Icon style
        switch (st_eicon) {
            case 1:{
                SpannableStringBuilder buf = new SpannableStringBuilder("");
                buf.append(EmojiSmileyParser.getInstance().addSmileySpans(
                    text, st_eicon_w, st_eicon_h));
                view.setText(buf);
                break;
            }
            case 2:{
                SpannableStringBuilder buf = new SpannableStringBuilder("");
                buf.append(EmojiSmileyParser.getInstance().addSmileySpans(
                    text, st_eicon_w, st_eicon_h));
                view.setText(buf);
                break;
            }
            // smileys first, then emoji
            case 3:{
                SpannableStringBuilder buf = new SpannableStringBuilder("");
                CharSequence mixText = SmileyParser.getInstance().addSmileySpans(text);
                buf.append(EmojiSmileyParser.getInstance().addSmileySpans(
                    mixText, st_eicon_w, st_eicon_h));
                view.setText(buf);
                break;
            }
            case 0:
            default:
                view.setText(text);
                break;
        }
    } 
}
