/*
 * Binds notifications to rows showing a title, an HTML message, a date, a status dot and an image,
 * and opens a detail screen when a row is tapped. Each bind reads everything from the Notification
 * at that position, so a recolor made by a click lasts only until the row is bound again. Images
 * go through Picasso with a progress indicator swapped in while loading, or through
 * Utils.loadImageOrNoPhoto when the URL is not recognised as an image link.
 */
package com.zenlato.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenlato.R;
import com.zenlato.listener.OnItemClickListener;
import com.zenlato.service.model.Notification;
import com.zenlato.ui.activity.BaseActivity;
import com.zenlato.ui.notification.DetailNotificationActivity;
import com.zenlato.util.Utils;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.List;

public class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.ViewHolder> {


    /**
     * Replaced as a whole by add; getItemCount reads it directly.
     */
    private List<Notification> items;
    private OnItemClickListener onItemClickListener;


    public NotificationAdapter(List<Notification> items) {
        this.items = items;

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_notification, parent, false);
        return  new ViewHolder(view);
    }


    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final Notification item=items.get(position);
        holder.title.setText(Utils.toText(item.getTitle()));
        holder.message.setText(Html.fromHtml(item.getMessage()));
        holder.date.setText(item.getDtNofication());
        holder.itemView.setTag(item);

        // Status "1" colors the dot with the primary color and any other status gray; the tint is
        // set on every bind so recycled rows don't keep the previous one.
        int color= R.color.gray_line;
        if("1".equals(item.getStatus()) ){
            color= R.color.color_primary;
        }
        holder.status.setColorFilter( holder.context.getResources().getColor(color), PorterDuff.Mode.SRC_IN );

        setupImageProfile(item.getImage(),holder);

        // Opening the detail only recolors this row's dot; the Notification's status is not
        // changed here, so the next bind colors the dot from getStatus() again.
        holder.frameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent iNotification = new Intent(view.getContext(), DetailNotificationActivity.class);
                iNotification.putExtra(BaseActivity.MESSAGE, item);
                view.getContext().startActivity(iNotification);
                holder.status.setColorFilter( holder.context.getResources().getColor(R.color.color_primary), PorterDuff.Mode.SRC_IN );
            }
        });


    }

    /**
     * Ignores a list that Utils.isEmpty reports as empty and keeps the current rows; otherwise
     * swaps in the new list and redraws all rows.
     */
    public void add(List<Notification> notifications){
        if(!Utils.isEmpty(notifications)){
            items = notifications;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Looks up each child view once, at creation; context is the row's context and is used for
     * colors and image loading.
     */
    public class ViewHolder extends  RecyclerView.ViewHolder {

        public TextView title;
        public TextView date;
        public AppCompatImageView status;
        public TextView message;
        public ImageView image;
        public Context context;
        public FrameLayout frameLayout;
        public ProgressBar progress;

        public ViewHolder(View itemView) {
            super(itemView);
            image=itemView.findViewById(R.id.notification_image);
            status=itemView.findViewById(R.id.notification_status);
            date=itemView.findViewById(R.id.notification_date);
            message=itemView.findViewById(R.id.notification_message);
            title=itemView.findViewById(R.id.notification_title);
            context= itemView.getContext();
            frameLayout = itemView.findViewById(R.id.notification_item);
            progress=itemView.findViewById(R.id.progress);
        }



    }

    /**
     * For a URL that Utils.isImageLink accepts, the image is hidden and the progress bar shown
     * until Picasso reports back, and on error the image falls back to no_image_min. Other URLs go
     * to Utils.loadImageOrNoPhoto with the avatar drawable as fallback.
     */
    private void setupImageProfile(String url, final ViewHolder holder) {
        if(Utils.isImageLink(url)){
            updatePhoto(holder,false);
            Picasso.with(holder.context).load(url).into(holder.image, new Callback() {
                @Override
                public void onSuccess() {
                    updatePhoto(holder,true);
                }

                @Override
                public void onError() {
                    updatePhoto(holder,true);
                    holder.image.setImageResource(R.drawable.no_image_min);
                }
            });
        }else{
            Utils.loadImageOrNoPhoto(holder.context,holder.image,url,R.drawable.avatar);
        }
    }

    /**
     * op true shows the image and hides the progress bar; false does the reverse.
     */
    private void updatePhoto(ViewHolder holder, boolean op) {
        if(op){
            holder.progress.setVisibility(View.GONE);
            holder.image.setVisibility(View.VISIBLE);
        }else{
            holder.progress.setVisibility(View.VISIBLE);
            holder.image.setVisibility(View.GONE);
        }
    }



}
