package com.lanmetra.thechurchapp;

/**
 * A chapter: its verses are the rows.
 */
public class BibleActivity extends TableActivity
{
    static final private String TAG = "BibleActivity";
}
