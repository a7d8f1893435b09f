package com.lanmetra.thechurchapp;

/**
 * A Bible translations table: each row opens its books.
 */
public class BibleTranslationActivity extends TableActivity
{
    static final private String TAG = "BibleTranslationActivity";
}
