/*
 * Lets the user lay out a universal remote panel by dragging buttons from a three-page palette
 * onto a snap grid, then saves the layout as panel rows. initView builds the grid points in
 * meshList and draws the grid squares; when a controlId extra is given, it also rebuilds the
 * stored buttons through createIcon. A touch on a palette button makes a ParamButton with
 * createNewDragImage, which onTouch moves and, on release, either snaps to a cell or removes.
 * After that, placed and restored buttons move through their own listeners, which use the same
 * snapping. Each placed button is tagged "btn" plus its cell's x and y, and removeOldBtn keeps one
 * button per cell, queuing any stored row it displaces in removedBtnIds. Saving, from the menu or
 * the header button, needs at least one "btn" child; it writes each such child through savePannel
 * and opens ShowMasterRCActivity with the panel id.
 */
package com.brilavel.smartplugcronus.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brilavel.smartplugcronus.R;
import com.brilavel.smartplugcronus.base.BaseActivity;
import com.brilavel.smartplugcronus.customview.ParamButton;
import com.brilavel.smartplugcronus.dao.DeviceDao;
import com.brilavel.smartplugcronus.dao.MasterRemoteControlPannelDao;
import com.brilavel.smartplugcronus.dao.ShortcutDao;
import com.brilavel.smartplugcronus.model.DeviceModel;
import com.brilavel.smartplugcronus.model.MasterRemoteControlPannelModel;
import com.brilavel.smartplugcronus.model.RemoteControlModel;
import com.brilavel.smartplugcronus.model.ShortCutModel;
import com.brilavel.smartplugcronus.util.DensityUtil;
import com.brilavel.smartplugcronus.util.LogUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalDb;

public class MasterControlActivity extends BaseActivity implements
		View.OnTouchListener
{

	/**
	 * Created in onCreate; savePannel writes the new control, the shortcut, the button rows and
	 * the deletions through it.
	 */
	private FinalDb db;
	/**
	 * Device address and port from the launching intent; savePannel copies them into a new
	 * RemoteControlModel and looks up the device name by mac.
	 */
	private String mac = "";
	private int port = 3031;
	private Map<String, Object> btnMap = new HashMap<String, Object>();
	/**
	 * Snap points of the grid in pixels, each a map with "x" and "y", stored row by row with three
	 * points per row. The snapping code relies on that order when it reads the neighbours at i - 1
	 * and i + 1.
	 */
	private List<Map<String, Integer>> meshList = new ArrayList<Map<String, Integer>>();
	/**
	 * Button being dragged out of the palette; set on ACTION_DOWN and read by the move, release
	 * and name-dialog code in onTouch.
	 */
	private ParamButton mDragImageView;
	/**
	 * Offset added to palette-relative touch coordinates to place the drag image in drag-area
	 * coordinates. Set on ACTION_DOWN of a palette button; zeroed for other tagged views.
	 */
	private float deviationX = 0;
	private float deviationY = 0;
	/**
	 * Number in the temporary "btn" + n tag of a new drag image. It advances only after a drop is
	 * kept, so a rejected drag reuses the same number.
	 */
	private int btnI = 0;
	/**
	 * Id of the panel being edited, from the controlId extra. 0 means a new panel, and savePannel
	 * replaces it with the id of the control it creates.
	 */
	private int cpid;
	/**
	 * Stored row ids of restored buttons removed during this edit; savePannel deletes those rows
	 * and then clears the list.
	 */
	private List<Integer> removedBtnIds = new ArrayList<Integer>();

	/**
	 * 左侧原始按钮的tag值，用于和已放置的btn区分
	 */
	private final String originalBtnTag = "1000";

	/**
	 * Reports the resume to the Umeng analytics agent; kept paired with the MobclickAgent.onPause
	 * call below.
	 */
	@Override
	public void onResume()
	{
		super.onResume();
		MobclickAgent.onResume(this);
	}

	/**
	 * Counterpart of the analytics call in onResume.
	 */
	@Override
	public void onPause()
	{
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * Visible palette page, from 1 to 3. The page listeners switch among the three left layouts
	 * and only step within that range.
	 */
	private int currentPage = 1;

	private FrameLayout dragview;
	/**
	 * Palette sources. In initView each gets originalBtnTag and the activity as its touch
	 * listener; createNewDragImage maps their view ids to icons and to button codes 1 to 23.
	 */
	private ImageButton masterBtn1, masterBtn2, masterBtn3, masterBtn4,
			masterBtn5, masterBtn6, masterBtn7, masterBtn8, masterBtn9,
			masterBtn10, masterBtn11, masterBtn12, masterBtn13, masterBtn14,
			masterBtn15, masterBtn16, masterBtn17, masterBtn18, masterBtn19,
			masterBtn20, masterBtn21, masterBtn22, masterBtn23;
	private ImageButton prePageBtn1, prePageBtn2, prePageBtn3, nextPageBtn1,
			nextPageBtn2, nextPageBtn3;
	private RelativeLayout leftScrollView1, leftScrollView2, leftScrollView3;

	/**
	 * Binds the page buttons, palette and drag area, builds the snap grid and, for an existing
	 * panel, rebuilds its buttons. Must run after setContentView, because every view is looked up
	 * by id.
	 */
	private void initView()
	{
		// pre,next page init
		prePageBtn1 = (ImageButton) findViewById(R.id.prepage1);
		// All three previous-page buttons share one listener and all three next-page buttons share
		// another. The listeners act on currentPage, not on which button was pressed.
		prePageBtn1.setOnClickListener(preOnclick);
		prePageBtn2 = (ImageButton) findViewById(R.id.prepage2);
		prePageBtn2.setOnClickListener(preOnclick);
		prePageBtn3 = (ImageButton) findViewById(R.id.prepage3);
		prePageBtn3.setOnClickListener(preOnclick);
		nextPageBtn1 = (ImageButton) findViewById(R.id.nextpage1);
		nextPageBtn1.setOnClickListener(nextOnclick);
		nextPageBtn2 = (ImageButton) findViewById(R.id.nextpage2);
		nextPageBtn2.setOnClickListener(nextOnclick);
		nextPageBtn3 = (ImageButton) findViewById(R.id.nextpage3);
		nextPageBtn3.setOnClickListener(nextOnclick);

		// Only one of these three palette pages is visible at a time; preOnclick and nextOnclick
		// toggle them.
		leftScrollView1 = (RelativeLayout) findViewById(R.id.leftscrollview1);
		leftScrollView2 = (RelativeLayout) findViewById(R.id.leftscrollview2);
		leftScrollView3 = (RelativeLayout) findViewById(R.id.leftscrollview3);

		// The drag area also gets the activity's listener. The tags of its children decide what is
		// checked and saved.
		dragview = (FrameLayout) findViewById(R.id.dragview);
		dragview.setOnTouchListener(this);
		masterBtn1 = (ImageButton) findViewById(R.id.masterbtn1);
		// The shared tag marks the view as a palette source, and onTouch tests for it to start a
		// new drag.
		masterBtn1.setTag(originalBtnTag);
		masterBtn1.setOnTouchListener(this);
		masterBtn2 = (ImageButton) findViewById(R.id.masterbtn2);
		masterBtn2.setTag(originalBtnTag);
		masterBtn2.setOnTouchListener(this);
		masterBtn3 = (ImageButton) findViewById(R.id.masterbtn3);
		masterBtn3.setTag(originalBtnTag);
		masterBtn3.setOnTouchListener(this);
		masterBtn4 = (ImageButton) findViewById(R.id.masterbtn4);
		masterBtn4.setTag(originalBtnTag);
		masterBtn4.setOnTouchListener(this);
		masterBtn5 = (ImageButton) findViewById(R.id.masterbtn5);
		masterBtn5.setTag(originalBtnTag);
		masterBtn5.setOnTouchListener(this);
		masterBtn6 = (ImageButton) findViewById(R.id.masterbtn6);
		masterBtn6.setTag(originalBtnTag);
		masterBtn6.setOnTouchListener(this);
		masterBtn7 = (ImageButton) findViewById(R.id.masterbtn7);
		masterBtn7.setTag(originalBtnTag);
		masterBtn7.setOnTouchListener(this);
		masterBtn8 = (ImageButton) findViewById(R.id.masterbtn8);
		masterBtn8.setTag(originalBtnTag);
		masterBtn8.setOnTouchListener(this);
		masterBtn9 = (ImageButton) findViewById(R.id.masterbtn9);
		masterBtn9.setTag(originalBtnTag);
		masterBtn9.setOnTouchListener(this);
		masterBtn10 = (ImageButton) findViewById(R.id.masterbtn10);
		masterBtn10.setTag(originalBtnTag);
		masterBtn10.setOnTouchListener(this);
		masterBtn11 = (ImageButton) findViewById(R.id.masterbtn11);
		masterBtn11.setTag(originalBtnTag);
		masterBtn11.setOnTouchListener(this);
		masterBtn12 = (ImageButton) findViewById(R.id.masterbtn12);
		masterBtn12.setTag(originalBtnTag);
		masterBtn12.setOnTouchListener(this);
		masterBtn13 = (ImageButton) findViewById(R.id.masterbtn13);
		masterBtn13.setTag(originalBtnTag);
		masterBtn13.setOnTouchListener(this);
		masterBtn14 = (ImageButton) findViewById(R.id.masterbtn14);
		masterBtn14.setTag(originalBtnTag);
		masterBtn14.setOnTouchListener(this);
		masterBtn15 = (ImageButton) findViewById(R.id.masterbtn15);
		masterBtn15.setTag(originalBtnTag);
		masterBtn15.setOnTouchListener(this);
		masterBtn16 = (ImageButton) findViewById(R.id.masterbtn16);
		masterBtn16.setTag(originalBtnTag);
		masterBtn16.setOnTouchListener(this);
		masterBtn17 = (ImageButton) findViewById(R.id.masterbtn17);
		masterBtn17.setTag(originalBtnTag);
		masterBtn17.setOnTouchListener(this);
		masterBtn18 = (ImageButton) findViewById(R.id.masterbtn18);
		masterBtn18.setTag(originalBtnTag);
		masterBtn18.setOnTouchListener(this);
		masterBtn19 = (ImageButton) findViewById(R.id.masterbtn19);
		masterBtn19.setTag(originalBtnTag);
		masterBtn19.setOnTouchListener(this);
		masterBtn20 = (ImageButton) findViewById(R.id.masterbtn20);
		masterBtn20.setTag(originalBtnTag);
		masterBtn20.setOnTouchListener(this);
		masterBtn21 = (ImageButton) findViewById(R.id.masterbtn21);
		masterBtn21.setTag(originalBtnTag);
		masterBtn21.setOnTouchListener(this);
		masterBtn22 = (ImageButton) findViewById(R.id.masterbtn22);
		masterBtn22.setTag(originalBtnTag);
		masterBtn22.setOnTouchListener(this);
		masterBtn23 = (ImageButton) findViewById(R.id.masterbtn23);
		masterBtn23.setTag(originalBtnTag);
		masterBtn23.setOnTouchListener(this);
		// Debug output only: these lines log pixel/dip conversions of fixed sizes, and nothing
		// reads the results.
		LogUtil.logMsg(this, DensityUtil.px2dip(this, 236) + "aaaaaaaaaaa236:"
				+ DensityUtil.dip2px(this, 78.5f));
		LogUtil.logMsg(this, DensityUtil.px2dip(this, 375) + "aaaaaaaaaab375:"
				+ DensityUtil.dip2px(this, 125f));
		LogUtil.logMsg(this, DensityUtil.px2dip(this, 472) + "aaaaaaaaaac472:"
				+ DensityUtil.dip2px(this, 157.2f));
		LogUtil.logMsg(this,
				DensityUtil.px2dip(this, 1416) + "aaaaaaaaaad1416:"
						+ DensityUtil.dip2px(this, 472f));
		LogUtil.logMsg(this, DensityUtil.px2dip(this, 200) + "aaaaaaaaaae200:"
				+ DensityUtil.dip2px(this, 66.6f));
		LogUtil.logMsg(this, DensityUtil.px2dip(this, 113) + "aaaaaaaaaae113:"
				+ DensityUtil.dip2px(this, 75f));

		// build the snap grid and draw the white/gray squares
		int icount = 0;
		// Rows step by one square size from 0 to 7 squares and columns from 0 to 2 squares, giving
		// 8 rows of 3 points, 24 in all. tv_control_squaresize must be at least one pixel; with a
		// step of zero neither loop ends.
		for (int i = 0; i <= ((int) getResources().getDimension(
				R.dimen.tv_control_squaresize)) * 7; i += (int) getResources()
				.getDimension(R.dimen.tv_control_squaresize))
		{
			for (int j = 0; j <= ((int) getResources().getDimension(
					R.dimen.tv_control_squaresize)) * 2; j += (int) getResources()
					.getDimension(R.dimen.tv_control_squaresize))
			{
				// A point's index is row * 3 + column, so index 0 is the top-left point and index
				// 23 the bottom-right one. x is countxpadding plus the column offset.
				Map<String, Integer> meshMap = new HashMap<String, Integer>();
				meshMap.put("x", (int) getResources().getDimension(
						R.dimen.tv_control_countxpadding)
						+ j);
				// The top row sits 50 dip below the top of the drag area. Later, drops above 56
				// dip are rejected before snapping.
				meshMap.put("y", DensityUtil.dip2px(this, 50) + i);
				meshList.add(meshMap);

				int ceshix = j
						+ (int) getResources().getDimension(
								R.dimen.tv_control_countxpadding);
				int ceshiy = i + DensityUtil.dip2px(this, 50);
				// The first six rows form a checkerboard: icount % 2 alternates white (0) and gray
				// (1), and because a row has an odd count of three, the colours also alternate
				// from row to row. Rows 6 and 7 are all white.
				if (i < ((int) getResources().getDimension(
						R.dimen.tv_control_squaresize)) * 6)
				{
					createNewSquareImage(ceshix, ceshiy,
							(int) getResources().getDimension(
									R.dimen.tv_control_squaresize), (int) getResources().getDimension(
									R.dimen.tv_control_squaresize), icount % 2);
				}
				else
				{
					createNewSquareImage((int) (ceshix),
							ceshiy, (int) getResources().getDimension(
									R.dimen.tv_control_squaresize), (int) getResources().getDimension(
									R.dimen.tv_control_squaresize), 0);
				}
				icount++;

			}

		}

		// init for edit
		cpid = getIntent().getIntExtra("controlId", 0);
		// Edit mode needs a non-zero int controlId extra; a missing extra reads as 0 and leaves
		// the panel new and empty.
		if (cpid != 0)
		{
			List<MasterRemoteControlPannelModel> mrcpmList = MasterRemoteControlPannelDao
					.getMasterRemoteControlPannelByCpid(this, cpid);
			for (int i = 0; i < mrcpmList.size(); i++)
			{
				MasterRemoteControlPannelModel mrcpm = mrcpmList.get(i);
				LogUtil.logMsg(this, "-" + mrcpm.getCpid() + "-"
						+ mrcpm.getTag() + "-" + mrcpm.getTitle() + "-"
						+ mrcpm.getX() + "-" + mrcpm.getY());
				// The stored x and y are saved layout margins, and the stored tag keeps the cell
				// key. The restored button therefore sits in its old cell, and removeOldBtn can
				// still find it. The row id is passed in so a later save updates that row instead
				// of inserting one.
				ParamButton pb = createIcon(mrcpm.getX(), mrcpm.getY(),
						mrcpm.getTag(), mrcpm.getIcon(), mrcpm.getTitle(),
						mrcpm.getId(), mrcpm.isAuto());
				dragview.addView(pb);
			}
		}
	}

	/**
	 * Steps the palette back one page. On page 1 a click does nothing, and moving from page 2 to
	 * page 1 disables prePageBtn1. Any step back re-enables nextPageBtn3.
	 */
	private View.OnClickListener preOnclick = new View.OnClickListener()
	{

		@Override
		public void onClick(View v)
		{
			if (currentPage == 2)
			{
				nextPageBtn3.setImageResource(R.drawable.nextpagebtn);
				nextPageBtn3.setEnabled(true);
				leftScrollView2.setVisibility(View.GONE);
				leftScrollView1.setVisibility(View.VISIBLE);
				leftScrollView3.setVisibility(View.GONE);
				// 禁用掉第一页的向前翻页按钮
				prePageBtn1.setImageResource(R.drawable.prepagebtn_black);
				prePageBtn1.setEnabled(false);
				currentPage = 1;
			}
			else if (currentPage == 3)
			{
				nextPageBtn3.setImageResource(R.drawable.nextpagebtn);
				nextPageBtn3.setEnabled(true);
				leftScrollView2.setVisibility(View.VISIBLE);
				leftScrollView1.setVisibility(View.GONE);
				leftScrollView3.setVisibility(View.GONE);
				currentPage = 2;
			}
		}
	};
	/**
	 * Steps the palette forward one page. Reaching page 3 disables nextPageBtn3, and on page 3 a
	 * click does nothing. Any step forward re-enables prePageBtn1.
	 */
	private View.OnClickListener nextOnclick = new View.OnClickListener()
	{

		@Override
		public void onClick(View v)
		{
			if (currentPage == 1)
			{
				prePageBtn1.setImageResource(R.drawable.prepagebtn);
				prePageBtn1.setEnabled(true);
				leftScrollView2.setVisibility(View.VISIBLE);
				leftScrollView1.setVisibility(View.GONE);
				leftScrollView3.setVisibility(View.GONE);
				currentPage = 2;
			}
			else if (currentPage == 2)
			{
				prePageBtn1.setImageResource(R.drawable.prepagebtn);
				prePageBtn1.setEnabled(true);
				leftScrollView2.setVisibility(View.GONE);
				leftScrollView1.setVisibility(View.GONE);
				leftScrollView3.setVisibility(View.VISIBLE);
				// 禁用掉第三页的向后翻页按钮
				nextPageBtn3.setImageResource(R.drawable.nextpagebtn_black);
				nextPageBtn3.setEnabled(false);
				currentPage = 3;
			}
		}
	};

	/**
	 * Rebuilds one stored button at margins x, y with its cell tag, label flag b and row id. resId
	 * is the value savePannel stored as the icon. Values of 50 or less are used directly as the
	 * button code; larger values are treated as drawable ids and translated by getParamId.
	 * getResource turns either kind into the background; for example, a stored 7 gives code 7 and
	 * universal_up_button.
	 */
	private ParamButton createIcon(int x, int y, String tag, int resId,
			String title, int id, boolean b)
	{
		FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(
				getResources().getDimensionPixelOffset(
						R.dimen.tv_control_iconsize), getResources()
						.getDimensionPixelOffset(R.dimen.tv_control_iconsize));
		fl.leftMargin = x;
		fl.topMargin = y;
		ParamButton iv = new ParamButton(this);
		iv.setTag(tag);
		iv.setBackgroundResource(getResource(resId));
		iv.setParamBool(b);
		// Only buttons with the label flag show their stored title; the name dialog in onTouch
		// sets this flag for code 1 buttons.
		if (b)
		{
			iv.setText(title);
			iv.setTextColor(getResources().getColor(R.color.scene_light_gray));
		}
		iv.setLayoutParams(fl);
		iv.setBtnId(id);
		iv.setParamInt(resId > 50 ? getParamId(resId) : resId);
		iv.setOnTouchListener(new View.OnTouchListener()
		{

			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				float x = event.getX();
				float y = event.getY();
				LogUtil.logMsg(MasterControlActivity.this,
						"createNewDragImage----x:" + x + "--y:" + y);
				// Adds the button's margins to the touch point, which is relative to the button,
				// to get drag-area coordinates for the snap search.
				FrameLayout.LayoutParams realFl = (FrameLayout.LayoutParams) v
						.getLayoutParams();
				if (realFl != null)
				{
					x = realFl.leftMargin + (int) event.getX();
					y = realFl.topMargin + (int) event.getY();
				}
				LogUtil.logMsg(MasterControlActivity.this, "realX:" + x
						+ "--realY:" + y);
				// This branch runs only on ACTION_MOVE. Each move shifts the margins by the touch
				// offset minus half of tv_control_margin, so the button follows the finger
				// relative to its own corner.
				if (event.getAction() != MotionEvent.ACTION_DOWN
						&& event.getAction() == MotionEvent.ACTION_MOVE)
				{

					FrameLayout.LayoutParams fl = (FrameLayout.LayoutParams) v
							.getLayoutParams();
					if (fl != null)
					{
						fl.leftMargin = fl.leftMargin + (int) event.getX()
								- (int) getResources().getDimension(
										R.dimen.tv_control_margin) / 2;
						fl.topMargin = fl.topMargin + (int) event.getY()
								- (int) getResources().getDimension(
										R.dimen.tv_control_margin) / 2;
						v.setLayoutParams(fl);
					}

				}
				else if (true && event.getAction() == MotionEvent.ACTION_UP)
				{
					int stopX = 0;
					int stopY = 0;
					boolean isShowIcon = true;
					// A drop whose touch point lies above 56 dip, just under the first row at 50
					// dip, is rejected whatever the grid search finds.
					if (y < DensityUtil.dip2px(MasterControlActivity.this, 56))
					{
						isShowIcon = false;
					}
					// Searches the points for the cell under the drop. For x: left of
					// countxpadding leaves stopX at 0; the first column gives countxpadding; the
					// second gives x1; anything from x2 rightwards ends on the right-most column.
					// For y, the result is the row within half a square of y, and later matches
					// overwrite earlier ones.
					for (int i = 0; i < meshList.size(); i++)
					{
						Map<String, Integer> m = meshList.get(i);
						int meshX = m.get("x");
						int meshY = m.get("y");
						if (i == 0)
						{
							Map<String, Integer> nextm = meshList.get(i + 1);
							int nextX = nextm.get("x");
							int nextY = nextm.get("y");
							// Point 0 and point 1 share a row, so this y test matches only a y
							// exactly on the top row.
							if (meshX <= x && x <= nextX)
							{
								stopX = meshX;
							}
							if (meshY <= y && y <= nextY)
							{
								stopY = meshY;
							}

						}
						else if (i == meshList.size() - 1)
						{
							// Here lastm is the point itself. Any x at or right of the last column
							// snaps to that column, and y matches only when it is exactly on the
							// bottom row.
							Map<String, Integer> lastm = meshList.get(i);
							int lastX = lastm.get("x");
							int lastY = lastm.get("y");
							if (meshX <= x && x >= lastX)
							{
								stopX = lastX;
							}
							if (meshY >= y && y >= lastY)
							{
								stopY = lastY;
							}
						}
						// 中间的格点：将图标固定到合适的位置
						else
						{
							// Worked example with a 100-pixel square, countxpadding 20 and the top
							// row at 150. A release at x 170, y 330 gives stopX 120, because 170
							// lies between x1 120 and x2 220. y + 50 = 380 falls between rows 350
							// and 450, so stopY becomes 350 and the tag is "btn120350".
							Map<String, Integer> nextm = meshList.get(i + 1);
							int nextX = nextm.get("x");
							int nextY = nextm.get("y");
							Map<String, Integer> lastm = meshList.get(i - 1);
							int lastX = lastm.get("x");
							int lastY = lastm.get("y");

							// 线性定位x，使图标定位更靠近固定x轴的点
							// 根据点的位置适当做出调整
							int x1 = (int) getResources().getDimension(
									R.dimen.tv_control_squaresize) * 1
									+ (int) getResources().getDimension(
											R.dimen.tv_control_countxpadding);
							int x2 = (int) getResources().getDimension(
									R.dimen.tv_control_squaresize) * 2
									+ (int) getResources().getDimension(
											R.dimen.tv_control_countxpadding);
							int x3 = (int) getResources().getDimension(
									R.dimen.tv_control_squaresize) * 3
									+ (int) getResources().getDimension(
											R.dimen.tv_control_countxpadding);
							// x1 and x2 are the left edges of the second and third columns, and x3
							// is the right edge of the third column. The result does not depend on
							// i, so every middle point writes the same stopX.
							if (x2 >= x && x >= x1)
							{
								stopX = x1;
							}
							else if (x2 <= x && x <= x3)
							{
								stopX = x2;
							}
							else if (x >= x3)
							{
								stopX = x3;
							}
							
							// 线性定位y轴
							if (meshY >= (int) getResources().getDimension(
									R.dimen.tv_control_squaresize)
									/ 2
									+ y
									&& (int) getResources().getDimension(
											R.dimen.tv_control_squaresize) / 2
											+ y >= lastY
									|| meshY <= (int) getResources()
											.getDimension(
													R.dimen.tv_control_squaresize)
											/ 2
											+ y
									&& (int) getResources().getDimension(
											R.dimen.tv_control_squaresize) / 2
											+ y <= nextY
								)
							{
								// stopY takes the previous point's row, which for a band between
								// two rows is the upper one. Point size - 3 is the first point of
								// the last row, and its band covers row 6, so a drop there is
								// rejected. A drop lower still matches no band unless y equals the
								// last row exactly, and otherwise stopY stays 0.
								stopY = lastY;
								if (i == meshList.size() - 3)
								{
									isShowIcon = false;
								}
							}
						}
					}
					if (isShowIcon)
					{
						// A stopX left of the first column rejects the drop. This includes 0,
						// which is left when no column matched.
						int firstX = meshList.get(0).get("x");
						int lastY = meshList.get(meshList.size() - 1).get("y");
						if (stopX < firstX || stopY > lastY)
						{
							LogUtil.logMsg(MasterControlActivity.this,
									"aaaOut of Bounds");
							isShowIcon = false;
						}
					}

					// Every grid row is at least 50 dip down, so a stopY of 0 can only mean that
					// no row matched.
					if (stopY == 0)
					{
						isShowIcon = false;
					}
					LogUtil.logMsg(MasterControlActivity.this, "aaastopX---"
							+ stopX + "-----aaastopY:" + stopY);
					if (isShowIcon)
					{
						FrameLayout.LayoutParams fl = (FrameLayout.LayoutParams) v
								.getLayoutParams();
						if (fl != null)
						{
							// The button is inset 20 pixels into its cell, while the tag keeps the
							// cell's own corner. Two buttons dropped in one cell therefore get
							// equal tags.
							fl.leftMargin = stopX + 20;
							fl.topMargin = stopY + 20;
							v.setLayoutParams(fl);
							String btnTag = "btn" + stopX + "" + stopY;
							LogUtil.logMsg(MasterControlActivity.this,
									"拖动按钮新增btn的tag---" + btnTag);
							// Any other button already in this cell is removed first, with its
							// stored row queued for deletion, so a cell holds at most one button.
							removeOldBtn(btnTag, v);
							v.setTag(btnTag);
						}
					}
					else
					{
						// A rejected restored button leaves the panel, and forgetSavedBtn queues
						// its stored row so savePannel deletes it.
						forgetSavedBtn(v);
						dragview.removeView(v);
						LogUtil.logMsg(MasterControlActivity.this, "移除啊啊啊--dddd-");
					}
				}
				// Returning true for every action, ACTION_DOWN included, keeps the move and up
				// events of the gesture coming to this listener.
				return true;
			}
		});

		return iv;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		// The layout is set before initView, whose lookups need it, and db, mac and port are all
		// set before any save can run. A missing port extra falls back to 3031.
		setContentView(R.layout.mastercontrol_pannel);
		db = FinalDb.create(this);
		mac = getIntent().getStringExtra("mac");
		port = getIntent().getIntExtra("port", 3031);
		getSupportActionBar().setHomeButtonEnabled(true);
		initView();
	}

	/**
	 * Drives drags that start on palette buttons. On ACTION_DOWN it creates a drag image under the
	 * finger, ACTION_MOVE repositions it using deviationX/Y, and ACTION_UP runs the grid search. A
	 * kept drop is placed in its cell, after a name prompt for a code 1 button; otherwise the
	 * image is removed. It always returns true, so later events of the gesture keep arriving.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		int action = event.getAction();
		float x = event.getX();
		float y = event.getY();
		LogUtil.logMsg(this, "x:" + x + "--y:" + y);
		if (action == MotionEvent.ACTION_DOWN)
		{
			if (v.getTag() != null)
			{
				// Any tagged view given this listener needs a tag of at least three characters, or
				// substring throws. originalBtnTag and the "btn" tags both qualify.
				if (("" + v.getTag()).substring(0, 3).equals("btn"))
				{
					LogUtil.logMsg(this, "点击了" + v.getTag());
					mDragImageView = (ParamButton) v;
				}
				if (v.getTag().equals(originalBtnTag))
				{
					ImageButton pb = (ImageButton) v;
					RelativeLayout.LayoutParams fl = (RelativeLayout.LayoutParams) pb
							.getLayoutParams();
					if (fl != null)
					{
						// Example with palette margins 10, a touch at 30 and a tv_control_margin
						// of 40: deviationX is 10 + 30 - 20 = 20, and the new image starts at
						// margin 40.
						deviationX = fl.leftMargin + x
								- (int) getResources().getDimension(
										R.dimen.tv_control_margin) / 2;
						deviationY = fl.topMargin + y
								- (int) getResources().getDimension(
										R.dimen.tv_control_margin) / 2;
						LogUtil.logMsg(this, "初始增量:" + deviationX + ":"
								+ deviationY);
						// The palette margins are reused as drag-area coordinates for the new
						// image. It keeps the temporary tag "btn" + btnI until a kept drop
						// replaces it with a cell tag.
						mDragImageView = createNewDragImage(
								fl.leftMargin + (int) x, fl.topMargin
										+ (int) y, "btn" + btnI,
								R.drawable.universal_auto_button, v.getId());
					}
				}
				else
				{
					// Other tagged views start from a zero offset.
					deviationX = 0;
					deviationY = 0;
				}
			}
		}
		else if (action == MotionEvent.ACTION_MOVE)
		{
			// All events of one gesture go to the palette button that got ACTION_DOWN, so this
			// branch moves the image created there. With the example offset of 20, a move to x 50
			// sets the left margin to 50 + 20 - 20 = 50.
			if (v.getTag() != null && v.getTag().equals(originalBtnTag)
					&& mDragImageView != null)
			{

				FrameLayout.LayoutParams fl = (FrameLayout.LayoutParams) mDragImageView
						.getLayoutParams();
				if (fl != null)
				{
					LogUtil.logMsg(this, "移动增量:" + deviationX + ":" + deviationY);
					fl.leftMargin = (int) x + (int) deviationX
							- (int) getResources().getDimension(
									R.dimen.tv_control_margin) / 2;
					fl.topMargin = (int) y + (int) deviationY
							- (int) getResources().getDimension(
									R.dimen.tv_control_margin) / 2;
					mDragImageView.setLayoutParams(fl);
				}

			}
		}
		else if (true && action == MotionEvent.ACTION_UP)
		{
			// The release point is converted with the same formula as the move margins, so the
			// snap search works on the image's top-left corner rather than the finger.
			x = (int) deviationX
					+ x
					- (int) getResources().getDimension(
							R.dimen.tv_control_margin) / 2;
			y = (int) deviationY
					+ y
					- (int) getResources().getDimension(
							R.dimen.tv_control_margin) / 2;
			int stopX = 0;
			int stopY = 0;
			boolean isShowIcon = true;
			if (y < DensityUtil.dip2px(MasterControlActivity.this, 56))
			{
				isShowIcon = false;
			}
			// Only drags that started on a palette button are snapped or removed here. The search
			// and checks below match those in createIcon's listener.
			if (v.getTag() != null && v.getTag().equals(originalBtnTag))
			{
				for (int i = 0; i < meshList.size(); i++)
				{
					Map<String, Integer> m = meshList.get(i);
					int meshX = m.get("x");
					int meshY = m.get("y");
					if (i == 0)
					{
						Map<String, Integer> nextm = meshList.get(i + 1);
						int nextX = nextm.get("x");
						int nextY = nextm.get("y");
						if (meshX <= x && x <= nextX)
						{
							stopX = meshX;
						}
						if (meshY <= y && y <= nextY)
						{
							stopY = meshY;
						}

					}
					else if (i == meshList.size() - 1)
					{
						Map<String, Integer> lastm = meshList.get(i);
						int lastX = lastm.get("x");
						int lastY = lastm.get("y");
						if (meshX <= x && x >= lastX)
						{
							stopX = lastX;
						}
						if (meshY >= y && y >= lastY)
						{
							stopY = lastY;
						}
					}
					// 中间的格点：将图标固定到合适的位置
					else
					{
						Map<String, Integer> nextm = meshList.get(i + 1);
						int nextX = nextm.get("x");
						int nextY = nextm.get("y");
						Map<String, Integer> lastm = meshList.get(i - 1);
						int lastX = lastm.get("x");
						int lastY = lastm.get("y");

						// 线性定位x，使图标定位更靠近固定x轴的点
						// 根据点的位置适当做出调整
						int x1 = (int) getResources().getDimension(
								R.dimen.tv_control_squaresize) * 1
								+ (int) getResources().getDimension(
										R.dimen.tv_control_countxpadding);
						int x2 = (int) getResources().getDimension(
								R.dimen.tv_control_squaresize) * 2
								+ (int) getResources().getDimension(
										R.dimen.tv_control_countxpadding);
						int x3 = (int) getResources().getDimension(
								R.dimen.tv_control_squaresize) * 3
								+ (int) getResources().getDimension(
										R.dimen.tv_control_countxpadding);
						if (x2 >= x && x >= x1)
						{
							stopX = x1;
						}
						else if (x2 <= x && x <= x3)
						{
							stopX = x2;
						}
						else if (x >= x3)
						{
							stopX = x3;
						}

						// 线性定位Y
						if (meshY >= (int) getResources().getDimension(
								R.dimen.tv_control_squaresize)
								/ 2
								+ y
								&& (int) getResources().getDimension(
										R.dimen.tv_control_squaresize) / 2 + y >= lastY
								|| meshY <= (int) getResources().getDimension(
										R.dimen.tv_control_squaresize) / 2 + y
								&& (int) getResources().getDimension(
										R.dimen.tv_control_squaresize) / 2 + y <= nextY)
						{
							stopY = lastY;
							if (i == meshList.size() - 3)
							{
								isShowIcon = false;
							}
						}
					}
				}
				if (isShowIcon)
				{
					int firstX = meshList.get(0).get("x");
					int lastY = meshList.get(meshList.size() - 1).get("y");
					if (stopX < firstX || stopY > lastY)
					{
						LogUtil.logMsg(this, "Out of Bounds");
						isShowIcon = false;
					}
				}
				if (stopY == 0)
				{
					isShowIcon = false;
				}
				LogUtil.logMsg(this, "stopX---" + stopX + "-----stopY:" + stopY);
				if (isShowIcon)
				{
					if (mDragImageView != null)
					{
						if (mDragImageView != null
								&& mDragImageView.getParamInt() == 1)
						{
							// Code 1 is the button with a user label. The dialog cannot be
							// cancelled, so Ok is the only way out. The name is cut to 4
							// characters, and a blank name becomes the same default title
							// savePannel uses for unknown codes; for example, "Volume" becomes
							// "Volu".
							final EditText inputName = new EditText(this);
							AlertDialog.Builder builder = new AlertDialog.Builder(
									this);
							builder.setTitle("输入按钮名称")
									.setIcon(android.R.drawable.ic_dialog_info)
									.setView(inputName);
							builder.setPositiveButton(
									"Ok",
									new DialogInterface.OnClickListener()
									{
										public void onClick(
												DialogInterface dialog,
												int which)
										{
											String text = inputName.getText()
													.toString();
											if (text.length() > 4){
												text = text.substring(0,4);
											}
													
											if (text.trim().equals(""))
												text = "自定义";
											mDragImageView
													.setTextColor(getResources()
															.getColor(
																	R.color.scene_light_gray));
											mDragImageView.setParamBool(true);
											mDragImageView.setText(text);
										}
									});
							builder.setCancelable(false);
							builder.show();
						}

					}

					// Placed the same way as in the button listeners; btnI advances only for kept
					// drops.
					if (mDragImageView != null)
					{
						FrameLayout.LayoutParams fl = (FrameLayout.LayoutParams) mDragImageView
								.getLayoutParams();
						if (fl != null)
						{
							fl.leftMargin = stopX + 20;
							fl.topMargin = stopY + 20;
							mDragImageView.setLayoutParams(fl);
							String btnTag = "btn" + stopX + "" + stopY;
							LogUtil.logMsg(this, "新增btn的tag---" + btnTag);
							removeOldBtn(btnTag, mDragImageView);
							mDragImageView.setTag(btnTag);
						}
						btnI++;
					}
				}
				else
				{
					// A rejected palette drag only removes the view; a new image has never been
					// saved, so it has no row to queue.
					dragview.removeView(mDragImageView);
					LogUtil.logMsg(this, "移除啊啊啊---");
				}
			}

		}
		return true;
	}

	/**
	 * Creates the drag image for a palette view id at downX, downY in the drag area. It gets the
	 * icon and code of that palette button: 1 to 23, or 0 for any other id. It is added on top of
	 * the grid and put into btnMap under its temporary tag. The code set here is what savePannel
	 * stores and what the name dialog checks for 1.
	 */
	private ParamButton createNewDragImage(int downX, int downY, String tag,
			int dragPhoto, int id)
	{
		FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(
				getResources().getDimensionPixelOffset(
						R.dimen.tv_control_iconsize), getResources()
						.getDimensionPixelOffset(R.dimen.tv_control_iconsize));
		fl.leftMargin = downX;
		fl.topMargin = downY;
		ParamButton dragImageView = new ParamButton(this);

		int iconResId = R.drawable.universal_auto_button;
		if (id == R.id.masterbtn1)
		{
			iconResId = R.drawable.universal_auto_button;
			dragImageView.setParamInt(1);
		}
		else if (id == R.id.masterbtn2)
		{
			iconResId = R.drawable.universal_av_button;
			dragImageView.setParamInt(2);
		}
		else if (id == R.id.masterbtn3)
		{
			iconResId = R.drawable.universal_home_button;
			dragImageView.setParamInt(3);
		}
		else if (id == R.id.masterbtn4)
		{
			iconResId = R.drawable.universal_back_button;
			dragImageView.setParamInt(4);
		}
		else if (id == R.id.masterbtn5)
		{
			iconResId = R.drawable.universal_add_button;
			dragImageView.setParamInt(5);
		}
		else if (id == R.id.masterbtn6)
		{
			iconResId = R.drawable.universal_minu_button;
			dragImageView.setParamInt(6);
		}
		else if (id == R.id.masterbtn7)
		{
			iconResId = R.drawable.universal_up_button;
			dragImageView.setParamInt(7);
		}
		else if (id == R.id.masterbtn8)
		{
			iconResId = R.drawable.universal_down_button;
			dragImageView.setParamInt(8);
		}
		else if (id == R.id.masterbtn9)
		{
			iconResId = R.drawable.universal_ok_button;
			dragImageView.setParamInt(9);
		}
		else if (id == R.id.masterbtn10)
		{
			iconResId = R.drawable.universal_10_button;
			dragImageView.setParamInt(10);
		}
		else if (id == R.id.masterbtn11)
		{
			iconResId = R.drawable.universal_1_button;
			dragImageView.setParamInt(11);
		}
		else if (id == R.id.masterbtn12)
		{
			iconResId = R.drawable.universal_2_button;
			dragImageView.setParamInt(12);
		}
		else if (id == R.id.masterbtn13)
		{
			iconResId = R.drawable.universal_3_button;
			dragImageView.setParamInt(13);
		}
		else if (id == R.id.masterbtn14)
		{
			iconResId = R.drawable.universal_4_button;
			dragImageView.setParamInt(14);
		}
		else if (id == R.id.masterbtn15)
		{
			iconResId = R.drawable.universal_5_button;
			dragImageView.setParamInt(15);
		}
		else if (id == R.id.masterbtn16)
		{
			iconResId = R.drawable.universal_6_button;
			dragImageView.setParamInt(16);
		}
		else if (id == R.id.masterbtn17)
		{
			iconResId = R.drawable.universal_7_button;
			dragImageView.setParamInt(17);
		}
		else if (id == R.id.masterbtn18)
		{
			iconResId = R.drawable.universal_8_button;
			dragImageView.setParamInt(18);
		}
		else if (id == R.id.masterbtn19)
		{
			iconResId = R.drawable.universal_9_button;
			dragImageView.setParamInt(19);
		}
		else if (id == R.id.masterbtn20)
		{
			iconResId = R.drawable.universal_20_button;
			dragImageView.setParamInt(20);
		}
		else if (id == R.id.masterbtn21)
		{
			iconResId = R.drawable.universal_21_button;
			dragImageView.setParamInt(21);
		}
		else if (id == R.id.masterbtn22)
		{
			iconResId = R.drawable.universal_22_button;
			dragImageView.setParamInt(22);
		}
		else if (id == R.id.masterbtn23)
		{
			iconResId = R.drawable.universal_23_button;
			dragImageView.setParamInt(23);
		} else {
			iconResId = R.drawable.universal_auto_button;
			dragImageView.setParamInt(0);
		}

		dragImageView.setTag(tag);
		dragImageView.setOnTouchListener(this);
		dragImageView.setBackgroundResource(iconResId);
		// setOnTouchListener keeps only the last listener, so from here on the image moves and
		// snaps through this one. It matches createIcon's listener except that a removal queues no
		// stored row.
		dragImageView.setOnTouchListener(new View.OnTouchListener()
		{

			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				float x = event.getX();
				float y = event.getY();
				LogUtil.logMsg(MasterControlActivity.this,
						"createNewDragImage----x:" + x + "--y:" + y);
				FrameLayout.LayoutParams realFl = (FrameLayout.LayoutParams) v
						.getLayoutParams();
				if (realFl != null)
				{
					x = realFl.leftMargin + (int) event.getX();
					y = realFl.topMargin + (int) event.getY();
				}
				LogUtil.logMsg(MasterControlActivity.this, "realX:" + x
						+ "--realY:" + y);
				if (event.getAction() != MotionEvent.ACTION_DOWN
						&& event.getAction() == MotionEvent.ACTION_MOVE)
				{

					FrameLayout.LayoutParams fl = (FrameLayout.LayoutParams) v
							.getLayoutParams();
					if (fl != null)
					{
						fl.leftMargin = fl.leftMargin + (int) event.getX()
								- (int) getResources().getDimension(
										R.dimen.tv_control_margin) / 2;
						fl.topMargin = fl.topMargin + (int) event.getY()
								- (int) getResources().getDimension(
										R.dimen.tv_control_margin) / 2;
						v.setLayoutParams(fl);
					}

				}
				else if (true && event.getAction() == MotionEvent.ACTION_UP)
				{
					int stopX = 0;
					int stopY = 0;
					boolean isShowIcon = true;
					if (y < DensityUtil.dip2px(MasterControlActivity.this, 56))
					{
						isShowIcon = false;
					}
					// Same grid search, bounds checks and cell placement as in createIcon's
					// listener.
					for (int i = 0; i < meshList.size(); i++)
					{
						Map<String, Integer> m = meshList.get(i);
						int meshX = m.get("x");
						int meshY = m.get("y");
						if (i == 0)
						{
							Map<String, Integer> nextm = meshList.get(i + 1);
							int nextX = nextm.get("x");
							int nextY = nextm.get("y");
							if (meshX <= x && x <= nextX)
							{
								stopX = meshX;
							}
							if (meshY <= y && y <= nextY)
							{
								stopY = meshY;
							}

						}
						else if (i == meshList.size() - 1)
						{
							Map<String, Integer> lastm = meshList.get(i);
							int lastX = lastm.get("x");
							int lastY = lastm.get("y");
							if (meshX <= x && x >= lastX)
							{
								stopX = lastX;
							}
							if (meshY >= y && y >= lastY)
							{
								stopY = lastY;
							}
						}
						// 中间的格点：将图标固定到合适的位置
						else
						{
							Map<String, Integer> nextm = meshList.get(i + 1);
							int nextX = nextm.get("x");
							int nextY = nextm.get("y");
							Map<String, Integer> lastm = meshList.get(i - 1);
							int lastX = lastm.get("x");
							int lastY = lastm.get("y");

							// 线性定位x，使图标定位更靠近固定x轴的点
							// 根据点的位置适当做出调整
							int x1 = (int) getResources().getDimension(
									R.dimen.tv_control_squaresize) * 1
									+ (int) getResources().getDimension(
											R.dimen.tv_control_countxpadding);
							int x2 = (int) getResources().getDimension(
									R.dimen.tv_control_squaresize) * 2
									+ (int) getResources().getDimension(
											R.dimen.tv_control_countxpadding);
							int x3 = (int) getResources().getDimension(
									R.dimen.tv_control_squaresize) * 3
									+ (int) getResources().getDimension(
											R.dimen.tv_control_countxpadding);
							if (x2 >= x && x >= x1)
							{
								stopX = x1;
							}
							else if (x2 <= x && x <= x3)
							{
								stopX = x2;
							}
							else if (x >= x3)
							{
								stopX = x3;
							}
							
							// 线性定位y轴
							if (meshY >= (int) getResources().getDimension(
									R.dimen.tv_control_squaresize)
									/ 2
									+ y
									&& (int) getResources().getDimension(
											R.dimen.tv_control_squaresize) / 2
											+ y >= lastY
									|| meshY <= (int) getResources()
											.getDimension(
													R.dimen.tv_control_squaresize)
											/ 2
											+ y
									&& (int) getResources().getDimension(
											R.dimen.tv_control_squaresize) / 2
											+ y <= nextY
								)
							{
								stopY = lastY;
								if (i == meshList.size() - 3)
								{
									isShowIcon = false;
								}
							}
						}
					}
					if (isShowIcon)
					{
						int firstX = meshList.get(0).get("x");
						int lastY = meshList.get(meshList.size() - 1).get("y");
						if (stopX < firstX || stopY > lastY)
						{
							LogUtil.logMsg(MasterControlActivity.this,
									"aaaOut of Bounds");
							isShowIcon = false;
						}
					}

					if (stopY == 0)
					{
						isShowIcon = false;
					}
					LogUtil.logMsg(MasterControlActivity.this, "aaastopX---"
							+ stopX + "-----aaastopY:" + stopY);
					if (isShowIcon)
					{
						FrameLayout.LayoutParams fl = (FrameLayout.LayoutParams) v
								.getLayoutParams();
						if (fl != null)
						{
							fl.leftMargin = stopX + 20;
							fl.topMargin = stopY + 20;
							v.setLayoutParams(fl);
							String btnTag = "btn" + stopX + "" + stopY;
							LogUtil.logMsg(MasterControlActivity.this,
									"拖动按钮新增btn的tag---" + btnTag);
							removeOldBtn(btnTag, v);
							v.setTag(btnTag);
						}
					}
					else
					{
						dragview.removeView(v);
						LogUtil.logMsg(MasterControlActivity.this, "移除啊啊啊--dddd-");
					}
				}
				return true;
			}
		});
		dragImageView.setLayoutParams(fl);
		// Added as the last child, so the image draws above the grid squares, which are inserted
		// at index 0.
		dragview.addView(dragImageView);
		btnMap.put(tag, dragImageView);
		return dragImageView;
	}

	/**
	 * Removes every child other than view whose tag equals btnTag, queuing the stored row of each
	 * one for deletion. It walks from the last child down, so removals do not shift the indices
	 * still to visit.
	 */
	private void removeOldBtn(String btnTag, View view)
	{
		int subBtnCount = dragview.getChildCount();
		for (int i = subBtnCount - 1; i >= 0; i--)
		{
			View v = dragview.getChildAt(i);
			if (v != null)
			{
				LogUtil.logMsg(this, "循环出的tag---" + v.getTag() + "----传入的tag:"
						+ btnTag);
				// Prefixing "" turns a null tag into "null", so the untagged grid squares are
				// compared without throwing and never match.
				if (("" + v.getTag()).equals(btnTag) && view != v)
				{
					forgetSavedBtn(v);
					dragview.removeView(v);
					LogUtil.logMsg(this, "删掉了老的btn---" + btnTag);
				}
			}
		}
	}

	/**
	 * Remembers the stored row of a restored button that leaves the drag area, so savePannel
	 * deletes it.
	 */
	private void forgetSavedBtn(View v)
	{
		// A row id of 0 means the button was never stored, so nothing is queued for it.
		if (v instanceof ParamButton && ((ParamButton) v).getBtnId() != 0)
		{
			removedBtnIds.add(((ParamButton) v).getBtnId());
		}
	}

	/**
	 * Saves the panel and returns its cpid. A new panel (cpid 0) first creates a
	 * RemoteControlModel and a shortcut. Then the stored rows of removed buttons are deleted, and
	 * every child with a "btn" tag is written with its margins, label flag, title and code.
	 */
	private int savePannel()
	{
		// For a new panel the control is saved and then read back. The last row of findAll is
		// taken as the one just saved, and its id becomes cpid, which the shortcut and every
		// button row then reference.
		if (cpid == 0)
		{
			// The current time in seconds makes the control's dname.
			int time = (int) (new Date().getTime() / 1000);
			RemoteControlModel controlModel = new RemoteControlModel();
			controlModel.setDname("universal_" + time);
			controlModel
					.setName(getResources().getString(R.string.universal_control));
			controlModel.setPhoto(R.drawable.addscene_type10);
			controlModel.setMac(mac);
			controlModel.setPort(port);
			controlModel.setType(4);
			controlModel.setStatus("open");
			db.save(controlModel);
			List<RemoteControlModel> controlModels = db
					.findAll(RemoteControlModel.class);
			RemoteControlModel controlModel1 = controlModels.get(controlModels
					.size() - 1);
			cpid = controlModel1.getId();
			DeviceModel deviceModel = DeviceDao.getDeviceByMac(this, mac);
			// create shortcut model
			ShortCutModel shortCutModel = new ShortCutModel();
			shortCutModel.setIcon(R.drawable.home_masterrc_icon);
			shortCutModel.setIsOn("on");
			shortCutModel.setIsOnline(1);
			// The new shortcut's order number is the count of existing shortcuts.
			int orderNo = ShortcutDao.getShortcutCount(this);
			shortCutModel.setOrderNo(orderNo);
			shortCutModel.setRelatedid(controlModel1.getId());
			shortCutModel.setShortcutType("universalRemoteControl");
			shortCutModel.setTitle(getResources().getString(
					R.string.universal_control));
			// deviceModel comes from DeviceDao by mac, and its name labels the shortcut.
			shortCutModel.setDeviceTitle(deviceModel.getName());
			shortCutModel.setPluginType("other");
			db.save(shortCutModel);
		}
		// Rows queued during this edit are deleted before the children are written, so a restored
		// button removed on screen loses its stored row.
		for (Integer removedId : removedBtnIds)
		{
			db.deleteById(MasterRemoteControlPannelModel.class, removedId);
		}
		removedBtnIds.clear();
		int subBtnCount = dragview.getChildCount();
		LogUtil.logMsg(this, "subBtnCount is----" + subBtnCount);
		for (int i = 0; i < subBtnCount; i++)
		{
			View v = dragview.getChildAt(i);
			if (v != null)
			{
				// Only children tagged "btn" are buttons; the grid squares read as "null" and are
				// skipped.
				if (("" + v.getTag()).substring(0, 3).equals("btn"))
				{
					FrameLayout.LayoutParams fl = (FrameLayout.LayoutParams) v
							.getLayoutParams();
					if (fl != null)
					{
						ParamButton iv = (ParamButton) v;
						MasterRemoteControlPannelModel mrcpm = new MasterRemoteControlPannelModel();
						mrcpm.setCpid(cpid);
						mrcpm.setTag("" + iv.getTag());
						mrcpm.setX(fl.leftMargin);
						mrcpm.setY(fl.topMargin);
						// The label flag is stored as auto and later tells createIcon whether to
						// show the title.
						mrcpm.setAuto(iv.isParamBool());
						LogUtil.logMsg(this, "x is----" + mrcpm.getX());
						LogUtil.logMsg(this, "y is----" + mrcpm.getY());
						// Picks a drawable and a title from the button code. Code 1 keeps the text
						// shown on the button, the fixed codes get fixed titles, and any other
						// code gets the default title.
						if (iv.paramInt == 1){
							mrcpm.setIcon(R.drawable.universal_auto_button);
							mrcpm.setTitle(iv.getText().toString());
						} else if (iv.paramInt == 2){
							mrcpm.setIcon(R.drawable.universal_av_button);
							mrcpm.setTitle("av");
						} else if (iv.paramInt == 3){
							mrcpm.setIcon(R.drawable.universal_home_button);
							mrcpm.setTitle("主页");
						} else if (iv.paramInt == 4){
							mrcpm.setIcon(R.drawable.universal_back_button);
							mrcpm.setTitle("撤销");
						} else if (iv.paramInt == 5){
							mrcpm.setIcon(R.drawable.universal_add_button);
							mrcpm.setTitle("加");
						} else if (iv.paramInt == 6){
							mrcpm.setIcon(R.drawable.universal_minu_button);
							mrcpm.setTitle("减");
						} else if (iv.paramInt == 7){
							mrcpm.setIcon(R.drawable.universal_up_button);
							mrcpm.setTitle("向上");
						} else if (iv.paramInt == 8){
							mrcpm.setIcon(R.drawable.universal_down_button);
							mrcpm.setTitle("向下");
						} else if (iv.paramInt == 9){
							mrcpm.setIcon(R.drawable.universal_ok_button);
							mrcpm.setTitle("OK");
						} else if (iv.paramInt == 10){
							mrcpm.setIcon(R.drawable.universal_10_button);
							mrcpm.setTitle("开关");
						} else if (iv.paramInt == 11){
							mrcpm.setIcon(R.drawable.universal_1_button);
							mrcpm.setTitle("1");
						} else if (iv.paramInt == 12){
							mrcpm.setIcon(R.drawable.universal_2_button);
							mrcpm.setTitle("2");
						} else if (iv.paramInt == 13){
							mrcpm.setIcon(R.drawable.universal_3_button);
							mrcpm.setTitle("3");
						} else if (iv.paramInt == 14){
							mrcpm.setIcon(R.drawable.universal_4_button);
							mrcpm.setTitle("4");
						} else if (iv.paramInt == 15){
							mrcpm.setIcon(R.drawable.universal_5_button);
							mrcpm.setTitle("5");
						} else if (iv.paramInt == 16){
							mrcpm.setIcon(R.drawable.universal_6_button);
							mrcpm.setTitle("6");
						} else if (iv.paramInt == 17){
							mrcpm.setIcon(R.drawable.universal_7_button);
							mrcpm.setTitle("7");
						} else if (iv.paramInt == 18){
							mrcpm.setIcon(R.drawable.universal_8_button);
							mrcpm.setTitle("8");
						} else if (iv.paramInt == 19){
							mrcpm.setIcon(R.drawable.universal_9_button);
							mrcpm.setTitle("9");
						} else if (iv.paramInt == 20){
							mrcpm.setIcon(R.drawable.universal_20_button);
							mrcpm.setTitle("0");
						} else if (iv.paramInt == 21){
							mrcpm.setIcon(R.drawable.universal_21_button);
							mrcpm.setTitle("加");
						} else if (iv.paramInt == 22){
							mrcpm.setIcon(R.drawable.universal_22_button);
							mrcpm.setTitle("向右");
						} else if (iv.paramInt == 23){
							mrcpm.setIcon(R.drawable.universal_23_button);
							mrcpm.setTitle("向左");
						} else {
							mrcpm.setIcon(R.drawable.universal_auto_button);
							mrcpm.setTitle("自定义");
						}
						// The icon is then overwritten with the code itself, so stored icons are
						// codes 0 to 23. createIcon reads such values as codes because they are at
						// most 50.
						mrcpm.setIcon(iv.paramInt);
						// A button with no row id is inserted as a new row; one restored from a
						// row updates that row by id.
						if (iv.getBtnId() == 0)
						{
							MasterRemoteControlPannelDao
									.saveMasterRemoteControlPannel(this, mrcpm);
						}
						else
						{
							mrcpm.setId(iv.getBtnId());
							MasterRemoteControlPannelDao
									.updateOrSaveMasterRemoteControlPannel(
											this, mrcpm);
						}
					}
				}
			}

		}
		return cpid;
	}

	/**
	 * Draws one grid square at the given margins: white when blackOrWhite is 0, gray otherwise.
	 * Inserting at index 0 keeps squares beneath every button. Leaving them untagged keeps them
	 * out of saving and cell checks.
	 */
	private void createNewSquareImage(int downX, int downY, int widthSize,
			int heightSize, int blackOrWhite)
	{
		FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(widthSize,
				heightSize);
		fl.leftMargin = downX;
		fl.topMargin = downY;
		ImageView squareIV = new ImageView(this);
		if (blackOrWhite == 0)
		{
			squareIV.setImageDrawable(getResources().getDrawable(
					R.drawable.master_control_whitesquare));
		}
		else
		{
			squareIV.setImageDrawable(getResources().getDrawable(
					R.drawable.master_control_graysquare));
		}
		squareIV.setLayoutParams(fl);
		dragview.addView(squareIV, 0);
	}

	/**
	 * Adds the complete action and keeps it always shown in the action bar.
	 */
	public boolean onCreateOptionsMenu(Menu menu)
	{
		super.onCreateOptionsMenu(menu);
		this.getMenuInflater().inflate(R.menu.complete_button, menu);
		MenuItemCompat.setShowAsAction(menu.findItem(R.id.completeButton),
				MenuItemCompat.SHOW_AS_ACTION_ALWAYS);

		return true;
	}

	/**
	 * Home finishes the screen. Any other item first requires at least one "btn" child; otherwise
	 * a toast says the remote has no buttons and nothing is saved. After that, only an item titled
	 * exactly "完成" saves the panel, opens ShowMasterRCActivity and finishes.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		LogUtil.logMsg(this, "item id is " + item.getTitle());
		if (item.getItemId() == android.R.id.home)
		{
			finish();
		}
		else
		{

			boolean isEmpty = true;
			int subBtnCount = dragview.getChildCount();
			for (int i = 0; i < subBtnCount; i++)
			{
				View v = dragview.getChildAt(i);
				if (v != null)
				{
					if (("" + v.getTag()).substring(0, 3).equals("btn"))
					{
						isEmpty = false;
						break;
					}
				}
			}
			if (isEmpty)
			{
				Toast.makeText(this, "遥控无按钮，无法保存", Toast.LENGTH_SHORT).show();
				return super.onOptionsItemSelected(item);
			}
			if (item.getTitle().equals("完成"))
			{
				int cpid = savePannel();
				Intent intent = new Intent(this, ShowMasterRCActivity.class);
				// ShowMasterRCActivity receives the panel id as a String extra.
				intent.putExtra("controlId", "" + cpid);
				startActivity(intent);
				finish();
			}

		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Overrides BaseActivity's hook with no action.
	 */
	@Override
	public void doReceive(Intent paramIntent)
	{
	}

	/**
	 * Sets up the custom header. The title and the back button both close the screen; the back
	 * button does so on any touch event, not only a click. The right button runs the same empty
	 * check and save flow as the menu item, without the title test.
	 */
	@Override
	public void initHongMiHeader()
	{
		TextView hongmi_header_title = (TextView) findViewById(R.id.hongmi_header_title);
		hongmi_header_title.setText(getResources().getString(
				R.string.universal_control));
		hongmi_header_title.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
		ImageButton hongmi_header_back = (ImageButton) findViewById(R.id.hongmi_header_back);
		hongmi_header_back.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				finish();
				return true;
			}
		});
		ImageButton hongmi_header_rightbtn = (ImageButton) findViewById(R.id.hongmi_header_rightbtn);
		hongmi_header_rightbtn.setImageResource(R.drawable.complete_button);
		hongmi_header_rightbtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				boolean isEmpty = true;
				int subBtnCount = dragview.getChildCount();
				for (int i = 0; i < subBtnCount; i++)
				{
					View v1 = dragview.getChildAt(i);
					if (v1 != null)
					{
						if (("" + v1.getTag()).substring(0, 3).equals("btn"))
						{
							isEmpty = false;
							break;
						}
					}
				}
				if (isEmpty)
				{
					Toast.makeText(MasterControlActivity.this, "遥控无按钮，无法保存",
							Toast.LENGTH_SHORT).show();
				}
				else
				{
					int cpid = savePannel();
					Intent intent = new Intent(MasterControlActivity.this,
							ShowMasterRCActivity.class);
					intent.putExtra("controlId", "" + cpid);
					startActivity(intent);
					finish();
				}
			}
		});
	}

	/**
	 * Maps a stored icon value to a button drawable. Codes 1 to 23, or one of the listed drawable
	 * ids, select the matching universal_*_button; any other value, 0 included, gives
	 * universal_auto_button.
	 */
	public int getResource(int resId)
	{
		int iconResId = R.drawable.universal_auto_button;
		if (resId == 1 || resId == R.drawable.netconfigure_questionmark_gray){
			iconResId = R.drawable.universal_auto_button;
		} else if (resId == 2 || resId == R.drawable.netconfigure_rightboard){
			iconResId = R.drawable.universal_av_button;
		} else if (resId == 3 || resId == R.drawable.night_light_title_clock){
			iconResId = R.drawable.universal_home_button;
		} else if (resId == 4 || resId == R.drawable.netconfigure_text_input_bg){
			iconResId = R.drawable.universal_back_button;
		} else if (resId == 5 || resId == R.drawable.netconfigure_pressbtn_normal){
			iconResId = R.drawable.universal_add_button;
		} else if (resId == 6 || resId == R.drawable.off_bg){
			iconResId = R.drawable.universal_minu_button;
		} else if (resId == 7 || resId == R.drawable.power_blue){
			iconResId = R.drawable.universal_up_button;
		} else if (resId == 8 || resId == R.drawable.night_light_on){
			iconResId = R.drawable.universal_down_button;
		} else if (resId == 9 || resId == R.drawable.p_white){
			iconResId = R.drawable.universal_ok_button;
		} else if (resId == 10 || resId == R.drawable.nav_right_finish_white){
			iconResId = R.drawable.universal_10_button;
		} else if (resId == 11 || resId == R.drawable.nav_right_help_icon){
			iconResId = R.drawable.universal_1_button;
		} else if (resId == 12 || resId == R.drawable.netconfigure_confirmbtn_press){
			iconResId = R.drawable.universal_2_button;
		} else if (resId == 13 || resId == R.drawable.netconfigure_direct_tab_selector){
			iconResId = R.drawable.universal_3_button;
		} else if (resId == 14 || resId == R.drawable.netconfigure_eye_blue){
			iconResId = R.drawable.universal_4_button;
		} else if (resId == 15 || resId == R.drawable.netconfigure_eye_gray){
			iconResId = R.drawable.universal_5_button;
		} else if (resId == 16 || resId == R.drawable.netconfigure_homebtn_blue){
			iconResId = R.drawable.universal_6_button;
		}  else if (resId == 17 || resId == R.drawable.netconfigure_homebtn_white){
			iconResId = R.drawable.universal_7_button;
		} else if (resId == 18 || resId == R.drawable.netconfigure_left_board){
			iconResId = R.drawable.universal_8_button;
		} else if (resId == 19 || resId == R.drawable.netconfigure_leftboard){
			iconResId = R.drawable.universal_9_button;
		} else if (resId == 20 || resId == R.drawable.nav_right_help_icon_press){
			iconResId = R.drawable.universal_20_button;
		} else if (resId == 21 || resId == R.drawable.nav_right_icon_selector){
			iconResId = R.drawable.universal_21_button;
		} else if (resId == 22 || resId == R.drawable.navrighthelpselector){
			iconResId = R.drawable.universal_22_button;
		} else if (resId == 23 || resId == R.drawable.netconfigure_comfirmbtn_selector){
			iconResId = R.drawable.universal_23_button;
		}
		return iconResId;
	}
	
	/**
	 * Maps a drawable id to its button code from 1 to 23, falling back to 1 for unlisted ids.
	 * createIcon calls it only for values above 50.
	 */
	public int getParamId(int resId)
	{
		int paramId = 1;
		if (resId == R.drawable.netconfigure_questionmark_gray){
			paramId = 1;
		} else if (resId == R.drawable.netconfigure_rightboard){
			paramId = 2;
		} else if (resId == R.drawable.night_light_title_clock){
			paramId = 3;
		} else if (resId == 4 || resId == R.drawable.netconfigure_text_input_bg){
			paramId = 4;
		} else if (resId == 5 || resId == R.drawable.netconfigure_pressbtn_normal){
			paramId = 5;
		} else if (resId == 6 || resId == R.drawable.off_bg){
			paramId = 6;
		} else if (resId == 7 || resId == R.drawable.power_blue){
			paramId = 7;
		} else if (resId == 8 || resId == R.drawable.night_light_on){
			paramId = 8;
		} else if (resId == 9 || resId == R.drawable.p_white){
			paramId = 9;
		} else if (resId == 10 || resId == R.drawable.nav_right_finish_white){
			paramId = 10;
		} else if (resId == 11 || resId == R.drawable.nav_right_help_icon){
			paramId = 11;
		} else if (resId == 12 || resId == R.drawable.netconfigure_confirmbtn_press){
			paramId = 12;
		} else if (resId == 13 || resId == R.drawable.netconfigure_direct_tab_selector){
			paramId = 13;
		} else if (resId == 14 || resId == R.drawable.netconfigure_eye_blue){
			paramId = 14;
		} else if (resId == 15 || resId == R.drawable.netconfigure_eye_gray){
			paramId = 15;
		} else if (resId == 16 || resId == R.drawable.netconfigure_homebtn_blue){
			paramId = 16;
		}  else if (resId == 17 || resId == R.drawable.netconfigure_homebtn_white){
			paramId = 17;
		} else if (resId == 18 || resId == R.drawable.netconfigure_left_board){
			paramId = 18;
		} else if (resId == 19 || resId == R.drawable.netconfigure_leftboard){
			paramId = 19;
		} else if (resId == 20 || resId == R.drawable.nav_right_help_icon_press){
			paramId = 20;
		} else if (resId == 21 || resId == R.drawable.nav_right_icon_selector){
			paramId = 21;
		} else if (resId == 22 || resId == R.drawable.navrighthelpselector){
			paramId = 22;
		} else if (resId == 23 || resId == R.drawable.netconfigure_comfirmbtn_selector){
			paramId = 23;
		} 
		return paramId;
	}

}
