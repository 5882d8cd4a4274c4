package com.torbebex.zi.pian.util.baidu

import android.hardware.camera2.CameraCaptureSession

class Camera2UtilsInitTextureViewClosure4 internal constructor() : CameraCaptureSession.CaptureCallback()
