/*
 * Lists media items with a Glide thumbnail, a name and a tick image, and allows a single pick. A
 * tap on any row replaces checkList with that item. It then redraws every row so the old tick
 * clears, and rebuilds imgs from checkList so the two lists stay in step.
 */
package com.torbebex.zi.pian.adapter;

import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.torbebex.zi.pian.R;
import com.torbebex.zi.pian.entity.MediaModel;

import java.util.ArrayList;
import java.util.List;

public class TupianAdapter extends BaseQuickAdapter<MediaModel,BaseViewHolder> {

   public ArrayList<MediaModel> checkList = new ArrayList<>();

   public ArrayList<String> imgs = new ArrayList<>();

    public TupianAdapter() {
        super(R.layout.tupian_cell);
    }

    @Override
    protected void convert(BaseViewHolder helper, MediaModel mediaModel) {
        // The quesheng mipmap shows until the image loads.
        Glide.with(getContext()).load(mediaModel.getPath()).placeholder(R.mipmap.quesheng).into((ImageView) helper.findView(R.id.img));
        helper.setText(R.id.name,mediaModel.getName());

        ImageView gx = helper.getView(R.id.gouxuan);

        if (checkList.contains(mediaModel)){
            gx.setImageResource(R.mipmap.shipingbg2);
        }else {
            gx.setImageResource(R.mipmap.shipingbg1);
        }

        // A new listener is set on every bind and captures that row's item, so a recycled view
        // picks the item it currently shows.
        helper.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkList.clear();
                checkList.add(mediaModel);
                // Every row is redrawn because the previous pick's position is not kept.
                notifyDataSetChanged();

                // imgs, like checkList, holds only the new pick's path.
                imgs.clear();
                for (MediaModel model : checkList) {
                    imgs.add(model.getPath());
                }
            }
        });
    }

    public List<MediaModel> getCheckList() {
        return this.checkList;
    }
}
