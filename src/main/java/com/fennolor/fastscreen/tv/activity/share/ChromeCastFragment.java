package com.fennolor.fastscreen.tv.activity.share;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.fennolor.fastscreen.tv.R;

public class ChromeCastFragment extends Fragment {
    private TextView nameView;

    private String fastcastName;
    private String qrStr;

    /**
     * Arguments travel in the Bundle so they survive the fragment being recreated. The keys must
     * match those read in onCreate.
     */
    public static ChromeCastFragment newInstance(String fastcastName, String qrStr) {
        ChromeCastFragment fragment = new ChromeCastFragment();
        Bundle args = new Bundle();
        args.putString("fastcast_name", fastcastName);
        args.putString("qr_str", qrStr);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The framework recreates fragments through this public no-argument constructor, so it must
     * stay empty.
     */
    public ChromeCastFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without newInstance there are no arguments, and both fields stay null.
        if (getArguments() != null) {
            fastcastName = getArguments().getString("fastcast_name");
            qrStr = getArguments().getString("qr_str");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_chrome_cast, container, false);
        nameView = (TextView) rootView.findViewById(R.id.textview_fastcast_name);
        // If the layout lacks this id, the name is not shown.
        if(nameView!=null){
            nameView.setText(fastcastName);
        }
        return rootView;
    }
}
