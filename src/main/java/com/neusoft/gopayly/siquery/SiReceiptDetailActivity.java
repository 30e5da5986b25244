/*
 * Shows one account transfer record passed in as the "SIAccountTransferDTO" serializable extra.
 * The header gets its change type, date and amount, and a pull-to-refresh list gets its
 * BelongTimeContent entries. The calls must run in order: initData reads the dto and creates
 * contentList, then initEvent wraps that same list in the adapter and fills it through updateData.
 * Pulling to refresh reloads nothing; it only closes the indicator.
 */
package com.neusoft.gopayly.siquery;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.neusoft.gopayly.R;
import com.neusoft.gopayly.base.utils.DateUtil;
import com.neusoft.gopayly.core.ui.activity.SiActivity;
import com.neusoft.gopayly.core.ui.view.pull2fresh.PullToRefreshBase;
import com.neusoft.gopayly.core.ui.view.pull2fresh.PullToRefreshListView;
import com.neusoft.gopayly.function.actionbar.SiActionBar;
import com.neusoft.gopayly.siquery.adapter.ReceiptDetailAdapter;
import com.neusoft.gopayly.siquery.data.BelongTimeContent;
import com.neusoft.gopayly.siquery.data.SIAccountTransferDTO;

import java.util.ArrayList;
import java.util.List;

public class SiReceiptDetailActivity extends SiActivity {
	private TextView textViewTitle;
	private TextView textViewDate;
	private TextView textViewVaule;
	private RelativeLayout layoutTitle;
	private PullToRefreshListView contentListView;// 明细列表
	private ListView realListView;
	// 数据
	private SIAccountTransferDTO dto;
	private List<BelongTimeContent> contentList;
	private ReceiptDetailAdapter contentListAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_receipt_detail);
		initView();
		initData();
		initEvent();
	}

	@Override
	protected void initView() {
		textViewTitle = (TextView) findViewById(R.id.textViewTitle);
		textViewDate = (TextView) findViewById(R.id.textViewDate);
		textViewVaule = (TextView) findViewById(R.id.textViewVaule);
		layoutTitle = (RelativeLayout) findViewById(R.id.layoutTitle);
		contentListView = (PullToRefreshListView) findViewById(R.id.contentListView);
		realListView = contentListView.getRefreshableView();
		// The list can be pulled only from the top, and it can still scroll while the indicator is
		// showing.
		contentListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		contentListView.setScrollingWhileRefreshingEnabled(true);
	}

	@Override
	protected void initData() {
		getIntentData();
		// 设置actionbar
		SiActionBar.getTitleAndBackActionBar(getSupportActionBar(), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		}, getResources().getString(R.string.activity_si_receipt_detail_title));

		// Created here because initEvent's adapter wraps this exact list, and updateData refills
		// it in place rather than replacing it.
		contentList = new ArrayList<BelongTimeContent>();
		textViewTitle.setText(dto.getChangeType());
		textViewDate.setText(formatDatetime(dto.getChangeTime()));
		textViewVaule.setText(dto.getChangeAmountSum());
	}

	@Override
	protected void initEvent() {
		contentListAdapter = new ReceiptDetailAdapter(SiReceiptDetailActivity.this, contentList);
		contentListView.setAdapter(contentListAdapter);
		contentListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Ends the refresh after 200 ms without touching the data.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						contentListView.onRefreshComplete();
					}
				}, 200);
			}
		});
		updateData();
	}

	private void getIntentData() {
		Intent intent = getIntent();
		if (intent == null) {
			finish();
		}
		dto = (SIAccountTransferDTO) intent.getSerializableExtra("SIAccountTransferDTO");
		if (dto == null) {
			finish();
		}
	}

	/**
	 * Replaces the list contents with the dto's entries and tells the adapter. An empty result
	 * hides both the column header and the list, and a non-empty one shows them again.
	 */
	private void updateData() {
		contentList.clear();
		contentList.addAll(dto.getBelongTimeContents());
		contentListAdapter.notifyDataSetChanged();
		if (contentList.isEmpty()) {
			layoutTitle.setVisibility(View.GONE);
			contentListView.setVisibility(View.GONE);
		} else {
			layoutTitle.setVisibility(View.VISIBLE);
			contentListView.setVisibility(View.VISIBLE);
		}

		contentListView.onRefreshComplete();
	}

	/**
	 * 功能描述：将yyyyMMdd格式的日期字符串按DateUtil.dateFormatYMD格式化
	 * 
	 * @param datetime
	 *            原日期字符串：如20140321
	 * @return 格式化后的日期字符串
	 */
	private String formatDatetime(String datetime) {
		return DateUtil.getStringByFormat(DateUtil.getDateByFormat(datetime, "yyyyMMdd"), DateUtil.dateFormatYMD);
	}

}
