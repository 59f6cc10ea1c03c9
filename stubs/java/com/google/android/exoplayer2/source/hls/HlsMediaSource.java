/*
 * Stand-in for ExoPlayer's HlsMediaSource (2.9-era API). No media is decoded: the source reads the HLS
 * playlist at its URI through the app's data source factory (off the player's thread) and reports what it
 * declares. A master playlist gives one video track group of its variants, a group per audio and per
 * subtitle rendition (a group of muxed audio when it names no audio renditions), and the first variant's
 * media playlist gives the duration (the sum of its #EXTINF durations; C.TIME_UNSET when it lists no
 * segments) and whether it is live (no #EXT-X-ENDLIST). A playlist that cannot be loaded or read is a
 * source error.
 */
package com.google.android.exoplayer2.source.hls;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.upstream.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads the master playlist and the first variant's media playlist on a daemon thread, builds
 * track groups from their declarations, and posts the results to the player's handler, dropping
 * them once released; refreshSource re-reads only that media playlist, so duration and liveness
 * follow the first variant.
 */
public final class HlsMediaSource implements MediaSource {

    /** Makes HLS media sources that load their playlists through one data source factory. */
    public static final class Factory {

        private final DataSource.Factory dataSourceFactory;

        public Factory(DataSource.Factory dataSourceFactory) {
            this.dataSourceFactory = dataSourceFactory;
        }

        /**
         * Whether the formats may come from the master playlist's declarations alone. This stand-in loads
         * no media chunks, so its formats always come from the playlists whatever is set.
         */
        public Factory setAllowChunklessPreparation(boolean allowChunklessPreparation) {
            return this;
        }

        public HlsMediaSource createMediaSource(Uri playlistUri) {
            return new HlsMediaSource(playlistUri, dataSourceFactory);
        }
    }

    private final Uri playlistUri;
    private final DataSource.Factory dataSourceFactory;

    private ExecutorService loader;
    private Handler handler;
    private SourceInfoRefreshListener listener;
    private volatile boolean released;

    private String mediaPlaylistUrl;
    private TrackGroupArray trackGroups = TrackGroupArray.EMPTY;
    private long durationMs = C.TIME_UNSET;
    private boolean dynamic;
    private long targetDurationMs = C.TIME_UNSET;

    private HlsMediaSource(Uri playlistUri, DataSource.Factory dataSourceFactory) {
        this.playlistUri = playlistUri;
        this.dataSourceFactory = dataSourceFactory;
    }

    @Override
    public void prepareSource(Handler handler, SourceInfoRefreshListener listener) {
        this.handler = handler;
        this.listener = listener;
        this.released = false;
        this.loader = Executors.newSingleThreadExecutor(runnable -> {
            Thread thread = new Thread(runnable, "ExoPlayer:HlsLoader");
            thread.setDaemon(true);
            return thread;
        });
        loader.execute(this::loadMasterAndMediaPlaylists);
    }

    @Override
    public void refreshSource() {
        // After preparation a playlist is read again only when the player calls this, whereas the
        // library's HLS source reloads live media playlists on its own.
        if (loader != null && !released && mediaPlaylistUrl != null) {
            final String url = mediaPlaylistUrl;
            loader.execute(() -> {
                try {
                    HlsPlaylistParser.Playlist media = HlsPlaylistParser.parse(load(url), url);
                    post(() -> applyMediaPlaylist(media));
                } catch (IOException e) {
                    post(() -> listener.onSourceError(this, e));
                }
            });
        }
    }

    @Override
    public void releaseSource() {
        released = true;
        if (loader != null) {
            loader.shutdownNow();
        }
    }

    @Override
    public TrackGroupArray getTrackGroups() {
        return trackGroups;
    }

    @Override
    public long getDurationMs() {
        return durationMs;
    }

    @Override
    public boolean isDynamic() {
        return dynamic;
    }

    @Override
    public long getTargetDurationMs() {
        return targetDurationMs;
    }

    private void loadMasterAndMediaPlaylists() {
        try {
            String url = playlistUri.toString();
            HlsPlaylistParser.Playlist playlist = HlsPlaylistParser.parse(load(url), url);
            HlsPlaylistParser.Playlist media = playlist;
            String mediaUrl = url;
            if (playlist.isMaster()) {
                mediaUrl = playlist.variants.get(0).url;
                media = HlsPlaylistParser.parse(load(mediaUrl), mediaUrl);
            }
            final TrackGroupArray groups = buildTrackGroups(playlist);
            final HlsPlaylistParser.Playlist loadedMedia = media;
            final String loadedMediaUrl = mediaUrl;
            post(() -> {
                trackGroups = groups;
                mediaPlaylistUrl = loadedMediaUrl;
                applyMediaPlaylist(loadedMedia);
            });
        } catch (IOException e) {
            post(() -> listener.onSourceError(this, e));
        }
    }

    private void applyMediaPlaylist(HlsPlaylistParser.Playlist media) {
        durationMs = media.segmentCount > 0 ? Math.round(media.durationSeconds * 1000) : C.TIME_UNSET;
        dynamic = !media.hasEnded;
        targetDurationMs = media.targetDurationSeconds > 0
                ? Math.round(media.targetDurationSeconds * 1000) : C.TIME_UNSET;
        listener.onSourceInfoRefreshed(this);
    }

    private void post(Runnable action) {
        if (!released) {
            handler.post(() -> {
                if (!released) {
                    action.run();
                }
            });
        }
    }

    private String load(String url) throws IOException {
        DataSource dataSource = dataSourceFactory.createDataSource();
        try {
            dataSource.open(Uri.parse(url));
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            while ((read = dataSource.read(buffer, 0, buffer.length)) != -1) {
                out.write(buffer, 0, read);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            dataSource.close();
        }
    }

    private static TrackGroupArray buildTrackGroups(HlsPlaylistParser.Playlist playlist) {
        List<TrackGroup> groups = new ArrayList<>();
        List<Format> videoFormats = new ArrayList<>();
        boolean muxedAudio = false;
        if (playlist.isMaster()) {
            for (int i = 0; i < playlist.variants.size(); i++) {
                Map<String, String> attributes = playlist.variants.get(i).attributes;
                String codecs = attributes.get("CODECS");
                String resolution = attributes.get("RESOLUTION");
                String videoMime = videoMimeType(codecs);
                if (videoMime == null && resolution == null && codecs != null) {
                    muxedAudio = true; // an audio-only variant
                    continue;
                }
                int width = Format.NO_VALUE;
                int height = Format.NO_VALUE;
                if (resolution != null && resolution.contains("x")) {
                    String[] size = resolution.split("x");
                    width = parseInt(size[0]);
                    height = parseInt(size[1]);
                }
                // An unrecognised video codec gets a fixed placeholder MIME type here, where the
                // library derives sample types from the CODECS attribute.
                videoFormats.add(new Format(Integer.toString(i), videoMime != null ? videoMime : "video/x-unknown",
                        parseInt(attributes.get("BANDWIDTH")), width, height, null, 0));
                muxedAudio |= codecs == null || hasAudioCodec(codecs);
            }
        } else {
            videoFormats.add(new Format("0", "video/x-unknown", Format.NO_VALUE, Format.NO_VALUE,
                    Format.NO_VALUE, null, 0));
            muxedAudio = true;
        }
        if (!videoFormats.isEmpty()) {
            groups.add(new TrackGroup(videoFormats.toArray(new Format[0])));
        }
        boolean audioRenditions = false;
        for (Map<String, String> rendition : playlist.renditions) {
            String type = rendition.get("TYPE");
            if ("AUDIO".equals(type)) {
                audioRenditions = true;
                // Every audio rendition gets AAC's MIME type whatever its codec, where the library
                // takes it from the variants' CODECS attribute.
                groups.add(new TrackGroup(renditionFormat(rendition, "audio/mp4a-latm")));
            } else if ("SUBTITLES".equals(type)) {
                groups.add(new TrackGroup(renditionFormat(rendition, "text/vtt")));
            }
        }
        if (!audioRenditions && muxedAudio) {
            groups.add(new TrackGroup(new Format("audio", "audio/mp4a-latm", Format.NO_VALUE, Format.NO_VALUE,
                    Format.NO_VALUE, null, C.SELECTION_FLAG_DEFAULT)));
        }
        return new TrackGroupArray(groups.toArray(new TrackGroup[0]));
    }

    private static Format renditionFormat(Map<String, String> rendition, String mimeType) {
        int flags = 0;
        if ("YES".equals(rendition.get("DEFAULT"))) {
            flags |= C.SELECTION_FLAG_DEFAULT;
        }
        if ("YES".equals(rendition.get("FORCED"))) {
            flags |= C.SELECTION_FLAG_FORCED;
        }
        if ("YES".equals(rendition.get("AUTOSELECT"))) {
            flags |= C.SELECTION_FLAG_AUTOSELECT;
        }
        return new Format(rendition.get("NAME"), mimeType, Format.NO_VALUE, Format.NO_VALUE, Format.NO_VALUE,
                rendition.get("LANGUAGE"), flags);
    }

    private static String videoMimeType(String codecs) {
        if (codecs == null) {
            return null;
        }
        String lower = codecs.toLowerCase(Locale.ROOT);
        if (lower.contains("avc1") || lower.contains("avc3")) {
            return "video/avc";
        }
        if (lower.contains("hvc1") || lower.contains("hev1")) {
            return "video/hevc";
        }
        return null;
    }

    private static boolean hasAudioCodec(String codecs) {
        String lower = codecs.toLowerCase(Locale.ROOT);
        return lower.contains("mp4a") || lower.contains("ac-3") || lower.contains("ec-3");
    }

    private static int parseInt(String value) {
        try {
            return value != null ? Integer.parseInt(value.trim()) : Format.NO_VALUE;
        } catch (NumberFormatException e) {
            return Format.NO_VALUE;
        }
    }
}
