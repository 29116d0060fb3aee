package fi.tu.tufeed.Services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.iid.InstanceID;

import fi.tu.tufeed.R;

import java.io.IOException;

/**
 * Gets the device's push token and keeps it as "pushToken" in the "settings" preferences, where
 * OppiController reads it to send it to the server.
 */
public class RegistrationIntentService extends IntentService {

    public RegistrationIntentService() {
        super("RegistrationIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            String token = InstanceID.getInstance(this)
                    .getToken(getString(R.string.gcm_defaultSenderId), "GCM");
            getSharedPreferences("settings", Context.MODE_PRIVATE).edit()
                    .putString("pushToken", token).apply();
        } catch (IOException e) {
            // Without a token nothing is stored, and the next start tries again.
            Log.d("TuFeed", "Push registration failed: " + e.toString());
        }
    }
}
