/*
 * Backs a list with ImageViews built from the resource ids in Utils.listImageIds, one row per id.
 * The count, ids and views all follow that array, and a recycled view only has its image swapped.
 */
package com.belbera.cut.paste.photo.effect;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

public final class ImageIdListAdapter extends BaseAdapter {
    private Context context;
    private int[] imageIds;

    public ImageIdListAdapter(Context context) {
        this.context = context;
        imageIds = Utils.listImageIds;
    }

    @Override
    public int getCount() {
        return imageIds.length;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The row index doubles as the id, since no other key exists for each entry.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView;
        // Passed-back views are always ImageViews created below, so the cast relies on that.
        if (convertView == null) {
            imageView = new ImageView(context);
        } else {
            imageView = (ImageView) convertView;
        }
        imageView.setImageResource(imageIds[position]);
        return imageView;
    }
}
