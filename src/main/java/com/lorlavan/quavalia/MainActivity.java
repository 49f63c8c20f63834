/*
 * Builds the main screen and keeps its on/off control, the stored service-started flag and the
 * monitoring service in step. onCreate must run before anything else here: it records the instance
 * and opens the shared preference store that every Utility call without a Context reads. It then
 * wires the on/off button, the actions list, the settings panel, the in-app model and the tutorial
 * pager. Lifecycle calls go on to the in-app model, and to speakToStart only while
 * SpeakToStart.isConfiguring is set.
 */
package com.lorlavan.quavalia;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorlavan.quavalia.Localization.language_selection_dialog_controller.LanguageDialogController;
import com.lorlavan.quavalia.adapters.CustomListViewAdapter;
import com.lorlavan.quavalia.adapters.model.Model;
import com.lorlavan.quavalia.bottom_slide_view_controller.BottomSlidingView;
import com.lorlavan.quavalia.fragments.navigation.OnFragmentInteractionListener;
import com.lorlavan.quavalia.fragments.navigation.SettingFragment;
import com.lorlavan.quavalia.fragments.tutorial.Tutorial6;
import com.lorlavan.quavalia.in_app_model.AmazonInAppModel;
import com.lorlavan.quavalia.in_app_model.GoogleInAppModel;
import com.lorlavan.quavalia.in_app_model.IInAppModel;
import com.lorlavan.quavalia.in_app_model.InAppCallbacks;
import com.lorlavan.quavalia.quit_app_dialog.QuitAppDialog;
import com.lorlavan.quavalia.quit_app_dialog.QuitAppDialogListener;
import com.lorlavan.quavalia.statebutton.StateButton;

/**
 * The main screen: the first-run help, the find-word setup, the control that turns monitoring on
 * and off, the actions list, and the settings in a panel that slides up from the bottom.
 */
public class MainActivity extends AppCompatActivity implements OnFragmentInteractionListener, QuitAppDialogListener, InAppCallbacks {
    private static final String AMAZON_APPSTORE = "com.amazon.venezia";
    /** The screen on display, which the service drives; null while none is. */
    public static MainActivity instance;

    private ViewPagerHandling viewPagerHandling;
    private SpeakToStart speakToStart;
    private SettingFragment settingFragment;
    private BottomSlidingView settingsPanel;
    private StateButton enableDisableButton;
    private View pauseMessage;
    private QuitAppDialog quitAppDialog;
    private IInAppModel inAppModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before the rest of onCreate, so anything started from below already finds this
        // screen; onDestroy clears it again.
        instance = this;
        // Has to come before every Utility call below: getHelpStatus, isAutoStart,
        // isServiceStarted and setServiceStarted read the static store without a Context and would
        // otherwise find it unset.
        Utility.initializeSharedPreference(this);
        FontHandling.init(this);
        setContentView(R.layout.activity_main);
        pauseMessage = findViewById(R.id.pause_message);

        enableDisableButton = new StateButton((Button) findViewById(R.id.enable_disable_button));
        enableDisableButton.setDrawable(R.drawable.widget_icon_on, R.drawable.widget_icon_off);
        enableDisableButton.setButtonTextColor(Color.WHITE, Color.BLACK);
        enableDisableButton.setOnClickListener(new StateButton.OnStateButtonClickListener() {
            @Override
            public void onClick(StateButton button) {
                // The button has already toggled when this runs, so isSelected is the new state;
                // the flag is stored first, then the service is started when selected or stopped
                // when not.
                Utility.setServiceStarted(button.isSelected());
                Intent service = new Intent(MainActivity.this, RecognizerMonitoringService.class);
                if (button.isSelected()) {
                    startService(service);
                } else {
                    stopService(service);
                }
            }
        });

        ListView actions = (ListView) findViewById(R.id.listView);
        // The row order fixes the click handling below: position 0 opens the language dialog, and
        // any other position, here only row 1, starts the remove-ads purchase.
        actions.setAdapter(new CustomListViewAdapter(this, new Model[]{
                new Model(R.drawable.ic_language, getString(R.string.change_language)),
                new Model(R.drawable.ic_remove_ads, getString(R.string.remove_ads))}));
        actions.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0) {
                    new LanguageDialogController(MainActivity.this, QuavaLiaApplication.getSharedApplication()).showDialog();
                } else {
                    // inAppModel is assigned only further down in onCreate, but row clicks are
                    // delivered after onCreate returns, so it is set by then.
                    inAppModel.buyItem(getString(R.string.remove_ads_sku));
                }
            }
        });

        settingFragment = new SettingFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.settings_container, settingFragment).commit();
        TextView settingsTitle = (TextView) findViewById(R.id.settings_title);
        settingsPanel = new BottomSlidingView(this, (ViewGroup) findViewById(R.id.main_content),
                (RelativeLayout) findViewById(R.id.settings_panel), settingsTitle, settingsTitle);
        settingsTitle.setOnClickListener(settingsPanel);

        // getInstallerPackageName gives null when no installer is recorded; equals on the constant
        // then returns false, so those installs get the Google model too.
        inAppModel = AMAZON_APPSTORE.equals(getPackageManager().getInstallerPackageName(getPackageName()))
                ? new AmazonInAppModel(this) : new GoogleInAppModel(this);
        inAppModel.setCallbacks(this);
        inAppModel.onCreate();

        speakToStart = new SpeakToStart(this, null);
        viewPagerHandling = new ViewPagerHandling(this);
        viewPagerHandling.setOnFragmentInteractionListener(this);
        // Fragments the manager restores after a recreation are new objects, so each Tutorial6
        // among them is linked again to this new viewPagerHandling.
        for (Fragment restored : getSupportFragmentManager().getFragments()) {
            if (restored instanceof Tutorial6) {
                ((Tutorial6) restored).setFragmentInteractionSupport(viewPagerHandling);
            }
        }
        // While the first-run help is due, the pager stays up and the on/off button is hidden.
        // Otherwise the pager is hidden and, with auto start on (true by default), monitoring
        // begins at once.
        if (Utility.getHelpStatus()) {
            showEnableDisableButton(false);
        } else {
            viewPagerHandling.hide();
            if (Utility.isAutoStart()) {
                startServiceAtFirstCall();
            }
        }
        upDateUI();
    }

    /** Shows the enable/disable control in the monitoring state. */
    public void upDateUI() {
        // setSelected does not call the click listener, so this only changes the look and never
        // starts or stops the service.
        enableDisableButton.setSelected(Utility.isServiceStarted());
    }

    public void showPausMessage() {
        pauseMessage.setVisibility(View.VISIBLE);
    }

    public void hidePauseMessage() {
        pauseMessage.setVisibility(View.GONE);
    }

    /**
     * Clears isConfiguring so onResume and onPause stop forwarding to speakToStart, stores the
     * flag, starts the service and broadcasts UPDATE_UI_ACTION before redrawing the button.
     */
    public void startServiceAtFirstCall() {
        SpeakToStart.isConfiguring = false;
        Utility.setServiceStarted(true);
        startService(new Intent(this, RecognizerMonitoringService.class));
        sendBroadcast(new Intent(SettingFragment.UPDATE_UI_ACTION));
        upDateUI();
    }

    public void showEnableDisableButton(boolean show) {
        enableDisableButton.setHidden(!show);
    }

    @Override
    public void onFragmentInteraction(Fragment fragment, int requestCode) {
        // Only the last tutorial page's request is handled: the pager goes away and isConfiguring
        // is set before callConfiguration, so the following resumes and pauses reach speakToStart.
        if (requestCode == Tutorial6.GETSTART_TUTE_6_REQUEST_CODE) {
            viewPagerHandling.hide();
            SpeakToStart.isConfiguring = true;
            speakToStart.callConfiguration();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        inAppModel.onResume();
        if (SpeakToStart.isConfiguring) {
            speakToStart.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (SpeakToStart.isConfiguring) {
            speakToStart.onPause();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to both the settings fragment and the in-app model, whatever its
        // request code; nothing is filtered here.
        settingFragment.onActivityResult(requestCode, resultCode, data, this);
        inAppModel.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        inAppModel.onDestroy();
        // Cleared only while it still points here, so a newer MainActivity created before this one
        // is destroyed keeps its reference.
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back with the panel up only slides it down. Otherwise a new quit dialog is made each
        // time and kept in quitAppDialog, so its two result callbacks can hide it.
        if (settingsPanel.getSlideState() == BottomSlidingView.SLIDEUP) {
            settingsPanel.slideDown();
        } else {
            quitAppDialog = new QuitAppDialog(this);
            quitAppDialog.setResultListener(this);
            quitAppDialog.show();
        }
    }

    @Override
    public void quitAppDialogSuccess() {
        quitAppDialog.hide();
        finish();
    }

    @Override
    public void quitAppDialogFailure() {
        quitAppDialog.hide();
    }

    @Override
    public void inAppSuccessfullyPurchased(IInAppModel inAppModel) {
        Toast.makeText(this, R.string.purchase_success, Toast.LENGTH_LONG).show();
    }

    @Override
    public void inAppFailedToPurchase(IInAppModel inAppModel) {
        Toast.makeText(this, R.string.purchase_failed, Toast.LENGTH_LONG).show();
    }

    @Override
    public void inAppIsAlredyOwned(IInAppModel inAppModel) {
        Toast.makeText(this, R.string.purchase_already_owned, Toast.LENGTH_LONG).show();
    }
}
