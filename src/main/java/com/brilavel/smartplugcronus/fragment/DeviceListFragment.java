/*
 * Hosts a three-page ViewPager of child fragments under a row of three tab buttons, with a sliding
 * indicator image, inside a MenuActivity that owns a side menu. onCreateView inflates the layout,
 * wires the menu toggle and a shadow overlay, then sets up the tabs, the pager and the indicator's
 * x positions. A tab tap sets the pager page. Each page selection resets all tabs, slides the
 * indicator from the previous page's position to the new one, and highlights the new tab and title
 * when the animation ends.
 */
package com.brilavel.smartplugcronus.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brilavel.smartplugcronus.R;
import com.brilavel.smartplugcronus.adapter.DevicePagerAdapter;
import com.brilavel.smartplugcronus.base.BaseFragment;
import com.brilavel.smartplugcronus.model.DeviceModel;
import com.brilavel.smartplugcronus.view.MenuActivity;

import net.tsz.afinal.FinalDb;

public class DeviceListFragment extends BaseFragment {
	Context context;
	View parent;

	private MenuActivity ma;
	private ImageButton deviceButton, controlButton, infraredButton;
	private TextView deviceText, controlText, infraredText, deviceList_title;
	private ViewPager viewPager;
	private FragmentManager fragmentManager;
	private ImageView imageView;
	private RelativeLayout shadowlayer;
	/**
	 * begin, middle and end are the indicator's x offsets in pixels for pages 0, 1 and 2.
	 * currIndex holds the last selected page, which sets where the next slide starts.
	 */
	private int offset = 0, bmpW, currIndex = 0, middle, begin = 0, end;
	private FinalDb db = null;

	public void showShadePopWindow() {
		// The null check lets this be called before onCreateView has found the overlay.
		if (shadowlayer != null)
			shadowlayer.setVisibility(View.VISIBLE);
	}

	public void hideShadePopWindow() {
		if (shadowlayer != null)
			shadowlayer.setVisibility(View.GONE);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		context = getActivity().getBaseContext();
		db = FinalDb.create(context);

		super.onCreateView(inflater, container, savedInstanceState);
		parent = inflater.inflate(R.layout.device, container, false);

		ImageButton menuButton = (ImageButton) parent
				.findViewById(R.id.about_back);
		ma = ((MenuActivity) getActivity());

		shadowlayer = (RelativeLayout) parent.findViewById(R.id.shadowlayer);
		// Tapping the overlay hides it and closes the side menu, so the overlay acts as a dismiss
		// area while the menu is open.
		shadowlayer.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				v.setVisibility(View.GONE);

				ma.closeMenu();
			}
		});

		menuButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MenuActivity activity = (MenuActivity) getActivity();
				activity.getResideMenu();

				// Toggles the side menu: it opens with argument 0 when closed and closes
				// otherwise.
				if (!activity.isMenuOpen()) {
					activity.openMenu(0);
				} else {
					activity.closeMenu();
				}
			}

		});

		// The tab views must exist before the pager is set up, because the pager's page listener
		// reads them.
		InitTextView();
		InitViewPager();
		InitImageView();

		return parent;
	}

	private void InitViewPager() {
		viewPager = (ViewPager) parent.findViewById(R.id.vPager);

		fragmentManager = getChildFragmentManager();
		DevicePagerAdapter mainPagerAdapter = new DevicePagerAdapter(
				fragmentManager);
		viewPager.setAdapter(mainPagerAdapter);

		// Page 0 matches the initial highlight set in InitTextView, and currIndex also starts at
		// 0.
		viewPager.setCurrentItem(0);

		viewPager.setOnPageChangeListener(new DevicePageChangeListener());

	}

	private void InitTextView() {
		deviceButton = (ImageButton) parent.findViewById(R.id.deviceButton);
		controlButton = (ImageButton) parent
				.findViewById(R.id.remoteControlButton);
		infraredButton = (ImageButton) parent.findViewById(R.id.infraredButton);

		deviceText = (TextView) parent.findViewById(R.id.deviceText);
		controlText = (TextView) parent.findViewById(R.id.remoteControlText);
		infraredText = (TextView) parent.findViewById(R.id.infraredText);

		deviceList_title = (TextView) parent
				.findViewById(R.id.deviceList_title);

		deviceButton.setOnClickListener(new MyOnClickListener(0));
		controlButton.setOnClickListener(new MyOnClickListener(1));
		infraredButton.setOnClickListener(new MyOnClickListener(2));

		// Highlights the device tab at start, since no page-change callback fires for the first
		// page.
		deviceButton.setBackgroundResource(R.drawable.devicelist_device_press);
		deviceText.setTextColor(getResources().getColor(
				R.color.device_text_press));

	}

	private class MyOnClickListener implements View.OnClickListener {
		private int index = 0;

		public MyOnClickListener(int buttonIndex) {
			index = buttonIndex;
		}

		// 改变页面
		public void onClick(View v) {
			// Changing the pager's item fires onPageSelected when the page differs, and that
			// drives the tab highlight and the indicator animation.
			viewPager.setCurrentItem(index);
		}
	};

	public class DevicePageChangeListener implements ViewPager.OnPageChangeListener {

		int one = offset * 2 + bmpW;
		int two = one * 2;

		public DevicePageChangeListener() {
		}

		public void onPageScrollStateChanged(int state) {
		}

		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
		}

		/**
		 * For example, with a 250 px layout and a 50 px indicator, middle is 100 and end is 200.
		 * Moving from page 2 to page 0 gives b=200 and e=0, so the indicator slides left by 200
		 * px.
		 */
		public void onPageSelected(int position) {
			// Clears every tab first, so only the tab set in onAnimationEnd stays highlighted.
			resetImage();
			int b = 0;
			int e = 0;
			if (position == 0) {
				b = currIndex == 2 ? end : middle;
				e = begin;
			}
			if (position == 1) {
				if (currIndex == 0) {
					b = begin;
					e = middle;
				}
				if (currIndex == 2) {
					b = end;
					e = middle;
				}
			}
			if (position == 2) {
				b = currIndex == 0 ? begin : middle;
				e = end;
			}
			System.out.println("b :" + b + " e:" + e);
			// The start and end x values are offsets from the view's laid-out position, not
			// absolute screen coordinates.
			TranslateAnimation animation = new TranslateAnimation(b, e, 0, 0);
			AlphaAnimation aa = new AlphaAnimation(0.1f, 1.0f);
			// Grows the indicator vertically from zero to full height around its centre while it
			// fades in.
			ScaleAnimation sa = new ScaleAnimation(1.0f, 1.0f, 0.0f, 1.0f,
					Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);

			// This is updated before the animation runs, so a new selection mid-animation starts
			// from this page's offset.
			currIndex = position;
			// This final copy is captured by the listener, because currIndex may change before the
			// animation ends.
			final int index = position;

			animation.setAnimationListener(new Animation.AnimationListener() {
				public void onAnimationStart(Animation animation) {
				}

				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					if (index == 0) {
						deviceText.setTextColor(getResources().getColor(
								R.color.device_text_press));
						deviceButton
								.setBackgroundResource(R.drawable.devicelist_device_press);
						deviceList_title.setText(getActivity().getResources()
								.getString(R.string.deviceList));
					}

					if (index == 1) {
						controlText.setTextColor(getResources().getColor(
								R.color.device_text_press));

						controlButton
								.setBackgroundResource(R.drawable.devicelist_remotecontrol_press);
						deviceList_title.setText(getActivity().getResources()
								.getString(R.string.remoteControlList));

					}

					if (index == 2) {
						infraredText.setTextColor(getResources().getColor(
								R.color.device_text_press));
						infraredButton
								.setBackgroundResource(R.drawable.devicelist_infrared_press);
						infraredButton
								.setBackgroundResource(R.drawable.devicelist_other_press);

						deviceList_title.setText(getActivity().getResources()
								.getString(R.string.others));
					}
				}
			});

			// true shares one interpolator across the translate, alpha and scale parts. The 300 ms
			// duration on the set applies to all three.
			AnimationSet as = new AnimationSet(true);
			as.setDuration(300);
			// Keeps the indicator at its end offset after the animation, since the view's layout
			// position never moves.
			as.setFillAfter(true);
			as.addAnimation(animation);
			as.addAnimation(aa);
			as.addAnimation(sa);
			imageView.startAnimation(as);
		}
	}

	private void resetImage() {
		deviceButton
				.setBackgroundResource(R.drawable.devicelist_device_normal);
		controlButton
				.setBackgroundResource(R.drawable.devicelist_remotecontrol_normal);
		infraredButton
				.setBackgroundResource(R.drawable.devicelist_other_normal);
		deviceText.setTextColor(getResources()
				.getColor(R.color.device_text_normal));
		controlText.setTextColor(getResources().getColor(
				R.color.device_text_normal));
		infraredText.setTextColor(getResources().getColor(
				R.color.device_text_normal));
	}

	private void InitImageView() {
		imageView = (ImageView) parent.findViewById(R.id.devicelist_move);

		Bitmap bmp = BitmapFactory.decodeResource(getResources(),
				R.drawable.devicelist_move_bg);

		bmpW = bmp.getWidth();

		int layoutwidth = (int) getResources().getDimension(
				R.dimen.dimen_size_s250);

		// Centres the indicator in the tab row: the half row width minus half the bitmap width.
		middle = layoutwidth / 2 - bmpW / 2;

		// Right-aligns the indicator so it ends flush with the row's edge.
		end = layoutwidth - bmpW;
	}

	@Override
	public void doReceive(Intent intent) {
	}

	@Override
	public void showSwitch(DeviceModel dm) {
		// Forwards the request to the first fragment held by the child fragment manager. The cast
		// requires that fragment to be a DeviceFragment.
		DeviceFragment df = (DeviceFragment) fragmentManager.getFragments()
				.get(0);
		df.showSwitch(dm);
	}

}
