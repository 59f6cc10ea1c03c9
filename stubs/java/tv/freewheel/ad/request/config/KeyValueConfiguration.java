/*
 * Stand-in for the FreeWheel ad SDK's KeyValueConfiguration: a targeting key and its value (may be null).
 */
package tv.freewheel.ad.request.config;

public class KeyValueConfiguration {

    private final String key;
    private final String value;

    public KeyValueConfiguration(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
