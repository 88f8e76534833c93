/*
 * Callback that receives the logged-in User together with a ProgressDialogUtil.
 */
package com.zenlato.listener;

import com.zenlato.service.model.User;
import com.zenlato.util.ProgressDialogUtil;

public interface OnSuccessLoginListener {
    void OnSuccessLogin(User user, ProgressDialogUtil dialogUtil);
}
