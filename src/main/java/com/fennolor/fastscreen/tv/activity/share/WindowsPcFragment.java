/*
 * Builds the Windows PC share page. newInstance stores the cast name in the arguments bundle under
 * "fastcast_name", and onCreateView reads it back into the page's name text. Keeping the name in
 * the arguments lets it survive when the system recreates the fragment.
 */
package com.fennolor.fastscreen.tv.activity.share;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.fennolor.fastscreen.tv.R;

/**
 * The Windows PC share page: it shows the TV's cast name.
 */
public class WindowsPcFragment extends Fragment {
    public static WindowsPcFragment newInstance(String fastcastName, String qrStr) {
        WindowsPcFragment fragment = new WindowsPcFragment();
        Bundle args = new Bundle();
        args.putString("fastcast_name", fastcastName);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_windows_pc, container, false);
        ((TextView) rootView.findViewById(R.id.textview_fastcast_name)).setText(getArguments().getString("fastcast_name"));
        return rootView;
    }
}
