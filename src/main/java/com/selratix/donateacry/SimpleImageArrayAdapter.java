package com.selratix.donateacry;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

/**
 * An adapter of drawable ids, each shown as an image in the spinner and in its drop-down list,
 * with a label for each position.
 */
class SimpleImageArrayAdapter extends ArrayAdapter<Integer> {

    private final String[] labels;

    public SimpleImageArrayAdapter(Context context, Integer[] images, String[] labels) {
        // Resource 0 is passed because getView builds its own ImageView and nothing is inflated.
        super(context, 0, images);
        this.labels = labels;
    }

    public String getLabelAtPosition(int position) {
        // labels must be at least as long as images, since both are indexed by the same position.
        return labels[position];
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(getContext());
        imageView.setImageResource(getItem(position));
        return imageView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // The drop-down list shows the same image as the selected item.
        return getView(position, convertView, parent);
    }
}
