/*
 * Behaves exactly as TableActivity, adding only a private log tag.
 */
package com.lanmetra.thechurchapp;

public class CarouselTableActivity extends TableActivity
{
    static final private String TAG = "CarouselTableActivity";
}
