/*
 * Builds a progress dialog from a Builder: the title, progress value and content text are set on
 * the Builder first, then create inflates the dialog layout, fills its title, progress bar and
 * content views and returns the styled dialog. After create, the Builder keeps references to the
 * progress bar and content views so callers can update them.
 */
package com.brilavel.smartknorns.component;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brilavel.smartplugcronus.R;

public class KCameraProgressDialog extends Dialog {

	public KCameraProgressDialog(Context context) {
		super(context);
	}

	public KCameraProgressDialog(Context context, int theme) {
		super(context, theme);
	}

	public static class Builder {
		private Context context;
		private String titlename;// 弹框标题
		private String contenttxt;
		private String message;
		private View contentView;
		private ProgressBar progressbar;
		private TextView title;
		/**
		 * Starting value for the bar; changing it after create does not update the shown bar.
		 */
		private int progress = 0;
		private TextView content;

		public Builder(Context context) {
			// Content starts empty so the content view shows no text unless one is set.
			contenttxt = "";
			this.context = context;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		/**
		 * Set the Dialog message from resource
		 */
		public Builder setMessage(int message) {
			this.message = (String) context.getText(message);
			return this;
		}

		public Builder setContentView(View v) {
			this.contentView = v;
			return this;
		}

		/**
		 * Must be called after the title, progress and content text setters, because their values
		 * are copied into the views only here.
		 */
		public KCameraProgressDialog create() {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final KCameraProgressDialog dialog = new KCameraProgressDialog(
					context, R.style.KCameraConfirmDialog);
			View layout = inflater.inflate(R.layout.kcamera_progress_dialog,
					null);
			dialog.addContentView(layout, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

			((TextView) layout.findViewById(R.id.title)).setText(titlename);// 标题
			progressbar = (ProgressBar) layout.findViewById(R.id.progressbar);// 进度条
			progressbar.setProgress(progress);// 进度值
			content = (TextView) layout.findViewById(R.id.content);
			content.setText(contenttxt);
			dialog.setContentView(layout);
			return dialog;
		}

		public String getTitlename() {
			return titlename;
		}

		public void setTitlename(String name) {
			this.titlename = name;
		}

		public String getMessage() {
			return message;
		}

		/**
		 * Returns null before create; afterwards it is the shown bar, which is how progress can
		 * change on an open dialog.
		 */
		public ProgressBar getProgressbar() {
			return progressbar;
		}

		public void setProgressbar(ProgressBar progressbar) {
			this.progressbar = progressbar;
		}

		public TextView getTitle() {
			return title;
		}

		public void setTitle(TextView title) {
			this.title = title;
		}

		public int getProgress() {
			return progress;
		}

		public void setProgress(int progress) {
			this.progress = progress;
		}

		public View getContentView() {
			return contentView;
		}

		public TextView getContent() {
			return content;
		}

		public void setContent(TextView content) {
			this.content = content;
		}

		public String getContenttxt() {
			return contenttxt;
		}

		public void setContenttxt(String contenttxt) {
			this.contenttxt = contenttxt;
		}

	}
}
