/*
 * Activity that pages through coach images in a ViewPager with a circle indicator and a finish
 * button. Subclasses supply the resources array and react to the button by overriding onFinish,
 * which does nothing by default.
 */
package it.ap.baseproject;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import it.ap.baseproject.adapters.CoachPagerAdapter;
import it.ap.baseproject.viewpagerindicator.CirclePageIndicator;
import it.ap.baseproject.viewpagerindicator.PageIndicator;

/**
 * Activity che visualizza il coach con un viewpager
 */
public class CoachMarkerAct extends BaseAct {

    protected int[] resources;

    protected CoachPagerAdapter adapter;
    protected ViewPager pager;
    protected PageIndicator indicator;

    public void onFinish() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.coach);
        super.onCreate(savedInstanceState);
        // resources is read here, so a subclass must assign it before onCreate runs, for example
        // in a field initializer.
        adapter = new CoachPagerAdapter(getSupportFragmentManager(), this,
                resources);
        pager = ((ViewPager) findViewById(R.id.pager));
        pager.setAdapter(adapter);
        indicator = ((CirclePageIndicator) findViewById(R.id.indicator));
        indicator.setViewPager(pager);
        findViewById(R.id.coach_btn_finish).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        onFinish();
                    }
                });
    }

    public ViewPager getPager() {
        return pager;
    }

}
