package com.garlevio.android.voicestorm.activity;

import android.support.v4.app.Fragment;

/**
 * Marks a link import in progress; MainActivity removes it when the import answers.
 */
public class ImportProgressFragment extends Fragment {
    public static final String FRAGMENT_TAG = ImportProgressFragment.class.getName() + ".FRAGMENT_TAG";
}
