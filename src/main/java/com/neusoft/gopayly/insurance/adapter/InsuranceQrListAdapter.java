/*
 * Binds members to the same item_insurance rows, but hides the auth label on inflation. Each row's
 * card and QR buttons both call InsuranceQrListActivity.selectInsurance with the member, told
 * apart by ACTION_TYPE_CARD or ACTION_TYPE_QR. The row itself has no click handler.
 */
package com.neusoft.gopayly.insurance.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.neusoft.gopayly.R;
import com.neusoft.gopayly.base.utils.StringUtil;
import com.neusoft.gopayly.insurance.InsuranceQrListActivity;
import com.neusoft.gopayly.insurance.data.PersonInfoEntity;

import java.util.List;

/**
 * 电子社保卡列表: a card button and a QR button per member.
 */
public class InsuranceQrListAdapter extends BaseAdapter {

    private InsuranceQrListActivity activity;
    private List<PersonInfoEntity> list;

    public InsuranceQrListAdapter(InsuranceQrListActivity activity, List<PersonInfoEntity> list) {
        this.activity = activity;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public PersonInfoEntity getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_insurance, parent, false);
            // Hidden only when inflated; recycled rows keep it hidden because nothing here shows
            // it.
            convertView.findViewById(R.id.textViewAuth).setVisibility(View.GONE);
        }
        // Final so the anonymous listeners below can capture this position's member.
        final PersonInfoEntity entity = getItem(position);
        ((TextView) convertView.findViewById(R.id.textViewName)).setText(entity.getName());
        ((TextView) convertView.findViewById(R.id.textViewIdNo)).setText(StringUtil.getMaskedIdNo(entity.getIdCardNo()));
        // Both listeners are replaced on every bind, so a recycled row never reports the member it
        // showed before.
        convertView.findViewById(R.id.buttonCard).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.selectInsurance(entity, InsuranceQrListActivity.ACTION_TYPE_CARD);
            }
        });
        convertView.findViewById(R.id.buttonQr).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.selectInsurance(entity, InsuranceQrListActivity.ACTION_TYPE_QR);
            }
        });
        return convertView;
    }
}
