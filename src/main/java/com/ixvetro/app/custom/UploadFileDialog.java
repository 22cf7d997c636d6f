/*
 * Upload progress dialog. createDialog builds it with the total picture count, and setMessage
 * updates the progress line. The back key asks for confirmation, and the chosen answer sets
 * mcancel, which callers read through getMcancel. The built dialog and its progress TextView live
 * in static fields. As a result, setMessage and setTitile on any instance act on and return the
 * dialog built last by createDialog, and setMessage can be called only after createDialog.
 */
package com.ixvetro.app.custom;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvetro.app.R;

public class UploadFileDialog extends Dialog {

	private boolean isBackPressed = false;
	private int total;
	private int current;
	/**
	 * False until the confirm button is chosen; the cancel button sets it back to false.
	 */
	private boolean mcancel = false;
	
	/**
	 * 获取取消状态
	 * @return
	 */
	public boolean getMcancel() {
		return mcancel;
	}
	
	public UploadFileDialog(Context context) {
		super(context);
	}
	public UploadFileDialog(Context context, int theme) {
        super(context, theme);
    }
	
	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key only shows the confirmation: the default back handling, which would dismiss
		// the dialog whatever the answer, does not run for it.
		if (KeyEvent.KEYCODE_BACK == event.getKeyCode()) {
			new AlertDialog.Builder(UploadFileDialog.this.getContext())
			.setTitle("系统提示！")
			.setMessage("该文件正在上传确定要强制停止？")
			.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Choosing cancel leaves the upload running.
					mcancel = false;
				}
			})
			
			.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override  
				public void onClick(DialogInterface dialog, int which) {
					mcancel = true;
					Toast.makeText(UploadFileDialog.this.getContext(), "当前已取消您所上传的图片", Toast.LENGTH_LONG).show();
				}
			})
			
			.show();
			// Returning true marks the back key as handled.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	
	/**
	 * Only the dialog and progress view built last are kept; each createDialog call overwrites
	 * both.
	 */
	private static UploadFileDialog dialog;
	private static TextView currentView;
	public static UploadFileDialog createDialog(Context context, int total) {
		dialog = new UploadFileDialog(context,R.style.CustomProgressDialog);
		dialog.setContentView(R.layout.upload_file_dialog);
		
		// Centers the dialog window on screen.
		dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
		
		TextView totaltv = (TextView) dialog.findViewById(R.id.upload_total_text);
		totaltv.setText("总共"+total+"张");
		
		currentView = (TextView) dialog.findViewById(R.id.upload_current_text);
		// Starts the progress line at 0 before any setMessage call.
		currentView.setText("已上传完成0张，马上就完成了");
		
		return dialog;
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		if (dialog == null) {
			return;
		}
	}
	/**
	 * The given string is not used; returns the dialog built last by createDialog.
	 */
	public UploadFileDialog setTitile(String strTitle) {
		return dialog;
	}
	
	public UploadFileDialog setMessage(int current) {
		// For example, setMessage(3) shows three pictures done, while any negative value switches
		// to the order-submitting text.
		if(current>=0){
			currentView.setText("已上传完成"+current+"张，马上就完成了");
		}else{
			currentView.setText("已上传完成,正在提交订单");
		}
		
		
		return dialog;
	}
}
