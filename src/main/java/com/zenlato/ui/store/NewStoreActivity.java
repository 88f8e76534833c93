/*
 * Shows a form for registering a store and sends it to the API. A tap on the photo checks camera
 * and storage permissions, swaps the image for a progress bar and opens the camera or gallery.
 * onActivityResult turns the pick into a Base64 string kept on newStore, shows it and swaps the
 * progress bar back. The create button validates the fields, builds a NewStore from them, the kept
 * image and the logged account's id and position, and posts it. On success a dialog offers to
 * register another store, and either answer finishes this screen.
 */
package com.zenlato.ui.store;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.zenlato.R;
import com.zenlato.components.text.EditableTextView;
import com.zenlato.login.LoggedAccount;
import com.zenlato.service.ApiService;
import com.zenlato.service.model.CameraOptions;
import com.zenlato.service.model.NewStore;
import com.zenlato.service.model.ReturnResult;
import com.zenlato.service.model.Store;
import com.zenlato.ui.activity.BaseActivity;
import com.zenlato.util.Mask;
import com.zenlato.util.PermissionUtils;
import com.zenlato.util.ToastUtil;
import com.zenlato.util.Utils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Activity for register new store
 */
public class NewStoreActivity extends BaseActivity {

    Button button;
    ImageView ivStore;
    EditableTextView nameStore, adressStore, descriptionStore, phoneStore, emailStore, siteStore;
    /**
     * Holds only the picked image between onActivityResult and createStore; the other fields are
     * read from the views at send time.
     */
    Store newStore = new Store();
    ProgressBar progress;
    LinearLayout rootView;

    @Override
    protected int getContentView() {
        return R.layout.activity_create_store;
    }

    @Override
    public void init(Bundle savedInstanceState) {
        setElevationBar(0);
    }

    private View.OnClickListener onPhotoClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When validate returns false, the image stays visible and no picker opens.
                if (PermissionUtils.validate(NewStoreActivity.this, 0, Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    updatePhotoStore(false);
                    Utils.openPhoto(CameraOptions.GALLERY_CAMERA, NewStoreActivity.this);
                }
            }
        };
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // requestCode and resultCode are not checked. No data, as when the pick is cancelled, just
        // shows the image view again.
        if (data == null) {
            updatePhotoStore(true);
        } else {
            String photoBase64 = Utils.getBase64ImageCameraOrGallery(data, this);
            // A null string means the pick could not be read as an image.
            if (photoBase64 == null) {
                ToastUtil.showMsg(this, getString(R.string.error_gallery_intent));
                updatePhotoStore(true);
            } else {
                try {
                    newStore.setImage(photoBase64);
                    // Decodes the string just stored so it can be shown. A background alpha of 50
                    // out of 255 leaves the photo at about a fifth of full opacity behind the
                    // form, and the name and address text switch to the primary color.
                    byte[] decodedString = Base64.decode(newStore.getImage(), Base64.DEFAULT);
                    Bitmap bitmap = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                    rootView.setBackgroundDrawable(new BitmapDrawable(getResources(), bitmap));
                    rootView.getBackground().setAlpha(50);
                    ivStore.setImageBitmap(bitmap);
                    nameStore.setTextColor(getResources().getColor(R.color.color_primary));
                    adressStore.setTextColor(getResources().getColor(R.color.color_primary));
                } catch (Exception e) {
                    Log.e(TAG, e.toString());
                    ToastUtil.showMsg(this, getString(R.string.error_operation));
                }
                // Runs after both success and the caught exception, so the image view comes back
                // either way.
                updatePhotoStore(true);
            }
            Utils.gc();
        }
    }

    private View.OnClickListener onCreateStore() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isStoreValide()) {
                    createStore();
                }
            }
        };
    }

    private void createStore() {
        NewStore store = new NewStore();
        store.setName(nameStore.getText());
        store.setAddress(adressStore.getText());
        store.setDescription(descriptionStore.getText());
        store.setPhone(phoneStore.getText());
        store.setEmail(emailStore.getText());
        store.setSite(siteStore.getText());
        store.setImage(newStore.getImage());
        store.setUser(LoggedAccount.getInstance().getIdUserAuthenticated());
        // The position sent is the logged account's current latitude and longitude.
        store.setPosition(new double[]{LoggedAccount.getInstance().getLatitude(), LoggedAccount.getInstance().getLongitude()});
        // The progress closes in each outcome: plainly on success, with the parsed server error on
        // a non-successful reply, and with error_operation on a transport failure.
        getProgress().show();
        ApiService.build().saveStore(store).enqueue(new Callback<ReturnResult>() {
            @Override
            public void onResponse(Call<ReturnResult> call, Response<ReturnResult> response) {
                if (response.isSuccessful()) {
                    getProgress().close();
                    alertAndFinish(ApiService.getMessage(response));
                } else {
                    getProgress().close(ApiService.parseError(response));
                }
            }

            @Override
            public void onFailure(Call<ReturnResult> call, Throwable t) {
                getProgress().close(R.string.error_operation);
            }
        });
    }

    private boolean isStoreValide() {
        // Checks run in order and stop at the first failure, which is the only one shown: name,
        // address, description, image, phone. Email is optional but must be valid when given; the
        // site is not checked.
        boolean valide = true;
        if (Utils.isEmpty(nameStore.getText())) {
            valide = false;
            ToastUtil.showMsg(this, "Informe o nome do estabelecimento.");
        } else if (Utils.isEmpty(adressStore.getText())) {
            valide = false;
            ToastUtil.showMsg(this, "Informe o endereço.");
        } else if (Utils.isEmpty(descriptionStore.getText())) {
            valide = false;
            ToastUtil.showMsg(this, "Informe uma descrição para o estabelecimento.");
        } else if (Utils.isEmpty(newStore.getImage())) {
            valide = false;
            ToastUtil.showMsg(this, "Informe uma imagem para o estabelecimento.");
        } else if (Utils.isEmpty(phoneStore.getText())) {
            valide = false;
            ToastUtil.showMsg(this, "Informe um telefone para o estabelecimento.");
        } else if (!Utils.isEmpty(emailStore.getText())) {
            if (!Utils.isEmailValid(emailStore.getText())) {
                valide = false;
                ToastUtil.showMsg(this, "Informe um e-mail válido.");
            }
        }
        return valide;
    }

    @Override
    protected void injectViews() {
        ivStore = findById(R.id.iv_photo);
        ivStore.setOnClickListener(onPhotoClickListener());
        nameStore = findById(R.id.store_name_new);
        adressStore = findById(R.id.store_address_new);
        descriptionStore = findById(R.id.store_desc_new);
        phoneStore = findById(R.id.store_phone_new);
        EditText phone = phoneStore.getEditText();
        // The phone field takes digits only, and Mask.insert formats them as the user types.
        phone.setInputType(InputType.TYPE_CLASS_NUMBER);
        phone.addTextChangedListener(Mask.insert(phoneStore.getEditText()));
        emailStore = findById(R.id.store_email_new);
        siteStore = findById(R.id.store_site_new);
        progress = findById(R.id.photo_progress);
        button = findById(R.id.bt_new_store);
        button.setOnClickListener(onCreateStore());
        rootView = findById(R.id.m_back_view);
    }

    /**
     * true shows the image and hides the progress bar; false does the reverse while a pick is
     * under way.
     */
    private void updatePhotoStore(boolean op) {
        if (op) {
            progress.setVisibility(View.GONE);
            ivStore.setVisibility(View.VISIBLE);
        } else {
            progress.setVisibility(View.VISIBLE);
            ivStore.setVisibility(View.GONE);
        }

    }

    private void alertAndFinish(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.mipmap.ic_launcher);
        // The server message and message_new_store are joined by two HTML line breaks.
        builder.setTitle(Utils.getMessage(getContext(), R.string.app_name))
                .setMessage(Utils.getMessage(msg + "<br><br>" + getString(R.string.message_new_store)))
                .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                NewStoreActivity.this.finish();
                                dialog.dismiss();
                            }
                        }
                );
        builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Yes finishes this screen and opens a fresh one for the next store; No only
                // finishes.
                NewStoreActivity.this.finish();
                NewStoreActivity.this.startActivity(new Intent(getContext(), NewStoreActivity.class));
                dialog.dismiss();
            }
        });
        builder.create().show();
    }
}
