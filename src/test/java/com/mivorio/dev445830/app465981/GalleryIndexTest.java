/*
 * Runs each test once per index screen, starting the gallery class itself and finding its grid by
 * R.id.recycler. A tap on a cell is checked against the detail intent. Long-press items are driven
 * through onContextItemSelected, using GalleryTesting's shared checks for sharing and the
 * wallpaper routes. Gallery58807 and Gallery83911 have no detail screen, so they appear here but
 * not in GalleryDetailTest.
 */
package com.mivorio.dev445830.app465981;

import static com.mivorio.dev445830.app465981.GalleryTesting.assertAsksForStorageThenSetsAs;
import static com.mivorio.dev445830.app465981.GalleryTesting.assertSetAsChooser;
import static com.mivorio.dev445830.app465981.GalleryTesting.assertShared;
import static com.mivorio.dev445830.app465981.GalleryTesting.assertWallpaperSetDirectly;
import static com.mivorio.dev445830.app465981.GalleryTesting.assetPath;
import static com.mivorio.dev445830.app465981.GalleryTesting.awaitImage;
import static com.mivorio.dev445830.app465981.GalleryTesting.contextItem;
import static com.mivorio.dev445830.app465981.GalleryTesting.emptyPhotoEntry;
import static com.mivorio.dev445830.app465981.GalleryTesting.grantStorage;
import static com.mivorio.dev445830.app465981.GalleryTesting.installMediaStore;
import static com.mivorio.dev445830.app465981.GalleryTesting.withoutSetAsApps;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.Collection;

/** The index screens: the grid, a tap, and share and "set as wallpaper" from a long press. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class GalleryIndexTest {

    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static Collection<Object[]> screens() {
        return Arrays.asList(new Object[][]{
                 {"Gallery58807"}, {"Gallery58818"}, {"Gallery58859"}, {"Gallery59051"},
                 {"Gallery59052"}, {"Gallery59438"}, {"Gallery83904"}, {"Gallery83907"},
                 {"Gallery83909"}, {"Gallery83911"}, {"Gallery83912"}, {"Gallery83914"},
                 {"Gallery83915"}, {"Gallery83916"}, {"Gallery83930"}, {"Gallery83934"},
                 {"Gallery86474"}, {"Gallery86475"}, {"Gallery103626"}, {"Gallery172951"},
                 {"Gallery173243"},
        });
    }

    private final String gallery;
    private Activity activity;
    private RecyclerView grid;

    public GalleryIndexTest(String gallery) {
        this.gallery = gallery;
    }

    private void start() throws Exception {
        // -1 means every photo_files entry is left as it is.
        start(-1);
    }

    /** Starts the screen; an emptyEntry of 0 or more leaves that photo_files entry empty. */
    private void start(int emptyEntry) throws Exception {
        Class<? extends Activity> screen = Class.forName("com.mivorio.dev445830.app465981." + gallery).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen);
        // The entry is emptied before setup creates the activity.
        if (emptyEntry >= 0) {
            emptyPhotoEntry(controller, gallery, emptyEntry);
        }
        activity = controller.setup().get();
        // Idles the main looper so that work posted during setup is done before the grid is read.
        ShadowLooper.idleMainLooper();
        grid = activity.findViewById(R.id.recycler);
    }

    private View cell(int position) {
        // findViewHolderForAdapterPosition returns null for a position that is not laid out, so
        // the cells used here must be on screen after setup.
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void showsEveryThumbnail() throws Exception {
        start();
        // The expected count comes from <gallery>_photo_index_files, looked up by name because
        // each gallery has its own array.
        int photos = activity.getResources().getIdentifier(gallery + "_photo_index_files", "array", activity.getPackageName());
        assertEquals(activity.getResources().getStringArray(photos).length, grid.getAdapter().getItemCount());
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
            // Every cell's thumbnail goes through awaitImage, so every image in the grid must
            // load, not only the first.
            awaitImage((ImageView) cell(i).findViewById(R.id.thumbnail));
        }
    }

    @Test
    public void aTapOpensTheDetailScreenAtThatPhoto() throws Exception {
        start();
        cell(2).performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        // These two galleries have no detail screen, so a tap must start nothing.
        boolean hasDetail = !gallery.equals("Gallery58807") && !gallery.equals("Gallery83911");
        if (hasDetail) {
            assertEquals(activity.getPackageName() + "." + gallery + "_Content", detail.getComponent().getClassName());
            // -1 is the default when the extra is missing, so a missing extra fails instead of
            // matching 2.
            assertEquals(2, detail.getIntExtra("index_position", -1));
        } else {
            assertNull(detail);
        }
    }

    @Test
    public void sharesFromTheLongPressMenu() throws Exception {
        start();
        // The item must be reported as handled, with onContextItemSelected returning true.
        assertTrue(activity.onContextItemSelected(contextItem(cell(1), R.string.photo_context_menu_share)));
        assertShared(shadowOf(activity).getNextStartedActivity(), assetPath(gallery, 1));
    }

    @Test
    public void anEmptyPhotoEntryIsNotShared() throws Exception {
        start(1);
        // The item is still handled, but the empty entry at position 1 means nothing is started.
        assertTrue(activity.onContextItemSelected(contextItem(cell(1), R.string.photo_context_menu_share)));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void setsAsWallpaperAfterAskingForStorage() throws Exception {
        GalleryTesting.MediaStoreProvider mediaStore = installMediaStore();
        start();

        // No storage grant comes before this, so the helper sees the permission request before the
        // chooser.
        assertAsksForStorageThenSetsAs(activity,
                () -> activity.onContextItemSelected(contextItem(cell(0), R.string.photo_context_menu_wallpaper)), mediaStore);
    }

    @Test
    public void withoutASetAsAppTheWallpaperPickerTakesThePhoto() throws Exception {
        installMediaStore();
        grantStorage();
        // Same split as in the detail test: with true, the started intent must be the picker's
        // ACTION_SET_WALLPAPER.
        withoutSetAsApps(true);
        start();
        activity.onContextItemSelected(contextItem(cell(0), R.string.photo_context_menu_wallpaper));
        assertEquals(Intent.ACTION_SET_WALLPAPER, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void withNoAppAtAllTheWallpaperIsSetStraightFromThePhoto() throws Exception {
        installMediaStore();
        grantStorage();
        // With false no picker is expected either, so the check is that the wallpaper was set from
        // the photo itself.
        withoutSetAsApps(false);
        start();
        activity.onContextItemSelected(contextItem(cell(0), R.string.photo_context_menu_wallpaper));
        assertWallpaperSetDirectly(activity);
    }
}
