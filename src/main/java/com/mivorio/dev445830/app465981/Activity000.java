/*
 * Builds the start screen's list when the screen is created. Each class name from the parent array
 * is loaded without being initialised, its manifest label becomes a row, and the class is kept in
 * screens at the same index. A tapped position therefore maps straight to the class that Navigator
 * starts. A name that fails to load or to resolve adds neither a title nor a class.
 */
package com.mivorio.dev445830.app465981;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * The start screen: lists the screens named in R.array.activity_000_classes by their titles and
 * opens the one tapped. A class that is not in the build is left out.
 */
public class Activity000 extends MivorioActivity implements AdapterView.OnItemClickListener {
    /**
     * Holds the classes in the same order as the adapter's titles. A class is added only after its
     * title, so both lists always stay the same length.
     */
    private final List<Class<?>> screens = new ArrayList<Class<?>>();

    @Override
    protected void setContentView() {
        PackageManager packageManager = getPackageManager();
        List<CharSequence> titles = new ArrayList<CharSequence>();
        for (String className : getParentClassNamesArray()) {
            try {
                // Passing false skips static initialisation, because the class is needed only to
                // name a component.
                Class<?> screen = Class.forName(className, false, getClassLoader());
                titles.add(packageManager.getActivityInfo(new ComponentName(this, screen), 0).loadLabel(packageManager));
                screens.add(screen);
            } catch (ClassNotFoundException | PackageManager.NameNotFoundException e) {
                // not in this build
            }
        }
        ListView list = new ListView(this);
        list.setId(android.R.id.list);
        list.setAdapter(new ArrayAdapter<CharSequence>(this, android.R.layout.simple_list_item_1, titles));
        list.setOnItemClickListener(this);
        setContentView(list);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Navigator.startActivity(this, new Intent(this, screens.get(position)));
    }
}
