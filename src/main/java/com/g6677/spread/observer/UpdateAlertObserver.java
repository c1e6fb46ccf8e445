/*
 * Shows an update prompt built from the API's update record whenever show is called, usually
 * through MyAlertObserver.showAlert once the API is ready. The prompt can't be cancelled by touch;
 * its ok button opens the update address and its cancel button just closes it, and both hide
 * system UI.
 */
package com.g6677.spread.observer;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.g6677.spread.SpreadApi;
import com.g6677.spread.data.UpdateDO;
import com.g6677.spread.util.LanguageUtil;
import com.tinypiece.android.common.support.UISupport;

public class UpdateAlertObserver extends MyAlertObserver {

	public UpdateAlertObserver(Context context) {
		super(context);
	}
	
	private AlertDialog getAlert(final UpdateDO alertDO,final Context ctx){
		
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		// The title is the localized prefix followed directly by the version, with nothing
		// inserted between them.
		builder.setTitle(LanguageUtil.getStringByKey("updateToVersion")+alertDO.getUpdateVersion())
			   .setMessage(alertDO.getUpdateDesc())
			   .setCancelable(false)
			   .setNegativeButton(LanguageUtil.getStringByKey("ok"), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					String address = alertDO.getUpdateAddress();
					// Unless the amazon flag is set, an address without the market prefix is
					// replaced by the store page of this app's own package; getUpdateAddress must
					// return non-null here.
					if(!isAmazon() && !address.startsWith("market://details?id=")) {
						address = "market://details?id="+ctx.getPackageName();
					}
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(address));
					ctx.startActivity(intent);
					UISupport.getInstance().hideSystemUI();
					dialog.dismiss();
				}
			}).setPositiveButton(LanguageUtil.getStringByKey("cancel"), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					UISupport.getInstance().hideSystemUI();
					dialog.cancel();
				}
			});
		return builder.create();
	}
	
	

	public void show(Context mainContext) {
		final UpdateDO updateDO = SpreadApi.getInstance().getUpdateDO();
		// With no update record, no prompt is shown and nothing else happens.
		if(updateDO == null) return;
		AlertDialog alt = getAlert(updateDO, mainContext);
		
		alt.show();
	}

}
