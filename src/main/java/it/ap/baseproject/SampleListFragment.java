package it.ap.baseproject;

import android.support.v4.app.ListFragment;

/**
 * The menu list SliderAct shows; it starts empty.
 */
public class SampleListFragment extends ListFragment {

}
