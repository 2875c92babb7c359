/*
 * Fragment that only inflates its layout through the layout-taking Fragment constructor and has no
 * logic of its own.
 */
package com.lorsarix.ui;

import androidx.fragment.app.Fragment;

import com.selbevio.grooveip.R;

/**
 * The number search fragment.
 */
public class NumberSearchFragment extends Fragment {
    public NumberSearchFragment() {
        super(R.layout.number_search_fragment);
    }
}
