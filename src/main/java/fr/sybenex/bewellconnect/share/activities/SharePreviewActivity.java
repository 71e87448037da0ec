/*
 * Previews a shared health report as a PDF inside a WebView and lets the user email it to the
 * chosen receivers. initData builds one of two URLs: an ECG report URL when an EcgResponseItem is
 * in the intent, otherwise a report URL built from dates, sub-apps and unit labels. It then
 * downloads the PDF, writes the bundled viewer HTML with the PDF path filled in to a file, and
 * loads that file. The page reports its position through the "android" JavaScript interface, which
 * drives the previous/next bar, and the buttons call back into the page's scripts. The send button
 * posts the receivers to the share endpoint and records a tracking event on success.
 */
package fr.sybenex.bewellconnect.share.activities;

import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.android.volleyV2.GsonRequest;
import com.android.volleyV2.InputStreamVolleyRequest;
import com.android.volleyV2.PreProcessCallback;
import com.android.volleyV2.Request;
import com.android.volleyV2.Response;
import com.android.volleyV2.VolleyError;
import com.dralerio.utils.IntentUtil;
import com.dralerio.utils.Logs;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.application.MixpanelTracker;
import fr.sybenex.bewellconnect.application.BWCApp;
import fr.sybenex.bewellconnect.auth.data.holders.CreateAccountResponse;
import fr.sybenex.bewellconnect.dashboard.controllers.modules.Module;
import fr.sybenex.bewellconnect.myecg.holders.EcgResponseItem;
import fr.sybenex.bewellconnect.download.DownloadCallback;
import fr.sybenex.bewellconnect.download.PdfDownloader;
import fr.sybenex.bewellconnect.ui.headers.PageHeaders;
import fr.sybenex.bewellconnect.util2.AppUtils;
import fr.sybenex.bewellconnect.util2.DateUtils2;
import fr.sybenex.bewellconnect.util2.ClickThrottle;
import fr.sybenex.bewellconnect.util2.DecimalUtils;
import fr.sybenex.bewellconnect.settings.units.UnitTable;
import fr.sybenex.bewellconnect.zbase.activities.BaseActivity;
import fr.sybenex.bewellconnect.zbase.data.Dao;
import fr.sybenex.bewellconnect.zbase.network.API;
import fr.sybenex.bewellconnect.zbase.network.RequestManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Date;

public class SharePreviewActivity extends BaseActivity {


    /**
     * Dimmed alpha; setButtonAlpha enables a button only when its alpha equals ALPHA_1, so this
     * value also disables it.
     */
    private static final float ALPHA_0_4 = 0.4f;
    private static final float ALPHA_1 = 1.0f;
    private static final String TAG = SharePreviewActivity.class.getSimpleName();

    private WebView webView;
    private View.OnClickListener backClickListener;
    /**
     * Server URL handed to PdfDownloader, set in initData by either buildPdfUrl or
     * readIntentExtras.
     */
    private String pdfUrl;
    /**
     * Intent extra keys: the from/to extras are read as serialized Dates, and the sub-apps and
     * receivers extras are cast to Object[], so callers must put arrays there.
     */
    public static final String KEY_FROM = "datefrom";
    public static final String KEY_TO = "dateto";
    public static final String KEY_SUB_APPS_NAME = "subbappsname";
    public static final String KEY_PATIENT_ID ="patientId";
    public static final String KEY_RECEIVERS ="receivers";
    public static final String KEY_PDF_FILE = "pdf_file";
    /**
     * Asset path of the viewer page; its "THE_FILE" placeholder is replaced with the local PDF
     * path.
     */
    public  static final  String HTML_PATH = "pdfviewer/index.html";
    public static final String G_DOCS_URL = "https://docs.google.com/viewer?url=";
    /**
     * Created on the thread that builds the activity, so posts run on the UI thread; JavaScript
     * interface calls arrive on a WebView thread and are moved here.
     */
    private Handler handler = new Handler();
    private LinearLayout bottomLayout;
    private TextView nextButton, previousButton;
    private Module module;
    private String glucoseUnit;
    /**
     * Filled in initData on both paths; sendEmail and trackShare iterate it, so the receivers
     * extra must be present.
     */
    private Object[] receivers;
    private String patientId;
    /**
     * Only set on the non-ECG path; trackShare falls back to the module name when it stays null.
     */
    private Object[] subAppNames;
    private Date dateFrom;
    private Date dateTo;
    /**
     * Its presence selects the ECG download path in initData.
     */
    private EcgResponseItem ecgItem;

    @Override
    protected int getLayoutId() {
        return R.layout.share_activity_preview;
    }

    @Override
    protected void initData() {
        module= IntentUtil.getData(getIntent(), Module.class);
        ecgItem = IntentUtil.getData(getIntent(), EcgResponseItem.class);
        if(module==null){
            module = Module.PROFILE;
        }

        setButtonsColor(module);

        super.initData();

        // The header takes backClickListener's current value, which setupListeners assigns, so the
        // back button only works if setupListeners has already run.
        PageHeaders.newPageHeader(module, this, R.string.preview)
                .setLeftButton(R.drawable.ic_action_back)
                .setContainer(R.id.lay_container)
                .setLeftClickListener(backClickListener)
                .build();
        // Must run before readIntentExtras, because the non-ECG URL includes glucoseUnit.
        loadGlucoseUnit();

        // Passed to PdfDownloader: 0 for the ECG URL, 1 for the dated report URL.
        int downloadPdfType;
        if (ecgItem == null) {
            pdfUrl = readIntentExtras(getIntent());
            downloadPdfType = 1;
        } else {
            // The ECG path reads only the patient id and receivers; subAppNames stays null, so
            // tracking reports the module name.
            patientId = getIntent().getStringExtra(KEY_PATIENT_ID);
            receivers = (Object[]) getIntent().getExtras().get(KEY_RECEIVERS);
            pdfUrl = buildPdfUrl();
            downloadPdfType = 0;
        }

        Logs.d("share", "url(pdfFile): " + pdfUrl);
        setupWebView();
            // The lines after this call hide the web view and show the loading dialog; each
            // callback dismisses the dialog, and only success shows the view again.
            PdfDownloader.getInstance().downloadPdf(pdfUrl, downloadPdfType, this, new DownloadCallback() {
            @Override
            public void onSuccess(String targetFilePath) {
                Logs.e(TAG, "Downloaded in " + targetFilePath);
                // The viewer HTML with the placeholder replaced by the downloaded path, then
                // written to index.html in the app files folder.
                String html = SharePreviewActivity.this.getHtmlFromAssets(targetFilePath);
                String htmlFile = SharePreviewActivity.this.writeHtmlToFile(html);
                webView.setVisibility(View.VISIBLE);
                BWCApp.getApp().dismissModuleDialog();

                webView.loadUrl("file://" + htmlFile + "?file=" + targetFilePath);
                // Sending is possible only once a PDF has loaded; onError disables the button.
                viewHolder.get(R.id.btn_send).setEnabled(true);
            }

                @Override
            public void onError() {
                BWCApp.getApp().dismissModuleDialog();
                Toast.makeText(SharePreviewActivity.this,
                        R.string.general_error_occurred, Toast.LENGTH_SHORT).show();
                Logs.e(TAG, "onDownloadError() Download pdf error");
                viewHolder.get(R.id.btn_send).setEnabled(false);
            }
        });
        webView.setVisibility(View.GONE);
        // The loading dialog always uses the profile module, whatever module was passed in.
        BWCApp.getApp().showModuleDialog(SharePreviewActivity.this, Module.PROFILE);
    }

    /**
     * ECG report URL from the item's bundle id and the profile language's server key.
     */
    private String buildPdfUrl() {
        return API.VIEW_ECG_PDF.buildUrl(
                ecgItem.getBundleId(),
                Dao.profile().getLanguage().getServerKey()
        );
    }

    private void setupWebView() {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setAllowFileAccessFromFileURLs(true);
        settings.setAllowUniversalAccessFromFileURLs(false);

        webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                Logs.e(TAG, "page finished" + url);

            }
        });
        // Exposes this activity to the page as window.android; only @JavascriptInterface methods
        // (onPageStatusChanged) can be called from it.
        webView.addJavascriptInterface(this, "android");
    }

    private void loadGlucoseUnit() {
        // A label such as mmol/L becomes mmol; labels without "/L" are kept as they are.
        glucoseUnit = UnitTable.getStringLabel("glucose", 1.0);
        if (glucoseUnit.contains("/L")) {
            glucoseUnit = glucoseUnit.replace("/L", "");
        }
    }

    @Override
    protected void bindViewHolder() {
        super.bindViewHolder();
        webView =viewHolder.getWebView(R.id.webView);
        bottomLayout = viewHolder.getLinearLayout(R.id.lay_bottom);
        nextButton = viewHolder.getTextView(R.id.btn_next);
        previousButton =viewHolder.getTextView(R.id.btn_previous);

    }

    @Override
    protected void setupListeners() {
        super.setupListeners();
        viewHolder.get(R.id.btn_send).setOnClickListener(new View.OnClickListener() {
            // One throttle per listener instance; taps that tryAcquire rejects are dropped, so
            // quick repeated taps do not queue several email requests.
            ClickThrottle clickThrottle = new ClickThrottle();
            @Override
            public void onClick(View v) {
                if(!clickThrottle.tryAcquire()) return;
                sendEmail();
            }
        });
        backClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SharePreviewActivity.this.finish();
            }
        };
        viewHolder.get(R.id.btn_previous).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Calls a function defined in the viewer page, which then reports the new position
                // through onPageStatusChanged.
                webView.loadUrl("javascript:onPrevPage()");
            }
        });
        viewHolder.get(R.id.btn_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webView.loadUrl("javascript:onNextPage()");
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        PdfDownloader.getInstance().clearFiles();
    }

    @JavascriptInterface
    public void onPageStatusChanged(final int currentPage, final int totalPages) {
        // Dropping pending posts first means rapid page changes apply only the latest status.
        handler.removeCallbacksAndMessages(null);
        handler.post(new Runnable() {
            @Override
            public void run() {

                // Examples: 1 of 1 hides the bar; 1 of 3 dims previous and enables next; 2 of 3
                // enables both; 3 of 3 enables previous and dims next.
                if (currentPage == totalPages && totalPages == 1) {
                    hideBottomBar();
                } else {
                    showBottomBar();
                    if (currentPage == 1) {
                        setButtonAlpha(previousButton, ALPHA_0_4);
                    } else {
                        setButtonAlpha(previousButton, ALPHA_1);
                    }
                    if (currentPage < totalPages) {
                        setButtonAlpha(nextButton, ALPHA_1);
                    } else {
                        setButtonAlpha(nextButton, ALPHA_0_4);
                    }
                }
            }

        });

       Logs.e(TAG, String.format("CurrentPage :%s, TotalPages:%s", currentPage, totalPages));
    }

    private void hideBottomBar() {
        bottomLayout.setVisibility(View.GONE);
    }

    private void sendEmail() {
        BWCApp.getApp().showLoadingDialog();
        StringBuilder patients = new StringBuilder();
        int i=0;
        // Joins receivers with commas and no trailing comma, e.g. {a, b, c} gives "a,b,c"; an
        // empty array gives "".
        for (Object receiver : receivers) {
            patients.append(receiver);
            if (i < receivers.length-1) {
                patients.append(",");
            }
            i++;
        }

        // The sender email comes from the stored credentials; the receivers go in as the
        // comma-joined string.
        String url = API.SHARESENDEMAIL.buildUrl(patientId,
                patients.toString(),
                Dao.auth().getCredentials().email,
                Dao.profile().getLanguage().getServerKey());
        Logs.d("share", "url: " + url);

        Request request = new GsonRequest.GsonRequestBuilder<>(url,
                API.SHARESENDEMAIL.method)
                .setClass(CreateAccountResponse.class)
                .setListener(new Response.Listener<CreateAccountResponse>() {
                    @Override
                    public void onResponse(CreateAccountResponse response) {
                        BWCApp.getApp().dismissModuleDialog();
                        // A null response or isSuccess() false counts as failure, and tracking
                        // happens only on success.
                        if (response == null || !response.isSuccess()) {
                            Toast.makeText(SharePreviewActivity.this, R.string.share_send_email_failure, Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(SharePreviewActivity.this, R.string.share_send_email_success, Toast.LENGTH_LONG).show();
                            trackShare();
                        }
                    }
                }).setErrorListener(new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        BWCApp.getApp().dismissModuleDialog();
                        Toast.makeText(SharePreviewActivity.this, R.string.share_send_email_failure, Toast.LENGTH_LONG).show();
                    }
                }).build();

        request.setRetryPolicy(InputStreamVolleyRequest.defaultRetryPolicy());

        // Queued with an empty pre-process chain.
        RequestManager.Instance.addRequest(request, new PreProcessCallback[0]);
    }

    private void showBottomBar() {
        bottomLayout.setVisibility(View.VISIBLE);
    }


    private void trackShare(){
        // Example: sub-apps {x, y} become their displayed names joined with " , "; on the ECG path
        // the module's enum name is used. The event carries the receiver count and this string.
        StringBuilder sub_apps = new StringBuilder();

        if(subAppNames!=null){
            for (int i = 0; i < subAppNames.length; i++) {
                sub_apps.append(Module.fromItemName(subAppNames[i].toString()).displayedName);
                if (i < subAppNames.length-1) {
                    sub_apps.append(" , ");
                }
            }
        }else{
            sub_apps.append(module.name());
        }
        MixpanelTracker.getInstance().trackShare(receivers.length,sub_apps.toString());
    }
    /*
     * @param in stream to read.
     * @return String - html.
     */
    private String readStream(InputStream in) {
        // Lines are appended without separators, so line breaks are dropped ("a\nb" becomes "ab").
        // Decoding uses the platform default charset. On IOException, whatever was read so far is
        // returned.
        BufferedReader reader = null;
        StringBuilder sb = new StringBuilder();
        try {
            reader = new BufferedReader(new InputStreamReader(in));
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
        } catch (IOException e) {
            Logs.e(TAG, "getStringFromInputStream()", e);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    Logs.e(TAG, "getStringFromInputStream()", e);
                }
            }
        }
        return sb.toString();
    }

    // animate the button alpha and enable / disable button
    private void setButtonAlpha(View view, float alpha) {
        view.animate().alpha(alpha).start();
        // The animation only changes the look; enabled state flips at once, true exactly when
        // alpha matches ALPHA_1.
        view.setEnabled(DecimalUtils.isEqualToFloat(alpha, ALPHA_1));
    }

    private void setButtonsColor(Module module){
        // module.color is a resource id, resolved here to an ARGB value.
        int moduleColor = ContextCompat.getColor(this, module.color);
        viewHolder.getTextView(R.id.btn_send).setBackgroundColor(moduleColor);
        viewHolder.getTextView(R.id.btn_previous).setBackgroundColor(moduleColor);
        viewHolder.getTextView(R.id.btn_next).setBackgroundColor(moduleColor);
    }

    private String readIntentExtras(Intent intent) {
        patientId = intent.getStringExtra(KEY_PATIENT_ID);
        // Both arrays are required on this path: subAppNames is iterated below and receivers later
        // in sendEmail.
        subAppNames = (Object[]) intent.getExtras().get(KEY_SUB_APPS_NAME);
        receivers = (Object[]) intent.getExtras().get(KEY_RECEIVERS);
        dateFrom = (Date) intent.getSerializableExtra(KEY_FROM);
        dateTo = (Date) intent.getSerializableExtra(KEY_TO);
        StringBuilder sub_apps = new StringBuilder();
        // Same comma join as in sendEmail, e.g. {x, y} gives "x,y".
        int i=0;
        for (Object app : subAppNames) {
            sub_apps.append(app);
            if (i < subAppNames.length-1) {
                sub_apps.append(",");
            }
            i++;
        }

        // Argument order: formatted from/to dates, patient id, sub-app list, language key, weight,
        // length and distance labels, server temperature unit, then the trimmed glucose unit.
        return API.VIEWPDF.buildUrl(
                DateUtils2.formatDate(dateFrom), DateUtils2.formatDate(dateTo),
                patientId,
                sub_apps.toString(),
                Dao.profile().getLanguage().getServerKey(),
                UnitTable.getStringLabel("weight", 1.0),
                UnitTable.getStringLabel("length", 1.0),
                UnitTable.getStringLabel("distance", 1.0),
                UnitTable.getServerTemperatureUnit(),
                glucoseUnit);
    }

    /*
     * @param pdfPath to be replace in html
     * @return String of html from assets.
     */
    private String getHtmlFromAssets(String pdfPath){
        try {
            InputStream in = getAssets().open(HTML_PATH);
            String output = readStream(in);
           // If the asset has no placeholder, it is returned unchanged; if the asset cannot be
           // opened, the method returns null.
           if(!output.contains("THE_FILE")) return output;

            // Replaces every occurrence of the placeholder.
            output = output.replace("THE_FILE", pdfPath);
            return output;
        } catch (IOException e) {
            Logs.e(TAG, "getHtmlFromAssests()", e);
            return null;
        }
    }

    /*
     * @param html to write on file
     * @return String html file absolute path if success, or null if fail.
     */

    private String writeHtmlToFile(String html){
        File bwcFolder = AppUtils.getBwcFilesFolderPath(this);
        // Always the same index.html; createNewFile does nothing if it exists, and
        // FileOutputStream truncates it before writing.
        File htmlFile = new File(bwcFolder, "index.html");
        FileOutputStream fout = null;
        try {
            htmlFile.createNewFile();
            fout = new FileOutputStream(htmlFile);
            // Encoded with the platform default charset.
            fout.write(html.getBytes());
            return htmlFile.getAbsolutePath();
        } catch (IOException e) {
           Logs.e(TAG, "writeHtmlToFile()", e);
        } finally {
            try{
                if (fout != null) {
                    fout.close();
                }
            } catch (Exception e){
                Logs.e(TAG, "writeHtmlToFile()", e);
            }
        }
        // Reached only after an IOException, giving null instead of a path.
        return null;
    }

}
