/*
 * Shows the payment tips area at the bottom of a page, but only when the region_cn flag is set;
 * otherwise the whole area is hidden. When shown, the tip text is turned into HTML with grey bold
 * spans and single line breaks, its links run through NdActionDispatcher, and the three link views
 * are underlined and open web pages. The three URLs share one query suffix made from
 * CommonConfig.productId and mt=4.
 */
package com.tormelin.reader.pay;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.widget.TextView;

import com.tormelin.ActivityResolver;
import com.tormelin.commonlib.common.ActivityHost;
import com.tormelin.commonlib.common.CommonConfig;
import com.tormelin.commonlib.common.ResourceUtil;
import com.tormelin.commonlib.ndaction.NdActionDispatcher;
import com.tormelin.commonlib.view.ClickableLinkSpan;
import com.tormelin.commonlib.view.HighlightTextUtils;
import com.tormelin.reader.utils.TextFormatter;
import com.tormelin.reader.webview.WebLauncher;

import reader.changdu.com.reader.R;

public class PayTipsHolder {
    /**
     * Looked up once in the constructor from ids link1, link2 and link3 of the passed view.
     */
    private TextView firstLinkView, secondLinkView, thirdLinkView;
    private final TextView descriptionView;
    private View container;

    public PayTipsHolder(View view) {
        firstLinkView = view.findViewById(R.id.link1);
        secondLinkView = view.findViewById(R.id.link2);
        thirdLinkView = view.findViewById(R.id.link3);
        descriptionView = view.findViewById(R.id.description_right);
        // The whole passed view, shown or hidden as one unit.
        container = view;
    }

    public void showTips(final Context context) {
        boolean isLocale = ResourceUtil.getBoolean(R.bool.region_cn);
        // When the flag is false, only the visibility changes; no text or click handlers are set.
        container.setVisibility(isLocale ? View.VISIBLE : View.GONE);
        if(isLocale) {
            //有一个b需要颜色显示成灰色
            String msg = TextFormatter.format(context.getString(R.string.tips_bottom_new)).replace("<b>","<font color='#333333'>").replace("</b>","</font>").replaceAll("(<[b|B][r|R]>\\s*){2,}","<br>");

            HighlightTextUtils.setLinkText(context,
                    descriptionView,
                    msg,
                    new ClickableLinkSpan.OnLinkClickListener() {
                        @Override
                        public void onLinkClick(String url, View view) {
                            Activity activity = ActivityResolver.getActivity(context);
                            // If no Activity can be found for the context, the link click is
                            // dropped.
                            if (activity != null) {
                                NdActionDispatcher.create(new ActivityHost(activity)).execute(url);
                            }
                        }
                    }, Color.parseColor("#ff2122"));

            // OR-ing the flag keeps the paint's existing flags and only adds the underline.
            firstLinkView.getPaint().setFlags(firstLinkView.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG);
            secondLinkView.getPaint().setFlags(secondLinkView.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG);
            thirdLinkView.getPaint().setFlags(thirdLinkView.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG);

            firstLinkView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The URL is the base plus "?client_proid=" plus the product id plus "&mt=4",
                    // so the base URL must not already carry a query.
                    WebLauncher.open(v.getContext(), CommonConfig.serviceUrl + "?client_proid=" + CommonConfig.productId + "&mt=4");
                }
            });
            secondLinkView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    WebLauncher.open(v.getContext(), ResourceUtil.getString(R.string.ndaction_commen_link_paybox) + "?client_proid=" + CommonConfig.productId + "&mt=4");
                }
            });
            thirdLinkView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    WebLauncher.open(v.getContext(), ResourceUtil.getString(R.string.ndaction_commen_link_payprotocol) + "?client_proid=" + CommonConfig.productId + "&mt=4");
                }
            });
        }
    }
}
