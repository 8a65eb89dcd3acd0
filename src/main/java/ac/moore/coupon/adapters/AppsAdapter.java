/*
 * Shows a fixed snapshot of AppItem rows in a RecyclerView, each with a name, an image loaded by
 * Picasso and a themed pressed-state background. The constructor copies the list, gets the
 * ThemesHelper and takes the click listener from the Context, so the hosting Context must
 * implement OnItemClickListener. Binding sends a tap on the whole row back to that listener with
 * the row's current adapter position. It also builds a RippleDrawable on Lollipop and later, or a
 * ThemesHelper state-list drawable on older releases.
 */
package ac.moore.coupon.adapters;

import ac.moore.coupon.R;
import ac.moore.coupon._utilities.ThemesHelper;
import ac.moore.coupon.database.models.AppItem;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.RippleDrawable;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class AppsAdapter extends RecyclerView.Adapter<AppsAdapter.ViewHolder>
{
    private ThemesHelper themesHelper;
    private List<AppItem> list;

    /**
     * Colors are strings in "#RRGGBB" form; foregroundColor must have one leading character before
     * its six hex digits, because binding swaps that character for an alpha prefix.
     */
    private String backgroundColor;
    private String foregroundColor;

    private OnItemClickListener onItemClickListener;
    public interface OnItemClickListener
    {
        void onItemClick(int position);
    }

    public AppsAdapter(Context context, List<AppItem> list, String backgroundColor, String foregroundColor)
    {
        this.backgroundColor = backgroundColor;
        this.foregroundColor = foregroundColor;

        // Shallow copy, so later changes to the caller's list do not show here, and this adapter
        // has no method to replace its contents after construction.
        this.list = new ArrayList<>();
        this.list.addAll(list);

        themesHelper = ThemesHelper.getInstance(context);

        try
        {
            // A Context that is not the listener fails here at construction, and the error is
            // rethrown with a clearer message.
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
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_app, parent, false);
        return new AppsViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position)
    {
        final AppsViewHolder appsViewHolder = (AppsViewHolder) holder;
        final AppItem appItem = list.get(position);

        appsViewHolder.layout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The position is read at tap time rather than taken from the bound position, so
                // it stays correct after items move; it can be RecyclerView.NO_POSITION if the row
                // was removed.
                onItemClickListener.onItemClick(appsViewHolder.getAdapterPosition());
            }
        });

        appsViewHolder.name.setText(appItem.getName());

        Picasso.get().load(appItem.getImage()).placeholder(R.drawable.icon_ac_moore).into(appsViewHolder.image);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            ColorDrawable colorDrawable = new ColorDrawable(Color.parseColor(backgroundColor));
            // Example: foreground "#336699" becomes "#80336699", the same color at alpha 0x80
            // (about 50%), used for the ripple over a solid layer in the background color.
            RippleDrawable drawable = new RippleDrawable(themesHelper.getColorStateList("#80" + foregroundColor.substring(1), backgroundColor), colorDrawable, null);
            appsViewHolder.layout.setBackground(drawable);
        }
        else
        {
            // Older releases get the state-list drawable instead, with a lighter "#40" alpha
            // (about 25%).
            appsViewHolder.layout.setBackground(themesHelper.getBackgroundStateListDrawable(backgroundColor, "#40" + foregroundColor.substring(1)));
        }
    }

    @Override
    public int getItemCount()
    {
        return list.size();
    }

    @Override
    public int getItemViewType(int position)
    {
        // There is only one view type, so onCreateViewHolder always builds an AppsViewHolder and
        // the cast in onBindViewHolder holds.
        return 0;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder
    {
        public ViewHolder(View itemView)
        {
            super(itemView);
        }
    }

    public static class AppsViewHolder extends ViewHolder
    {
        public RelativeLayout layout;
        public ImageView image;
        public TextView name;

        public AppsViewHolder(View itemView)
        {
            super(itemView);

            layout = itemView.findViewById(R.id.layout);

            image = itemView.findViewById(R.id.icon);
            name = itemView.findViewById(R.id.name);
        }
    }
}
