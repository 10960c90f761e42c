/*
 * Checks JobHistoryDB inside a Robolectric application: it adds two searches, reads them back as a
 * JSONArray with the later search first and each stored field under its own JSON key, and then
 * checks that delete() empties the history.
 */
package com.quavalor.offer.job.data;

import static org.junit.Assert.assertEquals;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class JobHistoryDBTest {

    @Test
    public void keepsSearchesNewestFirstAndClears() throws Exception {
        JobHistoryDB db = new JobHistoryDB(RuntimeEnvironment.getApplication());
        // The two rows differ in every field, so a swapped or misplaced column fails one of the
        // checks below.
        db.addJobHistory("java", "java", "上海", "310100", "01", "02", "3", "[]");
        db.addJobHistory("android", "android", "北京", "110100", "03", "04", "7", "[1]");

        // Index 0 holds the second add, which shows the list comes back newest first.
        JSONArray list = db.getJobHistory();
        assertEquals(2, list.length());
        JSONObject newest = list.getJSONObject(0);
        assertEquals("android", newest.getString("title"));
        assertEquals("android", newest.getString("keyWord"));
        assertEquals("北京", newest.getString("city"));
        assertEquals("110100", newest.getString("cityCode"));
        assertEquals("03", newest.getString("function"));
        assertEquals("04", newest.getString("industry"));
        assertEquals("7", newest.getString("time"));
        assertEquals("[1]", newest.getString("select_array"));
        assertEquals("java", list.getJSONObject(1).getString("title"));

        // After delete() a read gives an empty array, not null, so length() can be called on it.
        db.delete();
        assertEquals(0, db.getJobHistory().length());
    }
}
