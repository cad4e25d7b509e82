/*
 * Builds a reusable alert dialog from one inflated layout that holds four alternative panels: the
 * g warning, a change prompt, a user change prompt and a hint. Each set method first hides every
 * panel through closeView, then shows one panel, fills its text and attaches the caller's button
 * listeners. When the caller gives no listener, the button gets one that dismisses the dialog.
 * show detaches the shared view from any earlier parent, creates a new AlertDialog that ignores
 * outside touches, and keeps it so dismiss can close it; show(int) also sets the window type.
 */
package tw.com.telnorio.gloryknit.plusmd.custom;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import tw.com.telnorio.gloryknit.plusmd.R;

public class WarningDialog extends AlertDialog.Builder {

	public static final int WARNING_DIAPER = 1;
	public static final int WARNING_DISCONNECTED = 2;
	public static final int WARNING_G_VALUE = 3;
	public static final int WARNING_USER_DIAPER = 4;

	private Context context;
	private View dialogView;
	/**
	 * Null until show runs, so dismiss before then does nothing.
	 */
	private Dialog dialog;
	
	private LinearLayout changeView;
	private TextView changeMsg;
	private Button changeChange, changeCancel;

	private LinearLayout userChangeView;
	private Button userChangeChange, userChangeCancel;

	private LinearLayout gView;
	private TextView gMsg;
	private Button gOk;

	private LinearLayout hintView;
	private TextView hintMsg;
	private Button hintOk;
	
	public WarningDialog(Context context) {
		super(context);
		this.init(context);
	}
	
	private void init(Context context) {
		this.context = context;
		LayoutInflater inflater = LayoutInflater.from(context);
		// Inflated once and reused by every dialog this builder creates, so text, visibility and
		// listeners set earlier carry over to later shows.
		dialogView = inflater.inflate(context.getResources().getLayout(R.layout.warning_dialog), null);
		this.setView(dialogView);
		
		findView();
	}
	
	private void findView() {
		gView = (LinearLayout)dialogView.findViewById(R.id.dialog_g_warning);
		gMsg = (TextView)dialogView.findViewById(R.id.dialog_g_msg);
		gOk = (Button)dialogView.findViewById(R.id.dialog_g_ok);
		
		changeView = (LinearLayout)dialogView.findViewById(R.id.dialog_change);
		changeChange = (Button)dialogView.findViewById(R.id.dialog_change_change);
		changeCancel = (Button)dialogView.findViewById(R.id.dialog_change_cancel);
		changeMsg = (TextView)dialogView.findViewById(R.id.dialog_change_msg);
		
		hintView = (LinearLayout)dialogView.findViewById(R.id.dialog_hint);
		hintMsg = (TextView)dialogView.findViewById(R.id.dialog_hint_msg);
		hintOk = (Button)dialogView.findViewById(R.id.dialog_hint_ok);

		userChangeView = (LinearLayout)dialogView.findViewById(R.id.dialog_user_change);
		userChangeChange = (Button)dialogView.findViewById(R.id.dialog_user_change_change);
		userChangeCancel = (Button)dialogView.findViewById(R.id.dialog_user_change_cancel);
	}
	
	public void setGWarningView(String msg, View.OnClickListener gOkListener) {
		closeView();
		gView.setVisibility(View.VISIBLE);
		gMsg.setText(msg);
		// A null listener installs a default that only dismisses; a custom listener replaces it
		// and must dismiss the dialog itself if that is wanted.
		if (gOkListener != null)
			gOk.setOnClickListener(gOkListener);
		else
			gOk.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					WarningDialog.this.dismiss();
				}
			});
	}

	public void setUserChangeView(View.OnClickListener changeListener, View.OnClickListener cancelListener){
		// This panel has no message text; only its two buttons are configured, each with the same
		// null fallback.
		closeView();
		userChangeView.setVisibility(View.VISIBLE);


		if(changeListener != null){
			userChangeChange.setOnClickListener(changeListener);
		}else{
			userChangeChange.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					WarningDialog.this.dismiss();
				}
			});
		}
		if(cancelListener != null){
			userChangeCancel.setOnClickListener(cancelListener);
		}else{
			userChangeCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					WarningDialog.this.dismiss();
				}
			});
		}
	}
	
	public void setChangeView(String msg, View.OnClickListener changeListener, View.OnClickListener cancelListener) {
		closeView();
		changeView.setVisibility(View.VISIBLE);

		// msg must not be null; an empty string hides the message line, so the panel shows only
		// its buttons.
		if(!msg.equals("")){
			changeMsg.setText(msg);
			changeMsg.setVisibility(View.VISIBLE);
		}else{
			changeMsg.setVisibility(View.GONE);
		}
		
		if (changeListener != null)
			changeChange.setOnClickListener(changeListener);
		else
			changeChange.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					WarningDialog.this.dismiss();
				}
			});
		
		if (cancelListener != null)
			changeCancel.setOnClickListener(cancelListener);
		else
			changeCancel.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					WarningDialog.this.dismiss();
				}
			});
	}
	
	public void setHintView(String msg, View.OnClickListener okListener) {
		closeView();
		hintView.setVisibility(View.VISIBLE);
		hintMsg.setText(msg);
		
		if (okListener != null)
			hintOk.setOnClickListener(okListener);
		else
			hintOk.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					WarningDialog.this.dismiss();
				}
			});
	}
	
	/**
	 * Hides all four panels; every set method calls it first, so exactly one panel is visible
	 * after any such call.
	 */
	public void closeView() {
		gView.setVisibility(View.GONE);
		changeView.setVisibility(View.GONE);
		hintView.setVisibility(View.GONE);
		userChangeView.setVisibility(View.GONE);
	}
	
	/**
	 * Not an override of the builder: it closes the dialog from the latest show call.
	 */
	public void dismiss() {
		if (dialog != null)
			dialog.dismiss();
	}
	
	@Override
	public AlertDialog show() {
		// An earlier dialog still holds the view; it is moved to the new one.
		if (dialogView.getParent() != null)
			((ViewGroup) dialogView.getParent()).removeView(dialogView);
		// create() builds a new AlertDialog on every call and the field keeps only the latest, so
		// earlier dialogs cannot be dismissed through this builder.
		dialog = this.create();
		dialog.setCanceledOnTouchOutside(false);//cannot dismiss when user touch out side
		
		dialog.show();
		return (AlertDialog) dialog;
	}

	public AlertDialog show(int type) {
		if (dialogView.getParent() != null)
			((ViewGroup) dialogView.getParent()).removeView(dialogView);
		dialog = this.create();
		dialog.setCanceledOnTouchOutside(false);//cannot dismiss when user touch out side
		// Set before dialog.show so the window is added with this type, which is one of the
		// WindowManager.LayoutParams window types.
		dialog.getWindow().setType(type);
		dialog.show();
		return (AlertDialog) dialog;
	}
}
