package com.seldedex.android.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.seldedex.StaticState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class PartnerConfigTest {

    static void startSupport(Application app) {
        APNSupportGlobals.setBuildConfigParams(new HashMap<String, String>());
        APNSupportGlobals.setAbTestParams(new HashMap<String, String>());
        APNSupportGlobals.setTrackingParams(new HashMap<String, List<String>>());
        APNSupportFacade.getInstance(app);
    }

    @Test
    public void firstStartReadsTheAssetAndTheSearchUrlCarriesTheOcode() {
        Application app = StaticState.startApp();
        startSupport(app);

        PartnerConfig config = ConfigManager.getInstance(app).getPartnerConfig();
        assertEquals("seldedex", config.getoCode());
        String url = config.getUrl();
        assertTrue(url, url.startsWith("https://search.example/search?o=seldedex&mgct=wid&"));
        assertTrue(url, url.endsWith("&q="));
    }
}
