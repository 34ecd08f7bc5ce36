package com.tormelin.reader.exchange;

import androidx.fragment.app.Fragment;

import com.tormelin.beandata.credit.AddressInfo;
import com.tormelin.beandata.credit.JiFenShopItem;

/** Exchanges shop items for points, delivering to the address it was given. */
public interface ExchangeHandler {
    void setAddress(AddressInfo address);

    void exchange(Fragment fragment, JiFenShopItem item, ExchangeHelper.OnCompleteListener listener);
}
