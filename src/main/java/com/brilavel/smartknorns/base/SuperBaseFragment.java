package com.brilavel.smartknorns.base;

import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.brilavel.smartknorns.commonutil.LocalInfoUtil;
import com.brilavel.smartknorns.commonutil.NetUtil;
import com.brilavel.smartplugcronus.R;

/**
 * Base of the home tab fragments: keeps the inflated rootView, finds the common header in it and
 * holds the logged-in user id and the phone's MAC for the commands the fragments send.
 */
public abstract class SuperBaseFragment extends Fragment {
    protected View rootView;
    public String userid = "";
    public String phoneMac;
    public RelativeLayout commen_top_bar;
    public Button commonheaderrightbtn;
    public ImageView commonheaderrightbtn2;
    public Button commonheaderleftbtn;
    public TextView commonheadertitle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userid = LocalInfoUtil.getValueFromSP(getActivity(), "userinfo", "userid");
        // A MAC such as AA:BB:CC:00:11:22 becomes aa-bb-cc-00-11-22.
        phoneMac = NetUtil.getMacAddress(getActivity()).replaceAll(":", "-").toLowerCase();
    }

    /**
     * Looks the header views up in rootView, so it runs after rootView is inflated.
     */
    public void initCommonHeader() {
        commonheadertitle = (TextView) rootView.findViewById(R.id.commonheadertitle);
        commonheaderrightbtn = (Button) rootView.findViewById(R.id.commonheaderrightbtn);
        commonheaderrightbtn2 = (ImageView) rootView.findViewById(R.id.commonheaderrightbtn2);
        commonheaderleftbtn = (Button) rootView.findViewById(R.id.commonheaderleftbtn);
        commen_top_bar = (RelativeLayout) rootView.findViewById(R.id.commen_top_bar);
    }

    public void initCommonHeader(String title) {
        initCommonHeader();
        commonheadertitle.setText(title);
    }
}
