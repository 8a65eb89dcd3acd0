package ac.moore.coupon._utilities;

import ac.moore.coupon.R;
import ac.moore.coupon.database.CodeItem;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * The DialogCode class handles the display of the Code dialog window.
 * This dialog displays a detailed view of a specific code.
 */
public class DialogCode extends DialogFragment {
    // Stores a reference to an instance of the themes helper.
    @SuppressWarnings("FieldCanBeLocal")
    private ThemesHelper themesHelper;

    // Stores this app's background color.
    private String backgroundColor;

    // Stores this app's foreground color.
    private String foregroundColor;

    // Stores the position to remove this code from the cart.
    private int position;

    // Stores the code displayed on the dialog.
    private CodeItem codeItem;

    // Container Activity must implement this interface
    private OnCodeRemovedListener mCallback;

    // Stores the progress bar that is displayed while a page is loading.
    private ProgressBar progressBar;

    /**
     * This interface acts as a container activity of this dialog. This activity
     * will have to implement this interface to receive updates from this dialog.
     */
    public interface OnCodeRemovedListener {
        /**
         * This method provides information when this dialog is trying to remove a code from
         * the cart.
         *
         * @param position The position of the code to be removed from the cart.
         */
        void onCodeRemoved(int position);
    }

    /**
     * This method creates a new instance of a Code Dialog with the correct parameters.
     *
     * @return The new DialogCode object.
     */
    public static DialogCode newInstance(int position, CodeItem codeItem,
                                         String background, String foreground) {
        // The values go into the arguments bundle, which survives when the fragment is recreated.
        // Fields would not.
        DialogCode dialog = new DialogCode();

        // Supply the code, background, foreground, and position parameters as an argument.
        Bundle args = new Bundle();
        // CodeItem must be Parcelable to go into the bundle.
        args.putParcelable("codeItem", codeItem);
        args.putInt("position", position);
        args.putString("backgroundColor", background);
        args.putString("foregroundColor", foreground);
        // Arguments must be set before the fragment is attached.
        dialog.setArguments(args);

        return dialog;
    }

    /**
     * This method runs when this fragment is attached to the main activity.
     *
     * @param context The activity this dialog is attached to.
     */
    @Override
    public void onAttach(Context context) {
        // This overload is only called on newer API levels; the Activity one below covers older
        // ones.
        super.onAttach(context);

        // Make sure that container activity implement the callback interface.
        try {
            // Failing fast here means the remove button can always call mCallback without a null
            // check.
            mCallback = (OnCodeRemovedListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement OnCodeRemovedListener");
        }
    }

    /**
     * This method runs when this fragment is attached to the main activity.
     *
     * @param activity The activity this dialog is attached to.
     */
    @Override
    public void onAttach(Activity activity) {
        // On devices where both overloads run, the cast simply happens twice with the same result.
        super.onAttach(activity);

        // Make sure that container activity implement the callback interface.
        try {
            mCallback = (OnCodeRemovedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnCodeRemovedListener");
        }
    }

    /**
     * This method run automatically when this dialog is created.
     *
     * @param savedInstanceState Dialog's information when it was in the background.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This assumes the dialog was built through newInstance; otherwise getArguments is null.
        super.onCreate(savedInstanceState);

        // Get the code, background, foreground, and position from the activity that called this dialog.
        backgroundColor = getArguments().getString("backgroundColor");
        foregroundColor = getArguments().getString("foregroundColor");
        position = getArguments().getInt("position");
        // The position is handed back unchanged in onCodeRemoved, so the caller decides what it
        // indexes.
        codeItem = getArguments().getParcelable("codeItem");

        // Create a helper object and initialize the variables with the correct values.
        themesHelper = ThemesHelper.getInstance(getActivity());
    }

    /**
     * This method handles initializing the dialog's interactive elements.
     * These elements are colored and have aesthetic changes as needed.
     */
    @SuppressLint({"SetJavaScriptEnabled", "SourceLockedOrientationActivity"})
    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container, Bundle savedInstanceState) {
        // Create the view for the dialog.
        View view = inflater.inflate(R.layout.dialog_web_view, container, false);

        // Set the animation type, hide the title bar and make the dialog background transparent.
        if (getDialog().getWindow() != null) {
            // Window features must be requested before the dialog content is added, which is why
            // this happens in onCreateView.
            getDialog().getWindow().setWindowAnimations(R.style.SlideTheme);
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        // Set the colors of the dialog.
        RelativeLayout dialogLayout = view.findViewById(R.id.dialog_layout);
        // The layout background must be a GradientDrawable shape, or this cast throws.
        GradientDrawable drawable = (GradientDrawable) dialogLayout.getBackground();
        drawable.setColor(Color.parseColor(backgroundColor));
        drawable.setStroke(themesHelper.dpToPixels(1), Color.parseColor(foregroundColor));
        // Setting the drawable again applies the color and stroke changes.
        dialogLayout.setBackground(drawable);

        View separator = view.findViewById(R.id.separator);
        separator.setBackgroundColor(Color.parseColor(foregroundColor));

        TextView dialogTitle = view.findViewById(R.id.dialog_title);
        dialogTitle.setTextColor(Color.parseColor(foregroundColor));
        dialogTitle.setText(codeItem.getName());
        // Selecting the title lets a long name scroll as marquee text.
        dialogTitle.setSelected(true);

        // Initialize the progress bar and set all its colors.
        progressBar = view.findViewById(R.id.spinner);
        // mutate keeps the color filter from changing the spinner drawable shared with other
        // screens.
        progressBar.getIndeterminateDrawable().mutate().setColorFilter(Color.parseColor(
                foregroundColor), android.graphics.PorterDuff.Mode.MULTIPLY);

        WebView webView = view.findViewById(R.id.web_view);

        // Multiple windows are turned on so that onCreateWindow below receives pop-ups instead of
        // dropping them.
        webView.getSettings().setSupportMultipleWindows(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);

                // Show the spinner when the page starts loading.
                progressBar.setVisibility(View.VISIBLE);
            }

            @SuppressLint("NewApi")
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                // Hide the page header.
                view.loadUrl("javascript:(function() { var head = document.getElementById('header')"
                        + ".style.display='none'; })()");

                // Hide the spinner when the page loads.
                progressBar.setVisibility(View.GONE);
            }

            @SuppressLint("NewApi")
            public void onReceivedError(WebView view, WebResourceRequest request,
                                        WebResourceError error) {
                // This overload needs API 23. On older devices it is not called, so a failed load
                // may leave the spinner visible.
                super.onReceivedError(view, request, error);

                // Hide the spinner if the page fails to load.
                progressBar.setVisibility(View.GONE);
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture,
                                          Message resultMsg) {
                // A pop-up from the page is shown in a child WebView that is added over the main
                // view.
                WebView newWebView = new WebView(getActivity());

                newWebView.getSettings().setJavaScriptEnabled(true);
                newWebView.getSettings().setSupportZoom(true);
                newWebView.getSettings().setBuiltInZoomControls(true);
                newWebView.getSettings().setSupportMultipleWindows(true);
                newWebView.getSettings().setDomStorageEnabled(true);

                view.addView(newWebView);

                // The transport hands the new view back to the opener; sendToTarget must come
                // after setWebView.
                WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
                transport.setWebView(newWebView);
                resultMsg.sendToTarget();

                newWebView.setWebViewClient(new WebViewClient() {
                    // Returning true after loading the URL keeps links inside the pop-up view
                    // instead of opening a browser.
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        view.loadUrl(url);
                        return true;
                    }

                    public void onPageFinished(WebView view, String url) {
                        super.onPageFinished(view, url);

                        view.loadUrl("javascript:(function() { var head = document.getElementById('header')"
                                + ".style.display='none'; })()");

                        // Hide the spinner when the page loads.
                        progressBar.setVisibility(View.GONE);

                    }
                });
                return true;
            }
        });

        // The URL is loaded after the clients are set so the first page's events reach them.
        webView.loadUrl(codeItem.getUrl());
        webView.setHorizontalScrollBarEnabled(false);

        // Create a button listener for the remove button.
        Button removeButton = view.findViewById(R.id.button);
        removeButton.setTextColor(Color.parseColor(backgroundColor));
        removeButton.setText(getString(R.string.remove_from_cart));

        removeButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Dismiss the dialog.
                        dismiss();

                        // Notify the calling activity about the message to remove this code.
                        mCallback.onCodeRemoved(position);
                    }
                });

        // Initialize the cancel button and set its background color.
        ImageButton cancelButton = view.findViewById(R.id.cancel);
        cancelButton.setColorFilter(Color.parseColor(foregroundColor), android.graphics.PorterDuff.Mode.MULTIPLY);
        // The cancel button background must also be a GradientDrawable.
        drawable = (GradientDrawable) cancelButton.getBackground();
        drawable.setColor(Color.parseColor(this.backgroundColor));
        drawable.setStroke(themesHelper.dpToPixels(1), Color.parseColor(foregroundColor));
        cancelButton.setBackground(drawable);

        // Set up a close reaction when the cancel button is pressed.
        cancelButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                });

        // Create a ripple effect for the remove button.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            RippleDrawable removeButtonRipple = new RippleDrawable(themesHelper.getColorStateList(80,
                    backgroundColor, foregroundColor), themesHelper.
                    getTransparentSelectableDrawableRounded(true, foregroundColor, backgroundColor), null);

            removeButton.setBackground(removeButtonRipple);
        } else {
            removeButton.setBackground(themesHelper.getTransparentSelectableDrawableRounded(
                    false, foregroundColor, backgroundColor));
        }

        return view;
    }

    /**
     * This client allows only the code's own URL; every other URL is blocked by returning true.
     */
    private class CustomWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url.equals(codeItem.getUrl())) {
                view.loadUrl(url);
            }
            return true;
        }
    }
}
