package com.brilavel.smartknorns.commonutil;

public class TimePicker extends android.widget.FrameLayout {
}
