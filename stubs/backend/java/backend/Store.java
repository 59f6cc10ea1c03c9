/*
 * The backend stand-in's data (see BackendServer): what it reads from the files in
 * stubs/backend/data, and what the app changes while it runs (users, tokens, reset tokens,
 * starred marks, stream progress, client-stream sessions). Changes stay in memory; reset() goes
 * back to the files.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Store {
    /** Lifetime of an access token; -Dbackend.accessTokenSeconds=N changes it. */
    static final long ACCESS_TOKEN_SECONDS = Long.getLong("backend.accessTokenSeconds", 3600L);

    /** User fields kept by the server only, never sent to the app. */
    static final String[] PRIVATE_USER_FIELDS = {"password", "facebookTokens", "starred", "progress"};

    private final File dataDir;
    private final SecureRandom random = new SecureRandom();

    // Read-only data from the files.
    JsonObject appConfig;
    JsonObject contentConfig;
    JsonObject staticPages;
    JsonObject customDimensions;
    JsonObject adInfo;
    JsonObject notices;
    Catalog catalog;

    // What the app changes.
    private final List<JsonObject> users = new ArrayList<>();
    private final Map<String, AccessToken> accessTokens = new HashMap<>();
    private final Map<String, String> refreshTokens = new HashMap<>();
    private final Map<String, String> resetTokens = new HashMap<>();
    private final Map<String, String> lastResetTokenByEmail = new HashMap<>();
    /** userId -> (media guid -> time starred, ms). */
    private final Map<String, LinkedHashMap<String, Long>> starred = new HashMap<>();
    /** userId -> (media guid -> progress entry). */
    private final Map<String, LinkedHashMap<String, JsonObject>> progress = new HashMap<>();
    /** client-stream session id -> session. */
    private final Map<String, JsonObject> streamSessions = new HashMap<>();
    private int nextUserNumber;

    static final class AccessToken {
        final String userId;
        long expiresAtSeconds;

        AccessToken(String userId, long expiresAtSeconds) {
            this.userId = userId;
            this.expiresAtSeconds = expiresAtSeconds;
        }
    }

    Store(File dataDir) {
        this.dataDir = dataDir;
        load();
    }

    synchronized void load() {
        appConfig = file("app-config.json").getAsJsonObject();
        contentConfig = file("content-config.json").getAsJsonObject();
        staticPages = file("static-pages.json").getAsJsonObject();
        customDimensions = file("custom-dimensions.json").getAsJsonObject();
        adInfo = file("ad-info.json").getAsJsonObject();
        notices = file("tech-notices.json").getAsJsonObject();
        catalog = new Catalog(file("programs.json").getAsJsonObject(), file("channels.json").getAsJsonObject(),
                file("categories.json").getAsJsonObject(), file("themes.json").getAsJsonObject(),
                file("pages.json").getAsJsonObject(), adInfo, customDimensions);

        users.clear();
        accessTokens.clear();
        refreshTokens.clear();
        resetTokens.clear();
        lastResetTokenByEmail.clear();
        starred.clear();
        progress.clear();
        streamSessions.clear();
        nextUserNumber = 1;
        for (JsonElement element : file("users.json").getAsJsonObject().getAsJsonArray("users")) {
            JsonObject user = element.getAsJsonObject().deepCopy();
            users.add(user);
            String userId = Json.str(user, "userId");
            LinkedHashMap<String, Long> marks = new LinkedHashMap<>();
            long now = System.currentTimeMillis();
            for (JsonElement guid : Json.arrOf(user, "starred")) {
                marks.put(guid.getAsString(), now);
            }
            starred.put(userId, marks);
            LinkedHashMap<String, JsonObject> entries = new LinkedHashMap<>();
            for (JsonElement entry : Json.arrOf(user, "progress")) {
                JsonObject progressEntry = entry.getAsJsonObject();
                entries.put(Json.str(progressEntry, "guid"), progressEntry.deepCopy());
            }
            progress.put(userId, entries);
            nextUserNumber++;
        }
    }

    private JsonElement file(String name) {
        return Json.read(new File(dataDir, name));
    }

    String newToken(String prefix) {
        byte[] bytes = new byte[18];
        random.nextBytes(bytes);
        StringBuilder token = new StringBuilder(prefix);
        for (byte b : bytes) {
            token.append(String.format("%02x", b));
        }
        return token.toString();
    }

    // ---- users ------------------------------------------------------------------------------

    synchronized JsonObject userById(String userId) {
        for (JsonObject user : users) {
            if (userId != null && userId.equals(Json.str(user, "userId"))) {
                return user;
            }
        }
        return null;
    }

    synchronized JsonObject userByEmail(String email) {
        for (JsonObject user : users) {
            String stored = Json.str(user, "email");
            if (email != null && stored != null && stored.equalsIgnoreCase(email.trim())) {
                return user;
            }
        }
        return null;
    }

    synchronized JsonObject userByFacebookToken(String token) {
        for (JsonObject user : users) {
            for (JsonElement stored : Json.arrOf(user, "facebookTokens")) {
                if (stored.getAsString().equals(token)) {
                    return user;
                }
            }
        }
        return null;
    }

    /** Stores a new user built from the sign-up body and returns it (with its new userId). */
    synchronized JsonObject addUser(JsonObject fields, String password, String facebookToken) {
        JsonObject user = new JsonObject();
        String userId;
        do {
            userId = "u-" + (1000 + nextUserNumber++);
        } while (userById(userId) != null);
        user.addProperty("userId", userId);
        for (Map.Entry<String, JsonElement> entry : fields.entrySet()) {
            if (!entry.getValue().isJsonNull() && !"userId".equals(entry.getKey())) {
                user.add(entry.getKey(), entry.getValue().deepCopy());
            }
        }
        for (String key : PRIVATE_USER_FIELDS) {
            user.remove(key);
        }
        if (password != null) {
            user.addProperty("password", password);
        }
        JsonArray facebookTokens = new JsonArray();
        if (facebookToken != null) {
            facebookTokens.add(facebookToken);
        }
        user.add("facebookTokens", facebookTokens);
        users.add(user);
        starred.put(userId, new LinkedHashMap<>());
        progress.put(userId, new LinkedHashMap<>());
        return user;
    }

    /**
     * The user as the app sees it: without the server's private fields, with its log-in methods
     * ("PWD" is the name the app looks for when it offers the password and email changes).
     */
    static JsonObject publicView(JsonObject user) {
        JsonObject view = Json.without(user, PRIVATE_USER_FIELDS);
        java.util.List<Object> methods = new ArrayList<>();
        if (user.has("password")) {
            methods.add("PWD");
        }
        if (Json.arrOf(user, "facebookTokens").size() > 0) {
            methods.add("facebook");
        }
        view.add("loginMethodNames", Json.arr(methods));
        return view;
    }

    // ---- tokens -----------------------------------------------------------------------------

    synchronized JsonObject issueSession(JsonObject user) {
        String userId = Json.str(user, "userId");
        String accessToken = newToken("at-");
        String refreshToken = newToken("rt-");
        long expiresAt = System.currentTimeMillis() / 1000 + ACCESS_TOKEN_SECONDS;
        accessTokens.put(accessToken, new AccessToken(userId, expiresAt));
        refreshTokens.put(refreshToken, userId);
        return Json.obj("userData", publicView(user), "accessToken", accessToken,
                "refreshToken", refreshToken, "accessTokenExpiryEpochSeconds", expiresAt);
    }

    /** A new access token for a known refresh token, or null. */
    synchronized String refresh(String refreshToken) {
        String userId = refreshToken == null ? null : refreshTokens.get(refreshToken);
        if (userId == null || userById(userId) == null) {
            return null;
        }
        String accessToken = newToken("at-");
        accessTokens.put(accessToken, new AccessToken(userId, System.currentTimeMillis() / 1000 + ACCESS_TOKEN_SECONDS));
        return accessToken;
    }

    synchronized boolean endSession(String refreshToken) {
        String userId = refreshToken == null ? null : refreshTokens.remove(refreshToken);
        return userId != null;
    }

    /** The token's record (expired ones included), or null when this server never issued it. */
    synchronized AccessToken accessToken(String token) {
        return token == null ? null : accessTokens.get(token);
    }

    synchronized void expireAccessTokens() {
        long now = System.currentTimeMillis() / 1000;
        for (AccessToken token : accessTokens.values()) {
            token.expiresAtSeconds = Math.min(token.expiresAtSeconds, now - 1);
        }
    }

    synchronized String newResetToken(String email) {
        String token = newToken("pw-");
        resetTokens.put(token, email.toLowerCase());
        lastResetTokenByEmail.put(email.toLowerCase(), token);
        return token;
    }

    /** Uses up a reset token; returns the email it was made for, or null. */
    synchronized String takeResetToken(String token) {
        String email = token == null ? null : resetTokens.remove(token);
        if (email != null) {
            lastResetTokenByEmail.remove(email);
        }
        return email;
    }

    synchronized String passwordResetToken(String email) {
        return email == null ? null : lastResetTokenByEmail.get(email.toLowerCase());
    }

    // ---- marks and progress -----------------------------------------------------------------

    synchronized void star(String userId, String guid, long timestamp) {
        LinkedHashMap<String, Long> marks = starred.computeIfAbsent(userId, id -> new LinkedHashMap<>());
        marks.remove(guid);
        marks.put(guid, timestamp);
    }

    synchronized boolean unstar(String userId, String guid) {
        LinkedHashMap<String, Long> marks = starred.get(userId);
        return marks != null && marks.remove(guid) != null;
    }

    /** Starred guids, the latest first. */
    synchronized List<String> starred(String userId) {
        List<String> guids = new ArrayList<>(starred.getOrDefault(userId, new LinkedHashMap<>()).keySet());
        java.util.Collections.reverse(guids);
        return guids;
    }

    synchronized void saveProgress(String userId, String guid, long positionMs, long durationMs) {
        JsonObject entry = Json.obj("guid", guid, "position", positionMs, "duration", durationMs,
                "dateWatchedMillis", System.currentTimeMillis());
        progress.computeIfAbsent(userId, id -> new LinkedHashMap<>()).put(guid, entry);
    }

    synchronized JsonObject progress(String userId, String guid) {
        LinkedHashMap<String, JsonObject> entries = progress.get(userId);
        JsonObject entry = entries == null ? null : entries.get(guid);
        return entry == null ? null : entry.deepCopy();
    }

    // ---- client stream ----------------------------------------------------------------------

    synchronized void putStreamSession(String id, JsonObject session) {
        streamSessions.put(id, session);
    }

    synchronized JsonObject streamSession(String id) {
        return streamSessions.get(id);
    }

    /** The action types of the events posted to the sessions of a media, session by session, in the order they came. */
    synchronized List<String> streamEventTypes(String mediaGuid) {
        List<String> types = new ArrayList<>();
        for (JsonObject session : streamSessions.values()) {
            if (mediaGuid.equals(Json.str(session, "mediaGuid"))) {
                for (JsonElement event : session.getAsJsonArray("events")) {
                    types.add(Json.str(event.getAsJsonObject(), "actionType"));
                }
            }
        }
        return types;
    }
}
