/*
 * Shows each Integer in the list as a drawable resource on the iv_item image of an item_setting
 * row, with no click or selection state of its own.
 */
package com.torbebex.zi.pian.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.torbebex.zi.pian.R;

import java.util.List;

public class SettingAdapter extends BaseQuickAdapter<Integer, BaseViewHolder> {
    public SettingAdapter(List<Integer> list) {
        super(R.layout.item_setting, list);
    }

    @Override
    protected void convert(BaseViewHolder helper, Integer item) {
        helper.setImageResource(R.id.iv_item, item);
    }
}
