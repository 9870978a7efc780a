package com.dorlevel.jkka.startup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;

import static com.dorlevel.jkka.TestSupport.context;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AppConfigCacheTest {

    @Test
    public void emptyUpdateCheckTimeRecordsNowInTheDefaultsForm() throws Exception {
        AppConfigCache.setApp_update_checktime(context(), "");
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd HH:mm:ss");
        format.setLenient(false);
        long recorded = format.parse(AppConfigCache.getApp_update_checktime(context())).getTime();
        assertTrue(Math.abs(System.currentTimeMillis() - recorded) < 5000);
    }
}
