package com.brilavel.smartknorns.commonutil;

public class AutoTextView extends android.widget.TextView {
}
