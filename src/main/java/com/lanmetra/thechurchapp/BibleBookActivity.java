package com.lanmetra.thechurchapp;

/**
 * A translation's books: each row opens a chapter.
 */
public class BibleBookActivity extends TableActivity
{
    static final private String TAG = "BibleBookActivity";
}
