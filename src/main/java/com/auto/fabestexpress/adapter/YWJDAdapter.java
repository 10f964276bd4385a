/*
 * Renders a list of status strings as a vertical timeline. Each row has a connector line, a circle
 * marker, the status text and an optional result text. Row 0 is drawn in the highlight style:
 * orange text, no line above, the yuan_r circle, and the remark passed to the constructor if it
 * has real text. Every other row uses the grey color held in black, shows its top line and hides
 * the result text.
 */
package com.auto.fabestexpress.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.auto.fabestexpress.R;

import java.util.List;

public class YWJDAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater mInflater;
    private List<String> schedules;
    private String not_status,remark;
    private int orange, black;

    /**
     * remark is shown only under row 0. An empty schedules list produces no rows.
     */
    public YWJDAdapter(Context context, List<String> schedules,String not_status,String remark) {
        this.remark = remark;
        this.not_status = not_status;
        this.schedules = schedules;
        this.context = context;
        mInflater = LayoutInflater.from(context);

        orange = context.getResources().getColor(R.color.text_color_FB8325);
        black = context.getResources().getColor(R.color.text_color_999999);
    }

    @Override
    public int getCount() {
        // One row per status string, in list order.
        return schedules.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    public static class ViewHolder {
        public ImageView top_line, yuan;
        public TextView result_tv, status_tv;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder vh;

        // The holder is stored in the view's tag on first inflation and read back when the view is
        // recycled.
        if (convertView == null) {
            vh = new ViewHolder();
            convertView = mInflater.inflate(R.layout.yw_item, parent, false);
            vh.top_line = (ImageView) convertView.findViewById(R.id.top_line);
            vh.yuan = (ImageView) convertView.findViewById(R.id.yuan);
            vh.result_tv = (TextView) convertView.findViewById(R.id.result_tv);
            vh.status_tv = (TextView) convertView.findViewById(R.id.status_tv);

            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }

        // Only row 0 gets orange status text, a hidden top line and the yuan_r circle; a recycled
        // row takes the plain styling back.
        if (position == 0) {
            vh.status_tv.setTextColor(orange);
            vh.top_line.setVisibility(View.INVISIBLE);
            vh.result_tv.setVisibility(View.VISIBLE);
            vh.yuan.setBackgroundResource(R.mipmap.yuan_r);
            
            // The remark is shown only when it is not null, not empty and not the text "null";
            // otherwise result_tv is removed from layout.
            if (!TextUtils.isEmpty(remark) && !"null".equals(remark)) {
                vh.result_tv.setVisibility(View.VISIBLE);
                vh.result_tv.setText(remark);
            } else {
                vh.result_tv.setVisibility(View.GONE);
            }

        } else {
            vh.status_tv.setTextColor(black);
            vh.top_line.setVisibility(View.VISIBLE);
            vh.result_tv.setVisibility(View.GONE);
            // The circle's background is set to a color resource, so non-first rows show a plain
            // grey fill instead of the yuan_r image.
            vh.yuan.setBackgroundResource(R.color.text_color_999999);
        }

        vh.status_tv.setText(schedules.get(position));

        return convertView;
    }

}
