/*
 * Draws a tab strip that highlights clickPosition, switches a ViewPager when a tab is tapped, and
 * scrolls the strip itself toward one end. Each setClickPosition call appends to the ps history.
 * During binding, clickPosition is compared with the second-to-last history entry to tell which
 * way the selection moved. Moving right to tab 4 or beyond scrolls the strip to item 7. Any other
 * move to a tab below 4 scrolls it back to item 0.
 */
package com.auto.fabestexpress.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.auto.fabestexpress.R;

import java.util.ArrayList;
import java.util.List;

public class YWTabAdapter extends RecyclerView.Adapter<YWTabAdapter.ViewHolder> {

    private Context context;
    private LayoutInflater inflater;
    private List<String> names;
    private int clickPosition;
    private int orange, black;
    private RecyclerView tab_lv;
    private ViewPager vp;

    // history of selected tab positions, used to tell the scroll direction
    private List<Integer> ps = new ArrayList<Integer>();

    public YWTabAdapter(Context context, List<String> names, RecyclerView tab_lv, ViewPager vp) {
        this.context = context;
        this.tab_lv = tab_lv;
        this.vp = vp;

        orange = context.getResources().getColor(R.color.text_color_FB8325);
        black = context.getResources().getColor(R.color.text_color_333333);
        this.names = names;
        inflater = LayoutInflater.from(context);

        ps.add(0);
        ps.add(0);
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
        View v = inflater.inflate(R.layout.yw_tab_item, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        holder.tab_name.setText(names.get(position));
        
        // ps.get(size - 2) is the value recorded before the latest setClickPosition. For example,
        // ps = [0,0,5] gives 5 > 0, so 5 >= 4 scrolls to 7. A later setClickPosition(2) gives
        // [0,0,5,2], so 2 > 5 fails, and 2 < 4 scrolls to 0. This check runs on every row bind.
        if (clickPosition > ps.get(ps.size() - 2)) {
            if (clickPosition >= 4) {
                tab_lv.smoothScrollToPosition(7);
            }
        } else {
            if (clickPosition < 4) {
                tab_lv.smoothScrollToPosition(0);
            }
        }

        // Unlike TabAdapter, the underline stays in layout and only changes color, orange for the
        // selected tab and white for the rest.
        if (position == clickPosition) {
            holder.tab_name.setTextColor(orange);
            holder.tab_line.setBackgroundColor(orange);
        } else {
            holder.tab_name.setTextColor(black);
            holder.tab_line.setBackgroundColor(Color.WHITE);
        }

        holder.tab_lay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap changes clickPosition without adding to ps, so the scroll check compares
                // against whatever setClickPosition last recorded.
                clickPosition = position;
                vp.setCurrentItem(position, true);

                notifyDataSetChanged();
            }
        });

    }

    @Override
    public int getItemCount() {
        return names.size();
    }

    /**
     * Records the position in ps so the next bind can compare the new selection with the previous
     * one. Rows redraw only after a notify call.
     */
    public void setClickPosition(int clickPosition) {
        this.clickPosition = clickPosition;
        
        ps.add(clickPosition);
    }

}
