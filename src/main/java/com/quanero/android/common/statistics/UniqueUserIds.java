/*
 * Turns the advertising id into an MD5 hex string and hands it to a listener. The application
 * calls back with the id, and an AsyncTask hashes it on a background thread. onPostExecute then
 * delivers the hash on the main thread. Each advertising-id callback starts its own task and makes
 * one listener call.
 */
package com.quanero.android.common.statistics;

import android.os.AsyncTask;

import com.quanero.android.BaseApplication;
import com.quanero.android.common.ui.AdvertisingIdTask;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class UniqueUserIds {

    public static final void attachUniqueUserId(BaseApplication application, UniqueUserIdListener listener) {
        application.fetchUniqueId(new AdvertisingIdTask.AdvertisingIdListener() {
            @Override
            public void id(String advertisingId) {
                // The task is executed with no arguments; computeHash ignores its varargs and
                // hashes the captured advertisingId.
                new AsyncTask<String, Void, String>() {

                    @Override
                    protected String doInBackground(String... voids) {
                        return computeHash(voids);
                    }

                    @Override
                    protected void onPostExecute(String hash) {
                        deliverResult(hash);
                    }

                    protected String computeHash(String... voids) {
                        return md5Hex(advertisingId);
                    }

                    protected void deliverResult(String hash) {
                        listener.uniqueUserId(hash);
                    }

                }.execute();
            }
        });
    }

    /**
     * Returns the lowercase hex MD5 digest of the message, or an empty string if MD5 is unavailable.
     */
    private static final String md5Hex(final String message) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(message.getBytes());
            byte[] messageDigest = md.digest();
            StringBuffer hexString = new StringBuffer();
            // Masking with 0xFF turns negative bytes into 0..255 before hex conversion, and short
            // results are left-padded. For example byte 0x0A gives "a", padded to "0a", so the
            // 16-byte digest always yields 32 characters.
            for (int i = 0; i < messageDigest.length; i++) {
                String h = Integer.toHexString(0xFF & messageDigest[i]);
                while (h.length() < 2) {
                    h = "0" + h;
                }
                hexString.append(h);
            }
            return hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // Reached only when MD5 is unavailable, so the listener then receives an empty string
        // rather than null.
        return "";
    }

    /**
     * Called from onPostExecute, on the main thread.
     */
    public interface UniqueUserIdListener {
        void uniqueUserId(String id);
    }

}
