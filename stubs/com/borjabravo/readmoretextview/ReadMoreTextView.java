// Stand-in for ReadMoreTextView (com.borjabravo:readmoretextview, not served here): a TextView that
// shows the first characters of a long text followed by a "Read more" link that shows the rest.
package com.borjabravo.readmoretextview;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

public class ReadMoreTextView extends TextView {

    private static final int TRIM_LENGTH = 240;
    private static final String READ_MORE = "Read more";

    private CharSequence fullText;
    private BufferType bufferType;
    private boolean expanded;

    public ReadMoreTextView(Context context) {
        this(context, null);
    }

    public ReadMoreTextView(Context context, AttributeSet attrs) {
        // The library's XML attributes, such as trimLength and its link texts, are ignored here,
        // so 240 characters and "Read more" always apply.
        super(context, attrs);
        setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        fullText = text;
        bufferType = type;
        expanded = false;
        show();
    }

    private void show() {
        if (expanded || fullText == null || fullText.length() <= TRIM_LENGTH) {
            super.setText(fullText, bufferType);
            return;
        }
        SpannableStringBuilder trimmed = new SpannableStringBuilder(fullText, 0, TRIM_LENGTH).append("… ");
        int start = trimmed.length();
        trimmed.append(READ_MORE);
        trimmed.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                expanded = true;
                show();
            }
        }, start, trimmed.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        super.setText(trimmed, BufferType.SPANNABLE);
    }
}
