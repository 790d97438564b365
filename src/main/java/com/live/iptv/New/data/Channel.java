/*
 * Holds one channel's display title and the URL passed to the player.
 */
package com.live.iptv.New.data;

public class Channel {
    public String channelTitle = "";
    public String channelUrl = "";

    public Channel() {

    }


}
