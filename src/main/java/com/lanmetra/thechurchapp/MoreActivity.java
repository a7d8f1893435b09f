/*
 * Shows its table exactly as TableActivity does, with its own log tag.
 */
package com.lanmetra.thechurchapp;

public class MoreActivity extends TableActivity
{
    static final private String TAG = "MoreActivity";
}
