/*
 * Shows a rounded dialog with a title, one radio button per item string and a Cancel/OK row, and
 * reports the checked choice through OnItemSelectedListener. newInstance stores the items, the
 * preselected index and the title as fragment arguments. onCreateFinished reads them back, builds
 * the radio group and the button row inside lay_btn_container, and checks the preselected button.
 * Each button takes cancelListener or okListener when it is built, so setListeners must already
 * have assigned them, or that button gets no click handler.
 */
package fr.sybenex.bewellconnect.settings.dialogs;

import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.core.content.ContextCompat;

import com.dralerio.utils.DisplayUtils;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.util2.DisplayUtils2;
import fr.sybenex.bewellconnect.zbase.dialogs.BaseRoundDialog;

import java.util.ArrayList;
import java.util.List;

public class ChooseSettingsDialog extends BaseRoundDialog {

    private static final int MARGIN_16 = 16;
    private static final String OLD_SELECTION = "old_selection";
    private static final String PARAM_ITEMS_LIST = "PARAM_ITEMS_LIST";
    private static final String DIALOG_TITLE = "DIALOG_TITLE";

    /**
     * Filled in item order, so index i here and in items refers to the same choice; the OK handler
     * relies on that pairing.
     */
    List<RadioButton> radioButtons;
    private List<String> items;

    private int selectedIndex;
    private String title;

    private View.OnClickListener cancelListener;
    private View.OnClickListener okListener;
    /**
     * May stay null, in which case OK still closes the dialog but reports nothing.
     */
    private OnItemSelectedListener listener;

    public interface OnItemSelectedListener {
        void onItemSelected(String item, int position);
    }

    /**
     * The cast needs items to be an ArrayList at runtime, or it throws ClassCastException;
     * selectedIndex is boxed to Integer and read back with the matching cast.
     */
    public static ChooseSettingsDialog newInstance(List<String> items, int selectedIndex, String title) {
        ChooseSettingsDialog instance = new ChooseSettingsDialog();
        Bundle args = new Bundle();
        args.putSerializable(PARAM_ITEMS_LIST, (ArrayList) items);
        args.putSerializable(OLD_SELECTION, selectedIndex);
        args.putSerializable(DIALOG_TITLE, title);
        instance.setArguments(args);

        return instance;
    }

    /**
     * Each choice is full width, uses rb_choose_language as its check mark, and has 16dp between
     * the mark and the text plus a 16dp top margin that spaces the choices apart.
     */
    @Override
    protected RadioButton createRadioButton(String text) {
        RadioButton radioButton = new RadioButton(getActivity());
        radioButton.setText(text);
        radioButton.setButtonDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.rb_choose_language));
        radioButton.setPadding(DisplayUtils2.fromDpToPx(16), 0, 0, 0);
        RadioGroup.LayoutParams layoutParams = new RadioGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.setMargins(0, DisplayUtils2.fromDpToPx(16), 0, 0);
        radioButton.setLayoutParams(layoutParams);
        return radioButton;
    }

    /**
     * The cancel variant gets a stroked background with its text in bgColor, and the other gets a
     * filled background with white text; bgColor is read by getColor as a colour resource id.
     */
    protected Button createButton(String name, int bgColor, boolean isCancel, View.OnClickListener listener) {
        Button mButton = new Button(getActivity());
        mButton.setText(name);
        mButton.setOnClickListener(listener);
        mButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);

        int corners = DisplayUtils2.fromDpToPx(4);
        if (isCancel) {
            mButton.setBackground(BaseRoundDialog.createButtonDrawableWithStroke(corners, bgColor));
            mButton.setTextColor(getResources().getColor(bgColor));
        } else {
            mButton.setBackground(BaseRoundDialog.createButtonDrawable(corners, bgColor));
            mButton.setTextColor(getResources().getColor(R.color.white));
        }

        mButton.setMinWidth(DisplayUtils2.fromDpToPx(100));
        mButton.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);

        int margin = DisplayUtils.get().dpToPx(10);
        mButton.setPadding(0, margin, 0, margin);

        // Width 0 with weight 1 makes the two buttons split the row equally, and the 8dp right
        // margin on cancel plus 8dp left margin on OK leave a 16dp gap between them.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
        layoutParams.topMargin = DisplayUtils2.fromDpToPx(MARGIN_16);
        if (isCancel) {
            layoutParams.rightMargin = DisplayUtils2.fromDpToPx(8);
        } else {
            layoutParams.leftMargin = DisplayUtils2.fromDpToPx(8);
        }
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.bottomMargin = DisplayUtils2.fromDpToPx(MARGIN_16);
        mButton.setLayoutParams(layoutParams);

        mButton.setGravity(Gravity.CENTER);

        return mButton;
    }

    public void setSelectionListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreateFinished() {

        titleColorRes = R.color.profile_color;
        cornerRadius = DisplayUtils2.fromDpToPx(4);
        applyBackgrounds();

        if (getArguments() != null) {
            items = (ArrayList<String>) getArguments().getSerializable(PARAM_ITEMS_LIST);
            selectedIndex = (Integer) getArguments().getSerializable(OLD_SELECTION);
            title = (String) getArguments().getSerializable(DIALOG_TITLE);
        }

        views.getTextView(R.id.txt_title).setText(title);
        views.getTextView(R.id.txt_title).setAllCaps(false);
        // The group is added to lay_btn_container before the button row, so the choices sit above
        // the buttons.
        views.getTextView(R.id.txt_message).setVisibility(View.GONE);

        RadioGroup radioGroup = createRadioGroup();
        views.getViewGroup(R.id.lay_btn_container).addView(radioGroup);

        radioButtons = new ArrayList<>(items.size());

        // Adding each button to the RadioGroup makes the choices mutually exclusive.
        for (String item : items) {
            RadioButton rb = createRadioButton(item);
            radioGroup.addView(rb);
            radioButtons.add(rb);
        }

        // Skips preselection for an empty list; otherwise selectedIndex must be a valid index, so
        // three items allow 0 to 2.
        if (!radioButtons.isEmpty()) {
            radioButtons.get(selectedIndex).setChecked(true);
        }

        LinearLayout layout = new LinearLayout(getActivity());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        layout.setLayoutParams(layoutParams);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        views.getViewGroup(R.id.lay_btn_container).addView(layout);

        Button negativeButton = createButton(getString(R.string.general_cancel),
                R.color.profile_color, true, cancelListener);
        negativeButton.setAllCaps(false);

        Button positiveButton = createButton(getString(R.string.general_ok),
                R.color.profile_color, false, okListener);
        positiveButton.setAllCaps(false);

        ((ViewGroup.MarginLayoutParams) layout.getLayoutParams()).topMargin = DisplayUtils.get().dpToPx(MARGIN_16);
        // Cancel is added first, so it sits on the left and OK on the right.
        layout.addView(negativeButton);
        layout.addView(positiveButton);
    }

    @Override
    protected void setListeners() {

        cancelListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        };

        okListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With three items and the second one checked, the listener gets items.get(1) and
                // 1; the dialog is dismissed afterwards whether or not anything was reported.
                for (int i = 0; i < radioButtons.size(); i++) {
                    if (radioButtons.get(i).isChecked() && listener != null) {
                        listener.onItemSelected(items.get(i), i);
                    }
                }
                dismiss();
            }
        };

    }
}
