package com.tormelin.bookread.setting;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

/** Carries theme list updates to the setting panel of the screen. */
public class SchemeViewModel extends ViewModel {

    private final MutableLiveData<SettingSchemeHelper.SchemeLiveData> schemeLiveData = new MutableLiveData<>();

    public MutableLiveData<SettingSchemeHelper.SchemeLiveData> getSchemeLiveData() {
        return schemeLiveData;
    }
}
