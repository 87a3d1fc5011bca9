/*
 * Lets the user lay out a universal remote panel by dragging keys from a three-page palette onto a
 * grid of squares, and then stores that layout. initView builds the grid cells in meshList and
 * reloads any keys already stored for the controlId extra. A palette touch goes through onTouch,
 * which spawns a ParamButton copy; dropped and reloaded keys carry their own touch listeners that
 * move them and snap them to a cell on release. All three drop handlers share meshList,
 * removeOldBtn and the cell tag "btn" plus cell x plus cell y, and removedBtnIds collects the
 * stored rows of keys taken off the grid. Each completion control runs savePannel, which creates
 * the remote record and shortcut on the first save, deletes removed rows, writes every key and
 * then opens ShowMasterRCActivity.
 */
package com.brilavel.smartknorns.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.view.MenuItemCompat;

import com.jaeger.library.StatusBarUtil;
import com.brilavel.smartknorns.base.SuperBaseActivity;
import com.brilavel.smartknorns.commonutil.CommonMap;
import com.brilavel.smartknorns.commonutil.DataUtil;
import com.brilavel.smartknorns.commonutil.DensityUtil;
import com.brilavel.smartknorns.commonutil.LocalInfoUtil;
import com.brilavel.smartknorns.commonutil.LogUtil;
import com.brilavel.smartknorns.component.ParamButton;
import com.brilavel.smartknorns.database.dao.DeviceDao;
import com.brilavel.smartknorns.database.dao.MasterRemoteControlPannelDao;
import com.brilavel.smartknorns.database.dao.ShortcutDao;
import com.brilavel.smartknorns.database.model.DeviceModel;
import com.brilavel.smartknorns.database.model.MasterRemoteControlPannelModel;
import com.brilavel.smartknorns.database.model.RemoteControlModel;
import com.brilavel.smartknorns.database.model.ShortCutModel;
import com.brilavel.smartknorns.event.XmppConnectionEvent;
import com.brilavel.smartplugcronus.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalDb;

/**
 * Implements OnTouchListener itself, so one onTouch serves the drop area and all 23 palette keys.
 * Only views tagged originalBtnTag have their drag turned into a new key there.
 */
public class MasterControlActivity extends SuperBaseActivity implements OnTouchListener {

    /**
     * Drop area that holds the grid squares, the reloaded keys and the newly dropped keys. Squares
     * are always inserted at index 0, so they draw behind the keys. savePannel and the completion
     * checks scan its children by tag.
     */
    private FrameLayout dragview;

    /**
     * Palette paging controls. Both sets share preOnclick and nextOnclick, but only prePageBtn1
     * and nextPageBtn3 have their image and enabled state changed.
     */
    private ImageButton prePageBtn1, nextPageBtn1, nextPageBtn2, prePageBtn2, nextPageBtn3, prePageBtn3;

    /**
     * The 23 palette keys, masterbtn1 to masterbtn23. Each is tagged originalBtnTag and sends its
     * touches to onTouch, where its view id chooses the drawable and param number of the copy it
     * spawns.
     */
    private ImageButton masterBtn1,
            masterBtn2,
            masterBtn3,
            masterBtn4,
            masterBtn5,
            masterBtn6,
            masterBtn7,
            masterBtn8,
            masterBtn9,
            masterBtn10,
            masterBtn11,
            masterBtn12,
            masterBtn13,
            masterBtn14,
            masterBtn15,
            masterBtn16,
            masterBtn17,
            masterBtn18,
            masterBtn19,
            masterBtn20,
            masterBtn21,
            masterBtn22,
            masterBtn23;

    /**
     * The three palette pages. Each page change sets exactly one of them VISIBLE and the other two
     * GONE.
     */
    private RelativeLayout leftScrollView1, leftScrollView2, leftScrollView3;

    /**
     * Key currently being dragged from the palette. It is set on down, moved on move, and snapped,
     * named or removed on up. It stays set after the gesture, and the naming dialog's Ok handler
     * reads it later, when Ok is pressed.
     */
    private ParamButton mDragImageView;

    /**
     * Holds every key made by createNewDragImage, keyed by the provisional "btn" plus counter tag
     * it had when created. Entries are not changed when the key later takes a cell tag or is
     * removed from the drop area.
     */
    private Map<String, Object> btnMap = new HashMap<String, Object>();

    /**
     * Top-left corner of each grid cell as "x" and "y" pixel values: 3 columns by 8 rows in
     * row-major order, 24 entries, filled once by initView. The drop handlers snap to these
     * corners. Index 0 gives the first column and row, and the last index gives the last row.
     */
    private List<Map<String, Integer>> meshList = new ArrayList<Map<String, Integer>>();

    /**
     * Counter behind the provisional tag "btn" plus number given to each palette copy. It rises
     * only after a copy lands inside the grid, so a rejected copy's number is used again by the
     * next copy.
     */
    private int btnI = 0;

    /**
     * Database ids of stored keys taken off the panel, whether dragged out of the grid or replaced
     * in their cell. savePannel deletes these rows and then clears the list.
     */
    private List<Integer> removedBtnIds = new ArrayList<Integer>();

    /**
     * 万能遥控的id
     **/
    private int cpid;

    /**
     * FinalDb handle opened in onCreate. savePannel writes the remote record and the shortcut
     * through it and deletes removed key rows with it.
     */
    private FinalDb db;

    /**
     * Marks a view as a palette key. onTouch compares tags against it to tell a palette drag apart
     * from any other touch.
     */
    private final String originalBtnTag = "1000";

    /**
     * Target device address and port, both taken from the intent extras in onCreate. Only
     * savePannel reads them, when it creates a new remote record and its shortcut. 3031 is the
     * port used when the extra is absent.
     */
    private String mac = "";
    private int port = 3031;

    /**
     * Offset captured on the down of a palette drag: the palette key's margin plus the touch
     * point, less half of tv_control_margin. Move and up add it to later event coordinates, which
     * stay relative to the palette key, and subtract half of tv_control_margin once more.
     */
    private float deviationX = 0, deviationY = 0;

    /**
     * Palette page on show, 1 to 3. preOnclick and nextOnclick are the only writers, and both keep
     * it within that range.
     */
    private int currentPage = 1;

    /**
     * Reports the resume to MobclickAgent after the base class. Any exception from that call is
     * caught and printed, so it cannot escape onResume.
     */
    @Override
    public void onResume() {
        super.onResume();
        try {
            MobclickAgent.onResume(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Ends the MobclickAgent page session that onResume began.
     */
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * Wires up the palette and the drop area, builds the grid and then reloads stored keys. The
     * grid is built first so that meshList is filled before any reloaded key's drop handler can
     * snap to it.
     */
    private void initView() {
        // All previous and next buttons share one listener each, so a page change does not depend
        // on which page's button was pressed.
        prePageBtn1 = (ImageButton) findViewById(R.id.prepage1);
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

        leftScrollView1 = (RelativeLayout) findViewById(R.id.leftscrollview1);
        leftScrollView2 = (RelativeLayout) findViewById(R.id.leftscrollview2);
        leftScrollView3 = (RelativeLayout) findViewById(R.id.leftscrollview3);

        // Touches on the drop area also go to onTouch, which drags nothing for a view not tagged
        // originalBtnTag.
        dragview = (FrameLayout) findViewById(R.id.dragview);
        dragview.setOnTouchListener(this);

        // The originalBtnTag tag, not the view id, is what onTouch checks before it spawns a copy.
        // The id only chooses the copy's drawable and param number.
        masterBtn1 = (ImageButton) findViewById(R.id.masterbtn1);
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

        // Logs a few pixel-to-dp and dp-to-pixel conversions for the device. Nothing below reads
        // these values.
        LogUtil.logMsg(this, DensityUtil.px2dip(this, 236) + "aaaaaaaaaaa236:" + DensityUtil.dip2px(this, 78.5f));
        LogUtil.logMsg(this, DensityUtil.px2dip(this, 375) + "aaaaaaaaaab375:" + DensityUtil.dip2px(this, 125f));
        LogUtil.logMsg(this, DensityUtil.px2dip(this, 472) + "aaaaaaaaaac472:" + DensityUtil.dip2px(this, 157.2f));
        LogUtil.logMsg(this, DensityUtil.px2dip(this, 1416) + "aaaaaaaaaad1416:" + DensityUtil.dip2px(this, 472f));
        LogUtil.logMsg(this, DensityUtil.px2dip(this, 200) + "aaaaaaaaaae200:" + DensityUtil.dip2px(this, 66.6f));
        LogUtil.logMsg(this, DensityUtil.px2dip(this, 113) + "aaaaaaaaaae113:" + DensityUtil.dip2px(this, 75f));

        // 存放网格的对应坐标的集合
        int k = 0;
        // j walks the row offsets from 0 to 7 squares and i walks the column offsets from 0 to 2
        // squares, both inclusive, giving 8 rows by 3 columns. k counts the cells in that order.
        // With three cells per row, k % 2 alternates both along a row and from one row to the
        // next, which makes a checkerboard. Worked: row 0 takes colours 0, 1, 0, and row 1 (k from
        // 3 to 5) takes 1, 0, 1.
        for (int j = 0; j <= (int) getResources().getDimension(R.dimen.tv_control_squaresize) * 7; j += (int) getResources().getDimension(R.dimen.tv_control_squaresize)) {
            for (int i = 0; i <= (int) getResources().getDimension(R.dimen.tv_control_squaresize) * 2; i += (int) getResources().getDimension(R.dimen.tv_control_squaresize)) {
                Map<String, Integer> m1 = new HashMap<String, Integer>();
                // Cell corner: x starts at tv_control_countxpadding and y starts at dip2px(50).
                // With a 100 px square, 30 px of padding and a 150 px top, the first row is
                // (30,150), (130,150) and (230,150), and the last row sits at y 850.
                m1.put("x", (int) getResources().getDimension(R.dimen.tv_control_countxpadding) + i);
                m1.put("y", DensityUtil.dip2px(this, 50) + j);
                meshList.add(m1);

                // The last two rows (j of 6 and 7 squares) are drawn all white, with kNum 0. The
                // drop handlers reject a corner that rounds to either of these rows, apart from a
                // corner lying exactly on the last row's y.
                if (j >= (int) getResources().getDimension(R.dimen.tv_control_squaresize) * 6) {
                    createNewSquareImage(i + (int) getResources().getDimension(R.dimen.tv_control_countxpadding), j + DensityUtil.dip2px(this, 50), (int) getResources().getDimension(R.dimen.tv_control_squaresize), (int) getResources().getDimension(R.dimen.tv_control_squaresize), 0);
                } else {
                    createNewSquareImage(i + (int) getResources().getDimension(R.dimen.tv_control_countxpadding), j + DensityUtil.dip2px(this, 50), (int) getResources().getDimension(R.dimen.tv_control_squaresize), (int) getResources().getDimension(R.dimen.tv_control_squaresize), k % 2);
                }
                k++;
            }
        }

        // A controlId of 0, which is also the default when the extra is missing, starts an empty
        // panel and makes savePannel create a new remote record. Any other value names the stored
        // panel to edit, and cpid keeps it for saving.
        int controlId = getIntent().getIntExtra("controlId", 0);
        cpid = controlId;
        if (controlId != 0) {
            // Each stored key is rebuilt with its saved margins, tag, icon value, title, row id
            // and auto flag, and added after the squares so it draws above them. The row id lets
            // savePannel update that row instead of inserting a new one, and lets forgetSavedBtn
            // queue the row for deletion.
            List<MasterRemoteControlPannelModel> plist = MasterRemoteControlPannelDao.getMasterRemoteControlPannelByCpid(this, controlId);
            for (int i = 0; i < plist.size(); i++) {
                MasterRemoteControlPannelModel mcp = plist.get(i);
                LogUtil.logMsg(this, "-" + mcp.getCpid() + "-" + mcp.getTag() + "-" + mcp.getTitle() + "-" + mcp.getX() + "-" + mcp.getY());
                ParamButton btn = createIcon(mcp.getX(), mcp.getY(), mcp.getTag(), mcp.getIcon(), mcp.getTitle(), mcp.getId(), mcp.isAuto());
                dragview.addView(btn);
            }
        }
    }

    /**
     * 生成一个要显示的控照命令图标
     *
     * @param x     设置当前位置的x坐标值
     * @param y     设置当前位置的y坐标值
     * @param btnId
     * @return 生成的按钮
     */
    private ParamButton createIcon(int x, int y, String tag, int drawable, String title, int btnId,
                                   boolean isAuto) {

        // Builds a reloaded key as a square of tv_control_iconsize, placed by its margins. Its
        // drag listener matches a palette copy's, except that a key dropped off the grid is
        // reported to forgetSavedBtn so its row is deleted on save.
        LayoutParams layoutParams = new FrameLayout.LayoutParams(getResources().getDimensionPixelOffset(R.dimen.tv_control_iconsize), getResources().getDimensionPixelOffset(R.dimen.tv_control_iconsize));

        layoutParams.leftMargin = x;
        layoutParams.topMargin = y;

        ParamButton btn = new ParamButton(this);
        btn.setTag(tag);
        // getResource accepts either a param number from 1 to 23 or one of its listed large
        // values. For anything else it gives the auto drawable, so every stored icon value yields
        // some background.
        btn.setBackgroundResource(getResource(drawable));
        // The auto flag decides whether the stored title is shown as text. savePannel writes the
        // flag back from isParamBool.
        btn.setParamBool(isAuto);
        if (isAuto == true) {
            btn.setText(title);
            // A titled key shows its label in the light gray scene colour. A key without the auto
            // flag shows only its drawable.
            btn.setTextColor(getResources().getColor(R.color.scene_light_gray));
        }

        btn.setLayoutParams(layoutParams);

        btn.setBtnId(btnId);
        // A value above 50 is turned into a param number by getParamId, and a smaller value is
        // taken as the param number itself. Worked: a stored icon of 12 stays 12, which savePannel
        // titles "2" and getResource draws with universal_2_button.
        btn.setParamInt((drawable > 50) ? getParamId(drawable) : drawable);
        btn.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Raw coordinates relative to the key. They are used as they are only when the key
                // has no layout params.
                float currerntx = event.getX();
                float currentx2 = event.getY();
                float currentX = currerntx, currentY = currentx2;
                LogUtil.logMsg(MasterControlActivity.this, "createNewDragImage----x:" + currerntx + "--y:" + currentx2);

                LayoutParams layoutParams = (LayoutParams) v.getLayoutParams();

                if (layoutParams != null) {
                    // event coordinates are relative to the button, so its margins are added to
                    // get a position within the drag area. Less half of tv_control_margin, as in the
                    // move step, that is the button's corner, the point a palette copy's drop reads.
                    currentX = layoutParams.leftMargin + (int) event.getX() - (int) getResources().getDimension(R.dimen.tv_control_margin) / 2;
                    currentY = layoutParams.topMargin + (int) event.getY() - (int) getResources().getDimension(R.dimen.tv_control_margin) / 2;
                }
                LogUtil.logMsg(MasterControlActivity.this, "realX:" + currentX + "--realY:" + currentY);

                // Keeps the drop area from intercepting the rest of this gesture, so the moves and
                // the up keep reaching this key.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    // Shifts the key by the finger's offset inside it, less half of
                    // tv_control_margin. Worked: with a 40 px margin and a finger at (25,30)
                    // inside a key at (100,200), the key moves to (105,210). Repeated moves settle
                    // with the finger 20 px in from the key's corner.
                    LayoutParams layoutParams1 = (LayoutParams) v.getLayoutParams();
                    if (layoutParams1 != null) {
                        layoutParams1.leftMargin = layoutParams1.leftMargin + (int) event.getX() - (int) getResources().getDimension(R.dimen.tv_control_margin) / 2;
                        layoutParams1.topMargin = layoutParams1.topMargin + (int) event.getY() - (int) getResources().getDimension(R.dimen.tv_control_margin) / 2;
                        v.setLayoutParams(layoutParams1);
                    }
                } else if (event.getAction() == MotionEvent.ACTION_UP) {

                    // A corner above dip2px(56) is rejected outright. The first row starts at
                    // dip2px(50), so a key must reach roughly 6 dp into the grid.
                    boolean inBounds = (currentY < DensityUtil.dip2px(MasterControlActivity.this, 56)) ? false : true;

                    int stopX = 0, stopY = 0;
                    // Snaps the corner to a cell, and the last match wins. The first index covers
                    // the first column band. The middle indexes choose the column from fixed bands
                    // and round the row to the nearest row y. The last index pulls any x at or
                    // past the third column back onto that column.
                    for (int i = 0; i < meshList.size(); i++) {
                        Map<String, Integer> m1 = meshList.get(i);
                        int minX = m1.get("x");
                        int minY = m1.get("y");

                        // Index 1 lies in the same row as index 0, so this y test holds only when
                        // the corner sits exactly on the first row's y. The x test covers the band
                        // from the first column to the second.
                        if (i == 0) {
                            Map<String, Integer> m2 = meshList.get(i + 1);
                            int maxX = m2.get("x");
                            int maxY = m2.get("y");
                            if ((minX <= currentX) && (currentX <= maxX)) {
                                stopX = minX;
                            }
                            if ((minY <= currentY) && (currentY <= maxY)) {
                                stopY = minY;
                            }
                        } else if (i == (meshList.size() - 1)) {
                            Map<String, Integer> m2 = meshList.get(i);
                            int maxX = m2.get("x");
                            int maxY = m2.get("y");
                            if ((minX <= currentX) && (currentX >= maxX)) {
                                stopX = maxX;
                            }
                            if ((minY >= currentY) && (currentY >= maxY)) {
                                stopY = maxY;
                            }
                        } else {
                            Map<String, Integer> m2 = meshList.get(i + 1);
                            int maxX = m2.get("x");
                            int maxY = m2.get("y");

                            Map<String, Integer> m3 = meshList.get(i - 1);
                            int min2X = m3.get("x");
                            int min2Y = m3.get("y");

                            // Column bands: xf, xe and xg lie one, two and three squares past the
                            // padding. Worked with a 100 px square and 30 px of padding: a corner
                            // at x 170 lies in [130,230] and gets 130, and one at 260 gets 230.
                            // One at 80 matches nothing here and keeps 30 from the first index,
                            // and one at 20 keeps 0.
                            int xf = (int) getResources().getDimension(R.dimen.tv_control_squaresize) * 1 + (int) getResources().getDimension(R.dimen.tv_control_countxpadding);
                            int xe = (int) getResources().getDimension(R.dimen.tv_control_squaresize) * 2 + (int) getResources().getDimension(R.dimen.tv_control_countxpadding);
                            int xg = (int) getResources().getDimension(R.dimen.tv_control_squaresize) * 3 + (int) getResources().getDimension(R.dimen.tv_control_countxpadding);

                            if ((xe >= currentX) && (currentX >= xf)) {
                                stopX = xf;
                            } else if ((xe <= currentX) && (currentX <= xg)) {
                                stopX = xe;
                            } else if (currentX >= xg) {
                                stopX = xg;
                            }
                            // Adds half a square to the corner's y, tests it against this cell,
                            // the cell before and the cell after, and on a match takes the
                            // previous cell's y. Worked with rows 100 px apart starting at 150: a
                            // corner y of 260 gives 310, which lies between rows 250 and 350. The
                            // last match, at the first cell of row 350, sets stopY to 250. A
                            // corner y of 210 gives 260 and also snaps to 250.
                            if (((minY >= ((int) getResources().getDimension(R.dimen.tv_control_squaresize) / 2 + currentY)) && (((int) getResources().getDimension(R.dimen.tv_control_squaresize) / 2 + currentY) >= min2Y)) || ((minY <= ((int) getResources().getDimension(R.dimen.tv_control_squaresize) / 2 + currentY)) && (((int) getResources().getDimension(R.dimen.tv_control_squaresize) / 2 + currentY) <= maxY))) {
                                stopY = min2Y;

                                // Index size-3 is the first cell of the last row. It matches
                                // whenever the corner plus half a square lies between the last two
                                // rows' y values, inclusive, so a drop that rounds to the
                                // second-to-last row is rejected.
                                if (i == (meshList.size() - 3)) {
                                    inBounds = false;
                                }
                            }
                        }

                    }
                    if (inBounds == true) {

                        // A stopX left of the first column means no column band matched, which
                        // covers a stopX still at 0.
                        if (stopX < meshList.get(0).get("x") || stopY > meshList.get(meshList.size() - 1).get("y")) {
                            // 不在边界范围内
                            LogUtil.logMsg(MasterControlActivity.this, "aaaOut of Bounds");
                            inBounds = false;
                        }
                    }
                    // A stopY still at 0 means no row matched. The corner was more than half a
                    // square above the first row, or lower than half a square above the last row's
                    // y, unless it sat exactly on that y.
                    if (stopY == 0) {
                        inBounds = false;
                    }

                    LogUtil.logMsg(MasterControlActivity.this, "aaastopX---" + stopX + "-----aaastopY:" + stopY);

                    if (inBounds == true) {
                        LayoutParams lp = (LayoutParams) v.getLayoutParams();
                        if (lp != null) {
                            // The key is placed 20 px inside its cell, while its tag keeps the
                            // cell corner. savePannel stores the margins, so a reloaded key keeps
                            // the 20 px inset and its tag still names the cell. Worked: cell
                            // (130,250) gives margins (150,270) and the tag "btn130250".
                            lp.leftMargin = stopX + 20;
                            lp.topMargin = stopY + 20;

                            v.setLayoutParams(lp);
                            String tags = "btn" + stopX + stopY;
                            LogUtil.logMsg(MasterControlActivity.this, "拖动按钮新增btn的tag---" + tags);

                            // Runs before the key takes its new tag. The moved key itself is
                            // excluded by identity, so dropping it back onto its own cell keeps
                            // it, while any other key in the target cell is removed and its row
                            // queued for deletion.
                            removeOldBtn(tags, v);
                            v.setTag(tags);
                        }

                    } else {
                        // 不在边界范围内
                        forgetSavedBtn(v);
                        // Taken off the drop area after forgetSavedBtn has queued its row id,
                        // which savePannel then deletes.
                        dragview.removeView(v);// 删除无效按钮
                        LogUtil.logMsg(MasterControlActivity.this, "移除啊啊啊--dddd-");
                    }

                }
                // Every event is consumed, so this key receives the whole gesture and no click is
                // raised from it.
                return true;
            }
        });
        return btn;

    }

    /**
     * Sets up the shared header from the base class. The left button leaves without saving, and
     * the right button, labelled complete, saves the panel and opens it.
     */
    @Override
    public void initCommonHeader(String title) {

        super.initCommonHeader(title);
        commonheaderleftbtn.setBackgroundResource(R.drawable.titlebar_return_drawable);
        commonheaderleftbtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();

            }
        });

        commonheaderrightbtn.setBackgroundResource(0);
        commonheaderrightbtn.setText(getResources().getString(R.string.complete));
        commonheaderrightbtn.setTextColor(getResources().getColor(xm.com.xmuilibrary.R.color.white));

        commonheaderrightbtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // 点击完成事件
                int subBtnCount = dragview.getChildCount();
                boolean exitFlag = true;
                View subview = null;
                // Completion needs at least one key in the drop area, and keys are the only
                // children whose tag starts with "btn". A null tag reads as "null" here, so the
                // grid squares still survive the three-character substring.
                for (int i = 0; i < subBtnCount; i++) {
                    subview = dragview.getChildAt(i);
                    if (subview != null) {
                        if (("" + subview.getTag()).substring(0, 3).equals("btn")) {
                            exitFlag = false;
                            break;
                        }
                    }
                }

                if (exitFlag == true) {
                    Toast.makeText(MasterControlActivity.this, getResources().getString(R.string.remote_control_no_button_1280), Toast.LENGTH_SHORT).show();
                } else {
                    // savePannel may create the remote record first. Its id is passed on as a
                    // String extra, and this screen then finishes, so Back does not return to the
                    // designer.
                    int controlId = savePannel();
                    Intent it = new Intent(MasterControlActivity.this, ShowMasterRCActivity.class);
                    it.putExtra("controlId", controlId + "");
                    startActivity(it);
                    MasterControlActivity.this.finish();
                }

            }
        });
    }

    /**
     * Moves the palette back one page. Going from 2 to 1 also disables prePageBtn1 and gives it
     * the black image, while going from 3 to 2 only swaps the panels. Both re-enable nextPageBtn3,
     * and page 1 does nothing.
     */
    private View.OnClickListener preOnclick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (currentPage == 2) {

                nextPageBtn3.setImageResource(R.drawable.nextpagebtn);
                nextPageBtn3.setEnabled(true);

                leftScrollView2.setVisibility(View.GONE);
                leftScrollView1.setVisibility(View.VISIBLE);
                leftScrollView3.setVisibility(View.GONE);
                prePageBtn1.setImageResource(R.drawable.prepagebtn_black);
                prePageBtn1.setEnabled(false);
                currentPage = 1;
            } else if (currentPage == 3) {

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
     * Moves the palette forward one page. Going from 1 to 2 and from 2 to 3 both re-enable
     * prePageBtn1, and reaching page 3 disables nextPageBtn3 and gives it the black image. Page 3
     * does nothing.
     */
    private View.OnClickListener nextOnclick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (currentPage == 1) {

                prePageBtn1.setImageResource(R.drawable.prepagebtn);
                prePageBtn1.setEnabled(true);
                leftScrollView2.setVisibility(View.VISIBLE);
                leftScrollView1.setVisibility(View.GONE);
                leftScrollView3.setVisibility(View.GONE);
                currentPage = 2;
            } else if (currentPage == 2) {

                prePageBtn1.setImageResource(R.drawable.prepagebtn);
                prePageBtn1.setEnabled(true);

                leftScrollView2.setVisibility(View.GONE);
                leftScrollView1.setVisibility(View.GONE);
                leftScrollView3.setVisibility(View.VISIBLE);
                nextPageBtn3.setImageResource(R.drawable.nextpagebtn_black);
                nextPageBtn3.setEnabled(false);
                currentPage = 3;
            }
        }
    };

    /**
     * db, mac and port are set before initView, so they are ready before any completion control
     * can call savePannel. getStringExtra gives null when the mac extra is absent.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mastercontrol_pannel);

        StatusBarUtil.setColor(this, getResources().getColor(R.color.bamboo_green), 77);

        db = FinalDb.create(this);
        mac = getIntent().getStringExtra("mac");
        port = getIntent().getIntExtra("port", 3031);
        initView();

        initCommonHeader(getResources().getString(R.string.universal_control));
    }

    /**
     * Handles palette drags. On down, a palette key spawns a ParamButton copy under the finger
     * through createNewDragImage, and move then shifts that copy. On up, the copy is snapped to a
     * cell as the dropped keys' own handlers do, asked for a name if it is the auto key, and
     * removed if the drop is rejected. Events keep going to the palette key that took the down, so
     * their coordinates stay relative to that key.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {

        int action = event.getAction();
        float xTouchCoordinate = event.getX();
        float yTouchCoordinate = event.getY();
        LogUtil.logMsg(this, "x:" + xTouchCoordinate + "--y:" + yTouchCoordinate);
        if (action == MotionEvent.ACTION_DOWN) {
            // A view without a tag is consumed and otherwise ignored, which keeps the tag
            // comparisons below away from null.
            if (v.getTag() == null) {
                return true;
            }
            // the ScrollView around the designer must not take the key's drag
            v.getParent().requestDisallowInterceptTouchEvent(true);

            // A touch on a key already placed makes it the current drag target.
            if (("" + v.getTag()).substring(0, 3).equals("btn")) {
                mDragImageView = (ParamButton) v;
            }

            if (v.getTag().equals(originalBtnTag)) {

                // 点击了原始按钮
                ImageButton im = (ImageButton) v;

                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) im.getLayoutParams();
                if (layoutParams != null) {
                    // Chooses a drawable from the palette key's id, one for each of masterbtn1 to
                    // masterbtn23, with the auto button as the default.
                    int draw = R.drawable.universal_auto_button;
                    if (v.getId() == R.id.masterbtn1) {
                        draw = R.drawable.universal_auto_button;
                    } else if (v.getId() == R.id.masterbtn2) {
                        draw = R.drawable.universal_av_button;
                    } else if (v.getId() == R.id.masterbtn3) {
                        draw = R.drawable.universal_home_button;
                    } else if (v.getId() == R.id.masterbtn4) {
                        draw = R.drawable.universal_back_button;
                    } else if (v.getId() == R.id.masterbtn5) {
                        draw = R.drawable.universal_add_button;
                    } else if (v.getId() == R.id.masterbtn6) {
                        draw = R.drawable.universal_minu_button;
                    } else if (v.getId() == R.id.masterbtn7) {
                        draw = R.drawable.universal_up_button;
                    } else if (v.getId() == R.id.masterbtn8) {
                        draw = R.drawable.universal_down_button;
                    } else if (v.getId() == R.id.masterbtn9) {
                        draw = R.drawable.universal_ok_button;
                    } else if (v.getId() == R.id.masterbtn10) {
                        draw = R.drawable.universal_10_button;
                    } else if (v.getId() == R.id.masterbtn11) {
                        draw = R.drawable.universal_1_button;
                    } else if (v.getId() == R.id.masterbtn12) {
                        draw = R.drawable.universal_2_button;
                    } else if (v.getId() == R.id.masterbtn13) {
                        draw = R.drawable.universal_3_button;
                    } else if (v.getId() == R.id.masterbtn14) {
                        draw = R.drawable.universal_4_button;
                    } else if (v.getId() == R.id.masterbtn15) {
                        draw = R.drawable.universal_5_button;
                    } else if (v.getId() == R.id.masterbtn16) {
                        draw = R.drawable.universal_6_button;
                    } else if (v.getId() == R.id.masterbtn17) {
                        draw = R.drawable.universal_7_button;
                    } else if (v.getId() == R.id.masterbtn18) {
                        draw = R.drawable.universal_8_button;
                    } else if (v.getId() == R.id.masterbtn19) {
                        draw = R.drawable.universal_9_button;
                    } else if (v.getId() == R.id.masterbtn20) {
                        draw = R.drawable.universal_20_button;
                    } else if (v.getId() == R.id.masterbtn21) {
                        draw = R.drawable.universal_21_button;
                    } else if (v.getId() == R.id.masterbtn22) {
                        draw = R.drawable.universal_22_button;
                    } else if (v.getId() == R.id.masterbtn23) {
                        draw = R.drawable.universal_23_button;
                    }
                    // Worked: with the palette key at margin (10,400), a touch at (30,30) and a 40
                    // px tv_control_margin, the deviation is (20,410).
                    deviationX = layoutParams.leftMargin + xTouchCoordinate - (int) getResources().getDimension(R.dimen.tv_control_margin) / 2;
                    deviationY = layoutParams.topMargin + yTouchCoordinate - (int) getResources().getDimension(R.dimen.tv_control_margin) / 2;
                    // The copy starts at the touch point plus the palette key's margins and
                    // carries the provisional tag "btn" plus btnI until it is dropped.
                    mDragImageView = createNewDragImage((int) xTouchCoordinate + layoutParams.leftMargin, (int) yTouchCoordinate + layoutParams.topMargin, "btn" + btnI, draw, v.getId());
                }

            } else {
                // Any other tagged view resets the offset. Its move and up change nothing, as both
                // act only on palette keys.
                deviationX = 0;
                deviationY = 0;
            }

        } else if (action == MotionEvent.ACTION_MOVE) {
            // 移动时
            if (v.getTag() != null && v.getTag().equals(originalBtnTag)) {
                if (mDragImageView != null) {
                    LayoutParams layoutParams = (LayoutParams) mDragImageView.getLayoutParams();
                    if (layoutParams != null) {

                        // Sets the copy's margin directly from the event point and the deviation,
                        // rather than adding to the old margin, so the copy follows the finger
                        // without drift.
                        layoutParams.leftMargin = (int) xTouchCoordinate + (int) deviationX - (int) getResources().getDimension(R.dimen.tv_control_margin) / 2;
                        layoutParams.topMargin = (int) yTouchCoordinate + (int) deviationY - (int) getResources().getDimension(R.dimen.tv_control_margin) / 2;
                        mDragImageView.setLayoutParams(layoutParams);
                    }
                }
            }

        } else if (action == MotionEvent.ACTION_UP) {

            // The copy's corner as the move step last placed it: the event point plus the
            // deviation, less half of tv_control_margin. The loop below snaps this corner to a
            // cell.
            float currentX = xTouchCoordinate + (int) deviationX - (int) getResources().getDimension(R.dimen.tv_control_margin) / 2;
            float currentY = yTouchCoordinate + (int) deviationY - (int) getResources().getDimension(R.dimen.tv_control_margin) / 2;
            boolean inBounds = (currentY < DensityUtil.dip2px(this, 56)) ? false : true;
            if (v.getTag() != null && v.getTag().equals(originalBtnTag)) {
                // 松开时

                int stopX = 0, stopY = 0;
                // Same snapping as in the dropped keys' listeners in createIcon and
                // createNewDragImage: the column comes from fixed bands and the row is rounded to
                // the nearest y. A change to the snapping rule must be made in all three places.
                for (int i = 0; i < meshList.size(); i++) {
                    Map<String, Integer> m1 = meshList.get(i);
                    int minX = m1.get("x");
                    int minY = m1.get("y");

                    if (i == 0) {
                        Map<String, Integer> m2 = meshList.get(i + 1);
                        int maxX = m2.get("x");
                        int maxY = m2.get("y");
                        if ((minX <= currentX) && (currentX <= maxX)) {
                            stopX = minX;
                        }
                        if ((minY <= currentY) && (currentY <= maxY)) {
                            stopY = minY;
                        }
                    } else if (i == (meshList.size() - 1)) {
                        Map<String, Integer> m2 = meshList.get(i);
                        int maxX = m2.get("x");
                        int maxY = m2.get("y");
                        if ((minX <= currentX) && (currentX >= maxX)) {
                            stopX = maxX;
                        }
                        if ((minY >= currentY) && (currentY >= maxY)) {
                            stopY = maxY;
                        }
                    } else {
                        Map<String, Integer> m2 = meshList.get(i + 1);
                        int maxX = m2.get("x");
                        int maxY = m2.get("y");

                        Map<String, Integer> m3 = meshList.get(i - 1);
                        int min2X = m3.get("x");
                        int min2Y = m3.get("y");

                        int xf = (int) getResources().getDimension(R.dimen.tv_control_squaresize) * 1 + (int) getResources().getDimension(R.dimen.tv_control_countxpadding);
                        int xe = (int) getResources().getDimension(R.dimen.tv_control_squaresize) * 2 + (int) getResources().getDimension(R.dimen.tv_control_countxpadding);
                        int xg = (int) getResources().getDimension(R.dimen.tv_control_squaresize) * 3 + (int) getResources().getDimension(R.dimen.tv_control_countxpadding);

                        if ((xe >= currentX) && (currentX >= xf)) {
                            stopX = xf;
                        } else if ((xe <= currentX) && (currentX <= xg)) {
                            stopX = xe;
                        } else if (currentX >= xg) {
                            stopX = xg;
                        }
                        if (((minY >= ((int) getResources().getDimension(R.dimen.tv_control_squaresize) / 2 + currentY)) && (((int) getResources().getDimension(R.dimen.tv_control_squaresize) / 2 + currentY) >= min2Y)) || ((minY <= ((int) getResources().getDimension(R.dimen.tv_control_squaresize) / 2 + currentY)) && (((int) getResources().getDimension(R.dimen.tv_control_squaresize) / 2 + currentY) <= maxY))) {
                            stopY = min2Y;

                            if (i == (meshList.size() - 3)) {
                                inBounds = false;
                            }
                        }
                    }

                }
                if (inBounds == true) {

                    if (stopX < meshList.get(0).get("x") || stopY > meshList.get(meshList.size() - 1).get("y")) {
                        // 不在边界范围内
                        LogUtil.logMsg(MasterControlActivity.this, "Out of Bounds");
                        inBounds = false;
                    }
                }
                if (stopY == 0) {
                    inBounds = false;
                }
                LogUtil.logMsg(MasterControlActivity.this, "stopX---" + stopX + "-----stopY:" + stopY);

                if (inBounds == true) {
                    if (mDragImageView != null) {

                        if (mDragImageView != null) {

                            // Param 1 is the auto key from masterbtn1, and it asks for a label.
                            // The dialog cannot be cancelled, so it closes only through Ok.
                            if (mDragImageView.getParamInt() == 1) {

                                final EditText inputName = new EditText(MasterControlActivity.this);

                                AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(MasterControlActivity.this, R.style.MaterialDesign));
                                builder.setTitle(getResources().getString(R.string.enter_name_1281)).setIcon(android.R.drawable.ic_dialog_info).setView(inputName);

                                builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                        String buttonText = inputName.getText().toString();
                                        // The text is cut to its first 4 characters before the
                                        // blank test, and the kept text is not trimmed. Worked: "
                                        // Volume" becomes "  Vo", which is not blank and stays as
                                        // it is. An all-blank entry becomes the customize_355
                                        // string.
                                        if (buttonText.length() > 4) {
                                            buttonText = buttonText.substring(0, 4);
                                        }

                                        buttonText = buttonText.trim().equals("") ? getResources().getString(R.string.customize_355) : buttonText;
                                        mDragImageView.setTextColor(getResources().getColor(R.color.scene_light_gray));
                                        // Sets the auto flag, so savePannel stores this label and
                                        // createIcon shows it again on reload.
                                        mDragImageView.setParamBool(true);

                                        mDragImageView.setTextColor(getResources().getColor(xm.com.xmuilibrary.R.color.black));
                                        mDragImageView.setText(buttonText);

                                    }
                                });
                                builder.setCancelable(false);
                                builder.show();
                            }
                            // Runs right after show, without waiting for the dialog. The copy is
                            // snapped to its cell and given the cell tag, and any other key in
                            // that cell is removed.
                            LayoutParams lp = (LayoutParams) mDragImageView.getLayoutParams();
                            if (lp != null) {
                                lp.leftMargin = stopX + 20;
                                lp.topMargin = stopY + 20;

                                mDragImageView.setLayoutParams(lp);
                                String tag = "btn" + stopX + stopY;
                                removeOldBtn(tag, mDragImageView);
                                mDragImageView.setTag(tag);

                            }

                        }
                        // Only an accepted drop advances the counter, so the next copy gets a
                        // fresh provisional tag.
                        btnI++;
                    }
                } else {
                    // 不在边界范围内
                    dragview.removeView(mDragImageView);
                }
            }
        }
        // Every event is consumed, so the palette key or the drop area keeps the whole gesture.
        return true;
    }

    // 同时接受按钮参数值和保存的图标资源id
    public int getParamId(int drawableID) {

        // Maps a value to a param number from 1 to 23. The checks run in order and the first match
        // wins, and any value not listed gives 1.
        if (drawableID == 2130838328) {
            return 1;
        }
        if (drawableID == 2130838331) {
            return 2;
        }
        if (drawableID == 2130838344) {
            return 3;
        }
        if ((drawableID == 4) || (drawableID == 2130838334)) {
            return 4;
        }
        if ((drawableID == 5) || (drawableID == 2130838325)) {
            return 5;
        }
        if ((drawableID == 6) || (drawableID == 2130838347)) {
            return 6;
        }
        if ((drawableID == 7) || (drawableID == 2130838353)) {
            return 7;
        }
        if ((drawableID == 8) || (drawableID == 2130838341)) {
            return 8;
        }
        if ((drawableID == 9) || (drawableID == 2130838350)) {
            return 9;
        }

        if ((drawableID == 10) || (drawableID == 2130838311)) {
            return 10;
        }
        if ((drawableID == 11) || (drawableID == 2130838312)) {
            return 11;
        }
        if ((drawableID == 12) || (drawableID == 2130838317)) {
            return 12;
        }
        if ((drawableID == 13) || (drawableID == 2130838318)) {
            return 13;
        }
        if ((drawableID == 14) || (drawableID == 2130838319)) {
            return 14;
        }
        if ((drawableID == 15) || (drawableID == 2130838320)) {
            return 15;
        }
        if ((drawableID == 16) || (drawableID == 2130838321)) {
            return 16;
        }
        if ((drawableID == 17) || (drawableID == 2130838322)) {
            return 17;
        }
        if ((drawableID == 18) || (drawableID == 2130838323)) {
            return 18;
        }
        if ((drawableID == 19) || (drawableID == 2130838324)) {
            return 19;
        }

        if ((drawableID == 20) || (drawableID == 2130838313)) {
            return 20;
        }
        if ((drawableID == 21) || (drawableID == 2130838314)) {
            return 21;
        }
        if ((drawableID == 22) || (drawableID == 2130838315)) {
            return 22;
        }
        if ((drawableID == 23) || (drawableID == 2130838316)) {
            return 23;
        }

        return 1;
    }

    // 同时接受按钮参数值和保存的图标资源id
    public int getResource(int paramId) {

        // Returns the drawable for a param number or for one of the listed large values. The
        // numbers do not follow the digit order: 10 gives universal_10_button, 11 to 19 give
        // universal_1 to universal_9, and 20 to 23 give universal_20 to universal_23. Any value
        // not listed, 0 included, falls back to the auto drawable.
        if ((paramId == 1) || (paramId == 2130838328)) {
            return R.drawable.universal_auto_button;
        }
        if ((paramId == 2) || (paramId == 2130838331)) {
            return R.drawable.universal_av_button;
        }
        if ((paramId == 3) || (paramId == 2130838344)) {
            return R.drawable.universal_home_button;
        }
        if ((paramId == 4) || (paramId == 2130838334)) {
            return R.drawable.universal_back_button;
        }
        if ((paramId == 5) || (paramId == 2130838325)) {
            return R.drawable.universal_add_button;
        }
        if ((paramId == 6) || (paramId == 2130838347)) {
            return R.drawable.universal_minu_button;
        }
        if ((paramId == 7) || (paramId == 2130838353)) {
            return R.drawable.universal_up_button;
        }
        if ((paramId == 8) || (paramId == 2130838341)) {
            return R.drawable.universal_down_button;
        }
        if ((paramId == 9) || (paramId == 2130838350)) {
            return R.drawable.universal_ok_button;
        }
        if ((paramId == 10) || (paramId == 2130838311)) {
            return R.drawable.universal_10_button;
        }
        if ((paramId == 11) || (paramId == 2130838312)) {
            return R.drawable.universal_1_button;
        }
        if ((paramId == 12) || (paramId == 2130838317)) {
            return R.drawable.universal_2_button;
        }
        if ((paramId == 13) || (paramId == 2130838318)) {
            return R.drawable.universal_3_button;
        }
        if ((paramId == 14) || (paramId == 2130838319)) {
            return R.drawable.universal_4_button;
        }
        if ((paramId == 15) || (paramId == 2130838320)) {
            return R.drawable.universal_5_button;
        }
        if ((paramId == 16) || (paramId == 2130838321)) {
            return R.drawable.universal_6_button;
        }
        if ((paramId == 17) || (paramId == 2130838322)) {
            return R.drawable.universal_7_button;
        }
        if ((paramId == 18) || (paramId == 2130838323)) {
            return R.drawable.universal_8_button;
        }
        if ((paramId == 19) || (paramId == 2130838324)) {
            return R.drawable.universal_9_button;
        }
        if ((paramId == 20) || (paramId == 2130838313)) {
            return R.drawable.universal_20_button;
        }
        if ((paramId == 21) || (paramId == 2130838314)) {
            return R.drawable.universal_21_button;
        }
        if ((paramId == 22) || (paramId == 2130838315)) {
            return R.drawable.universal_22_button;
        }
        if ((paramId == 23) || (paramId == 2130838316)) {
            return R.drawable.universal_23_button;
        }

        return R.drawable.universal_auto_button;
    }

    /**
     * Creates a palette copy at (x, y) in the drop area, registers it in btnMap under tag and
     * returns it. The palette key's id sets the background and the param number from 1 to 23, and
     * an unknown id gives param 0 with the auto drawable.
     */
    private ParamButton createNewDragImage(int x, int y, String tag, int drawable, int id) {

        LayoutParams layoutParams = new FrameLayout.LayoutParams(getResources().getDimensionPixelOffset(R.dimen.tv_control_iconsize), getResources().getDimensionPixelOffset(R.dimen.tv_control_iconsize));

        layoutParams.leftMargin = x;
        layoutParams.topMargin = y;

        ParamButton btn = new ParamButton(this);

        int draw = R.drawable.universal_auto_button;
        if (id == R.id.masterbtn1) {
            draw = R.drawable.universal_auto_button;
            btn.setParamInt(1);
        } else if (id == R.id.masterbtn2) {
            draw = R.drawable.universal_av_button;
            btn.setParamInt(2);
        } else if (id == R.id.masterbtn3) {
            draw = R.drawable.universal_home_button;
            btn.setParamInt(3);
        } else if (id == R.id.masterbtn4) {
            draw = R.drawable.universal_back_button;
            btn.setParamInt(4);
        } else if (id == R.id.masterbtn5) {
            draw = R.drawable.universal_add_button;
            btn.setParamInt(5);
        } else if (id == R.id.masterbtn6) {
            draw = R.drawable.universal_minu_button;
            btn.setParamInt(6);
        } else if (id == R.id.masterbtn7) {
            draw = R.drawable.universal_up_button;
            btn.setParamInt(7);
        } else if (id == R.id.masterbtn8) {
            draw = R.drawable.universal_down_button;
            btn.setParamInt(8);
        } else if (id == R.id.masterbtn9) {
            draw = R.drawable.universal_ok_button;
            btn.setParamInt(9);
        } else if (id == R.id.masterbtn10) {
            draw = R.drawable.universal_10_button;
            btn.setParamInt(10);
        } else if (id == R.id.masterbtn11) {
            draw = R.drawable.universal_1_button;
            btn.setParamInt(11);
        } else if (id == R.id.masterbtn12) {
            draw = R.drawable.universal_2_button;
            btn.setParamInt(12);
        } else if (id == R.id.masterbtn13) {
            draw = R.drawable.universal_3_button;
            btn.setParamInt(13);
        } else if (id == R.id.masterbtn14) {
            draw = R.drawable.universal_4_button;
            btn.setParamInt(14);
        } else if (id == R.id.masterbtn15) {
            draw = R.drawable.universal_5_button;
            btn.setParamInt(15);
        } else if (id == R.id.masterbtn16) {
            draw = R.drawable.universal_6_button;
            btn.setParamInt(16);
        } else if (id == R.id.masterbtn17) {
            draw = R.drawable.universal_7_button;
            btn.setParamInt(17);
        } else if (id == R.id.masterbtn18) {
            draw = R.drawable.universal_8_button;
            btn.setParamInt(18);
        } else if (id == R.id.masterbtn19) {
            draw = R.drawable.universal_9_button;
            btn.setParamInt(19);
        } else if (id == R.id.masterbtn20) {
            draw = R.drawable.universal_20_button;
            btn.setParamInt(20);
        } else if (id == R.id.masterbtn21) {
            draw = R.drawable.universal_21_button;
            btn.setParamInt(21);
        } else if (id == R.id.masterbtn22) {
            draw = R.drawable.universal_22_button;
            btn.setParamInt(22);
        } else if (id == R.id.masterbtn23) {
            draw = R.drawable.universal_23_button;
            btn.setParamInt(23);
        } else {

            btn.setParamInt(0);
        }

        btn.setTag(tag);
        btn.setOnTouchListener(this);
        btn.setBackgroundResource(draw);

        // Drags and snaps the placed copy exactly as createIcon's listener does, except that a
        // rejected drop removes the copy without calling forgetSavedBtn.
        btn.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                float currerntx = event.getX();
                float currentx2 = event.getY();
                float currentX = currerntx, currentY = currentx2;
                LogUtil.logMsg(MasterControlActivity.this, "createNewDragImage----x:" + currerntx + "--y:" + currentx2);

                LayoutParams layoutParams = (LayoutParams) v.getLayoutParams();

                if (layoutParams != null) {
                    // the button's corner, as createIcon's listener reads it
                    currentX = layoutParams.leftMargin + (int) event.getX() - (int) getResources().getDimension(R.dimen.tv_control_margin) / 2;
                    currentY = layoutParams.topMargin + (int) event.getY() - (int) getResources().getDimension(R.dimen.tv_control_margin) / 2;
                }
                LogUtil.logMsg(MasterControlActivity.this, "realX:" + currentX + "--realY:" + currentY);

                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    LayoutParams layoutParams1 = (LayoutParams) v.getLayoutParams();
                    if (layoutParams1 != null) {
                        layoutParams1.leftMargin = layoutParams1.leftMargin + (int) event.getX() - (int) getResources().getDimension(R.dimen.tv_control_margin) / 2;
                        layoutParams1.topMargin = layoutParams1.topMargin + (int) event.getY() - (int) getResources().getDimension(R.dimen.tv_control_margin) / 2;
                        v.setLayoutParams(layoutParams1);
                    }
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    // The same dip2px(56) cut-off as the other two handlers. The loop that follows
                    // matches theirs line for line.
                    boolean inBounds = (currentY < DensityUtil.dip2px(MasterControlActivity.this, 56)) ? false : true;
                    int stopX = 0, stopY = 0;
                    for (int i = 0; i < meshList.size(); i++) {
                        Map<String, Integer> m1 = meshList.get(i);
                        int minX = m1.get("x");
                        int minY = m1.get("y");

                        if (i == 0) {
                            Map<String, Integer> m2 = meshList.get(i + 1);
                            int maxX = m2.get("x");
                            int maxY = m2.get("y");
                            if ((minX <= currentX) && (currentX <= maxX)) {
                                stopX = minX;
                            }
                            if ((minY <= currentY) && (currentY <= maxY)) {
                                stopY = minY;
                            }
                        } else if (i == (meshList.size() - 1)) {
                            Map<String, Integer> m2 = meshList.get(i);
                            int maxX = m2.get("x");
                            int maxY = m2.get("y");
                            if ((minX <= currentX) && (currentX >= maxX)) {
                                stopX = maxX;
                            }
                            if ((minY >= currentY) && (currentY >= maxY)) {
                                stopY = maxY;
                            }
                        } else {
                            Map<String, Integer> m2 = meshList.get(i + 1);
                            int maxX = m2.get("x");
                            int maxY = m2.get("y");

                            Map<String, Integer> m3 = meshList.get(i - 1);
                            int min2X = m3.get("x");
                            int min2Y = m3.get("y");

                            int xf = (int) getResources().getDimension(R.dimen.tv_control_squaresize) * 1 + (int) getResources().getDimension(R.dimen.tv_control_countxpadding);
                            int xe = (int) getResources().getDimension(R.dimen.tv_control_squaresize) * 2 + (int) getResources().getDimension(R.dimen.tv_control_countxpadding);
                            int xg = (int) getResources().getDimension(R.dimen.tv_control_squaresize) * 3 + (int) getResources().getDimension(R.dimen.tv_control_countxpadding);

                            if ((xe >= currentX) && (currentX >= xf)) {
                                stopX = xf;
                            } else if ((xe <= currentX) && (currentX <= xg)) {
                                stopX = xe;
                            } else if (currentX >= xg) {
                                stopX = xg;
                            }
                            if (((minY >= ((int) getResources().getDimension(R.dimen.tv_control_squaresize) / 2 + currentY)) && (((int) getResources().getDimension(R.dimen.tv_control_squaresize) / 2 + currentY) >= min2Y)) || ((minY <= ((int) getResources().getDimension(R.dimen.tv_control_squaresize) / 2 + currentY)) && (((int) getResources().getDimension(R.dimen.tv_control_squaresize) / 2 + currentY) <= maxY))) {
                                stopY = min2Y;

                                if (i == (meshList.size() - 3)) {
                                    inBounds = false;
                                }
                            }
                        }

                    }
                    if (inBounds == true) {

                        if (stopX < meshList.get(0).get("x") || stopY > meshList.get(meshList.size() - 1).get("y")) {
                            // 不在边界范围内
                            LogUtil.logMsg(MasterControlActivity.this, "aaaOut of Bounds");
                            inBounds = false;
                        }
                    }
                    if (stopY == 0) {
                        inBounds = false;
                    }

                    LogUtil.logMsg(MasterControlActivity.this, "aaastopX---" + stopX + "-----aaastopY:" + stopY);

                    if (inBounds == true) {
                        LayoutParams lp = (LayoutParams) v.getLayoutParams();
                        if (lp != null) {
                            // Same 20 px inset and cell tag as in createIcon's listener.
                            lp.leftMargin = stopX + 20;
                            lp.topMargin = stopY + 20;

                            v.setLayoutParams(lp);
                            String tags = "btn" + stopX + stopY;
                            LogUtil.logMsg(MasterControlActivity.this, "拖动按钮新增btn的tag---" + tags);

                            removeOldBtn(tags, v);
                            v.setTag(tags);
                        }

                    } else {
                        // 不在边界范围内
                        dragview.removeView(v);// 删除无效按钮
                        LogUtil.logMsg(MasterControlActivity.this, "移除啊啊啊--dddd-");
                    }
                }
                return true;
            }
        });

        // Layout params are set before the copy is added, so it appears at (x, y) from its first
        // layout pass.
        btn.setLayoutParams(layoutParams);
        dragview.addView(btn);
        btnMap.put(tag, btn);
        return btn;

    }

    /**
     * Removes every other child of the drag area whose tag equals the given tag, keeping the view
     * passed as or. Dropped buttons are tagged by grid cell, so this keeps at most one button per
     * cell: the newest drop replaces the button already there. The children are walked from the
     * last one down, so a removal shifts no child that is still to be checked.
     */
    private void removeOldBtn(String tags, View or) {
        int childCount = dragview.getChildCount();
        for (int i = childCount - 1; i >= 0; i--) {
            View v = dragview.getChildAt(i);
            if (v != null) {
                LogUtil.logMsg(MasterControlActivity.this, "循环出的tag---" + v.getTag() + "----传入的tag:" + tags);
                // Tags are compared as strings, so a null tag reads as "null" and never equals a
                // cell tag.
                if ((("" + v.getTag()).equals(tags)) && (or != v)) {
                    // The replaced key's stored row, if it has one, is queued so that savePannel
                    // deletes it.
                    forgetSavedBtn(v);
                    dragview.removeView(v);
                    LogUtil.logMsg(MasterControlActivity.this, "删掉了老的btn---" + tags);
                }
            }
        }

    }

    /**
     * Queues the row id of a stored key that is leaving the panel. A btnId of 0 marks a key with
     * no row and is skipped, as is any view that is not a ParamButton.
     */
    private void forgetSavedBtn(View v) {
        if (v instanceof ParamButton && ((ParamButton) v).getBtnId() != 0) {
            removedBtnIds.add(((ParamButton) v).getBtnId());
        }
    }

    /**
     * 保存遥控面板
     *
     * @return 万能遥控的id
     */
    private int savePannel() {
        int childCount = 0;

        // A cpid of 0 means a new panel. A remote record and a home shortcut are created first, so
        // every key row below can carry the new record's id as its cpid.
        if (cpid == 0) {
            Date date = new Date();
            long time = date.getTime();
            // The current time in whole seconds makes the record's dname, so saves made in
            // different seconds get different names. Worked: 12345 s gives "universal_12345".
            int tmpsid = (int) (time / 1000);
            RemoteControlModel rcp = new RemoteControlModel();

            rcp.setDname("universal_" + tmpsid);

            rcp.setName(getResources().getString(R.string.universal_control));
            rcp.setPhoto(R.drawable.addscene_type10);
            rcp.setMac(mac);
            rcp.setPort(port);
            rcp.setType(4);
            rcp.setStatus("open");
            db.save(rcp);
            // The new id is read back from the last row findAll returns after the save. It becomes
            // cpid and the shortcut's related id.
            List<RemoteControlModel> deviceList = db.findAll(RemoteControlModel.class);
            RemoteControlModel rctl1 = deviceList.get(deviceList.size() - 1);

            cpid = rctl1.getId();
            // 增加快捷操作
            DeviceModel device = DeviceDao.getDeviceByMac(this, mac);

            ShortCutModel shortCut = new ShortCutModel();

            shortCut.setIcon(R.drawable.home_masterrc_icon);
            shortCut.setIsOn("on");
            shortCut.setIsOnline(CommonMap.DEVICEISONLINE_ONLINE);
            // orderNo takes the shortcut count read just before this shortcut is saved.
            shortCut.setOrderNo(ShortcutDao.getShortcutCount(this));
            shortCut.setRelatedid(rctl1.getId());
            shortCut.setShortcutType("universalRemoteControl");
            shortCut.setTitle(getResources().getString(R.string.universal_control));
            shortCut.setDeviceTitle(device.getName());
            shortCut.setPluginType("other");
            shortCut.setDeviceMac(mac);

            db.save(shortCut);

            LocalInfoUtil.saveValue(this, "user_date_update", "user_date_update", false);

            String labelValue = LocalInfoUtil.getValueFromSP(this,
                    "HomeDeviceLabelActivity", "save_labelTime");
            // The shortcut is also added under the saved label, but only when a label time exists
            // and is neither empty nor "0".
            if (labelValue != null && !"".equals(labelValue)
                    && !"0".equals(labelValue)) {
                DataUtil.saveAddShortCutlabel(this, labelValue, shortCut);
            }
        }

        // Rows of keys removed in this session are deleted before the remaining keys are written.
        // The list is then cleared, so a later save does not try to delete them again.
        for (Integer removedId : removedBtnIds) {
            db.deleteById(MasterRemoteControlPannelModel.class, removedId);
        }
        removedBtnIds.clear();

        childCount = dragview.getChildCount();
        LogUtil.logMsg(MasterControlActivity.this, "subBtnCount is----" + childCount);

        // Writes every key in the drop area, found by its "btn" tag prefix; squares and other
        // children are skipped. The margins, not the cell corner, are stored as x and y, and
        // createIcon restores them as margins.
        for (int i = 0; i < childCount; i++) {
            View v1 = dragview.getChildAt(i);
            if (v1 != null) {
                if (("" + v1.getTag()).substring(0, 3).equals("btn")) {
                    LayoutParams lp = (LayoutParams) v1.getLayoutParams();
                    if (lp != null) {
                        ParamButton ib = (ParamButton) v1;
                        MasterRemoteControlPannelModel pcp = new MasterRemoteControlPannelModel();
                        pcp.setCpid(cpid);
                        pcp.setTag("" + ib.getTag());
                        pcp.setX(lp.leftMargin);
                        pcp.setY(lp.topMargin);
                        pcp.setAuto(ib.isParamBool());

                        LogUtil.logMsg(MasterControlActivity.this, "x is----" + pcp.getX());
                        LogUtil.logMsg(MasterControlActivity.this, "y is----" + pcp.getY());
                        // The title follows the param number. The auto key stores its entered
                        // label, the listed numbers store fixed labels, and any other number, 0
                        // included, stores the customize_355 string.
                        if (ib.paramInt == 1) {
                            pcp.setIcon(R.drawable.universal_auto_button);
                            pcp.setTitle(ib.getText().toString());

                        } else if (ib.paramInt == 2) {
                            pcp.setIcon(R.drawable.universal_av_button);
                            pcp.setTitle("av");
                        } else if (ib.paramInt == 3) {
                            pcp.setIcon(R.drawable.universal_home_button);
                            pcp.setTitle("主页");
                        } else if (ib.paramInt == 4) {
                            pcp.setIcon(R.drawable.universal_back_button);
                            pcp.setTitle("撤销");
                        } else if (ib.paramInt == 5) {
                            pcp.setIcon(R.drawable.universal_add_button);
                            pcp.setTitle("加");
                        } else if (ib.paramInt == 6) {
                            pcp.setIcon(R.drawable.universal_minu_button);
                            pcp.setTitle("减");
                        } else if (ib.paramInt == 7) {
                            pcp.setIcon(R.drawable.universal_up_button);
                            pcp.setTitle("向上");
                        } else if (ib.paramInt == 8) {
                            pcp.setIcon(R.drawable.universal_down_button);
                            pcp.setTitle("向下");
                        } else if (ib.paramInt == 9) {
                            pcp.setIcon(R.drawable.universal_ok_button);
                            pcp.setTitle("OK");
                        } else if (ib.paramInt == 10) {
                            pcp.setIcon(R.drawable.universal_10_button);
                            pcp.setTitle("开关");
                        } else if (ib.paramInt == 11) {
                            pcp.setIcon(R.drawable.universal_1_button);
                            pcp.setTitle("1");
                        } else if (ib.paramInt == 12) {
                            pcp.setIcon(R.drawable.universal_2_button);
                            pcp.setTitle("2");
                        } else if (ib.paramInt == 13) {
                            pcp.setIcon(R.drawable.universal_3_button);
                            pcp.setTitle("3");
                        } else if (ib.paramInt == 14) {
                            pcp.setIcon(R.drawable.universal_4_button);
                            pcp.setTitle("4");
                        } else if (ib.paramInt == 15) {
                            pcp.setIcon(R.drawable.universal_5_button);
                            pcp.setTitle("5");
                        } else if (ib.paramInt == 16) {
                            pcp.setIcon(R.drawable.universal_6_button);
                            pcp.setTitle("6");
                        } else if (ib.paramInt == 17) {
                            pcp.setIcon(R.drawable.universal_7_button);
                            pcp.setTitle("7");
                        } else if (ib.paramInt == 18) {
                            pcp.setIcon(R.drawable.universal_8_button);
                            pcp.setTitle("8");
                        } else if (ib.paramInt == 19) {
                            pcp.setIcon(R.drawable.universal_9_button);
                            pcp.setTitle("9");
                        } else if (ib.paramInt == 20) {
                            pcp.setIcon(R.drawable.universal_20_button);
                            pcp.setTitle("0");
                        } else if (ib.paramInt == 21) {
                            pcp.setIcon(R.drawable.universal_21_button);
                            pcp.setTitle("加");
                        } else if (ib.paramInt == 22) {
                            pcp.setIcon(R.drawable.universal_22_button);
                            pcp.setTitle("向右");
                        } else if (ib.paramInt == 23) {
                            pcp.setIcon(R.drawable.universal_23_button);
                            pcp.setTitle("向左");
                        } else {
                            pcp.setIcon(R.drawable.universal_auto_button);
                            pcp.setTitle(getResources().getString(R.string.customize_355));
                        }
                        // The icon field ends up holding the param number. createIcon maps it back
                        // to a drawable through getResource and keeps it as the param, since it is
                        // under 50. Worked: a key with param 14 stores icon 14 and reloads with
                        // universal_4_button.
                        pcp.setIcon(ib.paramInt);
                        // A btnId of 0 marks a key with no stored row, so a new row is saved. A
                        // reloaded key keeps its row id, and that row is updated or saved.
                        if (ib.getBtnId() == 0) {
                            MasterRemoteControlPannelDao.saveMasterRemoteControlPannel(this, pcp);
                        } else {
                            pcp.setId(ib.getBtnId());
                            MasterRemoteControlPannelDao.updateOrSaveMasterRemoteControlPannel(this, pcp);
                        }

                    }
                }
            }
        }
        // Returns the stored or newly created remote id, which each caller passes on to
        // ShowMasterRCActivity.
        return cpid;
    }

    /**
     * Adds one grid square of the given size at (x, y); a kNum of 0 draws it white and any other
     * value draws it gray. It is inserted at index 0, so squares stay behind every key. With no
     * tag set, squares are skipped by the "btn" tag scans.
     */
    private void createNewSquareImage(int x, int y, int mwidth, int mheight, int kNum) {

        LayoutParams layoutParams = new FrameLayout.LayoutParams(mwidth, mheight);
        layoutParams.leftMargin = x;
        layoutParams.topMargin = y;

        ImageView im = new ImageView(this);
        if (kNum == 0) {
            im.setImageDrawable(getResources().getDrawable(R.drawable.master_control_whitesquare));
        } else {
            im.setImageDrawable(getResources().getDrawable(R.drawable.master_control_graysquare));
        }
        im.setLayoutParams(layoutParams);
        dragview.addView(im, 0);
    }

    /**
     * Inflates the complete_button menu and always shows its complete item as an action.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.complete_button, menu);
        MenuItemCompat.setShowAsAction(menu.findItem(R.id.completeButton), MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        LogUtil.logMsg(this, "item id is " + item.getTitle());
        // The home item only finishes the screen, without saving.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return super.onOptionsItemSelected(item);
        }

        // Same key check as the header's complete button. With no key placed, a toast is shown
        // instead of saving.
        int subBtnCount = dragview.getChildCount();
        boolean exitFlag = true;
        View subview = null;
        for (int i = 0; i < subBtnCount; i++) {
            subview = dragview.getChildAt(i);
            if (subview != null) {
                if (("" + subview.getTag()).substring(0, 3).equals("btn")) {
                    exitFlag = false;
                    break;
                }
            }
        }

        if (exitFlag == true) {
            Toast.makeText(this, getResources().getString(R.string.remote_control_no_button_1280), Toast.LENGTH_SHORT).show();

        } else {
            // Only an item whose title equals the finish string saves the panel and opens it.
            // Other items fall through to the base class.
            if (item.getTitle().equals(getResources().getString(R.string.finish))) {
                int controlId = savePannel();
                Intent it = new Intent(MasterControlActivity.this, ShowMasterRCActivity.class);
                it.putExtra("controlId", controlId + "");
                MasterControlActivity.this.startActivity(it);

                finish();
            }
        }

        return super.onOptionsItemSelected(item);

    }

    /**
     * Left empty; this designer takes no action on connection events.
     */
    @Override
    public void XmppConnectionEvent(XmppConnectionEvent event) {

    }

    /**
     * Left empty; this screen takes no action on received intents.
     */
    @Override
    public void doReceive(Intent intent) {

    }

    /**
     * Sets up the alternative header. Tapping the title or touching the back button leaves without
     * saving, and the right button runs the same key check and save as the other completion
     * controls.
     */
    @Override
    public void initHongMiHeader() {
        TextView titleText = (TextView) findViewById(R.id.hongmi_header_title);
        titleText.setText(getResources().getString(R.string.universal_control));
        titleText.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ImageButton leftBtn = (ImageButton) findViewById(R.id.hongmi_header_back);

        // As a touch listener that consumes every event, this calls finish on the first touch
        // event, the down, rather than waiting for a click.
        leftBtn.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                finish();
                return true;
            }
        });

        // Same completion path as the common header's right button: a toast when no key is placed,
        // otherwise save, open the panel and finish.
        ImageButton finishBtn = (ImageButton) findViewById(R.id.hongmi_header_rightbtn);
        finishBtn.setImageResource(R.drawable.complete_button);
        finishBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                int subBtnCount = dragview.getChildCount();
                boolean exitFlag = true;
                View subview = null;
                for (int i = 0; i < subBtnCount; i++) {
                    subview = dragview.getChildAt(i);
                    if (subview != null) {
                        if (("" + subview.getTag()).substring(0, 3).equals("btn")) {
                            exitFlag = false;
                            break;
                        }
                    }
                }

                if (exitFlag == true) {
                    Toast.makeText(MasterControlActivity.this, getResources().getString(R.string.remote_control_no_button_1280), Toast.LENGTH_SHORT).show();

                } else {
                    int controlId = savePannel();
                    Intent it = new Intent(MasterControlActivity.this, ShowMasterRCActivity.class);
                    it.putExtra("controlId", controlId + "");
                    startActivity(it);
                    MasterControlActivity.this.finish();
                }

            }
        });
    }

}
