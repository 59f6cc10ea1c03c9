/*
 * The identity API and the starred-marks API of the backend stand-in (see BackendServer):
 * password and Facebook sessions and sign-ups, token refresh and validation, log-out, user
 * get/patch, password change and reset, email change, the allowed-to-register check and the reset
 * mail, and PUT/DELETE of starred marks.
 *
 * Calls on a user carry `Authorization: ACME-AT <accessToken>` (the identity calls) or
 * `MTG-AT <accessToken>` (marks and the content API's user calls). A missing, unknown or expired
 * token gets 401 (errorCode UNAUTHORIZED or TOKEN_EXPIRED), a token of another user 403.
 * Errors carry {"error":{"errorCode":...}} as the app decodes them; the codes are the ones the app
 * compares: INVALID_EMAIL, INVALID_PASSWORD, INVALID_GIVEN_NAME, INVALID_FAMILY_NAME,
 * INVALID_POSTAL_CODE, EMAIL_CONFLICT, AUTH_FAIL, INVALID_OLD_PASSWORD, INVALID_NEW_PASSWORD,
 * NOT_FOUND.
 */
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.Charset;
import java.util.Map;
import java.util.regex.Pattern;

import backend.BackendServer.Request;
import backend.BackendServer.Response;

final class IdentityRoutes {
    private static final String ID = "/identity/quanero";
    private static final Pattern EMAIL = Pattern.compile("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$");
    private static final Pattern POSTAL_CODE = Pattern.compile("^\\d{3} ?\\d{2}$");
    /** User fields the app may not set through a sign-up or a profile update. */
    private static final String[] SERVER_FIELDS = {"userId", "password", "facebookTokens", "starred", "progress", "fbAccessToken"};

    private final Store store;

    IdentityRoutes(Store store) {
        this.store = store;
    }

    void register(BackendServer server) {
        server.route("POST", ID + "/auth/pwd/sessions", (req, m) -> passwordLogin(req));
        server.route("POST", ID + "/auth/fb/sessions", (req, m) -> facebookLogin(req));
        server.route("POST", ID + "/auth/pwd/users", (req, m) -> signUp(req, false));
        server.route("POST", ID + "/auth/fb/users", (req, m) -> signUp(req, true));
        server.route("POST", ID + "/auth/access-tokens", (req, m) -> refresh(req));
        server.route("POST", ID + "/auth/access-token/validate", (req, m) -> validate(req));
        server.route("DELETE", ID + "/auth/session", (req, m) -> logout(req));
        server.route("GET", ID + "/users/([^/]+)", (req, m) -> getUser(req, m.group(1)));
        server.route("PATCH", ID + "/users/([^/]+)", (req, m) -> patchUser(req, m.group(1)));
        server.route("PUT", ID + "/users/([^/]+)/password", (req, m) -> changePassword(req, m.group(1)));
        server.route("PATCH", ID + "/users/([^/]+)/email", (req, m) -> changeEmail(req, m.group(1)));
        server.route("GET", ID + "/emails/([^/]+)/user/allowed-to-register", (req, m) -> allowedToRegister(m.group(1)));
        server.route("POST", ID + "/emails/([^/]+)/user/password-token", (req, m) -> resetMail(m.group(1)));
        server.route("PUT", ID + "/passwords", (req, m) -> resetPassword(req));

        String marks = "/user-program-marks/quanero/starred/users/([^/]+)/mediaGuids/([^/]+)";
        server.route("PUT", marks + "/(\\d+)", (req, m) -> star(req, m.group(1), m.group(2), Long.parseLong(m.group(3))));
        server.route("DELETE", marks, (req, m) -> unstar(req, m.group(1), m.group(2)));
    }

    // ---- authorization (also used by the content API's user calls) ----------------------------

    /** The caller's user, or the refusal to send. */
    static final class Auth {
        final JsonObject user;
        final Response refusal;

        Auth(JsonObject user, Response refusal) {
            this.user = user;
            this.refusal = refusal;
        }

        String userId() {
            return Json.str(user, "userId");
        }
    }

    /**
     * Checks the Authorization header ("ACME-AT <token>" or "MTG-AT <token>"). When pathUserId is
     * given, the token must belong to that user.
     */
    static Auth authorize(Store store, Request req, String pathUserId) {
        String header = req.header("Authorization");
        String token = null;
        if (header != null) {
            for (String scheme : new String[]{"ACME-AT ", "MTG-AT "}) {
                if (header.startsWith(scheme)) {
                    token = header.substring(scheme.length()).trim();
                }
            }
        }
        Store.AccessToken record = store.accessToken(token);
        if (record == null) {
            return new Auth(null, Response.error(401, "UNAUTHORIZED"));
        }
        if (record.expiresAtSeconds <= System.currentTimeMillis() / 1000) {
            return new Auth(null, Response.error(401, "TOKEN_EXPIRED"));
        }
        JsonObject user = store.userById(record.userId);
        if (user == null) {
            return new Auth(null, Response.error(401, "UNAUTHORIZED"));
        }
        if (pathUserId != null && !pathUserId.equals(record.userId)) {
            return new Auth(null, Response.error(403, "FORBIDDEN"));
        }
        return new Auth(user, null);
    }

    private static Response data(JsonElement data) {
        return Response.json(Json.obj("data", data));
    }

    // ---- sessions ---------------------------------------------------------------------------

    private Response passwordLogin(Request req) {
        JsonObject body = req.json();
        String email = Json.str(body, "email");
        String password = Json.str(body, "password");
        if (email == null || !EMAIL.matcher(email.trim()).matches()) {
            return Response.error(400, "INVALID_EMAIL");
        }
        if (password == null || password.isEmpty()) {
            return Response.error(400, "INVALID_PASSWORD");
        }
        JsonObject user = store.userByEmail(email);
        if (user == null || !password.equals(Json.str(user, "password"))) {
            return Response.error(401, "AUTH_FAIL");
        }
        return data(store.issueSession(user));
    }

    private static String facebookToken(JsonObject body) {
        String value = Json.str(body, "fbAccessToken");
        return value == null || value.isEmpty() ? null : value;
    }

    /** A Facebook token the server has not seen linked to a user gets 404: the app then signs up. */
    private Response facebookLogin(Request req) {
        String token = facebookToken(req.json());
        if (token == null) {
            return Response.error(400, "INVALID_TOKEN");
        }
        JsonObject user = store.userByFacebookToken(token);
        if (user == null) {
            return Response.error(404, "NOT_FOUND");
        }
        return data(store.issueSession(user));
    }

    private Response signUp(Request req, boolean facebook) {
        JsonObject body = req.json();
        String email = Json.str(body, "email");
        String password = Json.str(body, "password");
        String facebookToken = facebook ? facebookToken(body) : null;
        if (email == null || !EMAIL.matcher(email.trim()).matches()) {
            return Response.error(400, "INVALID_EMAIL");
        }
        if (facebook ? facebookToken == null : !validPassword(password)) {
            return Response.error(400, facebook ? "INVALID_TOKEN" : "INVALID_PASSWORD");
        }
        Response invalid = checkProfile(body);
        if (invalid != null) {
            return invalid;
        }
        if (store.userByEmail(email) != null) {
            return Response.error(409, "EMAIL_CONFLICT");
        }
        JsonObject fields = Json.without(body, SERVER_FIELDS);
        fields.addProperty("email", email.trim());
        JsonObject user = store.addUser(fields, facebook ? null : password, facebookToken);
        return data(store.issueSession(user));
    }

    private Response refresh(Request req) {
        String accessToken = store.refresh(Json.str(req.json(), "refreshToken"));
        if (accessToken == null) {
            return Response.error(401, "INVALID_REFRESH_TOKEN");
        }
        return data(Json.obj("accessToken", accessToken));
    }

    private Response validate(Request req) {
        String token = Json.str(req.json(), "accessToken");
        Store.AccessToken record = store.accessToken(token);
        if (record == null || store.userById(record.userId) == null) {
            return Response.error(401, "UNAUTHORIZED");
        }
        if (record.expiresAtSeconds <= System.currentTimeMillis() / 1000) {
            return Response.error(401, "TOKEN_EXPIRED");
        }
        return data(Json.obj("accessToken", token, "userId", record.userId));
    }

    private Response logout(Request req) {
        store.endSession(Json.str(req.json(), "refreshToken"));
        return Response.empty(204);
    }

    // ---- users ------------------------------------------------------------------------------

    private Response getUser(Request req, String userId) {
        Auth auth = authorize(store, req, userId);
        if (auth.refusal != null) {
            return auth.refusal;
        }
        return data(Store.publicView(auth.user));
    }

    private Response patchUser(Request req, String userId) {
        Auth auth = authorize(store, req, userId);
        if (auth.refusal != null) {
            return auth.refusal;
        }
        JsonObject body = Json.without(req.json(), SERVER_FIELDS);
        String email = Json.str(body, "email");
        if (email != null) {
            if (!EMAIL.matcher(email.trim()).matches()) {
                return Response.error(400, "INVALID_EMAIL");
            }
            JsonObject owner = store.userByEmail(email);
            if (owner != null && owner != auth.user) {
                return Response.error(409, "EMAIL_CONFLICT");
            }
        }
        Response invalid = checkProfile(body);
        if (invalid != null) {
            return invalid;
        }
        synchronized (store) {
            for (Map.Entry<String, JsonElement> entry : body.entrySet()) {
                if (!entry.getValue().isJsonNull()) {
                    auth.user.add(entry.getKey(), entry.getValue().deepCopy());
                }
            }
        }
        return data(Store.publicView(auth.user));
    }

    private Response changePassword(Request req, String userId) {
        Auth auth = authorize(store, req, userId);
        if (auth.refusal != null) {
            return auth.refusal;
        }
        JsonObject body = req.json();
        String oldPassword = Json.str(body, "oldPassword");
        String newPassword = Json.str(body, "newPassword");
        synchronized (store) {
            if (oldPassword == null || !oldPassword.equals(Json.str(auth.user, "password"))) {
                return Response.error(400, "INVALID_OLD_PASSWORD");
            }
            if (!validPassword(newPassword)) {
                return Response.error(400, "INVALID_NEW_PASSWORD");
            }
            auth.user.addProperty("password", newPassword);
        }
        return data(Store.publicView(auth.user));
    }

    /** Conflict (409) and Unauthorized (401) are the reason phrases the app's email form tells apart. */
    private Response changeEmail(Request req, String userId) {
        Auth auth = authorize(store, req, userId);
        if (auth.refusal != null) {
            return auth.refusal;
        }
        JsonObject body = req.json();
        String email = Json.str(body, "email");
        String password = Json.str(body, "password");
        if (email == null || !EMAIL.matcher(email.trim()).matches()) {
            return Response.error(400, "INVALID_EMAIL");
        }
        synchronized (store) {
            if (password == null || !password.equals(Json.str(auth.user, "password"))) {
                return Response.error(401, "AUTH_FAIL");
            }
            JsonObject owner = store.userByEmail(email);
            if (owner != null && owner != auth.user) {
                return Response.error(409, "EMAIL_CONFLICT");
            }
            auth.user.addProperty("email", email.trim());
        }
        return data(Store.publicView(auth.user));
    }

    private Response allowedToRegister(String email) {
        if (!EMAIL.matcher(email.trim()).matches()) {
            return Response.error(400, "INVALID_EMAIL");
        }
        boolean available = store.userByEmail(email) == null;
        return data(Json.obj("available", available));
    }

    /** The mail is not sent anywhere: it is logged, and BackendServer.passwordResetToken tells the token. */
    private Response resetMail(String email) {
        JsonObject user = store.userByEmail(email);
        if (user == null) {
            return Response.error(404, "NOT_FOUND");
        }
        String token = store.newResetToken(Json.str(user, "email"));
        System.out.println("[backend] reset mail to " + Json.str(user, "email") + ": quanero://app/reset/" + token);
        return Response.text(200, "text/plain; charset=utf-8", "OK");
    }

    private Response resetPassword(Request req) {
        JsonObject body = req.json();
        String newPassword = Json.str(body, "newPassword");
        if (!validPassword(newPassword)) {
            return Response.error(400, "INVALID_NEW_PASSWORD");
        }
        String email = store.takeResetToken(Json.str(body, "passwordToken"));
        JsonObject user = email == null ? null : store.userByEmail(email);
        if (user == null) {
            return Response.error(400, "INVALID_PASSWORD_TOKEN");
        }
        synchronized (store) {
            user.addProperty("password", newPassword);
        }
        return Response.text(200, "text/plain; charset=utf-8", "OK");
    }

    // ---- starred marks ----------------------------------------------------------------------

    private Response star(Request req, String userId, String guid, long timestamp) {
        Auth auth = authorize(store, req, userId);
        if (auth.refusal != null) {
            return auth.refusal;
        }
        store.star(userId, guid, timestamp);
        return Response.empty(204);
    }

    private Response unstar(Request req, String userId, String guid) {
        Auth auth = authorize(store, req, userId);
        if (auth.refusal != null) {
            return auth.refusal;
        }
        store.unstar(userId, guid);
        return Response.empty(204);
    }

    // ---- checks -----------------------------------------------------------------------------

    /** The app's own rule: at least 8 characters, all Latin-1. */
    static boolean validPassword(String password) {
        return password != null && password.length() >= 8
                && Charset.forName("ISO-8859-1").newEncoder().canEncode(password);
    }

    private static Response checkProfile(JsonObject body) {
        if (body.has("givenName") && blank(Json.str(body, "givenName"))) {
            return Response.error(400, "INVALID_GIVEN_NAME");
        }
        if (body.has("familyName") && blank(Json.str(body, "familyName"))) {
            return Response.error(400, "INVALID_FAMILY_NAME");
        }
        String postalCode = Json.str(Json.objOf(body, "address"), "postalCode");
        if (postalCode != null && !postalCode.isEmpty() && !POSTAL_CODE.matcher(postalCode.trim()).matches()) {
            return Response.error(400, "INVALID_POSTAL_CODE");
        }
        return null;
    }

    private static boolean blank(String value) {
        return value == null || value.trim().isEmpty();
    }
}
