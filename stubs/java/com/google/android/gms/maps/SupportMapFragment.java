// Stand-in for Play services maps' SupportMapFragment (no registry serves a version that fits AndroidX 1.0; its
// renderer can't run here): an androidx Fragment whose view is a blank map area and that hands its GoogleMap
// stand-in to each getMapAsync callback on the main thread once the fragment is attached.
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

public class SupportMapFragment extends Fragment {
    private final GoogleMap map = new GoogleMap();
    private final List<OnMapReadyCallback> pendientes = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(inflater.getContext());
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        entregar();
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        pendientes.add(callback);
        if (isAdded()) {
            entregar();
        }
    }

    /** The map this fragment shows, for the host to read what a screen drew. */
    public GoogleMap getMap() {
        return map;
    }

    private void entregar() {
        new Handler(Looper.getMainLooper()).post(() -> {
            while (!pendientes.isEmpty()) {
                pendientes.remove(0).onMapReady(map);
            }
        });
    }
}
