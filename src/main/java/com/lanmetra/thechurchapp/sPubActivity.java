/*
 * Extends the in-app browser so that a page can run SQLite queries against the sPub database by
 * loading URLs whose host is "sqliteQuery". The query, success and failure names are pulled from
 * the URL with regexes. The decoded query then runs through SQLiteProxy, and the result goes back
 * to the page as a javascript: URL calling the named function with a JSON object. All other URLs
 * go to BrowserActivity. The url field holds the most recent query URL so the proxy's listener
 * callbacks can find the callback names, and a newer query replaces it.
 */
package com.lanmetra.thechurchapp;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.lanmetra.util.SQLiteProxy;
import com.lanmetra.util.sPubHelper;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class sPubActivity extends BrowserActivity implements SQLiteProxy.Listener {
  
  private static final String TAG = sPubActivity.class.getSimpleName();
  
	/**
	 * Group 1 is the run of non-& characters after the last "success=", since the leading .+ is
	 * greedy: "…?query=SELECT%201&success=onRows" yields onRows.
	 */
	private static final String SUCCESS_MATCH_PARAMETER = ".+success=([.[^&]]+)&*.*";
	private static final String QUERY_MATCH_PARAMETER = ".+query=([.[^&]]+)&*.*";
	private static final String FAILURE_MATCH_PARAMETER = ".+failure=([.[^&]]+)&*.*";
	
	private static final String MISSING_QUERY_PARAMETER_ERROR = "The query parameter must be defined";
	private static final String MISSING_SUCCESS_PARAMETER_ERROR = "The success parameter must be defined";
  
  private String url;
	
	private boolean sqliteQueryURLHasParameter(String url, String regex) {
		String parameter = getParameterValue(url, regex, null);
		return parameter != null;
	}
	
	/**
	 * Builds the JSON by hand, one object per row in HashMap key order, with brackets stripped
	 * from column names. For example, {[key]=a, count=3} becomes {"key":"a","count":3}, and no
	 * rows gives [].
	 */
	private String getJSONStringFromSQLiteQueryResult(List<HashMap<String,String>> results) {

		ArrayList<String> rowValues = new ArrayList<String>();
		for(HashMap<String, String> row : results) {

			ArrayList<String> columnValues = new ArrayList<String>();
			
			Iterator<String> columnNames = row.keySet().iterator();
			while(columnNames.hasNext()) {
				String key = columnNames.next();
				
				String columnName = key.replace("[", "").replace("]", "");
				
				String value = row.get(key);
				
				/* The "key" column value is emitted as a quoted string */
				if("key".equals(columnName)) {
					// Every other value is inserted unquoted, so it must already be a valid JSON
					// literal for the page to parse it.
					value = String.format("\"%s\"", value);
				}
				
				/* Prepare column value */
				String jsonColumnValue = String.format("\"%s\":%s",columnName,value);
				columnValues.add(jsonColumnValue);
			}
			
			String jsonRowValue = String.format("{%s}", TextUtils.join(",", columnValues.toArray()));
			rowValues.add(jsonRowValue);
		}
		
		
		String jsonEncodedResults = String.format("[%s]", TextUtils.join(",", rowValues.toArray()));
		
		return jsonEncodedResults;
	}
	
	private void handleSuccess(String url, List<HashMap<String, String>> results) {
		
		String query = URLDecoder.decode(getParameterValue(url, QUERY_MATCH_PARAMETER, null));
		String successMethodName = getParameterValue(url, SUCCESS_MATCH_PARAMETER, null);
		
		String jsonQueryResults = getJSONStringFromSQLiteQueryResult(results);
		// This yields, for example, {"query":"SELECT 1","results":[{"count":3}]}, with the decoded
		// query safely quoted.
		String jsonResult = String.format("{\"query\":%s,\"results\":%s}",JSONObject.quote(query),jsonQueryResults);
		
		
		// This becomes, for example, javascript:onRows({...}); which calls the page's function
		// with the result object.
		String successUrl = String.format("javascript:%s(%s);",successMethodName, jsonResult);
    Log.d("success: %s", successUrl);
		getWebView().loadUrl(successUrl);
	}
	
	private void handleFailure(String url, String errorMessage, int errorCode) {
		
		String rawQuery = getParameterValue(url, QUERY_MATCH_PARAMETER, null);
		// Failure can be reported when the query parameter is absent, so null becomes an empty
		// query string.
		String query = (rawQuery == null ? "" : URLDecoder.decode(rawQuery));
		String failureMethodName = getParameterValue(url, FAILURE_MATCH_PARAMETER, null);
		
		// A missing query yields {"message":"The query parameter must be
		// defined","code":-1,"query":""}.
		String jsonError = String.format("{\"message\":%s,\"code\":%d,\"query\":%s}",JSONObject.quote(errorMessage),errorCode, JSONObject.quote(query));
		
		String failureUrl = String.format("javascript:%s(%s);",failureMethodName,jsonError);
		getWebView().loadUrl(failureUrl);
	}
	
	private void executeSQLiteQuery(String url) {
		
		String query = URLDecoder.decode(getParameterValue(url, QUERY_MATCH_PARAMETER, null));
    // The URL is saved before the proxy runs, because onSuccess and onFailure get no URL of their
    // own.
    this.url = url;
		
		String databasePath = sPubHelper.filePathForsPubDatabase();
		SQLiteProxy proxy = new SQLiteProxy(this,databasePath);
		proxy.execute(query);
	}
	
	private boolean handledSQLiteQuery(String url) {
		
		Uri uri = Uri.parse(url);
    
		// Only other hosts return false; every sqliteQuery URL, even an invalid one, counts as
		// handled and never reaches the base class.
		if(!"sqliteQuery".equals(uri.getHost())) {
			return false;
		} else if(!sqliteQueryURLHasParameter(url, QUERY_MATCH_PARAMETER)) {
			handleFailure(url, MISSING_QUERY_PARAMETER_ERROR, -1);
		} else if(!sqliteQueryURLHasParameter(url, SUCCESS_MATCH_PARAMETER)) {
			handleFailure(url, MISSING_SUCCESS_PARAMETER_ERROR, -1);
		} else {
			executeSQLiteQuery(url);
		}
		
		return true;
	}    
  
  @Override
  protected boolean didLaunchNatively(String url) {
    boolean handledSQLQuery = handledSQLiteQuery(url);
    // The || operator short-circuits, so the base class is consulted only for URLs not handled
    // here.
    return handledSQLQuery || super.didLaunchNatively(url);
  }
  
	/* SQLiteProxy.Listener implementation */
	public void onSuccess(List<HashMap<String, String>> results) {
    // The saved URL supplies the query and callback name for the page call.
    handleSuccess(this.url, results);
	}
	public void onFailure(String errorMessage, int errorCode) {
    handleFailure(this.url, errorMessage, errorCode);		
	}
}
