/*
 * Shows a list of device pictures in a swipeable pager and fetches each one from the camera's
 * storage when its page is created. onCreate reads the device, start position, source flags and
 * picture list from the intent, inflates one page view per picture and attaches the adapter. Each
 * time the adapter instantiates a page, tryToLoadPic(int) finds that page's file record in one of
 * three sources and asks FunSupport to download it to a temp file for that page, recording which
 * page the path belongs to. The activity is registered as the file listener from onCreate to
 * onDestroy, and the completion callback decodes the file into the matching page.
 */
package com.brilavel.smartknorns.activity.kcamera;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.basic.G;
import com.jaeger.library.StatusBarUtil;
import com.brilavel.smartknorns.commonutil.DialogWaitting;
import com.brilavel.smartknorns.commonutil.LogUtil;
import com.brilavel.smartplugcronus.R;
import com.lib.funsdk.support.FunPath;
import com.lib.funsdk.support.FunSupport;
import com.lib.funsdk.support.OnFunDeviceFileListener;
import com.lib.funsdk.support.config.DevCmdOPFileQueryJP;
import com.lib.funsdk.support.config.DevCmdOPSCalendar;
import com.lib.funsdk.support.config.SameDayPicInfo;
import com.lib.funsdk.support.models.FunDevice;
import com.lib.funsdk.support.models.FunFileData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Full-screen pager over the pictures passed in "datas"; each page downloads its picture from the
 * device into its own temp path and shows it when the download completes.
 */
public class KCameraSDMultiPicActivity extends Activity implements View.OnClickListener,
        OnFunDeviceFileListener {

    /**
     * Resolved from the FUN_DEVICE_ID extra; all three picture sources are read from this device.
     */
    private FunDevice mFunDevice = null;
    /**
     * Set by tryToLoadPic(int) to the page being loaded, so after swiping it holds the last page
     * requested, which may be a neighbour of the visible one.
     */
    private int mPosition = 0;
    private FunFileData mImageInfo = null;
    private boolean isPreview = false;
    private boolean isFromSportCamera = false;
    /**
     * Base temp file path; each page downloads to this path with "_" and its page index appended.
     */
    private String path = FunPath.getTempPicPath();
    /**
     * Maps each requested temp path to its page index; an entry is added when a download is
     * requested and removed when that download completes.
     */
    private Map<String, Integer> mPathPositions = new HashMap<String, Integer>();

    private TextView mTextTitle = null;
    private ImageButton mBtnBack = null;
    private ImageView mImage = null;
    private Button mBtnDownload = null;

    private int allPicNum=0;
    private ArrayList<FunFileData> datas=null;

    @InjectView(R.id.commonheaderrightbtn)
    Button commonheaderrightbtn;
    @InjectView(R.id.commonheadertitle)
    TextView commonheadertitle;
    @InjectView(R.id.commonheaderleftbtn)
    Button commonheaderleftbtn;
    @InjectView(R.id.cameraheader)
    RelativeLayout cameraheader;
    @InjectView(R.id.pager)
    ViewPager pager;
    @InjectView(xm.com.xmuilibrary.R.id.layoutRoot)
    RelativeLayout layoutRoot;
    private String time;
    /**
     * One inflated page view per entry in datas, indexed the same way as the pager positions.
     */
    private List<View> viewList = new ArrayList<View>();
    private DialogWaitting mWaitDialog = null;
    private Toast mToast = null;
    private ProgressDialog dialog;

    /**
     * All wait-dialog methods share one lazily created dialog, so repeated calls reuse it instead
     * of stacking dialogs.
     */
    public void showWaitDialog() {
        if (mWaitDialog == null) {
            mWaitDialog = new DialogWaitting(KCameraSDMultiPicActivity.this);
        }
        mWaitDialog.show();
    }

    public void showWaitDialog(int resId) {
        if (mWaitDialog == null) {
            mWaitDialog = new DialogWaitting(KCameraSDMultiPicActivity.this);
        }
        mWaitDialog.show(resId);
    }

    public void showWaitDialog(String content) {
        if (mWaitDialog == null) {
            mWaitDialog = new DialogWaitting(KCameraSDMultiPicActivity.this);
        }
        mWaitDialog.show(content);
    }

    /**
     * Safe to call before any show, because it does nothing while the dialog was never created.
     */
    public void hideWaitDialog() {
        if (mWaitDialog != null) {
            mWaitDialog.dismiss();
        }
    }

    /**
     * Cancelling the previous toast makes a new message replace the old one instead of queuing
     * behind it.
     */
    public void showToast(final String content) {
        if ((content != null)) {
            if (mToast != null) {
                mToast.cancel();
            }
            mToast = Toast.makeText(KCameraSDMultiPicActivity.this, content, Toast.LENGTH_SHORT);
            mToast.show();
        }
    }

    public void showToast(final int resId) {
        // Ids that are zero or negative are ignored, so nothing is shown for them.
        if (resId > 0) {
            if (mToast != null) {
                mToast.cancel();
            }
            mToast = Toast.makeText(KCameraSDMultiPicActivity.this, resId, Toast.LENGTH_SHORT);
            mToast.show();
        }
    }


    /**
     * Wired to the left header button by the view injector.
     */
    public void clickLeft() {
        finish();
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kcamera_sdmultipic_pannel);
        StatusBarUtil.setColor(this, getResources().getColor(R.color.bamboo_green), 77);
        // Must follow setContentView, because the injected views are looked up in the layout just
        // set.
        ButterKnife.inject(this);
        commonheaderrightbtn.setVisibility(View.GONE);
        Intent intent = this.getIntent();
        // Missing extras fall back to device id 0, position 0 and both flags false, so with no
        // flags the pictures come from the device's own mDatas list.
        int devId = intent.getIntExtra("FUN_DEVICE_ID", 0);
        mFunDevice = FunSupport.getInstance().findDeviceById(devId);
        mPosition = this.getIntent().getIntExtra("position", 0);
        isPreview = this.getIntent().getBooleanExtra("preview", false);
        isFromSportCamera = this.getIntent().getBooleanExtra("fromSportCamera", false);
        time = this.getIntent().getStringExtra("time");
        commonheadertitle.setText(time);
        // Registers for download callbacks; the matching removal is in onDestroy.
        FunSupport.getInstance().registerOnFunDeviceFileListener(this);



        allPicNum = getIntent().getIntExtra("allPicNum", 0);
        // datas must be present in the intent, because its size is used right away to build the
        // pages and by the adapter's getCount.
        datas = (ArrayList<FunFileData>) getIntent().getSerializableExtra("datas");

        LayoutInflater inflater = getLayoutInflater();
        viewList = new ArrayList<View>();// 将要分页显示的View装入数组中
        for (int i = 0; i < datas.size(); i++) {
            View layout = inflater.inflate(R.layout.kcamera_pic_mutildetail_item, null); // 初始化viewpager的一个view
            viewList.add(layout);
        }
        // Attaching the adapter makes the pager instantiate its first pages, which starts their
        // downloads.
        pager.setAdapter(picPagerAdapter);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        hideWaitDialog();
        // Unregistering stops device download callbacks from reaching this finished activity.
        FunSupport.getInstance().removeOnFunDeviceFileListener(this);
    }





    //初始化适配器
    PagerAdapter picPagerAdapter = new PagerAdapter() {
        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Works because instantiateItem returns the page view itself as the key object.
            return view == object;
        }

        @Override
        public int getCount() {
            return datas.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {

            // Recycles the page's bitmap when the page leaves the pager, which frees its pixel
            // memory before the view is detached; the view stays in viewList for reuse.
            BitmapDrawable bd = (BitmapDrawable) ( (ImageView) viewList.get(position).findViewById(R.id.pic)).getDrawable();
            if (null != bd) {
                Bitmap bm = bd.getBitmap();
                if (null != bm) {
                    if (!bm.isRecycled()) {
                        bm.recycle();
                    }
                }
            }
            ( (ImageView) viewList.get(position).findViewById(R.id.pic)).setImageDrawable(null);
            container.removeView(viewList.get(position));

        }
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The page view is taken from viewList by index instead of being inflated here.
            View view = viewList.get(position);
            ImageView bt= (ImageView) view.findViewById(R.id.pic);
            FunFileData data = datas.get(position);
            // ViewPager also instantiates neighbouring pages, so scrolling can start several
            // downloads one after another.
            tryToLoadPic(position);

            container.addView(view);
            // The returned view becomes the key that isViewFromObject compares against.
            return viewList.get(position);
        }


    };

    private void tryToLoadPic() {
        showWaitDialog();
        if(isPreview) {
            DevCmdOPFileQueryJP cmd =
                    (DevCmdOPFileQueryJP) mFunDevice.getConfig("OPFileQuery");
            mImageInfo = cmd.getFileData().get(mPosition);
        }else if(isFromSportCamera){
            DevCmdOPSCalendar cmd = (DevCmdOPSCalendar) mFunDevice.checkConfig(
                    "OPSCalendar");
            // walk through the days until the overall position falls inside one of them
            int pos = mPosition;
            for(SameDayPicInfo pic : cmd.getData()){
                if(pos >= 0 && pos < pic.getPicNum()){
                    mImageInfo = pic.getPicData(pos);
                    break;
                }else if(pos >= pic.getPicNum()){
                    pos -= pic.getPicNum();
                }
            }
        } else {
            mImageInfo = mFunDevice.mDatas.get(mPosition);
        }
        if( mImageInfo != null){
            byte[] node = G.ObjToBytes(mImageInfo.getFileData());
            if( FunPath.isFileExists(path) >= 0 ) {
                FunPath.deleteFile(path);
            }
            FunSupport.getInstance().requestDeviceDownloadByFile(mFunDevice, node, path, mPosition);
        }else{
            showToast("Error");
            finish();
        }
    }

    /**
     * Each call shows the shared wait dialog and sets mPosition to this page before resolving the
     * file record.
     */
    private void tryToLoadPic(int position) {
        showWaitDialog();
        mPosition = position;
        if(isPreview) {
            DevCmdOPFileQueryJP cmd =
                    (DevCmdOPFileQueryJP) mFunDevice.getConfig("OPFileQuery");
            mImageInfo = cmd.getFileData().get(mPosition);
        }else if(isFromSportCamera){
            // In sport-camera mode position counts across all days. For example, with days of 3
            // and 5 pictures, position 4 is past the first day, so 3 is subtracted and picture 1
            // of the second day is used.
            DevCmdOPSCalendar cmd = (DevCmdOPSCalendar) mFunDevice.checkConfig(
                    "OPSCalendar");
            // walk through the days until the overall position falls inside one of them
            int pos = mPosition;
            for(SameDayPicInfo pic : cmd.getData()){
                if(pos >= 0 && pos < pic.getPicNum()){
                    mImageInfo = pic.getPicData(pos);
                    break;
                }else if(pos >= pic.getPicNum()){
                    pos -= pic.getPicNum();
                }
            }
        } else {
            mImageInfo = mFunDevice.mDatas.get(mPosition);
        }
        if( mImageInfo != null){
            // The file record is serialized to bytes, which the download request takes as its file
            // descriptor.
            byte[] node = G.ObjToBytes(mImageInfo.getFileData());
            // Each page has its own temp path, so the previous file is removed before each
            // new download.
            String picPath = path + "_" + position;
            if( FunPath.isFileExists(picPath) >= 0 ) {
                FunPath.deleteFile(picPath);
            }
            // Recorded before the request so the completion callback can find the page for this
            // path.
            mPathPositions.put(picPath, position);
            FunSupport.getInstance().requestDeviceDownloadByFile(mFunDevice, node, picPath, mPosition);
        }else{
            // When no record is resolved, the screen shows an error toast and closes.
            showToast("Error");
            finish();
        }
    }


    /**
     * Closes the screen only for the top-layout back button id; clicks from any other view are
     * ignored.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.backBtnInTopLayout) {
            finish();
        }
    }


    @Override
    public void onDeviceFileDownCompleted(FunDevice funDevice, String filePath, int nFileCount) {
        hideWaitDialog();
        BitmapFactory.Options options = new BitmapFactory.Options();

        options.inJustDecodeBounds = false;

        // RGB_565 uses 2 bytes per pixel instead of 4 for ARGB_8888, which halves memory per
        // picture at the cost of colour depth; dithering softens the banding this causes.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        options.inDither = true;
        Bitmap bitmap = BitmapFactory.decodeFile(filePath, options);
        LogUtil.logMsg(KCameraSDMultiPicActivity.this,"~~~path:"+filePath +" "+mPosition);
        // The picture is shown in the image view of the page whose download finished; a file
        // this screen did not ask for (another screen's download) is not shown.
        Integer page = mPathPositions.remove(filePath);
        // Paths missing from the map, including one already handled, are ignored, so each page is
        // filled once per request.
        if (page == null) {
            return;
        }
        try {
            ( (ImageView) viewList.get(page).findViewById(R.id.pic)).setImageBitmap(bitmap);
        }catch (Exception e){

        }
    }

    /**
     * Start and progress events are not shown; the wait dialog is the only progress feedback on
     * this screen.
     */
    @Override
    public void onDeviceFileDownStart(boolean bStart, int nFileCount) {

    }

    @Override
    public void onDeviceFileDownProgress(int size, int soFar, int percent) {

    }
}
