/*
 * Starts the real start screen and a gallery detail screen under Robolectric. Through the shadow's
 * record of started intents, it checks that the rows match the class array and that Up returns to
 * the start screen.
 */
package com.mivorio.dev445830.app465981;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Activity000Test {

    @Test
    public void listsTheScreensByTitleAndOpensTheOneTapped() {
        Activity000 activity = Robolectric.buildActivity(Activity000.class).setup().get();
        ListView list = activity.findViewById(android.R.id.list);
        String[] classes = activity.getResources().getStringArray(R.array.activity_000_classes);

        // Every class in the array is in this build, so none is dropped and the row count equals
        // the array length.
        assertEquals(classes.length, list.getCount());
        assertEquals("Website 407473", list.getItemAtPosition(0).toString());
        assertEquals("Gallery 58818", list.getItemAtPosition(2).toString());

        // Position 2 is clicked, and the started intent must name the class at the same index,
        // which proves titles and classes stay aligned.
        assertTrue(list.performItemClick(null, 2, 2));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(classes[2], started.getComponent().getClassName());
    }

    @Test
    public void upReturnsToTheStartScreen() throws Exception {
        Activity screen = Robolectric.buildActivity(
                Class.forName("com.mivorio.dev445830.app465981.Gallery58818_Content").asSubclass(Activity.class)).setup().get();
        assertTrue(shadowOf(screen).clickMenuItem(android.R.id.home));
        Intent started = shadowOf(screen).getNextStartedActivity();
        assertEquals(Activity000.class.getName(), started.getComponent().getClassName());
        // Tests the single flag bit, since other flags may be set as well.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(screen.isFinishing());
    }
}
