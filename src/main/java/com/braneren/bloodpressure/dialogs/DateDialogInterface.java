package com.braneren.bloodpressure.dialogs;

/**
 * Receiver of a date picked in a date dialog: tag names the input, value is "yyyy-MM-dd".
 */
public interface DateDialogInterface
{
    void updateInput(String tag, String value);
}
