/*
 * Shows media items in a grid and lets the user tick up to maxCheckSize of them. The adapter
 * registers itself as its own item click listener, so each tap reaches onItemClick. onItemClick
 * edits checkModels and redraws only the rows it changed. convert then reads checkModels to set
 * each check box. When the limit is reached, the optional Listener is told instead. In single-pick
 * mode, a new tap replaces the old pick. getCheckModels returns the live list.
 */
package com.torbebex.zi.pian.adapter;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.torbebex.zi.pian.R;
import com.torbebex.zi.pian.entity.MediaModel;
import com.qmuiteam.qmui.widget.QMUIRadiusImageView2;

import java.util.ArrayList;
import java.util.List;

public class PickerMediaAdapter extends BaseQuickAdapter<MediaModel, BaseViewHolder> implements OnItemClickListener {

    private final int maxCheckSize;
    private final ArrayList<MediaModel> checkModels = new ArrayList<>();
    private Listener mListener;

    public PickerMediaAdapter(List<MediaModel> list, int maxCheckSize) {
        super(R.layout.item_picker_media, list);
        setOnItemClickListener(this);
        this.maxCheckSize = maxCheckSize;
    }

    public PickerMediaAdapter(List<MediaModel> list, int maxCheckSize, ArrayList<MediaModel> checkList) {
        super(R.layout.item_picker_media, list);
        setOnItemClickListener(this);
        this.maxCheckSize = maxCheckSize;
        checkModels.clear();
        // The given list's items are copied into the adapter's own list, so a later change to
        // checkList does not alter the selection.
        checkModels.addAll(checkList);
    }

    @Override
    protected void convert(BaseViewHolder helper, MediaModel item) {
        QMUIRadiusImageView2 mImageView = helper.getView(R.id.qiv2_item);
        // Flag 1 items show a fixed audio icon, centered and uncropped; every other item is loaded
        // from its path and cropped to fill.
        if (item.getFlag() == 1) {
            mImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            mImageView.setImageResource(R.drawable.icon_audio);
        } else {
            mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            Glide.with(getContext()).load(item.getPath()).into(mImageView);
        }

        CheckBox mCheckBox = helper.getView(R.id.cb_item);
        mCheckBox.clearFocus();
        // Whether the box is ticked depends on MediaModel's equality through contains, not on
        // which recycled view is bound.
        mCheckBox.setChecked(checkModels.contains(item));

        TextView mTextView = helper.getView(R.id.tv_item);
        // Only flag 0 hides the text; any other flag shows the duration.
        if (item.getFlag() == 0)
            mTextView.setVisibility(View.GONE);
        else {
            mTextView.setVisibility(View.VISIBLE);
            mTextView.setText(item.getDuration());
        }


    }

    @Override
    public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
        MediaModel mediaModel = getItem(position);

        if (checkModels.contains(mediaModel)) {
            checkModels.remove(mediaModel);
            notifyItemChanged(position);
        } else if (maxCheckSize == 1 && checkModels.size() == maxCheckSize) {
            MediaModel model = checkModels.get(0);
            int oldIndex = getItemPosition(model);
            checkModels.clear();
            notifyItemChanged(oldIndex);

            checkModels.add(mediaModel);
            notifyItemChanged(position);
        } else {
            // When the limit is above one and the list is full, the tap only triggers the prompt,
            // if a listener is set, and changes nothing.
            if (checkModels.size() == maxCheckSize) {
                if (mListener != null)
                    mListener.maxPickerPrompt();
            } else {
                checkModels.add(mediaModel);
                notifyItemChanged(position);
            }
        }
    }

    public ArrayList<MediaModel> getCheckModels() {
        return checkModels;
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    public interface Listener{
        void maxPickerPrompt();
    }
}
