/*
 * Serves a list of TabPagerItem entries to a FragmentStatePagerAdapter, giving each page its
 * fragment and title by position, and inflates a custom tab view for each position. Only the tab
 * at position 1 shows a count badge from NotificationDao. setupBadge writes into the static
 * TextView fields set by the latest getTabView call, so a tab view must exist before it runs. It
 * also pushes the same count to the launcher shortcut badge.
 */
package com.zenlato.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.zenlato.R;
import com.zenlato.provider.NotificationDao;
import com.zenlato.util.Utils;

import java.util.List;

import me.leolin.shortcutbadger.ShortcutBadger;

public class ViewPagerAdapter extends FragmentStatePagerAdapter {

    private List<TabPagerItem> mTabs;
    private Context context;
    /**
     * Static, so these hold the views of whichever tab was inflated last; setupBadge dereferences
     * them, so getTabView must have run first.
     */
    public static TextView badge;
    public static TextView tv;

    public ViewPagerAdapter(Context context, FragmentManager fm, List<TabPagerItem> mTabs) {
        super(fm);
        this.mTabs = mTabs;
        this.context = context;
    }

    @Override
    public Fragment getItem(int position) {
        return mTabs.get(position).getFragment();
    }

    @Override
    public int getCount() {
        return mTabs.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {

        return  mTabs.get(position).getTitle();
    }

    public View getTabView(int position) {
        View v = LayoutInflater.from(context).inflate(R.layout.custom_tab, null);
        tv = Utils.findById(v,R.id.title_tab);

        tv.setText(getPageTitle(position));

        badge = Utils.findById(v,R.id.badge);

        // The badge count applies only to the second tab; every other tab has its badge view
        // removed from layout with GONE.
        if(position == 1){
            setupBadge(context);
        }else{
            badge.setVisibility(View.GONE);
        }

        return v;
    }

    public static void setupBadge(Context context){
        int badges =   NotificationDao.count(context);
        if(badges != 0) {

            // For example, 150 stored notifications show "+99" with the plural label, 1 shows "1"
            // with the singular label, 5 shows "5", and 0 hides the badge.
            if(badges> 99) {
                tv.setText(context.getString(R.string.messages));
                badge.setText("+99");
                badge.setVisibility(View.VISIBLE);
            }else if(badges > 0){
                tv.setText(context.getString(badges == 1? R.string.message : R.string.messages));
                badge.setText(String.valueOf(badges));
                badge.setVisibility(View.VISIBLE);
            }
        }else{
            badge.setVisibility(View.GONE);
            tv.setText(context.getString(R.string.messages));
        }

        // Runs in every branch, including zero, so the launcher badge always follows the stored
        // count.
        ShortcutBadger.applyCount(context,badges);
    }
}
