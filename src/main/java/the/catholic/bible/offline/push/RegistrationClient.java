/*
 * Sends a device's push token and a profile of the install to the push server as a JSON HTTP POST,
 * off the main thread. register starts an AsyncTask whose doInBackground builds the URL and body
 * from resources, preferences and AppUtils. It returns the response text, or null on any failure,
 * and onPostExecute hands that text to the ResultCallback on the main thread.
 */
package the.catholic.bible.offline.push;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import java.io.IOException;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

import the.catholic.bible.offline.ChaananThirt;
import the.catholic.bible.offline.R;
import the.catholic.bible.offline.intercalve.AppUtils;

public enum RegistrationClient {

    INSTANCE;

    /**
     * Each call starts a new task, and execute must be called from the main thread.
     */
    void register(String registrationId, ResultCallback callback) {
        new RegisterTask(registrationId, callback).execute();
    }

    /**
     * Static nested task; the token and callback arrive through the constructor.
     */
    static class RegisterTask extends AsyncTask<String, Void, String> {

        private final String registrationId;
        private final ResultCallback callback;

        RegisterTask(String registrationId, ResultCallback callback) {
            this.registrationId = registrationId;
            this.callback = callback;
        }

        @Override
        protected String doInBackground(String... voids) {
            // Uses the application context from ChaananThirt, since the task is given no context.
            Context context = ChaananThirt.getAppContext();
            AppUtils settings = AppUtils.INSTANCE;
            SharedPreferences settingFlag = context.getSharedPreferences(
                    "BiblePreferences", Context.MODE_PRIVATE);
            // Missing values fall back to defaults: purchaseInfo to empty and removeAds to 0.
            String paymentId = settingFlag.getString("purchaseInfo", "");
            int removeAds = settingFlag.getInt("removeAds", 0);

            String url = context.getResources().getString(R.string.server_url) + "push";
            if (!url.endsWith("\\") && !url.endsWith("/")) {
                url += "/";
            }
            if (url.startsWith("http://")) {
                url = "https://" + url.substring("http://".length());
            } else if (!url.startsWith("https://")) {
                url = "https://" + url;
            }
            JSONObject jstring = new JSONObject();
            try {
                // The social flags are read for indices 1 to 5, and debug and emulator are sent as
                // 1 or 0.
                jstring.put("gcm_regid", registrationId);
                jstring.put("name", settings.getName());
                jstring.put("package", context.getPackageName());
                jstring.put("version", settings.getVersion());
                jstring.put("language", Locale.getDefault().toString());
                jstring.put("country", settings.getCountry(context));
                jstring.put("ver_code", settings.getVersionCode(context));
                jstring.put("ver_name", settings.getVersionName(context));
                jstring.put("source", settings.getInstallSource(context));
                jstring.put("billing", paymentId);
                jstring.put("fb", settings.getSocialState(1, context));
                jstring.put("tw", settings.getSocialState(2, context));
                jstring.put("ig", settings.getSocialState(3, context));
                jstring.put("wa", settings.getSocialState(4, context));
                jstring.put("ch", settings.getSocialState(5, context));
                jstring.put("ads", removeAds);
                jstring.put("uid", settings.getUserId(context));
                jstring.put("ref", settingFlag.getString("installRef", "0"));
                jstring.put("debug", (settings.isDebuggable(context)) ? 1 : 0);
                jstring.put("emulator", (settings.isEmulator(context)) ? 1 : 0);

                // Ten-second limits, in milliseconds, for connecting and for waiting on data.
                int timeoutConnection = 10000;
                int timeoutSocket = 10000;

                BasicHttpParams httpParams = new BasicHttpParams();
                HttpConnectionParams.setConnectionTimeout(httpParams, timeoutConnection);
                HttpConnectionParams.setSoTimeout(httpParams, timeoutSocket);
                HttpClient httpClient = new DefaultHttpClient(httpParams);

                StringEntity se = new StringEntity(jstring.toString());
                se.setContentType(new BasicHeader("Content-Type", "application/json"));

                HttpPost httpPost = new HttpPost(url + "api-user/");
                httpPost.setEntity(se);
                String result = null;
                // The body is returned whatever the HTTP status; a failure while reading it leaves
                // result null.
                HttpResponse httpResponse = httpClient.execute(httpPost);
                try {
                    result = EntityUtils.toString(httpResponse.getEntity());
                } catch (IOException e) {
                    e.printStackTrace();
                }

                return result;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // Runs on the main thread with the response body or null.
            callback.onResult(result);
        }
    }
}
