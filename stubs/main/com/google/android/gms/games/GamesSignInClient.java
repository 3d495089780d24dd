// Stand-in for Play Games v2's GamesSignInClient (Play Games v2 is not served): sign-in of the
// device's Google account and the one-time server auth code, through GamesServiceStandIn.
package com.google.android.gms.games;

import android.text.TextUtils;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;

public final class GamesSignInClient {
    GamesSignInClient() {
    }

    /** The automatic sign-in check: signs the device account in when there is one. */
    public Task<AuthenticationResult> isAuthenticated() {
        final GamesServiceStandIn service = GamesServiceStandIn.get();
        return service.answer(() -> new AuthenticationResult(service.signInDeviceAccount() != null));
    }

    /** The interactive sign-in; with no Google account on the device it ends not authenticated. */
    public Task<AuthenticationResult> signIn() {
        final GamesServiceStandIn service = GamesServiceStandIn.get();
        return service.answer(() -> new AuthenticationResult(service.signInDeviceAccount() != null));
    }

    /** A one-time code the game server exchanges; needs a signed-in player and the server client id. */
    public Task<String> requestServerSideAccess(final String serverClientId, boolean forceRefreshToken) {
        final GamesServiceStandIn service = GamesServiceStandIn.get();
        return service.answer(() -> {
            if (service.getSignedInPlayer() == null) {
                throw new ApiException(new Status(CommonStatusCodes.SIGN_IN_REQUIRED, "Player is not signed in"));
            }
            if (TextUtils.isEmpty(serverClientId)) {
                throw new ApiException(new Status(CommonStatusCodes.DEVELOPER_ERROR, "Server client id is empty"));
            }
            return service.newServerAuthCode();
        });
    }
}
