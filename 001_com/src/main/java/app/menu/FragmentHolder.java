package app.menu;

import androidx.fragment.app.Fragment;

/**
 * Holds the relation between a Fragment object and its corresponding integer
 * tag identifier.
 */
public final class FragmentHolder {


    /**
     * Pairs a fragment with its integer tag; both are fixed at construction.
     */
    public final int kind;
    public final Fragment fragment;

    public FragmentHolder(Fragment f, int tag) {
        kind = tag;
        fragment = f;
    }

}
