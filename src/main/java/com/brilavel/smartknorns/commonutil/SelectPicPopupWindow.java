package com.brilavel.smartknorns.commonutil;

public class SelectPicPopupWindow extends android.widget.PopupWindow {
}
