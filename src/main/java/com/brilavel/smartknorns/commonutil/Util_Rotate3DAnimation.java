package com.brilavel.smartknorns.commonutil;

public class Util_Rotate3DAnimation extends android.view.animation.Animation {
}
