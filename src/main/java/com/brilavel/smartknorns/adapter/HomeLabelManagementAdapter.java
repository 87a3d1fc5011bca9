/*
 * Adapts a list of DeviceLabelModel rows into item views that show a title, a tap-to-reveal delete
 * button and drag feedback. A caller drives the drag display through setInvisiblePosition,
 * showDropItem, setLastFlag and setHeight, and rebuilt views then hide the dragged row and shift
 * their neighbours. Reordering works on a snapshot: copyList copies the live list, exchangeCopy
 * moves entries in the copy, and pastList writes the copy back, persisting each label's new order.
 * Deleting a row removes it from the database and from the list at once.
 */
package com.brilavel.smartknorns.adapter;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brilavel.smartknorns.activity.home.DragListView;
import com.brilavel.smartknorns.commonutil.LocalInfoUtil;
import com.brilavel.smartknorns.database.dao.DeviceLabelDao;
import com.brilavel.smartknorns.database.dao.LabelDeviceOrderDao;
import com.brilavel.smartknorns.database.model.DeviceLabelModel;
import com.brilavel.smartplugcronus.R;

import java.util.ArrayList;
import java.util.List;

public class HomeLabelManagementAdapter extends BaseAdapter{
	
	private Context context;
	/**
	 * Held by reference, so removals and the clear-and-refill in pastList change the caller's list
	 * too.
	 */
	private List<DeviceLabelModel> bulbList;
	//标志选中的Item
	private int mInvisilePosition = -1;
	//标志用户拖动结束后手指是否离开
	private boolean isChanged = true;
	//标志是否显示放下的Item
	private boolean mShowItem = false;
	//保存用户没有拖动前的顺序的list集合
	private ArrayList<DeviceLabelModel> mCopyList = new ArrayList<DeviceLabelModel>();

	public void showDropItem(boolean showItem){
		mShowItem = showItem;
	}
	public void setInvisiblePosition(int invisilePosition){
		mInvisilePosition = invisilePosition;
	}

	/**
	 * The screen width in pixels is kept to size a row's sliding content when its delete button is
	 * revealed.
	 */
	public HomeLabelManagementAdapter(Context context, List<DeviceLabelModel> bulbList){
		this.bulbList = bulbList;
		this.context = context;
		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics displayMetrics = new DisplayMetrics();
		Display display = windowManager.getDefaultDisplay();
		display.getMetrics(displayMetrics);
		mScreenWidth = displayMetrics.widthPixels;
	}
	@Override
	public int getCount() {
		return this.bulbList.size();
	}

	@Override
	public Object getItem(int position) {
		return this.bulbList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	//标志移动过程中是否有向前或者向后拖动
	private boolean isSameDragDirection = true;
	//mLastFlag用户判断用户拖动的方向
	private int mLastFlag = -1;//默认没有拖动的状态
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// Each call inflates a new view, so hiding and shifting state set below never lingers from
		// an earlier row.
		convertView = LayoutInflater.from(this.context).inflate(R.layout.item_slide_management,null);

		//mLastFlag=0 用户由上往下拖动
		//mLastFlag=1 用户由下往上拖动
		//前后两次需要显示动画的distance距离
		initItemView(position, convertView);
		TextView title = (TextView) convertView.findViewById(R.id.home_label_title);
		title.setText(bulbList.get(position).getTitle());
		if(isChanged){
			//隐藏对应位置的item
			if(position == mInvisilePosition && !mShowItem){
				convertView.findViewById(R.id.drag_item_layout).setBackgroundColor(0);
				convertView.findViewById(com.base.R.id.image).setVisibility(View.INVISIBLE);
				title.setVisibility(View.INVISIBLE);
			}
			// With flag 1, rows after the hidden slot slide up by mHeight. With flag 0, rows
			// before it slide down. For example, with slot 2 and flag 1, rows 3, 4 and onward each
			// move up one row height.
			if(mLastFlag != -1){
				if(mLastFlag == 1){
					if(position > mInvisilePosition){
						convertView.startAnimation(getFromSelfAnimation(0, -mHeight));
					}
				}else if(mLastFlag == 0){
					if(position < mInvisilePosition){
						convertView.startAnimation(getFromSelfAnimation(0, mHeight));
					}
				}
			}
		}

		return convertView;
	}
	private int mScreenWidth;
	private TextView deleteText;
	private void initItemView(final int position, final View convertView) {
		if (convertView != null) {
            deleteText = (TextView) convertView.findViewById(R.id.delete);
			convertView.findViewById(com.base.R.id.image).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The row container and its params go into DragListView's static fields so
					// that DragListView.turnToNormal can later restore this row.
					DragListView.mPointChild = (ViewGroup) convertView.findViewById(R.id.ll);
					int deleteWidth = deleteText.getLayoutParams().width;
					DragListView.mLayoutParams = (LinearLayout.LayoutParams) DragListView.mPointChild.getChildAt(0).getLayoutParams();
					// With a 1080 px screen and a 200 px delete button, the content becomes 1080
					// px wide with a -200 px left margin, sliding it 200 px left.
					DragListView.mLayoutParams.width = mScreenWidth;
					DragListView.mLayoutParams.leftMargin = -deleteWidth;

					DragListView.isDeleteShown = true;
					DragListView.mPointChild.getChildAt(0).setLayoutParams(DragListView.mLayoutParams);
				}
			});
			deleteText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The slid row is reset before removal, because removal rebuilds the list
					// views.
					DragListView.turnToNormal();
					removeItem(position);
					// Records that label data has changed by saving false under this key.
					LocalInfoUtil.saveValue(context, "user_date_update", "user_date_update", false); // 标识数据有更新
				}
			});
		}
	}

	//交换item

	public void exchange(int startPosition, int endPosition) {
		// The item is inserted before the old copy is removed, so indices shift. From [A,B,C,D,E],
		// exchange(1,3) gives [A,C,D,B,E], and exchange(3,1) gives [A,D,B,C,E]. Equal positions
		// leave the list unchanged.
		Object startObject = getItem(startPosition);
		if (startPosition < endPosition) {
			this.bulbList.add(endPosition + 1, (DeviceLabelModel) startObject);
			this.bulbList.remove(startPosition);
		} else {
			this.bulbList.add(endPosition, (DeviceLabelModel) startObject);
			this.bulbList.remove(1 + startPosition);
		}
		this.isChanged = true;
	}
	public void exchangeCopy(int startPosition, int endPosition) {
		// Uses the same insert-then-remove steps as exchange, but on the snapshot taken by
		// copyList.
		Object startObject = getCopyItem(startPosition);
		if(startPosition < endPosition){
			mCopyList.add(endPosition + 1, (DeviceLabelModel) startObject);
			mCopyList.remove(startPosition);
		}else{
			mCopyList.add(endPosition, (DeviceLabelModel) startObject);
			mCopyList.remove(startPosition + 1);
		}
		this.isChanged = true;
	}



	//删除item
	private void removeItem(int position){
		// An index past the end does nothing. The label's row is deleted by id, and its order rows
		// by the label's save time, before the model leaves the list.
		if(this.bulbList != null && this.bulbList.size() > position){
			DeviceLabelDao.deleteDeviceLabel(this.context, this.bulbList.get(position).getId());
			LabelDeviceOrderDao.deleteLabelOrderByLabelTime(this.context, this.bulbList.get(position).getSave_time());
			this.bulbList.remove(position);
			this.notifyDataSetChanged();
		}
	}


	public Object getCopyItem(int position) {
		return mCopyList.get(position);
	}

	//保存正确的顺序
	public void copyList(){
		// Copies the references only, so the snapshot shares the same model objects as bulbList.
		mCopyList.clear();

		for (DeviceLabelModel b: bulbList){
			mCopyList.add(b);
		}
	}

	//粘贴保存后正确的拖动顺序
	public void pastList(){
		// An empty snapshot leaves the list untouched rather than clearing it.
		if(mCopyList == null || mCopyList.size() == 0){
			return;
		}
		bulbList.clear();
		for (int i=0;i< mCopyList.size();i++){
			DeviceLabelModel dom = (DeviceLabelModel) mCopyList.get(i);
			// Each label's stored order becomes its index in the snapshot, for example 0, 1, 2
			// from top to bottom.
			dom.setLabel_order(i);
			DeviceLabelDao.updateDeviceLabel(context, dom);
			bulbList.add(mCopyList.get(i));
		}
	}

	public void setIsSameDragDirection(boolean isSameDragDirection){
		this.isSameDragDirection = isSameDragDirection;
	}
	public void setLastFlag(int lastFlag){
		mLastFlag = lastFlag;
	}

	private int mHeight;
	public void setHeight(int height){
		mHeight = height;
	}
	private int mDragPosition = -1;
	public void setCurrentDragPosition(int currentDragPosition){
		mDragPosition = currentDragPosition;
	}

	private Animation getFromSelfAnimation(int x, int y) {
		TranslateAnimation animation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0F, Animation.ABSOLUTE, x,
				Animation.RELATIVE_TO_SELF, 0.0F, Animation.ABSOLUTE, y);
		animation.setInterpolator(new AccelerateDecelerateInterpolator());
		// Fill-after keeps the row at its shifted position when the 100 ms move ends.
		animation.setFillAfter(true);
		animation.setDuration(100);
		animation.setInterpolator(new AccelerateInterpolator());
		return animation;
	}
}
