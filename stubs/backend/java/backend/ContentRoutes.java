/*
 * The content side of the backend stand-in (see BackendServer): the v3 API (app config, static
 * pages, custom dimensions), the quanero-content API (content-URL map, pages, path resolver,
 * search, channels, server time, ad info, stream links, the user's favourites, progress and
 * personal rows), the tech notifier, client-stream reporting, the ad server's pause ad, the HLS
 * playlists and segments of the stream links, and placeholder pictures for the image URLs.
 *
 * Paths (all on this one server; the base URLs of the app all point at it):
 *   GET  /v3/config/7000, /v3/staticpages/, /v3/customdimensions?video=<id>
 *   GET  /quanero-content/v1/se/config?device=android|androidtv
 *   GET  /quanero-content/v1/se/page/{start|sport|all-programs}, /page/theme/{id},
 *        /page/series/{slug}[/season/{seasonGuid}], /page/player/{videoId},
 *        /page/{category|channel}/{id}
 *   GET  /quanero-content/v1/se/path-resolver/{path...}, /search?term=, /channels, /time,
 *        /ad-info/{videoId}, /ad-info/series/{guid}, /programs/{guid}/stream
 *   GET  /quanero-content/v1/se/users/{userId}/favourites, /users/{userId}/progress?guids=a,b,
 *        /users/{userId}/blocks/{favorites|continueWatching|recommendations},
 *        /users/{userId}/content/{guid}  (Authorization: MTG-AT <token>)
 *   GET  /quanero-content/v1/se/blocks/{kind}/anonymous
 *   GET  /tech-notifier/v1/se/notifications?section=<start|sport>&guid=<guid>
 *   POST /client-stream/v1/se/sessions, /client-stream/v1/se/sessions/{id}/events
 *   GET  /freewheel/ad/g/1?... (pause-ad HTML), /hls/{guid}.m3u8 (master), /hls/{guid}/{720|360}.m3u8,
 *        /hls/{guid}/{720|360}-{n}.ts, /hls/{guid}/subs-{sv|en}.m3u8 and .vtt,
 *        /images/{WxH}/{name}.png, /help and other plain pages the links lead to
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import backend.BackendServer.Request;
import backend.BackendServer.Response;
import backend.Catalog.Ctx;
import backend.Catalog.Entry;
import backend.IdentityRoutes.Auth;

/**
 * Answers the app's content, user, notifier, stream-report, ad, HLS and image requests from one
 * in-memory Store and its Catalog. It answers them with generated data rather than a real
 * service's media, ads and pictures. register maps each method and path pattern to a handler, and
 * the handler reads the regex groups. Routes under /users/{userId} first pass
 * IdentityRoutes.authorize and return its refusal if there is one. A session that
 * startStreamSession opens is later fed by streamEvent. streamEvent saves a known user's reported
 * position through store.saveProgress, which the progress, continueWatching and user-content
 * routes then read back.
 */
final class ContentRoutes {
    private static final String C = Catalog.CONTENT;
    private static final int SEGMENT_SECONDS = 10;

    private final Store store;

    ContentRoutes(Store store) {
        this.store = store;
    }

    private Catalog catalog() {
        return store.catalog;
    }

    private static Ctx ctx(Request req) {
        return new Ctx(req.base, req.query("device") == null || "mobile".equals(req.query("device"))
                ? "android" : req.query("device"));
    }

    void register(BackendServer server) {
        server.route("GET", "/v3/config/7000", (req, m) -> Response.json(Json.withBase(store.appConfig, req.base)));
        server.route("GET", "/v3/staticpages/?", (req, m) -> staticPages(req));
        server.route("GET", "/v3/customdimensions/?", (req, m) -> customDimensions(req));

        server.route("GET", C + "/config", (req, m) -> contentConfig(req));
        server.route("GET", C + "/page/(start|sport|all-programs)", (req, m) ->
                found(catalog().renderLayoutPage(m.group(1), ctx(req))));
        server.route("GET", C + "/page/theme/([^/]+)", (req, m) -> themePage(req, m.group(1)));
        server.route("GET", C + "/page/series/([^/]+)", (req, m) -> seriesPage(req, m.group(1), null));
        server.route("GET", C + "/page/series/([^/]+)/season/([^/]+)", (req, m) -> seriesPage(req, m.group(1), m.group(2)));
        server.route("GET", C + "/page/player/([^/]+)", (req, m) -> playerPage(req, m.group(1)));
        server.route("GET", C + "/page/(category|channel)/([^/]+)", (req, m) -> tagPage(req, m.group(1), m.group(2)));
        server.route("GET", C + "/path-resolver(/.*)?", (req, m) -> resolve(req, m.group(1)));
        server.route("GET", C + "/search", (req, m) -> search(req));
        server.route("GET", C + "/channels", (req, m) -> channels(req));
        server.route("GET", C + "/time", (req, m) -> Response.json(Json.obj("time", Catalog.date(new Date()))));
        server.route("GET", C + "/ad-info/series/([^/]+)", (req, m) -> seriesAdInfo(req, m.group(1)));
        server.route("GET", C + "/ad-info/([^/]+)", (req, m) -> adInfo(req, m.group(1)));
        server.route("GET", C + "/programs/([^/]+)/stream", (req, m) -> stream(req, m.group(1)));

        server.route("GET", C + "/users/([^/]*)/favourites", (req, m) -> favourites(req, m.group(1)));
        server.route("GET", C + "/users/([^/]*)/progress", (req, m) -> progress(req, m.group(1)));
        server.route("GET", C + "/users/([^/]*)/blocks/([^/]+)", (req, m) -> userBlock(req, m.group(1), m.group(2)));
        server.route("GET", C + "/users/([^/]*)/content/([^/]+)", (req, m) -> userContent(req, m.group(1), m.group(2)));
        server.route("GET", C + "/blocks/([^/]+)/anonymous", (req, m) -> anonymousBlock(req, m.group(1)));

        server.route("GET", "/tech-notifier/v1(/se)?/notifications", (req, m) -> techNotices(req));
        server.route("POST", "/client-stream/v1(/se)?/sessions", (req, m) -> startStreamSession(req));
        server.route("POST", "/client-stream/v1(/se)?/sessions/([^/]+)/events", (req, m) -> streamEvent(req, m.group(2)));

        server.route("GET", "/freewheel/ad/g/1", (req, m) -> pauseAd(req));
        server.route("GET", "/hls/([^/]+)\\.m3u8", (req, m) -> masterPlaylist(m.group(1)));
        server.route("GET", "/hls/([^/]+)/(720|360)\\.m3u8", (req, m) -> mediaPlaylist(m.group(1), m.group(2)));
        server.route("GET", "/hls/([^/]+)/subs-(sv|en)\\.m3u8", (req, m) -> subtitlePlaylist(m.group(1), m.group(2)));
        server.route("GET", "/hls/([^/]+)/subs-(sv|en)\\.vtt", (req, m) -> subtitles(m.group(1), m.group(2)));
        server.route("GET", "/hls/([^/]+)/(720|360)-(\\d+)\\.ts", (req, m) -> segment(m.group(1)));
        server.route("GET", "/images/(?:([^/]+)/)?([A-Za-z0-9._-]+)\\.png", (req, m) -> picture(req, m.group(1), m.group(2)));
        server.route("GET", "/(help|campaign/[^/]+|reset/[^/]+)", (req, m) -> plainPage(m.group(1)));
    }

    private static Response found(JsonObject json) {
        return json == null ? Response.message(404, "Not found") : Response.json(json);
    }

    // ---- v3 ---------------------------------------------------------------------------------

    /** Hidden pages only when the request asks for them (hidden=1). */
    private Response staticPages(Request req) {
        boolean hidden = "1".equals(req.query("hidden"));
        JsonArray pages = new JsonArray();
        for (JsonElement page : Json.arrOf(Json.objOf(store.staticPages, "_embedded"), "static_pages")) {
            if (hidden || Json.num(page.getAsJsonObject(), "is_hidden", 0) == 0) {
                pages.add(Json.withBase(page, req.base));
            }
        }
        return Response.json(Json.obj("_embedded", Json.obj("static_pages", pages)));
    }

    private Response customDimensions(Request req) {
        Entry entry = catalog().program(req.query("video"));
        if (entry == null) {
            return Response.message(404, "Unknown video " + req.query("video"));
        }
        JsonObject dimensions = catalog().customDimensions(entry);
        return Response.json(Json.obj("customDimensions", dimensions));
    }

    // ---- content ----------------------------------------------------------------------------

    private Response contentConfig(Request req) {
        String device = req.query("device");
        if (!"android".equals(device) && !"androidtv".equals(device)) {
            return Response.message(400, "Unknown device " + device);
        }
        JsonArray entries = new JsonArray();
        for (JsonElement element : Json.arrOf(store.contentConfig, "entries")) {
            JsonObject entry = element.getAsJsonObject();
            entries.add(Json.obj("key", Json.str(entry, "key"),
                    "url", Json.str(entry, "url").replace("{base}", req.base).replace("{device}", device)));
        }
        return Response.json(Json.obj("entries", entries));
    }

    private Response themePage(Request req, String id) {
        JsonObject theme = catalog().themes.get(id);
        return theme == null ? Response.message(404, "Unknown theme " + id)
                : Response.json(catalog().renderThemePage(theme, ctx(req)));
    }

    private Response seriesPage(Request req, String slug, String seasonGuid) {
        Entry series = catalog().seriesBySlug(slug);
        if (series == null) {
            return Response.message(404, "Unknown series " + slug);
        }
        return found(catalog().renderSeriesPage(series, seasonGuid, ctx(req)));
    }

    private Response playerPage(Request req, String videoId) {
        Entry entry = catalog().program(videoId);
        if (entry == null || !entry.isVideo()) {
            return Response.message(404, "Unknown video " + videoId);
        }
        return Response.json(catalog().renderPlayerPage(entry, ctx(req)));
    }

    private Response tagPage(Request req, String kind, String id) {
        JsonObject tag = "channel".equals(kind) ? catalog().channel(id) : catalog().category(id);
        return tag == null ? Response.message(404, "Unknown " + kind + " " + id)
                : Response.json(catalog().renderTagPage(kind, tag, ctx(req)));
    }

    /**
     * Resolves a web path: .../sport, .../tema|theme/{id}, a path that ends in a video guid (the
     * player), or one that names a series by guid or slug.
     */
    private Response resolve(Request req, String path) {
        Ctx ctx = ctx(req);
        List<String> segments = new ArrayList<>();
        for (String segment : (path == null ? "" : path).split("/")) {
            if (!segment.isEmpty()) {
                segments.add(Catalog.normalize(segment));
            }
        }
        if (segments.isEmpty()) {
            return Response.message(404, "Nothing to resolve");
        }
        JsonObject result = new JsonObject();
        String last = segments.get(segments.size() - 1);
        if (segments.size() == 1 && "sport".equals(last)) {
            result.addProperty("type", "sport");
            result.add("_links", Json.obj("programLink", Json.link(ctx.withDevice(ctx.content("/page/sport")))));
            return Response.json(result);
        }
        int themeAt = Math.max(segments.indexOf("tema"), segments.indexOf("theme"));
        if (themeAt >= 0 && themeAt + 1 < segments.size() && catalog().themes.containsKey(segments.get(themeAt + 1))) {
            result.addProperty("type", "theme");
            result.add("_links", Json.obj("programLink",
                    Json.link(ctx.withDevice(ctx.content("/page/theme/" + segments.get(themeAt + 1))))));
            return Response.json(result);
        }
        Entry video = catalog().program(last);
        if (video == null) {
            // A last segment like "avsnitt-100101" or "100101-ankomsten" names the video too.
            Matcher digits = Pattern.compile("(\\d{5,})").matcher(last);
            video = digits.find() ? catalog().program(digits.group(1)) : null;
        }
        if (video != null && video.isVideo()) {
            result.addProperty("type", "player");
            result.add("_links", Json.obj("programLink", Json.link(ctx.withDevice(ctx.content("/page/player/" + video.guid)))));
            JsonObject block = Catalog.block("player", "player", "player", video.title());
            block.add("programWrapper", Json.obj("program", catalog().renderProgram(video, ctx, false)));
            result.add("_embedded", Json.obj("quaneroBlocks", Json.arr(java.util.Collections.singletonList(block))));
            return Response.json(result);
        }
        // a series' web path: /<series> or /program/<series>
        String seriesSegment = "program".equals(segments.get(0)) && segments.size() > 1 ? segments.get(1) : segments.get(0);
        Entry series = catalog().seriesBySlug(seriesSegment);
        if (series != null) {
            result.addProperty("type", "series");
            result.add("_links", Json.obj("programLink", Json.link(ctx.withDevice(ctx.content("/page/series/" + series.guid)))));
            return Response.json(result);
        }
        return Response.message(404, "Cannot resolve " + path);
    }

    private Response search(Request req) {
        String term = req.query("term");
        List<Entry> hits = term == null ? new ArrayList<>() : catalog().search(term);
        return Response.json(Json.obj("_embedded", Json.obj("programs", catalog().renderPrograms(hits, ctx(req)))));
    }

    private Response channels(Request req) {
        JsonObject block = Catalog.block("channels", "channels", "all-channels", "Kanaler");
        block.add("programWrapper", Json.obj("channels", catalog().renderChannels(ctx(req))));
        return Response.json(block);
    }

    private Response adInfo(Request req, String videoId) {
        Entry entry = catalog().program(videoId);
        return entry == null ? Response.message(404, "Unknown video " + videoId)
                : Response.json(catalog().contentAdInfo(entry, ctx(req)));
    }

    /** The series page's sponsor ad: the ad info of the series itself. */
    private Response seriesAdInfo(Request req, String guid) {
        Entry series = catalog().seriesBySlug(guid);
        return series == null ? Response.message(404, "Unknown series " + guid)
                : Response.json(catalog().contentAdInfo(series, ctx(req)));
    }

    /** The stream descriptor: an HLS link, also listed as the one prioritized stream. */
    private Response stream(Request req, String guid) {
        Entry entry = catalog().program(guid);
        if (entry == null || !entry.isVideo()) {
            return Response.message(404, "Unknown video " + guid);
        }
        String hls = req.base + "/hls/" + guid + ".m3u8";
        JsonObject prioritized = Json.obj("type", "hls", "links", Json.obj("stream", Json.link(hls)));
        return Response.json(Json.obj("streams", Json.obj("hls", hls),
                "embedded", Json.obj("prioritizedStreams", Json.arr(java.util.Collections.singletonList(prioritized)))));
    }

    // ---- the user's content (MTG-AT token) ----------------------------------------------------

    private JsonObject progressJson(JsonObject entry) {
        long position = Json.num(entry, "position", 0);
        long duration = Json.num(entry, "duration", 0);
        return Json.obj("guid", Json.str(entry, "guid"), "position", position,
                "progress", duration > 0 ? Math.min(1.0, (double) position / duration) : 0.0,
                "duration", duration, "dateWatchedMillis", Json.num(entry, "dateWatchedMillis", 0));
    }

    private List<Entry> starredEntries(String userId) {
        List<Entry> entries = new ArrayList<>();
        for (String guid : store.starred(userId)) {
            Entry entry = catalog().program(guid);
            if (entry != null) {
                entries.add(entry);
            }
        }
        return entries;
    }

    private Response favourites(Request req, String userId) {
        Auth auth = IdentityRoutes.authorize(store, req, userId);
        if (auth.refusal != null) {
            return auth.refusal;
        }
        return Response.json(Json.obj("_embedded", Json.obj("programs",
                catalog().renderPrograms(starredEntries(userId), ctx(req)))));
    }

    private Response progress(Request req, String userId) {
        Auth auth = IdentityRoutes.authorize(store, req, userId);
        if (auth.refusal != null) {
            return auth.refusal;
        }
        JsonArray list = new JsonArray();
        String guids = req.query("guids");
        for (String guid : (guids == null ? "" : guids).split(",")) {
            JsonObject entry = store.progress(userId, guid.trim());
            if (entry != null) {
                list.add(progressJson(entry));
            }
        }
        return Response.json(Json.obj("_embedded", Json.obj("streamsProgress", list)));
    }

    /** The personal rows of the start page: favourites, continue watching, recommendations. */
    private Response userBlock(Request req, String userId, String kind) {
        Auth auth = IdentityRoutes.authorize(store, req, userId);
        if (auth.refusal != null) {
            return auth.refusal;
        }
        Ctx ctx = ctx(req);
        List<Entry> programs = new ArrayList<>();
        JsonArray progressList = new JsonArray();
        String title;
        switch (kind) {
            case "favorites":
                title = "Mina favoriter";
                programs.addAll(starredEntries(userId));
                break;
            case "continueWatching":
                title = "Fortsätt titta";
                List<JsonObject> entries = new ArrayList<>();
                for (Entry entry : catalog().programs.values()) {
                    JsonObject progress = store.progress(userId, entry.guid);
                    // Finished videos (95 % seen) leave the row.
                    if (progress != null && Json.num(progress, "position", 0) < 0.95 * Json.num(progress, "duration", 1)) {
                        entries.add(progress);
                    }
                }
                entries.sort((a, b) -> Long.compare(Json.num(b, "dateWatchedMillis", 0), Json.num(a, "dateWatchedMillis", 0)));
                for (JsonObject progress : entries) {
                    programs.add(catalog().program(Json.str(progress, "guid")));
                    progressList.add(progressJson(progress));
                }
                break;
            case "recommendations":
                title = "Rekommenderat för dig";
                List<String> starred = store.starred(userId);
                for (Entry series : catalog().seriesList()) {
                    if (!starred.contains(series.guid)) {
                        programs.add(series);
                    }
                }
                break;
            default:
                return Response.message(404, "Unknown row " + kind);
        }
        JsonObject block = Catalog.block(kind, kind, "recommendations".equals(kind) ? "recommendations-user-specific" : kind, title);
        block.addProperty("contentType", "userContent");
        block.add("userContent", Json.obj("title", title));
        block.add("programWrapper", Json.obj("programs", catalog().renderPrograms(programs, ctx), "streamsProgress", progressList));
        return Response.json(block);
    }

    /** What a logged-out user gets for a personal row: the row, empty. */
    private Response anonymousBlock(Request req, String kind) {
        JsonObject block = Catalog.block(kind, kind, kind, "Logga in för att se dina favoriter");
        block.addProperty("contentType", "userContent");
        block.add("programWrapper", Json.obj("programs", new JsonArray()));
        return Response.json(block);
    }

    /** The user's saved state of one video: its program and its stream progress. */
    private Response userContent(Request req, String userId, String guid) {
        Auth auth = IdentityRoutes.authorize(store, req, userId);
        if (auth.refusal != null) {
            return auth.refusal;
        }
        Entry entry = catalog().program(guid);
        if (entry == null) {
            return Response.message(404, "Unknown video " + guid);
        }
        JsonArray progressList = new JsonArray();
        JsonObject progress = store.progress(userId, guid);
        if (progress != null) {
            progressList.add(progressJson(progress));
        }
        JsonObject block = Catalog.block("content", "content", "content", entry.title());
        block.add("programWrapper", Json.obj("program", catalog().renderProgram(entry, ctx(req), false),
                "streamsProgress", progressList));
        return Response.json(block);
    }

    // ---- tech notifier ----------------------------------------------------------------------

    private Response techNotices(Request req) {
        String section = req.query("section");
        String guid = req.query("guid");
        JsonArray notifications = new JsonArray();
        for (JsonElement element : Json.arrOf(store.notices, "notices")) {
            JsonObject notice = element.getAsJsonObject();
            boolean applies = (section != null && !section.isEmpty() && section.equals(Json.str(notice, "section")))
                    || (guid != null && !guid.isEmpty() && guid.equals(Json.str(notice, "guid")));
            if (applies) {
                notifications.add(Json.obj(
                        "data", Json.obj("id", Json.str(notice, "id"), "timestamp", Json.num(notice, "timestamp", 0),
                                "messageType", Json.str(notice, "messageType"), "text", Json.str(notice, "text")),
                        "links", Json.obj("messageLink", Json.link(Json.str(notice, "link").replace("{base}", req.base)))));
            }
        }
        return Response.json(Json.obj("embedded", Json.obj("notifications", notifications)));
    }

    // ---- client stream ----------------------------------------------------------------------

    /** The first value of the key anywhere in the tree. */
    private static JsonElement find(JsonElement element, String key) {
        if (element == null || !element.isJsonObject() && !element.isJsonArray()) {
            return null;
        }
        if (element.isJsonObject()) {
            JsonObject object = element.getAsJsonObject();
            if (object.has(key) && !object.get(key).isJsonNull()) {
                return object.get(key);
            }
            for (Map.Entry<String, JsonElement> entry : object.entrySet()) {
                JsonElement found = find(entry.getValue(), key);
                if (found != null) {
                    return found;
                }
            }
        } else {
            for (JsonElement item : element.getAsJsonArray()) {
                JsonElement found = find(item, key);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Opens a playback session for the payload's media and user; events then go to its reportUrl. */
    private Response startStreamSession(Request req) {
        JsonObject payload = req.json();
        JsonElement mediaGuid = find(payload, "mediaGuid");
        if (mediaGuid == null || !mediaGuid.isJsonPrimitive() || mediaGuid.getAsString().isEmpty()) {
            return Response.message(400, "No mediaGuid");
        }
        String id = store.newToken("cs-");
        JsonElement userId = payload.get("userId");
        JsonObject session = Json.obj("id", id, "mediaGuid", mediaGuid.getAsString(),
                "userId", userId == null || userId.isJsonNull() ? null : userId.getAsString(), "events", new JsonArray());
        store.putStreamSession(id, session);
        String reportUrl = req.base + "/client-stream/v1/se/sessions/" + id + "/events";
        return Response.json(201, Json.obj("correlationId", id, "reportUrl", reportUrl,
                "refreshIntervalSeconds", 30));
    }

    /**
     * Records one playback event. An event that tells the position (and duration) of a logged-in
     * user's playback is stored as that user's stream progress, which the progress URLs serve.
     */
    private Response streamEvent(Request req, String id) {
        JsonObject session = store.streamSession(id);
        if (session == null) {
            return Response.message(404, "Unknown session " + id);
        }
        JsonObject event = req.json();
        synchronized (store) {
            session.getAsJsonArray("events").add(event);
        }
        Long position = number(event, "positionMs");
        Long duration = number(event, "durationMs");
        String userId = Json.str(session, "userId");
        if (position != null && userId != null && store.userById(userId) != null) {
            Entry entry = catalog().program(Json.str(session, "mediaGuid"));
            long durationMs = duration != null ? duration : entry != null ? catalog().durationMs(entry) : 0;
            store.saveProgress(userId, Json.str(session, "mediaGuid"), position, durationMs);
        }
        return Response.empty(204);
    }

    private static Long number(JsonObject event, String key) {
        JsonElement value = find(event, key);
        return value != null && value.isJsonPrimitive() && value.getAsJsonPrimitive().isNumber() ? value.getAsLong() : null;
    }

    // ---- ads, video, pictures ---------------------------------------------------------------

    /** The pause ad: a picture in a link inside the ad's span, which the app's HTML ad reader takes apart. */
    private Response pauseAd(Request req) {
        if (req.query("caid") == null || req.query("nw") == null) {
            return Response.message(400, "Ad request without asset or network");
        }
        JsonObject ad = catalog().pauseAd(ctx(req));
        String html = "<html><body style=\"margin:0\"><span>"
                + "<a href=\"" + Json.str(ad, "clickUrl") + "\">"
                + "<img src=\"" + Json.str(ad, "image").replace("{size}", "1280x720") + "\" width=\"1280\" height=\"720\"/>"
                + "</a></span></body></html>";
        return Response.text(200, "text/html; charset=utf-8", html);
    }

    /** The renditions every stream offers: two video variants (name, bandwidth, size, codecs). */
    private static final String[][] VARIANTS = {
            {"720", "2500000", "1280x720", "avc1.64001f,mp4a.40.2"},
            {"360", "800000", "640x360", "avc1.42c01e,mp4a.40.2"}};
    /** Subtitle languages of on-demand videos (language, name). */
    private static final String[][] SUBTITLES = {{"sv", "Svenska"}, {"en", "English"}};

    private Entry video(String guid) {
        Entry entry = catalog().program(guid);
        return entry != null && entry.isVideo() ? entry : null;
    }

    /**
     * The HLS master playlist of a stream link: two video variants and, for on-demand videos,
     * Swedish and English subtitles.
     */
    private Response masterPlaylist(String guid) {
        Entry entry = video(guid);
        if (entry == null) {
            return Response.message(404, "Unknown video " + guid);
        }
        boolean live = "live".equals(entry.type);
        StringBuilder m3u8 = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n");
        if (!live) {
            for (String[] subtitle : SUBTITLES) {
                m3u8.append("#EXT-X-MEDIA:TYPE=SUBTITLES,GROUP-ID=\"subs\",NAME=\"").append(subtitle[1])
                        .append("\",LANGUAGE=\"").append(subtitle[0]).append("\",DEFAULT=")
                        .append("sv".equals(subtitle[0]) ? "YES" : "NO").append(",AUTOSELECT=YES,URI=\"")
                        .append(guid).append("/subs-").append(subtitle[0]).append(".m3u8\"\n");
            }
        }
        for (String[] variant : VARIANTS) {
            m3u8.append("#EXT-X-STREAM-INF:BANDWIDTH=").append(variant[1]).append(",RESOLUTION=").append(variant[2])
                    .append(",CODECS=\"").append(variant[3]).append('"').append(live ? "" : ",SUBTITLES=\"subs\"")
                    .append('\n').append(guid).append('/').append(variant[0]).append(".m3u8\n");
        }
        return Response.text(200, "application/vnd.apple.mpegurl", m3u8.toString());
    }

    /**
     * A variant's media playlist: 10-second segments (#EXTINF) over the video's duration, or for a
     * live program a moving window of six segments without an end.
     */
    private Response mediaPlaylist(String guid, String variant) {
        Entry entry = video(guid);
        if (entry == null) {
            return Response.message(404, "Unknown video " + guid);
        }
        StringBuilder m3u8 = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:" + SEGMENT_SECONDS + "\n");
        if ("live".equals(entry.type)) {
            long first = System.currentTimeMillis() / 1000 / SEGMENT_SECONDS - 6;
            m3u8.append("#EXT-X-MEDIA-SEQUENCE:").append(first).append('\n');
            for (long n = first; n < first + 6; n++) {
                m3u8.append("#EXTINF:").append(SEGMENT_SECONDS).append(".000,\n").append(variant).append('-').append(n).append(".ts\n");
            }
        } else {
            long seconds = catalog().durationMs(entry) / 1000;
            m3u8.append("#EXT-X-MEDIA-SEQUENCE:0\n#EXT-X-PLAYLIST-TYPE:VOD\n");
            int n = 0;
            for (long at = 0; at < seconds; at += SEGMENT_SECONDS, n++) {
                long length = Math.min(SEGMENT_SECONDS, seconds - at);
                m3u8.append("#EXTINF:").append(length).append(".000,\n").append(variant).append('-').append(n).append(".ts\n");
            }
            m3u8.append("#EXT-X-ENDLIST\n");
        }
        return Response.text(200, "application/vnd.apple.mpegurl", m3u8.toString());
    }

    /** A subtitle rendition: one WebVTT file over the whole video. */
    private Response subtitlePlaylist(String guid, String language) {
        Entry entry = video(guid);
        if (entry == null || "live".equals(entry.type)) {
            return Response.message(404, "No subtitles for " + guid);
        }
        long seconds = catalog().durationMs(entry) / 1000;
        return Response.text(200, "application/vnd.apple.mpegurl", "#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:"
                + seconds + "\n#EXT-X-MEDIA-SEQUENCE:0\n#EXT-X-PLAYLIST-TYPE:VOD\n#EXTINF:" + seconds + ".000,\nsubs-"
                + language + ".vtt\n#EXT-X-ENDLIST\n");
    }

    private Response subtitles(String guid, String language) {
        Entry entry = video(guid);
        if (entry == null) {
            return Response.message(404, "No subtitles for " + guid);
        }
        String line = "sv".equals(language) ? entry.title() : "[" + entry.title() + "]";
        return Response.text(200, "text/vtt; charset=utf-8", "WEBVTT\n\n00:00:01.000 --> 00:00:05.000\n" + line + "\n");
    }

    /** A segment: MPEG-TS null packets (the stand-in has no pictures to stream). */
    private Response segment(String guid) {
        if (video(guid) == null) {
            return Response.message(404, "Unknown video " + guid);
        }
        // Each 188-byte packet starts with the MPEG-TS sync byte 0x47 and uses PID 0x1FFF, the
        // standard null PID, with a payload-only flag and a continuity counter of 0 to 7. A player
        // therefore gets valid transport framing but no audio or video streams, unlike a real
        // segment.
        byte[] ts = new byte[188 * 8];
        for (int packet = 0; packet < 8; packet++) {
            int at = packet * 188;
            ts[at] = 0x47;
            ts[at + 1] = 0x1F;
            ts[at + 2] = (byte) 0xFF;
            ts[at + 3] = (byte) (0x10 | (packet & 0x0F));
            for (int i = 4; i < 188; i++) {
                ts[at + i] = (byte) 0xFF;
            }
        }
        return new Response(200, "video/mp2t", ts);
    }

    /** A placeholder picture: one solid colour, from the name, in the asked size (WxH in the path, or size=WxH). */
    private Response picture(Request req, String pathSize, String name) {
        int width = 320;
        int height = 180;
        String size = pathSize != null ? pathSize : req.query("size");
        Matcher matcher = Pattern.compile("(\\d+)x(\\d+)").matcher(size == null ? "" : size);
        if (matcher.matches()) {
            width = Integer.parseInt(matcher.group(1));
            height = Integer.parseInt(matcher.group(2));
        }
        width = Math.max(1, Math.min(width == 0 ? 320 : width, 1920));
        height = Math.max(1, Math.min(height == 0 ? 180 : height, 1080));
        int hash = name.hashCode();
        int rgb = 0x404040 | (hash & 0xBFBFBF);
        return new Response(200, "image/png", png(width, height, rgb));
    }

    static byte[] png(int width, int height, int rgb) {
        byte[] row = new byte[1 + width * 3];
        for (int x = 0; x < width; x++) {
            row[1 + x * 3] = (byte) (rgb >> 16);
            row[2 + x * 3] = (byte) (rgb >> 8);
            row[3 + x * 3] = (byte) rgb;
        }
        Deflater deflater = new Deflater();
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < height; y++) {
            raw.write(row, 0, row.length);
        }
        deflater.setInput(raw.toByteArray());
        deflater.finish();
        ByteArrayOutputStream compressed = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        while (!deflater.finished()) {
            compressed.write(buffer, 0, deflater.deflate(buffer));
        }
        deflater.end();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'}, 0, 8);
        byte[] header = new byte[13];
        putInt(header, 0, width);
        putInt(header, 4, height);
        header[8] = 8;
        header[9] = 2;
        chunk(out, "IHDR", header);
        chunk(out, "IDAT", compressed.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] length = new byte[4];
        putInt(length, 0, data.length);
        out.write(length, 0, 4);
        byte[] typeBytes = type.getBytes(StandardCharsets.US_ASCII);
        out.write(typeBytes, 0, 4);
        out.write(data, 0, data.length);
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(data);
        byte[] crcBytes = new byte[4];
        putInt(crcBytes, 0, (int) crc.getValue());
        out.write(crcBytes, 0, 4);
    }

    private static void putInt(byte[] bytes, int at, int value) {
        bytes[at] = (byte) (value >>> 24);
        bytes[at + 1] = (byte) (value >>> 16);
        bytes[at + 2] = (byte) (value >>> 8);
        bytes[at + 3] = (byte) value;
    }

    /** The pages that help, campaign and reset links lead to in a browser. */
    private Response plainPage(String path) {
        return Response.text(200, "text/html; charset=utf-8",
                "<html><body><h1>Quanero</h1><p>" + path + "</p></body></html>");
    }
}
