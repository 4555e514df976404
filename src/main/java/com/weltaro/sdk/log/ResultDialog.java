/*
 * Shows a payment result dialog whose layout, views, strings and drawables are all looked up by
 * name in the host app's resources. resultCode picks the branch: 0 and 100 show the success
 * layout, and any other code shows the fail layout, with fixed texts for 200 and 300. The OK
 * button and the optional exit button share one dismiss listener. The caller's OnDismissListener
 * runs when the dialog closes.
 */
package com.weltaro.sdk.log;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ResultDialog {
	
	public static void showResultDialog(Context ctx, 
			int resultCode,
			String accountName,
			String balanceAmount,
			String order,
			String failTip,
			DialogInterface.OnDismissListener listener) {

        Resources resources= ctx.getResources();
        String pkgName = ctx.getPackageName();
		// show() must run before setContentView, because AlertDialog installs its own layout when
		// first shown and would replace a content view set earlier.
		final AlertDialog dialog = new AlertDialog.Builder(ctx).create();
		dialog.show();

		Window window = dialog.getWindow();

		// getIdentifier returns 0 for a name that is absent, so the host app must ship a layout
		// and ids with exactly these names.
		window.setContentView(resources.getIdentifier("com_weltaro_sdk_alert_dialog", "layout", pkgName));
		
		LinearLayout successLayout = (LinearLayout) window.findViewById(
				resources.getIdentifier("com_weltaro_sdk_id_dialog_success_layout", "id", pkgName));
		LinearLayout failLayout = (LinearLayout) window.findViewById(
				resources.getIdentifier("com_weltaro_sdk_id_dialog_fail_layout", "id", pkgName));
		TextView title = (TextView) window.findViewById(
				resources.getIdentifier("com_weltaro_sdk_id_dialog_title", "id", pkgName));
		ImageView icon = (ImageView) window.findViewById(
				resources.getIdentifier("com_weltaro_sdk_id_dialog_result_icon", "id", pkgName));
		TextView resultText = (TextView) window.findViewById(
				resources.getIdentifier("com_weltaro_sdk_id_dialog_result_text", "id", pkgName));

		TextView account = (TextView) window.findViewById(
				resources.getIdentifier("com_weltaro_sdk_id_dialog_account_name", "id", pkgName));
		LinearLayout balanceLayout = (LinearLayout) window.findViewById(
				resources.getIdentifier("com_weltaro_sdk_id_dialog_balance", "id", pkgName));
		TextView balance = (TextView) window.findViewById(
				resources.getIdentifier("com_weltaro_sdk_id_dialog_balance_amount", "id", pkgName));
		TextView orderView = (TextView) window.findViewById(
				resources.getIdentifier("com_weltaro_sdk_id_dialog_order_number", "id", pkgName));
		Button okButton = (Button) window.findViewById(
				resources.getIdentifier("com_weltaro_sdk_id_dialog_button", "id", pkgName));
		TextView failTipView = (TextView) window.findViewById(
				resources.getIdentifier("com_weltaro_sdk_id_dialog_fail_tip", "id", pkgName));
        TextView tip1View = (TextView) window.findViewById(
                resources.getIdentifier("com_weltaro_sdk_id_dialog_tip1", "id", pkgName));
        TextView tip2View = (TextView) window.findViewById(
                resources.getIdentifier("com_weltaro_sdk_id_dialog_tip2", "id", pkgName));
        TextView tip3View = (TextView) window.findViewById(
                resources.getIdentifier("com_weltaro_sdk_id_dialog_tip3", "id", pkgName));
		// Code 0 uses string-resource texts. The balance is filled in but its row stays hidden,
		// and the three tips keep the visibility that the layout gives them.
		if(resultCode == 0) {
		    successLayout.setVisibility(View.VISIBLE);
		    failLayout.setVisibility(View.GONE);
		    title.setText(resources.getIdentifier("com_weltaro_sdk_str_pay_success", "string", pkgName));
            icon.setBackgroundResource(resources.getIdentifier("com_weltaro_sdk_png_pay_success_icon", "drawable", pkgName));
			resultText.setText(resources.getIdentifier("com_weltaro_sdk_str_pay_success_amount", "string", pkgName));
			account.setText(accountName);
			
			balance.setText(balanceAmount);
			balanceLayout.setVisibility(View.GONE);
			
			orderView.setText(order);
            okButton.setText(resources.getIdentifier("com_weltaro_sdk_str_pay_check_button", "string", pkgName));
		} else if(resultCode == 100) {
		    successLayout.setVisibility(View.VISIBLE);
		    failLayout.setVisibility(View.GONE);
		    title.setText(resources.getIdentifier("com_weltaro_sdk_str_pay_success", "string", pkgName));
			icon.setBackgroundResource(resources.getIdentifier("com_weltaro_sdk_png_pay_success_icon", "drawable", pkgName));
			resultText.setText("支付短信已提交！请确保您的话费余额充足，否则会出现游戏账号充值失败的情况。");
			tip3View.setVisibility(View.GONE);
			
			account.setText(accountName);
			
			balance.setText(balanceAmount);
			balanceLayout.setVisibility(View.GONE);
			
			orderView.setText(order);
			okButton.setText(resources.getIdentifier("com_weltaro_sdk_str_pay_check_button", "string", pkgName));
		} else {
		    successLayout.setVisibility(View.GONE);
		    failLayout.setVisibility(View.VISIBLE);
		    title.setText(resources.getIdentifier("com_weltaro_sdk_str_pay_fail", "string", pkgName));
            icon.setBackgroundResource(resources.getIdentifier("com_weltaro_sdk_png_pay_fail_icon", "drawable", pkgName));
			if(resultCode == 200) {
				resultText.setText("操作失败");
				title.setText("提示信息");
			}else if(resultCode == 300) {
				resultText.setText("操作完成");
				title.setText("提示信息");
			} else {
			    resultText.setText(resources.getIdentifier("com_weltaro_sdk_str_pay_not_complete", "string", pkgName));
			}
			
			// failTip is shown only on this path, and all three tips are hidden here.
			failTipView.setText(failTip);
			
			okButton.setText(resources.getIdentifier("com_weltaro_sdk_str_pay_check_button", "string", pkgName));
			
			tip1View.setVisibility(View.GONE);
			tip2View.setVisibility(View.GONE);
			tip3View.setVisibility(View.GONE);
		}
		
		// One listener instance serves both buttons and dismisses the same dialog.
		DismissClickListener dismissClickListener = new DismissClickListener(dialog);
		okButton.setOnClickListener(dismissClickListener);
		final ImageButton exitButton = (ImageButton) window.findViewById(
		        resources.getIdentifier("com_weltaro_sdk_btn_exit", "id", pkgName));
		// The exit button is optional in the layout, while every other view is used without a null
		// check.
		if(exitButton != null) {
		    exitButton.setOnClickListener(dismissClickListener);
		}
		
		// This is set after show(), so it runs when either button, or a cancel, closes the dialog.
		dialog.setOnDismissListener(listener);
	}
}
