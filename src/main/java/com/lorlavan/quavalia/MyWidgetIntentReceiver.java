package com.lorlavan.quavalia;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

/**
 * Handles widget taps by flipping the icon and setting the start or stop status.
 */
public class MyWidgetIntentReceiver extends BroadcastReceiver{

	RemoteViews remoteViews;

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals("com.lorlavan.quavalia.intent.action.CHANGE_PICTURE")) {
			updateWidgetPictureAndButtonListener(context);
		}
	}

	private void updateWidgetPictureAndButtonListener(Context context) {
		Utility.initializeSharedPreference(context);
		remoteViews = new RemoteViews(context.getPackageName(),R.layout.widget_layout);
		remoteViews.setImageViewResource(R.id.wigdetImage, getImageToSet());
		remoteViews.setOnClickPendingIntent(R.id.wigdetImage, MyWidgetProvider.buildButtonPendingIntent(context));
		MyWidgetProvider.pushWidgetUpdate(context.getApplicationContext(), remoteViews);
	}

	public int getImageToSet() {

		int drawable;

		// Taken on each tap from the stored service state, so a service started or stopped
		// elsewhere (the main screen, or before the widget was added) is followed; odd means on.
		int clickCount = Utility.isServiceStarted() ? 2 : 1;

		// clickCount%2==1 : Send Intent to start service
		// clickCount%2 != 1 : Stop the service

		//clicked flag are to know the status of the btn is clicked or not
		if(clickCount%2==1)
		{
			// Status is left untouched when the service itself triggered the update.
			if(!Utility.isFromServiceToProvider)
				MyWidgetProvider.status=1;
			Utility.isStartingFromStartEnable = false;
			drawable =  R.drawable.widget_icon_on;
		}
		else {
			if(!Utility.isFromServiceToProvider)
				MyWidgetProvider.status=2;
			Utility.isStartingFromStartEnable = false;
			drawable =  R.drawable.widget_icon_off;
		}

		return drawable;
	}
}
