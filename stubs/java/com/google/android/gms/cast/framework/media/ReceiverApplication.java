// Part of the Cast framework stand-in (play-services-cast-framework): the app's receiver application on the stand-in
// receiver device. The app sends the content id of a program (a content API URL: the program's player page, or its
// video resource); the receiver loads it, as the real receiver does with the user's custom data, and reports the
// media it plays as the receiver reports it: named by the program's guid, with the program's duration and its ad cue
// points (seconds) in customData.meta.cuePoints. A content id it cannot load is played as sent, without a duration.
package com.google.android.gms.cast.framework.media;

import com.google.android.gms.cast.MediaInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

final class ReceiverApplication {
    private ReceiverApplication() {
    }

    /** Runs off the main thread (it reads the network). */
    static MediaInfo resolve(MediaInfo sent) {
        String contentId = sent.getContentId();
        if (!contentId.startsWith("http://") && !contentId.startsWith("https://")) {
            return sent;
        }
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(contentId).openConnection();
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return sent;
            }
            JSONObject content = new JSONObject(read(connection.getInputStream()));
            JSONObject program = playerProgram(content);
            JSONArray cuePoints = new JSONArray();
            String guid;
            long durationMs;
            if (program != null) {
                guid = program.getString("guid");
                durationMs = program.getJSONObject("video").getJSONObject("duration").getLong("value");
                JSONObject freewheel = program.optJSONObject("_embedded") == null ? null
                        : path(program.getJSONObject("_embedded"), "adInfo", "_embedded", "freewheel");
                if (freewheel != null && freewheel.optJSONArray("midrollCuepoints") != null) {
                    cuePoints = freewheel.getJSONArray("midrollCuepoints");
                }
            } else if (content.optJSONObject("customDimensions") != null) {
                JSONObject dimensions = content.getJSONObject("customDimensions");
                guid = dimensions.getString("assetId");
                durationMs = Long.parseLong(dimensions.getString("videoLength")) * 1000;
            } else {
                return sent;
            }
            JSONObject customData = new JSONObject().put("meta", new JSONObject().put("cuePoints", cuePoints));
            return new MediaInfo.Builder(guid).setStreamDuration(durationMs).setCustomData(customData).build();
        } catch (IOException | JSONException | NumberFormatException e) {
            return sent;
        }
    }

    /** The program of a player page's "player" block, or null when the content is no player page. */
    private static JSONObject playerProgram(JSONObject page) throws JSONException {
        JSONObject embedded = page.optJSONObject("_embedded");
        JSONArray blocks = embedded == null ? null : embedded.optJSONArray("quaneroBlocks");
        for (int i = 0; blocks != null && i < blocks.length(); i++) {
            JSONObject program = path(blocks.getJSONObject(i), "programWrapper", "program");
            if (program != null && program.has("guid") && program.has("video")) {
                return program;
            }
        }
        return null;
    }

    private static JSONObject path(JSONObject object, String... keys) {
        for (String key : keys) {
            object = object == null ? null : object.optJSONObject(key);
        }
        return object;
    }

    private static String read(InputStream in) throws IOException {
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = stream.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        }
    }
}
