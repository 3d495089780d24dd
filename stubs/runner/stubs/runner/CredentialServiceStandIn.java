// Stand-in for the device's sign-in service, the credential service behind android.credentials.CredentialManager that
// the Credential Manager library reaches on Android 14 and later (this machine has none: its calls never answer).
// With a Google account on the device (AccountManager, type "com.google") it answers a Google ID token credential for
// that account; with none, "no credential". Host registers it for the start runner and the tests.
package stubs.runner;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.credentials.Credential;
import android.credentials.CredentialManager;
import android.credentials.GetCredentialException;
import android.credentials.GetCredentialRequest;
import android.credentials.GetCredentialResponse;
import android.os.CancellationSignal;
import android.os.OutcomeReceiver;
import android.util.Base64;

import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential;

import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executor;

@Implements(value = CredentialManager.class, minSdk = 34)
public class CredentialServiceStandIn {

    @Implementation
    protected void getCredential(Context context, GetCredentialRequest request, CancellationSignal cancellationSignal,
            Executor executor, OutcomeReceiver<GetCredentialResponse, GetCredentialException> callback) {
        Account[] accounts = AccountManager.get(context).getAccountsByType("com.google");
        if (accounts.length == 0) {
            executor.execute(() -> callback.onError(new GetCredentialException(
                    GetCredentialException.TYPE_NO_CREDENTIAL, "No Google account on the device")));
            return;
        }
        String email = accounts[0].name;
        String name = email.substring(0, email.indexOf('@'));
        GoogleIdTokenCredential google = new GoogleIdTokenCredential.Builder()
                .setId(email)
                .setDisplayName(name)
                .setIdToken(idToken(email, name))
                .build();
        Credential credential = new Credential(google.getType(), google.getData());
        executor.execute(() -> callback.onResult(new GetCredentialResponse(credential)));
    }

    /** An unsigned ID token (header.payload.) naming the account. */
    private static String idToken(String email, String name) {
        try {
            JSONObject payload = new JSONObject().put("sub", email).put("email", email).put("name", name)
                    .put("iat", System.currentTimeMillis() / 1000);
            return part("{\"alg\":\"none\",\"typ\":\"JWT\"}") + "." + part(payload.toString()) + ".";
        } catch (org.json.JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String part(String json) {
        return Base64.encodeToString(json.getBytes(StandardCharsets.UTF_8),
                Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }
}
