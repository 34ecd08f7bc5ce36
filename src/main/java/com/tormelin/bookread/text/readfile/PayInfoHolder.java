/*
 * Chapter panel that shows a PayInfoView for a BookChapterInfo. findContentView takes the inflated
 * view as the PayInfoView, isDataValid accepts only info whose response is set, and bindContent
 * hands the view the paragraph from setPayInfoParagraph, tags it with the chapter index and binds
 * the response. Stop, show, recycle, attach and visibility calls go to the view once it exists;
 * before that they do nothing or report false.
 */
package com.tormelin.bookread.text.readfile;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

public class PayInfoHolder extends BaseChapterPanel<BookChapterInfo> 
{
	public PayInfoView payInfoView;
	private PayInfoParagraph payInfoParagraph;

	public PayInfoHolder(ViewStub stub) 
	{
		super(stub);
	}

	@Override
	public void onStop() 
	{
		if(payInfoView != null)
		{
			payInfoView.stop();
		}
	}

	@Override
	public void setPayInfoParagraph( PayInfoParagraph payInfoParagraph) 
	{
		this.payInfoParagraph = payInfoParagraph;
	}

	@Override
	protected void bindContent(View view, BookChapterInfo data)
	{
		if (data == null)
			return;

		// Passes whatever paragraph is stored at bind time, so setPayInfoParagraph has to run
		// first for the view to receive it.
		this.payInfoView.setPayInfoParagraph(payInfoParagraph);
		this.payInfoView.setTag(PayInfoView.PAY_TAG_KEY,data.chapterIndex);
		this.payInfoView.bindData(data.response, data);
	}

	@Override
	protected boolean isDataValid(BookChapterInfo data)
	{
		if(data == null)
			return false;

		return data.response != null;
	}

	@Override
	protected void findContentView(View v)
	{
		this.payInfoView = (PayInfoView) v;
	}

	@Override
	public void onRecycle() 
	{
		super.onRecycle();
		if(this.payInfoView != null)
		{
			this.payInfoView.recycle();
		}
	}

	@Override
	protected void onShow() 
	{
		if(payInfoView != null)
		{
			payInfoView.show();
		}
	}

	@Override
	public boolean isPayInfoVisible() 
	{
		if(payInfoView != null)
		{
			return payInfoView.isShowing();
		}
		return false;
	}

	@Override
	public void onAttach(ViewGroup parentView)
	{
		if(payInfoView != null)
		{
			payInfoView.attachTo(parentView);
		}
	}
}
