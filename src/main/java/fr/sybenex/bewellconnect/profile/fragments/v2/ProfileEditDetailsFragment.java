/*
 * Shows the profile details form, fills it from the shared ProfileEditSession draft, and builds a
 * new draft from the form when asked. onCreateFinished runs setup in this order: the validator
 * list, the gender and morphology spinners, loading the draft into the fields, then the unit
 * hints. The stored length setting chooses the mode. In metric mode height and step length are
 * typed as numbers. In imperial mode they are picked as feet and inches and kept in heightCm and
 * stepLengthCm. Step length is recomputed from gender and height on several triggers. Daily
 * activity values are edited in a separate screen and held in dailyActivityData until setListener
 * saves them to the session.
 */
package fr.sybenex.bewellconnect.profile.fragments.v2;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import com.appeaser.sublimepickerlibrary.recurrencepicker.SublimeRecurrencePicker;
import com.google.android.material.textfield.TextInputLayout;
import com.dralerio.fragments.BaseFragment;
import com.dralerio.view.util.FontManager;
import com.weiwangcn.betterspinner.library.BetterSpinner;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.profile.measurements.StepLengthCalculator;
import fr.sybenex.bewellconnect.profile.edit.ChangeListener;
import fr.sybenex.bewellconnect.profile.edit.ChangeSource;
import fr.sybenex.bewellconnect.profile.edit.ProfileDraft;
import fr.sybenex.bewellconnect.profile.edit.ProfileEditSession;
import fr.sybenex.bewellconnect.mytensio.dialogs.PickerDialogForTwoNumbers;
import fr.sybenex.bewellconnect.profile.activities.ProfileEditDailyActivity;
import fr.sybenex.bewellconnect.profile.activities.v2.ProfileEditActivity;
import fr.sybenex.bewellconnect.profile.data.holders.Gender;
import fr.sybenex.bewellconnect.profile.data.holders.Measurement;
import fr.sybenex.bewellconnect.profile.data.holders.Morphology;
import fr.sybenex.bewellconnect.profile.dialogs.ProfileImperialPickerDialog;
import fr.sybenex.bewellconnect.profile.ui.behaviors.ProfileScrollable;
import fr.sybenex.bewellconnect.profile.ui.input.MeasurementValidator;
import fr.sybenex.bewellconnect.profile.ui.input.validators.HeightValidator;
import fr.sybenex.bewellconnect.profile.ui.input.validators.StepValidator;
import fr.sybenex.bewellconnect.profile.ui.input.validators.TextValidator;
import fr.sybenex.bewellconnect.profile.ui.input.validators.WaistValidator;
import fr.sybenex.bewellconnect.profile.ui.input.validators.WeightValidator;
import fr.sybenex.bewellconnect.settings.units.UnitFormat;
import fr.sybenex.bewellconnect.settings.units.UnitValue;
import fr.sybenex.bewellconnect.settings.units.Units;
import fr.sybenex.bewellconnect.settings.units.converters.ConverterFactory;
import fr.sybenex.bewellconnect.settings.units.converters.LengthConverter;
import fr.sybenex.bewellconnect.adapters2.ArrayAdapters;
import fr.sybenex.bewellconnect.util2.DateUtils2;
import fr.sybenex.bewellconnect.zbase.data.Dao;
import fr.sybenex.bewellconnect.zbase.fragments.DateTimePickerFragment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Acts as a ChangeSource for the host: hasChanges runs the field validators and setListener pushes
 * the form into the session. ProfileScrollable lets the host ask whether the form is scrolled to
 * the top.
 */
public class ProfileEditDetailsFragment extends BaseFragment implements ChangeSource,ProfileScrollable
{
    /**
     * Picker spinners overlaid on the read-only gender and morphology fields. A chosen label is
     * copied into the field and the spinner text is then cleared.
     */
    BetterSpinner genderSpinner;
    BetterSpinner morphologySpinner;
    /**
     * Birth date from the picker or the loaded draft; buildProfileData formats it into the draft.
     */
    Date birthDate;

    /**
     * Localized labels built by the spinner setup methods. Their index order is what
     * genderFromName and morphologyFromName match against, so those methods need the setup to have
     * run first.
     */
    String[] genderNames;
    String[] morphologyNames;
    NestedScrollView scrollView;
    TextValidator firstNameInput;
    TextValidator lastNameInput;
    WeightValidator weightInput;
    HeightValidator heightInput;
    StepValidator stepLengthInput;
    TextInputLayout stepLengthFtLayout;
    WaistValidator waistInput;
    /**
     * Centimetre values loaded from the draft in both modes. In imperial mode they are the values
     * written to the draft, set by the pickers or by updateStepLength.
     */
    double heightCm;
    double stepLengthCm;
    TextInputLayout heightFtLayout;
    TextValidator monitoringKeyInput;
    /**
     * Fields checked by hasChanges. Only the height and step length field of the active unit mode
     * is included, and morphology and the monitoring fields are not included.
     */
    List<MeasurementValidator> validators;

    /**
     * Calendars used to preselect the date pickers; null until a date is loaded or picked, in
     * which case the picker chooses its own starting date.
     */
    Calendar birthDateCalendar = null;
    Calendar validUntilCalendar = null;
    Date validUntilDate;
    View clearValidUntilButton;

    /**
     * Gap between the root view height and the visible window frame at the previous layout pass;
     * null before the first pass.
     */
    Integer lastKeyboardHeight = null;

    /**
     * Replaced as a whole by the daily activity screen's result or by the draft's map, and handed
     * to the session in setListener.
     */
    private HashMap<String,Float> dailyActivityData = new HashMap<>();

    // 7 is the metric length system
    private boolean usesImperialUnits()
    {
        // An unset length setting falls back to the same metric value, so only a different stored
        // value switches the form to feet and inches.
        return Dao.settings().localDao().getInt("length", 7) != 7;
    }

    /**
     * Reads every field into a fresh draft. Display values are converted back to metric units, and
     * in imperial mode height and step length come from the centimetre fields instead of the text.
     */
    private ProfileDraft buildProfileData()
    {
        ProfileDraft draft = new ProfileDraft();
        draft.setFirstName(getInputValue(R.id.input_first_name));
        draft.setLastName(getInputValue(R.id.input_last_name));
        // Any text other than the first gender label maps to FEMALE, including an empty gender
        // field.
        draft.setGender(genderFromName(getInputValue(R.id.input_gender)).genderStr);
        // The "-" and empty values are skipped because morphologyFromName returns null for text
        // that matches no label; the draft's morphology then stays unset.
        if(!"-".equals(getValidator(R.id.input_body_morphology).getValue()) && !"".equals(getValidator(R.id.input_body_morphology).getValue()))
        draft.setBodyMorphology(morphologyFromName(getValidator(R.id.input_body_morphology).getValue()).getMorphologyStr());
        draft.setBirthDate(DateUtils2.formatDate(birthDate));
        // The weight converter takes the number in the user's display unit and returns it in
        // metric. For example, pounds typed by the user are stored as kilograms.
        UnitValue weight = Units.weight();
        weight.setDisplayValue(getValidator(R.id.input_weight).getDoubleValue());
        draft.setWeight(new Measurement(weight.getMetricValue()));

        boolean imperialUnits = usesImperialUnits();
        Double height = getValidator(R.id.input_height).getDoubleValue();
        Double stepLength = getValidator(R.id.input_step_length).getDoubleValue();
        // Imperial fields hold formatted text such as feet and inches, which cannot be read as one
        // number, so the centimetre values set by the pickers are used instead.
        if(imperialUnits){
            height = heightCm;
            stepLength = stepLengthCm;
        }

        draft.setHeight(new Measurement(height ));
        draft.setStepLength(new Measurement(stepLength));


        Double waistSize = getValidator(R.id.input_waist_size).getDoubleValue();
        Measurement waistMeasure;
        // An empty waist field is stored as a Measurement with a null value and the true flag, not
        // as a converted number.
        if (!"".equals(getInputValue(R.id.input_waist_size)))
        {
            UnitValue waist = Units.length();
            waist.setDisplayValue(waistSize);
            waistMeasure = new Measurement(waist.getMetricValue());
        }
        else
        {
            waistMeasure = new Measurement(null,true);
        }
        draft.setWaist(waistMeasure);
        // The host must be a ProfileEditActivity, which holds the path of the cropped photo.
        draft.setPhotoPath(((ProfileEditActivity) getActivity()).croppedImagePath).setPhotoLocal(true);
        // Every built draft is flagged as modified, whether or not a field changed.
        draft.setModified(true);
        draft.setMonitoringKey(getInputValue(R.id.input_monitoring_key));
        // validUntilDate is null after the clear button is used, so the formatted expiry comes
        // from a null date in that case.
        draft.setMonitoringValidUntil(DateUtils2.formatDate(validUntilDate));

        return draft;
    }

    /**
     * Sets the unit shown in each field's hint from the stored settings. A weight setting of 1, or
     * an unset one, gives kilograms and any other value gives pounds. Height and step length use
     * centimetres or feet, and waist uses centimetres or inches. Both the metric and the feet
     * layouts get hints even though one pair is hidden.
     */
    private void updateUnitHints()
    {
        boolean isMetricWeightSystem = Dao.settings().localDao().getInt("weight", 1) == 1;
        boolean isMetricLengthSystem = !usesImperialUnits();

        String weightUnit = isMetricWeightSystem ? getString(R.string.unit_kg) : getString(R.string.unit_lbs);
        String heightUnit = isMetricLengthSystem ? getString(R.string.unit_cm) : getString(R.string.unit_ft);
        String waistUnit = isMetricLengthSystem ? getString(R.string.unit_cm) : getString(R.string.unit_in);

        this.weightInput.setHint(getString(R.string.profile_weight_with_unit,weightUnit));
        this.heightInput.setHint(getString(R.string.profile_height_with_unit,heightUnit));
        this.stepLengthInput.setHint(getString(R.string.profile_step_length_with_unit,heightUnit));
        this.heightFtLayout.setHint(getString(R.string.profile_height_with_unit,heightUnit));
        this.stepLengthFtLayout.setHint(getString(R.string.profile_step_length_with_unit,heightUnit));
        this.waistInput.setHint(getString(R.string.profile_waist_with_unit,waistUnit));
    }

    private void setupGenderSpinner()
    {
        // Copying the gender field's layout params places the spinner over the same area as the
        // field it fills.
        genderSpinner.setLayoutParams(getValidator(R.id.input_gender).getLayoutParams());
        genderNames = new String[] {
                getString(Gender.MALE.genderNameRes),
                getString(Gender.FEMALE.genderNameRes)
        };

        // The label order here fixes the mapping: index 0 is MALE and anything else is FEMALE in
        // genderFromName.
        genderSpinner.setAdapter(ArrayAdapters.createArrayAdapter(getActivity(), genderNames));
        genderSpinner.setTypeface(FontManager.getFontManager(getActivity()).getTypeface(0));
        genderSpinner.setTextSize(TypedValue.COMPLEX_UNIT_SP,17.0f);
    }

    private void setupMorphologySpinner()
    {
        morphologySpinner.setLayoutParams(getValidator(R.id.input_body_morphology).getLayoutParams());
        // Four labels whose indexes 0 to 3 match NONE, SLIM, AVERAGE and LARGE in
        // morphologyFromName.
        morphologyNames = new String[]{
                getString(Morphology.NONE.getMorphologyNameRes()),
                getString(Morphology.SLIM.getMorphologyNameRes()),
                getString(Morphology.AVERAGE.getMorphologyNameRes()),
                getString(Morphology.LARGE.getMorphologyNameRes())
        };

        morphologySpinner.setAdapter(ArrayAdapters.createArrayAdapter(getActivity(),morphologyNames));
        morphologySpinner.setTypeface(FontManager.getFontManager(getActivity()).getTypeface(0));
        morphologySpinner.setTextSize(TypedValue.COMPLEX_UNIT_SP,17.0f);
    }

    /**
     * Compares the exact text with the first localized label. An empty string therefore gives
     * FEMALE. A null name or a call before setupGenderSpinner throws NullPointerException.
     */
    public Gender genderFromName(String name)
    {
        return  name.contentEquals(genderNames[0])? Gender.MALE : Gender.FEMALE;
    }

    /**
     * Returns the morphology whose localized label equals the text, or null when none matches, for
     * example for an empty field.
     */
    public Morphology morphologyFromName(String name)
    {
        if(name.contentEquals(morphologyNames[0]))
        {
            return Morphology.NONE;
        }
        else if(name.contentEquals(morphologyNames[1]))
        {
            return Morphology.SLIM;
        }
        else if(name.contentEquals(morphologyNames[2]))
        {
            return Morphology.AVERAGE;
        }
        else if(name.contentEquals(morphologyNames[3]))
        {
            return Morphology.LARGE;
        }
        return null;
    }

    /**
     * Opens a feet and inches dialog seeded from heightCm. On confirm it stores the result in
     * centimetres, shows it as feet text, moves focus to step length and recomputes step length
     * from the new height.
     */
    private void showHeightPicker() {
        getValidator(R.id.input_height_ft).getEditText().requestFocus();
        final LengthConverter converter = (LengthConverter) ConverterFactory.getInstance().getConverter("length");
        ProfileImperialPickerDialog dialog = new ProfileImperialPickerDialog();
        dialog.setInitialValues(getString(R.string.profile_height),
                converter.getFeet(this.heightCm),
                converter.getInches(this.heightCm));

        dialog.setResultListener(new PickerDialogForTwoNumbers.TwoNumbersSetListener() {
            @Override
            public void onValuesSet(int feet, int inches) {
                // feet and inches to centimeters
                heightCm = (float)((12 * feet + inches) * 2.54);
                getValidator(R.id.input_height_ft).setText(getString(R.string.value_unit_ft, converter.formatFeetInches(heightCm)));
                getValidator(R.id.input_step_length).getEditText().requestFocus();
                updateStepLength();
            }
        });
        dialog.show(getActivity());
    }

    /**
     * Same flow as the height picker, with the dialog's step length limits. A value picked here is
     * not recomputed right away, so it stands until the next updateStepLength trigger overwrites
     * it.
     */
    private void showStepLengthPicker() {
        getValidator(R.id.input_step_length_ft).getEditText().requestFocus();
        final LengthConverter converter = (LengthConverter) ConverterFactory.getInstance().getConverter("length");
        ProfileImperialPickerDialog dialog = new ProfileImperialPickerDialog();
        dialog.setInitialValues(getString(R.string.profile_step_length),
                converter.getFeet(this.stepLengthCm),
                converter.getInches(this.stepLengthCm));
        dialog.setStepLengthLimits();
        dialog.setResultListener(new PickerDialogForTwoNumbers.TwoNumbersSetListener() {
            @Override
            public void onValuesSet(int feet, int inches) {
                // feet and inches to centimeters
                stepLengthCm = (float) ((12 * feet + inches) * 2.54);
                getValidator(R.id.input_step_length_ft).setText(getString(R.string.value_unit_ft, converter.formatFeetInches(stepLengthCm)));
                getValidator(R.id.input_step_length).getEditText().requestFocus();
            }
        });
        dialog.show(getActivity());
    }

    /**
     * Takes centimetres in both modes. Imperial mode gives the converter's feet and inches text;
     * metric mode gives the number with one decimal.
     */
    private String formatLength(double valueCm) {
        if (usesImperialUnits()) {
            LengthConverter converter = (LengthConverter) ConverterFactory.getInstance().getConverter("length");
            return converter.formatFeetInches(valueCm);
        } else {
            return UnitFormat.format(valueCm, 1);
        }
    }

    private String formatStepLength(double valueCm) {
        if (usesImperialUnits()) {
            LengthConverter converter = (LengthConverter) ConverterFactory.getInstance().getConverter("length");
            return converter.formatFeetInches(valueCm);
        } else {
            return UnitFormat.format(valueCm, 1);
        }
    }

    /**
     * Skips null or empty text, so such a call leaves the field's current content as it is.
     */
    private void setInputText(int id,String text)
    {
        if(!TextUtils.isEmpty(text))
        {
            MeasurementValidator validator = getValidator(id);
            validator.setText(text);
        }
    }

    /**
     * Builds and shows a date-only picker. With no currentYear the year range is set to 100. The
     * expiry listener, recognised by identity, makes the picker start from today in future mode.
     * An existing calendar is preselected first. If there is none and animate is true, a starting
     * date is built; if animate is false, the picker gets no preselected date.
     */
    private void showDatePicker(boolean animate, DateTimePickerFragment.DateTimePickerListener listener, Calendar selectedDate, Integer currentYear)
    {
        DateTimePickerFragment dateTimePickerFragment = new DateTimePickerFragment();
        dateTimePickerFragment.setDateMode();
        dateTimePickerFragment.setListener(listener);
        dateTimePickerFragment.setColor(R.color.profile_color);

        if(currentYear == null)
        {
            dateTimePickerFragment.setYearRange(100);
        }

        if (listener == validUntilListener)
        {
            dateTimePickerFragment.startFromToday();
            dateTimePickerFragment.setFutureMode(true);
        }

        if (selectedDate != null)
        {
            dateTimePickerFragment.setSelectedDate(selectedDate);
        }
        else if (animate)
        {
            final Calendar startingCalendar = Calendar.getInstance();

            if (currentYear != null)
            {
                // Only the year is replaced, so with 1990 the picker opens on today's month and
                // day in 1990.
                startingCalendar.set(Calendar.YEAR, currentYear);
            }
            else
            {
                startingCalendar.setTime(new Date());
            }

            dateTimePickerFragment.setSelectedDate(startingCalendar);
        }

        dateTimePickerFragment.show(getFragmentManager(), "SUBLIME_PICKER");
    }

    private String getInputValue(int id)
    {
        return getValidator(id).getValue();
    }

    /**
     * Looks the view up in the id map filled by BaseFragment and casts it. An id whose view is not
     * a MeasurementValidator throws ClassCastException.
     */
    private MeasurementValidator getValidator(int id)
    {
        return (MeasurementValidator) views.get(id);
    }

    public static ProfileEditDetailsFragment getInstance()
    {
        ProfileEditDetailsFragment fragment = new ProfileEditDetailsFragment();
        return fragment;
    }

    /**
     * Does nothing when the fragment is detached or its activity is finishing. Otherwise it casts
     * the host to ProfileEditActivity and hides its header.
     */
    private void notifyActivityInputTouched()
    {
        if(getActivity() == null || getActivity().isFinishing())
        {
            return;
        }
        ProfileEditActivity activity = (ProfileEditActivity)getActivity();
        activity.hideHeader();
    }

    // Recomputes the step length when the soft keyboard gets hidden
    private void setupKeyboardListener() {
        final View rootView = findViewById(R.id.ll_profile_details_container);

        // Runs on every layout pass of the window. The keyboard height is taken as the root height
        // minus the visible frame height. For example, a 2000 px root with a 1200 px visible frame
        // gives 800.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                rootView.getWindowVisibleDisplayFrame(r);
                int screenHeight = rootView.getRootView().getHeight();

                int keypadHeight = screenHeight - (r.bottom - r.top);

                // The first pass only records the height, so no change is detected on it.
                if(lastKeyboardHeight == null)
                {
                    lastKeyboardHeight = keypadHeight;
                }

                // A gap below 500 that differs from the previous pass means the keyboard has just
                // gone. For example, going from 800 to 50 triggers a step length update, while
                // staying at 50 does not.
                if (keypadHeight < 500)
                {
                    if(lastKeyboardHeight != keypadHeight)
                    {
                        updateStepLength();
                    }
                }

                lastKeyboardHeight = keypadHeight;
            }
        });
    }

    /**
     * Fills the form from the session draft. It returns at once, leaving the fields as laid out,
     * when the session holds no edited draft.
     */
    private void loadProfile()
    {
        ProfileEditSession session = ProfileEditSession.getInstance();
        if(!session.isEdited())
        {
            return;
        }

        ProfileDraft draft = session.getDraft();
        setInputText(R.id.input_first_name,draft.getFirstName());
        setInputText(R.id.input_last_name,draft.getLastName());
        setInputText(R.id.input_birth_date,DateUtils2.formatDateForDisplay(DateUtils2.parseDate(draft.getBirthDate())));
        UnitValue weight = Units.weight();
        // Weight is stored in metric units and shown in the user's unit with one decimal.
        weight.setMetricValue(draft.getWeight().getValue());
        weight.setDecimals(1);
        setInputText(R.id.input_weight, weight.getFormattedValue());
        // Both centimetre fields are set in either mode, so buildProfileData in imperial mode
        // starts from the loaded values until a picker or updateStepLength changes them.
        heightCm = draft.getHeight().getValue();
        stepLengthCm = draft.getStepLength().getValue();

        if(!usesImperialUnits()){
            setInputText(R.id.input_height,formatLength(draft.getHeight().getValue()));
            setInputText(R.id.input_step_length,formatStepLength(draft.getStepLength().getValue()));
        }
        else{
            // Imperial values are written straight to the read-only feet fields, wrapped in the
            // feet unit string.
            getValidator(R.id.input_height_ft).setText(
                    getString(R.string.value_unit_ft, formatLength(draft.getHeight().getValue()))
            );
            getValidator(R.id.input_step_length_ft).setText(
                    getString(R.string.value_unit_ft, formatStepLength(draft.getStepLength().getValue()))
            );
        }

        // A waist value of 0 counts as no waist. The empty text passed here is a no-op because of
        // setInputText's check.
        if (draft.getWaist().getValue() == 0)
        {
            setInputText(R.id.input_waist_size, "");
        }
        else
        {
            UnitValue waist = Units.length();
            waist.setMetricValue(draft.getWaist().getValue());
            // The waist is shown rounded to whole units, unlike weight.
            waist.setDecimals(0);
            setInputText(R.id.input_waist_size, waist.getFormattedValue());
        }

        // Keeping the calendar lets the birth date picker reopen on the stored date.
        this.birthDateCalendar = Calendar.getInstance();
        this.birthDateCalendar.setTime(DateUtils2.parseDate(draft.getBirthDate()));
        this.birthDate = this.birthDateCalendar.getTime();
        // A missing morphology is shown as the NONE label, not left blank.
        setInputText(R.id.input_body_morphology,getString((!TextUtils.isEmpty(draft.getBodyMorphology())) ? Morphology.fromStr(draft.getBodyMorphology()).getMorphologyNameRes() : Morphology.NONE.getMorphologyNameRes()));
        if (!TextUtils.isEmpty(draft.getGender()))
        {
            setInputText(R.id.input_gender,getString(Gender.fromStr(draft.getGender()).genderNameRes));
        }
        // Data already held by the fragment is kept; the draft's map is taken only when the
        // fragment's map is empty and the draft's map is non-empty.
        if(dailyActivityData.size() == 0 && draft.getDailyActivity() !=null && draft.getDailyActivity().size() != 0 )
        {
            dailyActivityData = draft.getDailyActivity();
        }
        if(!TextUtils.isEmpty(draft.getMonitoringKey()))
        {
            setInputText(R.id.input_monitoring_key, draft.getMonitoringKey());
        }
        if (draft.getMonitoringValidUntil() != null)
        {
            // The clear button appears only when an expiry date is present.
            setInputText(R.id.input_monitoring_valid_until, DateUtils2.formatDateForDisplay(DateUtils2.parseDate(draft.getMonitoringValidUntil())));
            this.validUntilCalendar = Calendar.getInstance();
            this.validUntilCalendar.setTime(DateUtils2.parseDate(draft.getMonitoringValidUntil()));
            this.validUntilDate = this.validUntilCalendar.getTime();
            clearValidUntilButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Collects the fields that hasChanges validates. In both modes step length is added last, so
     * hasChanges ends by focusing it.
     */
    private void setupValidators()
    {
        validators = new ArrayList<>();
        validators.add(getValidator(R.id.input_first_name));
        validators.add(getValidator(R.id.input_last_name));
        validators.add(getValidator(R.id.input_gender));
        validators.add(getValidator(R.id.input_birth_date));
        validators.add(getValidator(R.id.input_weight));

        if (!usesImperialUnits())
        {
            validators.add(getValidator(R.id.input_height));
        }
        else
        {
            validators.add(getValidator(R.id.input_height_ft));
        }

        validators.add(getValidator(R.id.input_waist_size));

        if (!usesImperialUnits())
        {
            validators.add(getValidator(R.id.input_step_length));
        }
        else
        {
            validators.add(getValidator(R.id.input_step_length_ft));
        }
    }

    /**
     * Does not keep the listener. It builds a draft from the form right away, stores it and the
     * daily activity map in the session, then calls onChanged. The host must be a
     * ProfileEditActivity because buildProfileData casts it.
     */
    @Override
    public void setListener(ChangeListener listener)
    {
        ProfileEditSession session = ProfileEditSession.getInstance();
        session.setDraft(buildProfileData());
        session.setDailyActivity(dailyActivityData);
        listener.onChanged();
    }

    @Override
    protected int getLayoutId()
    {
        return R.layout.profile_edit_details_fragment;
    }

    @Override
    protected void linkUI()
    {
        // The views map is filled by the superclass, so this call must come before the lookups
        // below.
        super.linkUI();
        this.genderSpinner = (BetterSpinner) this.views.get(R.id.sp_gender);
        this.morphologySpinner = (BetterSpinner)this.views.get(R.id.sp_morphology);
        this.scrollView = (NestedScrollView) views.get(R.id.nsv_profile_details);
        this.firstNameInput = (TextValidator)views.get(R.id.input_first_name);
        this.lastNameInput = (TextValidator)views.get(R.id.input_last_name);
        this.weightInput = (WeightValidator) views.get(R.id.input_weight);
        this.heightInput = (HeightValidator) views.get(R.id.input_height);
        this.heightFtLayout = (TextInputLayout) views.get(R.id.input_height_ft);
        this.stepLengthInput = (StepValidator) views.get(R.id.input_step_length);
        this.stepLengthFtLayout = (TextInputLayout) views.get(R.id.input_step_length_ft);
        this.waistInput = (WaistValidator) views.get(R.id.input_waist_size);
        this.monitoringKeyInput = (TextValidator) views.get(R.id.input_monitoring_key);
        TextValidator validUntilDateValidator = (TextValidator) views.get(R.id.input_monitoring_valid_until);
        clearValidUntilButton = views.get(R.id.delete_monitoring_valid_until);
    }

    /**
     * Validates every listed field without stopping at the first failure, so each invalid field
     * can show its error. It returns true only if all pass, or if the list is empty. Focus then
     * goes to the last field in the list.
     */
    @Override
    public boolean hasChanges()
    {
        boolean ok = true;
        for(MeasurementValidator validator:validators)
        {
            if(!validator.validate())
            {
                ok = false;
            }
        }
        if(!validators.isEmpty())
        {
            validators.get(validators.size() - 1).requestFocus();
        }
        return ok;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a confirmed result for request 999, the code used by the daily activity click
        // handler, is read. A cancelled result, or one without the extra, keeps the current map.
        if (resultCode == Activity.RESULT_OK){
            if(requestCode == 999)
            {
                if (data.hasExtra("dailyActivity"))
                {
                    dailyActivityData  = (HashMap<String,Float>) data.getSerializableExtra("dailyActivity");
                }
            }
        }
    }

    @Override
    protected void onCreateFinished()
    {
        super.onCreateFinished();
        setupValidators();
        // The spinners are set up before the listeners below can run updateStepLength, which needs
        // the gender labels in genderFromName.
        setupGenderSpinner();
        setupMorphologySpinner();
        loadProfile();
        updateUnitHints();

        // Editor action 5 on the metric height field recomputes step length. Returning false
        // leaves the event to the default handling.
        getValidator(R.id.input_height).getEditText().setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if(actionId == 5)
                {
                    updateStepLength();
                }
                return false;
            }
        });

        setupKeyboardListener();
        // When the launching intent asks for it, the daily activity screen is opened at once by
        // simulating a click. This depends on the click listener set in setListeners.
        if(getActivity().getIntent().getBooleanExtra("KEY_GO_TO_DAILY_ACTIVITY",false))
        {
            views.get(R.id.daily_activity).performClick();
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // The root view is made focusable and given focus so its key listener receives key events.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Each key event, both down and up, recomputes step length. Returning false lets
                // the event continue to other handlers.
                updateStepLength();
                return false;
            }
        });
    }

    @Override
    protected void setListeners()
    {
        super.setListeners();
        // These three fields are filled only by the spinners and the date picker, so typing into
        // them is disabled.
        getValidator(R.id.input_gender).disableInput();
        getValidator(R.id.input_birth_date).disableInput();
        getValidator(R.id.input_body_morphology).disableInput();

        if (monitoringKeyInput.getValueEditText() != null)
        {
            // Limits the monitoring key to 6 characters. The filter is set only when the edit text
            // exists.
            monitoringKeyInput.getValueEditText().setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
        }


        views.get(R.id.daily_activity).setOnClickListener(new View.OnClickListener() {
                                                                      @Override
                                                                      public void onClick(View view) {
                                                                          Intent activity = new Intent(getActivity(), ProfileEditDailyActivity.class);
                                                                          // The current map is passed only when it is
                                                                          // non-empty, so the daily activity screen starts
                                                                          // from its own defaults otherwise.
                                                                          if (!dailyActivityData.isEmpty())
                                                                          {
                                                                              activity.putExtra("dailyActivity", dailyActivityData);
                                                                          }
                                                                          startActivityForResult(activity, 999);
                                                                      }
                                                                  }
        );

        morphologySpinner.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The chosen label is moved into the read-only field with its error cleared, and
                // the spinner is blanked so only the field shows the choice.
                getValidator(R.id.input_body_morphology).setError(null);
                setInputText(R.id.input_body_morphology, morphologySpinner.getText().toString());
                morphologySpinner.setText("");
            }
        });

        genderSpinner.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                getValidator(R.id.input_gender).setError(null);
                setInputText(R.id.input_gender, genderSpinner.getText().toString());
                genderSpinner.setText("");
                // A new gender changes the computed step length, so it is recomputed before focus
                // moves on to the birth date.
                updateStepLength();
                getValidator(R.id.input_birth_date).getEditText().requestFocus();
            }
        });

        getValidator(R.id.input_birth_date).getEditText().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Every touch is consumed so the keyboard never opens, and the picker opens only
                // on finger lift. It opens on the stored birth date, or around 1990 when there is
                // none.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    showDatePicker(true, birthDateListener, birthDateCalendar, 1990);
                }
                return true;
            }
        });

        // The listener fields are assigned after the touch handlers that read them; showDatePicker
        // compares a listener by identity with validUntilListener, so each picker must pass its
        // own field.
        birthDateListener = new DateTimePickerFragment.DateTimePickerListener() {
            @Override
            public void onCancelled() {

            }

            @Override
            public void onReopen() {
                showDatePicker(false, birthDateListener, birthDateCalendar, 1990);
            }

            @Override
            public void onDateTimeRecurrenceSet(int year, int monthOfYear, int dayOfMonth, int hourOfDay, int minute, SublimeRecurrencePicker.RecurrenceOption recurrenceOption, String recurrenceRule)
            {
                // A fresh calendar takes the current time, then gets the picked date with hour and
                // minute zeroed; seconds and milliseconds keep the current time's values.
                birthDateCalendar = Calendar.getInstance();
                birthDateCalendar.set(Calendar.YEAR, year);
                birthDateCalendar.set(Calendar.MONTH, monthOfYear);
                birthDateCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                birthDateCalendar.set(Calendar.HOUR_OF_DAY, 0);
                birthDateCalendar.set(Calendar.MINUTE, 0);
                birthDate = birthDateCalendar.getTime();
                getValidator(R.id.input_birth_date).setText(DateUtils2.formatDateForDisplay(birthDate));
                getValidator(R.id.input_weight).getEditText().requestFocus();
            }
        };

        getValidator(R.id.input_monitoring_valid_until).getEditText().setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP)
                {
                    // The expiry picker passes no year, so it gets the year range setting and, via
                    // the listener identity check, starts from today in future mode.
                    showDatePicker(true, validUntilListener, validUntilCalendar, null);
                }
                return true;
            }
        });

        validUntilListener = new DateTimePickerFragment.DateTimePickerListener() {
            @Override
            public void onCancelled()
            {
            }

            @Override
            public void onReopen() {
                showDatePicker(false, validUntilListener, validUntilCalendar, null);
            }

            @Override
            public void onDateTimeRecurrenceSet(int year, int monthOfYear, int dayOfMonth, int hourOfDay, int minute, SublimeRecurrencePicker.RecurrenceOption recurrenceOption, String recurrenceRule)
            {
                validUntilCalendar = Calendar.getInstance();
                validUntilCalendar.set(Calendar.YEAR, year);
                validUntilCalendar.set(Calendar.MONTH, monthOfYear);
                validUntilCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                validUntilCalendar.set(Calendar.HOUR_OF_DAY, 0);
                validUntilCalendar.set(Calendar.MINUTE, 0);
                validUntilDate = validUntilCalendar.getTime();
                getValidator(R.id.input_monitoring_valid_until).setText(DateUtils2.formatDateForDisplay(validUntilDate));
                // Picking a date shows the clear button.
                clearValidUntilButton.setVisibility(View.VISIBLE);
            }
        };

        // Clears only the date and the field and hides the button. validUntilCalendar is kept, so
        // the picker reopens on the last chosen date.
        clearValidUntilButton.setOnClickListener((v) ->
        {
            validUntilDate = null;
            getValidator(R.id.input_monitoring_valid_until).setText("");
            clearValidUntilButton.setVisibility(View.GONE);
        });

        firstNameInput.getValueEditText().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touching a text field hides the host's header. Returning false lets the normal
                // touch and editing handling continue.
                notifyActivityInputTouched();
                return false;
            }
        });
        lastNameInput.getValueEditText().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                notifyActivityInputTouched();
                return false;
            }
        });
        lastNameInput.getValueEditText().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                notifyActivityInputTouched();
                return false;
            }
        });

        weightInput.getValueEditText().setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                notifyActivityInputTouched();
                return false;
            }
        });


        // Metric mode hides the feet layouts and keeps typed number fields. Imperial mode hides
        // the metric inputs and turns the feet fields into read-only triggers for the pickers.
        if (!usesImperialUnits())
        {
            heightFtLayout.setVisibility(View.GONE);
            heightInput.getValueEditText().setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    notifyActivityInputTouched();
                    return false;
                }
            });

            stepLengthFtLayout.setVisibility(View.GONE);
            stepLengthInput.getValueEditText().setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    notifyActivityInputTouched();
                    return false;
                }
            });
        }
        else
        {
            heightInput.setVisibility(View.GONE);
            getValidator(R.id.input_height_ft).disableInput();
            getValidator(R.id.input_height_ft).getEditText().setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // The touch is consumed so no keyboard opens, and the picker opens only when
                    // the finger lifts.
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        showHeightPicker();
                    }
                    return true;
                }
            });

            stepLengthInput.setVisibility(View.GONE);
            getValidator(R.id.input_step_length_ft).disableInput();
            getValidator(R.id.input_step_length_ft).getEditText().setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        showStepLengthPicker();
                    }
                    return true;
                }
            });
            monitoringKeyInput.getValueEditText().setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    notifyActivityInputTouched();
                    return false;
                }
            });
        }
    }

    @Override
    public boolean isScrollable()
    {
        // True only when the scroll view is at its top.
        return this.scrollView.getScrollY() == 0;
    }

    /**
     * Recomputes step length from gender and height and writes it into the visible step length
     * field, replacing any value typed or picked there. Metric mode needs both fields non-empty
     * and the height validator to pass. Imperial mode uses heightCm as it is, which is 0 before a
     * draft or picker has set it.
     */
    public void updateStepLength() {
        String gender = getInputValue(R.id.input_gender);
        double heightCmValue = 0;
        boolean heightValid = false;

        if(!usesImperialUnits())
        {
            String heightText = getValidator(R.id.input_height).getEditText().getText().toString();

            if(TextUtils.isEmpty(gender) || TextUtils.isEmpty(heightText))
            {
                return;
            }

            MeasurementValidator heightValidator = getValidator(R.id.input_height);

            if (heightValidator != null)
            {
                heightValid = heightValidator.validate() && !TextUtils.isEmpty(getInputValue(R.id.input_height));
                heightCmValue = heightValidator.getDoubleValue();
            }
        }else{
            heightValid = true;
            heightCmValue = this.heightCm;
        }

        if (heightValid && !TextUtils.isEmpty(gender))
        {
            // stepLengthCm is updated in both modes, but buildProfileData reads it only in
            // imperial mode.
            stepLengthCm = StepLengthCalculator.computeStepLength(
                    ProfileEditDetailsFragment.this.genderFromName(gender), heightCmValue);

            if (usesImperialUnits())
            {
                MeasurementValidator stepLengthValidator = getValidator(R.id.input_step_length_ft);
                stepLengthValidator.setText(getString(R.string.value_unit_ft, formatStepLength(stepLengthCm)));
            }
            else
            {
                MeasurementValidator stepValidator = getValidator(R.id.input_step_length);
                UnitValue step = Units.length();
                step.setMetricValue(stepLengthCm);
                // The metric step length is shown rounded to whole units.
                step.setDecimals(0);
                stepValidator.setText(step.getFormattedValue());
            }
        }
    }

    /**
     * Assigned in setListeners and compared by identity in showDatePicker to choose the expiry
     * date picker's behaviour.
     */
    DateTimePickerFragment.DateTimePickerListener birthDateListener;
    DateTimePickerFragment.DateTimePickerListener validUntilListener;
}
