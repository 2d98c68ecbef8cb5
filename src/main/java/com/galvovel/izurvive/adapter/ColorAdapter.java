/*
 * Shows a list of group colors with one marked as selected. Each row gets a background stroked
 * with the color and filled with a lightened copy of it. The selected row also shows a solid fill
 * and a check icon tinted for contrast. Tapping an unselected row moves the selection, rebinds the
 * old and the new rows, and then reports both colors to the optional listener. Selection is
 * compared by reference, not by value.
 */
package com.galvovel.izurvive.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.galvovel.h1z1map.R;
import com.galvovel.izurvive.model.GroupColor;

import java.util.List;

public class ColorAdapter extends RecyclerView.Adapter<ColorAdapter.ViewHolder>
{
    public interface GroupColorChangedListener
    {
        /**
         * @param oldColor the old selected color
         * @param newColor the new selected color
         */
        void onColorChanged(GroupColor oldColor, GroupColor newColor);
    }

    private Context context;
    private List<GroupColor> colors;
    /**
     * Matched with == against entries of colors, so it must be the same instance held in the list
     * to show as selected; null leaves no row marked.
     */
    private GroupColor selectedColor;

    private GroupColorChangedListener listener;

    public ColorAdapter(Context context, List<GroupColor> colors, GroupColor selectedColor)
    {
        // getItemId returns the position itself, so the ids stay tied to items only while the list
        // is not reordered.
        setHasStableIds(true);

        this.context = context;
        this.colors = colors;
        this.selectedColor = selectedColor;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        View root = inflater.inflate(R.layout.new_group_color, parent, false);

        return new ViewHolder(root);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position)
    {
        final GroupColor color = colors.get(position);
        // Captured at bind time and read by the click listener, so tapping the row that was
        // selected when it was bound does nothing until it is rebound.
        final boolean wasSelected = color == selectedColor;

        holder.isSelected = wasSelected;

        // mutate() gives this view its own drawable state, so recolouring it does not change other
        // views that share the same background resource; the layout's background must be a
        // GradientDrawable or the cast fails.
        GradientDrawable background = (GradientDrawable) holder.color.getBackground().mutate();
        background.setStroke(3, color.getColorCode());
        int colorCode = color.getColorCode();
        // With factor 0.8 a black channel becomes 204, so the fill is a pale tint of the stroke
        // color.
        background.setColor(blendColor(colorCode, 0.8f));

        holder.fillColor.setVisibility(wasSelected ? View.VISIBLE : View.INVISIBLE);

        GradientDrawable fillBackground = (GradientDrawable) holder.fillColor.getBackground().mutate();
        fillBackground.setColor(colorCode);

        holder.selected.setVisibility(wasSelected ? View.VISIBLE : View.INVISIBLE);
        // The check icon is drawn white on dark colors and black otherwise, and SRC_ATOP keeps the
        // icon's own shape while replacing its color.
        holder.selected.setColorFilter(color.isDarkColor()
                ? ContextCompat.getColor(context, R.color.white)
                : ContextCompat.getColor(context, R.color.black), PorterDuff.Mode.SRC_ATOP);
        holder.container.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (wasSelected) return;

                GroupColor oldSelectedColor = selectedColor;
                selectedColor = color;

                // Every row holding the old color (by identity) is rebound so its fill and check
                // disappear. The tapped row is then rebound by its current adapter position, not
                // the bound position, because that one may be stale.
                for (int i = 0; i < colors.size(); i++)
                    if (colors.get(i) == oldSelectedColor)
                        notifyItemChanged(i);

                notifyItemChanged(holder.getAdapterPosition());

                // Called after the rows are refreshed; oldSelectedColor may be null when nothing
                // was selected before.
                if (listener != null)
                    listener.onColorChanged(oldSelectedColor, selectedColor);
            }
        });
    }

    // Blends each channel of the color towards white by the given factor; alpha is kept.
    public static int blendColor(int color, float factor)
    {
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);

        // Each channel c becomes factor*255 + (1-factor)*c; for example, with factor 0.8 a channel
        // of 0 gives 0.8*255 = 204.
        float factorInv = 1 - factor;
        red = (int) ((factor + (factorInv * red) / 255.0f) * 255);
        green = (int) ((factor + (factorInv * green) / 255.0f) * 255);
        blue = (int) ((factor + (factorInv * blue) / 255.0f) * 255);

        return Color.argb(Color.alpha(color), red, green, blue);
    }

    @Override
    public int getItemCount()
    {
        return colors.size();
    }

    public void setOnColorChangedListener(GroupColorChangedListener listener)
    {
        this.listener = listener;
    }

    public class ViewHolder extends RecyclerView.ViewHolder
    {
        @BindView(R.id.menu_color) public View color;
        @BindView(R.id.fill_color) public View fillColor;
        @BindView(R.id.selected) public ImageView selected;
        @BindView(R.id.container) public View container;

        /**
         * Records whether this holder's color was the selected one at its last bind.
         */
        public boolean isSelected;

        public ViewHolder(View itemView)
        {
            super(itemView);

            // ButterKnife fills the four annotated fields from itemView through the generated
            // binding class.
            ButterKnife.bind(this, itemView);
        }
    }
}
