/*
 * Connects a game to Google Play Games sign-in and achievements, and reports the signed-in player
 * through the inherited user callback. onCreate builds a sign-in client that asks for a server
 * auth code. login opens the sign-in screen, and onActivityResult reads the returned account.
 * onConnected stores the auth code in mLastUser and asks for the current player, then
 * getChannelInfo adds name, id and avatar and getChannelInfoSuccessNotify sends them as JSON.
 * Errors along this path go through handleApiException. Achievement calls need a signed-in
 * account; without one they start a silent sign-in that falls back to the sign-in screen.
 */
package com.calvero.client.fun.googlegame.inner;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.PlayersClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.calvero.client.api.callback.PayCallBack;
import com.calvero.client.api.callback.ShowAchivementCallback;
import com.calvero.client.api.callback.UpdateAchivementCallback;
import com.calvero.client.api.entity.AchivementInfo;
import com.calvero.client.api.entity.PayInfo;
import com.calvero.client.api.utils.PlatInfo;
import com.calvero.client.api.utils.RUtil;
import com.calvero.client.inner.SdkChannel;
import com.calvero.client.inner.SdkChannelInfo;
import com.calvero.common.c.b;
import com.calvero.common.d.n;

public class ChannelImpl extends SdkChannel {
    private static final String TAG = "[ChannelImpl.google game]";

    /**
     * onActivityResult handles a result only when its request code equals this value; other codes
     * go to super and nothing more happens here.
     */
    private static final int RC_SIGN_IN = 9001;
    /**
     * Request code for the achievements screen. onActivityResult does not handle it.
     */
    private static final int RC_ACHIEVEMENT_UI = 9003;
    /**
     * This and the next two constants are compared with ApiException.getStatusCode() in
     * handleApiException to choose which callback, if any, the caller gets.
     */
    private static final int GOOGLE_LOGIN_NOT = 4;
    private static final int GOOGLE_INTERNAL_ERROR = 8;
    private static final int GOOGLE_LOGIN_CANCEL = 12501;

    /**
     * Built in initGoogleAchievement with requestServerAuthCode; if the client id is missing it
     * stays null, and later paths build a client from DEFAULT_GAMES_SIGN_IN alone, which does not
     * request a server auth code, so the third token can then be empty.
     */
    GoogleSignInClient mGoogleSignInClient;
    /**
     * Set only in onCreate; handleApiException, the achievement methods and isSignIn checks all
     * read it, so they rely on onCreate having run first.
     */
    private Activity mActivity;
    /**
     * Replaced with a fresh object on each connected account, then filled in two steps: the auth
     * code in onConnected and the player fields later in the asynchronous getChannelInfo.
     */
    private SdkChannelInfo mLastUser;

    @Override
    public void onCreate(Activity context, Bundle savedInstanceState) {
        super.onCreate(context);
        this.mActivity = context;

        // Building the client here means a later login already carries the server auth code
        // request.
        initGoogleAchievement(context);
    }

    /**
     * Returns without building a client when the configured server client id is empty, which
     * leaves mGoogleSignInClient null for the lazy fallbacks elsewhere.
     */
    private void initGoogleAchievement(Context mActivity) {
        n.c(TAG, "initGoogleAchievement", "start to init google game.");

        String googleServerClientId = PlatInfo.getGoogleServerClientId();
        if (TextUtils.isEmpty(googleServerClientId)) {
            n.e(TAG, "Google Client Id is Empty! Please check the config properties!");
            return;
        }

        // requestServerAuthCode makes the signed-in account carry a one-time code for that client
        // id; onConnected stores it as the third token.
        GoogleSignInOptions gso =
                new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN)
                        .requestServerAuthCode(googleServerClientId)
                        .build();
        mGoogleSignInClient = GoogleSignIn.getClient(mActivity, gso);
    }

    @Override
    public void onSaveInstanceState(Activity context, Bundle outState) {
        super.onSaveInstanceState(context, outState);
    }

    @Override
    public void login(final Activity activity, String customParam) {
        startSignInIntent(activity);
    }

    private void startSignInIntent(Context ctx) {
        n.c(TAG, "Start SignIn Intent google login.");
        try {
            n.c(TAG, "Need to connect to google.");

            // Lazy fallback for when onCreate did not build a client, for example because the
            // client id was empty.
            if (mGoogleSignInClient == null) {
                mGoogleSignInClient = GoogleSignIn.getClient(ctx, GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN);
            }


            ((Activity) ctx).startActivityForResult(mGoogleSignInClient.getSignInIntent(), RC_SIGN_IN);

        } catch (Exception e) {
            n.e(TAG, "startSignInIntent", e.getLocalizedMessage());
            e.printStackTrace();
        }

    }

    @Override
    public void onActivityResult(Activity context, int requestCode, int resultCode, Intent data) {
        super.onActivityResult(context, requestCode, resultCode, data);
        n.c(TAG, "onActivityResult", ",requestCode:" + requestCode + ",resultCode:" + resultCode);
        if (requestCode == RC_SIGN_IN) {
            try {
                Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
                // getResult(ApiException.class) rethrows the task's failure as ApiException, so
                // cancelled or failed sign-ins reach handleApiException instead of onConnected.
                GoogleSignInAccount account = task.getResult(ApiException.class);
                onConnected(context, account);
            } catch (ApiException e) {
                handleApiException(e, "onActivityResult");
            }
        }
    }

    private void onConnected(Activity context, GoogleSignInAccount account) {
        // With a null account neither a success nor a failure callback is made.
        if (account != null) {
            n.c(TAG, "google service onConnected.");


            mLastUser = new SdkChannelInfo();
            n.b(TAG, "onConnected", "serverCode present:" + !TextUtils.isEmpty(account.getServerAuthCode()));
            // The auth code is set before the player request because getChannelInfo completes the
            // same mLastUser object later.
            mLastUser.setThirdToken(account.getServerAuthCode());

            PlayersClient playersClient = Games.getPlayersClient(context, account);
            // The player lookup is asynchronous; the login result reaches mUserCallBack only from
            // this listener, either as channel info or as failure 1100.
            playersClient.getCurrentPlayer().addOnCompleteListener(new OnCompleteListener<Player>() {
                @Override
                public void onComplete(Task<Player> task) {
                    if (task.isSuccessful()) {
                        getChannelInfo(task);
                    } else {
                        n.e(TAG, "onConnected", "task is failed.");
                        mUserCallBack.onLoginFail(1100, "Login failed", getChannelName());
                    }
                }
            });
        }
    }

    private void getChannelInfo(Task<Player> task) {
        Player player;
        try {
            // A failed task throws ApiException here and is routed through the same status-code
            // mapping as sign-in errors.
            player = task.getResult(ApiException.class);
            if (player != null) {
                String playId = player.getPlayerId();
                String displayName = player.getName();
                // Prefers getName(); for example, an empty name with display name "Kai" stores
                // "Kai".
                mLastUser.setThirdName(TextUtils.isEmpty(displayName) ? player.getDisplayName() : displayName);
                mLastUser.setThirdUserId(playId);
                // An absent icon URI becomes an empty string rather than null in the reported
                // info.
                mLastUser.setAvatarUrl(player.getIconImageUri() == null ? "" : player.getIconImageUri().toString());

                n.c(TAG, "Get Player info success! name is:", displayName, "disPlayName:" + player.getDisplayName());
                n.b(TAG, "getChannelInfo", displayName, playId);

                getChannelInfoSuccessNotify(mLastUser);
            } else {
                n.e(TAG, "getChannelInfo", "get task result is null!");
                mUserCallBack.onLoginFail(1100, "Login failed", getChannelName());
            }
        } catch (ApiException e) {
            handleApiException(e, "getChannelInfo");
        }
    }

    /**
     * Maps status 4 to b.b with a string resource and no user callback, 8 and any unlisted code to
     * onLoginFail 1101, and 12501 to onLoginCancel 1200.
     */
    private void handleApiException(ApiException e, String method) {
        n.e(TAG, method, "handleApiException", String.valueOf(e.getStatusCode()));
        if (e.getStatusCode() == GOOGLE_LOGIN_NOT) {
            b.b(mActivity, RUtil.getStringId(mActivity, "string_google_game_login_failed_only_one_account_tips_toast"));
        } else if (e.getStatusCode() == GOOGLE_INTERNAL_ERROR) {
            n.e(TAG, "Google Auth error! Please check the config params!");
            mUserCallBack.onLoginFail(1101, "Login failed : Please check the network and Google framework versions.", getChannelName());
        } else if (e.getStatusCode() == GOOGLE_LOGIN_CANCEL) {
            mUserCallBack.onLoginCancel(1200, "Login Canceled.");
        } else {
            mUserCallBack.onLoginFail(1101, "Login failed : Please check the network and Google framework versions.", getChannelName());
            e.printStackTrace();
        }
    }

    @Override
    public void pay(Activity context, PayInfo payInfo, PayCallBack callback) {
    }

    private void getChannelInfoSuccessNotify(SdkChannelInfo channelInfo) {
        n.c(TAG, "getChannelInfoSuccessNotify...");

        try {
            // A failure while building the JSON is reported as login failure 1100, so the caller
            // still gets exactly one result.
            mUserCallBack.onLoginChannelInfo(200, SdkChannelInfo.buildJson(channelInfo));
        } catch (Exception e) {
            mUserCallBack.onLoginFail(1100, "Login failed", getChannelName());
            e.printStackTrace();
        }
    }

    @Override
    public void updateAchievement(AchivementInfo currInfo, UpdateAchivementCallback callback) {
        super.updateAchievement(currInfo, callback);

        try {
            // When not signed in, only a silent sign-in is started; the requested achievement is
            // not unlocked in this call.
            if (isSignIn(mActivity)) {
                AchievementsClient mAchievementsClient = Games.getAchievementsClient(mActivity, GoogleSignIn.getLastSignedInAccount(mActivity));
                // Uses the last signed-in account rather than mLastUser, so it works after a
                // silent sign-in that never went through onConnected.
                mAchievementsClient.unlock(currInfo.getAchievementId());
            } else {
                signInSilently(mActivity);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void showAchievement(ShowAchivementCallback callback, String gamePlayerId) {
        super.showAchievement(callback, gamePlayerId);

        try {
            if (isSignIn(mActivity)) {
                AchievementsClient mAchievementsClient = Games.getAchievementsClient(mActivity, GoogleSignIn.getLastSignedInAccount(mActivity));
                // The achievements intent arrives asynchronously and is launched with
                // RC_ACHIEVEMENT_UI only on success; a failed task is not reported.
                mAchievementsClient.getAchievementsIntent()
                        .addOnSuccessListener(intent -> mActivity.startActivityForResult(intent, RC_ACHIEVEMENT_UI));
            } else {
                signInSilently(mActivity);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void logout(Activity context, String playId) {
        signOutGoogleGame(context);
    }

    /**
     * Does nothing when isSignIn is false; context must be an Activity because it is used as the
     * listener's lifecycle owner.
     */
    public void signOutGoogleGame(Context context) {
        if (isSignIn(context)) {
            try {
                if (mGoogleSignInClient == null) {
                    mGoogleSignInClient = GoogleSignIn.getClient(context, GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN);
                }
                mGoogleSignInClient.signOut().addOnCompleteListener((Activity) context,
                        task -> n.c(TAG, "onComplete: signed out", "Google game sign out success."));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns true only for a non-null last account that passes hasPermissions; any exception is
     * treated as not signed in.
     */
    private boolean isSignIn(Context mActivity) {
        try {
            GoogleSignInAccount lastSignedIn = GoogleSignIn.getLastSignedInAccount(mActivity);
            if (lastSignedIn != null && GoogleSignIn.hasPermissions(lastSignedIn)) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void onDestroy(Activity context) {
        super.onDestroy(context);
    }

    @Override
    public void onStart(Activity context) {
        super.onStart(context);

    }

    /**
     * Acts only when the last account lacks the games scopes. It first tries initGoogleAchievement
     * so the server auth code option is kept, then falls back to default options. A failed silent
     * sign-in opens the interactive screen, whose result returns through onActivityResult and the
     * login callbacks.
     */
    private void signInSilently(Context context) {
        try {
            GoogleSignInOptions signInOption = GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN;
            if (!GoogleSignIn.hasPermissions(GoogleSignIn.getLastSignedInAccount(context), signInOption.getScopeArray())) {
                if (mGoogleSignInClient == null) {
                    initGoogleAchievement(context);
                }
                if (mGoogleSignInClient == null) {
                    mGoogleSignInClient = GoogleSignIn.getClient(context, signInOption);
                }
                mGoogleSignInClient.silentSignIn().addOnCompleteListener((Activity) context,
                        task -> {
                            if (task.isSuccessful()) {
                                GoogleSignInAccount result = task.getResult();
                            } else {
                                startSignInIntent(context);
                            }
                        }
                );
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getChannelName() {
        // Passed with every onLoginFail so the caller can tell which channel failed.
        return "googlegame";
    }

}
