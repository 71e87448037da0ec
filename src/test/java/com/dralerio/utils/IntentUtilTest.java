package com.dralerio.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.Serializable;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class IntentUtilTest {

    /**
     * Objects added together, as a screen passes its extras, come back one by one by their type; each sits under
     * its class's simple name, where the baby scale's details screen reads its extras itself.
     */
    @Test
    public void dataComesBackByItsClass() {
        Date date = new Date(1000L);
        Intent intent = new Intent();
        IntentUtil.addData(intent, new Serializable[]{date, "anna"});

        assertEquals(date, IntentUtil.getData(intent, Date.class));
        assertEquals("anna", IntentUtil.getData(intent, String.class));
        assertNull(IntentUtil.getData(intent, Boolean.class));
        assertEquals(date, intent.getSerializableExtra("Date"));
    }
}
