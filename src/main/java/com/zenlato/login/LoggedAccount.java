/*
 * Keeps the signed-in user as a process-wide singleton and mirrors it as JSON in shared
 * preferences so the session survives restarts. The static initialize(Context) must run before
 * getInstance returns a non-null instance, and the instance method initialize() then reloads any
 * stored user into memory. login and update both replace the in-memory user and rewrite the stored
 * JSON. logout deletes that user's local favorites, then clears both copies. It also stores the
 * last map position and routes favorite checks and changes to FavoriteDao, doing nothing for
 * favorites unless a user with an id is present.
 */
package com.zenlato.login;

import android.content.Context;

import com.zenlato.application.ZenlatoApplication;
import com.zenlato.provider.FavoriteDao;
import com.zenlato.service.ApiService;
import com.zenlato.service.model.Favorite;
import com.zenlato.service.model.User;
import com.zenlato.util.PreferenceUtils;

/**
 * Modelo responsável pela autenticação
 */
public class LoggedAccount{

    @SuppressWarnings("unused")
    public static final String TAG = "LoggedAccount";

    /**
     * Preference key holding the user's JSON; sessions saved under an earlier key would no longer
     * be found if this value changed.
     */
    private static final String USER =  "A.P.U.D.M.I_U.S.E.R";

    private static final String LATITUDE = "LATITUDE";
    private static final String LONGITUDE = "LONGITUDE";

    //Usuário logado
    private User mLoggedAccount;
    //Contexto da aplicação
    private Context mContext;
    //Instancia singleton
    private static LoggedAccount sInstance;

    private LoggedAccount(Context context) {
        this.mContext = context;
    }

    /**
     * Inicializa a instancia singleton
     * @param context
     */
    public static void initialize(Context context) {
        // Each call replaces the instance, so the in-memory user is empty until initialize() or
        // login runs again.
        sInstance = new LoggedAccount(context);
    }

    /**
     * Recupera instancia singleton
     * @return
     */
    public static LoggedAccount getInstance() {
        return sInstance;
    }

    /**
     * True caso o usuário esteja logado
     * @return
     */
    public boolean hasUserAccount() {
        // A user object without an id counts as logged out, which also disables every favorite
        // operation below.
        return mLoggedAccount != null && mLoggedAccount.getId() != null;
    }

    /**
     * Retorna o usuário logado
     * @return
     */
    public User getUserAccount() {
        return mLoggedAccount;
    }

    public void login(User user) {
        this.mLoggedAccount = user;
        saveUser(mLoggedAccount);
    }

    public void logout() {
        // The favorites are deleted before the field is cleared because the id is needed for the
        // delete; calling logout with no user throws a NullPointerException.
        FavoriteDao.deleteAll(ZenlatoApplication.getInstance(), mLoggedAccount.getId());
        this.mLoggedAccount = null;
        PreferenceUtils.setStringPreference(mContext, USER, null);
    }

    public void update(final User user) {
        this.mLoggedAccount = user;
        saveUser(mLoggedAccount);
    }

    /**
     * Verifica se existe usuário e carrega a instancia
     * para variavel de conexão da classe
     */
    public void initialize() {
        User user = getUserAuthenticated();
        if (user != null) {
            setLoggedAccount(user);
        }
    }

    public void setLoggedAccount(final User updatedAccount) {
        this.mLoggedAccount = updatedAccount;
    }

    public User getUserAuthenticated() {
        String json = PreferenceUtils.getStringPreference(mContext, USER);
        if (json == null) {
            return null;
        }
        // Parses the JSON written by saveUser back into a User.
        return ApiService.getObject(json, User.class);
    }

    public String getIdUserAuthenticated() {
        return hasUserAccount() ? mLoggedAccount.getId() : null;
    }

    private void saveUser(final User user) {
        this.mLoggedAccount = user;
        PreferenceUtils.setStringPreference(mContext, USER, ApiService.toJsonObject(user));
    }

    /******** LOCALIZAÇÃO MAPA ********/

    public void saveLocation(Double latitude, Double longitude) {
        // Coordinates are narrowed to float before storage, so -23.5505199 keeps only about seven
        // significant digits; a null argument throws a NullPointerException.
        PreferenceUtils.setFloatPreference(mContext, LATITUDE, latitude.floatValue());
        PreferenceUtils.setFloatPreference(mContext, LONGITUDE, longitude.floatValue());
    }

    public Double getLatitude() {
        // Returns 0 when no position has been saved yet.
        return PreferenceUtils.getDoublePreference(mContext, LATITUDE, 0D);
    }

    public Double getLongitude() {
        return PreferenceUtils.getDoublePreference(mContext, LONGITUDE, 0D);
    }

    /*********  FAVORITOS ************/

    public boolean containsFavorite(String idStore) {
        // Without a logged user this returns false without querying the provider.
        return !(hasUserAccount()) ? false :
                FavoriteDao.hasFavorite(ZenlatoApplication.getInstance(), new Favorite(getIdUserAuthenticated(), idStore));
    }

    /**
     * true inserts and false deletes; an insert does not check for an existing row, so adding the
     * same store twice stores two rows.
     */
    public void addOrRemoveFavorite(boolean addOrRemove, String store) {
        if (hasUserAccount()) {
            Favorite f = new Favorite(getIdUserAuthenticated(), store);
            if (addOrRemove) {
                FavoriteDao.insertFavorite(ZenlatoApplication.getInstance(), f);
            }else{
                FavoriteDao.delete(ZenlatoApplication.getInstance(), f);
            }
        }
    }
}
