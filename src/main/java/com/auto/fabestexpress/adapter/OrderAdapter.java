/*
 * Binds a list of WULIUBean records into RecyclerView rows built from the order_item layout, one
 * row per list element. onCreateViewHolder inflates a row and caches its child views in a
 * ViewHolder. onBindViewHolder then fills those views from the bean at the row's position. It also
 * attaches a click handler that opens OrderInforActivity with that bean's oid under the "id"
 * extra.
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

import com.auto.fabestexpress.OrderInforActivity;
import com.auto.fabestexpress.R;
import com.auto.fabestexpress.bean.WULIUBean;

import java.util.List;

public class OrderAdapter extends RecyclerView.Adapter<OrderAdapter.ViewHolder> {

    private Context context;
    private LayoutInflater inflater;
    /**
     * Assigned by reference, not copied, so the row count and row contents follow the caller's
     * list as it is at each bind or count.
     */
    private List<WULIUBean> beans;

    public OrderAdapter(Context context, List<WULIUBean> beans) {
        this.context = context;
        this.beans = beans;

        inflater = LayoutInflater.from(context);
    }

    /**
     * Looks up each child view once when the row is created, so binding only sets text and
     * visibility and does no further findViewById calls.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        public TextView order_num;
        public TextView shop_name;
        public TextView addre_one;
        public TextView addre_two;
        public TextView creat_time;
        public LinearLayout order_item_ll;
        public LinearLayout shop_name_ll;

        public ViewHolder(View v) {
            super(v);
            order_num = (TextView) v.findViewById(R.id.order_num);
            shop_name = (TextView) v.findViewById(R.id.shop_name);
            addre_one = (TextView) v.findViewById(R.id.addre_one);
            addre_two = (TextView) v.findViewById(R.id.addre_two);
            creat_time = (TextView) v.findViewById(R.id.creat_time);
            order_item_ll = (LinearLayout) v.findViewById(R.id.order_item_ll);
            shop_name_ll  = (LinearLayout)v.findViewById(R.id.shop_name_ll);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false so the row gets layout params from the RecyclerView without being
        // added to it; the RecyclerView attaches the row itself.
        View v = inflater.inflate(R.layout.order_item, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        holder.order_num.setText(beans.get(position).sn);
        holder.shop_name.setText(beans.get(position).client_name);
        holder.addre_one.setText(beans.get(position).depart_city);
        holder.addre_two.setText(beans.get(position).pickup_city);
        holder.creat_time.setText(beans.get(position).ctime);
        // The shop-name block is hidden when client_name is null, empty or the literal text
        // "null". Both branches set visibility, so a recycled row never keeps the previous item's
        // state.
        if (!TextUtils.isEmpty(beans.get(position).client_name) && !"null".equals(beans.get(position).client_name)) {
            holder.shop_name_ll.setVisibility(View.VISIBLE);
            holder.shop_name.setText(beans.get(position).client_name);
        } else {
            holder.shop_name_ll.setVisibility(View.GONE);
        }

        // A new listener is set on every bind, replacing the one a recycled holder carried from
        // its previous position.
        holder.order_item_ll.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, OrderInforActivity.class);
                intent.putExtra("id", beans.get(position).oid);
                context.startActivity(intent);
            }
        });

    }

    @Override
    public int getItemCount() {
        return beans.size();
    }

}
