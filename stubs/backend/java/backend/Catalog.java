/*
 * The content of the backend stand-in (see BackendServer): the series, seasons, episodes, clips
 * and live broadcasts of programs.json, the channels, categories and themes, and the page layouts
 * of pages.json, rendered into the JSON the app parses (pages of blocks, programs, series headers,
 * channels). All links it renders point back at this server.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.Normalizer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

final class Catalog {
    static final String CONTENT = "/quanero-content/v1/se";
    /** Availability ends well after any run of the app. */
    private static final String AVAILABLE_UNTIL = "2035-12-31T23:59:59";

    /** One program of programs.json, with where it sits. */
    static final class Entry {
        final String guid;
        /** series, episode, clip, sportClip or live. */
        final String type;
        final JsonObject data;
        final JsonObject series;
        final JsonObject season;

        Entry(String guid, String type, JsonObject data, JsonObject series, JsonObject season) {
            this.guid = guid;
            this.type = type;
            this.data = data;
            this.series = series;
            this.season = season;
        }

        boolean isVideo() {
            return !"series".equals(type);
        }

        String title() {
            return Json.str(data, "title");
        }
    }

    /** Where a rendering goes: the base URL the app used and the device it asked for. */
    static final class Ctx {
        final String base;
        final String device;

        Ctx(String base, String device) {
            this.base = base;
            this.device = device == null || device.isEmpty() ? "android" : device;
        }

        String content(String path) {
            return base + CONTENT + path;
        }

        String withDevice(String url) {
            return url + (url.contains("?") ? "&" : "?") + "device=" + device;
        }
    }

    final Map<String, Entry> programs = new LinkedHashMap<>();
    final Map<String, JsonObject> seasons = new LinkedHashMap<>();
    final List<JsonObject> channels = new ArrayList<>();
    final List<JsonObject> categories = new ArrayList<>();
    final Map<String, JsonObject> themes = new LinkedHashMap<>();
    final JsonObject pages;
    private final JsonObject adInfo;
    private final JsonObject sharedDimensions;

    Catalog(JsonObject programsFile, JsonObject channelsFile, JsonObject categoriesFile, JsonObject themesFile,
            JsonObject pagesFile, JsonObject adInfo, JsonObject sharedDimensions) {
        this.adInfo = adInfo;
        this.sharedDimensions = sharedDimensions;
        for (JsonElement element : Json.arrOf(programsFile, "series")) {
            JsonObject series = element.getAsJsonObject();
            String seriesGuid = Json.str(series, "guid");
            programs.put(seriesGuid, new Entry(seriesGuid, "series", series, series, null));
            for (JsonElement seasonElement : Json.arrOf(series, "seasons")) {
                JsonObject season = seasonElement.getAsJsonObject();
                seasons.put(Json.str(season, "guid"), season);
                for (JsonElement episode : Json.arrOf(season, "episodes")) {
                    JsonObject data = episode.getAsJsonObject();
                    programs.put(Json.str(data, "guid"), new Entry(Json.str(data, "guid"), "episode", data, series, season));
                }
            }
            for (JsonElement clip : Json.arrOf(series, "clips")) {
                JsonObject data = clip.getAsJsonObject();
                String type = data.has("sportClip") && data.get("sportClip").getAsBoolean() ? "sportClip" : "clip";
                programs.put(Json.str(data, "guid"), new Entry(Json.str(data, "guid"), type, data, series, null));
            }
        }
        for (JsonElement element : Json.arrOf(programsFile, "live")) {
            JsonObject data = element.getAsJsonObject();
            Entry series = programs.get(Json.str(data, "series"));
            programs.put(Json.str(data, "guid"), new Entry(Json.str(data, "guid"), "live", data,
                    series == null ? null : series.data, null));
        }
        for (JsonElement element : Json.arrOf(channelsFile, "channels")) {
            channels.add(element.getAsJsonObject());
        }
        for (JsonElement element : Json.arrOf(categoriesFile, "categories")) {
            categories.add(element.getAsJsonObject());
        }
        for (JsonElement element : Json.arrOf(themesFile, "themes")) {
            themes.put(Json.str(element.getAsJsonObject(), "id"), element.getAsJsonObject());
        }
        pages = pagesFile;
    }

    // ---- lookups ----------------------------------------------------------------------------

    Entry program(String guid) {
        return guid == null ? null : programs.get(guid);
    }

    List<Entry> seriesList() {
        List<Entry> result = new ArrayList<>();
        for (Entry entry : programs.values()) {
            if ("series".equals(entry.type)) {
                result.add(entry);
            }
        }
        return result;
    }

    List<Entry> episodes(JsonObject season) {
        List<Entry> result = new ArrayList<>();
        for (JsonElement episode : Json.arrOf(season, "episodes")) {
            result.add(programs.get(Json.str(episode.getAsJsonObject(), "guid")));
        }
        return result;
    }

    List<Entry> clips(JsonObject series) {
        List<Entry> result = new ArrayList<>();
        for (JsonElement clip : Json.arrOf(series, "clips")) {
            result.add(programs.get(Json.str(clip.getAsJsonObject(), "guid")));
        }
        return result;
    }

    /** Series guid by its guid or by its slug (the title without accents, spaces as dashes). */
    Entry seriesBySlug(String slug) {
        for (Entry entry : seriesList()) {
            if (entry.guid.equals(slug) || slug(entry.title()).equals(slug)) {
                return entry;
            }
        }
        return null;
    }

    static String slug(String text) {
        return normalize(text).replaceAll("[^a-z0-9]+", "-").replaceAll("(^-|-$)", "");
    }

    /** Lower case without accents, for slugs and search. */
    static String normalize(String text) {
        if (text == null) {
            return "";
        }
        return Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase(Locale.ROOT);
    }

    /** Series whose title or synopsis holds every word of the term: both search screens open each hit as a series. */
    List<Entry> search(String term) {
        String[] words = normalize(term).trim().split("\\s+");
        List<Entry> result = new ArrayList<>();
        if (normalize(term).trim().isEmpty()) {
            return result;
        }
        for (Entry entry : programs.values()) {
            if (!"series".equals(entry.type)) {
                continue;
            }
            String text = normalize(entry.title() + " " + Json.str(entry.data, "synopsis"));
            boolean all = true;
            for (String word : words) {
                all &= text.contains(word);
            }
            if (all) {
                result.add(entry);
            }
        }
        return result;
    }

    /** The newest episodes, by broadcast time. */
    List<Entry> latestEpisodes(int count) {
        List<Entry> result = new ArrayList<>();
        for (Entry entry : programs.values()) {
            if ("episode".equals(entry.type)) {
                result.add(entry);
            }
        }
        result.sort(Comparator.comparing((Entry entry) -> Json.str(entry.data, "broadcast")).reversed());
        return result.subList(0, Math.min(count, result.size()));
    }

    JsonObject category(String slug) {
        for (JsonObject category : categories) {
            if (slug.equals(Json.str(category, "slug")) || slug.equals(Json.str(category, "id"))) {
                return category;
            }
        }
        return null;
    }

    JsonObject channel(String id) {
        for (JsonObject channel : channels) {
            if (id != null && id.equals(Json.str(channel, "id"))) {
                return channel;
            }
        }
        return null;
    }

    // ---- times ------------------------------------------------------------------------------

    /** The app's date form: yyyy-MM-dd'T'HH:mm:ss, UTC, with a Z that its parsers read or skip. */
    static String date(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ROOT);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(date) + "Z";
    }

    private static String date(String utc) {
        return utc == null ? null : utc + "Z";
    }

    private static Date parse(String utc) {
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ROOT);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            return format.parse(utc);
        } catch (Exception e) {
            throw new IllegalStateException("Bad date in programs.json: " + utc, e);
        }
    }

    /** Broadcast start and end: a live program's are counted from now. */
    Date[] broadcast(Entry entry) {
        if ("live".equals(entry.type)) {
            long start = System.currentTimeMillis() / 60000 * 60000 + Json.num(entry.data, "startsInMinutes", 0) * 60000;
            return new Date[]{new Date(start), new Date(start + Json.num(entry.data, "durationMinutes", 60) * 60000)};
        }
        String broadcast = Json.str(entry.data, "broadcast");
        if (broadcast == null) {
            return null;
        }
        Date start = parse(broadcast);
        return new Date[]{start, new Date(start.getTime() + durationMs(entry))};
    }

    long durationMs(Entry entry) {
        if ("live".equals(entry.type)) {
            return Json.num(entry.data, "durationMinutes", 60) * 60000;
        }
        return Json.num(entry.data, "duration", 0) * 1000;
    }

    // ---- rendering: programs ----------------------------------------------------------------

    /** As an image cache names its pictures: the size in the path, the file name last (the app encodes the last segment). */
    static String image(Ctx ctx, String name) {
        return ctx.base + "/images/{size}/" + name + ".png";
    }

    /** A channel or category as a program's tag (TagObject). */
    static JsonObject renderTag(JsonObject tag) {
        return Json.obj("id", Json.str(tag, "id"), "name", Json.str(tag, "title"), "value", Json.str(tag, "slug"));
    }

    /**
     * A channel or category as the lists, filters and headers show it (CategoryChannel): names,
     * pictures and the link to its page.
     */
    JsonObject renderCategoryChannel(JsonObject tag, Ctx ctx) {
        boolean channel = tag.has("logo");
        String id = Json.str(tag, "id");
        String picture = channel ? Json.str(tag, "logo").replace("{base}", ctx.base)
                : image(ctx, "category-" + Json.str(tag, "slug"));
        JsonObject result = Json.obj("id", id, "name", Json.str(tag, "title"), "title", Json.str(tag, "title"));
        result.add("images", Json.obj("logo", Json.obj("url", picture), "imageUrl", Json.obj("url", picture),
                "categoryImage", Json.obj("url", picture)));
        String page = ctx.withDevice(ctx.content("/page/" + (channel ? "channel/" : "category/") + id));
        result.add("_links", Json.obj("primaryLink", Json.link(page), "fallbackLink", Json.link(page)));
        return result;
    }

    /**
     * A program as the app's ProgramObject reads it. The full form (the player page) also embeds the
     * ad info and the tracking data the player uses.
     */
    JsonObject renderProgram(Entry entry, Ctx ctx, boolean full) {
        JsonObject data = entry.data;
        JsonObject p = new JsonObject();
        p.addProperty("type", entry.type);
        p.addProperty("guid", entry.guid);
        p.addProperty("programId", Long.parseLong(entry.guid));
        p.addProperty("title", entry.title());
        String seriesTitle = entry.series == null ? null : Json.str(entry.series, "title");
        if ("episode".equals(entry.type)) {
            p.addProperty("combinedTitle", seriesTitle + " – S" + Json.num(entry.season, "tvSeasonNumber", 1)
                    + " A" + Json.num(data, "episodeNumber", 1) + ": " + entry.title());
        } else {
            p.addProperty("combinedTitle", seriesTitle != null && !"series".equals(entry.type)
                    ? seriesTitle + " – " + entry.title() : entry.title());
        }
        String channelId = Json.str(data, "channelId");
        if (channelId == null && entry.series != null) {
            channelId = Json.str(entry.series, "channelId");
        }
        p.addProperty("channelId", channelId);
        if ("series".equals(entry.type)) {
            p.addProperty("numberOfSeasons", Json.arrOf(data, "seasons").size());
        }
        String rating = Json.str(entry.series != null ? entry.series : data, "parentalRating");
        if (rating != null) {
            p.addProperty("parentalRating", rating);
        }
        p.add("synopsis", Json.obj("text", Json.str(data, "synopsis")));

        Date[] broadcast = broadcast(entry);
        if (broadcast != null) {
            p.add("broadcast", Json.obj("start", date(broadcast[0]), "end", date(broadcast[1])));
        }
        // a catch-up video is available from its broadcast on; a live one is listed (as coming) before it starts
        boolean fromBroadcast = broadcast != null && !"live".equals(entry.type);
        p.add("availability", Json.obj("start", fromBroadcast ? date(broadcast[0]) : date("2026-01-01T00:00:00"),
                "end", date(AVAILABLE_UNTIL)));

        String imageKey = entry.guid;
        // Each screen reads the image of its role: the wide picture (landscape, imageUrl, primary,
        // large, cardImage), the small one (thumbnail, small), the tall one (poster, portrait).
        p.add("images", Json.obj(
                "poster", Json.obj("url", image(ctx, imageKey + "-poster")),
                "portrait", Json.obj("url", image(ctx, imageKey + "-poster")),
                "landscape", Json.obj("url", image(ctx, imageKey + "-landscape")),
                "imageUrl", Json.obj("url", image(ctx, imageKey + "-landscape")),
                "primary", Json.obj("url", image(ctx, imageKey + "-landscape")),
                "large", Json.obj("url", image(ctx, imageKey + "-landscape")),
                "cardImage", Json.obj("url", image(ctx, imageKey + "-landscape")),
                "secondary", Json.obj("url", image(ctx, imageKey + "-secondary")),
                "thumbnail", Json.obj("url", image(ctx, imageKey + "-thumbnail")),
                "small", Json.obj("url", image(ctx, imageKey + "-thumbnail")),
                "logo", Json.obj("url", image(ctx, (entry.series != null ? Json.str(entry.series, "guid") : imageKey) + "-logo"))));

        if (entry.isVideo() && !"episode".equals(entry.type)) {
            // the cards of clips and live programs take their title from here too
            p.add("episode", Json.obj("id", entry.guid, "title", entry.title()));
        }
        if ("episode".equals(entry.type)) {
            p.add("episode", Json.obj("id", entry.guid, "title", entry.title(),
                    "episodeNumber", Json.num(data, "episodeNumber", 0),
                    "season", Json.num(entry.season, "tvSeasonNumber", 0),
                    "programName", seriesTitle,
                    "formatId", Json.str(entry.series, "guid"),
                    "formatName", seriesTitle));
        }
        if (entry.series != null) {
            JsonObject series = Json.obj("title", seriesTitle,
                    "numberOfSeasons", Json.arrOf(entry.series, "seasons").size());
            if (Json.str(entry.series, "contextualLabel") != null) {
                series.addProperty("contextualLabel", Json.str(entry.series, "contextualLabel"));
            }
            List<Entry> latest = new ArrayList<>();
            for (JsonElement season : Json.arrOf(entry.series, "seasons")) {
                latest.addAll(episodes(season.getAsJsonObject()));
            }
            if (!latest.isEmpty()) {
                series.add("latestVideo", Json.obj("title", latest.get(latest.size() - 1).title()));
            }
            p.add("series", series);
        }
        if ("sportClip".equals(entry.type) || "live".equals(entry.type) && data.has("sport")) {
            String sport = Json.str(data, "sport") != null ? Json.str(data, "sport") : Json.str(entry.series, "sport");
            p.add("sportClip", Json.obj("tags", Json.obj("nameSlug", Json.obj("name", sport)),
                    "compilationTitle", seriesTitle));
        }
        List<Object> flags = new ArrayList<>();
        if ("live".equals(entry.type) && broadcast[0].getTime() <= System.currentTimeMillis()
                && broadcast[1].getTime() > System.currentTimeMillis()) {
            flags.add("is_live");
        }
        if (data.has("loginRequired")) {
            flags.add("login_required");
        }
        p.add("flags", Json.arr(flags));

        JsonObject categoriesSource = entry.series != null ? entry.series : data;
        List<Object> tags = new ArrayList<>();
        for (JsonElement slug : Json.arrOf(data.has("categories") ? data : categoriesSource, "categories")) {
            JsonObject category = category(slug.getAsString());
            if (category != null) {
                tags.add(renderTag(category));
            }
        }
        p.add("categories", Json.arr(tags));
        JsonObject channel = channel(channelId);
        List<Object> channelTags = new ArrayList<>();
        if (channel != null) {
            channelTags.add(renderTag(channel));
        }
        p.add("channels", Json.arr(channelTags));

        JsonObject links = new JsonObject();
        if (entry.isVideo()) {
            long durationMs = durationMs(entry);
            long minutes = Math.max(1, durationMs / 60000);
            JsonObject video = Json.obj("duration", Json.obj("value", durationMs, "seconds", durationMs / 1000,
                    "displayText", minutes + " min"));
            if (data.has("loginRequired")) {
                video.add("loginRequired", Json.obj("message", Json.str(data, "loginRequired"),
                        "image", Json.obj("url", image(ctx, entry.guid + "-login"))));
            }
            p.add("video", video);
            links.add("programLink", Json.link(ctx.withDevice(ctx.content("/page/player/" + entry.guid))));
            links.add("streamLink", Json.link(ctx.content("/programs/" + entry.guid + "/stream")));
            links.add("contentLink", Json.link(ctx.content("/users/{userId}/content/" + entry.guid)));
            links.add("video", Json.link(ctx.base + "/v3/customdimensions?style=quanero&video=" + entry.guid));
        } else {
            links.add("series", Json.link(ctx.withDevice(ctx.content("/page/series/" + entry.guid))));
        }
        if (entry.series != null) {
            links.add("series", Json.link(ctx.withDevice(ctx.content("/page/series/" + Json.str(entry.series, "guid")))));
        }
        p.add("_links", links);

        if (full && entry.isVideo()) {
            JsonObject embedded = new JsonObject();
            embedded.add("adInfo", contentAdInfo(entry, ctx));
            embedded.add("tracking", Json.obj("_embedded", trackings(entry, ctx)));
            JsonObject recommendations = new JsonObject();
            Entry next = nextEpisode(entry);
            if (next != null) {
                recommendations.add("pushNext", Json.obj("id", next.guid, "title", next.title(),
                        "image", Json.obj("url", image(ctx, next.guid + "-landscape")),
                        "playLink", ctx.withDevice(ctx.content("/page/player/" + next.guid)),
                        "seasonId", Json.num(next.season, "guid", -1),
                        "secondsBeforeEnd", 30,
                        "enabled", true));
            }
            recommendations.add("suggestions", Json.obj("title", "Mer att titta på", "items", Json.arr(related(entry, ctx))));
            embedded.add("playerRecommendations", recommendations);
            p.add("_embedded", embedded);
        }
        return p;
    }

    /** The episode after this one in its season, or the first of the next season. */
    Entry nextEpisode(Entry entry) {
        if (!"episode".equals(entry.type)) {
            return null;
        }
        boolean found = false;
        for (JsonElement seasonElement : Json.arrOf(entry.series, "seasons")) {
            for (Entry episode : episodes(seasonElement.getAsJsonObject())) {
                if (found) {
                    return episode;
                }
                found = episode.guid.equals(entry.guid);
            }
        }
        return null;
    }

    private List<Object> related(Entry entry, Ctx ctx) {
        List<Object> result = new ArrayList<>();
        for (Entry series : seriesList()) {
            if (entry.series != series.data) {
                result.add(renderProgram(series, ctx, false));
            }
        }
        return result;
    }

    /** Tracking data: analytics dimensions, audience measurement and the client-stream data. */
    JsonObject trackings(Entry entry, Ctx ctx) {
        String seriesGuid = entry.series == null ? "" : Json.str(entry.series, "guid");
        String seriesTitle = entry.series == null ? "" : Json.str(entry.series, "title");
        long durationSeconds = durationMs(entry) / 1000;
        JsonObject clientStream = Json.obj(
                "base", ctx.base + "/client-stream/v1/se",
                "brand", "quanero",
                "mtgApiDomain", ctx.base,
                "data", Json.obj(
                        "mediaGuid", entry.guid,
                        "productGuid", entry.guid,
                        "seriesGuid", seriesGuid,
                        "nextEpisodeProductGuid", nextEpisode(entry) == null ? "" : nextEpisode(entry).guid,
                        "title", entry.title(),
                        "duration", durationSeconds,
                        "isLiveNow", "live".equals(entry.type),
                        "mainContentStart", 0,
                        "mainContentEnd", durationSeconds,
                        "productType", entry.type,
                        "programType", "live".equals(entry.type) ? 2 : 1,
                        "sectionType", 1));
        JsonObject gallup = Json.obj("stream", "quanero/" + entry.guid, "cq", seriesGuid, "ct", "mobil");
        return Json.obj("googleAnalytics", Json.obj("customDimensions", customDimensions(entry)),
                "gallup", gallup, "clientStream", clientStream);
    }

    /**
     * Content ad info: the ad server settings of ad-info.json, the program's asset id, midroll cue
     * points every midrollSpacingSeconds of a video (none for live), and the custom parameters the
     * ad calls read.
     */
    JsonObject contentAdInfo(Entry entry, Ctx ctx) {
        JsonObject freewheel = Json.withBase(Json.objOf(adInfo, "freewheel"), ctx.base).getAsJsonObject();
        long spacing = Json.num(freewheel, "midrollSpacingSeconds", 600);
        freewheel.remove("midrollSpacingSeconds");
        freewheel.addProperty("assetId", entry.guid);
        List<Object> cuepoints = new ArrayList<>();
        long durationSeconds = durationMs(entry) / 1000;
        if (!"live".equals(entry.type) && !"series".equals(entry.type)) {
            for (long at = spacing; at < durationSeconds - 60; at += spacing) {
                cuepoints.add(at);
            }
        }
        freewheel.add("midrollCuepoints", Json.arr(cuepoints));
        String format = entry.series == null ? entry.title() : Json.str(entry.series, "title");
        freewheel.add("customParams", Json.obj("_pbformat", slug(format),
                "_pbseason", entry.season == null ? "" : String.valueOf(Json.num(entry.season, "tvSeasonNumber", 0))));
        return Json.obj("_embedded", Json.obj("freewheel", freewheel));
    }

    /** The pause ad's picture and click target, from ad-info.json. */
    JsonObject pauseAd(Ctx ctx) {
        return Json.withBase(Json.objOf(adInfo, "pauseAd"), ctx.base).getAsJsonObject();
    }

    /** Custom dimensions: the program's own, over the shared ones of custom-dimensions.json. */
    JsonObject customDimensions(Entry entry) {
        JsonObject result = sharedDimensions.deepCopy();
        for (Map.Entry<String, JsonElement> own : customDimensionsBase(entry).entrySet()) {
            result.add(own.getKey(), own.getValue());
        }
        return result;
    }

    private JsonObject customDimensionsBase(Entry entry) {
        JsonObject series = entry.series;
        JsonObject category = null;
        for (JsonElement slug : Json.arrOf(series != null ? series : entry.data, "categories")) {
            category = category(slug.getAsString());
            break;
        }
        JsonObject channel = channel(Json.str(series != null ? series : entry.data, "channelId"));
        return Json.obj(
                "title", entry.title(),
                "format", series == null ? entry.title() : Json.str(series, "title"),
                "category", category == null ? "" : Json.str(category, "title"),
                "videoLength", String.valueOf(durationMs(entry) / 1000),
                "season", entry.season == null ? "" : String.valueOf(Json.num(entry.season, "tvSeasonNumber", 0)),
                "episode", "episode".equals(entry.type) ? String.valueOf(Json.num(entry.data, "episodeNumber", 0)) : "",
                "videoType", entry.type,
                "productionType", "own",
                "channel", channel == null ? "" : Json.str(channel, "title"),
                "publishDate", Json.str(entry.data, "broadcast") == null ? "" : Json.str(entry.data, "broadcast").substring(0, 10),
                "assetId", entry.guid);
    }

    // ---- rendering: blocks and pages --------------------------------------------------------

    static JsonObject block(String id, String name, String type, String title) {
        JsonObject block = new JsonObject();
        block.addProperty("id", id);
        block.addProperty("name", name);
        block.addProperty("type", type);
        if (title != null) {
            block.addProperty("title", title);
        }
        return block;
    }

    JsonArray renderPrograms(List<Entry> entries, Ctx ctx) {
        JsonArray array = new JsonArray();
        for (Entry entry : entries) {
            if (entry != null) {
                array.add(renderProgram(entry, ctx, false));
            }
        }
        return array;
    }

    List<Entry> entries(JsonArray guids) {
        List<Entry> result = new ArrayList<>();
        for (JsonElement guid : guids) {
            Entry entry = programs.get(guid.getAsString());
            if (entry == null) {
                throw new IllegalStateException("pages.json names an unknown program " + guid);
            }
            result.add(entry);
        }
        return result;
    }

    JsonArray renderChannels(Ctx ctx) {
        JsonArray array = new JsonArray();
        for (JsonObject channel : channels) {
            array.add(renderCategoryChannel(channel, ctx));
        }
        return array;
    }

    JsonArray renderCategories(Ctx ctx) {
        JsonArray array = new JsonArray();
        for (JsonObject category : categories) {
            array.add(renderCategoryChannel(category, ctx));
        }
        return array;
    }

    JsonObject renderTheme(JsonObject theme, Ctx ctx) {
        String id = Json.str(theme, "id");
        return Json.obj("id", id, "name", Json.str(theme, "name"), "title", Json.str(theme, "title"),
                "logoUrl", image(ctx, "theme-" + id + "-logo"),
                "promoImageUrl", image(ctx, "theme-" + id + "-promo"),
                "images", Json.obj("logo", Json.obj("url", image(ctx, "theme-" + id + "-logo")),
                        "poster", Json.obj("url", image(ctx, "theme-" + id + "-promo"))));
    }

    /** A block of pages.json, with its computed content filled in. */
    JsonObject renderLayoutBlock(JsonObject layout, int index, Ctx ctx) {
        String type = Json.str(layout, "type");
        String name = Json.str(layout, "name");
        String id = layout.has("id") ? Json.str(layout, "id") : (name != null ? name : type + "-" + index);
        JsonObject block = block(id, name, type, Json.str(layout, "title"));
        if (layout.has("isHidden")) {
            block.add("isHidden", layout.get("isHidden"));
        }
        JsonObject embedded = new JsonObject();
        if (layout.has("programs")) {
            embedded.add("programs", renderPrograms(entries(layout.getAsJsonArray("programs")), ctx));
        }
        if (layout.has("latestEpisodes")) {
            embedded.add("programs", renderPrograms(latestEpisodes((int) Json.num(layout, "latestEpisodes", 6)), ctx));
        }
        if (layout.has("allSeries")) {
            embedded.add("programs", renderPrograms(seriesList(), ctx));
            block.add("categoryData", Json.obj("categories", renderCategories(ctx), "channels", renderChannels(ctx)));
        }
        if (layout.has("channels")) {
            embedded.add("channels", renderChannels(ctx));
        }
        if (layout.has("categories")) {
            embedded.add("categories", renderCategories(ctx));
        }
        if (layout.has("theme")) {
            JsonObject theme = themes.get(Json.str(layout, "theme"));
            block.add("theme", renderTheme(theme, ctx));
            block.add("pageLinks", Json.obj("themePage", Json.link(ctx.withDevice(ctx.content("/page/theme/" + Json.str(theme, "id"))))));
            embedded.add("programs", renderPrograms(entries(theme.getAsJsonArray("series")), ctx));
        }
        if (layout.has("userContent")) {
            String kind = Json.str(layout, "userContent");
            block.addProperty("contentType", "userContent");
            block.add("userContent", Json.obj("title", Json.str(layout, "title")));
            block.add("_links", Json.obj(
                    "authenticated", Json.obj("url", ctx.withDevice(ctx.content("/users/{userId}/blocks/" + kind))),
                    "anonymous", Json.obj("url", ctx.withDevice(ctx.content("/blocks/" + kind + "/anonymous")))));
        } else {
            block.addProperty("contentType", "programs");
        }
        block.add("programWrapper", embedded);
        return block;
    }

    static JsonObject page(String type, List<JsonObject> blocks, JsonObject links) {
        JsonObject page = new JsonObject();
        page.addProperty("type", type);
        page.add("_embedded", Json.obj("quaneroBlocks", Json.arr(blocks)));
        if (links != null) {
            page.add("_links", links);
        }
        return page;
    }

    /** start, sport or all-programs, from pages.json; null when there is no such page. */
    JsonObject renderLayoutPage(String name, Ctx ctx) {
        JsonArray layout = pages.has(name) ? pages.getAsJsonArray(name) : null;
        if (layout == null) {
            return null;
        }
        List<JsonObject> blocks = new ArrayList<>();
        int index = 0;
        for (JsonElement element : layout) {
            blocks.add(renderLayoutBlock(element.getAsJsonObject(), index++, ctx));
        }
        return page(name, blocks, Json.obj("programLink", Json.link(ctx.withDevice(ctx.content("/page/" + name)))));
    }

    JsonObject renderThemePage(JsonObject theme, Ctx ctx) {
        String id = Json.str(theme, "id");
        List<JsonObject> blocks = new ArrayList<>();
        JsonObject header = block("theme-header", "theme-header", "theme-header", Json.str(theme, "title"));
        header.add("theme", renderTheme(theme, ctx));
        header.add("programWrapper", new JsonObject());
        blocks.add(header);
        JsonObject themeBlock = block("theme", "theme", "theme", Json.str(theme, "title"));
        themeBlock.add("theme", renderTheme(theme, ctx));
        themeBlock.add("programWrapper", Json.obj("programs", renderPrograms(entries(theme.getAsJsonArray("series")), ctx)));
        blocks.add(themeBlock);
        JsonObject popular = block("theme-popular-series", "theme-popular-series", "theme-popular-series", "Populära serier");
        popular.add("programWrapper", Json.obj("programs", renderPrograms(entries(theme.getAsJsonArray("series")), ctx)));
        blocks.add(popular);
        JsonObject latest = block("theme-latest-episodes", "theme-latest-episodes", "theme-latest-episodes", "Senaste avsnitten");
        latest.add("programWrapper", Json.obj("programs", renderPrograms(entries(theme.getAsJsonArray("latest")), ctx)));
        blocks.add(latest);
        return page("theme", blocks, Json.obj("programLink", Json.link(ctx.withDevice(ctx.content("/page/theme/" + id)))));
    }

    /** A category's or a channel's page: a header and its series. */
    JsonObject renderTagPage(String kind, JsonObject tag, Ctx ctx) {
        List<Entry> series = new ArrayList<>();
        for (Entry entry : seriesList()) {
            boolean match = "channel".equals(kind)
                    ? Json.str(tag, "id").equals(Json.str(entry.data, "channelId"))
                    : Json.arrOf(entry.data, "categories").contains(new com.google.gson.JsonPrimitive(Json.str(tag, "slug")));
            if (match) {
                series.add(entry);
            }
        }
        List<JsonObject> blocks = new ArrayList<>();
        JsonObject header = block(kind + "-header", kind + "-header", kind + "-header", Json.str(tag, "title"));
        header.addProperty("blockType", kind + "-header");
        header.add("channel", renderCategoryChannel(tag, ctx));
        header.add("programWrapper", new JsonObject());
        blocks.add(header);
        JsonObject list = block("series-by-" + kind, "series-by-" + kind, "series-by-" + kind, Json.str(tag, "title"));
        list.addProperty("blockType", "series-by-" + kind);
        list.add("programWrapper", Json.obj("programs", renderPrograms(series, ctx)));
        blocks.add(list);
        return page(kind, blocks, null);
    }

    /**
     * A series page for one season (the newest when seasonGuid is null): the header with all
     * seasons and the links to the other seasons, the enabled groups block (episodes and clips),
     * the theme and similar series.
     */
    JsonObject renderSeriesPage(Entry series, String seasonGuid, Ctx ctx) {
        JsonArray seasonList = Json.arrOf(series.data, "seasons");
        JsonObject season = null;
        for (JsonElement element : seasonList) {
            if (seasonGuid == null || seasonGuid.equals(Json.str(element.getAsJsonObject(), "guid"))) {
                season = element.getAsJsonObject();
            }
        }
        if (season == null) {
            return null;
        }
        List<JsonObject> blocks = new ArrayList<>();

        JsonArray seasonsJson = new JsonArray();
        for (JsonElement element : seasonList) {
            JsonObject s = element.getAsJsonObject();
            seasonsJson.add(Json.obj("guid", Json.num(s, "guid", 0), "title", Json.str(s, "title"),
                    "tvSeasonNumber", Json.num(s, "tvSeasonNumber", 0)));
        }
        JsonObject seriesHeader = Json.obj(
                "guid", series.guid,
                "channelId", Json.str(series.data, "channelId"),
                "seasonId", Json.num(season, "guid", 0),
                "title", series.title(),
                "slug", series.guid,
                "summary", Json.str(series.data, "synopsis"),
                "seasons", seasonsJson);
        if (Json.str(series.data, "contextualLabel") != null) {
            seriesHeader.addProperty("contextualLabel", Json.str(series.data, "contextualLabel"));
        }
        JsonObject theme = null;
        for (JsonElement themeId : Json.arrOf(series.data, "themes")) {
            theme = themes.get(themeId.getAsString());
            break;
        }
        JsonObject header = block("header", "header", "header", series.title());
        JsonObject pageLinks = Json.obj("link", Json.link(image(ctx, series.guid + "-landscape")));
        if (theme != null) {
            seriesHeader.add("theme", renderTheme(theme, ctx));
            pageLinks.add("themePage", Json.link(ctx.withDevice(ctx.content("/page/theme/" + Json.str(theme, "id")))));
        }
        header.add("pageLinks", pageLinks);
        header.add("seriesHeader", seriesHeader);
        header.add("programWrapper", Json.obj("program", renderProgram(series, ctx, false)));
        JsonObject headerLinks = Json.obj(
                "seasonLink", Json.link(ctx.withDevice(ctx.content("/page/series/" + series.guid + "/season/{seasonGuid}"))),
                "freewheel", Json.link(ctx.content("/ad-info/series/" + series.guid)),
                // the picture the TV series page shows behind its rows
                "nextLink", Json.link(image(ctx, series.guid + "-background")));
        header.add("_links", headerLinks);
        blocks.add(header);

        JsonObject episodes = block("group-episodes", "group-episodes", "group-episodes", Json.str(season, "title"));
        episodes.add("programWrapper", Json.obj("programs", renderPrograms(episodes(season), ctx)));
        episodes.addProperty("isEpisodes", true);
        JsonObject clips = block("group-clips", "group-clips", "group-clips", "Klipp");
        clips.add("programWrapper", Json.obj("programs", renderPrograms(clips(series.data), ctx)));
        clips.addProperty("isEpisodes", false);
        JsonObject groups = block("groups", "groups", "groups", null);
        groups.add("flag", Json.obj("isEnabled", true));
        // only groups that hold programs: the series page shows each group's first program
        List<JsonObject> filled = new ArrayList<>();
        for (JsonObject group : java.util.Arrays.asList(episodes, clips)) {
            if (group.getAsJsonObject("programWrapper").getAsJsonArray("programs").size() > 0) {
                filled.add(group);
            }
        }
        groups.add("programWrapper", Json.obj("blocks", Json.arr(filled)));
        blocks.add(groups);

        if (theme != null) {
            JsonObject themeBlock = block("theme", "theme", "theme", Json.str(theme, "title"));
            themeBlock.add("theme", renderTheme(theme, ctx));
            themeBlock.add("programWrapper", Json.obj("programs", renderPrograms(entries(theme.getAsJsonArray("series")), ctx)));
            themeBlock.addProperty("isEpisodes", false);
            blocks.add(themeBlock);
        }

        List<Entry> all = seriesList();
        List<Entry> similar = new ArrayList<>();
        for (Entry other : all) {
            if (other != series) {
                for (JsonElement category : Json.arrOf(series.data, "categories")) {
                    if (Json.arrOf(other.data, "categories").contains(category) && !similar.contains(other)) {
                        similar.add(other);
                    }
                }
            }
        }
        if (similar.isEmpty()) {
            for (Entry other : all) {
                if (other != series) {
                    similar.add(other);
                }
            }
        }
        JsonObject similarBlock = block("similar", "similar", "similar", "Liknande serier");
        similarBlock.add("programWrapper", Json.obj("programs", renderPrograms(similar, ctx)));
        similarBlock.addProperty("isEpisodes", false);
        blocks.add(similarBlock);

        return page("series", blocks, Json.obj("programLink", Json.link(ctx.withDevice(ctx.content("/page/series/" + series.guid)))));
    }

    /** The player page: the "player" block with the full program, and the related clips. */
    JsonObject renderPlayerPage(Entry entry, Ctx ctx) {
        List<JsonObject> blocks = new ArrayList<>();
        JsonObject player = block("player", "player", "player", entry.title());
        player.add("programWrapper", Json.obj("program", renderProgram(entry, ctx, true)));
        blocks.add(player);
        List<Entry> related = entry.series == null ? new ArrayList<>() : clips(entry.series);
        related.removeIf(clip -> clip.guid.equals(entry.guid));
        JsonObject clips = block("relatedClips", "relatedClips", "relatedClips", "Klipp");
        clips.add("programWrapper", Json.obj("programs", renderPrograms(related, ctx)));
        blocks.add(clips);
        return page("player", blocks, Json.obj("programLink", Json.link(ctx.withDevice(ctx.content("/page/player/" + entry.guid)))));
    }
}
