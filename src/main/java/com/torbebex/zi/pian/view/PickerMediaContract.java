/*
 * Links the Activity Result API to the media picker. createIntent packs the parameter under the
 * extra key PickerMediaOptions, and parseResult reads the picks back from that same key.
 */
package com.torbebex.zi.pian.view;

import android.content.Context;
import android.content.Intent;

import androidx.activity.result.contract.ActivityResultContract;

import com.torbebex.zi.pian.activity.PickerMediaActivity;
import com.torbebex.zi.pian.entity.MediaModel;
import com.torbebex.zi.pian.entity.PickerMediaParameter;
import com.torbebex.zi.pian.entity.PickerMediaResult;

import java.util.ArrayList;

/**
 * Starts PickerMediaActivity with the parameter and reads its picks, returned with result code 1000.
 */
public class PickerMediaContract extends ActivityResultContract<PickerMediaParameter, PickerMediaResult> {

    @Override
    public Intent createIntent(Context context, PickerMediaParameter input) {
        return new Intent(context, PickerMediaActivity.class).putExtra("PickerMediaOptions", input);
    }

    @SuppressWarnings("unchecked")
    @Override
    public PickerMediaResult parseResult(int resultCode, Intent intent) {
        // Any other result code, including a cancel, yields isPicker false with an empty list. So
        // does a null or empty pick list. Callers therefore need only check isPicker.
        if (resultCode == 1000 && intent != null) {
            ArrayList<MediaModel> picks = (ArrayList<MediaModel>) intent.getSerializableExtra("PickerMediaOptions");
            if (picks != null && !picks.isEmpty()) {
                return new PickerMediaResult(true, picks);
            }
        }
        return new PickerMediaResult(false, new ArrayList<>());
    }
}
