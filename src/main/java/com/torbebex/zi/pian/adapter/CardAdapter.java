/*
 * Binds each CardDb to an item_card row by loading its card path into the iv_item image with
 * Glide.
 */
package com.torbebex.zi.pian.adapter;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.torbebex.zi.pian.R;
import com.torbebex.zi.pian.entity.CardDb;

import java.util.List;

public class CardAdapter extends BaseQuickAdapter<CardDb, BaseViewHolder> {

    public CardAdapter(List<CardDb> list) {
        super(R.layout.item_card, list);
    }

    @Override
    protected void convert(BaseViewHolder helper, CardDb item) {
        // Glide is tied to the adapter's context, and the path goes to Glide as it is.
        Glide.with(getContext()).load(item.getCardPath()).into(
                (ImageView) helper.getView(R.id.iv_item)
        );
    }

}
