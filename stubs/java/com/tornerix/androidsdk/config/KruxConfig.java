// Stand-in for the Krux SDK's KruxConfig (com.tornerix.androidsdk, the renamed Krux DMP SDK): the publisher and
// site an install reports for, and the Krux endpoints its events, error reports and logs go to. The endpoints are
// full URLs on Krux's domain; the stand-in's HttpSender keeps the requests and contacts none of them.
package com.tornerix.androidsdk.config;

public class KruxConfig {
    public String pubId;
    public String siteName;
    public String eventHost = "https://beacon.krxd.net/pixel.gif";
    public String errorHost = "https://beacon.krxd.net/error.gif";
    public String logHost = "https://beacon.krxd.net/jslog.gif";
}
