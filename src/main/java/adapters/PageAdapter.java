/*
 * Feeds the intro pager one PermissionStepFragment for each entry of the page list. Each fragment
 * gets the entry's value and the total page count, and the pager's page count is the list's size.
 */
package adapters;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.List;

import app.intro.permissions.PermissionStepFragment;

/**
 * Intro pager: one PermissionStepFragment per page value (slider positions 0..6).
 */
public class PageAdapter extends FragmentStatePagerAdapter {

    private final List<Integer> pages;

    public PageAdapter(@NonNull FragmentManager fm, int behavior, List<Integer> pages) {
        super(fm, behavior);
        this.pages = pages;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        // The position indexes the list, so the fragment gets the stored page value rather than
        // the position itself.
        return PermissionStepFragment.newInstance(pages.get(position), pages.size());
    }

    @Override
    public int getCount() {
        return pages.size();
    }
}
