/*
 * Fills each home_cell row from a DataModel: Glide loads img into the image view, and five text
 * views show name, zhiye, dianhua, youjian and difang.
 */
package com.torbebex.zi.pian.adapter;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.torbebex.zi.pian.R;
import com.torbebex.zi.pian.entity.DataModel;

import java.util.List;

public class HomeAdapter extends BaseQuickAdapter<DataModel, BaseViewHolder> {
    public HomeAdapter(List<DataModel> list) {
        super(R.layout.home_cell,list);
    }

    @Override
    protected void convert(BaseViewHolder helper, DataModel item) {
        Glide.with(getContext()).load(item.img).into((ImageView) helper.findView(R.id.img));
        helper.setText(R.id.name,item.name);
        helper.setText(R.id.zhiye,item.zhiye);
        helper.setText(R.id.dianhua,item.dianhua);
        helper.setText(R.id.youjian,item.youjian);
        // The difang value goes into the view whose id is dizhi.
        helper.setText(R.id.dizhi,item.difang);
    }
}
