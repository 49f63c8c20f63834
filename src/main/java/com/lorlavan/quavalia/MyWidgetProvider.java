package com.lorlavan.quavalia;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.logger.log.AppLogger;

/**
 * Widget whose icon shows the monitoring state and whose tap starts or stops
 * RecognizerMonitoringService.
 */
public class MyWidgetProvider extends AppWidgetProvider {

    static Context context;
    /*
    1.toggle status based on its click no need to save any status
    2.when clicked and service is running-stop by sending broadcast
	  side action:sending broadcast to service is hard as we have to register broadcast in both service and this class
	3.when clicked and service is not running-start by sending broadcast
	*/
    static int status; //for click to know on deskotp rockerMdoe On/Off (1-on 2 -off)

    public void onUpdate(Context context,AppWidgetManager appWidgetManager,int[] appWidgetIds)
    {
        RemoteViews remoteViews = new RemoteViews( context.getPackageName(), R.layout.widget_layout);
        AppLogger.d(getClass().getName(),"yesorno" + Utility.isStartingFromStartEnable);
        // The icon reflects the flag set in onEnabled when the service was already running.
        if(Utility.isStartingFromStartEnable)
            remoteViews.setImageViewResource(R.id.wigdetImage, R.drawable.widget_icon_on);
        else
            remoteViews.setImageViewResource(R.id.wigdetImage, R.drawable.widget_icon_off);
        remoteViews.setOnClickPendingIntent(R.id.wigdetImage, buildButtonPendingIntent(context));
        MyWidgetProvider.context = context;

        pushWidgetUpdate(context,remoteViews);
    }
    public static PendingIntent buildButtonPendingIntent(Context context) {
        // initiate widget update request
        Intent intent = new Intent();
        intent.setAction("com.lorlavan.quavalia.intent.action.CHANGE_PICTURE");
        // Request code 0 with UPDATE_CURRENT keeps one shared pending intent for every widget
        // instance.
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Pushes the new layout, then starts the service for status 1 or stops it for status 2 or 3.
     */
    public static  void pushWidgetUpdate(Context context,RemoteViews remoteViews) {
        ComponentName myWidget = new ComponentName(context, MyWidgetProvider.class);
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        manager.updateAppWidget(myWidget, remoteViews);

        Utility.initializeSharedPreference(context);
        // An update coming from the service only clears the flag, so the service is never
        // restarted by its own update.
        if(!Utility.isFromServiceToProvider)
        {
            //Service not started Desktop Widget Clicked
            if(status == 1 && !Utility.isServiceStarted())
            {
                // The started flag is saved after starting so a repeated status 1 does not start
                // it twice.
                context.startService(new Intent(context, RecognizerMonitoringService.class));
                //Service Started Successfully so setting this flag
                Utility.setServiceStarted(true);
            }
            //Service Started Desktop Widget Clicked, else Desktop status is not clicked but but Widget Enabled (to stop running App on device start when this widget will be first enabled)
            else if((status==2 || status==3) && Utility.isServiceStarted()  &&  !Utility.isStartingFromStartEnable)
            {

                context.stopService(new Intent(context, RecognizerMonitoringService.class));
                //So that when next desktop widget status 1 clicked make this flag true
                Utility.fromRingerMode=true;
                //If stopping service when it is running
                Utility.isStartingFromStartEnable = false;
                //Service Stoped Successfully so setting this flag
                Utility.setServiceStarted(false);
            }
        }
        //means setting above flag isFromServiceToProvider from service so reset it to false here
        else
        {
            Utility.isFromServiceToProvider= false;
        }
    }

    @Override
    public void onEnabled(Context context) {
        // Sets the starting icon state when the first widget instance is added.
        super.onEnabled(context);
        Utility.initializeSharedPreference(context);

        //Means service is running and widget start first time, make its android so that its button becomes draw top otherwise draw bottom must require
        if(Utility.isServiceStarted())
        {
            //It is set as three because of getting button diplayed in draw-top state, otherwise it is draw bottom
            status=3;
            Utility.isStartingFromStartEnable = true;
        }
        //Means first time service stopped, start first time
        else if (!Utility.isServiceStarted()) {
            Utility.isStartingFromStartEnable =  false;
        }
    }
}
