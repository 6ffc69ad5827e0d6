package app.core.util;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;

import java.util.Calendar;
import java.util.Locale;

/**
 * Makes the EditText with the given id a date field: a tap opens a date picker, and the chosen
 * date is written as dd/MM/yyyy, the form every other date picker of the app writes.
 */
public class DatePickerHelper {

    public DatePickerHelper(final Activity activity, int viewId) {
        final EditText dateEdit = (EditText) activity.findViewById(viewId);
        dateEdit.setFocusable(false);
        dateEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Calendar c = Calendar.getInstance();
                new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker picker, int year, int month, int day) {
                        dateEdit.setText(String.format(Locale.US, "%02d/%02d/%04d", day, month + 1, year));
                    }
                }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
            }
        });
    }
}
