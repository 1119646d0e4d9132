/*
 * Checks how AdData chooses a bid from a server response and derives ids and tracking data from
 * it. Each case builds an AdData for a video placement, feeds it a JSON response through the
 * adData helper, then calls selectBid for an ad source before reading the getters. The tests also
 * cover the error for a response without data and the values resolveType gives for insert
 * properties and null input.
 */
package cn.alletia.nga.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cn.alletia.nga.plugin.adevent.AdEvent;
import cn.alletia.nga.properties.NGAInsertProperties;
import cn.alletia.nga.properties.NGAVideoProperties;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdDataTest {

    private static AdData adData(String response) throws Exception {
        AdData adData = new AdData(new NGAVideoProperties(null, "app1", "1002"));
        adData.setResponse(new JSONObject(response));
        return adData;
    }

    @Test
    public void selectBidTakesTheFirstCompleteSeatbidForTit() throws Exception {
        // The first seatbid has an empty impId, so selection passes over it and lands on index 1
        // with impId imp2.
        AdData adData = adData("{'data':{'bid':'b1','seatbids':["
                + "{'platformId':'1','impId':''},{'platformId':'1','impId':'imp2'}]}}");
        assertTrue(adData.selectBid(AdData.AdSource.TIT));
        assertEquals("imp2", adData.getImpId());
        assertEquals("b1", adData.getBid());
        assertEquals(1, adData.getIndex());
        assertEquals(AdData.AdType.VIDEO, adData.getType());
    }

    @Test
    public void selectBidMatchesTheGdtPlatformIdInThirdPartySdks() throws Exception {
        // With an empty seatbids list the TIT selection fails, while GDT picks the third-party
        // entry whose platformId is 6 and skips the one with 2.
        AdData adData = adData("{'data':{'bid':'b1','seatbids':[],'3rdsdks':["
                + "{'platformId':'2','mediaId':'m','slotId':'s'},{'platformId':'6','mediaId':'m6','slotId':'s6'}]}}");
        assertFalse(adData.selectBid(AdData.AdSource.TIT));
        assertTrue(adData.selectBid(AdData.AdSource.GDT));
        assertEquals("m6", adData.getMediaId());
        assertEquals("s6", adData.getSlotId());
        // Selecting a third-party entry leaves impId as an empty string.
        assertEquals("", adData.getImpId());
        // A response lacking the seatbids key altogether also returns false rather than throwing.
        assertFalse(adData("{'data':{'3rdsdks':[]}}").selectBid(AdData.AdSource.TIT)); // no seatbids: no TIT bid
    }

    @Test
    public void selectBidRejectsAResponseWithoutData() throws Exception {
        // A response without data must throw with message ad_data_invalidate; falling out of the
        // try fails the test.
        try {
            adData("{'state':{}}").selectBid(AdData.AdSource.TIT);
        } catch (Exception e) {
            assertEquals("ad_data_invalidate", e.getMessage());
            return;
        }
        throw new AssertionError("no exception");
    }

    @Test
    public void feedbackUrlsFollowTheEventAndFillTheClickPlaceholders() throws Exception {
        // One seatbid carries feedback URL lists per event, including an empty show URL and an
        // empty close list.
        AdData adData = adData("{'data':{'bid':'b1','seatbids':[{'platformId':'1','impId':'i',"
                + "'impFeedbackUrls':['http://t/show',''],'closeFeedbackUrls':[],"
                + "'clickFeedbackUrls':['http://t/click?x=${CLICK_SCREEN_DOWN_X}&y=${CLICK_SCREEN_UP_Y}'],"
                + "'downloadFeedback':{'start':['http://t/dl']},'installFeedback':{'open':['http://t/open']},"
                + "'videos':[{'videoFeedback':{'finish':['http://t/vf'],'progress':[0.5,0.75]}}]}]}}");
        adData.selectBid(AdData.AdSource.TIT);
        JSONObject click = new JSONObject("{'extras':{'touchStartX':'12','touchEndY':'34'}}");
        // The down-X placeholder takes touchStartX and the up-Y placeholder takes touchEndY from
        // the event extras, giving x=12 and y=34.
        assertEquals(Arrays.asList("http://t/click?x=12&y=34"),
                adData.getTrackingUrls(new AdEvent(AdEvent.Type.AdClick, click)));
        // Without extras both placeholders become empty strings.
        assertEquals(Arrays.asList("http://t/click?x=&y="), adData.getTrackingUrls(new AdEvent(AdEvent.Type.AdClick)));
        // The empty show URL is dropped, leaving one entry.
        assertEquals(Arrays.asList("http://t/show"), adData.getTrackingUrls(new AdEvent(AdEvent.Type.AdShow)));
        // An empty close list yields null rather than an empty list.
        assertNull(adData.getTrackingUrls(new AdEvent(AdEvent.Type.AdClose)));
        // Download and invoke events read the start and open entries of their nested feedback
        // objects; video completion reads the first video's finish list.
        assertEquals(Arrays.asList("http://t/dl"), adData.getTrackingUrls(new AdEvent(AdEvent.Type.AdDownload)));
        assertEquals(Arrays.asList("http://t/open"), adData.getTrackingUrls(new AdEvent(AdEvent.Type.AdInvoke)));
        assertEquals(Arrays.asList("http://t/vf"), adData.getTrackingUrls(new AdEvent(AdEvent.Type.AdVideoComplete)));
        // Offsets are read as floats from the named key of the video feedback; an absent key gives
        // null.
        assertEquals(Arrays.asList(0.5f, 0.75f), adData.getOffsets("v", "progress"));
        assertNull(adData.getOffsets("v", "quartiles"));
    }

    @Test
    public void resolveTypeFollowsThePropertiesWhenTheTypeIsUnknown() {
        NGAInsertProperties insert = new NGAInsertProperties(null, "a", "1", null);
        // Insert properties give 6 with the UNKNOWM type and 18 with VIDEO, and null inputs give
        // 0.
        assertEquals(6, AdData.resolveType(insert, AdData.AdType.UNKNOWM));
        assertEquals(18, AdData.resolveType(insert, AdData.AdType.VIDEO));
        assertEquals(0, AdData.resolveType(null, null));
    }
}
