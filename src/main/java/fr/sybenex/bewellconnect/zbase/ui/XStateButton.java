/*
 * A button that steps through a list of labelled states, one per click. The label array, set with
 * setStateString or setStatesString, fixes the state count and the shown text. A click advances
 * the state modulo that count, notifies the listener and shows the new label. A label array must
 * be set before any click or setState, because the count starts at 0 and the modulo would divide
 * by zero.
 */
package fr.sybenex.bewellconnect.zbase.ui;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

public class XStateButton extends Button implements View.OnClickListener {

    public interface StateChangedListener {
        void onStateChanged(int state);
    }

    /**
     * Current state index, from 0 to stateCount - 1 once labels are set.
     */
    private int state;
    private int stateCount;

    private String[] stateLabels;

    private StateChangedListener stateListener;

    public XStateButton(Context context) {
        super(context);

        init();
    }

    public XStateButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    public XStateButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void advanceState(){
        // Wraps around: with 3 labels, state 2 advances to 0. Here the listener runs before the
        // label changes, the reverse of setState.
        state = (state+1) %stateCount;
        if (stateListener != null) {
            stateListener.onStateChanged(state);
        }
        if (stateLabels != null) {
            setText(stateLabels[state]);
        }
    }

    public void init(){
        setOnClickListener(this);
    }

    public int getState(){
        return state;
    }

    @Override
    public void onClick(View v) {
        advanceState();
    }

    public void setOnStateChangedListener(StateChangedListener listener) {
        stateListener = listener;
    }

    public void setState(int state) {
        // Reduces out-of-range input: 5 with 3 states becomes 2. A negative value stays negative
        // under Java's %, e.g. -1, and indexing the labels with it throws.
        this.state = state % stateCount;

        if (stateLabels != null) {
            setText(stateLabels[this.state]);
        }

        if (stateListener != null) {
            stateListener.onStateChanged(this.state);
        }
    }


    public void setStateString(int labelId){
        final Resources res = getContext().getResources();

        // labelId names a string-array resource. The first label is shown, but state is not reset
        // and the listener is not called; an empty array makes the labels[0] access throw.
        stateLabels = res.getStringArray(labelId);
        stateCount = stateLabels.length;

        setText(stateLabels[0]);
    }

    /**
     * Varargs form with the same rules as setStateString.
     */
    public void setStatesString(String... labels){
        stateLabels = labels;
        stateCount = labels.length;

        setText(labels[0]);
    }
}
