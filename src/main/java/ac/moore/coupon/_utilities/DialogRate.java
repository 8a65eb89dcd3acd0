/*
 * Shows a themed dialog that asks the user to rate the app and tells the host Activity when the
 * user leaves it. newInstance stores the two colour strings in the arguments Bundle. onAttach
 * binds the host as the listener, and onCreate reads the colours back and fetches the shared
 * ThemesHelper. onCreateView then inflates the layout and paints it from those colours. The rate
 * button and the cancel button each dismiss the dialog and then call onRateExit.
 */
package ac.moore.coupon._utilities;

import ac.moore.coupon.R;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class DialogRate extends DialogFragment {
    /**
     * Colour strings in a form Color.parseColor accepts, such as "#RRGGBB". They are parsed again
     * at each use rather than kept as ints.
     */
    private String backgroundColor, foregroundColor;
    private ThemesHelper themesHelper;

    /**
     * Set in onAttach to the host Activity. Both click handlers call it after dismiss().
     */
    private OnRateExitListener mCallback;

    // Container Activity must implement this interface
    public interface OnRateExitListener {
        void onRateExit();
    }

    /**
     * The colours travel in the arguments Bundle, so they come back when the platform recreates
     * the fragment through its no-argument constructor. A dialog created any other way has null
     * arguments, and onCreate then fails.
     */
    public static DialogRate newInstance(String backgroundColor, String foregroundColor) {
        DialogRate dialog = new DialogRate();

        Bundle args = new Bundle();
        args.putString("backgroundColor", backgroundColor);
        args.putString("foregroundColor", foregroundColor);
        dialog.setArguments(args);

        return dialog;
    }

    /**
     * Fails fast with a message naming the host if the host does not implement OnRateExitListener.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            mCallback = (OnRateExitListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement OnRateExitListener");
        }
    }

    /**
     * Older platform versions call only this Activity overload, so the cast is repeated here to
     * set the callback on every API level.
     */
    @SuppressWarnings("deprecation")
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mCallback = (OnRateExitListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnRateExitListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        backgroundColor = getArguments().getString("backgroundColor");
        foregroundColor = getArguments().getString("foregroundColor");
        // This returns a process-wide singleton. It keeps the application context of whichever
        // context first created it.
        themesHelper = ThemesHelper.getInstance(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_rate, container, false);

        // requestFeature must run before the window receives its content, and DialogFragment sets
        // that content after onCreateView returns. The transparent window background lets the
        // layout's own shape form the visible dialog edge.
        if (getDialog().getWindow() != null) {
            getDialog().getWindow().setWindowAnimations(R.style.SlideTheme);
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        RelativeLayout layout = view.findViewById(R.id.dialogLayout);
        // The layout background must be a GradientDrawable (a shape), or this cast throws. It gets
        // the background fill and a 1 dp border in the foreground colour.
        GradientDrawable drawable = (GradientDrawable) layout.getBackground();
        drawable.setColor(Color.parseColor(backgroundColor));
        drawable.setStroke(themesHelper.dpToPixels(1), Color.parseColor(foregroundColor));
        layout.setBackground(drawable);

        View separator = view.findViewById(R.id.separator);
        separator.setBackgroundColor(Color.parseColor(foregroundColor));

        TextView dialogTitle = view.findViewById(R.id.dialogTitle);
        dialogTitle.setTextColor(Color.parseColor(foregroundColor));
        dialogTitle.setText(getString(R.string.rate));
        // A TextView that ellipsizes as a marquee scrolls only while it is selected.
        dialogTitle.setSelected(true);

        TextView text = view.findViewById(R.id.text);
        text.setTextColor(Color.parseColor(foregroundColor));
        text.setText(getString(R.string.rate_text));

        final Button button = view.findViewById(R.id.button);
        button.setTextColor(Color.parseColor(foregroundColor));
        button.setText(getString(R.string.rate_now));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The market: URI targets an installed store app. If no app handles it,
                // startActivity throws ActivityNotFoundException, and the same package id is
                // opened as a web page instead.
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getActivity().getPackageName()));
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // NO_HISTORY keeps the store screen off the back stack. NEW_DOCUMENT with
                    // MULTIPLE_TASK opens it in a task of its own.
                    goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                } else {
                    goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                }
                try {
                    startActivity(goToMarket);
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getActivity().getPackageName())));
                }
                // The dialog is dismissed before the host is notified, so onRateExit runs with the
                // dialog already closing.
                dismiss();
                mCallback.onRateExit();
            }
        });

        ImageButton cancel = view.findViewById(R.id.cancel);
        // MULTIPLY multiplies each icon pixel by the foreground colour, so white areas take that
        // colour and black stays black.
        cancel.setColorFilter(Color.parseColor(foregroundColor), PorterDuff.Mode.MULTIPLY);
        GradientDrawable drawableCancel = (GradientDrawable) cancel.getBackground();
        drawableCancel.setColor(Color.parseColor(backgroundColor));
        drawableCancel.setStroke(themesHelper.dpToPixels(1), Color.parseColor(foregroundColor));
        cancel.setBackground(drawableCancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                mCallback.onRateExit();
            }
        });

        // From Lollipop the button gets a ripple in the foreground colour at alpha 0x80, drawn
        // over the filled state drawable. The null mask bounds the ripple by that content. Earlier
        // versions get only the state drawable, whose pressed fill is the half-transparent
        // foreground.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ColorStateList colorStateList = themesHelper.getColorStateList(80, foregroundColor, backgroundColor);
            button.setBackground(new RippleDrawable(colorStateList, themesHelper.getTransparentSelectableDrawableRounded(true, backgroundColor, foregroundColor), null));
        } else {
            button.setBackground(themesHelper.getTransparentSelectableDrawableRounded(false, backgroundColor, foregroundColor));
        }

        return view;
    }
}
