/*
 * Downloads a URL in the background and hands the bytes, or a written file, to an
 * AsyncHttpDownloaderCallback on the UI thread. Offline URLs are read from bundled assets, and
 * other URLs are fetched through SimpleHttpClient. Callers set the method, post parameters and
 * headers, then call executeWithRedirectResolution. For online URLs, that method first follows
 * redirects with HttpRedirectResolver and only then starts this task. Client progress flows
 * through onProgressChanged to the callback, and all request state is reset once the task ends.
 */
package com.lanmetra.util.http;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.lanmetra.thechurchapp.TheChurchApp;
import com.lanmetra.util.NetUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class AsyncHttpDownloader extends AsyncTask<String, Boolean, byte[]> implements SimpleHttpClient.SimpleHttpClientListener  {
	
	private Boolean isPost = false;
	private List<NameValuePair> parameters;
	private List<NameValuePair> headers;
	private AsyncHttpDownloaderCallback handler;
	private Throwable raisedException = null;
	private File destinationFile = null;
	private static final int BUFFER_SIZE = 4096*1;
	private SimpleHttpClient httpClient = null;
	private boolean wasCanceled = false;
	
	public AsyncHttpDownloader(AsyncHttpDownloaderCallback theHandler){
		// Reset also clears the handler, so the handler has to be assigned after it.
		Reset();
		handler = theHandler;
	}
	
	public void setIsPost(Boolean isPost){
		this.isPost = isPost;
	}
	
	public void AddPostParameter(BasicNameValuePair parameter){
		parameters.add(parameter);
	}
	
	public void SetHeader(BasicNameValuePair header){
		headers.add(header);
	}
	
	public void cancel(){
		// The flag stops the asset copy loop and selects the cancel callback. A client that
		// already exists is cancelled too, so its read loop stops.
		wasCanceled = true;
		if(httpClient != null){
			httpClient.cancel();
		}
	}
	
	public AsyncHttpDownloader executeWithRedirectResolution(Context context, final String url){
		// Offline URLs point at bundled assets and start straight away, with no redirect lookup.
		if(NetUtil.isOfflineUrl(url)){
			this.execute(url);
		}else{
			final AsyncHttpDownloader downloader = this;
			
			this.resolveUrlRedirects(context, url, new HttpRedirectResolverCallback(){
				public void UriResolved(Uri uri){
					// an address that could not be resolved is fetched as it was given
					downloader.execute(uri != null ? uri.toString() : url);
				}
			});
		}
		return this;
	}
	

	public AsyncHttpDownloader executeWithRedirectResolution(Context context, String url, File destinationFile){
		// With a destination file set, the body is written to that file, and success is reported
		// through the no-argument Handle().
		this.destinationFile = destinationFile;
		return executeWithRedirectResolution(context, url);
	}

	public void onProgressChanged(long current, long length) {
		handler.HandleProgressChanged(current, length);
	}
	
	private void Reset(){
		isPost = false;
		raisedException = null;
		handler = null;
		parameters = new ArrayList<NameValuePair>();
		headers = new ArrayList<NameValuePair>();
		destinationFile = null;
		httpClient = null;
		wasCanceled = false;
	}
	
	@Override
	protected byte[] doInBackground(String... urls) {	
		byte[] data = null;
		
		try{
			String url = urls[0];
			
			if(NetUtil.isOfflineUrl(url)){
				data = getBinaryFileContents(url);
			}else{
				data = getBinaryHttpRequestContents(url);
			}
			
	    } catch(OutOfMemoryError oome){
			// OutOfMemoryError is an Error, not an Exception, so it needs its own catch to be
			// reported through HandleException like other failures.
			raisedException = oome;
		} catch (Exception e) {
			raisedException = e;
		}

	    return data;
	}
	
	@Override
    protected void onPostExecute(byte[] data) {
		// A cancelled download gets HandleCancelComplete instead of any data. A captured exception
		// is still reported below.
		if(wasCanceled){
			handler.HandleCancelComplete();
		}else{
			// File mode returns no bytes, so no data and no exception means the file was written.
			// A failed download reaches only HandleException.
			if(destinationFile != null && data == null && raisedException == null){
				handler.Handle();
			}else if(data != null){
				handler.Handle(data);
			}
		}
		
		if(raisedException != null){
			Exception e = new Exception(raisedException);
			handler.HandleException(e);
		}
		
		Reset();
    }
	
	private byte[] getBinaryHttpRequestContents(String url) throws NoSuchAlgorithmException, UnsupportedEncodingException, IOException{
		byte[] result = null;
		
		// Kept in a field so that cancel(), called from the UI thread, can reach the running
		// client.
		httpClient = new SimpleHttpClient(this);
		httpClient.setIsPost(isPost);
		
		//add post parameters to http request
		for(int i = 0; i < parameters.size(); i++){
			httpClient.addPostParameter(parameters.get(i));
		}
		
		//add any headers to the http request
		for(int i = 0; i<headers.size(); i++){
			httpClient.setHeader(headers.get(i));
		}
		
		if(destinationFile != null){
			httpClient.writeHttpRequestToFile(url, destinationFile);
		}else{
			// Spaces are encoded as %20 for the in-memory request. The client's lists and listener
			// are released once the bytes are read.
			result = httpClient.getBytesFromHttpRequest(url.replaceAll(" ", "%20"));
			httpClient.releaseResources();
		}
		
		return result;
	}
	
	private void writeToOutputStream(InputStream io, OutputStream os) throws IOException{
		if(io.available() > 0){
			byte[] buffer = new byte[BUFFER_SIZE];
			
			long bytesBuffered = 0;
			// The progress length is the count that available() reports before reading. For
			// example, 10000 bytes read in 4096-byte chunks report 4096, 8192 and 10000 of 10000.
			// If available() reports nothing, the stream is closed unread and the output stays
			// empty.
			int totalBytesToBuffer = io.available();
			
			int bytesRead;
			while((bytesRead = io.read(buffer)) > 0){
				if(wasCanceled){
					break;
				}
				os.write(buffer, 0, bytesRead);
				os.flush();
				
				bytesBuffered += bytesRead;
				this.onProgressChanged(bytesBuffered, totalBytesToBuffer);
			}
			
			io.close();
		}else{
			io.close();
		}
	}
	
	private byte[] getBinaryFileContents(String url) throws IOException, FileNotFoundException{
		byte[] result = null;
		String relativeFilePath = NetUtil.getPathToAsset(url);
		InputStream io = TheChurchApp.getContext().getAssets().open(relativeFilePath);
		
		OutputStream os;
		
		try{
			if(this.destinationFile != null){
				os = new FileOutputStream(destinationFile);
				try{
					writeToOutputStream(io, os);
				}finally{
					os.close();
				}
			}else{
				os = new ByteArrayOutputStream();//created response
				
				writeToOutputStream(io, os);
				
				result = ((ByteArrayOutputStream) os).toByteArray();
				
				os.close();
			}
		}finally{
			io.close();
		}
		
		return result;
	}

	private void resolveUrlRedirects(Context context, String urlString, HttpRedirectResolverCallback callback) {
		// A short-lived WebView supplies the platform's browser user agent, which the resolver
		// sends with its HEAD requests. The view is destroyed right away.
		WebView wv = new WebView(context);
		WebSettings settings = wv.getSettings();
		String userAgent = settings.getUserAgentString();
		wv.destroy();
		
		HttpRedirectResolver resolver = new HttpRedirectResolver(userAgent, callback);
		resolver.execute(Uri.parse(urlString.replaceAll(" ", "%20")));
	}
}
