/*
 * Lists Channel objects in rows of list_row, showing each channel's title.
 */
package com.live.iptv.New.utils;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.live.iptv.New.R;
import com.live.iptv.New.data.Channel;

import java.util.List;

public class ChannelsAdapter extends ArrayAdapter<Channel> {
    public ChannelsAdapter(Context context, int resource, List<Channel> channels) {
        super(context, R.layout.list_row, channels);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // ArrayAdapter fills the row with the item's toString() and needs list_row to be a
        // TextView, or it throws IllegalStateException; the text is then replaced by the title.
        TextView row = (TextView) super.getView(position, convertView, parent);
        row.setText(getItem(position).channelTitle);
        return row;
    }
}
