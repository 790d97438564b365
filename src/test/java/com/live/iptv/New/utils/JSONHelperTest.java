/*
 * Tests that JSONHelper's parsers group channels and replace the whole playlist, and that each
 * malformed input throws.
 */
package com.live.iptv.New.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.live.iptv.New.Appdata;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class JSONHelperTest {
    @Test
    public void groupsM3uChannelsAndReplacesThePlaylist() throws JSONException {
        // A JSON playlist goes in first so that the m3u parse must replace it: "Old" is absent
        // from the keys afterwards.
        JSONHelper.parseFileData("[{\"category\": \"Old\", \"title\": \"Gone\", \"url\": \"http://a.example/0\"}]");
        // The input mixes CRLF and LF line endings, has a comma inside a quoted attribute, an
        // #EXTVLCOPT line and a blank line between #EXTINF and URL, and one entry with no
        // group-title and one with an empty one.
        JSONHelper.parseCustomFile("#EXTM3U\r\n"
                + "#EXTINF:-1 tvg-name=\"Kids, Family\" group-title=\"Kids\",Cartoons, All Day\r\n"
                + "#EXTVLCOPT:http-user-agent=Player\r\n"
                + "http://a.example/1\r\n"
                + "#EXTINF:-1,No Group\n\n"
                + "http://a.example/2\n"
                + "#EXTINF:-1 group-title=\"\",Empty Group\n"
                + "http://a.example/3\n");

        assertEquals(Arrays.asList("Kids", JSONHelper.DEFAULT_CATEGORY), new ArrayList<>(Appdata.fileData.keySet()));
        assertEquals("Cartoons, All Day", Appdata.fileData.get("Kids").get(0).channelTitle);
        assertEquals("http://a.example/1", Appdata.fileData.get("Kids").get(0).channelUrl);
        // Both ungrouped entries land in DEFAULT_CATEGORY in file order, so "Empty Group" is the
        // second.
        assertEquals("Empty Group", Appdata.fileData.get(JSONHelper.DEFAULT_CATEGORY).get(1).channelTitle);
    }

    @Test
    public void malformedInputThrows() {
        assertThrows(IllegalArgumentException.class, () -> JSONHelper.parseCustomFile("<html>Not found</html>"));
        // An #EXTINF with no comma outside quotes has no title.
        assertThrows(IllegalArgumentException.class, () -> JSONHelper.parseCustomFile("#EXTM3U\n#EXTINF:-1 No title\nhttp://a.example/1"));
        assertThrows(JSONException.class, () -> JSONHelper.parseFileData("{\"error\": \"no such user\"}"));
        assertThrows(JSONException.class, () -> JSONHelper.checkStatus("{}"));
        assertThrows(JSONException.class, () -> JSONHelper.buildAdsData("{\"admobLocation1\": true}"));
    }
}
