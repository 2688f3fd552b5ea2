/*
 * Hosts a single more-apps fragment in a container chosen by the subclass and forwards appearance
 * settings to it. The setters dereference the fragment field that onCreate assigns, so they must
 * be called only after onCreate. The subclass supplies both the container id and the fragment to
 * create.
 */
package com.sybefen.gcmlibrary.moreapps;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;

public abstract class MoreAppsActivityBase extends AppCompatActivity {
    private MoreAppsFragmentBase mMoreAppsFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FragmentManager fragmentManager = getSupportFragmentManager();

        // A recreated activity finds its retained fragment still in the container.
        mMoreAppsFragment = (MoreAppsFragmentBase) fragmentManager.findFragmentById(getFragmentContainerId());

        // Only on first creation is a new fragment taken from the subclass and committed into the
        // container.
        if (mMoreAppsFragment == null) {
            mMoreAppsFragment = getMoreAppsFragment();
            fragmentManager.beginTransaction()
                    .add(getFragmentContainerId(), mMoreAppsFragment)
                    .commit();
        }
    }

    protected void setCustomProgressBar(Drawable drawable) {
        // Goes straight to the fragment's progress bar.
        mMoreAppsFragment.setCustomProgressBar(drawable);
    }

    protected void setNoDataImageResource(int srcRes) {
        // The fragment only stores this and shows it when no apps could be loaded.
        mMoreAppsFragment.setNoDataImageResource(srcRes);
    }

    public void setRefreshSchemeColors(int[] colors) {
        // The fragment reads the colors only when its view is created, so later calls affect only
        // a rebuilt view.
        mMoreAppsFragment.setRefreshSchemeColors(colors);
    }

    public MoreAppsFragmentBase getCurrentFragment() {
        return mMoreAppsFragment;
    }

    public abstract int getFragmentContainerId();

    public abstract MoreAppsFragmentBase getMoreAppsFragment();
}
