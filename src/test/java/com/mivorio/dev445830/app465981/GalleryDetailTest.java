/*
 * Runs every test once for each gallery that has a detail screen, starting <gallery>_Content with
 * an index_position extra as a tap on the index does. start builds through an ActivityController
 * so that a photo_files entry can be emptied before setup, then idles the main looper.
 * GalleryTesting supplies the shared checks for sharing, for storage permission and for the
 * MediaStore provider behind the set-as route.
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
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.Collection;

/** The detail screens: the pager, its captions, and share and "set as wallpaper". */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class GalleryDetailTest {

    /**
     * The {0} pattern puts the gallery into each test's name, so a failure shows which screen
     * broke.
     */
    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static Collection<Object[]> screens() {
        return Arrays.asList(new Object[][]{
                {"Gallery58818"}, {"Gallery58859"}, {"Gallery59051"}, {"Gallery59052"},
                {"Gallery59438"}, {"Gallery83904"}, {"Gallery83907"}, {"Gallery83909"},
                {"Gallery83912"}, {"Gallery83914"}, {"Gallery83915"}, {"Gallery83916"},
                {"Gallery83930"}, {"Gallery83934"}, {"Gallery86474"}, {"Gallery86475"},
                {"Gallery103626"}, {"Gallery172951"}, {"Gallery173243"},
        });
    }

    private final String gallery;
    /**
     * Kept so that theCaptionStateSurvivesARestart can recreate the same activity.
     */
    private ActivityController<? extends Activity> controller;
    private Activity activity;

    public GalleryDetailTest(String gallery) {
        this.gallery = gallery;
    }

    /** Opens the detail screen as a tap on the index's photo at this position does. */
    private void start(int position) throws Exception {
        start(position, false);
    }

    /** With emptyEntry, the photo_files entry at that position is empty. */
    private void start(int position, boolean emptyEntry) throws Exception {
        Class<? extends Activity> screen = Class.forName(
                "com.mivorio.dev445830.app465981." + gallery + "_Content").asSubclass(Activity.class);
        // The position travels as an int extra under index_position, the key that GalleryIndexTest
        // expects the index to send.
        controller = Robolectric.buildActivity(screen, new Intent().putExtra("index_position", position));
        if (emptyEntry) {
            // Done before setup, so it is in place before the activity is created.
            emptyPhotoEntry(controller, gallery, position);
        }
        controller.setup();
        activity = controller.get();
        // Runs the tasks posted to the main thread during setup before the tests inspect the
        // views.
        ShadowLooper.idleMainLooper();
    }

    private View currentPage() {
        ViewPager pager = activity.findViewById(R.id.pager);
        // Asks the adapter for the fragment at the pager's current item and returns that
        // fragment's view.
        return ((Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem())).getView();
    }

    @Test
    public void opensAtThePhotoTappedWithItsTitleAndCaption() throws Exception {
        start(1);
        // Position 1 from the extra must be the pager's current item, not the first page.
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.pager)).getCurrentItem());
        View page = currentPage();
        assertEquals("Photo 2", ((TextView) page.findViewById(R.id.title)).getText().toString());
        // substring(7) drops the seven letters of "Gallery" and leaves the number, giving for
        // example "Photo 2 of gallery 58818.".
        assertEquals("Photo 2 of gallery " + gallery.substring(7) + ".",
                ((TextView) page.findViewById(R.id.caption)).getText().toString());
        awaitImage((ImageView) page.findViewById(R.id.photo));
    }

    @Test
    public void theCaptionStateSurvivesARestart() throws Exception {
        start(0);
        float before = currentPage().findViewById(R.id.caption).getAlpha();
        controller.recreate();
        activity = controller.get();
        ShadowLooper.idleMainLooper();
        // The caption starts at alpha 0, and recreate must keep that alpha rather than reset it,
        // because the fragment's saved arguments carry it.
        assertEquals(0f, before, 0f);
        assertEquals(before, currentPage().findViewById(R.id.caption).getAlpha(), 0f);
    }

    @Test
    public void sharesFromTheOptionsAndTheLongPressMenus() throws Exception {
        start(2);
        shadowOf(activity).clickMenuItem(R.id.share);
        // assetPath(gallery, 2) names the asset of the third photo, which is the page shown.
        assertShared(shadowOf(activity).getNextStartedActivity(), assetPath(gallery, 2));

        View photo = currentPage().findViewById(R.id.photo);
        // The long-press route goes through onContextItemSelected with an item built for the photo
        // view, separately from the options menu.
        activity.onContextItemSelected(contextItem(photo, R.string.photo_context_menu_share));
        assertShared(shadowOf(activity).getNextStartedActivity(), assetPath(gallery, 2));
    }

    @Test
    public void anEmptyPhotoEntryIsNotShared() throws Exception {
        start(1, true);
        shadowOf(activity).clickMenuItem(R.id.share);
        View photo = currentPage().findViewById(R.id.photo);
        activity.onContextItemSelected(contextItem(photo, R.string.photo_context_menu_share));
        // After both menus, no intent has been recorded at all.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void setsAsWallpaperFromTheOptionsMenu() throws Exception {
        // The MediaStore provider is installed and storage is granted before the screen starts, so
        // the options item can go straight to the chooser.
        GalleryTesting.MediaStoreProvider mediaStore = installMediaStore();
        grantStorage();
        start(1);
        shadowOf(activity).clickMenuItem(R.id.set_as_wallpaper);
        assertSetAsChooser(activity, shadowOf(activity).getNextStartedActivity(), mediaStore);
    }

    @Test
    public void setsAsWallpaperFromTheLongPressMenuAfterAskingForStorage() throws Exception {
        GalleryTesting.MediaStoreProvider mediaStore = installMediaStore();
        start(0);
        View photo = currentPage().findViewById(R.id.photo);

        // No storage is granted here, so the helper must see the permission request before the
        // set-as chooser.
        assertAsksForStorageThenSetsAs(activity,
                () -> activity.onContextItemSelected(contextItem(photo, R.string.photo_context_menu_wallpaper)), mediaStore);
    }

    @Test
    public void withoutASetAsAppTheWallpaperPickerTakesThePhoto() throws Exception {
        installMediaStore();
        grantStorage();
        // With true, the started intent must be the picker's ACTION_SET_WALLPAPER, the route that
        // FallbackHelper launches.
        withoutSetAsApps(true);
        start(0);
        shadowOf(activity).clickMenuItem(R.id.set_as_wallpaper);
        assertEquals(Intent.ACTION_SET_WALLPAPER, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void withNoAppAtAllTheWallpaperIsSetStraightFromThePhoto() throws Exception {
        installMediaStore();
        grantStorage();
        // With false, not even the picker is expected, so the wallpaper must be set from the photo
        // itself.
        withoutSetAsApps(false);
        start(0);
        shadowOf(activity).clickMenuItem(R.id.set_as_wallpaper);
        assertWallpaperSetDirectly(activity);
    }
}
