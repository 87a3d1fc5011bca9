package com.brilavel.smartknorns.commonutil;

public class MyTimePickerDialog extends android.app.AlertDialog {
}
