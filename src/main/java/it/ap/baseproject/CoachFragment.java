/*
 * Fragment showing one coach image from a drawable resource.
 */
package it.ap.baseproject;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * Fragment che contiene la singola schermata del coach
 *
 */
public class CoachFragment extends Fragment {

    private int resource;

    /**
     * Keeps the resource in the arguments bundle as well as in the field. The system restores
     * arguments when it recreates the fragment, while the field would start again at 0.
     */
    public CoachFragment setResource(int resource) {
        this.resource = resource;
        Bundle args = new Bundle();
        args.putInt("resource", resource);
        setArguments(args);
        return this;
    }

    private Context c;

    public CoachFragment setContext(Context c) {
        this.c = c;
        return this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.coach_item, container, false);
        ImageView img = (ImageView) view.findViewById(R.id.coach_img);
        // Prefers the arguments value and uses the field only when no arguments were set.
        img.setImageResource(getArguments() != null ? getArguments().getInt("resource") : resource);
        return view;
    }

}
