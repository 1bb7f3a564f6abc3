/*
 * Shows a cast-target name, a download image and a scan QR code on a QR casting page. onCreateView
 * builds both images from the qrStr argument once the views exist, and updateQr rebuilds them from
 * a new string later. The download image follows the locale rule, a bundled drawable for language
 * zh with country CN and a QR code otherwise, while the scan image is always a QR code of the
 * string.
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

public class QrCastFragment extends Fragment {
    private TextView nameView;
    private ImageView downloadImage;
    private ImageView scanImage;
    private QrCodeUtils qrGenerator;

    private String fastcastName;
    private String qrStr;
    /**
     * The name and string travel in the arguments Bundle, which the system restores when it
     * re-creates the fragment through the empty constructor.
     */
    public static QrCastFragment newInstance(String fastcastName, String qrStr) {
        QrCastFragment fragment = new QrCastFragment();
        Bundle args = new Bundle();
        args.putString("fastcast_name", fastcastName);
        args.putString("qr_str", qrStr);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Before onCreateView runs, both image fields are null and the call changes nothing. The new
     * string is not saved to the qrStr field, so a view rebuilt later by onCreateView shows the QR
     * from the original argument again.
     */
    public void updateQr(String qrStr){
        if (LanguageUtils.getLanguage().equals("zh")&&RegionUtils.getCountry().equals("CN")) {
            if(downloadImage!=null){
                downloadImage.setImageResource(R.drawable.wechat);
            }
        }else {
            Bitmap image = QrCodeUtils.createQrBitmap(qrStr, 300, 300, null);
            if(image!=null){
                if(downloadImage!=null){
                    downloadImage.setImageBitmap(image);
                }
            }
        }
        // The scan QR is drawn whatever the locale, so outside zh/CN one call encodes the same
        // string twice at 300 by 300 pixels.
        Bitmap cast_image = QrCodeUtils.createQrBitmap(qrStr, 300, 300, null);
        if(cast_image!=null){
            if(scanImage!=null){
                scanImage.setImageBitmap(cast_image);
            }
        }
    }
    public QrCastFragment() {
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
        // Without arguments both fields stay null, and the QR images are then built from a null
        // string.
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
        View rootView = inflater.inflate(R.layout.fragment_qr_cast, container, false);
        nameView = (TextView) rootView.findViewById(R.id.textview_fastcast_name);
        if(nameView!=null){
            nameView.setText(fastcastName);
        }
        downloadImage = (ImageView) rootView.findViewById(R.id.image_downloadapp);
        // This locale test repeats the one in updateQr; both must change together or a refresh
        // would swap the download image to the other kind.
        if (LanguageUtils.getLanguage().equals("zh")&&RegionUtils.getCountry().equals("CN")) {
            if(downloadImage!=null){
                downloadImage.setImageResource(R.drawable.wechat);
            }
        }else {
            Bitmap image = QrCodeUtils.createQrBitmap(qrStr, 300, 300, null);
            if(image!=null){
                if(downloadImage!=null){
                    downloadImage.setImageBitmap(image);
                }
            }
        }
        // The scan image takes the same 300 by 300 QR of qrStr; a null bitmap or a missing view
        // leaves the layout's image in place.
        scanImage = (ImageView) rootView.findViewById(R.id.image_scan_cast);
        Bitmap cast_image = QrCodeUtils.createQrBitmap(qrStr, 300, 300, null);
        if(cast_image!=null){
            if(scanImage!=null){
                scanImage.setImageBitmap(cast_image);
            }
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
