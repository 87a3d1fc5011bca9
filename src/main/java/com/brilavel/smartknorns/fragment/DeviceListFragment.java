/*
 * Hosts a three-page ViewPager fed by DevicePagerAdapter through the child fragment manager, with
 * three tab buttons that jump to their page and a marker image that slides beneath the tabs.
 * onCreateView sets things up in order: buttons and text first, then the pager, then the marker
 * geometry. On each page change the listener animates the marker from the previous tab's x
 * position to the new one. When the animation ends it highlights the chosen tab and sets the
 * title. showSwitch forwards to the first child fragment, treating it as a DeviceFragment.
 */
package com.brilavel.smartknorns.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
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

import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.brilavel.smartknorns.activity.MenuActivity;
import com.brilavel.smartknorns.adapter.DevicePagerAdapter;
import com.brilavel.smartknorns.base.BaseFragment;
import com.brilavel.smartknorns.database.model.DeviceModel;
import com.brilavel.smartplugcronus.R;

import net.tsz.afinal.FinalDb;

public class DeviceListFragment extends BaseFragment {
	private FragmentManager fragmentManager;
	private ViewPager viewPager;
	private RelativeLayout shadowlayer;
	private int offset = 0;
	private int bmpW;
	/**
	 * The page the marker last moved to; onPageSelected reads it before overwriting it.
	 */
	private int currIndex = 0;
	/**
	 * Marker x offsets in pixels for the three tabs; middle and end are set in InitImageView.
	 */
	private int begin = 0, middle, end;
	private ImageButton deviceButton, controlButton, infraredButton;
	private TextView deviceText, controlText, infraredText, deviceList_title;
	private ImageView imageView;
	private MenuActivity ma;
	private FinalDb db = null;
	View parent;// 底层parentView
	Context context;

	public DeviceListFragment() {
	}

	@Override
	public void showSwitch(DeviceModel device) {
		// Requires the child manager's fragment list to be non-empty, with a DeviceFragment first.
		DeviceFragment deviceFragment = (DeviceFragment) fragmentManager
				.getFragments().get(0);
		deviceFragment.showSwitch(device);
	}

	public void showShadePopWindow() {
		if (shadowlayer != null) {
			shadowlayer.setVisibility(View.VISIBLE);
		}
	}

	public void hideShadePopWindow() {
		if (shadowlayer != null){
			shadowlayer.setVisibility(View.GONE);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The context is taken before the database is created from it.
		context = getActivity().getBaseContext();
		db = FinalDb.create(context);
		super.onCreateView(inflater, container, savedInstanceState);
		parent = inflater.inflate(R.layout.device, container, false);// 底层parentView
		ImageButton imageButton = (ImageButton) parent.findViewById(R.id.about_back);
		InitTextView();
		InitViewPager();
		InitImageView();
		return parent;
	}

	private void InitViewPager() {
		viewPager = (ViewPager) parent.findViewById(R.id.vPager);
		// The child manager nests the pages in this fragment, and showSwitch reads its fragments.
		fragmentManager = getChildFragmentManager();
		viewPager.setAdapter(new DevicePagerAdapter(fragmentManager));
		viewPager.setCurrentItem(0);
		viewPager.setOnPageChangeListener(new DevicePageChangeListener());
	}

	// 初始化按钮和TextView控件
	private void InitTextView() {
		deviceButton = (ImageButton) parent
				.findViewById(R.id.deviceButton);
		controlButton = (ImageButton) parent
				.findViewById(R.id.remoteControlButton);
		infraredButton = (ImageButton) parent
				.findViewById(R.id.infraredButton);
		
		deviceText = (TextView) parent.findViewById(R.id.deviceText);
		controlText = (TextView) parent.findViewById(R.id.remoteControlText);
		infraredText = (TextView) parent.findViewById(R.id.infraredText);
		deviceList_title = (TextView) parent
				.findViewById(R.id.deviceList_title);
		
		deviceButton.setOnClickListener(new MyOnClickListener(0));
		controlButton.setOnClickListener(new MyOnClickListener(1));
		infraredButton.setOnClickListener(new MyOnClickListener(2));

		deviceButton.setBackgroundResource(R.drawable.devicelist_device_press);
		// The device tab starts highlighted to match page 0, which is set in InitViewPager.
		deviceText.setTextColor(getResources().getColor(R.color.device_text_press));
	}
	// 图片变为默认状态;设置字体颜色
	private void resetImage() {
		deviceButton.setBackgroundResource(R.drawable.devicelist_device_normal);
		controlButton.setBackgroundResource(R.drawable.devicelist_remotecontrol_normal);
		infraredButton.setBackgroundResource(R.drawable.devicelist_other_normal);
		
		deviceText.setTextColor(getResources().getColor(R.color.device_text_normal));
		controlText.setTextColor(getResources().getColor(R.color.device_text_normal));
		infraredText.setTextColor(getResources().getColor(R.color.device_text_normal));
	}

	// 初始化ImageView控件
	private void InitImageView() {
		imageView = (ImageView) parent.findViewById(R.id.devicelist_move);
		// Decodes the bitmap only to read its width.
		bmpW = BitmapFactory.decodeResource(getResources(),R.drawable.devicelist_move_bg).getWidth();// 获取图片宽度
		int screenW = (int) getResources().getDimension(R.dimen.dimen_size_s250);// movemark的宽度
		// E.g. with screenW 250 and bmpW 50, middle is 100 and end is 200.
		middle = screenW / 2 - bmpW / 2;
		end = screenW - bmpW;
	}

	private final class MyOnClickListener implements View.OnClickListener {
		private int index = 0;

		public MyOnClickListener(int i) {
			index = i;
		}

		@Override
		public void onClick(View v) {
			// Changing the current item fires onPageSelected, which drives the marker and the tab
			// highlight.
			viewPager.setCurrentItem(index);
		}
	}

	public class DevicePageChangeListener implements ViewPager.OnPageChangeListener {
		int one = offset * 2 + bmpW;
		int two = one * 2;

		@Override
		public void onPageSelected(int index) {
			resetImage();
			int b = 0, e = 0;

			/*** 底部图片动画 ***/
			if (index == 0) {
				// Leaving page 2 starts from end; leaving page 1 starts from middle.
				b = (currIndex == 2) ? end : middle;
				e = begin;// 0
			}
			if (index == 1) {
				if (currIndex == 0) {
					b = begin;
					e = middle;
				}
				if (currIndex == 2) {
					b = end;
					e = middle;
				}
			}
			if (index == 2) {
				b = (currIndex == 0) ? begin : middle;
				e = end;
			}
			System.out.println("b :" + b + " e:" + e);
			// The x values are offsets from the image's layout position; going from page 0 to page
			// 2 with the numbers above moves it from 0 to 200.
			Animation animation = new TranslateAnimation(b, e, 0, 0);

			Animation alphaAnimation = new AlphaAnimation((float) (0.1), 1);
			// Grows the marker vertically from zero to full height about its centre.
			Animation scaleAnimation = new ScaleAnimation((float) 1, (float) 1, (float) 0, (float) 1,Animation.RELATIVE_TO_SELF, (float) 0.5, Animation.RELATIVE_TO_SELF, (float) 0.5);

			// Updated after b is chosen, so the next move starts where this one ends.
			currIndex = index;
			// 设置动画执行完成时 改变按钮背景、textView颜色和标题

			animation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// Reads the index of the page that was selected, so the highlight matches the
					// page even if another selection happened during the animation.
					if (index == 0) {
						deviceText.setTextColor(getResources().getColor(R.color.device_text_press));
						deviceButton.setBackgroundResource(R.drawable.devicelist_device_press);
						deviceList_title.setText(getActivity().getResources().getString(R.string.deviceList));
					}
					if (index == 1) {
						controlText.setTextColor(getResources().getColor(R.color.device_text_press));
						controlButton.setBackgroundResource(R.drawable.devicelist_remotecontrol_press);
						deviceList_title.setText(getActivity().getResources().getString(R.string.remoteControlList));
					}
					if (index == 2) {
						infraredText.setTextColor(getResources().getColor(R.color.device_text_press));
						infraredButton.setBackgroundResource(R.drawable.devicelist_infrared_press);
						infraredButton.setBackgroundResource(R.drawable.devicelist_other_press);
						deviceList_title.setText(getActivity().getResources().getString(R.string.others));
					}
				}
			});

			// true makes all three animations share one interpolator; the 300 ms duration applies
			// to each of them.
			AnimationSet animationSet = new AnimationSet(true);
			animationSet.setDuration(300);// 设置动画持续时间
			// Without fillAfter the marker would snap back to its layout position once the
			// animation ended.
			animationSet.setFillAfter(true);

			animationSet.addAnimation(animation);
			animationSet.addAnimation(alphaAnimation);
			animationSet.addAnimation(scaleAnimation);
			// 执行动画
			imageView.startAnimation(animationSet);
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
	}

	@Override
	public void doReceive(Intent intent) {
		
	}
}
