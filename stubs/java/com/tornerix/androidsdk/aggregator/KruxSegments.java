// Stand-in for the Krux SDK's segments callback (com.tornerix.androidsdk, the renamed Krux DMP SDK): gets the
// user's audience segments, comma-separated.
package com.tornerix.androidsdk.aggregator;

public interface KruxSegments {
    void getSegments(String segments);
}
