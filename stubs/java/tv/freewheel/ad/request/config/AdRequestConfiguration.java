/*
 * Stand-in for the FreeWheel ad SDK's AdRequestConfiguration: everything one ad request says (ad server,
 * profile, site section, video asset, targeting keys and the slots asked for).
 */
package tv.freewheel.ad.request.config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import tv.freewheel.ad.request.config.utils.Size;

/**
 * Keeps each part of the request for the context to read back; the player size passed to the
 * constructor is not stored or exposed.
 */
public class AdRequestConfiguration {

    private final String serverUrl;
    private final String profile;
    private SiteSectionConfiguration siteSectionConfiguration;
    private VideoAssetConfiguration videoAssetConfiguration;
    private final List<KeyValueConfiguration> keyValueConfigurations = new ArrayList<>();
    private final List<SlotConfiguration> slotConfigurations = new ArrayList<>();

    public AdRequestConfiguration(String serverUrl, String profile, Size playerSize) {
        this.serverUrl = serverUrl;
        this.profile = profile;
    }

    public void setSiteSectionConfiguration(SiteSectionConfiguration siteSectionConfiguration) {
        this.siteSectionConfiguration = siteSectionConfiguration;
    }

    public void setVideoAssetConfiguration(VideoAssetConfiguration videoAssetConfiguration) {
        this.videoAssetConfiguration = videoAssetConfiguration;
    }

    public void addKeyValueConfiguration(KeyValueConfiguration keyValueConfiguration) {
        keyValueConfigurations.add(keyValueConfiguration);
    }

    public void addSlotConfiguration(SlotConfiguration slotConfiguration) {
        slotConfigurations.add(slotConfiguration);
    }

    public String getServerUrl() {
        return serverUrl;
    }

    public String getProfile() {
        return profile;
    }

    public SiteSectionConfiguration getSiteSectionConfiguration() {
        return siteSectionConfiguration;
    }

    public VideoAssetConfiguration getVideoAssetConfiguration() {
        return videoAssetConfiguration;
    }

    public List<KeyValueConfiguration> getKeyValueConfigurations() {
        return Collections.unmodifiableList(keyValueConfigurations);
    }

    public List<SlotConfiguration> getSlotConfigurations() {
        return Collections.unmodifiableList(slotConfigurations);
    }
}
