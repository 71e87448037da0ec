/*
 * Maps each module id to a colour resource and two parallel drawable lists, one for unselected and
 * one for selected markers, which BaseModuleCircleIndicator reads by list position. Lookup goes
 * through getById, which scans the constants in declaration order and returns GLUCO for any id
 * without a match, so callers never get null. The indicator reads the lists modulo their length,
 * so a module with three drawables still covers any number of pages.
 */
package fr.sybenex.bewellconnect.zbase.ui.indicator;

import fr.sybenex.bewellconnect.R;

public enum IndicatorEnum {

	/**
	 * Each constant lists its id, its colour, then the normal list and the selected list. In every
	 * four-entry module the fourth drawable is the same resource in both lists, so that marker
	 * looks the same whether checked or not.
	 */
	TENSIO(1, R.color.tensio, new int[] {
		R.drawable.ic_tensio_first_normal,
        R.drawable.ic_tensio_second_normal,
        R.drawable.ic_tensio_third_normal,
        R.drawable.ic_tensio_bw_small,},
        new int[] {
        R.drawable.ic_tensio_first_selected,
        R.drawable.ic_tensio_second_selected,
        R.drawable.ic_tensio_third_selected,
        R.drawable.ic_tensio_bw_small}),
        
    TERMO(2, R.color.termo, new int[] {
		R.drawable.ic_termo_sumary_normal,
		R.drawable.ic_termo_history_normal,
		R.drawable.ic_termo_measure_normal,
		R.drawable.ic_termo_bw_small,},
		new int[] {
		R.drawable.ic_termo_sumary_selected,
		R.drawable.ic_termo_history_selected,
		R.drawable.ic_termo_measure_selected,
		R.drawable.ic_termo_bw_small}),
        
    /**
     * Ids are not contiguous (4 here, 5 for SCALE further down), so lookup goes by the stored id
     * and never by ordinal().
     */
    OXY(4, R.color.oxy, new int[] {
        R.drawable.ic_oxy_summary_normal,
        R.drawable.ic_oxy_history_normal,
        R.drawable.ic_oxy_measurement_normal,
        R.drawable.ic_oxy_bw_small},
        new int[] {
        R.drawable.ic_oxy_summary_selected,
        R.drawable.ic_oxy_history_selected,
        R.drawable.ic_oxy_measurement_selected,
        R.drawable.ic_oxy_bw_small}),
        
	/**
	 * GLUCO also serves as the fallback of getById, so changing its resources changes the look of
	 * every unmatched id too.
	 */
	GLUCO(6, R.color.gluco,
            new int[] {
                R.drawable.btn_gluco_bottom_1,
                R.drawable.btn_gluco_bottom_2,
                R.drawable.btn_gluco_bottom_3,
                R.drawable.ic_gluco_bw_small},
            new int[] {
                R.drawable.btn_gluco_bottom_1_selected,
                R.drawable.btn_gluco_bottom_2_selected,
                R.drawable.btn_gluco_bottom_3_selected,
                R.drawable.ic_gluco_bw_small}),

    ECG(7, R.color.ecg,
            new int[] {
                    R.drawable.btn_ecg_summary_unselected,
                    R.drawable.btn_ecg_history_unselected,
                    R.drawable.btn_ecg_measurement_normal,
                    R.drawable.btn_ecg_bw_unselected},
            new int[] {
                    R.drawable.btn_ecg_summary_selected,
                    R.drawable.btn_ecg_history_selected,
                    R.drawable.btn_ecg_measurement_pressed,
                    R.drawable.btn_ecg_bw_unselected}),

	/**
	 * BABY_SCALE and NUTRI_SCALE share the baby_scale colour resource, and SCALE reuses this
	 * module's fourth drawable.
	 */
	BABY_SCALE(18, R.color.baby_scale,
            new int[] {
                R.drawable.btn_my_baby_scale_bottom_1,
                R.drawable.btn_my_baby_scale_bottom_2,
                R.drawable.btn_my_baby_scale_bottom_3,
                R.drawable.btn_my_baby_scale_bw_small},
            new int[] {
                R.drawable.btn_my_baby_scale_bottom_1_selected,
                R.drawable.btn_my_baby_scale_bottom_2_selected,
                R.drawable.btn_my_baby_scale_bottom_3_selected,
                R.drawable.btn_my_baby_scale_bw_small}),

    /**
     * Both shelf entries use negative ids and hold three drawables per list. Their lists name the
     * same resources, so the two constants differ only by id.
     */
    SHELF_MY_DOC_SELECTED(-1, R.color.subscribe_bw,
            new int[]{
                    R.drawable.ic_profile_normal,
                    R.drawable.ic_bw_normal,
                    R.drawable.ic_dashboard_normal},
            new int[] {
                    R.drawable.ic_profile_selected,
                    R.drawable.ic_bw_selected,
                    R.drawable.ic_dashboard_selected}),
    SHELF_MY_DOC_NORMAL(-2, R.color.subscribe_bw,
            new int[] {
                R.drawable.ic_profile_normal,
                R.drawable.ic_bw_normal,
                R.drawable.ic_dashboard_normal},
            new int[] {
                    R.drawable.ic_profile_selected,
                    R.drawable.ic_bw_selected,
                    R.drawable.ic_dashboard_selected}),
    SCALE(5, R.color.scale, new int[] {
                R.drawable.ic_scale_first_normal,
                R.drawable.ic_scale_second_normal,
                R.drawable.ic_scale_third_normal,
                R.drawable.btn_my_baby_scale_bw_small,},
            new int[] {
                R.drawable.ic_scale_first_selected,
                R.drawable.ic_scale_second_selected,
                R.drawable.ic_scale_third_selected,
                R.drawable.btn_my_baby_scale_bw_small}),

    COACH(8, R.color.coach, new int[] {
            R.drawable.ic_coach_summary_normal,
            R.drawable.ic_coach_history_normal,
            R.drawable.ic_coach_measure_normal,
            R.drawable.ic_coach_home_normal},
            new int[] {
            R.drawable.ic_coach_summary_selected,
            R.drawable.ic_coach_history_selected,
            R.drawable.ic_coach_measure_selected,
            R.drawable.ic_coach_home_normal}),
    /**
     * The second drawable is the same grey resource in both lists, so that marker does not change
     * when checked.
     */
    NUTRI_SCALE(20, R.color.baby_scale,
            new int[] {
                R.drawable.btn_my_nutri_scale_bottom_1,
                R.drawable.btn_my_nutri_scale_bottom_grey,
                R.drawable.btn_my_nutri_scale_bottom_3,
                R.drawable.btn_my_nutri_scale_bw_small},
            new int[] {
                    R.drawable.btn_my_nutri_scale_bottom_1_selected,
                    R.drawable.btn_my_nutri_scale_bottom_grey,
                    R.drawable.btn_my_nutri_scale_bottom_3_selected,
                    R.drawable.btn_my_nutri_scale_bw_small});


    /**
     * BaseModuleCircleIndicator reads these fields directly, and every indicator built for the
     * same constant shares the same arrays.
     */
    public int id;
	public int[] resNormal;
	public int[] resSelected;
	public int moduleColor;
	
	/**
	 * The normal list is the third argument and the selected list the fourth, with the colour
	 * second.
	 */
	IndicatorEnum(int id, int moduleColor, int[] bg_normal, int[] bg_selected) {
		this.id = id;
		this.resNormal = bg_normal;
		this.resSelected = bg_selected;
		this.moduleColor = moduleColor;
	}
	
	public static IndicatorEnum getById(int id) {
	    // Linear scan over values(). If two constants had the same id, the one declared first
	    // would win.
	    for(IndicatorEnum i : values()) {
	        if(i.id == id) return i;
	    }
	    return GLUCO;
	}

}
