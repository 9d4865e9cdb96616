/*
 * Shows MeItem entries in a list widget using the same item_me_choices row and view ids as
 * MeAdapter, with no click handling of its own. Each getView call inflates a new row, stores its
 * three widgets in fields, then setData fills them from the item at that position.
 */
package com.valvivo.ieepparent.business_modules.me.adapter;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvivo.ieepparent.R;
import com.valvivo.ieepparent.business_modules.me.entity.MeItem;

import java.util.List;

public class ServicesAdapter extends BaseAdapter {

    Context context;
    List<MeItem> datas;
    private ImageView ivIcon;
    private TextView tvName;
    private TextView tvInfo;
    private static final String TAG = "ServicesAdapter";

    public ServicesAdapter(Context context, List<MeItem> datas) {
        super();
        this.context = context;
        this.datas = datas;
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public Object getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        convertView = View.inflate(context, R.layout.item_me_choices, null);
        ivIcon = convertView.findViewById(R.id.iv_me_functions_item);
        tvName = convertView.findViewById(R.id.tv_me_functions_item);
        tvInfo = convertView.findViewById(R.id.tv_me_item_info);

        // setData writes through the fields assigned just above, so it must run after them.
        setData(datas.get(position));
        return convertView;
    }

    private void setData(MeItem data) {
        // Any exception while filling the row, for example from a null item, is logged under TAG
        // and the row is returned partly filled instead of failing.
        try {
            ivIcon.setImageResource(data.getResId());
            tvName.setText(data.getName());
            tvInfo.setText(data.getInfo());
        } catch (Exception e) {
            Log.e(TAG, "setData：" + e.getMessage());
        }
    }
}
