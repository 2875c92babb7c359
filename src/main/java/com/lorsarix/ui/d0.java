package com.lorsarix.ui;

import androidx.fragment.app.Fragment;

import com.selbevio.grooveip.R;

/**
 * The number search fragment.
 */
public class d0 extends Fragment {
    public d0() {
        super(R.layout.number_search_fragment);
    }
}
