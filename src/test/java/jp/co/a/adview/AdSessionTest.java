package jp.co.a.adview;

import static org.junit.Assert.assertEquals;

import java.util.List;
import java.util.Random;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdSessionTest {

    /**
     * The static random is saved once per test instance so restoreRandom can put it back. Without
     * this, a fixed roll would leak into the tests that run after it.
     */
    private final Random defaultRandom = AdLog.random;

    @After
    public void restoreRandom() {
        AdLog.random = defaultRandom;
    }

    // The house-ad roll is nextInt(100) + 1
    private static void roll(final int value) {
        // The bound is ignored and value - 1 is returned, so roll(30) makes the roll exactly 30.
        // Only values 1 to 100 give rolls the real generator could produce.
        AdLog.random = new Random() {
            @Override
            public int nextInt(int bound) {
                return value - 1;
            }
        };
    }

    // One normal ad (valid or not, the filter drops invalid ones) and one house ad
    private static <T extends AdSession> T withAds(T session, boolean houseAdMode, int rate, int adCount, boolean validAd) {
        AdStatus status = session.getStatus();
        status.houseAdMode = houseAdMode;
        status.houseAdRate = rate;
        status.adCount = adCount;
        status.ads.add(new AdItem(10, validAd));
        status.houseAds.add(new AdItem(90, true));
        return session;
    }

    private static TimedAdSession timed(boolean houseAdMode, int rate, int adCount, boolean validAd) {
        // The expected strings have five letters, one per slot this session builds.
        return withAds(new TimedAdSession(RuntimeEnvironment.getApplication(), 1, 30, 1, 5), houseAdMode, rate, adCount, validAd);
    }

    private static HouseAdController house(boolean houseAdMode, int rate, boolean validAd) {
        // This controller yields a single result, so slots() gives one letter.
        return withAds(new HouseAdController(RuntimeEnvironment.getApplication(), 1, 30, 1), houseAdMode, rate, 1, validAd);
    }

    // H: house ad, N: normal ad, one letter per slot; the load result type must agree
    private static String slots(List<?> results) {
        StringBuilder sb = new StringBuilder();
        for (Object o : results) {
            AdResultEntry entry = (AdResultEntry) o;
            boolean houseAd = entry.response.isHouseAd();
            assertEquals(houseAd ? ResultType.SUCCEED_HOUSE_AD : ResultType.SUCCEED_DELIVER, entry.result.type);
            // A non-house result must be SUCCEED_DELIVER to pass the check above. No expected
            // string contains '-', so a delivered result without success fails the comparison.
            sb.append(houseAd ? 'H' : entry.response.isSuccess() ? 'N' : '-');
        }
        return sb.toString();
    }

    @Test
    public void timedSessionSplitsSlotsIntoHouseRandomAndNormal() {
        // 5 slots at rate 30 is a share of 1.5: one HOUSE slot, one RANDOM slot, three NORMAL
        roll(1);
        assertEquals("HHNNN", slots(timed(true, 30, 3, true).buildResults()));
        roll(100);
        assertEquals("HNNNN", slots(timed(true, 30, 3, true).buildResults()));
        // an ad count not above the share caps the house slots and leaves no RANDOM slot
        roll(1);
        assertEquals("HNNNN", slots(timed(true, 30, 1, true).buildResults()));
        // out of house-ad mode every slot is NORMAL
        assertEquals("NNNNN", slots(timed(false, 30, 3, true).buildResults()));
    }

    @Test
    public void timedSessionTurnsNotFoundSlotsIntoHouseAds() {
        // the only normal ad is invalid: the failed RANDOM roll and the NORMAL slots find none
        roll(100);
        assertEquals("HHHHH", slots(timed(true, 30, 3, false).buildResults()));
    }

    @Test
    public void houseAdControllerChoosesHouseAdWhenTheRollAllows() {
        // a house ad is chosen when rate >= roll
        roll(30);
        assertEquals("H", slots(house(true, 30, true).buildResults()));
        roll(31);
        assertEquals("N", slots(house(true, 30, true).buildResults()));
        roll(1);
        // Out of house-ad mode, even rate 100 with the lowest roll gives a normal ad.
        assertEquals("N", slots(house(false, 100, true).buildResults()));
        // a normal ad not found falls back to a house ad
        roll(31);
        assertEquals("H", slots(house(true, 30, false).buildResults()));
    }
}
