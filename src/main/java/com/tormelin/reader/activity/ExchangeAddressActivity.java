/*
 * Builds an address form from two plain fields, name and phone, added to root, plus the list
 * base's input for the address detail. If the intent carries an AddressInfo, its values are
 * pre-filled and that object is edited in place; otherwise a new one starts empty. Saving sends
 * all three values, and on success the updated object is returned as EXTRA_ADDRESS.
 */
package com.tormelin.reader.activity;

import android.content.Intent;
import android.widget.EditText;

import com.tormelin.beandata.credit.AddressInfo;

import reader.changdu.com.reader.R;
import request.RequestBuilder;
import request.RequestCodes;

/**
 * Edits the delivery address for points prizes (CREDIT_ADDRESS_SAVE). After saving it closes
 * with RESULT_OK and the address as EXTRA_ADDRESS; an address passed in the same extra is shown
 * for editing.
 */
public class ExchangeAddressActivity extends TextListActivity<Object> {
    public static final String EXTRA_ADDRESS = "address";

    @Override
    protected CharSequence getScreenTitle() {
        return getString(R.string.exchange_address);
    }

    @Override
    protected CharSequence textOf(Object item) {
        return String.valueOf(item);
    }

    @Override
    public void initView() {
        Object given = getIntent().getSerializableExtra(EXTRA_ADDRESS);
        // A missing extra, or one of another type, gives a fresh AddressInfo instead of failing
        // the cast.
        AddressInfo info = given instanceof AddressInfo ? (AddressInfo) given : new AddressInfo();
        EditText name = field(R.string.address_name_hint, info.name);
        EditText phone = field(R.string.address_phone_hint, info.phone);
        addInput(R.string.address_detail_hint, (input, text) -> {
            // The name and phone are read only when the input's action fires, so all edits up to
            // then are captured; both are trimmed, while the detail text is used as addInput
            // passes it.
            info.name = name.getText().toString().trim();
            info.phone = phone.getText().toString().trim();
            info.address = text;
            String url = new RequestBuilder().addParam("Name", info.name).addParam("Phone", info.phone)
                    .addParam("Address", info.address).buildUrl(RequestCodes.CREDIT_ADDRESS_SAVE);
            post(url, RequestCodes.CREDIT_ADDRESS_SAVE, () -> {
                // The same object that was just posted is returned, so the caller receives exactly
                // the values that were saved.
                setResult(RESULT_OK, new Intent().putExtra(EXTRA_ADDRESS, info));
                finish();
            });
        });
    }

    private EditText field(int hint, String value) {
        EditText field = new EditText(this);
        field.setHint(hint);
        field.setText(value);
        // Fields are added to root in call order, so name comes before phone.
        root.addView(field);
        return field;
    }
}
