// Local stand-in for the date-picker popup library (not the original library). A PopupWindow whose
// content, built in code, is a DatePicker set to the initial date and a confirm Button ("确定");
// confirm writes the picked date as yyyy-MM-dd into the target TextView and dismisses.
package com.byl.datepicker;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class DatePickerPopWindow extends PopupWindow {

    /** @param date initial date as yyyyMMddHHmmss; today when it cannot be read */
    public DatePickerPopWindow(Context context, String date, final TextView target) {
        super(context);
        Calendar c = Calendar.getInstance();
        try {
            c.setTime(new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).parse(date));
        } catch (Exception e) {
            // keep today
        }

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.WHITE);

        final DatePicker picker = new DatePicker(context);
        picker.init(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), null);
        layout.addView(picker, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        Button confirm = new Button(context);
        confirm.setText("确定");
        confirm.setOnClickListener(v -> {
            target.setText(String.format(Locale.US, "%04d-%02d-%02d",
                    picker.getYear(), picker.getMonth() + 1, picker.getDayOfMonth()));
            dismiss();
        });
        layout.addView(confirm, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        setContentView(layout);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        setFocusable(true);
        setOutsideTouchable(true);
    }
}
