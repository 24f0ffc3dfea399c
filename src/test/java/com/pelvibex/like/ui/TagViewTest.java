/*
 * Checks that clicking a TagView flips its mark's liked flag, changes the like count by one and
 * shows the state on the first child view.
 */
package com.pelvibex.like.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.pelvibex.like.domain.HomeFeeds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TagViewTest {

    /**
     * Every test mark has the tag "sea"; only the starting like count differs.
     */
    private static HomeFeeds.DataEntity.PostsEntity.MarksEntity mark(int likes) {
        HomeFeeds.DataEntity.PostsEntity.MarksEntity mark = new HomeFeeds.DataEntity.PostsEntity.MarksEntity();
        mark.setTag("sea");
        mark.setLikes(likes);
        return mark;
    }

    @Test
    public void clickTogglesTheLikeAndItsCount() {
        TagView tag = new TagView(RuntimeEnvironment.getApplication());
        HomeFeeds.DataEntity.PostsEntity.MarksEntity mark = mark(5);
        tag.setData(mark);

        // Liking adds one, from 5 to 6, and activates the first child view.
        tag.performClick();
        assertTrue(mark.getIs_liked());
        assertEquals(6, mark.getLikes());
        assertTrue(tag.getChildAt(0).isActivated());

        // Clicking again unlikes: the count returns to 5 and the first child view is no longer
        // activated.
        tag.performClick();
        assertFalse(mark.getIs_liked());
        assertEquals(5, mark.getLikes());
        assertFalse(tag.getChildAt(0).isActivated());

        // At a count of one, an unliked mark becomes liked with two likes.
        HomeFeeds.DataEntity.PostsEntity.MarksEntity single = mark(1);
        tag.setData(single);
        // The same TagView is reused with new data, so setData must replace the mark that is
        // changed by later clicks.
        tag.performClick();
        assertTrue(single.getIs_liked());
        assertEquals(2, single.getLikes());
    }
}
