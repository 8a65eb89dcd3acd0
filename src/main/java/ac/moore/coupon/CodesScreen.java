/*
 * Runs a screen that browses a coupon site in a WebView and keeps a saved list of coupon URLs
 * beside it. onCreate themes the views, loads the start page and a banner ad, and starts a
 * background load of saved coupons from DatabaseHelper. The menu buttons then move through the
 * page history, save the current URL, or ask to delete all saved coupons. Each database change
 * goes through LoadAndRefreshDataAsyncTask, which writes in the background and then updates
 * couponsList and CodeAdapter on the main thread. Finished page loads reached by links are
 * counted, and once targetClickCount is reached the next link click shows a full-screen ad;
 * opening a saved coupon also shows one before its dialog.
 */
package ac.moore.coupon;

import ac.moore.coupon._utilities.DialogCode;
import ac.moore.coupon._utilities.DialogRate;
import ac.moore.coupon._utilities.DialogWarning;
import ac.moore.coupon._utilities.ThemesHelper;
import ac.moore.coupon._utilities.UtilitiesHelper;
import ac.moore.coupon.adapters.CodeAdapter;
import ac.moore.coupon.database.CodeItem;
import ac.moore.coupon.database.DatabaseHelper;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.RippleDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the listener for the adapter's row clicks and for the code, rate and warning dialogs, so
 * those callbacks act directly on this activity's list and WebView state.
 */
public class CodesScreen extends AppCompatActivity implements
        CodeAdapter.OnItemClickListener,
        DialogCode.OnCodeRemovedListener,
        DialogRate.OnRateExitListener,
        DialogWarning.OnWarningListener {
    private AdView adView;
    /**
     * True from the moment a link click requests an interstitial until that ad closes or fails to
     * load. While it is true, finished pages are not counted and no second ad is requested.
     */
    private boolean showingAd;
    private DatabaseHelper databaseHelper;
    /**
     * Shared by CodeAdapter, the click handlers and LoadAndRefreshDataAsyncTask. The load task
     * replaces the whole reference, so each change is followed by codeAdapter.updateList to hand
     * the adapter the current list.
     */
    private List<CodeItem> couponsList = new ArrayList<>();
    private CodeAdapter codeAdapter;
    private RecyclerView recyclerView;
    /**
     * URL last loaded in the main WebView. It starts as the configured codes URL and is updated on
     * each followed link.
     */
    private String firstURL;
    /**
     * URL last followed inside a popup WebView made by onCreateWindow; it stays null until such a
     * link is followed.
     */
    private String secondURL;
    /**
     * Host of the configured codes URL. The add button saves firstURL only when that URL contains
     * this host, and saves secondURL otherwise.
     */
    private String domainName;
    private ProgressBar progressBar;
    private WebView webView;
    private View emptyBackground;
    private TextView emptyListTextView;
    private String foregroundColor;
    private String backgroundColor;
    private ImageView couponsIcon;
    private TextView couponsTextView;
    private ImageView cartIcon;
    private TextView cartTextView;
    /**
     * The four menu items and the two arrow buttons are set in onCreateOptionsMenu, so the tab
     * click handlers and onPrepareOptionsMenu rely on the menu having been built.
     */
    private MenuItem previousMenuItem;
    private MenuItem nextMenuItem;
    private MenuItem addMenuItem;
    private MenuItem deleteMenuItem;
    private ImageButton previousButton;
    private ImageButton nextButton;
    /**
     * Finished page loads counted since the last ad. It starts at -1 so that the start page
     * finishing brings it to 0, and only pages reached by links count.
     */
    private int clickCount = -1;
    /**
     * Number of counted loads after which the next link click triggers an ad; it is read from the
     * click_count preference.
     */
    private int targetClickCount;
    private SharedPreferences preferences;
    private ThemesHelper themesHelper;

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // enableSlowWholeDocumentDraw must run before any WebView exists, so it comes before
        // setContentView inflates the layout that holds web_view.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            WebView.enableSlowWholeDocumentDraw();
        }
        setContentView(R.layout.activity_codes_screen);

        databaseHelper = DatabaseHelper.getInstance(this);
        themesHelper = ThemesHelper.getInstance(this);
        UtilitiesHelper utilitiesHelper = UtilitiesHelper.getInstance(this);
        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        backgroundColor = getString(R.string.background_color);
        foregroundColor = getString(R.string.foreground_color);

        View status = findViewById(R.id.status);
        // Colors are "#RRGGBB" strings. Dropping the '#' and prefixing "#40" gives "#40RRGGBB",
        // the same color at alpha 0x40 of 0xFF, about a quarter opaque; the "#80" prefix used
        // below gives about half. The bar is sized to the status bar so that content starts
        // beneath it.
        status.setBackgroundColor(Color.parseColor("#40" + backgroundColor.substring(1)));
        status.getLayoutParams().height = utilitiesHelper.getStatusBarHeight();

        View statusTint = findViewById(R.id.status_tint);
        statusTint.getLayoutParams().height = utilitiesHelper.getStatusBarHeight();

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(Color.parseColor(foregroundColor));
        toolbar.setTitleTextColor(Color.parseColor(backgroundColor));

        setSupportActionBar(toolbar);

        getWindow().getDecorView().setBackgroundColor(Color.parseColor(backgroundColor));

        // The preference is stored as a string and must hold a decimal integer, since
        // Integer.valueOf throws NumberFormatException otherwise. The string resource is the
        // default when the preference is unset.
        targetClickCount = Integer.valueOf(preferences.getString("click_count",
                getString(R.string.click_count)));

        URL url = null;
        try {
            url = new URL(preferences.getString("codes_url", getString(R.string.codes_url)));
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        // Only the host is kept. For the add button, a URL counts as the main site's when it
        // contains this host anywhere in its text.
        domainName = url.getHost();

        progressBar = findViewById(R.id.spinner);
        progressBar.getIndeterminateDrawable().mutate().setColorFilter(
                Color.parseColor(foregroundColor), PorterDuff.Mode.MULTIPLY);

        webView = findViewById(R.id.web_view);
        // Page start and page end toggle the spinner and call invalidateOptionsMenu, which makes
        // onPrepareOptionsMenu re-tint the arrows from the current history.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                progressBar.setVisibility(View.VISIBLE);
                invalidateOptionsMenu();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the link here and returning true keeps navigation inside this WebView
                // and records the URL that the add button will save.
                firstURL = url;
                webView.loadUrl(url);

                // An ad is requested at most once at a time. showingAd stays true until the ad
                // closes or fails to load. Each request starts the count again.
                if (!showingAd) {
                    if (clickCount >= targetClickCount) {
                        showingAd = true;
                        clickCount = 0;
                        showInterstitialAd();
                    }
                }

                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // After each page finishes, a script hides the page element with id 'header'.
                webView.loadUrl("javascript:(function() { var head = document.getElementById('header').style.display='none'; })()");
                progressBar.setVisibility(View.GONE);
                invalidateOptionsMenu();

                // A load only counts when no ad is pending and the page reports full progress.
                // Example with targetClickCount 3: the start page brings the count from -1 to 0,
                // three link loads bring it to 3, and the fourth link click shows an ad and resets
                // the count to 0.
                if (!showingAd) {
                    if (webView.getProgress() == 100) {
                        showingAd = false;
                        clickCount++;
                    }
                }

            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Errors only hide the spinner and refresh the arrows; clickCount is not changed
                // here.
                super.onReceivedError(view, request, error);
                progressBar.setVisibility(View.GONE);
                invalidateOptionsMenu();
            }
        });

        // Pages that open a new window get a child WebView added inside the main one. The arrow
        // buttons remove the last such child before moving through history.
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onCreateWindow(final WebView view, boolean isDialog,
                                          boolean isUserGesture, Message resultMsg) {
                final WebView newWebView = new WebView(CodesScreen.this);
                newWebView.getSettings().setJavaScriptEnabled(true);
                newWebView.getSettings().setSupportZoom(true);
                newWebView.getSettings().setBuiltInZoomControls(true);
                newWebView.getSettings().setSupportMultipleWindows(true);
                newWebView.getSettings().setDomStorageEnabled(true);

                view.addView(newWebView);
                // The new view is handed back through the message's WebViewTransport, and sending
                // the message lets the page's new window load into it.
                WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
                transport.setWebView(newWebView);
                resultMsg.sendToTarget();

                newWebView.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        // Links in the popup stay in it and are recorded separately, so the add
                        // button can save them when firstURL is off the main host.
                        secondURL = url;
                        view.loadUrl(url);
                        return true;
                    }

                    @Override
                    public void onPageFinished(WebView view, String url) {
                        super.onPageFinished(view, url);
                        newWebView.loadUrl("javascript:(function() { var head = document.getElementById('header').style.display='none'; })()");
                        // The popup has no onPageStarted override, so the spinner is only hidden
                        // here and never shown.
                        progressBar.setVisibility(View.GONE);
                    }
                });

                return true;
            }
        });

        // Cache and history are cleared before the first load, so each visit to the screen starts
        // with no back history and the previous arrow dimmed.
        webView.clearCache(true);
        webView.clearHistory();
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSupportMultipleWindows(true);
        webView.getSettings().setDomStorageEnabled(true);
        // Uses the same preference and default as the URL parsed for domainName, so the start page
        // always counts as the main site.
        firstURL = preferences.getString("codes_url", getString(R.string.codes_url));
        webView.loadUrl(firstURL);
        webView.setHorizontalScrollBarEnabled(false);

        emptyBackground = findViewById(R.id.empty_background);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getApplicationContext());

        // The adapter is given couponsList while it is still empty; it is filled once the
        // load_list task finishes.
        codeAdapter = new CodeAdapter(this, couponsList, backgroundColor, foregroundColor);

        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setBackgroundColor(Color.parseColor(backgroundColor));
        themesHelper.setRecyclerViewScrollBarColor(recyclerView, foregroundColor);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(codeAdapter);

        couponsIcon = findViewById(R.id.coupons);
        couponsIcon.getDrawable().mutate().setColorFilter(
                Color.parseColor(backgroundColor), PorterDuff.Mode.MULTIPLY);
        couponsTextView = findViewById(R.id.coupons_name);
        couponsTextView.setTextColor(Color.parseColor(backgroundColor));

        cartIcon = findViewById(R.id.cart);
        cartIcon.getDrawable().mutate().setColorFilter(
                Color.parseColor("#80" + backgroundColor.substring(1)), PorterDuff.Mode.MULTIPLY);
        cartTextView = findViewById(R.id.cart_name);
        cartTextView.setTextColor(Color.parseColor("#80" + backgroundColor.substring(1)));

        final RelativeLayout couponsLayout = findViewById(R.id.coupons_layout);
        // The coupons tab shows the browser. It hides the saved list and its empty message,
        // brightens its own icon and label while dimming the cart's, and shows the navigation and
        // add items instead of delete.
        couponsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                recyclerView.setVisibility(View.GONE);
                emptyListTextView.setVisibility(View.GONE);
                couponsIcon.getDrawable().mutate().setColorFilter(
                        Color.parseColor(backgroundColor), PorterDuff.Mode.MULTIPLY);
                couponsTextView.setTextColor(Color.parseColor(backgroundColor));
                cartIcon.getDrawable().mutate().setColorFilter(
                        Color.parseColor("#80" + backgroundColor.substring(1)), PorterDuff.Mode.MULTIPLY);
                cartTextView.setTextColor(Color.parseColor("#80" + backgroundColor.substring(1)));
                previousMenuItem.setVisible(true);
                nextMenuItem.setVisible(true);
                addMenuItem.setVisible(true);
                deleteMenuItem.setVisible(false);
            }
        });
        final RelativeLayout cartLayout = findViewById(R.id.cart_layout);
        // The cart tab shows the saved list over the browser, with the empty message only when
        // couponsList has no items, and swaps the menu to the delete item alone.
        cartLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                recyclerView.setVisibility(View.VISIBLE);
                if (couponsList.isEmpty()) {
                    emptyListTextView.setVisibility(View.VISIBLE);
                } else {
                    emptyListTextView.setVisibility(View.GONE);
                }
                couponsIcon.getDrawable().mutate().setColorFilter(
                        Color.parseColor("#80" + backgroundColor.substring(1)), PorterDuff.Mode.MULTIPLY);
                couponsTextView.setTextColor(Color.parseColor("#80" + backgroundColor.substring(1)));
                cartIcon.getDrawable().mutate().setColorFilter(
                        Color.parseColor(backgroundColor), PorterDuff.Mode.MULTIPLY);
                cartTextView.setTextColor(Color.parseColor(backgroundColor));
                previousMenuItem.setVisible(false);
                nextMenuItem.setVisible(false);
                addMenuItem.setVisible(false);
                deleteMenuItem.setVisible(true);
            }
        });

        // Ripple backgrounds need API 21; older versions use the drawable built by ThemesHelper.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            RippleDrawable rippleDrawableCouponsLayout = new RippleDrawable(themesHelper
                    .getColorStateList(80, backgroundColor, foregroundColor), null, null);
            RippleDrawable rippleDrawableCartLayout = new RippleDrawable(themesHelper
                    .getColorStateList(80, backgroundColor, foregroundColor), null, null);
            couponsLayout.setBackground(rippleDrawableCouponsLayout);
            cartLayout.setBackground(rippleDrawableCartLayout);
        } else {
            couponsLayout.setBackground(themesHelper.getColorStateListDrawableRounded(false,
                    backgroundColor, foregroundColor));
            cartLayout.setBackground(themesHelper.getColorStateListDrawableRounded(false,
                    backgroundColor, foregroundColor));
        }

        // Assigned after the tab listeners are set, which is enough because those listeners only
        // read it when clicked.
        emptyListTextView = findViewById(R.id.emptyList);
        emptyListTextView.setTextColor(Color.parseColor(foregroundColor));

        String bannerId = preferences.getString("banner_codes_screen_id",
                getString(R.string.banner_codes_screen_id));
        final AdRequest adRequest = new AdRequest.Builder().build();
        RelativeLayout adLayout = findViewById(R.id.ad_layout);
        adView = new AdView(this);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(bannerId);
        // The banner is shown only after an ad loads and is hidden again when a load fails.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                if (adView.getVisibility() == View.GONE) {
                    adView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                if (adView.getVisibility() == View.VISIBLE) {
                    adView.setVisibility(View.GONE);
                }
            }
        });
        adLayout.addView(adView);
        adView.loadAd(adRequest);

        // Reads the saved coupons off the main thread; the list appears when the task posts back.
        new LoadAndRefreshDataAsyncTask("load_list").execute();
    }

    @Override
    protected void onDestroy() {
        // The banner is released with the screen.
        adView.destroy();
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Each item uses an action view whose R.id.icon ImageButton gets its own icon, tint and
        // click handler, so the items are driven through these buttons rather than
        // onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.menu, menu);

        previousMenuItem = menu.findItem(R.id.previous);
        previousButton = previousMenuItem.getActionView().findViewById(R.id.icon);
        previousButton.setImageResource(R.drawable.ic_arrow_left);
        // The arrows start dimmed at half alpha; onPrepareOptionsMenu brightens them once the
        // history allows moving that way.
        previousButton.getDrawable().mutate().setColorFilter(
                Color.parseColor("#80" + backgroundColor.substring(1)), PorterDuff.Mode.MULTIPLY);
        previousButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A popup WebView child, if one is open, is removed first so that going back shows
                // the main page again.
                if (webView.getChildCount() > 0) {
                    webView.removeViewAt(webView.getChildCount() - 1);
                }
                webView.goBack();
            }
        });
        previousMenuItem.setVisible(true);

        nextMenuItem = menu.findItem(R.id.next);
        nextButton = nextMenuItem.getActionView().findViewById(R.id.icon);
        nextButton.setImageResource(R.drawable.ic_arrow_right);
        nextButton.getDrawable().mutate().setColorFilter(
                Color.parseColor("#80" + backgroundColor.substring(1)), PorterDuff.Mode.MULTIPLY);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (webView.getChildCount() > 0) {
                    webView.removeViewAt(webView.getChildCount() - 1);
                }
                webView.goForward();
            }
        });
        nextMenuItem.setVisible(true);

        addMenuItem = menu.findItem(R.id.add);
        ImageButton addButton = addMenuItem.getActionView().findViewById(R.id.icon);
        addButton.setImageResource(R.drawable.ic_shopping_cart_add);
        addButton.getDrawable().mutate().setColorFilter(
                Color.parseColor(backgroundColor), PorterDuff.Mode.MULTIPLY);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CodeItem codeItem = new CodeItem();

                // The name follows the list size: with two saved coupons, the new one is "Coupon
                // 3". load_list renumbers names by position on the next load.
                codeItem.setName("Coupon " + (couponsList.size() + 1));
                // If the main WebView is still on the site's host, its URL is saved; otherwise the
                // URL last followed in a popup is saved.
                if (firstURL.contains(domainName)) {
                    codeItem.setUrl(firstURL);
                } else {
                    codeItem.setUrl(secondURL);
                }
                // The item joins couponsList only in onPostExecute, after the database has
                // returned its id.
                new LoadAndRefreshDataAsyncTask("add_code", codeItem).execute();
            }
        });
        addMenuItem.setVisible(true);

        deleteMenuItem = menu.findItem(R.id.delete);
        ImageButton deleteButton = deleteMenuItem.getActionView().findViewById(R.id.icon);
        deleteButton.setImageResource(R.drawable.ic_delete);
        deleteButton.getDrawable().mutate().setColorFilter(
                Color.parseColor(backgroundColor), PorterDuff.Mode.MULTIPLY);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showWarningDialog();
            }
        });
        // Delete starts hidden because the screen opens on the coupons tab; the tab handlers
        // switch it together with the other items.
        deleteMenuItem.setVisible(false);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            RippleDrawable rippleDrawablePreviousButton = new RippleDrawable(themesHelper
                    .getColorStateList(80, backgroundColor, foregroundColor), null, null);
            previousButton.setBackground(rippleDrawablePreviousButton);
            RippleDrawable rippleDrawableNextButton = new RippleDrawable(themesHelper
                    .getColorStateList(80, backgroundColor, foregroundColor), null, null);
            nextButton.setBackground(rippleDrawableNextButton);
            addButton.setBackground(new RippleDrawable(themesHelper
                    .getColorStateList(80, backgroundColor, foregroundColor), null, null));
            deleteButton.setBackground(new RippleDrawable(themesHelper
                    .getColorStateList(80, backgroundColor, foregroundColor), null, null));
        } else {
            previousButton.setBackground(themesHelper.getColorStateListDrawableRounded(false,
                    backgroundColor, foregroundColor));
            nextButton.setBackground(themesHelper.getColorStateListDrawableRounded(false,
                    backgroundColor, foregroundColor));
            addButton.setBackground(themesHelper.getColorStateListDrawableRounded(false,
                    backgroundColor, foregroundColor));
            deleteButton.setBackground(themesHelper.getColorStateListDrawableRounded(false,
                    backgroundColor, foregroundColor));
        }

        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Runs after each invalidateOptionsMenu from the WebView client. Full background color
        // means the direction is available, and half alpha means it is not.
        if (webView.canGoBack()) {
            previousButton.getDrawable().mutate().setColorFilter(
                    Color.parseColor(backgroundColor), PorterDuff.Mode.MULTIPLY);
        } else {
            previousButton.getDrawable().mutate().setColorFilter(
                    Color.parseColor("#80" + backgroundColor.substring(1)), PorterDuff.Mode.MULTIPLY);
        }

        if (webView.canGoForward()) {
            nextButton.getDrawable().mutate().setColorFilter(
                    Color.parseColor(backgroundColor), PorterDuff.Mode.MULTIPLY);
        } else {
            nextButton.getDrawable().mutate().setColorFilter(
                    Color.parseColor("#80" + backgroundColor.substring(1)), PorterDuff.Mode.MULTIPLY);
        }

        return true;
    }

    @Override
    public void onBackPressed() {
        // Back never leaves the screen directly; the rate dialog decides, and onRateExit finishes
        // the activity.
        showRateDialog();
    }

    /**
     * Shows a dialog containing a WebView to handle a coupon.
     *
     * @param position The position in the list of the coupon being clicked.
     */
    public void showCodeDialog(int position) {
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        // Any dialog still under the same tag is removed in the same transaction, so at most one
        // code dialog is shown at a time.
        Fragment fragment = getFragmentManager().findFragmentByTag("CodeDialog");
        if (fragment != null) {
            fragmentTransaction.remove(fragment);
        }
        fragmentTransaction.addToBackStack(null);
        // The position must lie inside couponsList, since get throws otherwise.
        DialogCode dialogCode = DialogCode.newInstance(position, couponsList
                .get(position), backgroundColor, foregroundColor);
        dialogCode.show(fragmentTransaction, "CodeDialog");
    }

    /**
     * Shows a message prompting the user to rate this app or to exit the activity.
     */
    private void showRateDialog() {
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        Fragment fragment = getFragmentManager().findFragmentByTag("RateDialog");
        if (fragment != null) {
            fragmentTransaction.remove(fragment);
        }
        fragmentTransaction.addToBackStack(null);
        DialogRate dialogRate = DialogRate.newInstance(backgroundColor, foregroundColor);
        dialogRate.show(fragmentTransaction, "RateDialog");
    }

    /**
     * Shows a message prompting the user to confirm or cancel the request to delete all coupons
     * previously added to the database.
     */
    public void showWarningDialog() {
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        Fragment fragment = getFragmentManager().findFragmentByTag("WarningDialog");
        if (fragment != null) {
            fragmentTransaction.remove(fragment);
        }
        fragmentTransaction.addToBackStack(null);
        DialogWarning dialogWarning = DialogWarning.newInstance(getString(R.string.warning_text),
                backgroundColor, foregroundColor);
        dialogWarning.show(fragmentTransaction, "WarningDialog");
    }

    /**
     * Shows an ad related to this particular activity and reports the results of the request.
     */
    private void showInterstitialAd() {
        // A new InterstitialAd is made for each request. The ad unit comes from the
        // interstitial_id preference, with the string resource as the default.
        String interstitialId = preferences.getString("interstitial_id", getString(R.string.interstitial_id));
        final AdRequest adRequest = new AdRequest.Builder().build();
        final InterstitialAd interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(interstitialId);
        interstitialAd.loadAd(adRequest);
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // show is only called once isLoaded confirms that the ad is ready.
                if (interstitialAd.isLoaded()) {
                    interstitialAd.show();
                }
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                // emptyBackground is hidden here, when the ad closes.
                emptyBackground.setVisibility(View.GONE);
                // If the page behind the ad is still loading, the count is lowered first, so that
                // the load finishing does not count as a click.
                if (webView.getProgress() != 100) {
                    clickCount--;
                }
                showingAd = false;
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                // Clearing the flag lets the next qualifying link click try again; the count was
                // already reset to 0 when the request began.
                showingAd = false;
            }
        });
    }

    /**
     * Shows an ad related to this particular activity together with a code dialog when the ad is
     * loaded and reports the results of the request.
     *
     * @param position The position in the list of the coupon being clicked.
     */
    private void showInterstitialAd(final int position) {
        String interstitialId = preferences.getString("interstitial_id", getString(R.string.interstitial_id));
        final AdRequest adRequest = new AdRequest.Builder().build();
        final InterstitialAd interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(interstitialId);
        interstitialAd.loadAd(adRequest);
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // The code dialog opens whether the ad loads or fails, so a failed ad still opens
                // the coupon. This path does not touch clickCount or showingAd.
                if (interstitialAd.isLoaded()) {
                    interstitialAd.show();
                    showCodeDialog(position);
                }
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                showCodeDialog(position);
            }
        });
    }

    /**
     * Shows an ad related to this particular activity and manages the click event handled by the
     * CodeAdapter.
     *
     * @param position The position of a coupon in the list.
     * @param type     The view clicked in the CodeAdapter: "open" for the row, "delete" for its
     *                 icon.
     */
    @Override
    public void onItemClick(int position, String type) {
        // Delete writes to the database in the background but removes the row from couponsList at
        // once, so the delete_code post step has nothing left to do. The task is given the item
        // before it is removed, so its id is kept.
        if (type.equals("delete")) {
            new LoadAndRefreshDataAsyncTask("delete_code", couponsList.get(position)).execute();
            couponsList.remove(position);
            if (couponsList.isEmpty()) {
                emptyListTextView.setVisibility(View.VISIBLE);
            } else {
                emptyListTextView.setVisibility(View.GONE);
            }
            codeAdapter.updateList(couponsList);
        } else {
            // Any other type opens the coupon through an interstitial first.
            showInterstitialAd(position);
        }
    }

    /**
     * Manages the click event of the DialogWarning.
     */
    @Override
    public void onWarningButtonClick() {
        // The task deletes every row, and couponsList is cleared in its onPostExecute.
        new LoadAndRefreshDataAsyncTask("delete_codes", couponsList).execute();
    }

    /**
     * Manages the coupon removal from the list.
     *
     * @param position The position in the list of the coupon being removed.
     */
    @Override
    public void onCodeRemoved(int position) {
        // Same steps as the adapter's delete: the item is passed to the task before it leaves
        // couponsList.
        new LoadAndRefreshDataAsyncTask("delete_code", couponsList.get(position)).execute();
        couponsList.remove(position);
        if (couponsList.isEmpty()) {
            emptyListTextView.setVisibility(View.VISIBLE);
        } else {
            emptyListTextView.setVisibility(View.GONE);
        }
        codeAdapter.updateList(couponsList);
    }

    /**
     * Closes the CodesScreen.
     */
    @Override
    public void onRateExit() {
        this.finish();
    }

    /**
     * AsyncTask that loads all the coupons from the database as well as adds, deletes and removes a
     * coupon depending on the action.
     */
    @SuppressWarnings("StaticFieldLeak")
    private class LoadAndRefreshDataAsyncTask extends AsyncTask<Void, Integer, String> {
        /**
         * type selects the branch in both doInBackground and onPostExecute, and a value matching
         * no case does nothing. The one-argument constructor leaves codeItem null, so it suits
         * only load_list.
         */
        String type;
        CodeItem codeItem;
        List<CodeItem> codesList;

        /**
         * Constructor
         *
         * @param type The type of task that is expecting to be executed.
         */
        public LoadAndRefreshDataAsyncTask(String type) {
            this.type = type;
        }

        /**
         * Constructor
         *
         * @param type     The type of task that is expecting to be executed.
         * @param codeItem The codeItem that is being added or removed from the database.
         */
        public LoadAndRefreshDataAsyncTask(String type, CodeItem codeItem) {
            this.codeItem = codeItem;
            this.type = type;
        }

        /**
         * Constructor
         *
         * @param type      The type of task that is expecting to be executed.
         * @param codesList The codesList that is being removed from the database.
         */
        public LoadAndRefreshDataAsyncTask(String type, List<CodeItem> codesList) {
            this.type = type;
            this.codesList = codesList;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(Void... params) {
            switch (type) {
                case "load_list":
                    // Replaces couponsList with the database rows and renames them "Coupon 1" to
                    // "Coupon n" in list order, so names close the gaps left by deletions. For
                    // example, after Coupon 2 of 3 is deleted, the last one becomes Coupon 2 on
                    // the next load.
                    couponsList = databaseHelper.getCodes();
                    for (int i = 0; i < couponsList.size(); i++) {
                        couponsList.get(i).setName("Coupon " + (i + 1));
                    }
                    break;
                case "add_code":
                    // The id returned by createCode is stored on the item so that a later
                    // delete_code can remove the row.
                    codeItem.setId(databaseHelper.createCode(codeItem));
                    break;
                case "delete_code":
                    databaseHelper.deleteCode(codeItem.getId());
                    break;
                case "delete_codes":
                    databaseHelper.deleteCodes();
                    break;
            }
            return null;
        }

        /**
         * Shows the coupons gathered from the database in a list
         *
         * @param result The result of the operation.
         */
        @Override
        protected void onPostExecute(String result) {
            // Runs on the main thread. load_list hands the replaced list to the adapter,
            // delete_code needs no step because callers already changed the list, and delete_codes
            // empties the list and shows the empty message.
            switch (type) {
                case "load_list":
                    codeAdapter.updateList(couponsList);
                    break;
                case "delete_code":
                    break;
                case "delete_codes":
                    couponsList.clear();
                    emptyListTextView.setVisibility(View.VISIBLE);
                    codeAdapter.updateList(couponsList);
                    break;
                case "add_code":
                    // The list is changed here on the main thread, where it is read. After an add
                    // it has at least one item, so the empty message is always hidden here.
                    couponsList.add(codeItem);
                    emptyListTextView.setVisibility(View.GONE);
                    codeAdapter.updateList(couponsList);
                    break;
            }
        }
    }
}
