/*
 * Walks the share flow on the settings screen against the game's server: connect a network, share
 * the status, disconnect, with each step ending in an alert dialog. Before each test a default
 * session gets an open share offer, and its money stat is kept for the checks. A repeat share on
 * the same network pays nothing and leaves the offer accepted for that network. Shares on both
 * networks pay twice in all and close the offer.
 */
package com.zalmerio.zero2hero.manager.social;

import android.app.Activity;
import android.app.Fragment;
import android.widget.TextView;

import com.zalmerio.zero2hero.AppTest;
import com.zalmerio.zero2hero.R;
import com.zalmerio.zero2hero.engine.LifeEngine;
import com.zalmerio.zero2hero.engine.model.Stat;
import com.zalmerio.zero2hero.engine.session.Session;
import com.zalmerio.zero2hero.manager.social.SocialNetManager.ShareType;
import com.zalmerio.zero2hero.manager.social.SocialNetManager.SocialNet;
import com.zalmerio.zero2hero.view.user.SettingsActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class SocialNetManagerTest extends AppTest {

    private SettingsActivity activity;
    private Session session;
    private Stat money;
    private SocialNetManager social;

    /** The settings screen, against the server, over a session whose share offer is open. */
    @Before
    public void openSettingsWithTheShareOfferReady() throws Exception {
        startServer();
        activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        LifeEngine engine = LifeEngine.getSharedEngine(activity);
        engine.startDefaultSession(activity);
        session = engine.getSession();
        session.setShareOfferStatus(activity, ShareOfferStatus.READY);
        money = session.getStat("money_stat");
        social = SocialNetManager.getSharedManager();
    }

    @Test
    public void vkConnectsSharesTheStatusOnceAndDisconnects() throws Exception {
        checkConnectShareDisconnect(SocialNet.VK, ShareOfferStatus.ACCEPTED_VK);
    }

    @Test
    public void fbConnectsSharesTheStatusOnceAndDisconnects() throws Exception {
        checkConnectShareDisconnect(SocialNet.FB, ShareOfferStatus.ACCEPTED_FB);
    }

    @Test
    public void sharesOnBothNetworksPayOnceEachAndCloseTheOffer() throws Exception {
        // Both networks are connected before any share, each waiting for its own alert.
        untilNextAlert(activity, () -> social.toggleNetConnection(activity, SocialNet.VK, ShareType.BANNER, null));
        untilNextAlert(activity, () -> social.toggleNetConnection(activity, SocialNet.FB, ShareType.BANNER, null));

        double before = money.getValue(activity);
        untilNextAlert(activity, () -> social.shareStatus(activity, SocialNet.VK));
        // The bonus is measured from the first share rather than fixed, so the checks hold
        // whatever the data pays.
        double bonus = money.getValue(activity) - before;
        // FB pays the second bonus and the two repeats add nothing, so the expected total is
        // before + 2 * bonus.
        for (SocialNet net : new SocialNet[] {SocialNet.FB, SocialNet.VK, SocialNet.FB}) {
            untilNextAlert(activity, () -> social.shareStatus(activity, net));
        }
        assertTrue(bonus > 0);
        assertEquals(before + 2 * bonus, money.getValue(activity), 0.001);
        assertEquals(ShareOfferStatus.DISABLED, session.shareOfferStatus());
    }

    private void checkConnectShareDisconnect(SocialNet net, ShareOfferStatus accepted) throws Exception {
        untilNextAlert(activity, () -> social.toggleNetConnection(activity, net, ShareType.BANNER, null));
        // Only the network just connected is checked here; the disconnect below checks that both
        // are off.
        assertTrue(net == SocialNet.FB ? social.isFbAuthorized() : social.isVkAuthorized());

        double before = money.getValue(activity);
        untilNextAlert(activity, () -> social.shareStatus(activity, net));
        double bonus = money.getValue(activity) - before;
        // A second share on the same network must not pay again.
        untilNextAlert(activity, () -> social.shareStatus(activity, net));
        assertEquals(accepted, session.shareOfferStatus());
        assertTrue(bonus > 0);
        assertEquals(before + bonus, money.getValue(activity), 0.001);

        // Toggling a connected network disconnects it, and that alert must carry the success
        // title.
        Fragment alert = untilNextAlert(activity, () -> social.toggleNetConnection(activity, net, ShareType.BANNER, null));
        assertFalse(social.isFbAuthorized() || social.isVkAuthorized());
        assertEquals(activity.getString(R.string.alert_title_success),
                ((TextView) alert.getView().findViewById(R.id.titleText)).getText().toString());
    }

    /** Runs the call and the main looper until the alert that tells its outcome shows. */
    private static Fragment untilNextAlert(Activity activity, Runnable call) throws InterruptedException {
        // The alert already under the tag, possibly null, is kept so that the wait ends only when
        // a different fragment instance takes the tag.
        Fragment shown = activity.getFragmentManager().findFragmentByTag("dialog_alert");
        call.run();
        idleUntil(() -> activity.getFragmentManager().findFragmentByTag("dialog_alert") != shown);
        return activity.getFragmentManager().findFragmentByTag("dialog_alert");
    }
}
