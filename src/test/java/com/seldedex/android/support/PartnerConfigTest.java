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

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class PartnerConfigTest {

    @Test
    public void firstStartReadsTheAssetAndTheSearchUrlCarriesTheOcode() {
        Application app = StaticState.startApp();

        PartnerConfig config = ConfigManager.getInstance(app).getPartnerConfig();
        assertEquals("seldedex", config.getoCode());
        String url = config.getUrl();
        assertTrue(url, url.startsWith("https://search.example/search?o=seldedex&mgct=wid&"));
        assertTrue(url, url.endsWith("&q="));
    }
}
