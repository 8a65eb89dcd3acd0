/*
 * Lists CodeItem rows, each with a name and a delete icon tinted with foregroundColor, and reports
 * taps to the hosting Context, which must implement OnItemClickListener. A tap on the row sends
 * "open" and a tap on the icon sends "delete", each with the row's current adapter position, so
 * the listener tells the two actions apart by the type string. The adapter keeps its own copy of
 * the list; updateList replaces that copy and redraws every row.
 */
package ac.moore.coupon.adapters;

import ac.moore.coupon.R;
import ac.moore.coupon._utilities.ThemesHelper;
import ac.moore.coupon.database.CodeItem;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.RippleDrawable;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class CodeAdapter extends RecyclerView.Adapter<CodeAdapter.ViewHolder>
{
    private ThemesHelper themesHelper;
    private List<CodeItem> list;

    private String backgroundColor;
    private String foregroundColor;

    private OnItemClickListener onItemClickListener;
    public interface OnItemClickListener
    {
        /**
         * In the shown code, type is either "open" or "delete".
         */
        void onItemClick(int position, String type);
    }

    public CodeAdapter(Context context, List<CodeItem> list, String backgroundColor, String foregroundColor)
    {
        this.backgroundColor = backgroundColor;
        this.foregroundColor = foregroundColor;

        // Shallow copy, so changes to the caller's list appear here only after updateList is
        // called.
        this.list = new ArrayList<>();
        this.list.addAll(list);

        themesHelper = ThemesHelper.getInstance(context);

        try
        {
            onItemClickListener = (OnItemClickListener) context;
        }
        catch (ClassCastException e)
        {
            throw new ClassCastException("Activity must implement OnItemClickListener.");
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_code, parent, false);
        return new CodeViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position)
    {
        final CodeViewHolder codeViewHolder = (CodeViewHolder) holder;
        final CodeItem codeItem = list.get(position);

        codeViewHolder.name.setText(codeItem.getName());
        codeViewHolder.name.setTextColor(Color.parseColor(foregroundColor));

        codeViewHolder.layout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onItemClickListener.onItemClick(codeViewHolder.getAdapterPosition(), "open");
            }
        });

        // Set on every bind, so a recycled row starts out enabled whatever state it held before.
        codeViewHolder.layout.setEnabled(true);

        // mutate() gives this view its own drawable state, so the color filter does not spread to
        // other icons loaded from the same resource; MULTIPLY tints the icon's pixels by the
        // foreground color.
        codeViewHolder.icon.getDrawable().mutate().setColorFilter(Color.parseColor(foregroundColor), PorterDuff.Mode.MULTIPLY);

        codeViewHolder.icon.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Delete uses the same live position as open, so the listener may receive
                // RecyclerView.NO_POSITION for a row that has already been removed.
                onItemClickListener.onItemClick(codeViewHolder.getAdapterPosition(), "delete");
            }
        });

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            // With no content or mask layer, the ripple on the icon is not bounded by the icon's
            // shape; a foreground of "#FFFFFF" gives a ripple color of "#80FFFFFF".
            RippleDrawable drawable = new RippleDrawable(themesHelper.getColorStateList("#80" + foregroundColor.substring(1), backgroundColor), null, null);
            codeViewHolder.icon.setBackground(drawable);
        }
        else
        {
            codeViewHolder.icon.setBackground(themesHelper.getColorStateListDrawableRounded(false, foregroundColor, backgroundColor));
        }
    }

    @Override
    public int getItemCount()
    {
        return list.size();
    }

    public void updateList(List<CodeItem> list)
    {
        // Clearing and refilling the same ArrayList keeps this adapter's copy separate from the
        // caller's list. notifyDataSetChanged rebinds every row without item animations, and an
        // empty list leaves zero rows.
        this.list.clear();
        this.list.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position)
    {
        return 0;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder
    {
        public ViewHolder(View itemView)
        {
            super(itemView);
        }
    }

    public static class CodeViewHolder extends ViewHolder
    {
        public RelativeLayout layout;
        public TextView name;
        public ImageView icon;

        public CodeViewHolder(View itemView)
        {
            super(itemView);

            layout = itemView.findViewById(R.id.layout);

            name = itemView.findViewById(R.id.name);
            icon = itemView.findViewById(R.id.icon);
        }
    }
}
