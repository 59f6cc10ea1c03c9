/*
 * Part of the stand-in for ExoPlayer's HLS module (2.9-era API): reads the lines of an HLS playlist
 * (RFC 8216). A master playlist gives its variants (#EXT-X-STREAM-INF) and renditions (#EXT-X-MEDIA);
 * a media playlist gives its segment durations (#EXTINF), target duration and whether it has ended
 * (#EXT-X-ENDLIST, or PLAYLIST-TYPE VOD).
 */
package com.google.android.exoplayer2.source.hls;

import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class HlsPlaylistParser {

    private static final Pattern ATTRIBUTE = Pattern.compile("([A-Z0-9-]+)=(\"[^\"]*\"|[^,]*)");

    /** A variant stream of a master playlist. */
    static final class Variant {
        final String url;
        final Map<String, String> attributes;

        Variant(String url, Map<String, String> attributes) {
            this.url = url;
            this.attributes = attributes;
        }
    }

    /** What one playlist declares; a master playlist fills variants and renditions, a media playlist the rest. */
    static final class Playlist {
        final List<Variant> variants = new ArrayList<>();
        final List<Map<String, String>> renditions = new ArrayList<>();
        int segmentCount;
        double durationSeconds;
        double targetDurationSeconds = -1;
        boolean hasEnded;

        boolean isMaster() {
            return !variants.isEmpty();
        }
    }

    private HlsPlaylistParser() {
    }

    static Playlist parse(String text, String baseUrl) throws IOException {
        String[] lines = text.split("\r?\n");
        int first = 0;
        while (first < lines.length && lines[first].trim().isEmpty()) {
            first++;
        }
        // The error is a plain IOException here, whereas ExoPlayer reports a missing #EXTM3U
        // header with a subclass of ParserException.
        if (first == lines.length || !lines[first].trim().startsWith("#EXTM3U")) {
            throw new IOException("Input does not start with the #EXTM3U header.");
        }
        Playlist playlist = new Playlist();
        Map<String, String> pendingVariant = null;
        for (int i = first + 1; i < lines.length; i++) {
            String line = lines[i].trim();
            if (line.isEmpty()) {
                continue;
            }
            if (line.startsWith("#EXT-X-STREAM-INF:")) {
                pendingVariant = attributes(line.substring("#EXT-X-STREAM-INF:".length()));
            } else if (line.startsWith("#EXT-X-MEDIA:")) {
                playlist.renditions.add(attributes(line.substring("#EXT-X-MEDIA:".length())));
            } else if (line.startsWith("#EXTINF:")) {
                String value = line.substring("#EXTINF:".length());
                int comma = value.indexOf(',');
                playlist.durationSeconds += parseSeconds(comma >= 0 ? value.substring(0, comma) : value);
                playlist.segmentCount++;
            } else if (line.startsWith("#EXT-X-TARGETDURATION:")) {
                // This stub keeps the target duration as a number of seconds that may have a
                // fraction, while ExoPlayer reads it as a whole number and stores microseconds.
                playlist.targetDurationSeconds = parseSeconds(line.substring("#EXT-X-TARGETDURATION:".length()));
            } else if (line.startsWith("#EXT-X-ENDLIST")) {
                playlist.hasEnded = true;
            } else if (line.startsWith("#EXT-X-PLAYLIST-TYPE:")) {
                // This stub counts a VOD playlist as ended; ExoPlayer keeps the playlist type
                // separate and sets its end flag only from #EXT-X-ENDLIST.
                if ("VOD".equals(line.substring("#EXT-X-PLAYLIST-TYPE:".length()).trim())) {
                    playlist.hasEnded = true;
                }
            } else if (!line.startsWith("#") && pendingVariant != null) {
                playlist.variants.add(new Variant(resolve(baseUrl, line), pendingVariant));
                pendingVariant = null;
            }
        }
        return playlist;
    }

    static String resolve(String baseUrl, String reference) throws IOException {
        try {
            return URI.create(baseUrl).resolve(reference.replace(" ", "%20")).toString();
        } catch (IllegalArgumentException e) {
            throw new IOException("Invalid URI in playlist: " + reference, e);
        }
    }

    private static double parseSeconds(String value) throws IOException {
        try {
            return Double.parseDouble(value.trim());
        } catch (NumberFormatException e) {
            throw new IOException("Invalid duration in playlist: " + value, e);
        }
    }

    private static Map<String, String> attributes(String list) {
        Map<String, String> attributes = new HashMap<>();
        Matcher matcher = ATTRIBUTE.matcher(list);
        while (matcher.find()) {
            String value = matcher.group(2);
            if (value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"")) {
                value = value.substring(1, value.length() - 1);
            }
            attributes.put(matcher.group(1), value);
        }
        return attributes;
    }
}
