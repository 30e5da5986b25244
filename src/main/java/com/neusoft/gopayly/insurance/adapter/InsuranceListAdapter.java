/*
 * Binds members to item_insurance rows for InsuranceManagementActivity, hiding the row's QR button
 * when a row is first inflated. Each bind sets the name, the masked ID and an auth label, and
 * installs two click handlers. The card button always calls gotoEcard. A row tap calls
 * selectInsurance only in select mode and only for a qualifying member. The list is held by
 * reference, so its changes show after notifyDataSetChanged.
 */
package com.neusoft.gopayly.insurance.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.neusoft.gopayly.R;
import com.neusoft.gopayly.base.utils.StringUtil;
import com.neusoft.gopayly.insurance.InsuranceManagementActivity;
import com.neusoft.gopayly.insurance.data.PersonInfoEntity;

import java.util.List;

/**
 * 家庭成员列表: name, masked ID number, auth state and an e-card button per member. In select mode
 * a tap selects an authenticated member, or any member when canSelectUnauthorized.
 */
public class InsuranceListAdapter extends BaseAdapter {

    private InsuranceManagementActivity activity;
    /**
     * Not copied; getCount and getItem read it on every call.
     */
    private List<PersonInfoEntity> list;
    private boolean isSelectMode;
    private boolean canSelectUnauthorized;

    public InsuranceListAdapter(InsuranceManagementActivity activity, List<PersonInfoEntity> list,
                                boolean isSelectMode, boolean canSelectUnauthorized) {
        this.activity = activity;
        this.list = list;
        this.isSelectMode = isSelectMode;
        this.canSelectUnauthorized = canSelectUnauthorized;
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
        // The id is the position, so it changes when items move.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_insurance, parent, false);
            // Hidden only on inflation; recycled rows stay hidden because nothing here shows the
            // button again.
            convertView.findViewById(R.id.buttonQr).setVisibility(View.GONE);
        }
        final PersonInfoEntity entity = getItem(position);
        ((TextView) convertView.findViewById(R.id.textViewName)).setText(entity.getName());
        ((TextView) convertView.findViewById(R.id.textViewIdNo)).setText(StringUtil.getMaskedIdNo(entity.getIdCardNo()));

        TextView textViewAuth = (TextView) convertView.findViewById(R.id.textViewAuth);
        // An authenticated member gets blue text with certified_si when isSitype is true, or gray
        // text with certified_own when it is false. isSitype is not read for unauthenticated
        // members.
        if (entity.isAuth()) {
            textViewAuth.setTextColor(activity.getResources().getColor(entity.isSitype() ? R.color.blue_orginal : R.color.gray_orginal));
            textViewAuth.setText(entity.isSitype() ? R.string.insurance_addmod_auth_certified_si : R.string.insurance_addmod_auth_certified_own);
        } else {
            textViewAuth.setTextColor(activity.getResources().getColor(R.color.gray_hint));
            textViewAuth.setText(R.string.insurance_addmod_auth_unauthorized);
        }

        // Listeners are set again on every bind, so a recycled row acts on the member it now
        // shows.
        convertView.findViewById(R.id.buttonCard).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.gotoEcard(entity);
            }
        });
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For example, with select mode on and canSelectUnauthorized off, an authenticated
                // member is selected and a tap on an unauthenticated one is ignored. Outside
                // select mode a row tap does nothing.
                if (isSelectMode && (entity.isAuth() || canSelectUnauthorized)) {
                    activity.selectInsurance(entity);
                }
            }
        });
        return convertView;
    }
}
