/*
 * Shows a grid of drawable resource ids and marks one as chosen. checkPosition holds the choice
 * and starts at the first item. The chosen row is dimmed and its iv_item1 view is shown.
 * updateCheck moves the choice and redraws only the two rows it affects.
 */
package com.torbebex.zi.pian.adapter;

import android.graphics.Color;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.torbebex.zi.pian.R;

import java.util.List;

public class CardBgAdapter extends BaseQuickAdapter<Integer, BaseViewHolder> {

    private int checkPosition = 0;

    public CardBgAdapter(List<Integer> list) {
        super(R.layout.item_card_bg, list);
    }

    @Override
    protected void convert(BaseViewHolder helper, Integer item) {
        ImageView mIvItem = helper.getView(R.id.iv_item);
        mIvItem.setImageResource(item);
        // The position comes from the item's value rather than the holder. If two entries hold the
        // same id, both resolve to the same position.
        boolean isCheck = checkPosition == getItemPosition(item);
        helper.setVisible(R.id.iv_item1,isCheck);
        if (isCheck){
            // This semi-transparent black dims the chosen image.
            mIvItem.setColorFilter(Color.parseColor("#66000000"));
        }else {
            // A fully transparent filter clears any dimming a recycled view kept from an earlier
            // chosen item.
            mIvItem.setColorFilter(Color.parseColor("#00000000"));
        }
    }

    public void updateCheck(int updatePosition){
        if (checkPosition == updatePosition)
            return;
        // The old position is saved before it is overwritten, so both rows get redrawn; a move
        // from 0 to 3 refreshes rows 0 and 3.
        int i = checkPosition;
        checkPosition = updatePosition;
        notifyItemChanged(i);
        notifyItemChanged(checkPosition);
    }
}
