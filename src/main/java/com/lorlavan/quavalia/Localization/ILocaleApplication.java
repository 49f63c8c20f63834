/*
 * Gives components access to the LocalizationModel held by whatever object implements this
 * interface.
 */
package com.lorlavan.quavalia.Localization;

public interface ILocaleApplication {

    LocalizationModel getLocalizationModel();
}
