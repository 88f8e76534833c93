/*
 * Shows one notification passed in the starting intent and marks it read when the screen comes to
 * the front. init reads the Notification and the IS_PUSH flag from the intent and fills the title,
 * HTML message and image, and onResume relies on those fields already being set.
 */
package com.zenlato.ui.notification;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenlato.R;
import com.zenlato.adapter.ViewPagerAdapter;
import com.zenlato.provider.NotificationDao;
import com.zenlato.service.model.Notification;
import com.zenlato.ui.activity.BaseActivity;
import com.zenlato.util.Utils;

public class DetailNotificationActivity extends BaseActivity {

    private Notification notification;
    private ImageView imageView;
    private TextView title;
    private TextView message;

    private Context context;
    private boolean isPush;

    @Override
    protected int getContentView() {
        return R.layout.notification_detail;
    }

    @Override
    public void init(Bundle savedInstanceState) {

        // The MESSAGE extra must carry a Notification, since every later step here dereferences
        // it.
        notification = (Notification) getIntent().getSerializableExtra(MESSAGE);
        isPush = getIntent().getBooleanExtra(IS_PUSH, false);
        context = getApplicationContext();

        title = findById(R.id.notification_title);
        title.setText(notification.getTitle());
        message = findById(R.id.notification_message);
        message.setText(Html.fromHtml(notification.getMessage()));

        imageView = findById(R.id.notification_image);
        Utils.loadImageOrNoPhoto(getContext(), imageView, notification.getImage(), R.drawable.no_image);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Status "0" counts as unread, and any other value skips the update. The badge refresh
        // runs only when the screen was not opened from a push, with IS_PUSH defaulting to false.
        if ("0".equals(notification.getStatus())) {
            NotificationDao.markRead(context, notification);
            if (!isPush) {
                ViewPagerAdapter.setupBadge(context);
            }
        }
    }

}
