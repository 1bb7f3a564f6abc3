/*
 * Shows a cast-target name and a download image on a local-media share page. newInstance stores
 * the name and QR string in the arguments, onCreate copies them into fields, and onCreateView
 * fills the name view and picks the image by locale: a bundled drawable when the language is zh
 * and the country is CN, otherwise a QR code drawn from the stored string. Views missing from the
 * layout are skipped instead of failing.
 */
package com.fennolor.fastscreen.tv.activity.share;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.fennolor.fastscreen.tv.R;
import com.fennolor.fastscreen.tv.utils.LanguageUtils;
import com.fennolor.fastscreen.tv.utils.QrCodeUtils;
import com.fennolor.fastscreen.tv.utils.RegionUtils;

public class LocalMediaFragment extends Fragment {


    private TextView nameView;
    private ImageView downloadImage;
    private String fastcastName;
    private String qrStr;
    private QrCodeUtils qrGenerator;
    /**
     * The arguments Bundle survives system re-creation of the fragment, which goes through the
     * empty constructor below.
     */
    public static LocalMediaFragment newInstance(String fastcastName, String qrStr) {
        LocalMediaFragment fragment = new LocalMediaFragment();
        Bundle args = new Bundle();
        args.putString("fastcast_name", fastcastName);
        args.putString("qr_str", qrStr);
        fragment.setArguments(args);
        return fragment;
    }

    public LocalMediaFragment() {
        // Required empty public constructor
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, fastcastName and qrStr stay null, so the name view shows no text and
        // the QR is built from null.
        if (getArguments() != null) {
            fastcastName = getArguments().getString("fastcast_name");
            qrStr = getArguments().getString("qr_str");
        }
        qrGenerator =new QrCodeUtils();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_local_media, container, false);
        nameView = (TextView) rootView.findViewById(R.id.textview_fastcast_name);
        if(nameView!=null){
            nameView.setText(fastcastName);
        }
        downloadImage = (ImageView) rootView.findViewById(R.id.image_downloadapp);
        // Both parts must match: language zh with country TW, or en with CN, takes the QR branch
        // instead of the drawable.
        if (LanguageUtils.getLanguage().equals("zh")&&RegionUtils.getCountry().equals("CN")) {
            if(downloadImage!=null){
                downloadImage.setImageResource(R.drawable.wechat);
            }
        }else {
            // Encodes qrStr as a 300 by 300 pixel QR image; if the result is null, the ImageView
            // keeps whatever the layout gave it.
            Bitmap image = QrCodeUtils.createQrBitmap(qrStr, 300, 300, null);
            if(image!=null){
                if(downloadImage!=null){
                    downloadImage.setImageBitmap(image);
                }
            }
        }

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
