/*
 * Builds colour-driven drawables and colour lists for dialogs and lists from colour strings, and
 * converts dp to pixels. It wraps the application context in a lazily created singleton, so
 * getResources, and through it dpToPixels, works without holding an Activity. The state-list
 * builders share one pattern: pressed, focused and activated map to a highlight shape, and an
 * empty state set added last is the fallback. Several builders splice an alpha prefix onto a
 * colour's digits after its leading '#'.
 */
package ac.moore.coupon._utilities;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.View;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class ThemesHelper extends ContextWrapper {

    /**
     * Null until the first getInstance call. After that, every caller gets this one instance,
     * whatever context it passes.
     */
    private static ThemesHelper mInstance;

    private ThemesHelper(Context base) {
        super(base);
    }

    /**
     * This is not thread-safe. It keeps the application context of the first context passed, so
     * no Activity is held for the life of the process.
     */
    public static ThemesHelper getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new ThemesHelper(context.getApplicationContext());
        }
        return mInstance;
    }

    /**
     * The int alpha is written in decimal and then read back as hex digits. For example, 80 with
     * "#FF0000" gives "#80FF0000", which is alpha 0x80, or 128 of 255. The foreground must be
     * "#RRGGBB" and alpha must have two digits, or parseColor throws IllegalArgumentException.
     */
    public ColorStateList getColorStateList(int alpha, String foregroundColor, String backgroundColor) {
        // ColorStateList uses the first entry whose states all match, so an enabled view takes the
        // first colour. The empty set at the end matches any remaining state, such as a disabled
        // view.
        int[][] states = new int[][]{
                new int[]{android.R.attr.state_enabled}, // enabled
                new int[]{android.R.attr.state_pressed}, // pressed
                new int[]{android.R.attr.state_focused}, // focused
                new int[]{android.R.attr.state_activated}, // activated
                new int[]{} // default
        };

        int[] colors = new int[]{
                Color.parseColor("#" + alpha + foregroundColor.substring(1)),
                Color.parseColor("#" + alpha + foregroundColor.substring(1)),
                Color.parseColor("#" + alpha + foregroundColor.substring(1)),
                Color.parseColor("#" + alpha + foregroundColor.substring(1)),
                Color.parseColor(backgroundColor)
        };

        return new ColorStateList(states, colors);
    }

    /**
     * Same state layout as the overload above, but the foreground is used unchanged, so it may
     * carry its own alpha.
     */
    public ColorStateList getColorStateList(String foregroundColor, String backgroundColor) {
        int[][] states = new int[][]{
                new int[]{android.R.attr.state_enabled}, // enabled
                new int[]{android.R.attr.state_pressed}, // pressed
                new int[]{android.R.attr.state_focused}, // focused
                new int[]{android.R.attr.state_activated}, // activated
                new int[]{} // default
        };

        int[] colors = new int[]{
                Color.parseColor(foregroundColor),
                Color.parseColor(foregroundColor),
                Color.parseColor(foregroundColor),
                Color.parseColor(foregroundColor),
                Color.parseColor(backgroundColor)
        };

        return new ColorStateList(states, colors);
    }

    /**
     * The default state is a 6 dp rounded fill in the background colour with no border. The
     * highlight adds a 1 dp foreground border. With filled=true it keeps the background fill,
     * which is how the dialogs use it under a ripple; otherwise it fills with the foreground at
     * alpha 0x80.
     */
    public StateListDrawable getTransparentSelectableDrawableRounded(boolean filled, String backgroundColor, String foregroundColor) {
        StateListDrawable transparentSelectableDrawable;
        GradientDrawable backgroundDrawable = new GradientDrawable();

        backgroundDrawable.setCornerRadius(dpToPixels(6));
        backgroundDrawable.setColor(Color.parseColor(backgroundColor));

        GradientDrawable selectedDrawable = new GradientDrawable();
        selectedDrawable.setCornerRadius(dpToPixels(6));
        selectedDrawable.setStroke(dpToPixels(1), Color.parseColor(foregroundColor));
        if (filled)
            selectedDrawable.setColor(Color.parseColor(backgroundColor));
        else
            selectedDrawable.setColor(Color.parseColor("#80" + foregroundColor.substring(1)));

        transparentSelectableDrawable = new StateListDrawable();
        // StateListDrawable also takes the first matching entry. The catch-all empty set must
        // therefore stay last, or it would hide the highlight states.
        transparentSelectableDrawable.addState(new int[]{android.R.attr.state_pressed}, selectedDrawable);
        transparentSelectableDrawable.addState(new int[]{android.R.attr.state_focused}, selectedDrawable);
        transparentSelectableDrawable.addState(new int[]{android.R.attr.state_activated}, selectedDrawable);
        transparentSelectableDrawable.addState(new int[]{}, backgroundDrawable);

        return transparentSelectableDrawable;
    }

    /**
     * Both shapes have a 1 dp foreground border and 6 dp corners. Each gradient uses two equal
     * colours, so it draws a solid fill. The highlight fill is the solid foreground when filled is
     * true; otherwise it is the foreground at alpha 0x80, which needs a "#RRGGBB" foreground.
     */
    public StateListDrawable getColorStateListDrawable(boolean filled, String foregroundColor, String backgroundColor) {
        StateListDrawable colorStateListDrawable;

        int[] colors = new int[]{Color.parseColor(backgroundColor), Color.parseColor(backgroundColor)};
        GradientDrawable normalDialogDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
        normalDialogDrawable.setStroke(dpToPixels(1), Color.parseColor(foregroundColor));
        normalDialogDrawable.setCornerRadius(dpToPixels(6));

        GradientDrawable selectedDialogDrawable;
        if (filled) {
            colors = new int[]{Color.parseColor(foregroundColor), Color.parseColor(foregroundColor)};
            selectedDialogDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
        } else {
            colors = new int[]{Color.parseColor("#80" + foregroundColor.substring(1)), Color.parseColor("#80" + foregroundColor.substring(1))};
            selectedDialogDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
        }
        selectedDialogDrawable.setStroke(dpToPixels(1), Color.parseColor(foregroundColor));
        selectedDialogDrawable.setCornerRadius(dpToPixels(6));

        colorStateListDrawable = new StateListDrawable();
        colorStateListDrawable.addState(new int[]{android.R.attr.state_pressed}, selectedDialogDrawable);
        colorStateListDrawable.addState(new int[]{android.R.attr.state_focused}, selectedDialogDrawable);
        colorStateListDrawable.addState(new int[]{android.R.attr.state_activated}, selectedDialogDrawable);
        colorStateListDrawable.addState(new int[]{}, normalDialogDrawable);

        return colorStateListDrawable;
    }

    /**
     * Same as getColorStateListDrawable, but neither shape has a border, so only the fill changes
     * between states.
     */
    public StateListDrawable getColorStateListDrawableRounded(boolean filled, String foregroundColor, String backgroundColor) {
        StateListDrawable colorStateListDrawable;
        int[] colors;

        colors = new int[]{Color.parseColor(backgroundColor), Color.parseColor(backgroundColor)};
        GradientDrawable normalDialogDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
        normalDialogDrawable.setCornerRadius(dpToPixels(6));

        GradientDrawable selectedDialogDrawable;
        if (filled) {
            colors = new int[]{Color.parseColor(foregroundColor), Color.parseColor(foregroundColor)};
            selectedDialogDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
        } else {
            colors = new int[]{Color.parseColor("#80" + foregroundColor.substring(1)), Color.parseColor("#80" + foregroundColor.substring(1))};
            selectedDialogDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
        }

        selectedDialogDrawable.setCornerRadius(dpToPixels(6));

        colorStateListDrawable = new StateListDrawable();
        colorStateListDrawable.addState(new int[]{android.R.attr.state_pressed}, selectedDialogDrawable);
        colorStateListDrawable.addState(new int[]{android.R.attr.state_focused}, selectedDialogDrawable);
        colorStateListDrawable.addState(new int[]{android.R.attr.state_activated}, selectedDialogDrawable);
        colorStateListDrawable.addState(new int[]{}, normalDialogDrawable);

        return colorStateListDrawable;
    }

    /**
     * transparency must include the leading '#' plus two hex alpha digits. For example, "#33" with
     * foreground "#FF0000" gives a default border of "#33FF0000". Pressed states get a
     * full-strength border and a foreground fill at alpha 0x40, which is 64 of 255.
     */
    public StateListDrawable getRoundedBackgroundStateListDrawable(String transparency, String backgroundColor, String foregroundColor) {
        StateListDrawable list;

        GradientDrawable pressedDrawable = new GradientDrawable();
        pressedDrawable.setCornerRadius(dpToPixels(6));
        pressedDrawable.setStroke(dpToPixels(1), Color.parseColor(foregroundColor));
        pressedDrawable.setColor(Color.parseColor("#40" + foregroundColor.substring(1)));

        GradientDrawable defaultDrawable = new GradientDrawable();
        defaultDrawable.setCornerRadius(dpToPixels(6));
        defaultDrawable.setStroke(dpToPixels(1), Color.parseColor(transparency + foregroundColor.substring(1)));
        defaultDrawable.setColor(Color.parseColor(backgroundColor));

        list = new StateListDrawable();
        list.addState(new int[]{android.R.attr.state_pressed}, pressedDrawable);
        list.addState(new int[]{android.R.attr.state_focused}, pressedDrawable);
        list.addState(new int[]{android.R.attr.state_activated}, pressedDrawable);
        list.addState(new int[]{}, defaultDrawable);

        return list;
    }

    /**
     * Uses reflection on internal View fields to replace the vertical scroll thumb with a 3 dp
     * wide rectangle in the given colour. Any failure, such as a missing field or a null scroll
     * cache, is caught and printed, and the scrollbar stays as it was.
     */
    public void setRecyclerViewScrollBarColor(RecyclerView recyclerView, String color) {
        try {
            Field mScrollCacheField = View.class.getDeclaredField("mScrollCache");
            mScrollCacheField.setAccessible(true);
            Object mScrollCache = mScrollCacheField.get(recyclerView); // android.view.View.ScrollabilityCache mScrollCache
            Field scrollBarField = mScrollCache.getClass().getDeclaredField("scrollBar");
            scrollBarField.setAccessible(true);
            Object scrollBar = scrollBarField.get(mScrollCache);    //android.widget.ScrollBarDrawable

            Method method = scrollBar.getClass().getDeclaredMethod("setVerticalThumbDrawable", Drawable.class);
            method.setAccessible(true);
            ShapeDrawable shapeDrawable = new ShapeDrawable(new RectShape());
            shapeDrawable.getPaint().setColor(Color.parseColor(color));
            shapeDrawable.setIntrinsicWidth(dpToPixels(3));
            method.invoke(scrollBar, shapeDrawable);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Plain rectangles of colour with no corners and no border. Both arguments go straight to
     * Color.parseColor.
     */
    public StateListDrawable getBackgroundStateListDrawable(String defaultColor, String selectedColor) {
        StateListDrawable transparentSelectableDrawable;
        ColorDrawable selectedDrawable = new ColorDrawable(Color.parseColor(selectedColor));
        ColorDrawable backgroundDrawable = new ColorDrawable(Color.parseColor(defaultColor));
        transparentSelectableDrawable = new StateListDrawable();
        transparentSelectableDrawable.addState(new int[]{android.R.attr.state_pressed}, selectedDrawable);
        transparentSelectableDrawable.addState(new int[]{android.R.attr.state_focused}, selectedDrawable);
        transparentSelectableDrawable.addState(new int[]{android.R.attr.state_activated}, selectedDrawable);
        transparentSelectableDrawable.addState(new int[]{}, backgroundDrawable);

        return transparentSelectableDrawable;
    }

    /**
     * Scales by the display density and rounds to the nearest pixel. For example, 6 dp at density
     * 2.625 is 15.75, which rounds to 16 px, and 1 dp at density 1.5 rounds to 2 px.
     */
    public int dpToPixels(int dp) {
        DisplayMetrics metrics = getResources().getDisplayMetrics();

        return Math.round(dp * metrics.density);
    }

}
