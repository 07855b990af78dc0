/*
 * Turns a progress count and its total into display text.
 */
package com.example.user.tms1.http.view;

public interface ProgressFormatter {
    String getFormattedText(int progress, int total);
}
