/*
 * Holds the ad-server settings and mid-roll break positions for one piece of content. An instance
 * comes from one of three places: a ContentAdInfo DTO through the copy constructor, Gson field
 * mapping, or a Parcel. getMidrollList turns raw second offsets into Midroll objects on demand,
 * and the list it returns holds the seen state. writeToParcel and the Parcel constructor must read
 * and write the same fields in the same order.
 */
package com.quanero.android.videoplayer.ad.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.quanero.android.common.data.rest.dto.ContentAdInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Holds used information for a FW ad response
 */
public class Freewheel implements Parcelable {

    @SerializedName("assetId")
    private String assetId;
    @SerializedName("serverUrl")
    private String serverUrl;
    @SerializedName("networkId")
    private String networkId;
    @SerializedName("siteSectionId")
    private String siteSectionId;
    @SerializedName("profileId")
    private String profileId;
    @SerializedName("castProfile")
    private String castProfile;
    @SerializedName("showPreroll")
    private boolean showPreroll;
    @SerializedName("showPostroll")
    private boolean showPostroll;
    @SerializedName("cuepoints")
    private Cuepoints cuepoints;
    /**
     * Raw break offsets in seconds. getMidrollList uses them only when cuepoints is absent, and
     * they are never parceled.
     */
    @SerializedName("midrollCuepoints")
    private ArrayList<Integer> midrollCuepoints;

    private Map<String, String> customParams;

    /**
     * Copies the DTO fields and builds cuepoints right away from its offsets, so midrollCuepoints
     * stays null and castProfile is never set here. For offsets [300, 900] this gives two Midroll
     * objects with seen false. The DTO's getMidrollCuepoints must not return null, because the
     * for-each loop iterates it directly.
     */
    public Freewheel(ContentAdInfo.Embedded.Freewheel freewheel) {
        assetId = freewheel.getAssetId();
        serverUrl = freewheel.getServerUrl();
        networkId = freewheel.getNetworkId();
        siteSectionId = freewheel.getSiteSectionId();
        profileId = freewheel.getProfileId();
        showPreroll = freewheel.isShowPreroll();
        showPostroll = freewheel.isShowPostroll();
        customParams = freewheel.getCustomParams();
        ArrayList<Midroll> midrollList = new ArrayList<>();
        for(int value : freewheel.getMidrollCuepoints()) {
            midrollList.add(new Midroll(value));
        }
        cuepoints = new Cuepoints(midrollList);
    }

    public String getAssetId() {
        return assetId;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    public String getNetworkId() {
        return networkId;
    }

    public String getSiteSectionId() {
        return siteSectionId;
    }

    public String getProfileId() {
        return profileId;
    }

    /**
     * Builds cuepoints lazily from midrollCuepoints, for example when Gson supplied only that key,
     * and stores the result. Later calls therefore return the same list, and seen flags set on its
     * items persist. At least one of the two fields must be set, or the final line throws
     * NullPointerException.
     */
    public ArrayList<Midroll> getMidrollList() {

        if (cuepoints == null && midrollCuepoints != null) {
            ArrayList<Midroll> midrollList = new ArrayList<>();

            for (int value : midrollCuepoints) {
                midrollList.add(new Midroll(value));

            }
            cuepoints = new Cuepoints(midrollList);
        }
        return cuepoints.getMidrolls();
    }

    public Map<String, String> getCustomParams() {
        return customParams;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The field order here is the wire format, and the Parcel constructor reads it back in
        // exactly this order.
        dest.writeString(this.assetId);
        dest.writeString(this.serverUrl);
        dest.writeString(this.networkId);
        dest.writeString(this.siteSectionId);
        dest.writeString(this.profileId);
        dest.writeString(this.castProfile);
        dest.writeByte((byte) (this.showPreroll ? 1 : 0));
        dest.writeByte((byte) (this.showPostroll ? 1 : 0));
        if (this.cuepoints == null && this.midrollCuepoints != null) {
            getMidrollList();
        }
        dest.writeParcelable(this.cuepoints, flags);
        // customParams must be non-null. It is written as a count followed by key/value string
        // pairs, so a map of 2 entries writes 2, k1, v1, k2, v2.
        dest.writeInt(this.customParams.size());
        for (Map.Entry<String, String> entry : this.customParams.entrySet()) {
            dest.writeString(entry.getKey());
            dest.writeString(entry.getValue());
        }
    }

    protected Freewheel(Parcel in) {
        this.assetId = in.readString();
        this.serverUrl = in.readString();
        this.networkId = in.readString();
        this.siteSectionId = in.readString();
        this.profileId = in.readString();
        this.castProfile = in.readString();
        this.showPreroll = in.readByte() != 0;
        this.showPostroll = in.readByte() != 0;
        // Uses Cuepoints' own class loader so that the nested Parcelable can be resolved when it
        // is read back.
        this.cuepoints = in.readParcelable(Cuepoints.class.getClassLoader());
        int customParamsSize = in.readInt();
        // Always creates a new HashMap, even for a count of 0, so a parceled instance never has
        // null customParams.
        this.customParams = new HashMap<>(customParamsSize);
        for (int i = 0; i < customParamsSize; i++) {
            String key = in.readString();
            String value = in.readString();
            this.customParams.put(key, value);
        }
    }

    @Override
    public String toString() {
        // Lists only the network, site section and profile ids.
        return "Freewheel{\n\t" +
                        "mNetworkId=" + networkId +
                        ",\n\t" + "mSiteSectionId='" + siteSectionId +
                        ",\n\t" + "mProfile=" + profileId +
                        ",\n" + "}";
    }

    public static final Parcelable.Creator<Freewheel> CREATOR = new Parcelable.Creator<Freewheel>() {
        @Override
        public Freewheel createFromParcel(Parcel source) {
            return new Freewheel(source);
        }

        @Override
        public Freewheel[] newArray(int size) {
            return new Freewheel[size];
        }
    };
}
