package fr.sybenex.bewellconnect.help.activities;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dralerio.utils.ConnectionUtils;
import com.dralerio.utils.Logs;
import com.pnikosis.materialishprogress.ProgressWheel;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.dashboard.controllers.modules.Module;
import fr.sybenex.bewellconnect.general.activities.LicenceActivity;
import fr.sybenex.bewellconnect.settings.Language;
import fr.sybenex.bewellconnect.ui.headers.PageHeaders;
import fr.sybenex.bewellconnect.util2.AppUtils;
import fr.sybenex.bewellconnect.zbase.activities.BaseActivity;
import fr.sybenex.bewellconnect.zbase.data.Dao;
import fr.sybenex.bewellconnect.zbase.data.DataOperationListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Map;

public class HelpActivity extends BaseActivity {

    /**
     * These are map keys, not addresses. Each is looked up in the map from fetchLinks or
     * getCachedLinks to find the page to open when its row is tapped.
     */
    private static final String TERMS_SERVICE_PRODUCTS_FR = "TERMS_SERVICE_PRODUCTS_FR";
    private static final String TERMS_CONDITIONS_URL_FR = "TERMS_CONDITIONS_URL_FR";
    private static final String PRIVACY_POLICY_URL_FR = "PRIVACY_POLICY_URL_FR";
    private static final String PRIVACY_POLICY_URL_EN = "PRIVACY_POLICY_URL_EN";
    private static final String CGU_BWC_EN = "CGU_BWC_EN";
    private static final String CGU_BWC_FR = "CGU_BWC_FR";
    private static final String FAQ_URL_EN = "FAQ_URL_EN";
    private static final String FAQ_URL_FR = "FAQ_URL_FR";
    private static final String SAV_URL_EN = "SAV_URL_EN";
    private static final String SAV_URL_FR = "SAV_URL_FR";
    private static final String TERMS_SERVICE_URL_FR = "TERMS_SERVICE_URL_FR";
    private static final String TERMS_SERVICE_URL_EN = "TERMS_SERVICE_URL_EN";
    private static final String GLOBAL_TERMS_CONDITIONS_URL_EN = "GLOBAL_TERMS_CONDITIONS_URL_EN";
    /**
     * These are the positions inside each two-element link entry: the label first, then the map
     * key.
     */
    public static final int INDEX_TITLE = 0;
    public static final int INDEX_URL = 1;
    /**
     * These are the intent extra names read by HelpWebViewActivity. KEY_MODULE there also shows a
     * module dialog until the page finishes or fails.
     */
    public static final String KEY_TITLE = "key_title";
    public static final String KEY_URL = "key_url";
    public static final String KEY_MODULE = "key_module";

    private ProgressWheel progressWheel;

    private LinearLayout supportContainer;
    /**
     * Each entry is a two-element list of label and map key. Only the pair of lists for the
     * current language is built, so the other pair stays null.
     */
    private ArrayList<ArrayList<String>> frSupportLinks;
    private ArrayList<ArrayList<String>> frLegalLinks;
    private LinearLayout licenceContainer;
    private ArrayList<ArrayList<String>> enSupportLinks;
    private ArrayList<ArrayList<String>> enLegalLinks;

    /**
     * Used when offline or when the fetch fails. It shows a toast, then builds the rows from
     * Dao.account().getCachedLinks() instead of fresh data.
     */
    private void showCachedLinks() {

        Toast.makeText(HelpActivity.this, R.string.general_no_internet_connection,
                Toast.LENGTH_LONG).show();


        populateLinks(Dao.profile().getLanguage(), Dao.account().getCachedLinks());
    }

    /**
     * Formats the installed package's versionName into help_lbl_format_version. If the package
     * lookup throws NameNotFoundException, it returns the fixed, unlocalized "Version ?" instead.
     */
    private String getAppVersionName() {

        try {
            String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            return getString(R.string.help_lbl_format_version, versionName);

        } catch (PackageManager.NameNotFoundException e) {
            // fall back to an unknown version label
        }

        return "Version ?";
    }

    /**
     * Online, links are fetched with the progress wheel shown. The wheel is hidden on both success
     * and error. An error and being offline both end in showCachedLinks.
     */
    private void loadAccountAndShow() {

        // The online check only chooses the path. A failure after it still reaches the cache
        // through onDataError.
        if (ConnectionUtils.isOnline(getApplicationContext())) {
            progressWheel.setVisibility(View.VISIBLE);

            Dao.account().fetchLinks(new DataOperationListener<Map<String, String>, Exception>() {
                @Override
                public void onDataSuccess(Map<String, String> data) {
                    progressWheel.setVisibility(View.GONE);

                    populateLinks(Dao.profile().getLanguage(), data);
                }

                @Override
                public void onDataError(Exception e) {
                    progressWheel.setVisibility(View.GONE);

                    showCachedLinks();
                }
            });
        } else {
            showCachedLinks();
        }
    }

    /**
     * The map lookup is deferred to tap time: hashMap.get(link.get(1)) becomes the URL. A key
     * absent from the map passes null, which HelpWebViewActivity reads back as "" through
     * Bundle.getString with a default.
     */
    private void addLinkRow(int resource, ArrayList<String> link, Map<String, String> hashMap,
                            LinearLayout container) {

        // Inflating with a null parent means the row root's layout_* attributes are not applied
        // when it is added to the container.
        View rowView = getLayoutInflater().inflate(resource, null);

        ((TextView) rowView.findViewById(R.id.txt_label)).setText(link.get(0));

        rowView.findViewById(R.id.txt_label).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logs.d("help", link.get(1));
                openWebView(link.get(0), hashMap.get(link.get(1)));
            }
        });

        container.addView(rowView);
    }

    /**
     * French gets two support links and five legal links, including product legal mentions. Any
     * language other than FRENCH gets the English set of two support links and four legal links.
     * The lists are rebuilt on every call.
     */
    private void buildLinkLists(Language currentLanguage) {

        if (currentLanguage == Language.FRENCH) {

            frSupportLinks = new ArrayList<>();
            frSupportLinks.add(new ArrayList<>(Arrays.asList(getString(R.string.help_lbl_faq), FAQ_URL_FR)));
            frSupportLinks.add(new ArrayList<>(Arrays.asList(getString(R.string.help_lbl_warranty_returns), SAV_URL_FR)));

            frLegalLinks = new ArrayList<>();
            frLegalLinks.add(new ArrayList<>(
                    Arrays.asList(getString(R.string.help_lbl_privacy_policy), PRIVACY_POLICY_URL_FR)));
            frLegalLinks.add(new ArrayList<>(Arrays.asList(getString(R.string.help_lbl_terms), TERMS_SERVICE_URL_FR)));
            frLegalLinks.add(new ArrayList<>(
                    Arrays.asList(getString(R.string.help_lbl_global_terms), TERMS_CONDITIONS_URL_FR)));
            frLegalLinks.add(new ArrayList<>(Arrays.asList(getString(R.string.help_lbl_cgu_bwc), CGU_BWC_FR)));
            frLegalLinks.add(new ArrayList<>(Arrays.asList(getString(R.string.help_lbl_mentions_legale_de_produit),
                    TERMS_SERVICE_PRODUCTS_FR)));

        } else {

            enSupportLinks = new ArrayList<>();
            enSupportLinks.add(new ArrayList<>(Arrays.asList(getString(R.string.help_lbl_faq), FAQ_URL_EN)));
            enSupportLinks.add(new ArrayList<>(Arrays.asList(getString(R.string.help_lbl_warranty_returns), SAV_URL_EN)));

            enLegalLinks = new ArrayList<>();
            enLegalLinks.add(new ArrayList<>(
                    Arrays.asList(getString(R.string.help_lbl_privacy_policy), PRIVACY_POLICY_URL_EN)));
            enLegalLinks.add(new ArrayList<>(Arrays.asList(getString(R.string.help_lbl_terms), TERMS_SERVICE_URL_EN)));
            enLegalLinks.add(new ArrayList<>(
                    Arrays.asList(getString(R.string.help_lbl_global_terms), GLOBAL_TERMS_CONDITIONS_URL_EN)));
            enLegalLinks.add(new ArrayList<>(Arrays.asList(getString(R.string.help_lbl_bwc_tc), CGU_BWC_EN)));
        }
    }

    /**
     * Rows are appended without clearing the containers. One call adds 2 support rows, plus 6
     * legal rows for French or 5 for any other language, counting the licence row.
     */
    private void populateLinks(Language currentLanguage, Map<String, String> hashMap) {

        // populate links

        buildLinkLists(currentLanguage);

        // This must branch on the same language that buildLinkLists used, because only that pair
        // of lists is non-null.
        if (currentLanguage == Language.FRENCH) {

            for (ArrayList<String> link : frSupportLinks) {
                addLinkRow(R.layout.help_v2_item, link, hashMap, supportContainer);
            }

            for (ArrayList<String> link : frLegalLinks) {
                addLinkRow(R.layout.help_v2_item, link, hashMap, licenceContainer);
            }

        } else {

            for (ArrayList<String> link : enSupportLinks) {
                addLinkRow(R.layout.help_v2_item, link, hashMap, supportContainer);
            }

            for (ArrayList<String> link : enLegalLinks) {
                addLinkRow(R.layout.help_v2_item, link, hashMap, licenceContainer);
            }
        }

        // The licence agreement closes the legal list; LicenceActivity finds its page itself.
        View licenceRow = getLayoutInflater().inflate(R.layout.help_v2_item, null);
        ((TextView) licenceRow.findViewById(R.id.txt_label)).setText(R.string.licence_agreement);
        licenceRow.findViewById(R.id.txt_label).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(HelpActivity.this, LicenceActivity.class));
            }
        });
        licenceContainer.addView(licenceRow);
    }

    /**
     * Only the title and URL extras are set, so HelpWebViewActivity shows no module dialog for
     * these pages.
     */
    private void openWebView(String title, String link) {

        Intent intent = new Intent(HelpActivity.this, HelpWebViewActivity.class);
        intent.putExtra(KEY_TITLE, title);
        intent.putExtra(KEY_URL, link);
        startActivity(intent);
    }

    @Override
    protected void setupListeners() {
        super.setupListeners();

        // Copies AppUtils.getDeviceID() as plain text with an empty clip label, then confirms with
        // a short toast.
        viewHolder.getTextView(R.id.txt_copy_android_id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("", AppUtils.getDeviceID());
                clipboard.setPrimaryClip(clip);

                Toast.makeText(getApplicationContext(), getString(R.string.help_copied_to_clipboard),
                        Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.help_v2_activity;
    }

    @Override
    protected void bindViewHolder() {
        super.bindViewHolder();

        // These views must be bound before initData, because loadAccountAndShow and populateLinks
        // use them.
        progressWheel = viewHolder.get(R.id.progress_wheel, ProgressWheel.class);
        supportContainer = viewHolder.getLinearLayout(R.id.ll_support_container);
        licenceContainer = viewHolder.getLinearLayout(R.id.ll_licence_container);
    }

    @Override
    protected void initData() {
        super.initData();

        // page header
        PageHeaders.newPageHeaderWithCurrentProfile(Module.PROFILE, this).setTitle(R.string.menu_help).build();

        // On the offline path the rows are added immediately. Online, they appear when
        // onDataSuccess or onDataError runs.
        loadAccountAndShow();

        // update build version text
        viewHolder.getTextView(R.id.txt_version).setText(getAppVersionName());

        // help_all_rights is filled with the current calendar year, the app name joined directly
        // to the e_sante string with no separator, and the rights-reserved label.
        viewHolder.getTextView(R.id.txt_all_rights).setText(
                getString(R.string.help_all_rights, Calendar.getInstance().get(Calendar.YEAR),
                        getString(R.string.app_name_label) + getString(R.string.e_sante),
                        getString(R.string.help_label_all_rights_reserved)));
    }
}
