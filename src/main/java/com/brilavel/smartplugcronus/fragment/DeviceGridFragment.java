/*
 * Shows two wave images that both use the waveflowanim animation and start playing together when
 * the configure button is tapped.
 */
package com.brilavel.smartplugcronus.fragment;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.brilavel.smartplugcronus.R;

public class DeviceGridFragment extends Fragment {

	private View rootView;

	private ImageView waveImage1;
	private ImageView waveImage2;
	private ImageButton configureBtn;

	private AnimationDrawable exa1;
	private AnimationDrawable exa2;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.device_grid_fragment, container, false);

		waveImage1 = (ImageView) rootView.findViewById(R.id.waveimg1);
		waveImage2 = (ImageView) rootView.findViewById(R.id.waveimg2);
		waveImage2.setBackgroundResource(R.anim.waveflowanim);
		waveImage1.setBackgroundResource(R.anim.waveflowanim);
		// Each background is cast to AnimationDrawable, which holds only while waveflowanim is an
		// animation-list; the drawables are kept so the click handler can start them later.
		exa1 = (AnimationDrawable) waveImage1.getBackground();
		exa2 = (AnimationDrawable) waveImage2.getBackground();

		configureBtn = (ImageButton) rootView.findViewById(R.id.dodirectconfigure);

		configureBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Both animations are started on the same tap, so the two waves begin together.
				exa1.start();
				exa2.start();
			}
		});

		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
}
