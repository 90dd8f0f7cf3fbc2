/*
 * Shows usage statistics on two pager pages, speech at index 0 and sport at index 1, and switches
 * between them with two toggle buttons. Each button marks itself selected, clears the other and
 * moves the pager to its page. Fragments call setIsLoading while a report request runs, and that
 * call starts or stops the loading animation on both pages at once.
 */
package com.obsalin.watch2.GuangChuang.UI.Stat;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;
import android.widget.Button;

import com.obsalin.watch2.GuangChuang.R;
import com.obsalin.watch2.GuangChuang.UI.Base.BaseActivity;
import com.obsalin.watch2.GuangChuang.UI.CustomView.CustomViewPager;

import java.util.ArrayList;
import java.util.List;

public class StatActivity extends BaseActivity implements View.OnClickListener {
    private Button btnSpeech;
    private Button btnSport;
    private CustomViewPager vpStat;
    private MyFragmentAdapter adapter;

    private boolean isLoading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.stat_activity);
        setToolbarTitle(R.string.usage_stat);

        btnSpeech = (Button)findViewById(R.id.btn_speech);
        btnSport = (Button)findViewById(R.id.btn_sport);
        vpStat = (CustomViewPager)findViewById(R.id.vp_stat);
        adapter = new MyFragmentAdapter(getSupportFragmentManager());
        vpStat.setAdapter(adapter);
        // A limit equal to the page count (2) keeps both pages alive while offscreen, so
        // setIsLoading can reach both fragments' animations.
        vpStat.setOffscreenPageLimit(adapter.getCount());

        vpStat.setScrollEnabled(false);

        btnSpeech.setOnClickListener(this);
        btnSport.setOnClickListener(this);

        // This runs the same path as a tap, so the screen opens with the speech button selected
        // and page 0 shown.
        btnSpeech.performClick();
    }

    /**
     * The indices and casts depend on the adapter order, with speech at 0 and sport at 1. Each
     * fragment's setAnim uses views built in onCreateView.
     */
    protected void setIsLoading(boolean loading) {
        this.isLoading = loading;
        ((StatSpeechFragment)adapter.getItem(0)).setAnim(this.isLoading);
        ((StatSportFragment)adapter.getItem(1)).setAnim(this.isLoading);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_speech:
                btnSpeech.setSelected(true);
                btnSport.setSelected(false);
                vpStat.setCurrentItem(0);
                break;
            case R.id.btn_sport:
                btnSpeech.setSelected(false);
                btnSport.setSelected(true);
                vpStat.setCurrentItem(1);
                break;
        }
    }

    /**
     * The fragments are built once in the constructor, so getItem returns the same instances
     * setIsLoading casts. After a recreation the pager shows the pages that the FragmentManager
     * restored, so those take the places of the new ones.
     */
    private class MyFragmentAdapter extends FragmentPagerAdapter {
        List<Fragment> mFragmentList;

        public MyFragmentAdapter(FragmentManager fm) {
            super(fm);
            List<Fragment> fragments = new ArrayList<>();
            fragments.add(new StatSpeechFragment());
            fragments.add(new StatSportFragment());
            // Any restored fragment that is not a StatSpeechFragment goes to slot 1, the sport
            // slot.
            for (Fragment restored : fm.getFragments()) {
                fragments.set(restored instanceof StatSpeechFragment ? 0 : 1, restored);
            }
            mFragmentList = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }
    }
}
