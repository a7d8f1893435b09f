/*
 * Runs one SQL statement against a database file on an AsyncTask background thread and returns the
 * rows as a list of column-name-to-string maps. The statement is the first argument to execute;
 * the database is opened read-write for each run and closed at its end. Success reaches the
 * listener through onPostExecute and failure through a Handler posted to the main looper. A failed
 * run returns null, which keeps onSuccess from firing, so a listener never hears both outcomes for
 * one run.
 */
package com.lanmetra.util;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SQLiteProxy extends AsyncTask<String, Void, List<HashMap<String, String>>>
{
    private String databasePath;
    private Listener listener;

    //--------------------------------------------------
    // Listener
    //--------------------------------------------------

    public interface Listener
    {
        public void onSuccess(List<HashMap<String, String>> results);

        public void onFailure(String errorMessage, int errorCode);
    }

    //--------------------------------------------------
    // Constructor
    //--------------------------------------------------

    public SQLiteProxy(Listener listener, String databasePath)
    {
        this.listener = listener;
        this.databasePath = databasePath;
    }

    //--------------------------------------------------
    // Background work
    //--------------------------------------------------

    @Override
    protected List<HashMap<String, String>> doInBackground(String... params)
    {
        // Stays null when the path is missing or the query fails, which tells onPostExecute not to
        // report success.
        List<HashMap<String, String>> results = null;
        
        if (this.databasePath != null && !"".equals(databasePath)) {
        	results = new ArrayList<HashMap<String, String>>();

            SQLiteDatabase db = null;
            Cursor cursor = null;

            try
            {
                // Calling execute with no arguments throws here, and that is reported as failure
                // code 1.
                String sql = params[0];
                db = SQLiteDatabase.openDatabase(this.databasePath, null, SQLiteDatabase.OPEN_READWRITE);

                cursor = db.rawQuery(sql, null);

                // On an empty result moveToFirst returns false and the cursor is already after the
                // last row, so an empty list is returned and reported as success.
                cursor.moveToFirst();
                String[] columnNames = cursor.getColumnNames();

                while (!cursor.isAfterLast())
                {
                    HashMap<String, String> row = new HashMap<String, String>();
                    String columnName, columnValue;

                    // getString returns each value as text, or null for SQL NULL; when a column
                    // name repeats, the map keeps the value of the last column with that name.
                    for (int i = 0; i < cursor.getColumnCount(); i++) {
                        columnName = columnNames[i];
                        columnValue = cursor.getString(i);
                        row.put(columnName, columnValue);
                    }

                    results.add(row);
                    cursor.moveToNext();
                }

                cursor.close();
            }
            catch (Exception e) {
                // Code 1 marks an error while opening or querying the database; -1 marks a missing
                // database path.
                notifyOfFailure(e.getMessage(), 1);
                results = null;
            }
            finally {
                // The normal path may already have closed the cursor; checking isClosed avoids
                // closing it twice.
                if (cursor != null && !cursor.isClosed())
                    cursor.close();
                if (db != null && db.isOpen())
                    db.close();
            }
        }
        else {
            notifyOfFailure("Database path property must be set!", -1);
        }

        return results;
    }

    @Override
    protected void onPostExecute(List<HashMap<String, String>> results)
    {
        // A null result means the failure was already reported, so nothing more is sent.
        if (this.listener != null && results != null)
        {
            this.listener.onSuccess(results);
        }
    }

    //--------------------------------------------------
    // Notify
    //--------------------------------------------------

    private void notifyOfFailure(final String errorMessage, final int errorCode)
    {
        if (this.listener != null)
        {
            // failures are found on the background thread; the listener hears of them on the main one
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                public void run() {
                    listener.onFailure(errorMessage, errorCode);
                }
            });
        }
    }
}
