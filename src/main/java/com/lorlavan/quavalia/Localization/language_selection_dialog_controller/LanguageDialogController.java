/*
 * Builds and shows a modal dialog listing six languages, tracks which row the user picks, and on
 * the Select button applies, stores and reloads the chosen language. The flow runs from showDialog
 * through setupAndShowDialog, which seeds the current choice from the stored code. Row clicks
 * forwarded by LanguageDialogAdapter update selecteIndex, and the positive button listener passes
 * that index to selectLanguageAtIndex. Each per-language action calls the LocalizationModel and
 * then LocalizationUtility to restart the activity. The context given to the constructor must be
 * an Activity for that restart cast to succeed.
 */
package com.lorlavan.quavalia.Localization.language_selection_dialog_controller;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.lorlavan.quavalia.Localization.ILocaleApplication;
import com.lorlavan.quavalia.Localization.LocalizationModel;
import com.lorlavan.quavalia.Localization.LocalizationUtility;
import com.lorlavan.quavalia.R;
import com.logger.log.AppLogger;

public class LanguageDialogController {

    private static final String TAG = LanguageDialogController.class.getSimpleName();

    /**
     * Row positions; they must follow the order of the names in stringList, because a clicked
     * row's position is what selectLanguageAtIndex switches on.
     */
    private final int LOCALE_ENGLISH_KEY = 0;
    private final int LOCALE_SPANISH_KEY = 1;
    private final int LOCALE_FRENCH_KEY = 2;
    private final int LOCALE_INDONESIAN_KEY = 3;
    private final int LOCALE_HINDI_KEY = 4;
    private final int LOCALE_PORTUGUESE_KEY = 5;
    private final int LOCALE_CHINESE_KEY = 6;

    /**
     * Pending choice, written by row clicks and read only when the positive button is pressed;
     * Cancel discards it without touching the stored language.
     */
    private int selecteIndex = 0;

    private ListView mListView;
    private AlertDialog mDialog;
    private Context mContext;

    private LocalizationUtility utility = LocalizationUtility.getSharedInstance();
    private LocalizationModel localizationModel;
    private ILocaleApplication application;

    /**
     * Handles only the positive button; the negative button has a null listener, so it just closes
     * the dialog.
     */
    DialogInterface.OnClickListener clickListener =
            new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        selectLanguageAtIndex(selecteIndex);
                    }
                }
            };

    public LanguageDialogController(Context context, ILocaleApplication app) {
        mContext = context;
        application = app;
        // The model is fetched once here, and every language action uses this same reference.
        localizationModel = application.getLocalizationModel();
    }

    private void setupAndShowDialog() {
        //setup components
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View languageSelectorView = inflater.inflate(R.layout.language_selector_layout, null);

        ListView listView = (ListView) languageSelectorView.findViewById(R.id.listView);

        // Order must match the KEY constants: English at 0 through Portuguese at 5.
        CharSequence[] stringList = {"English", "Español", "Français", "bahasa Indonesia", "हिंदी", "Português"};
        // All entries are null, so the adapter hides every subtitle.
        CharSequence[] subStringList = {null, null, null, null, null,null};

        // setCancelable(false) stops the back key and outside touches from closing the dialog,
        // leaving the two buttons as the normal ways out.
        mDialog = new AlertDialog.Builder(mContext)
                .setTitle(R.string.choose_language_dialog_title)
                .setView(languageSelectorView)
                .setPositiveButton(mContext.getResources().getString(R.string.choose_language_dialog_select), clickListener)
                .setNegativeButton(mContext.getResources().getString(R.string.choose_language_dialog_cancel), null)
                .setCancelable(false)
                .create();

        // Button colours are set on show because the AlertDialog's buttons are only available once
        // the dialog has been created and shown.
        mDialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialog) {

                Button nbutton = mDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                nbutton.setTextColor(mContext.getResources().getColor(R.color.light_blue));

                Button pbutton = mDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                pbutton.setTextColor(mContext.getResources().getColor(R.color.light_blue));
            }
        });

        //provide data to adapter
        final LanguageDialogAdapter adapter = new LanguageDialogAdapter(mContext,stringList,subStringList,getSelectedLanguageIndex());
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            //slection change listener
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AppLogger.d(TAG, "item click " + position);

                // Receives positions forwarded by the adapter's row click; only the pending index
                // changes here.
                selecteIndex = position;
            }
        });

        /**
         * Drops the dialog reference when the dialog is cancelled.
         */
        mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // After this, mDialog stays null until showDialog runs again, so hideDialog must
                // not be called in between.
                mDialog = null;
            }
        });


        // Seeded before showing so that pressing Select without touching a row re-applies the
        // current language; the adapter gets the same index so its check mark matches.
        selecteIndex = getSelectedLanguageIndex();
        adapter.setSelectedIndex(selecteIndex);
        AppLogger.d(TAG, "Selected index is " + selecteIndex);

        mDialog.show();
    }

    private void selectLanguageAtIndex(int position) {
        // Any position outside 0 to 5, including LOCALE_CHINESE_KEY, reaches default and applies
        // English.
        switch (position) {
            case LOCALE_ENGLISH_KEY:
                languageEnglishSelectedAction();
                break;
            case LOCALE_SPANISH_KEY:
                languageSpanishSelectedAction();
                break;
            case LOCALE_FRENCH_KEY:
                languageFrenchSelectedAction();
                break;
            case LOCALE_INDONESIAN_KEY:
                languageIndonesianSelectedAction();
                break;
            case LOCALE_HINDI_KEY:
                languageHindiSelectedAction();
                break;
            case LOCALE_PORTUGUESE_KEY:
                languagePortugueseSelectedAction();
                break;
            default:
                languageEnglishSelectedAction();
                break;
        }
    }

    /**
     * Each action runs in this order: apply the Locale to the resources, store the code, then
     * restart. The new screen therefore inflates under the new configuration, and later reads find
     * the stored code.
     */
    private void languageIndonesianSelectedAction() {
        //set newLocale
        localizationModel.setLocaleTo(localizationModel.getLocaleOf(LocalizationModel.LOCALE_INDONESIAN));
        //set selected
        localizationModel.setSelectedLocale(LocalizationModel.LOCALE_INDONESIAN);

        utility.refreshActivity((Activity) mContext);
    }

    private void languageEnglishSelectedAction() {
        //set newLocale
        localizationModel.setLocaleTo(localizationModel.getLocaleOf(LocalizationModel.LOCALE_ENGLISH));
        //set selected
        localizationModel.setSelectedLocale(LocalizationModel.LOCALE_ENGLISH);
        utility.refreshActivity((Activity) mContext);
    }

    private void languageSpanishSelectedAction() {
        //set newLocale
        localizationModel.setLocaleTo(localizationModel.getLocaleOf(LocalizationModel.LOCALE_SPANISH));
        //set selected
        localizationModel.setSelectedLocale(LocalizationModel.LOCALE_SPANISH);
        utility.refreshActivity((Activity) mContext);
    }

    private void languageFrenchSelectedAction() {
        //set newLocale
        localizationModel.setLocaleTo(localizationModel.getLocaleOf(LocalizationModel.LOCALE_FRENCH));
        //set selected
        localizationModel.setSelectedLocale(LocalizationModel.LOCALE_FRENCH);
        utility.refreshActivity((Activity) mContext);
    }

    private void languageHindiSelectedAction() {
        //set newLocale
        localizationModel.setLocaleTo(localizationModel.getLocaleOf(LocalizationModel.LOCALE_HINDI));
        //set selected
        localizationModel.setSelectedLocale(LocalizationModel.LOCALE_HINDI);
        utility.refreshActivity((Activity) mContext);
    }
    private void languagePortugueseSelectedAction() {
        //set newLocale
        localizationModel.setLocaleTo(localizationModel.getLocaleOf(LocalizationModel.LOCALE_PORTUGUESE));
        //set selected
        localizationModel.setSelectedLocale(LocalizationModel.LOCALE_PORTUGUESE);
        utility.refreshActivity((Activity) mContext);
    }
    /**
     * getLocaleOf returns null for ch, so setLocaleTo applies the system locale while ch is the
     * code that gets stored.
     */
    private void languageChineseSelectedAction() {
        //set newLocale
        localizationModel.setLocaleTo(localizationModel.getLocaleOf(LocalizationModel.LOCALE_CHINIESE));
        //set selected
        localizationModel.setSelectedLocale(LocalizationModel.LOCALE_CHINIESE);
        utility.refreshActivity((Activity) mContext);
    }
    /**
     * Maps the stored code, or the system language when none is stored, to a row position; a
     * language outside the list, such as de, falls to 0. Each comparison re-reads preferences
     * through getSelectedLocale.
     */
    private int getSelectedLanguageIndex() {
        return (localizationModel.getSelectedLocale().equals(LocalizationModel.LOCALE_CHINIESE))?LOCALE_CHINESE_KEY
                :(localizationModel.getSelectedLocale().equals(LocalizationModel.LOCALE_SPANISH))?LOCALE_SPANISH_KEY
                :(localizationModel.getSelectedLocale().equals(LocalizationModel.LOCALE_FRENCH))?LOCALE_FRENCH_KEY
                :(localizationModel.getSelectedLocale().equals(LocalizationModel.LOCALE_INDONESIAN))?LOCALE_INDONESIAN_KEY
                :(localizationModel.getSelectedLocale().equals(LocalizationModel.LOCALE_PORTUGUESE))?LOCALE_PORTUGUESE_KEY
                :(localizationModel.getSelectedLocale().equals(LocalizationModel.LOCALE_HINDI))?LOCALE_HINDI_KEY
                        //fall back to English
                :LOCALE_ENGLISH_KEY;
    }

    /**
     * Builds a new dialog and adapter on every call, so mDialog always refers to the most recently
     * shown dialog.
     */
    public void showDialog() {
        setupAndShowDialog();
    }

    /**
     * Needs showDialog to have run first, since mDialog starts null; hide only makes the window
     * invisible and does not dismiss it.
     */
    public void hideDialog() {
        mDialog.hide();
    }
}
