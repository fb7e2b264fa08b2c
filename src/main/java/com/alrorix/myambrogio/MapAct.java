/*
 * Places each Azienda passed in the launching intent that has a location as a marker on a Google
 * map. Tapping a marker's info window opens that item's detail screen. ready() first checks Google
 * Play Services; when they are missing it shows their error dialog and finishes. Otherwise it
 * reads the "items" extra, adds the markers, and fills a marker-to-position table that the
 * info-window listener uses to map a tap back to its item. Without the extra, an error alert
 * finishes the activity when clicked.
 */
package com.alrorix.myambrogio;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.alrorix.myambrogio.bean.Azienda;
import com.alrorix.myambrogio.core.App;

import java.util.Hashtable;
import java.util.List;

public class MapAct extends CommonAct {

  private GoogleMap map;
  private List<Azienda> items;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    ready();
  }

  public void ready() {
    setContentView(R.layout.map);

    int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getBaseContext());

    if (status != ConnectionResult.SUCCESS) { // Google Play Services are
                                              // not available

      int requestCode = 10;
      Dialog dialog = GooglePlayServicesUtil.getErrorDialog(status, this, requestCode);
      dialog.show();

      // finish() runs right after show(), so the activity closes without waiting for the dialog.
      finish();

    } else {

      App.addBack(getContentView(), getFinish(), this);
      setPageTitle(getString(R.string.title_map));

      if (getIntent().hasExtra("items")) {

        items = (List<Azienda>) getIntent().getSerializableExtra("items");

        // Getting reference to the SupportMapFragment of the layout
        SupportMapFragment fm = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.mapView);

        // Getting GoogleMap object from the fragment
        map = fm.getMap();

        // Enable MyLocation Button in the Map
        map.setMyLocationEnabled(true);

        if (items != null && items.size() > 0) {

          final Hashtable<Marker, Integer> markers = new Hashtable<Marker, Integer>();

          // i tracks each item's position in items, counting skipped items too, and first keeps
          // the position of the first item that gets a marker. For example, with item 0 at
          // latitude 0 and item 1 located, the marker is stored with 1 and first becomes 1.
          int i = 0;
          int first = -1;
          for (Azienda item : items) {
            // Only latitude is tested: an item with latitude 0 gets no marker, whatever its
            // longitude.
            if (item.getLatitude() == 0)
              i++;
            else {
              if (first == -1)
                first = i;

              // create marker
              LatLng pos = new LatLng(item.getLatitude(), item.getLongitude());
              MarkerOptions opt = new MarkerOptions().position(pos).snippet(item.getCategoria());
              opt.title(item.getName());
              Marker m = map.addMarker(opt);
              markers.put(m, i++);
            }
          }

          map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {

            @Override
            public void onInfoWindowClick(Marker m) {
              // The table holds only the markers added above, so the value is the tapped item's
              // index in items.
              Integer item = markers.get(m);
              Intent intent = new Intent(MapAct.this, AziendaAct.class);
              intent.putExtra("item", items.get(item));
              startActivity(intent);
            }
          });

          // Center the camera on the first located item
          if (first > -1) {
            Azienda item = items.get(first);
            LatLng pos = new LatLng(item.getLatitude(), item.getLongitude());

            CameraUpdate zoom = CameraUpdateFactory.zoomTo(13);
            CameraUpdate center = CameraUpdateFactory.newLatLng(pos);

            // The camera jumps to the first located item, then animates the zoom to level 13
            // around it.
            map.moveCamera(center);
            map.animateCamera(zoom);
          }
        }

      } else
        alert(null, getString(R.string.error), getString(R.string.of), new DialogInterface.OnClickListener() {

          @Override
          public void onClick(DialogInterface dialog, int which) {
            finish();
          }
        });
    }

  }

}
