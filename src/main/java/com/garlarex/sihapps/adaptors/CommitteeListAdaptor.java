/*
 * Shows the committee names in a RecyclerView. The constructor reads the string array once, and
 * each row binds one name into row_committee_item's text view. The list stays fixed for the
 * adapter's lifetime.
 */
package com.garlarex.sihapps.adaptors;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garlarex.sihapps.R;

/**
 * Committee list: one row per entry of the string array R.array.committee_list.
 */
public class CommitteeListAdaptor extends RecyclerView.Adapter<CommitteeListAdaptor.ViewHolder> {
    public String[] committeeList;
    public LayoutInflater mInflater;

    public CommitteeListAdaptor(Context context) {
        this.mInflater = LayoutInflater.from(context);
        // Read through the given context's resources at construction, so the names follow the
        // locale in effect at that moment.
        committeeList = context.getResources().getStringArray(R.array.committee_list);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView tv_committee_name;

        public ViewHolder(View itemView) {
            super(itemView);
            tv_committee_name = itemView.findViewById(R.id.tv_committee_name);
        }
    }

    @Override
    public int getItemCount() {
        // The null guard reports an empty list instead of throwing.
        return committeeList == null ? 0 : committeeList.length;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself. The parent is still
        // passed so the row's layout params are applied.
        View view = mInflater.inflate(R.layout.row_committee_item, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.tv_committee_name.setText(committeeList[position]);
    }
}
