/*
 * Holds two tabbed child fragments for scenes and swaps them in the R.id.temp container using the
 * activity's fragment manager. The static flag records the current tab, 1 for HomeSceneFragment
 * and 2 for HomeSceneSquareFragment, and decides what the shared header left button does: add a
 * scene or return the square's web page to its start. Both children receive this fragment through
 * setFragment, which lets them reach changeFragment and changeLeftButtonStatus. A red dot on the
 * second tab stays until that tab is first opened, tracked by a boolean in preferences.
 */
package com.brilavel.smartknorns.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.brilavel.smartknorns.MainActivity;
import com.brilavel.smartknorns.activity.SceneDetailNewActivity;
import com.brilavel.smartknorns.base.SuperBaseFragment;
import com.brilavel.smartknorns.commonutil.DataUtil;
import com.brilavel.smartknorns.commonutil.LocalInfoUtil;
import com.brilavel.smartplugcronus.R;

public class HomeMySceneFragment extends SuperBaseFragment{
	LinearLayout title1;
	LinearLayout title2;
	RelativeLayout day_tab;
	Button year_tab;
	/**
	 * Static handle on this fragment's header left button for use elsewhere; onDestroy clears it
	 * only if it still points here.
	 */
	public static Button title_left;
	private HomeSceneFragment homeSceneFragment;
	private HomeSceneSquareFragment homeSceneSquareFragment;
	private FragmentManager manager;
	private MainActivity sfa;
	private ImageView red_image;

	/**
	 * Static, so every instance shares it; set to 1 on first build and by the first tab, and to 2
	 * by the second tab and changeFragment.
	 */
	public static int flag = 1;

	public HomeMySceneFragment(){}

	/**
	 * 系统创建对应Fragment界面时调用该函数<br>
	 * 初始化界面和一些参数<br>
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		sfa = (MainActivity)getActivity();
		// The view, both children and all listeners are built once; later calls return the cached
		// rootView as it is.
		if(rootView == null){
			rootView = inflater.inflate(R.layout.myscene_list, container, false);
			initView();
			initCommonHeader();

			homeSceneFragment = new HomeSceneFragment();
			homeSceneFragment.setFragment(this);

			homeSceneSquareFragment = new HomeSceneSquareFragment();
			homeSceneSquareFragment.setFragment(this);



			title1 = (LinearLayout) rootView.findViewById(R.id.title1);
			title2 = (LinearLayout) rootView.findViewById(R.id.title2);
			day_tab = (RelativeLayout) rootView.findViewById(R.id.day_tab);
			year_tab = (Button) rootView.findViewById(R.id.year_tab2);

			red_image = (ImageView)rootView.findViewById(R.id.red_image);

			// The red dot shows until scence_tuijian is true in the preferences file.
			if(!LocalInfoUtil.getBooleanValueFromSP(sfa, "konke_ad", "scence_tuijian")) {
				red_image.setVisibility(View.VISIBLE);
			}else{
				red_image.setVisibility(View.GONE);
			}

			day_tab.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					flag =2;
					commonheaderleftbtn.setBackgroundResource(R.drawable.titlebar_return_drawable);
					commonheaderleftbtn.setVisibility(View.GONE);
					title1.setVisibility(View.GONE);
					title2.setVisibility(View.VISIBLE);
					getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.temp, homeSceneSquareFragment).commit();

					// On the first visit the dot is hidden, the latest red-point value is copied
					// to save_tuijian_scene, and scence_tuijian is set so the dot stays hidden.
					if(!LocalInfoUtil.getBooleanValueFromSP(sfa, "konke_ad", "scence_tuijian")){
						red_image.setVisibility(View.GONE);
						String save = LocalInfoUtil.getValueFromSP(sfa, "konke_ad", "new_tuijian_scene_red_point");
						LocalInfoUtil.saveValue(sfa, "konke_ad", "save_tuijian_scene", save);
						LocalInfoUtil.saveValue(sfa, "konke_ad", "scence_tuijian", true);
					}


				}
			});


			year_tab.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					flag =1;
					commonheaderleftbtn.setBackgroundResource(R.drawable.titlebar_add_drawable);
					commonheaderleftbtn.setVisibility(View.VISIBLE);
					title2.setVisibility(View.GONE);
					title1.setVisibility(View.VISIBLE);
					getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.temp, homeSceneFragment).commit();
				}
			});




			commonheadertitle.setText(getResources().getString(R.string.scene_title));

			commonheaderrightbtn.setBackgroundResource(R.drawable.titlebar_question_drawable);
			commonheaderrightbtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					DataUtil.openWeb(sfa, getResources().getString(R.string.url_intro_scene));

				}
			});


			commonheaderleftbtn.setBackgroundResource(R.drawable.titlebar_add_drawable);
			title_left = commonheaderleftbtn;
			flag = 1;
			manager = sfa.getSupportFragmentManager();
			FragmentTransaction transaction = manager.beginTransaction();

			// The first tab is added rather than replaced because the container is still empty;
			// later tab clicks replace its content.
			transaction.add(R.id.temp, homeSceneFragment);
			transaction.commit();


			commonheaderleftbtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					// In tab 1 the button opens the scene editor with type add; in tab 2 it loads
					// the square's start page when its WebView has history, through that
					// fragment's static fields.
					if (flag == 1) {

						Bundle bundle = new Bundle();
						bundle.putString("type", "add");
						Intent intent = new Intent(sfa, SceneDetailNewActivity.class);
						intent.putExtras(bundle);
						sfa.startActivity(intent);
					}


					if(flag ==2){
						if(HomeSceneSquareFragment.webView.canGoBack()){
							HomeSceneSquareFragment.webView.loadUrl(HomeSceneSquareFragment.main_url);
						}

					}

				}
			});



		}

		return rootView;
	}


	/**
	 * 初始化界面控件
	 */
	private void initView(){

	}


	/**
	 * Acts only while the second tab is shown: fl 1 shows the left button and any other value
	 * hides it. In tab 1 the button is left as it is.
	 */
	public void changeLeftButtonStatus(int fl) {
		if(flag ==2){
			if(fl==1){
				commonheaderleftbtn.setVisibility(View.VISIBLE);
			}else{
				commonheaderleftbtn.setVisibility(View.GONE);
			}


		}
	}

	/**
	 * Switches to the second tab as its click handler does, but leaves the button's visibility and
	 * the red-dot state untouched.
	 */
	public void changeFragment(){
		flag =2;
		commonheaderleftbtn.setBackgroundResource(R.drawable.titlebar_return_drawable);
		title1.setVisibility(View.GONE);
		title2.setVisibility(View.VISIBLE);
		getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.temp, homeSceneSquareFragment).commit();

	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (title_left == commonheaderleftbtn) {
			title_left = null;
		}
	}
}
