/*
 * Feeds a list of RecordingItem objects to an Android list view. For each row it inflates
 * list_row_layout and fills three text views and two image views from the item at that position.
 * Rows are recycled: on first inflation a ViewHolder caching the five child views is stored as the
 * row's tag, and it is read back whenever the list hands in an old row. The list passed to the
 * constructor is held by reference.
 */
package com.evberex.TV;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class RecordingListAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private ArrayList<RecordingItem> recordings;

    public RecordingListAdapter(Context context, ArrayList<RecordingItem> recordings) {
        this.recordings = recordings;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return recordings.size();
    }

    @Override
    public Object getItem(int i) {
        return recordings.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Positions double as ids, so an id names a slot in the list, not a particular recording.
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {

        ViewHolder holder;
        // Only a fresh row pays for inflation and the five findViewById lookups; a recycled row
        // reuses the holder from its tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_row_layout, null);
            holder = new ViewHolder();
            holder.titleView = convertView.findViewById(R.id.title);
            holder.secondLineView = convertView.findViewById(R.id.secondline);
            holder.dateView = convertView.findViewById(R.id.date);

            holder.channelLogoView=convertView.findViewById(R.id.ListeEnregistementLogoChaine);
            holder.stateView=convertView.findViewById(R.id.ListeEnregistementEtat);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Every field is set on each call, including null bitmaps, so a recycled row never keeps
        // the previous item's text or images.
        holder.titleView.setText(recordings.get(i).getTitle());
        holder.secondLineView.setText(recordings.get(i).getSecondLine());
        holder.dateView.setText(recordings.get(i).getDate());
        holder.channelLogoView.setImageBitmap(recordings.get(i).getLogo());
        holder.stateView.setImageBitmap(recordings.get(i).getStateIcon());
        return convertView;
    }

    static class ViewHolder {

        TextView titleView;
        TextView secondLineView;
        TextView dateView;
        ImageView channelLogoView;
        ImageView stateView;
    }
}
