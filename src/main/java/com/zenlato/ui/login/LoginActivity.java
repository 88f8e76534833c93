/*
 * Signs a user in with email and password, or through a Facebook login helper. It also offers
 * password recovery and a link to account creation. The email login caches the returned favorites
 * through FavoriteDao, strips them from the user object, stores the user in LoggedAccount, and
 * finishes the activity. A social login arrives through OnSuccessLogin, which stores the user,
 * registers it with the server in saveUserSocial, disconnects the helper and finishes; when the
 * registration reply arrives, it fills in the server id and favorites and posts an UpdateItemList
 * event. All requests are Retrofit enqueue callbacks that share the activity's progress dialog.
 */
package com.zenlato.ui.login;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zenlato.R;
import com.zenlato.application.ZenlatoApplication;
import com.zenlato.event.UpdateItemList;
import com.zenlato.listener.OnSuccessLoginListener;
import com.zenlato.login.FacebookLoginUtils;
import com.zenlato.login.LoggedAccount;
import com.zenlato.provider.FavoriteDao;
import com.zenlato.service.ApiService;
import com.zenlato.service.model.FavoriteStore;
import com.zenlato.service.model.ReturnResult;
import com.zenlato.service.model.User;
import com.zenlato.ui.activity.BaseActivity;
import com.zenlato.ui.profile.TabFavoritesFragment;
import com.zenlato.util.ProgressDialogUtil;
import com.zenlato.util.ToastUtil;
import com.zenlato.util.Utils;

import java.io.InputStream;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginActivity extends BaseActivity implements OnSuccessLoginListener {

    private EditText email;
    private EditText password;
    private TextView newUser;
    private TextView newPassword;
    private Button btnLogin;
    private FacebookLoginUtils fLogin;

    public int getContentView() { return R.layout.activity_login; }

    @Override
    public void init(Bundle savedInstanceState) {
        injectViews();

        // The action bar may be absent, so it is only hidden when one exists.
        if( getSuperActionBar() != null )
            getSuperActionBar().hide();
    }

    @Override
    protected void injectViews() {
        email = findById(R.id.email);
        password = findById(R.id.password);

        newUser = findById(R.id.new_user);
        newUser.setOnClickListener(onClickListenerNewUser());

        newPassword = findById(R.id.new_password);
        newPassword.setOnClickListener(onClickListenerNewPassword());

        btnLogin = findById(R.id.btnLogin);
        btnLogin.setOnClickListener(onClickListenerLogin());

        // fLogin must be created here, because onActivityResult and disconnect dereference it
        // without a null check.
        setupFacebook();
    }

    private View.OnClickListener onClickListenerLogin() {
        return new View.OnClickListener() {
            public void onClick(View v) {
                final String mPassword = password.getText().toString().trim();
                final String mEmail = email.getText().toString().trim();

                // Only the first invalid field gets an error: email first, then password. Since
                // the password is trimmed, a password of only spaces counts as empty.
                if( !Utils.isEmailValid(mEmail) ){
                    email.setError( getString(R.string.email_not_valid) );
                }
                else if(TextUtils.isEmpty(mPassword) ){
                    password.setError( getString(R.string.field_required) );
                }
                else{
                    // Without a connection a toast is shown and no request is sent.
                    if (Utils.isInternetConnection(v.getContext()))
                        login( mEmail , mPassword);
                    else
                        ToastUtil.showMsg(LoginActivity.this , getString(R.string.error_no_internet));
                }
            }
        };
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    protected void disconnect(){
        fLogin.disconnect();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i(TAG, "requestCode, resultCode"+requestCode+" , "+resultCode);
        // Every activity result goes to the Facebook helper, whatever the request code.
        fLogin.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void OnSuccessLogin(User user , ProgressDialogUtil progress) {
        progress.close();
        // This order matters: saveUserSocial's callback reads the account from LoggedAccount, so
        // the user must be logged in there before the request is sent.
        LoggedAccount.getInstance().login(user);
        saveUserSocial(user);
        disconnect();
        startMainActivity( user );
    }

    private void setupFacebook() {
        fLogin = new FacebookLoginUtils( this , R.id.login_button);
        fLogin.setOnSuccessLoginListener(this);
    }

    private void startMainActivity(User user) {
        // The activity finishes whether or not an account is held; with one, the store list
        // redraws its hearts from the favorites cached at login.
        if( LoggedAccount.getInstance().hasUserAccount()) {
            EventBus.getDefault().post(new UpdateItemList(-1));
        }
        finish();
    }

    private View.OnClickListener onClickListenerNewUser() {
        return new  View.OnClickListener(){
            public void onClick(View view) {
                Intent intent = new Intent(LoginActivity.this , SaveUserActivity.class);
                startActivity(intent);
            }
        };
    }

    private View.OnClickListener onClickListenerNewPassword() {
        return new  View.OnClickListener(){
            public void onClick(final View view) {
                String mEmail = email.getText().toString().trim();
                // Recovery needs only a valid email; the password field is not checked.
                if( !Utils.isEmailValid(mEmail) ){
                    email.setError( getString(R.string.email_not_valid) );
                }
                else{
                    if (Utils.isInternetConnection(view.getContext())) {
                        getProgress().show();
                        Call<ReturnResult> call = ApiService.build().recoverPassword(mEmail);
                        call.enqueue(new Callback<ReturnResult>() {
                            @Override
                            public void onResponse(Call<ReturnResult> call, Response<ReturnResult> response) {
                                // A non-null error body means a non-2xx status, and the server's
                                // error text is shown on the email field. Otherwise the server's
                                // message appears in a snackbar.
                                if (response.errorBody() != null) {
                                    getProgress().close();
                                    email.setError(ApiService.parseError(response));
                                } else {
                                    getProgress().close();
                                    Snackbar.make(view, ApiService.getMessage(response), Snackbar.LENGTH_LONG).show();
                                }
                            }
                            @Override
                            public void onFailure(Call<ReturnResult> call, Throwable t) {
                                // On a network failure, the dialog is closed with the generic
                                // error message.
                                getProgress().close(getString(R.string.error_operation));
                            }
                        });
                    }
                    else{
                        ToastUtil.showMsg(view.getContext() , getString(R.string.error_no_internet));
                    }
                }
            }
        };
    }

    /* @save user from social networks*/
    private void saveUserSocial( final User userSaved ) {
        Call<ReturnResult> call = ApiService.build().saveUser(userSaved);
        call.enqueue(new Callback<ReturnResult>() {
            @Override
            public void onResponse(Call<ReturnResult> call, Response<ReturnResult> response) {
                // A null body or an unsuccessful result only logs the body and leaves the session
                // as it is.
                if( response.body() != null && response.body().isSuccess() ) {

                    /* Sava data social import*/
                    User user = LoggedAccount.getInstance().getUserAccount();
                    user.setImage(userSaved.getImage());

                    /* Set user id remote */
                    String json = ApiService.toJsonObject(response.body().getObject());
                    User userTemp = ApiService.getObject(json , User.class);
                    user.setId(userTemp.getId());

                     /* Set favoritos em cache local */
                    user.setListFavorites(userTemp.getListFavorites());
                    // Favorites are saved to the local cache and then cleared from the user
                    // object, so the account kept in LoggedAccount holds no favorite lists; login
                    // then replaces the stored account.
                    FavoriteDao.setupFavorite(ZenlatoApplication.getInstance(), user); //save
                    user.setStoresFavorites(null);
                    user.setListFavorites(null);
                    LoggedAccount.getInstance().login(user);
                    EventBus.getDefault().post(new UpdateItemList(-1));
                    Log.d(TAG, "Usuario de redes socias cadastrado com sucesso.");
                }
                else{
                    Log.d(TAG, ""+String.valueOf(response.body()));
                }
            }
            @Override
            public void onFailure(Call<ReturnResult> call, Throwable t) {
                // If registration fails, the local session opened in OnSuccessLogin is logged out
                // and the Facebook helper is disconnected.
                LoggedAccount.getInstance().logout();
                disconnect();
                Log.e(TAG, "Erro ao cadastrar usuario das redes sociais "+ t.getMessage());
            }
        });
    }

    /* @login APP */
    private void login( String email , String password ){
        getProgress().show();
        Call<User> call = ApiService.build().login( email ,  password);
        call.enqueue(new Callback<User>() {
            @Override
            public void onResponse(Call<User> call, Response<User> response) {
                try {
                    if(response.errorBody() != null) {
                        // A non-2xx status closes the progress dialog with the login error and
                        // stays on this screen.
                        getProgress().close(R.string.error_login);
                    }
                    else {
                        // If the body is null, the setters below throw; the catch then closes the
                        // dialog and shows the login error toast.
                        User user = response.body();

                        /* Set favoritos em cache local */
                        FavoriteDao.setupFavorite(ZenlatoApplication.getInstance(), user); //save
                        // This follows the same pattern as the social path: favorites go to the
                        // local cache and are removed from the user before it is stored in
                        // LoggedAccount.
                        user.setStoresFavorites(null);
                        user.setListFavorites(null);
                        LoggedAccount.getInstance().login(user);
                        getProgress().close();
                        startMainActivity(user);
                    }
                }
                catch( Exception e ) {
                    Log.e(TAG, "Erro ao fazer login "+ e.getMessage() );
                    getProgress().close();
                    ToastUtil.showMsg( getContext() , R.string.error_login );
                }
            }

            @Override
            public void onFailure(Call<User> call, Throwable t) {
                Log.e(TAG, "Erro ao fazer login "+ t.toString() );
                getProgress().close(R.string.error_login);
            }
        });
    }

    private void getFavorite( final User user) {
        // This fetches the user's favorite stores by id and keeps only their store identifiers as
        // a set on the user, then updates LoggedAccount. With a null body the favorites stay null.
        Call<List<FavoriteStore>> call = ApiService.build().getStoresFavorites(user.getId());
        call.enqueue(new Callback<List<FavoriteStore>>() {
            @Override
            public void onResponse(Call<List<FavoriteStore>> call, Response<List<FavoriteStore>> response) {
                user.setStoresFavorites(null);
                if (response.body() != null) {
                    // The HashSet drops repeated store ids; for example, replies for stores A, B
                    // and A give {A, B}.
                    Set<String> result = new HashSet<String>();
                    for (FavoriteStore dto : response.body()) {
                        result.add(dto.getStore());
                    }
                    user.setStoresFavorites(result);
                }
                user.setListFavorites(null);
                LoggedAccount.getInstance().update(user);
            }
            @Override
            public void onFailure(Call<List<FavoriteStore>> call, Throwable t) {
                Log.e( TabFavoritesFragment.class.getName(), "Erro ao buscar favoritos "+t.getMessage() );
            }
        });
    }


    /* Chamada assyncrona de usuario */
    private class LoadProfileImage extends AsyncTask<String, Void, Bitmap> {
        public LoadProfileImage() {}

        /**
         * Only the first URL is downloaded. A null array returns null, and any exception,
         * including one from an empty array or a bad URL, is logged and also gives null.
         */
        protected Bitmap doInBackground(String... urls) {
            Bitmap mIcon = null;
            if(urls == null)return mIcon;
            try (InputStream in = new java.net.URL(urls[0]).openStream()) {
                mIcon = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                Log.e( TAG,e.getMessage());
            }
            return mIcon;
        }

        protected void onPostExecute(Bitmap result) {
            // The bitmap is stored as Base64 on the logged account and sent again through
            // saveUserSocial. Any exception here stops this step without a message.
            try {
                User userSaved = LoggedAccount.getInstance().getUserAccount();
                userSaved.setImage(Utils.convertImageToBase64(result));
                saveUserSocial(userSaved);
            }
            catch (Exception e ){
            }
        }
    }
} //end LoginActivity
