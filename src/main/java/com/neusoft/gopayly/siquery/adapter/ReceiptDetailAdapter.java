/*
 * Binds BelongTimeContent entries to item_receipt_detail rows for SiReceiptDetailActivity, reusing
 * convertView when the list passes one in. Both texts are set exactly as the entity holds them,
 * with no formatting.
 */
package com.neusoft.gopayly.siquery.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.neusoft.gopayly.R;
import com.neusoft.gopayly.siquery.SiReceiptDetailActivity;
import com.neusoft.gopayly.siquery.data.BelongTimeContent;

import java.util.List;

/**
 * 到账明细: a row per entry with its period and amount.
 */
public class ReceiptDetailAdapter extends BaseAdapter {

    /**
     * Used here only as the Context for inflating rows.
     */
    private SiReceiptDetailActivity activity;
    /**
     * Must not be null, since getCount calls size on it; the list is not copied.
     */
    private List<BelongTimeContent> list;

    public ReceiptDetailAdapter(SiReceiptDetailActivity activity, List<BelongTimeContent> list) {
        this.activity = activity;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public BelongTimeContent getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated against parent with attachToRoot false, so the row keeps its layout params
            // and the list view adds it itself.
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_receipt_detail, parent, false);
        }
        BelongTimeContent content = getItem(position);
        ((TextView) convertView.findViewById(R.id.textViewBelongTime)).setText(content.getBelongTime());
        ((TextView) convertView.findViewById(R.id.textViewAmount)).setText(content.getAmount());
        return convertView;
    }
}
