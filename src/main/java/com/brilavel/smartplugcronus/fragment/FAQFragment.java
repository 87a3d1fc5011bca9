/*
 * Shows 27 fixed question-and-answer pairs from string resources in an expandable list. It also
 * has a menu button and an overlay that work with the hosting MenuActivity's side menu.
 * onCreateView builds the question list and a parallel answer list, hands both to
 * FaqListExpandableAdapter, and wires up the click handlers. Group index i holds question q(i+1),
 * and its only child holds answer a(i+1), so the two builders must stay the same length and in the
 * same order. The device callbacks inherited from BaseFragment do nothing here.
 */
package com.brilavel.smartplugcronus.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brilavel.smartplugcronus.R;
import com.brilavel.smartplugcronus.adapter.FaqListExpandableAdapter;
import com.brilavel.smartplugcronus.base.BaseFragment;
import com.brilavel.smartplugcronus.model.DeviceModel;
import com.brilavel.smartplugcronus.view.MenuActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * FAQ
 */
public class FAQFragment extends BaseFragment {
    /**
     * Overlay toggled by showShadePopWindow and hideShadePopWindow; tapping it hides it and closes
     * the side menu.
     */
    private RelativeLayout shadowlayer;
    private RelativeLayout faq_title_layout;
    /**
     * Hosting activity, cached in onCreateView and used by the overlay tap; the cast fails unless
     * the fragment is attached to a MenuActivity.
     */
    private MenuActivity ma;
    private ExpandableListView faqlist;
    private TextView bbs_text;

    /**
     * show
     */
    public void showShadePopWindow() {
        // Only valid after onCreateView has assigned shadowlayer; called before that, it throws a
        // NullPointerException.
        shadowlayer.setVisibility(View.VISIBLE);
    }

    /**
     * hide
     */
    public void hideShadePopWindow() {
        shadowlayer.setVisibility(View.GONE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View parent = inflater.inflate(R.layout.faq, container, false);
        ma = (MenuActivity) getActivity();
        shadowlayer = (RelativeLayout) parent.findViewById(R.id.shadowlayer);
        faq_title_layout = (RelativeLayout) parent.findViewById(R.id.faq_title_layout);
        // The title bar is made visible here whatever its layout default is.
        faq_title_layout.setVisibility(View.VISIBLE);
        shadowlayer.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The clicked view is shadowlayer itself, so the overlay is hidden before the menu
                // closes.
                view.setVisibility(View.GONE);
                ma.closeMenu();
            }
        });
        faqlist = (ExpandableListView) parent.findViewById(R.id.faqlist);
        bbs_text = (TextView) parent.findViewById(R.id.bbs_text);
        List<String> groupList = new ArrayList<String>();
        // getGroupList appends to the list it is given and returns that same list.
        groupList = getGroupList(groupList);
        List<List<Map<String, Object>>> itemList = new ArrayList<List<Map<String, Object>>>();
        // getItem builds and returns its own list of 27 child lists, one per question.
        itemList = getItem();


        final FaqListExpandableAdapter flea = new FaqListExpandableAdapter(getActivity(), groupList, itemList);
        faqlist.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

            @Override
            public void onGroupExpand(int groupPosition) {
                // Once the group just opened reports itself expanded, every other group is
                // collapsed, so at most one answer is open at a time.
                for (int i = 0; i < flea.getGroupCount(); i++) {
                    if (i != groupPosition && faqlist.isGroupExpanded(groupPosition)) {
                        faqlist.collapseGroup(i);
                    }
                }
            }
        });
        // An empty header is added before setAdapter, because older platform ListViews reject
        // header views added after the adapter is set; it takes a flat list row but does not shift
        // group positions.
        View v = new View(getActivity());
        faqlist.addHeaderView(v);
        faqlist.setAdapter(flea);
        // With the indicator set to null, no platform expand arrow is drawn beside the groups.
        faqlist.setGroupIndicator(null);
        // Opens the first question at start; this fires the expand listener, which finds no other
        // group to collapse.
        faqlist.expandGroup(0);
        ImageButton menuButton = (ImageButton) parent.findViewById(R.id.about_back);
        menuButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MenuActivity containerUI = (MenuActivity) getActivity();
                containerUI.getResideMenu();
                // The same button both opens and closes the side menu, depending on its current
                // state.
                if (!containerUI.isMenuOpen()) {
                    containerUI.openMenu(0);
                } else {
                    containerUI.closeMenu();
                }
            }
        });
        bbs_text.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // Hands the fixed help address to whichever app handles a VIEW intent for it,
                // typically a browser.
                intent.setAction("android.intent.action.VIEW");
                Uri content_url = Uri.parse("http://help.vendor.example");
                intent.setData(content_url);
                startActivity(intent);
            }
        });
        return parent;
    }

    /**
     * Returns one single-child list per question, in resource order a1 to a27; index 0 holds a1
     * and pairs with group 0 (q1). Adding a question means adding its answer at the same index
     * here, or the groups and their children fall out of step.
     */
    private List<List<Map<String, Object>>> getItem() {
        List<List<Map<String, Object>>> itemList = new ArrayList<List<Map<String, Object>>>();
        itemList.add(getMap(getResources().getString(R.string.a1)));
        itemList.add(getMap(getResources().getString(R.string.a2)));
        itemList.add(getMap(getResources().getString(R.string.a3)));
        itemList.add(getMap(getResources().getString(R.string.a4)));
        itemList.add(getMap(getResources().getString(R.string.a5)));
        itemList.add(getMap(getResources().getString(R.string.a6)));
        itemList.add(getMap(getResources().getString(R.string.a7)));
        itemList.add(getMap(getResources().getString(R.string.a8)));
        itemList.add(getMap(getResources().getString(R.string.a9)));
        itemList.add(getMap(getResources().getString(R.string.a10)));
        itemList.add(getMap(getResources().getString(R.string.a11)));
        itemList.add(getMap(getResources().getString(R.string.a12)));
        itemList.add(getMap(getResources().getString(R.string.a13)));
        itemList.add(getMap(getResources().getString(R.string.a14)));
        itemList.add(getMap(getResources().getString(R.string.a15)));
        itemList.add(getMap(getResources().getString(R.string.a16)));
        itemList.add(getMap(getResources().getString(R.string.a17)));
        itemList.add(getMap(getResources().getString(R.string.a18)));
        itemList.add(getMap(getResources().getString(R.string.a19)));
        itemList.add(getMap(getResources().getString(R.string.a20)));
        itemList.add(getMap(getResources().getString(R.string.a21)));
        itemList.add(getMap(getResources().getString(R.string.a22)));
        itemList.add(getMap(getResources().getString(R.string.a23)));
        itemList.add(getMap(getResources().getString(R.string.a24)));
        itemList.add(getMap(getResources().getString(R.string.a25)));
        itemList.add(getMap(getResources().getString(R.string.a26)));
        itemList.add(getMap(getResources().getString(R.string.a27)));
        return itemList;
    }

    /**
     * Wraps one answer string as a one-element child list under the key "faq_item", so every group
     * has exactly one child.
     */
    private List<Map<String, Object>> getMap(String item) {
        List<Map<String, Object>> templist = new ArrayList<Map<String, Object>>();
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("faq_item", item);
        templist.add(map);
        return templist;
    }

    /**
     * Appends q1 to q27 in order, so with an empty list passed in, index 0 is q1 and index 26 is
     * q27, matching the answers from getItem.
     */
    private List<String> getGroupList(List<String> groupList) {
        groupList.add(getResources().getString(R.string.q1));
        groupList.add(getResources().getString(R.string.q2));
        groupList.add(getResources().getString(R.string.q3));
        groupList.add(getResources().getString(R.string.q4));
        groupList.add(getResources().getString(R.string.q5));
        groupList.add(getResources().getString(R.string.q6));
        groupList.add(getResources().getString(R.string.q7));
        groupList.add(getResources().getString(R.string.q8));
        groupList.add(getResources().getString(R.string.q9));
        groupList.add(getResources().getString(R.string.q10));
        groupList.add(getResources().getString(R.string.q11));
        groupList.add(getResources().getString(R.string.q12));
        groupList.add(getResources().getString(R.string.q13));
        groupList.add(getResources().getString(R.string.q14));
        groupList.add(getResources().getString(R.string.q15));
        groupList.add(getResources().getString(R.string.q16));
        groupList.add(getResources().getString(R.string.q17));
        groupList.add(getResources().getString(R.string.q18));
        groupList.add(getResources().getString(R.string.q19));
        groupList.add(getResources().getString(R.string.q20));
        groupList.add(getResources().getString(R.string.q21));
        groupList.add(getResources().getString(R.string.q22));
        groupList.add(getResources().getString(R.string.q23));
        groupList.add(getResources().getString(R.string.q24));
        groupList.add(getResources().getString(R.string.q25));
        groupList.add(getResources().getString(R.string.q26));
        groupList.add(getResources().getString(R.string.q27));

        return groupList;
    }

    /**
     * No device state is shown on this page, so the BaseFragment hooks are left empty.
     */
    @Override
    public void showSwitch(DeviceModel dm) {
    }

    @Override
    public void doReceive(Intent intent) {

    }

}
