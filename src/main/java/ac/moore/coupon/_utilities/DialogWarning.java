/*
 * Shows a themed yes/no warning dialog whose title and two colours come from newInstance through
 * the arguments Bundle. onAttach binds the host Activity as an OnWarningListener, and onCreate
 * reads the arguments. onCreateView inflates and colours the layout and wires both buttons. Only
 * the yes button calls onWarningButtonClick; no just closes the dialog, and back presses or
 * outside taps do not close it.
 */
package ac.moore.coupon._utilities;

import ac.moore.coupon.R;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class DialogWarning extends DialogFragment {

    /**
     * Title text and colour strings, restored from the arguments in onCreate. Each colour must be
     * a string Color.parseColor accepts.
     */
    private String dialogTitle, backgroundColor, foregroundColor;

    private ThemesHelper themesHelper;

    private OnWarningListener mCallback;

    // Container Activity must implement this interface
    public interface OnWarningListener {
        void onWarningButtonClick();
    }

    /**
     * Unlike constructor fields, the arguments Bundle survives fragment recreation. Without it,
     * getArguments() is null in onCreate.
     */
    public static DialogWarning newInstance(String dialogTitle, String backgroundColor, String foregroundColor) {
        DialogWarning dialog = new DialogWarning();

        Bundle args = new Bundle();
        args.putString("dialogTitle", dialogTitle);
        args.putString("backgroundColor", backgroundColor);
        args.putString("foregroundColor", foregroundColor);
        dialog.setArguments(args);

        return dialog;
    }


    /**
     * Throws a ClassCastException naming the host if the host does not implement
     * OnWarningListener.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            mCallback = (OnWarningListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement OnWarningListener");
        }
    }

    /**
     * Older platforms call only this overload, so the callback is set here as well.
     */
    @SuppressWarnings("deprecation")
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mCallback = (OnWarningListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnWarningListener");
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This call returns a shared singleton bound to the application context.
        themesHelper = ThemesHelper.getInstance(getActivity());

        dialogTitle = getArguments().getString("dialogTitle");
        backgroundColor = getArguments().getString("backgroundColor");
        foregroundColor = getArguments().getString("foregroundColor");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.dialog_warning, container, false);

        // requestFeature is valid only before the window gets its content, which DialogFragment
        // adds after this method returns.
        if (getDialog().getWindow() != null) {
            getDialog().getWindow().setWindowAnimations(R.style.SlideTheme);
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        // Back presses and outside touches no longer dismiss the dialog, so a user closes it only
        // with yes or no.
        setCancelable(false);

        RelativeLayout layout = rootView.findViewById(R.id.layout);
        // The layout needs a shape (GradientDrawable) background, or this cast throws. It is given
        // the background fill and a 1 dp foreground border.
        GradientDrawable drawable = (GradientDrawable) layout.getBackground();
        drawable.setColor(Color.parseColor(backgroundColor));
        drawable.setStroke(themesHelper.dpToPixels(1), Color.parseColor(foregroundColor));
        layout.setBackground(drawable);

        View separator = rootView.findViewById(R.id.separator);
        separator.setBackgroundColor(Color.parseColor(foregroundColor));

        TextView dialogTitleTextView = rootView.findViewById(R.id.dialogTitle);
        dialogTitleTextView.setTextColor(Color.parseColor(foregroundColor));
        dialogTitleTextView.setText(dialogTitle);
        dialogTitleTextView.setSelected(true);

        final Button yes = rootView.findViewById(R.id.yes);
        yes.setTextColor(Color.parseColor(foregroundColor));
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed first and the host is notified second. The no button
                // below dismisses without any callback, so the host hears only of a yes.
                dismiss();
                mCallback.onWarningButtonClick();
            }
        });

        final Button no = rootView.findViewById(R.id.no);
        no.setTextColor(Color.parseColor(foregroundColor));
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // Each button gets its own drawables because a Drawable reports to a single callback view.
        // From Lollipop a foreground ripple at alpha 0x80 sits over a filled state drawable.
        // Before that, the state drawable alone shows a half-transparent foreground when pressed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ColorStateList colorStateList = themesHelper.getColorStateList(80, foregroundColor, backgroundColor);
            yes.setBackground(new RippleDrawable(colorStateList, themesHelper.getTransparentSelectableDrawableRounded(true, backgroundColor, foregroundColor), null));
            no.setBackground(new RippleDrawable(themesHelper.getColorStateList(80, foregroundColor, backgroundColor), themesHelper.getTransparentSelectableDrawableRounded(true, backgroundColor, foregroundColor), null));
        } else {
            yes.setBackground(themesHelper.getTransparentSelectableDrawableRounded(false, backgroundColor, foregroundColor));
            no.setBackground(themesHelper.getTransparentSelectableDrawableRounded(false, backgroundColor, foregroundColor));
        }

        return rootView;
    }
}
