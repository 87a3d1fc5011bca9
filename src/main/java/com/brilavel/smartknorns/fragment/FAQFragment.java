/*
 * Builds a help screen from 27 question strings, each paired with a single answer string, shown in
 * an expandable list that keeps at most one question open. The first question starts expanded, a
 * text link opens the help page from a string resource, and a shadow overlay can be shown or
 * hidden from outside and hides itself when tapped.
 */
package com.brilavel.smartknorns.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brilavel.smartknorns.activity.MenuActivity;
import com.brilavel.smartknorns.adapter.FaqListExpandableAdapter;
import com.brilavel.smartknorns.base.BaseFragment;
import com.brilavel.smartknorns.commonutil.DataUtil;
import com.brilavel.smartknorns.database.model.DeviceModel;
import com.brilavel.smartplugcronus.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FAQFragment extends BaseFragment {
	private ExpandableListView faqlist;
	private RelativeLayout faq_title_layout;
	private MenuActivity ma;
	private RelativeLayout shadowlayer;
	private TextView bbs_text;

	/**
	 * Needs onCreateView to have run first, since shadowlayer is set there.
	 */
	public void showShadePopWindow() {
		shadowlayer.setVisibility(View.VISIBLE);
	}

	public void hideShadePopWindow() {
		shadowlayer.setVisibility(View.GONE);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.faq, container, false);
		shadowlayer = (RelativeLayout) view.findViewById(R.id.shadowlayer);
		faq_title_layout = (RelativeLayout) view.findViewById(R.id.faq_title_layout);
		faq_title_layout.setVisibility(View.VISIBLE);
		// Tapping the overlay hides it, the same effect as hideShadePopWindow.
		shadowlayer.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				v.setVisibility(View.GONE);
			}
		});
		faqlist = (ExpandableListView) view.findViewById(R.id.faqlist);
		bbs_text = (TextView) view.findViewById(R.id.bbs_text);
		List<String> list = new ArrayList<String>();
		List<List<Map<String, Object>>> list2 = new ArrayList<List<Map<String, Object>>>();
		// getGroupList fills the passed list and returns that same list.
		list = getGroupList(list);
		list2 = getItem();
		final FaqListExpandableAdapter flea = new FaqListExpandableAdapter(getActivity(), list, list2);
		// When a group opens, every other group is collapsed, so only the newly opened question
		// shows its answer.
		faqlist.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
			@Override
			public void onGroupExpand(int groupPosition) {
				for (int i = 0; i < flea.getGroupCount(); i++) {
					if (i != groupPosition) {
						if (faqlist.isGroupExpanded(groupPosition)) {
							faqlist.collapseGroup(i);
						}
					}
				}
			}
		});
		View header = new View(getActivity());
		// The empty header is added before setAdapter, which older platform versions require for
		// header views.
		faqlist.addHeaderView(header);
		faqlist.setAdapter(flea);
		// Passing null removes the default expand arrow.
		faqlist.setGroupIndicator(null);
		// Group positions exclude the header, so this opens the first question.
		faqlist.expandGroup(0);
		bbs_text.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				DataUtil.openWeb(getActivity(), getString(R.string.config_help));
			}
		});
		return view;
	}

	/**
	 * Answer i must stay at the same index as question i in getGroupList, so adding a question
	 * means adding both a qN and an aN string in the same position.
	 */
	private List<List<Map<String, Object>>> getItem() {
		List<List<Map<String, Object>>> list = new ArrayList<List<Map<String, Object>>>();
		list.add(getMap(getResources().getString(R.string.a1)));
		list.add(getMap(getResources().getString(R.string.a2)));
		list.add(getMap(getResources().getString(R.string.a3)));
		list.add(getMap(getResources().getString(R.string.a4)));
		list.add(getMap(getResources().getString(R.string.a5)));
		list.add(getMap(getResources().getString(R.string.a6)));
		list.add(getMap(getResources().getString(R.string.a7)));
		list.add(getMap(getResources().getString(R.string.a8)));
		list.add(getMap(getResources().getString(R.string.a9)));
		list.add(getMap(getResources().getString(R.string.a10)));
		list.add(getMap(getResources().getString(R.string.a11)));
		list.add(getMap(getResources().getString(R.string.a12)));
		list.add(getMap(getResources().getString(R.string.a13)));
		list.add(getMap(getResources().getString(R.string.a14)));
		list.add(getMap(getResources().getString(R.string.a15)));
		list.add(getMap(getResources().getString(R.string.a16)));
		list.add(getMap(getResources().getString(R.string.a17)));
		list.add(getMap(getResources().getString(R.string.a18)));
		list.add(getMap(getResources().getString(R.string.a19)));
		list.add(getMap(getResources().getString(R.string.a20)));
		list.add(getMap(getResources().getString(R.string.a21)));
		list.add(getMap(getResources().getString(R.string.a22)));
		list.add(getMap(getResources().getString(R.string.a23)));
		list.add(getMap(getResources().getString(R.string.a24)));
		list.add(getMap(getResources().getString(R.string.a25)));
		list.add(getMap(getResources().getString(R.string.a26)));
		list.add(getMap(getResources().getString(R.string.a27)));
		return list;
	}

	/**
	 * Each question has exactly one child: a one-element list holding the answer under the key
	 * "faq_item".
	 */
	private List<Map<String, Object>> getMap(String str) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("faq_item", str);
		list.add(map);
		return list;
	}

	private List<String> getGroupList(List<String> list) {
		list.add(getResources().getString(R.string.q1));
		list.add(getResources().getString(R.string.q2));
		list.add(getResources().getString(R.string.q3));
		list.add(getResources().getString(R.string.q4));
		list.add(getResources().getString(R.string.q5));
		list.add(getResources().getString(R.string.q6));
		list.add(getResources().getString(R.string.q7));
		list.add(getResources().getString(R.string.q8));
		list.add(getResources().getString(R.string.q9));
		list.add(getResources().getString(R.string.q10));
		list.add(getResources().getString(R.string.q11));
		list.add(getResources().getString(R.string.q12));
		list.add(getResources().getString(R.string.q13));
		list.add(getResources().getString(R.string.q14));
		list.add(getResources().getString(R.string.q15));
		list.add(getResources().getString(R.string.q16));
		list.add(getResources().getString(R.string.q17));
		list.add(getResources().getString(R.string.q18));
		list.add(getResources().getString(R.string.q19));
		list.add(getResources().getString(R.string.q20));
		list.add(getResources().getString(R.string.q21));
		list.add(getResources().getString(R.string.q22));
		list.add(getResources().getString(R.string.q23));
		list.add(getResources().getString(R.string.q24));
		list.add(getResources().getString(R.string.q25));
		list.add(getResources().getString(R.string.q26));
		list.add(getResources().getString(R.string.q27));
		return list;
	}

	@Override
	public void doReceive(Intent intent) {

	}

	@Override
	public void showSwitch(DeviceModel device) {

	}
}
