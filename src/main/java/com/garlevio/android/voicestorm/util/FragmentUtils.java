/*
 * Finds the top visible fragment by scanning the manager's fragment list from its end.
 */
package com.garlevio.android.voicestorm.util;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.util.List;

public class FragmentUtils {
    /**
     * The last added fragment that is still visible, or null.
     */
    public static Fragment getTopFragment(FragmentManager manager) {
        List<Fragment> fragments = manager.getFragments();
        // Searched from the end, skipping null slots and fragments that aren't visible; when none
        // is visible, the result is null.
        for (int i = fragments.size() - 1; i >= 0; i--) {
            Fragment fragment = fragments.get(i);
            if (fragment != null && fragment.isVisible()) {
                return fragment;
            }
        }
        return null;
    }
}
