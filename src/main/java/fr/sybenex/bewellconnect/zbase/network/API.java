/*
 * Catalogue of the server endpoints: each constant pairs a path template with an integer method
 * code and an ordered list of query parameter names, and the instance methods turn a constant plus
 * caller values into a full request URL. Every URL starts with BASE_URL, which is the local server
 * from the "server.url" system property when that is set, else the fixed remote base. Paths are
 * filled in one of three ways: "%s" style specifiers resolved by formatUrl and formatUrlWithQuery,
 * the "[replace]" token that no method here substitutes, or nothing at all. Query values are
 * matched to paramNames by position, URL-encoded and joined with "&".
 */
package fr.sybenex.bewellconnect.zbase.network;

import com.dralerio.utils.Logs;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Defintion for all API query parameters and request tpe usd together with formatting helpers for
 * building the final request url to be used by the network queue
 */
public enum API {

    /**
     * Arguments are the path, the method code, then the query parameter names in the order callers
     * must pass values; the method code is kept in the public field method and no method in this
     * enum reads it.
     */
    DASHBOARD("dashboard", 0, "startDate", "endDate", "patientId"),

    DASHBOARD_ITEM("dashboard", 0, "startDate", "endDate", "patientId", "item", "page", "limit"),

    /**
     * The "[replace]" token passes through formatUrl and buildUrl unchanged, because String.format
     * does not treat it as a specifier; REPLACEABLE holds the same text.
     */
    DASHBOARD_PATIENT("dashboard/patient/" + "[replace]", 0, "startDate", "endDate", "patientId"),

    DASHBOARD_PATIENT_ITEM("dashboard/patient/" + "[replace]", 0, "startDate", "endDate", "item"),

    /**
     * Positional specifiers: formatUrl(12, 3) gives BASE_URL + "dashboard/patient/12/item/3", and
     * formatUrlWithQuery then adds the query names.
     */
    DASHBOARD_ITEM_NEW("dashboard/patient/%1$s/item/%2$s", 0, "startDate", "endDate", "page", "limit"),

    DASHBOARD_LAST_MEASUREMENTS("dashboard", 0, "startDate", "endDate", "patientId", "item", "limit"),

    CHART_WEIGHT("chartWeight", 0, "patientId"),

    POST_DATA("itemdata", 1, "uid"),

    GET_HR_DATA("heartRateData/patient/" + "[replace]", 0, "startDate", "endDate", "items"),

    PROFILE("profile", 0, "profileId"),

    PROFILE_UID("uid", 0, "pid"),

    PROFILE_UID_REPLACE("uid/" + "[replace]", 0, "pid"),

    SEND_PROFILE_UID("uid", 1),

    SIMPLIFIED_PROFILE("profiles", 0, "profileId"),

    PROFILE_CONTACT("contact", 1, "patientId"),

    PROFILE_CONTACTS("contacts", 1, "patientId"),

    PROFILE_DELETE_CONTACTS("contacts", 1, "contactIds"),

    SCORE_FORMULA("scoreFormulas", 0),

    GET_QUESTIONNAIRE("questionnaire", 0, "patientId", "name"),

    PUT_QUESTIONNAIRE_ANSWERS("questionnaireAnswers", 2),

    CREATE_ACCOUNT("signup/account", 2),

    LOGIN("oauth/token", 1),

    REFRESH_ACCESS_TOKEN("oauth/token", 1, "grant_type", "refresh_token", "client_id", "client_secret"),

    FORGOT_PASSWORD("forgottenPwd", 0, "email", "language"),

    ACCOUNT("account", 0),

    UPDATE_ACCOUNT("account/update", 1),

    VIEWPDF("share/PDF", 1, "startDate", "endDate", "patientId", "items", "language", "weightUnit", "heightUnit", "distanceUnit", "temperatureUnit", "bgUnit"),

    VIEW_ECG_PDF("share/ecg/PDF", 1, "bundleId", "language"),

    SHARESENDEMAIL("share/emailPDF", 1, "patientId", "contactsId", "replyToEmailAddress", "language"),

    ACTIVE_PROFILES("account/activeProfiles", 0),

    GLUCO_GET_DAY_PLAN("myGlucoDayPlan", 0, "patientId"),

    GLUCO_POST_DAY_PLAN("myGlucoDayPlan", 1),

    GET_LINKS("bewellconnectLinks", 0),

    GET_AUTH_LINKS("auth/bewellconnectLinks/", 0),

    GLUCO_TENDENCY("myGlucoTimeSlotTendancy", 0, "patientId", "timeSlot", "isPreMeal", "currentDay"),

    GLUCO_DATA("glucoData", 1),

    GET_GLUCO_DATA("glucoData/patient/", 0),

    GLUCO_LOGBOOK("myGlucoLogbookData", 0, "startDate", "endDate", "patientId"),

    GLUCO_SUMMARY_TENDENCY("myGlucoSummaryTendency", 0, "patientId", "currentDay"),

    MEDICAL_HISTORY_LIST("medicalhistory/list", 0, "version", "language", "lastLanguage"),

    GET_SYMPTOMS("checkup/details/patient/", 1),

    CHECK_UP_LAST_MEASUREMENTS("/checkup/patient/"+ "[replace]" + "/measurements", 0, "measurementType", "currentDate"),

    GET_MEDICAL_HISTORY("/medicalhistory/patient/", 0),

    SEND_SYMPTOM("checkup/symptoms/patient/", 1),

    DELETE_MEDVIR_SESSION("checkup/session/patient/", 3),

    SEND_QUESTIONS("checkup/questions/patient/", 1),

    ECG_GET_HISTORY("ecg/history/patient/" + "[replace]", 0, "startDate", "endDate"),

    ECG_SEND_PDF("/ecg/file/patient/", 0, "issuedDate", "fileECG"),

    CHECKUP_REPORT("checkup/reports/patient/", 0),

    SUMMARY("summary/" + "[replace]", 0, "patientId", "measurementType"),

    SUMMARY_AVERAGE("summary/average/" + "[replace]", 0, "patientId", "startDate", "endDate", "measurementType"),

    SEND_MEDICAL_HISTORY("/medicalhistory/patient/", 1),

    SPORT_ACTIVITY_POST("sportActivity", 1, "patientId"),

    GET_SPORT_ACTIVITY("sportActivity", 0, "patientId", "startDate", "endDate"),

    GET_ACTIVE_SESSION("checkup/session/restore/patient/", 0, "patientId"),

    GET_CHECKUP_HISTORY("/checkup/history/patient/", 0, "patientId"),

    GLUCO_HBA1C("/glucoData/patient/" + "[replace]" + "/HbA1C", 0, "patientId", "currentDay"),

    /**
     * The "%s" is filled only by formatUrl or formatUrlWithQuery; buildUrl leaves it as literal
     * text.
     */
    MY_DOC_SESSION("mydoc/session/patient/%s", 1, "language"),

    MY_DOC_CREATE_PDF("mydoc/pdf/patient/%s", 1, "endDate", "language"),

    MY_DOC_GET_PDF("mydoc/pdf/patient/%s", 0, "endDate", "language"),

    MY_DOC_SEND_PDF("mydoc/pdf/patient/%s/send", 1, "language"),

    CHECKUP_SHARE("share/emailCheckUpPDF", 1, "reportId", "contactsId", "additionalEmail", "replyToEmailAddress", "language"),

    ZUORA_CODE_LINK("store/%s/link", 1, "language"),

    MY_DOC_CHECK_SUBSCRIPTION("mydoc/checkSubscription", 0),

    CHECKUP_CHECK_SESSION("checkup/sessionCheck/patient/" + "[replace]", 0, "language"),

    DELETE_DATA("itemdata/patient/" + "[replace]", 3, "bundleIds"),

    BABY_SCALE_DATA("babyScaleData/" + "[replace]", 0, "patientId", "startDate", "endDate", "page", "limit", "filter"),

    SCALE_DATA("myScaleData/" + "[replace]", 0, "patientId", "startDate", "endDate", "page", "limit", "filter"),

    GET_LAST_IHB("summary/" + "[replace]" + "/ihb", 0, "patientId"),

    GET_IHB_NUMBER("summary/" + "[replace]" + "/ihbNumber", 0, "startDate", "endDate"),

    ECG_GET_PDF_URL("ecg/file/bundle/", 0),

    SUMMARY_FEEDING_AVERAGE("babyScale/feedingDetails/" + "[replace]", 0, "patientId", "startDate", "endDate"),

    CHART_BABYSCALE("chart/babyscale/patient/" + "[replace]", 0, "measurementType"),

    MYSCALE_GET_RESULTS("scaleGrowthTrend/patient/" + "[replace]", 0, "patientId"),

    REALYTICS_INFO("realyticsRequestData", 1),

    GET_CONTACTS("contact", 0, "patientId"),

    GET_MEDPOD_CONFERENCE_LINK("medpodConferenceLink", 0, "patientId", "isAfterCheckup"),

    GET_MIN_APP_VERSION("version/min", 0),

    MIXPANEL("mixpanel", 0),

    DEFAULT_GOALS_MY_THERMO("getDefaultGoalValuesForMyThermo", 0),

    GET_DEFAULT_GOAL("getDefaultGoalValuesForMyTensio", 0, "groupName"),

    GOAL("goal", 1, "patientId"),

    GET_DEFAULT_GOALS_GLUCO("getDefaultGoalValuesForMyGluco", 0, "groupName"),

    GET_DEFAULT_GOALS("profile/%s/defaultGoalValues", 0, "label"),

    RESET_GOAL("profile/setGoals", 1, "patientId", "label"),

    THERMO_SEND_MEASUREMENT("data/thermo", 1, "patientId", "uid"),

    TENSIO_SEND_MEASUREMENT("data/tensio", 1, "patientId", "uid"),

    ECG_SEND_MEASUREMENT("data/ecg", 1, "patientId", "uid"),

    OXY_SEND_MEASUREMENT("data/oxy", 1, "patientId", "uid");

    /** The local server's address, read at start from the system property "server.url"; null keeps the addresses below. */
    public static final String SERVER = System.getProperty("server.url");

    /** The path on the local server when it is set, else the written address. */
    public static String at(String path, String address) {
        // No separator is added, so the property needs a trailing slash for the path to start a
        // new segment; with a null property every call returns its second argument.
        return SERVER != null ? SERVER + path : address;
    }

    /**
     * Must stay declared after SERVER: static fields initialise in textual order, so if placed
     * earlier, at() would see SERVER still null and always pick the remote base.
     */
    public static final String BASE_URL = at("api.services/", "https://www.health-api.example/api.services/");
    public static final String PROD_URL = "https://www.health-api.example/api.services/";
    public static final String PREPROD_URL = "https://ws.health-api.example/api.sprintservices/";
    public static final String MEDPI_URL = "https://ws.health-api.example/api.medpiservices/";
    public static final String TEST_URL = "https://staging.remote-care.example/api.services/";
    public static final String DEBUG_URL = "https://staging.remote-care.example/api.services/";
    public static final String DEV_URL = "http://203.0.113.10:8080/api.services/";
    public static final String DEV_LOREDANA_URL = "http://10.188.50.63:8080/api.services/";
    public static final String DEV_ANA_CABLE_URL = "http://10.188.50.14:8080/api.services/";
    public static final String DEV_IOANA_CABLE_URL = "http://10.188.50.5:8080/api.services/";
    public static final String DEV_IOANA_WIFI_URL = "http://10.188.50.6:8080/api.services/";
    public static final String IOANA_HOME_URL = "http://192.168.100.3:8080/api.services/";
    public static final String OLD_PROD_URL = "https://ws.health-api.example/api.services/";
    public static final String REPLACEABLE = "[replace]";
    public static final String DAY_PATH = "/day";
    public static final String SETTINGS = "/settings";

    public String methodUrl;

    /**
     * Position i names the query parameter for the i-th value passed to the query builders; an
     * empty array means no query string is ever added.
     */
    public Object[] paramNames;
    public int method;

    API(String methodUrl, int method, Object... paramNames) {
        this.methodUrl = methodUrl;
        this.paramNames = paramNames;
        this.method = method;
    }

    /**
     * Form encoding in UTF-8, so "a b@c" becomes "a+b%40c"; if the encoding is reported
     * unsupported, the error is logged and the raw text is returned unencoded.
     */
    public String urlEncode(String param) {
        try {
            return URLEncoder.encode(param, "utf-8");
        } catch (UnsupportedEncodingException e) {
            Logs.e(e);
        }
        return param;
    }

    /**
     * Walks names and values together up to the shorter length, so extra values are dropped and
     * zero values leave url untouched.
     */
    public String appendQueryParams(final String url, final Object... values) {
        String finalUrl = url;
        for (int i = 0; i < paramNames.length && i < values.length; i++) {
            // The "?" is added at the first index even when that value is null, so (null, "x") on
            // DASHBOARD gives url + "?endDate=x&".
            if (i == 0) {
                finalUrl += "?";
            }
            // Null values are skipped; a non-null pair gets a trailing "&" unless it sits at the
            // last name, so passing every value yields no trailing separator.
            if (values[i] != null) {
                finalUrl += paramNames[i].toString()
                    + "="
                    + urlEncode(values[i].toString())
                    + (i < paramNames.length - 1 ? "&" : "");
            }
        }
        return finalUrl;
    }

    /**
     * The base and the path together form the format pattern, so a literal "%" in either is read
     * as a specifier; too few values throw from String.format, and surplus ones are ignored.
     */
    public String formatUrl(final Object... values) {
        return String.format(BASE_URL + methodUrl, values);
    }

    /**
     * Path values go through String.format first, then the same query loop as appendQueryParams
     * runs on paramValues; for example, MY_DOC_GET_PDF with paramValues {"d", "fr"} and value 5
     * gives BASE_URL + "mydoc/pdf/patient/5?endDate=d&language=fr".
     */
    public String formatUrlWithQuery(final Object[] paramValues, final Object... values) {
        String url = String.format(BASE_URL + methodUrl, values);
        for (int i = 0; i < paramNames.length && i < paramValues.length; i++) {
            if (i == 0) {
                url += "?";
            }
            if (paramValues[i] != null) {
                url += paramNames[i].toString()
                    + "="
                    + urlEncode(paramValues[i].toString())
                    + (i < paramNames.length - 1 ? "&" : "");
            }
        }
        return url;
    }

    /**
     * Appends the query without formatting the path, so "%s" and "[replace]" stay literal;
     * PROFILE.buildUrl(7) gives BASE_URL + "profile?profileId=7", and LOGIN.buildUrl() with no
     * values gives BASE_URL + "oauth/token".
     */
    public String buildUrl(final Object... values) {
        String url = BASE_URL + methodUrl;
        for (int i = 0; i < paramNames.length && i < values.length; i++) {
            if (i == 0) {
                url += "?";
            }
            if (values[i] != null) {
                url += paramNames[i].toString()
                    + "="
                    + urlEncode(values[i].toString())
                    + (i < paramNames.length - 1 ? "&" : "");
            }
        }

        return url;
    }
}
