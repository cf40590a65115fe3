/*
 * Exercises SearchPresenter.searchBeats against a stub view that records every showLoading call in
 * order. Both tests register the application with AppContext and mark a Wi-Fi network as connected
 * through Robolectric's connectivity shadow before searching. The first test drops the network
 * from inside showLoading(true) and waits for loading to be shown and hidden. It then checks that
 * a second search still starts. The second test fires two searches back to back and expects each
 * to show loading.
 */
package com.zaltatro.fanxing.shortvideo.search.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.zaltatro.fanxing.shortvideo.search.entity.SearchResult;
import com.zaltatro.shortvideo.common.base.AppContext;
import com.zaltatro.shortvideo.common.base.AppDelegate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The audio/beat search's presenter: a search that ends in a network error lets the next one run,
 * and a new word is searched while an earlier search is still loading.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SearchPresenterTest {

    @Test
    public void beatSearchRunsAgainAfterANetworkError() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppContext.init(new AppDelegate(app));
        // The shadow lets the test change the active network at will. It is final so the anonymous
        // view can reach it.
        final ShadowConnectivityManager network = shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE));
        // A connected Wi-Fi NetworkInfo, reused each time the test brings the network back.
        final NetworkInfo online = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        // Built but not set up. The activity only answers getActivity and supplies shared
        // preferences, so its lifecycle never runs.
        final Activity activity = Robolectric.buildActivity(Activity.class).get();
        // Each showLoading argument is appended, so the list's text shows the sequence, for
        // example [true, false].
        final List<Boolean> loading = new ArrayList<>();
        SearchPresenter presenter = new SearchPresenter(new SearchContract.View() {
            public void showPannel(int type) { }
            public void setMatchResult(String matchText, List<String> ret) { }
            public void showLoading(boolean show) {
                loading.add(show);
                if (show) {
                    // The network drops as the search starts, before its request goes out.
                    network.setActiveNetworkInfo(null);
                }
            }
            public void setSearchResult(String keyWord, SearchResult result, int type) { }
            public void updateHistory(List<String> history) { }
            public Activity getActivity() { return activity; }
            public boolean isFinishing() { return false; }
            public SharedPreferences getSharedPreferences(String name, int mode) { return activity.getSharedPreferences(name, mode); }
        });

        // Online at the start; showLoading(true) then takes the network away.
        network.setActiveNetworkInfo(online);
        presenter.searchBeats("yellow", 1, SearchPresenter.TYPE_ALL);
        // Polls up to 500 times at 10 ms each, about five seconds, until showLoading has been
        // called twice. The sleep and the idle together let work that is posted back to the main
        // looper run.
        for (int i = 0; i < 500 && loading.size() < 2; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        // true then false: loading was shown, then hidden once the search ended with no network.
        assertEquals("[true, false]", loading.toString());

        // Back online, since the first search left no active network.
        network.setActiveNetworkInfo(online);
        presenter.searchBeats("yellow", 1, SearchPresenter.TYPE_ALL);
        // Checked at once, with no idling. The third entry, true, therefore comes from searchBeats
        // itself and proves that the second search started.
        assertEquals("[true, false, true]", loading.toString());
    }

    @Test
    public void newBeatQueryRunsWhileAnEarlierOneIsLoading() {
        Application app = RuntimeEnvironment.getApplication();
        AppContext.init(new AppDelegate(app));
        // A connected Wi-Fi network, set before either search.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                        ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        final Activity activity = Robolectric.buildActivity(Activity.class).get();
        final List<Boolean> loading = new ArrayList<>();
        SearchPresenter presenter = new SearchPresenter(new SearchContract.View() {
            public void showPannel(int type) { }
            public void setMatchResult(String matchText, List<String> ret) { }
            public void showLoading(boolean show) { loading.add(show); }
            public void setSearchResult(String keyWord, SearchResult result, int type) { }
            public void updateHistory(List<String> history) { }
            public Activity getActivity() { return activity; }
            public boolean isFinishing() { return false; }
            public SharedPreferences getSharedPreferences(String name, int mode) { return activity.getSharedPreferences(name, mode); }
        });

        // The first search's reply is still on its way when the user submits a new word.
        presenter.searchBeats("yellow", 1, SearchPresenter.TYPE_ALL);
        // No looper idling between the two calls, so the first search has not finished when the
        // second begins.
        presenter.searchBeats("blue", 1, SearchPresenter.TYPE_ALL);
        // Two trues and no false: the second word was searched, not skipped, while the first was
        // still loading.
        assertEquals("[true, true]", loading.toString());
    }
}
