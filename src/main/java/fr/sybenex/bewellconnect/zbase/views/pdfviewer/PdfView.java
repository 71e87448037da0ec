/*
 * Custom frame that shows a PDF in a script-driven WebView, with a loading spinner, a tap-to-retry
 * message and previous/next page buttons stacked in it. Setting a PdfDataSource starts a load: the
 * source gets the hosting Activity and this view, and the spinner replaces the other content.
 * Calls to onPageStatusChanged through the "android" JavaScript bridge are posted to the UI thread
 * and reveal the WebView. Page navigation goes the other way, by running onPrevPage or onNextPage
 * in the page. Detaching from the window cancels the current source.
 */
package fr.sybenex.bewellconnect.zbase.views.pdfviewer;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dralerio.utils.Logs;
import com.dralerio.utils.Utils;

import fr.sybenex.bewellconnect.R;

public class PdfView extends FrameLayout implements PdfDisplay {

    private static final String TAG = "PdfView";
    private WebView webView;
    private PdfDataSource dataSource;
    private TextView emptyView;
    /**
     * Created in initViews on the thread that builds the view, and used to move bridge callbacks
     * onto that thread.
     */
    private Handler handler;
    private LinearLayout controlsLayout;
    private Button nextButton;
    private Button prevButton;
    private ProgressBar progressBar;

    public PdfView(Context context) {
        super(context);
        initViews();
    }

    public PdfView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public PdfView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    @TargetApi(21)
    public PdfView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews();
    }

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    private void configureWebView() {
        final WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccessFromFileURLs(true);
        webSettings.setAllowUniversalAccessFromFileURLs(true);
        // Serves cached resources when present, even if stale, and uses the network otherwise;
        // clearCache(false) then drops only the in-memory cache and keeps disk files.
        webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webView.clearCache(false);
        webView.setLayerType(LAYER_TYPE_SOFTWARE, null);
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                Logs.e(TAG, "page finished" + url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                Logs.e(TAG, errorCode + " " + description + " " + failingUrl);
            }
        });
        // Exposes this view to page script as window.android; only methods marked
        // @JavascriptInterface, here onPageStatusChanged, can be called from it.
        webView.addJavascriptInterface(this, "android");
    }

    private void createEmptyView() {
        emptyView = new TextView(getContext());
        final String noData = getResources().getString(R.string.no_data_lbl);
        final String tapRetry = getResources().getString(R.string.tap_to_retry);
        Spannable spannable = new SpannableString(noData + "\n" + tapRetry);
        // Shrinks only the retry line to 80%: the span starts at noData.length() + 1, past the
        // newline, so a 7-character label gives a span from index 8 to the end.
        spannable.setSpan(new RelativeSizeSpan(0.8f), noData.length() + 1, (noData + "\n" + tapRetry).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        emptyView.setText(spannable);
        emptyView.setGravity(Gravity.CENTER);
        emptyView.setLayoutParams(getGravityCenterLayoutParams());
        // Tapping the message retries the load from the current data source.
        emptyView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                getPdfFromDataSource();
            }
        });
        addView(emptyView);
    }

    private void createWebView() {
        webView = new WebView(getContext());
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.CENTER;
        addView(webView);
    }

    private void createNextButton() {
        nextButton = new Button(getContext());
        nextButton.setLayoutParams(getLinearLayoutLayoutParams());
        nextButton.setBackground(Utils.getDrawable(getContext(), R.drawable.ic_navigate_next));
        nextButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Calls the page's global onNextPage(), which the loaded page must define.
                webView.loadUrl("javascript:onNextPage()");
            }
        });
        controlsLayout.addView(nextButton);
    }

    private void createPrevButton() {
        prevButton = new Button(getContext());
        prevButton.setLayoutParams(getLinearLayoutLayoutParams());
        prevButton.setBackground(Utils.getDrawable(getContext(), R.drawable.ic_navigate_prev));
        prevButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same as the next button, with the page's onPrevPage().
                webView.loadUrl("javascript:onPrevPage()");
            }
        });
        controlsLayout.addView(prevButton);
    }


    private FrameLayout.LayoutParams getGravityCenterLayoutParams() {
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        return layoutParams;
    }

    private LinearLayout.LayoutParams getLinearLayoutLayoutParams() {
        return new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private void getPdfFromDataSource() {
        // Needs a data source already set, and a context that is an Activity, or the cast throws.
        dataSource.load((Activity) getContext(), this);
        showLoading();
    }

    private void createProgressBar() {
        progressBar = new ProgressBar(getContext());
        progressBar.setIndeterminate(true);
        progressBar.setLayoutParams(getGravityCenterLayoutParams());
        addView(progressBar);
    }

    private void createControlsLayout() {
        controlsLayout = new LinearLayout(getContext());
        controlsLayout.setLayoutParams(getGravityCenterLayoutParams());
        // The cast works because setLayoutParams just stored the FrameLayout params from
        // getGravityCenterLayoutParams; their gravity is then moved to bottom-left.
        FrameLayout.LayoutParams params = (LayoutParams) controlsLayout.getLayoutParams();
        params.gravity = Gravity.BOTTOM | Gravity.LEFT;
        controlsLayout.setOrientation(LinearLayout.HORIZONTAL);
        addView(controlsLayout);
    }

    /**
     * The order sets stacking: later children draw on top, so the spinner and message lie under
     * the WebView and the page buttons sit over it. In edit mode nothing is built and every child
     * field stays null, so the show methods and setPdfDataSource must not run there.
     */
    private void initViews() {
        if (isInEditMode()) return;
        handler = new Handler();
        createProgressBar();
        createEmptyView();
        createWebView();
        configureWebView();
        createControlsLayout();
        createPrevButton();
        createNextButton();
    }

    public void showLoading() {
        // Hides both the retry message and the page until a page status arrives through the
        // bridge.
        emptyView.setVisibility(GONE);
        webView.setVisibility(GONE);
        progressBar.setVisibility(VISIBLE);
    }

    public void showWebView() {
        // The retry message is left as showLoading set it, hidden.
        webView.setVisibility(VISIBLE);
        progressBar.setVisibility(GONE);
    }


    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops any load still running when the view leaves the window; the source is kept, and
        // nothing reloads on reattach.
        if (dataSource != null) {
            dataSource.cancel();
        }
    }

    @JavascriptInterface
    public void onPageStatusChanged(final int currentPage, int totalPages) {
        Logs.e(TAG, String.format("CurrentPage :%s, TotalPages:%s", currentPage, totalPages));
        handler.post(new Runnable() {
            @Override
            public void run() {
                showWebView();
            }
        });
    }

    public void setPdfDataSource(PdfDataSource pdfDataSource) {
        // Stores the source, then loads from it at once and shows the spinner.
        this.dataSource = pdfDataSource;
        getPdfFromDataSource();
    }

}
