/*
 * Draws a row of text tabs and keeps one of them, clickPosition, highlighted while also driving a
 * ViewPager. Tapping a tab stores its position, moves the ViewPager there with a smooth scroll,
 * and rebinds every row so the old tab goes black and the new one goes orange with its underline.
 * setClickPosition lets outside code move the highlight, but it does not refresh the rows itself.
 */
package com.auto.fabestexpress.adapter;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.auto.fabestexpress.R;

import java.util.List;

public class TabAdapter extends RecyclerView.Adapter<TabAdapter.ViewHolder> {

    private Context context;
    private LayoutInflater inflater;
    private List<String> names;
    /**
     * Starts at 0, so the first tab is highlighted until a click or setClickPosition changes it.
     */
    private int clickPosition;
    private int orange, black;
    private RecyclerView tab_lv;
    private ViewPager vp;

    /**
     * Only stores the value. The caller must call a notify method afterwards for the rows to be
     * redrawn.
     */
    public void setClickPosition(int clickPosition) {
        this.clickPosition = clickPosition;
    }

    public TabAdapter(Context context, List<String> names, RecyclerView tab_lv, ViewPager vp) {
        this.context = context;
        this.tab_lv = tab_lv;
        this.vp = vp;

        orange = context.getResources().getColor(R.color.text_color_FB8325);
        black = context.getResources().getColor(R.color.text_color_333333);
        this.names = names;
        inflater = LayoutInflater.from(context);
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        public TextView tab_name;
        public ImageView tab_line;
        public RelativeLayout tab_lay;

        public ViewHolder(View v) {
            super(v);
            tab_name = (TextView) v.findViewById(R.id.tab_name);
            tab_line = (ImageView) v.findViewById(R.id.tab_line);
            tab_lay = (RelativeLayout) v.findViewById(R.id.tab_lay);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.tab_item, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        holder.tab_name.setText(names.get(position));
        // Only the row equal to clickPosition gets orange text and a visible tab_line. If
        // clickPosition is outside 0 to size-1, no tab is highlighted.
        if (position == clickPosition) {
            holder.tab_name.setTextColor(orange);
            holder.tab_line.setVisibility(View.VISIBLE);
        } else {
            holder.tab_name.setTextColor(black);
            holder.tab_line.setVisibility(View.GONE);
        }

        holder.tab_lay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickPosition = position;
                vp.setCurrentItem(position, true);

                // A full refresh is needed because the previously selected row must also be
                // rebound to turn black.
                notifyDataSetChanged();
            }
        });

    }

    @Override
    public int getItemCount() {
        return names.size();
    }

}
