/*
 * Compound view that inflates a two-text layout into itself and sets both texts in one call. Only
 * the attribute-taking constructors exist, so it is built from XML or with an AttributeSet.
 */
package fr.sybenex.bewellconnect.zbase.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import fr.sybenex.bewellconnect.R;

public class DoubleTextView extends LinearLayout {
    private TextView rightView;
    private TextView leftView;

    public DoubleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public DoubleTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        // Inflating with this as the root attaches the layout's children directly to this
        // LinearLayout before the two text views are looked up.
        LayoutInflater.from(getContext()).inflate(R.layout.double_spinner_view, this);
        rightView = findViewById(R.id.txt_right);
        leftView = findViewById(R.id.txt_left);
    }

    public void setText(String leftText, String rightText) {
        leftView.setText(leftText);
        rightView.setText(rightText);
    }
}
