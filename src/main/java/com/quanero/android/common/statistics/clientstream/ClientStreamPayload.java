/*
 * The body that opens a client-stream session: who plays (player source, session id, the device's
 * unique id, the user or anonymous) and what (the stream URL and either the program's
 * client-stream tracking data or a video's id and the page type it was started from).
 */
package com.quanero.android.common.statistics.clientstream;

import com.google.gson.annotations.SerializedName;
import com.quanero.android.common.statistics.ga.ClientStream;
import com.quanero.android.videoplayer.video.VideoInfo;

/**
 * Both public constructors pass through the private one, and each decides where mediaGuid comes
 * from. The video constructor sets pageType and leaves clientStream null. The tracking constructor
 * sets clientStream and leaves pageType null. So at most one of pageType and clientStream is
 * non-null in any payload.
 */
public class ClientStreamPayload {

    @SerializedName("playerSource")
    private final String playerSource;
    @SerializedName("sessionId")
    private final String sessionId;
    @SerializedName("uniqueId")
    private final String uniqueId;
    @SerializedName("userId")
    private final String userId;
    @SerializedName("isAnonymous")
    private final boolean isAnonymous;
    @SerializedName("streamUrl")
    private final String streamUrl;
    @SerializedName("pageType")
    private final String pageType;
    @SerializedName("mediaGuid")
    private final String mediaGuid;
    @SerializedName("clientStream")
    private final ClientStream clientStream;

    public ClientStreamPayload(String playerSource, String sessionId, String uniqueId, String userId,
                               boolean isAnonymous, VideoInfo videoInfo, String pageType, String streamUrl) {
        // The call reorders the arguments, so streamUrl comes before pageType. mediaGuid is the
        // video's id, and a null videoInfo gives a null mediaGuid instead of an exception.
        this(playerSource, sessionId, uniqueId, userId, isAnonymous, streamUrl, pageType,
                videoInfo != null ? videoInfo.getId() : null, null);
    }

    public ClientStreamPayload(String playerSource, String sessionId, String uniqueId, String userId,
                               boolean isAnonymous, String streamUrl, ClientStream clientStream) {
        // mediaGuid is read through clientStream.getData(). Only clientStream itself is
        // null-checked, and a null clientStream gives a null mediaGuid.
        this(playerSource, sessionId, uniqueId, userId, isAnonymous, streamUrl, null,
                clientStream != null ? clientStream.getData().getMediaGuid() : null, clientStream);
    }

    /**
     * Stores the values exactly as given, with no checks or defaults.
     */
    private ClientStreamPayload(String playerSource, String sessionId, String uniqueId, String userId,
                                boolean isAnonymous, String streamUrl, String pageType, String mediaGuid,
                                ClientStream clientStream) {
        this.playerSource = playerSource;
        this.sessionId = sessionId;
        this.uniqueId = uniqueId;
        this.userId = userId;
        this.isAnonymous = isAnonymous;
        this.streamUrl = streamUrl;
        this.pageType = pageType;
        this.mediaGuid = mediaGuid;
        this.clientStream = clientStream;
    }

    /**
     * getSessionId is the class's only getter. The other fields are reachable only through their
     * serialized names.
     */
    public String getSessionId() {
        return sessionId;
    }
}
