// Replacement for the country picker library's listener (com.ybs.countrypicker), written from the app's calls.
package com.ybs.countrypicker;

/** Told which country was tapped in a {@link CountryPicker}. */
public interface CountryPickerListener {
    void onSelectCountry(String name, String code, String dialCode, int flagDrawableResID);
}
