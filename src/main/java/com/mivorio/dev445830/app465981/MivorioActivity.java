/*
 * Shared base for the app's screens. Subclasses steer onCreate through small overridable hooks
 * (detail style, content, toolbar visibility and Up) rather than overriding onCreate itself. The
 * defaults give a plain screen with a shown toolbar and no Up button.
 */
package com.mivorio.dev445830.app465981;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import java.util.Locale;

/**
 * Base of every screen. onCreate applies the detail style, sets the screen's layout through the
 * setContentView() hook and sets up the action bar; Up goes back to the start screen.
 */
public class MivorioActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The style is applied before super.onCreate so the overrides are in the theme when the
        // window and the layout read it.
        if (isDetailActivity()) {
            getTheme().applyStyle(getDetailOverridesResId(), true);
        }
        super.onCreate(savedInstanceState);
        setContentView();
        // The action bar is read only after the hook has set the layout.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            if (isToolbarEnabled()) {
                actionBar.show();
                // Up is shown only when isParentReachable is true, and onOptionsItemSelected
                // checks the same hook, so the button and its handling always agree.
                actionBar.setDisplayHomeAsUpEnabled(isParentReachable());
            } else {
                actionBar.hide();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home && isParentReachable()) {
            Intent intent = new Intent(this, Activity000.class);
            // CLEAR_TOP removes the screens above an existing start screen instead of stacking
            // another one, and finish() then removes this screen as well.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    protected void setContentView() {
    }

    protected void setToolbarTitle(int titleResId) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(titleResId);
        }
    }

    protected int getDetailOverridesResId() {
        return R.style.DetailOverrides_UnpinnedNoImage;
    }

    protected boolean isDetailActivity() {
        return false;
    }

    protected boolean isToolbarEnabled() {
        return true;
    }

    protected boolean isParentReachable() {
        return false;
    }

    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    protected String getActivityTitleForAnalytics() {
        return String.valueOf(getTitle());
    }

    protected String getActivityTypeForAnalytics() {
        return getClass().getSimpleName();
    }

    /**
     * Any screen can read the start screen's class list; Activity000 builds its rows from it.
     */
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    public void onDelayedAdLoad() {
    }

    /**
     * Tells whether a named theme is the app's theme, by the name of the theme's style.
     */
    public static class ThemeChecker {
        public static boolean matchesTheme(Activity activity, String themeName) {
            int theme = activity.getApplicationInfo().theme;
            // A theme id of 0 means the manifest sets none, so the result is false. Otherwise the
            // match is a case-insensitive substring of the style's entry name.
            return theme != 0 && activity.getResources().getResourceEntryName(theme)
                    .toLowerCase(Locale.ROOT).contains(themeName.toLowerCase(Locale.ROOT));
        }
    }
}
