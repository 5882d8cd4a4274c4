package com.torbebex.zi.pian.entity

/** PickerMediaActivity's answer: whether something was picked, and the picks. */
class PickerMediaResult(val isPicker: Boolean, val resultData: List<MediaModel>)
