/*
 * Binds YEWUBean records into RecyclerView rows from the yw_order_item layout, showing sn,
 * status_str and ctime for each. The client name block is shown only for a client_name that has
 * real text. Tapping a row opens YWOrderInforActivity with the bean's id under the "id" extra. The
 * caller's list is read directly for every count and bind, so it must be notified after it
 * changes.
 */
package com.auto.fabestexpress.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.auto.fabestexpress.R;
import com.auto.fabestexpress.YWOrderInforActivity;
import com.auto.fabestexpress.bean.YEWUBean;

import java.util.List;

public class YWOrderAdapter extends RecyclerView.Adapter<YWOrderAdapter.ViewHolder> {

    private Context context;
    private LayoutInflater inflater;
    /**
     * Held by reference, so the adapter always reflects the caller's current list contents.
     */
    private List<YEWUBean> beans;

    public YWOrderAdapter(Context context, List<YEWUBean> beans) {
        this.context = context;
        this.beans = beans;

        inflater = LayoutInflater.from(context);
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        public TextView order_num;
        public TextView shop_name;
        public TextView auth_status;
        public TextView creat_time;
        public LinearLayout order_item_ll;
        public LinearLayout shop_name_ll;

        public ViewHolder(View v) {
            super(v);
            order_num = (TextView) v.findViewById(R.id.order_num);
            shop_name = (TextView) v.findViewById(R.id.shop_name);
            auth_status = (TextView) v.findViewById(R.id.auth_status);
            creat_time = (TextView) v.findViewById(R.id.creat_time);
            order_item_ll = (LinearLayout) v.findViewById(R.id.order_item_ll);
            shop_name_ll  = (LinearLayout)v.findViewById(R.id.shop_name_ll);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with the parent only for layout params; the RecyclerView attaches the row
        // itself.
        View v = inflater.inflate(R.layout.yw_order_item, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        
        holder.order_num.setText(beans.get(position).sn);
        holder.auth_status.setText(beans.get(position).status_str);
        holder.creat_time.setText(beans.get(position).ctime);
        
        // Null, empty or the literal "null" hides the whole shop_name_ll block. Both branches set
        // visibility, since a reused holder may carry the other state.
        if (!TextUtils.isEmpty(beans.get(position).client_name) && !"null".equals(beans.get(position).client_name)) {
            holder.shop_name_ll.setVisibility(View.VISIBLE);
            holder.shop_name.setText(beans.get(position).client_name);
        } else {
            holder.shop_name_ll.setVisibility(View.GONE);
        }

        // Replaced on every bind so a recycled row opens the order now at its position.
        holder.order_item_ll.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, YWOrderInforActivity.class);
                intent.putExtra("id", beans.get(position).id);
                context.startActivity(intent);
            }
        });

    }

    @Override
    public int getItemCount() {
        return beans.size();
    }

}
