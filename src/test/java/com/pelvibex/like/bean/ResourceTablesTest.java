/*
 * Checks two static resource tables. The picture-setting getters return entry 0 for any index at
 * or past the length, while the last valid index returns its own entry; each pinned filter id must
 * name a drawable resource that loads.
 */
package com.pelvibex.like.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.res.Resources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourceTablesTest {

    @Test
    public void picSettingFallsBackToEntryZeroPastTheEnd() {
        int len = PicSettingList.getLen();
        assertEquals(PicSettingList.pic[0], PicSettingList.getPic(len));
        assertEquals(PicSettingList.pic_text[0], PicSettingList.getPicText(len + 3));
        assertEquals(PicSettingList.pic[len - 1], PicSettingList.getPic(len - 1));
    }

    @Test
    public void pinnedFilterIdsResolveToDrawables() {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        for (int id : Filter.photo_resource) {
            assertEquals("drawable", res.getResourceTypeName(id));
            assertNotNull(res.getDrawable(id, null));
        }
    }
}
