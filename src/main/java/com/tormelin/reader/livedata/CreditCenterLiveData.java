package com.tormelin.reader.livedata;

import androidx.lifecycle.MutableLiveData;

import com.tormelin.reader.net.response.Response_3503;

/** The points centre data, shared by the centre and the dialogs it opens. */
public class CreditCenterLiveData extends MutableLiveData<Response_3503> {
}
