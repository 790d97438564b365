/*
 * Robolectric tests of browsing the playlist: the category list, the channels of one category, and
 * playing a tapped channel, with ad flags and the network state changed along the way. Each test
 * starts from sample.m3u parsed into Appdata.fileData, which gives the categories News and Sports.
 */
package com.live.iptv.New.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.live.iptv.New.Appdata;
import com.live.iptv.New.R;
import com.live.iptv.New.utils.JSONHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
public class BrowseTest {
    @Before
    public void readPlaylist() throws Exception {
        // The path is relative to the working directory, so the tests must run from the directory
        // that holds stubs; the flags are static, so they are reset here before each test.
        JSONHelper.parseCustomFile(new String(Files.readAllBytes(Paths.get("stubs/backend/data/sample.m3u")), "UTF-8"));
        Appdata.admobLocation3 = Appdata.admobLocation4 = Appdata.admobLocation8 = false;
    }

    private ActivityController<ChannelActivity> news() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChannelActivity.class).putExtra("category", "News");
        // setup() takes the activity through create, start and resume, so its list is filled
        // before the test reads it.
        return Robolectric.buildActivity(ChannelActivity.class, intent).setup();
    }

    private static Intent tapRow(android.app.Activity activity, int position) {
        // The click's work may be posted to the main looper, so the looper is idled before the
        // started intent is taken; getNextStartedActivity removes that intent and gives null when
        // nothing was started.
        shadowOf((ListView) activity.findViewById(R.id.listview)).performItemClick(position);
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void listsCategories() {
        CategoriesActivity activity = Robolectric.buildActivity(CategoriesActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.listview);
        assertEquals(2, list.getCount());
        assertEquals("News", list.getItemAtPosition(0));

        Intent channels = tapRow(activity, 1);
        assertEquals(ChannelActivity.class.getName(), channels.getComponent().getClassName());
        assertEquals("Sports", channels.getStringExtra("category"));
    }

    @Test
    public void listsChannelsOfTheCategory() {
        ListView list = news().get().findViewById(R.id.listview);
        assertEquals(2, list.getCount());
        // Asking the adapter for row 1's view checks the title it renders, not just the item
        // behind it.
        assertEquals("World News", ((TextView) list.getAdapter().getView(1, null, list)).getText().toString());
    }

    @Test
    public void playsTheTappedChannel() {
        ActivityController<ChannelActivity> controller = news();
        Intent player = tapRow(controller.get(), 1);
        assertEquals("http://streams.example/news/world.m3u8", player.getStringExtra("url"));
        Explayer explayer = Robolectric.buildActivity(Explayer.class, player).setup().get();
        VideoView video = (VideoView) ((ViewGroup) explayer.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("http://streams.example/news/world.m3u8", shadowOf(video).getVideoURIString());

        Appdata.admobLocation8 = true;
        // With admobLocation8 on, pausing and resuming the channel screen must leave
        // backwordAdAfterPlayer false.
        controller.pause().resume();
        assertFalse(Appdata.backwordAdAfterPlayer);

        Appdata.admobLocation4 = true;
        // The ad stub never has an ad, so turning admobLocation4 on still leads to the player,
        // here for row 0.
        assertEquals("http://streams.example/news/24.m3u8", tapRow(controller.get(), 0).getStringExtra("url"));

        shadowOf((ConnectivityManager) controller.get().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // Without an active network the tap starts nothing and only shows the not-connected toast.
        assertNull(tapRow(controller.get(), 0));
        assertEquals(controller.get().getString(R.string.not_connected), ShadowToast.getTextOfLatestToast());
    }
}
