/*
 * Builds the tile list once in the constructor from the mode and never changes it afterwards. Each
 * DashboardItem's title string resource id serves as the tile's identity: onBindViewHolder
 * compares it to decide which unread count to show, and click handlers can read it through
 * getItem. Badge counts are queried from NotificationDAO inside each bind, so refreshing the
 * badges only needs notifyDataSetChanged.
 */
package com.garlarex.sihapps.adaptors;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garlarex.sihapps.R;
import com.garlarex.sihapps.constants.Constants;
import com.garlarex.sihapps.constants.SIHEnums;
import com.garlarex.sihapps.dao.NotificationDAO;
import com.garlarex.sihapps.models.DashboardItem;

import java.util.ArrayList;

/**
 * Dashboard grid tiles for one role. Admin gets every tile, Student all but the admin tiles
 * (send notification, reply query, statistics), General also loses the participant tiles
 * (events, confirmations, training, forms), as the drawer does with menu_admin and menu_2.
 * The notifications, events and confirmations tiles show their unread count, read again on
 * every bind so notifyDataSetChanged refreshes it.
 */
public class DashboardListAdapter extends RecyclerView.Adapter<DashboardListAdapter.ViewHolder> {
    /**
     * The order of the add calls is the grid order, so it decides the positions that click
     * handlers receive.
     */
    public ArrayList<DashboardItem> dashboardItems = new ArrayList<>();
    public LayoutInflater mInflater;
    /**
     * Kept to resolve each tile's colour resource when it is bound.
     */
    public Context _mContext;

    public DashboardListAdapter(Context context, SIHEnums.DASHBOARD_MODE mode) {
        this.mInflater = LayoutInflater.from(context);
        _mContext = context;

        // Every mode starts with the notifications tile.
        add(R.mipmap.icon_information, R.string.notifications_label);
        // Counting the calls: ADMIN gets 1+3+3+8+1 = 16 tiles, GENERAL gets 1+8 = 9, and any other
        // mode gets 1+3+8+1 = 13.
        if (mode != SIHEnums.DASHBOARD_MODE.GENERAL) {
            add(R.mipmap.icon_event, R.string.events);
            add(R.mipmap.icon_confirmation, R.string.confirmations);
            add(R.mipmap.icon_traning, R.string.training);
        }
        if (mode == SIHEnums.DASHBOARD_MODE.ADMIN) {
            add(R.drawable.ic_dashboard_send_notification, R.string.send_notification);
            add(R.drawable.ic_dashboard_reply_query, R.string.reply_query);
            add(R.drawable.ic_dashboard_statistics, R.string.statistics);
        }
        add(R.drawable.ic_dashboard_ask_query, R.string.ask_query);
        add(R.drawable.ic_dashboard_about_us, R.string.about_us);
        add(R.drawable.ic_dashboard_committee, R.string.committee);
        add(R.drawable.ic_dashboard_faq, R.string.faq);
        add(R.drawable.ic_dashboard_quick_links, R.string.quick_links);
        add(R.drawable.ic_dashboard_organizers, R.string.organizers_partners);
        add(R.drawable.ic_dashboard_cisco, R.string.cisco_challenge);
        add(R.drawable.ic_dashboard_social_media, R.string.social_media);
        // Because tiles are skipped per mode, the same position shows different tiles in different
        // modes. Compare getTitle, not the position, to tell which tile was tapped.
        if (mode != SIHEnums.DASHBOARD_MODE.GENERAL) {
            add(R.mipmap.icon_forms, R.string.forms);
        }
    }

    private void add(int resID, int title) {
        // Every tile uses colorPrimary for its title text.
        dashboardItems.add(new DashboardItem(resID, title, R.color.colorPrimary));
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView txt_dashboard_title;
        public ImageView img_dashboard_icon;
        public TextView txt_badge;

        public ViewHolder(View itemView) {
            super(itemView);
            txt_dashboard_title = itemView.findViewById(R.id.txt_dashboard_title);
            img_dashboard_icon = itemView.findViewById(R.id.img_dashboard_icon);
            txt_badge = itemView.findViewById(R.id.txt_badge);
        }
    }

    /**
     * Returns null for a position outside the list.
     */
    public DashboardItem getItem(int position) {
        // Positions below zero or past the end return null instead of throwing.
        if (position > -1 && position < dashboardItems.size()) {
            return dashboardItems.get(position);
        }
        return null;
    }

    @Override
    public int getItemCount() {
        return dashboardItems.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = mInflater.inflate(R.layout.item_dashboard, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Positions passed to bind by RecyclerView are within the list, so no range check is done
        // here.
        DashboardItem item = dashboardItems.get(position);
        holder.txt_dashboard_title.setText(item.getTitle());
        holder.txt_dashboard_title.setTextColor(ContextCompat.getColor(_mContext, item.getTextColor()));
        holder.img_dashboard_icon.setImageResource(item.getResID());

        int count = 0;
        // Resource ids are plain ints, so == compares them directly.
        if (item.getTitle() == R.string.notifications_label) {
            // "all" is passed as the type for the total count. The event and confirmation type
            // keys are upper-cased before their lookups.
            count = NotificationDAO.getInstance().getUnreadNotificationsCount("all");
        } else if (item.getTitle() == R.string.events) {
            count = NotificationDAO.getInstance().getUnreadNotificationsCount(Constants.EVENT_NOTI.toUpperCase());
        } else if (item.getTitle() == R.string.confirmations) {
            count = NotificationDAO.getInstance().getUnreadNotificationsCount(Constants.CONFIRMATION_NOTI.toUpperCase());
        }
        // Holders are recycled, so the badge is hidden again for tiles without unread items.
        if (count > 0) {
            holder.txt_badge.setText(String.valueOf(count));
            holder.txt_badge.setVisibility(View.VISIBLE);
        } else {
            holder.txt_badge.setVisibility(View.GONE);
        }
    }
}
