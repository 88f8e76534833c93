/*
 * Share handler that fills the msg_share_store template with the store's name, appends the
 * app_url_store string after a space and passes the text to Utils.share.
 */
package com.zenlato.listener;

import android.view.View;

import com.zenlato.R;
import com.zenlato.service.model.Store;
import com.zenlato.util.Utils;

public class OnClickShared implements View.OnClickListener {

    Store store;

    public OnClickShared(Store store) {
        this.store = store;
    }

    @Override
    public void onClick(View v) {
        String msg = String.format(v.getContext().getString(R.string.msg_share_store), store.getName());
        Utils.share(v.getContext(), msg + " " + v.getContext().getString(R.string.app_url_store));
    }
}
