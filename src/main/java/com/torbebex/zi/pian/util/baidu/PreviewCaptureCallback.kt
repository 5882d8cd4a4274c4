/*
 * A camera2 capture callback that overrides nothing, so capture events are ignored.
 */
package com.torbebex.zi.pian.util.baidu

import android.hardware.camera2.CameraCaptureSession

class PreviewCaptureCallback internal constructor() : CameraCaptureSession.CaptureCallback()
