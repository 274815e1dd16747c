/*
 * Feeds a ViewPager from two parallel lists filled by addFrag. Each fragment's page index is its
 * insertion index, and its title is stored at the same index. All fragments must be added before
 * the adapter serves pages.
 */
package obnolin.com.obnolin;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * One page per fragment, in the order added, titled with the title it was added with.
 */
public class ViewPagerAdapter extends FragmentPagerAdapter {
    /**
     * This list and Ltitle always grow together, so index i in one matches index i in the other.
     */
    List<Fragment> Lfragment = new ArrayList<Fragment>();
    List<String> Ltitle = new ArrayList<String>();

    public ViewPagerAdapter(FragmentManager manager) {
        super(manager);
    }

    /**
     * The title is also handed to the fragment as its "name" argument (DummyFragment reads it).
     */
    public void addFrag(Fragment fragment, String title) {
        Bundle bundle = new Bundle();
        bundle.putString("name", title);
        // This replaces any arguments the fragment already had. It has to happen before the
        // fragment is added to a manager.
        fragment.setArguments(bundle);
        Lfragment.add(fragment);
        Ltitle.add(title);
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter asks for a position only when no fragment for that position is
        // already in the manager.
        return Lfragment.get(position);
    }

    @Override
    public int getCount() {
        return Lfragment.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return Ltitle.get(position);
    }
}
