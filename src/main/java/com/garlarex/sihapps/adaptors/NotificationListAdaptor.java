/*
 * Feeds a RecyclerView with notification rows for one notification category, loaded from
 * NotificationDAO. The constructor and updateAdapterList both rebuild notificationList from the
 * DAO by type id, and getItemCount, getItem and onBindViewHolder all read that one list. Each
 * row's colours follow its read status. Its picture comes from a URL through the shared Volley
 * ImageLoader or falls back to the item's icon resource, and its type id decides whether the link
 * text shows. A row click goes through the ViewHolder to an optional ItemClickListener, together
 * with the item at that position.
 */
package com.garlarex.sihapps.adaptors;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.garlarex.sihapps.R;
import com.garlarex.sihapps.SIHApp;
import com.garlarex.sihapps.constants.Constants;
import com.garlarex.sihapps.constants.SIHEnums;
import com.garlarex.sihapps.dao.NotificationDAO;
import com.garlarex.sihapps.models.NotificationDTO;
import com.garlarex.sihapps.utils.GeneralUtils;

import java.util.ArrayList;

public class NotificationListAdaptor extends RecyclerView.Adapter<NotificationListAdaptor.ViewHolder> {
    /**
     * Replaced, not cleared, on every reload. It stays empty if the DAO returns null or if the
     * category matches no case.
     */
    public ArrayList<NotificationDTO> notificationList;
    public LayoutInflater mInflater;
    public NotificationListAdaptor.ItemClickListener mClickListener;
    public NotificationDAO notificationDAO;
    /**
     * Taken from the app singleton when the adaptor is built, and fetched again lazily if it is
     * still null.
     */
    public ImageLoader imageLoader = SIHApp.getInstance().getImageLoader();
    public Context _mContext;


    /**
     * Loads the list synchronously from the DAO on the calling thread, so the first layout already
     * has its rows.
     */
    public NotificationListAdaptor(Context context, SIHEnums.NOTIFICATION_TYPES notiType) {
        this.mInflater = LayoutInflater.from(context);
        _mContext = context;
        getUpdatedNotificationList(notiType);
    }
    // stores and recycles views as they are scrolled off screen
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView tv_desc;
        public TextView tv_title;
        public TextView tv_date;
        public TextView tv_link;
        public NetworkImageView iv_photo;


        /**
         * Looks up the row's views once, so binding does not search the layout again. The whole
         * row is the click target.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            tv_title = itemView.findViewById(R.id.tv_title);
            tv_desc = itemView.findViewById(R.id.tv_desc);
            tv_date = itemView.findViewById(R.id.tv_date);
            tv_link = itemView.findViewById(R.id.tv_link);
            if (imageLoader == null) {
                imageLoader = SIHApp.getInstance().getImageLoader();
            }
            iv_photo = itemView.findViewById(R.id.iv_photo);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition returns -1 while a row is being removed or the data is being
            // reset. getItem turns that into null, so such clicks are dropped rather than reported
            // with a stale item.
            if (mClickListener != null && getItem(getAdapterPosition())!=null) {
                mClickListener.onItemClick(view, getAdapterPosition(),getItem(getAdapterPosition()));
            }
        }
    }


    // allows clicks events to be caught
    public void setClickListener(NotificationListAdaptor.ItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }

    public interface ItemClickListener {
        void onItemClick(View view, int position, NotificationDTO item);
    }

    /**
     * Returns null when the list is null or the position lies outside 0 to size-1. For example,
     * position 5 on a 5-item list gives null.
     */
    public NotificationDTO getItem(int position) {
        if (notificationList != null && position < notificationList.size() && position > -1) {
            return notificationList.get(position);
        }
        return null;
    }

    @Override
    public int getItemCount() {
        return notificationList == null? 0 : notificationList.size();
    }


    @Override
    public NotificationListAdaptor.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Inflates without attaching, because RecyclerView attaches the row itself. Passing the
        // parent still gives the row the parent's layout params.
        View view = mInflater.inflate(R.layout.row_notification_item, viewGroup, false);
        return new NotificationListAdaptor.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        try {
            // Any exception during binding, such as a null field on the DTO, is caught below and
            // only printed, which leaves the row partly bound.
            NotificationDTO notificationDTO = notificationList.get(position);
            holder.tv_title.setText(notificationDTO.getNotification_title());
            holder.tv_desc.setText(notificationDTO.getNotification_description());
            holder.tv_link.setText(notificationDTO.getNotification_link());
            holder.tv_link.setEnabled(false);
            // Both branches set both colours because a recycled holder keeps the colours of
            // whatever row it showed before.
            if (!notificationDTO.isNotification_read_status())
            {
                holder.tv_title.setTextColor(_mContext.getResources().getColor(R.color.light_gray));
                holder.tv_desc.setTextColor(_mContext.getResources().getColor(R.color.spinner_arrow_stroke));
            }
            else {
                holder.tv_title.setTextColor(_mContext.getResources().getColor(R.color.orange_light_dark));
                holder.tv_desc.setTextColor(_mContext.getResources().getColor(R.color.light_gray));
            }

            if (imageLoader == null) {
                imageLoader = SIHApp.getInstance().getImageLoader();
            }
            String tempImageURL = notificationDTO.getImage_url();
            holder.iv_photo.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // The icon resource shows while the URL loads, if the load fails, or when there is no
            // URL.
            holder.iv_photo.setDefaultImageResId(notificationDTO.getIconResourceID());
            holder.iv_photo.setVisibility(View.VISIBLE);
            // Only strings starting with http are loaded. Anything else, including null, takes the
            // else branch.
            if (tempImageURL != null && tempImageURL.startsWith("http") && tempImageURL.length() >= 1) {
                holder.iv_photo.setVisibility(View.VISIBLE);
                 holder.iv_photo.setImageUrl(tempImageURL, imageLoader);
            }
            else
                {
                    // A null URL drops whatever image or pending load the recycled holder had, so
                    // a previous row's picture cannot remain.
                    holder.iv_photo.setImageUrl(null, imageLoader);
                }

            holder.tv_date.setText(notificationDTO.getNotification_created_date());
           // notification type ids: 1 info, 2 event, 3 confirmation, 4 training, 5 forms
           switch (notificationDTO.getNotification_type_id()) {
                case 1:
                    holder.tv_link.setVisibility(View.GONE);
                    break;
                case 2:
                    holder.tv_link.setVisibility(View.GONE);
                    // Event rows put the formatted event time in front of the description,
                    // overwriting the text set earlier. For example, a description "Hall A"
                    // becomes "Event Time : ", the date, a newline, then "Hall A".
                    String timeInfo = "Event Time : "+ GeneralUtils.getMillisecondsToDateTimeString(notificationDTO.getEvent_notification_time(), Constants.DD_MMM_YYYY_HH_MM_A_FORMAT);
                    String detailInfo = notificationDTO.getNotification_description();
                    holder.tv_desc.setText(timeInfo +"\n"+detailInfo);
                    break;
                case 3:
                    holder.tv_link.setVisibility(View.GONE);
                    break;
                // Training and forms rows are the only ones that show the link text. It stays
                // disabled, as set above, so it cannot be clicked on its own.
                case 4:
                case 5:
                    holder.tv_link.setVisibility(View.VISIBLE);
                    break;
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    /**
     * Maps a type name to its icon, ignoring case. A null or unmatched name gives the app icon.
     */
    private int getNotificationIcon(String notiType)
    {
        int iconId = R.mipmap.app_icon;
        if (notiType != null )
        {
            if (notiType.equalsIgnoreCase("info"))
                iconId = R.mipmap.icon_information;
            else if (notiType.equalsIgnoreCase("event"))
                iconId = R.mipmap.icon_event;
            else if (notiType.equalsIgnoreCase(Constants.CONFIRMATION_NOTI))
                iconId = R.mipmap.icon_confirmation;
            else if (notiType.equalsIgnoreCase("training"))
                iconId = R.mipmap.icon_traning;
            else if (notiType.equalsIgnoreCase("forms"))
                iconId = R.mipmap.icon_forms;

        }
        return iconId;
    }

    /**
     * Starts from a fresh list and a new DAO, so repeated calls never duplicate rows. INFO, EVENT,
     * CONFIRMATION, TRAINING and FORMS read type ids 1, 2, 3, 4 and 5, ALL reads every
     * notification, and the default case leaves the list empty.
     */
    private void getUpdatedNotificationList(SIHEnums.NOTIFICATION_TYPES notiType)
    {
        notificationList = new ArrayList<>();
        notificationDAO = new NotificationDAO();
        switch (notiType)
        {
            case INFO:
                addInfoNotiToList();
                break;

            case EVENT:
                addEventNotiToList();
                break;

            case FORMS:
                addFormsNotiToList();
                break;

            case CONFIRMATION:
                addConfirmNotiToList();
                break;
            case TRAINING:
                addTrainingNotiToList();
                break;

            case ALL:
                addAllNotiToList();
                break;

            default:
                break;
        }
    }

    private void addAllNotiToList() {
        ArrayList<NotificationDTO> allNotis = notificationDAO.getAllNotifications();
        // A null result from the DAO leaves the list empty instead of failing in addAll. The
        // helpers below follow the same rule.
        if (allNotis != null) {
            notificationList.addAll(allNotis);
        }
    }

    private void addTrainingNotiToList() {
        ArrayList<NotificationDTO> trainingNotis = notificationDAO.getAllNotificationsByTypeId(4);
        if (trainingNotis != null) {
            notificationList.addAll(trainingNotis);
        }
    }

    private void addConfirmNotiToList() {
        ArrayList<NotificationDTO> confirmNotis = notificationDAO.getAllNotificationsByTypeId(3);
        if (confirmNotis != null) {
            notificationList.addAll(confirmNotis);
        }

    }

    private void addFormsNotiToList() {
        ArrayList<NotificationDTO> formsNotis = notificationDAO.getAllNotificationsByTypeId(5);
        if (formsNotis != null) {
            notificationList.addAll(formsNotis);
        }
    }

    private void addInfoNotiToList() {
        ArrayList<NotificationDTO> infoNotis = notificationDAO.getAllNotificationsByTypeId(1);
        if (infoNotis != null) {
            notificationList.addAll(infoNotis);
        }
    }

    private void addEventNotiToList() {
        ArrayList<NotificationDTO> eventsNotis = notificationDAO.getAllNotificationsByTypeId(2);

        if (eventsNotis != null) {
            notificationList.addAll(eventsNotis);
        }
    }

    /**
     * Must run on the main thread. notifyDataSetChanged follows the reload because the whole list
     * object has been replaced and no finer change events are known.
     */
    public void updateAdapterList(SIHEnums.NOTIFICATION_TYPES notiType) {
        getUpdatedNotificationList(notiType);
        notifyDataSetChanged();
    }
/**
 * Redraws every row from the list as it stands, without reloading from the DAO. Changes made to a
 * DTO in memory will show, but changes made only in storage will not.
 */
public void updateNotificationDao(int position,NotificationDTO item)
{
    notifyDataSetChanged();
}
}
