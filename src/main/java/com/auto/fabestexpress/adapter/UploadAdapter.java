/*
 * Feeds a photo grid from a list of PhotoBean. By default one extra trailing cell shows an
 * add-picture icon, and each photo cell shows a delete button. When the hosting context is an
 * UploadActivity whose in_review is "1" or whose from is "yishenhe", the grid becomes read-only.
 * In that mode the extra cell is dropped and every delete button is hidden. Images load through
 * the shared ImageLoader, using a local file URI or a server URL depending on each bean.
 */
package com.auto.fabestexpress.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.auto.fabestexpress.R;
import com.auto.fabestexpress.UploadActivity;
import com.auto.fabestexpress.bean.PhotoBean;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

public class UploadAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater mInflater;
    private List<PhotoBean> photos;
    private DisplayImageOptions options;

    public UploadAdapter(List<PhotoBean> photos, Context context) {
        this.photos = photos;
        this.context = context;
        mInflater = LayoutInflater.from(context);

        // Images are cached in memory and on disk and scaled exactly to the view. RGB_565 takes 2
        // bytes per pixel instead of 4 for ARGB_8888, which halves bitmap memory.
        options = new DisplayImageOptions.Builder()
                .resetViewBeforeLoading(false)
                .cacheOnDisk(true)
                .cacheInMemory(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build(); // 构建完成
    }

    @Override
    public int getCount() {
        // Read-only mode drops the add cell. For example, with 3 photos the normal count is 4 and
        // position 3 is the add button, while read-only mode gives 3 cells.
        if (context instanceof UploadActivity) {
            if ("1".equals(((UploadActivity) context).in_review) || "yishenhe".equals(((UploadActivity) context).from)) {
                return photos.size();
            }
        }
        // one extra cell for the "add picture" button
        return photos.size() + 1;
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
        public ImageView im;
        public ImageView del;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder vh;

        // A new view gets its holder stored in its tag, and a recycled convertView hands that
        // holder back, so findViewById runs once per view.
        if (convertView == null) {
            vh = new ViewHolder();
            convertView = mInflater.inflate(R.layout.apply_item_ly, parent, false);
            vh.im = (ImageView) convertView.findViewById(R.id.iv_picyure);
            vh.del = (ImageView) convertView.findViewById(R.id.del);

            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }

        // Position equal to photos.size() is the add cell. It is reachable only when getCount
        // added the extra cell.
        if (position == photos.size()) {
            vh.del.setVisibility(View.GONE);
            ImageLoader.getInstance().displayImage("mipmap://" + R.mipmap.icon_add_pic, vh.im);
            vh.im.setImageDrawable(context.getResources().getDrawable(R.mipmap.icon_add_pic));
        } else {
            vh.del.setVisibility(View.VISIBLE);

            if (photos.get(position).isNativeFile) {
                ImageLoader.getInstance().displayImage("file://" + photos.get(position).filePath, vh.im);
            } else {
                ImageLoader.getInstance().displayImage("http://img.uploads.example/Uploads/" + photos.get(position).filePath, vh.im);
            }
        }

        // Runs after the per-cell visibility above and overrides it, so in read-only mode no cell
        // ever shows a delete button.
        if (context instanceof UploadActivity) {
            if ("1".equals(((UploadActivity) context).in_review) || "yishenhe".equals(((UploadActivity) context).from)) {
                vh.del.setVisibility(View.GONE);
            }
        }

        vh.del.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Removing shrinks the list by one. notifyDataSetChanged makes the grid recount
                // and rebind, so later photos and the add cell each move back one place.
                photos.remove(position);
                notifyDataSetChanged();
            }
        });

        return convertView;
    }

}
