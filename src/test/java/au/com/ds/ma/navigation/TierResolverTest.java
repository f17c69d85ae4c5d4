package au.com.ds.ma.navigation;

import static org.junit.Assert.assertEquals;

import au.com.ds.ma.navigation.TierResolver.Tier;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TierResolverTest {

    @Test
    public void theReminderDueAtEachLaunchFollowsWhatWasShown() {
        AppWiring app = new AppWiring();
        LaunchStore launches = app.get(LaunchStore.class);
        TierResolver tiers = app.get(TierResolver.class);
        List<String> due = new ArrayList<>();
        for (int launch = 1; launch <= 11; launch++) {
            launches.incrementLaunchCount();
            Tier tier = tiers.getTier();
            if (tier != Tier.NONE) {
                due.add(launch + " " + tier);
            }
            // premium is put off to its next threshold the first time, then declined for good
            if (tier == Tier.PREMIUM && launch == 1) {
                tiers.releaseTier();
            } else if (tier != Tier.NONE) {
                tiers.revokeTier();
            }
        }
        // sync set-up is offered while cloud sync is off; what was declined does not come back
        assertEquals(List.of("1 PREMIUM", "4 PREMIUM", "5 REVIEW", "8 SETUP_SYNC"), due);
        assertEquals(Tier.NONE, tiers.getTier());
    }
}
