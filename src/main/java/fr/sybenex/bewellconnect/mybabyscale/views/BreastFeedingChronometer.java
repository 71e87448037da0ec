/*
 * Two stopwatches time left and right breastfeeding, each with a play/stop button, and a label
 * shows the side that last stopped. Each Chronometer's tag holds a ChronometerData with the
 * running flag, the side, the accumulated milliseconds and the wall-clock start of the current
 * run. The getters, setData and saved state all work through these tags. Starting one side first
 * stops the other, so at most one runs. Stopping adds the run's wall-clock length to the total.
 * Saved state carries both tags and the last side, and restoring rebuilds each display base,
 * counting time that passed while a side was running.
 */
package fr.sybenex.bewellconnect.mybabyscale.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Chronometer;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dralerio.view.util.ViewHolder;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.mybabyscale.data.holders.FeedingInfo;

/**
 * Content is inflated from a layout in initViews, which every constructor calls.
 */
public class BreastFeedingChronometer extends LinearLayout {

    private Chronometer leftChronometer,
            rightChronometer;

    private TextView lastSideText;
    private ImageButton leftButton,
            rightButton;
    private Resources resources;

    /**
     * Localized left or right text, or empty before any side has stopped; isLastSideRight compares
     * it with the right text.
     */
    private String lastSide;

    private ViewHolder views;

    public BreastFeedingChronometer(Context context) {
        super(context);

        initViews();
    }

    public BreastFeedingChronometer(Context context, AttributeSet attrs) {
        super(context, attrs);

        initViews();
    }

    public BreastFeedingChronometer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initViews();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public BreastFeedingChronometer(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        initViews();
    }

    /**
     * Records the wall-clock start and sets the base so the display continues from the accumulated
     * total. Example: with 90,000 ms accumulated, the base is now minus 90,000, so it shows 01:30.
     */
    private void startChronometer(Chronometer chronometer) {
        final ChronometerData data = (ChronometerData) chronometer.getTag();

        data.setRunning(true)
                .setStartTime(System.currentTimeMillis());

        chronometer.setBase(SystemClock.elapsedRealtime() - data.getElapsedMillis());
        chronometer.start();

        if (data.isRight()) {
            rightButton.setImageResource(R.drawable.btn_babyscale_stop);
        } else {
            leftButton.setImageResource(R.drawable.btn_babyscale_stop);
        }

        chronometer.setTag(data);
    }

    /**
     * Does nothing to time or buttons for an idle chronometer. Example: 60,000 ms accumulated and
     * a run started 30,000 ms before the stop gives 90,000 ms.
     */
    private void stopChronometer(Chronometer chronometer) {
        final ChronometerData data = (ChronometerData) chronometer.getTag();

        if (data.isRunning()) {
            data.setRunning(false)
                    .setElapsedMillis(data.getElapsedMillis() + System.currentTimeMillis() - data.getStartTime())
            ;

            chronometer.stop();

            // The last side is the one most recently stopped, not the one most recently started.
            lastSide = resources.getString(data.isRight() ? R.string.general_right : R.string.general_left);

            lastSideText.setText(resources.getString(R.string.babyscale_feeding_last_side, lastSide));

            if (data.isRight()) {
                rightButton.setImageResource(R.drawable.btn_babyscale_play);
            } else {
                leftButton.setImageResource(R.drawable.btn_babyscale_play);
            }
        }

        chronometer.setTag(data);
    }

    private void initViews() {
        final View root = LinearLayout.inflate(getContext(), R.layout.babyscale_feeding_chronometer, this);
        views = new ViewHolder(root);

        resources = getResources();

        leftChronometer = (Chronometer) views.get(R.id.feeding_chronometer_left);
        rightChronometer = (Chronometer) views.get(R.id.feeding_chronometer_right);

        leftButton = (ImageButton) views.get(R.id.ib_babyscale_feeding_left);
        rightButton = (ImageButton) views.get(R.id.ib_babyscale_feeding_right);

        lastSideText = (TextView) views.get(R.id.tv_babyscale_feeding_last_side);

        // An empty side renders the label with a blank value and makes isLastSideRight false.
        lastSide = "";
        lastSideText.setText(resources.getString(R.string.babyscale_feeding_last_side, lastSide));

        // Both sides start stopped with zero time; the second argument fixes which side each tag
        // belongs to.
        leftChronometer.setTag(new ChronometerData(false, false));
        rightChronometer.setTag(new ChronometerData(false, true));

        setClickListeners();
    }

    private void toggleChronometer(Chronometer chronometer) {
        if (chronometer == null) {
            return;
        }

        final ChronometerData data = (ChronometerData) chronometer.getTag();

        if (data.isRunning()) {
            stopChronometer(chronometer);
        } else {
            // Stops the opposite side, which does nothing if it is idle, before starting this one.
            stopChronometer(data.isRight() ? leftChronometer : rightChronometer);
            startChronometer(chronometer);
        }
    }

    private void setClickListeners() {
        leftButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleChronometer(leftChronometer);
            }
        });

        rightButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleChronometer(rightChronometer);
            }
        });
    }

    public boolean isLastSideRight() {
        return lastSide.contentEquals(resources.getString(R.string.general_right));
    }

    /**
     * Folds any running run into its total, so the getters then return final durations; a side
     * that was running becomes the last side.
     */
    public void stopChronometers() {
        stopChronometer(leftChronometer);
        stopChronometer(rightChronometer);
    }

    /**
     * Returns the live tag object, so changes made by the caller affect this view.
     */
    public ChronometerData getLeftChronometerData() {
        return (ChronometerData) leftChronometer.getTag();
    }

    public ChronometerData getRightChronometerData() {
        return (ChronometerData) rightChronometer.getTag();
    }

    /**
     * Saves chronometers elapsed time and running state.
     */
    public static class ChronometerData implements Parcelable {

        private boolean running;
        private boolean right;
        /**
         * Total from finished runs only; while running it excludes the current run.
         */
        private long elapsedMillis;
        /**
         * Wall-clock time from System.currentTimeMillis, unlike the chronometer base, which uses
         * elapsedRealtime.
         */
        private long startTime;

        public static final Creator<ChronometerData> CREATOR = new Creator<ChronometerData>() {
            @Override
            public ChronometerData createFromParcel(Parcel in) {
                return new ChronometerData(in);
            }

            @Override
            public ChronometerData[] newArray(int size) {
                return new ChronometerData[size];
            }
        };

        /**
         * Reads the two flag bytes and then the two longs in the same order that writeToParcel
         * writes them.
         */
        protected ChronometerData(Parcel in) {
            running = in.readByte() != 0;
            right = in.readByte() != 0;
            elapsedMillis = in.readLong();
            startTime = in.readLong();
        }

        /**
         * Elapsed time and start time begin at 0.
         */
        public ChronometerData(boolean running, boolean right) {
            this.running = running;
            this.right = right;
        }

        public long getElapsedMillis() {
            return elapsedMillis;
        }

        public ChronometerData setElapsedMillis(long elapsedMillis) {
            this.elapsedMillis = elapsedMillis;

            return this;
        }

        public ChronometerData setRunning(boolean running) {
            this.running = running;

            return this;
        }

        public long getStartTime() {
            return startTime;
        }

        public ChronometerData setStartTime(long startTime) {
            this.startTime = startTime;

            return this;
        }

        public boolean isRight() {
            return right;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public boolean isRunning() {
            return running;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeByte((byte) (running ? 1 : 0));
            dest.writeByte((byte) (right ? 1 : 0));
            dest.writeLong(elapsedMillis);
            dest.writeLong(startTime);
        }
    }

    /**
     * View saved state carrying both sides' data and the last side on top of the parent state.
     */
    static class ChronometerState extends BaseSavedState {

        ChronometerData rightData;
        ChronometerData leftData;
        String lastSide;

        ChronometerState(Parcelable superState) {
            super(superState);
        }

        private ChronometerState(Parcel in) {
            super(in);

            // Read order (right, left, last side) must match writeToParcel.
            rightData = in.readParcelable(ChronometerData.class.getClassLoader());
            leftData = in.readParcelable(ChronometerData.class.getClassLoader());
            lastSide = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);

            dest.writeParcelable(rightData, 0);
            dest.writeParcelable(leftData, 0);
            dest.writeString(lastSide);
        }

        public static final Parcelable.Creator<ChronometerState> CREATOR_FEEDING = new Creator<ChronometerState>() {

            @Override
            public ChronometerState createFromParcel(Parcel parcel) {
                return new ChronometerState(parcel);
            }

            @Override
            public ChronometerState[] newArray(int i) {
                return new ChronometerState[i];
            }
        };

        /**
         * The platform looks up the creator through a static field named CREATOR, so this alias is
         * what it uses.
         */
        public static final Parcelable.Creator<ChronometerState> CREATOR = CREATOR_FEEDING;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // State not made by this view is passed to the parent unchanged.
        if (!(state instanceof ChronometerState)) {
            super.onRestoreInstanceState(state);

            return;
        }

        final ChronometerState wrap = (ChronometerState) state;
        super.onRestoreInstanceState(wrap.getSuperState());

        // The tags are replaced with restored objects, so references from earlier getter calls no
        // longer reflect this view.
        leftChronometer.setTag(wrap.leftData);
        rightChronometer.setTag(wrap.rightData);

        lastSide = wrap.lastSide;
        lastSideText.setText(resources.getString(R.string.babyscale_feeding_last_side, lastSide));

        // A running side also counts time since its start. Example: 60,000 ms accumulated and a
        // start 20,000 ms ago gives a base of now minus 80,000 (01:20). startTime is kept, so a
        // later stop still computes the full run.
        long time = 0;

        if (wrap.leftData.isRunning()) {
            time = System.currentTimeMillis() - wrap.leftData.getStartTime();
        }

        leftChronometer.setBase(SystemClock.elapsedRealtime() - wrap.leftData.getElapsedMillis() - time);
        time = 0;

        if (wrap.rightData.isRunning()) {
            time = System.currentTimeMillis() - wrap.rightData.getStartTime();
        }

        rightChronometer.setBase(SystemClock.elapsedRealtime() - wrap.rightData.getElapsedMillis() - time);

        // Only sides that were running resume ticking and show the stop icon.
        if (wrap.leftData.isRunning()) {
            leftChronometer.start();
            leftButton.setImageResource(R.drawable.btn_babyscale_stop);
        }

        if (wrap.rightData.isRunning()) {
            rightChronometer.start();
            rightButton.setImageResource(R.drawable.btn_babyscale_stop);
        }
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        final Parcelable parcelable = super.onSaveInstanceState();

        final ChronometerState wrap = new ChronometerState(parcelable);

        wrap.leftData = (ChronometerData) leftChronometer.getTag();
        wrap.rightData = (ChronometerData) rightChronometer.getTag();
        wrap.lastSide = lastSide;

        return wrap;
    }

    /**
     * The argument must not be null. Positive durations load into the totals and display without
     * starting either side. A null last side leaves the label as it was.
     */
    public void setData(FeedingInfo babyScaleFeedingInfoData) {
        if (babyScaleFeedingInfoData.getLeftSideFeedingMillis() > 0) {
            final ChronometerData data = (ChronometerData) leftChronometer.getTag();
            data.setElapsedMillis(babyScaleFeedingInfoData.getLeftSideFeedingMillis());
            leftChronometer.setBase(SystemClock.elapsedRealtime() - data.getElapsedMillis());
        }

        if (babyScaleFeedingInfoData.getRightSideFeedingMillis() > 0) {
            final ChronometerData data = (ChronometerData) rightChronometer.getTag();
            data.setElapsedMillis(babyScaleFeedingInfoData.getRightSideFeedingMillis());
            rightChronometer.setBase(SystemClock.elapsedRealtime() - data.getElapsedMillis());
        }

        // Boolean object, where null means no last side is recorded.
        if (babyScaleFeedingInfoData.isLastSideRight() != null) {
            lastSide = resources.getString(babyScaleFeedingInfoData.isLastSideRight() ? R.string.general_right : R.string.general_left);
            lastSideText.setText(resources.getString(R.string.babyscale_feeding_last_side, lastSide));
        }
    }
}
