/*
 * An Apache DefaultHttpClient with its own connection manager, which builds a GET or POST from
 * collected parameters and headers and streams the response body into a byte array or a file. A
 * caller sets the method, form parameters and headers, then calls getBytesFromHttpRequest or
 * writeHttpRequestToFile. Both go through writeHttpRequestToOutputStream, which copies the body in
 * 4096-byte chunks and reports running totals to the listener. cancel() sets a flag that is
 * checked between chunks.
 */
package com.lanmetra.util.http;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SingleClientConnManager;
import org.apache.http.protocol.HTTP;

public class SimpleHttpClient extends DefaultHttpClient implements Serializable {

	private static final String TAG = "SimpleHttpClient";
	private static final int BUFFER_SIZE = 4096*1;
	public static final String RTSP_PROTOCOL = "rtsp";
	public static final int RTSP_PORT = 554;
	
	/**
	 * Null when the client is built without a listener, in which case no progress is reported.
	 */
	private SimpleHttpClientListener listener = null;
	private boolean isCanceled = false;
	private Boolean isPost = false;
	private List<NameValuePair> parameters = new ArrayList<NameValuePair>();
	private List<NameValuePair> headers = new ArrayList<NameValuePair>();
	
	public SimpleHttpClient(){
		this(null);
	}
	
	public SimpleHttpClient(SimpleHttpClientListener listener){
		this.listener = listener;
	}
	
	public void setIsPost(Boolean isPost){
		this.isPost = isPost;
	}
	
	public void addPostParameter(NameValuePair parameter){
		parameters.add(parameter);
	}
	
	public void setHeader(NameValuePair header){
		headers.add(header);
	}
	
	public HttpRequestBase setHeaders(HttpRequestBase httpRequest, List<NameValuePair> headers){
		NameValuePair nv;
		for(int i=0; i<headers.size(); i++){
			nv = headers.get(i);
			// setHeader replaces an earlier header of the same name, so when two entries share a
			// name, only the later one is sent.
			httpRequest.setHeader(nv.getName(), nv.getValue());
		}
		return httpRequest;
	}
	
	public void cancel(){
		// This only stops the copy loop between chunks; a request that is still connecting is not
		// interrupted.
		isCanceled = true;
	}
	
	public byte[] getBytesFromHttpRequest(String url) throws NoSuchAlgorithmException, UnsupportedEncodingException, IOException{
		
		//create output stream
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		
		writeHttpRequestToOutputStream(url, os);
		
		byte[] result = os.toByteArray();
		
		os.close();
		
		return result;
	}
	
	public void writeHttpRequestToFile(String url, File destinationFile) throws NoSuchAlgorithmException, UnsupportedEncodingException, IOException{
		
		//create output stream
		OutputStream os = new FileOutputStream(destinationFile);
		
		// The stream is closed even when the request fails, which can leave a partly written or
		// empty file.
		try{
			writeHttpRequestToOutputStream(url, os);
		}finally{
			os.close();
		}
	}
	
	public List<Cookie> getCookies() {
		return this.getCookieStore().getCookies();
	}
	
	@Override
	protected ClientConnectionManager createClientConnectionManager() {
		// DefaultHttpClient asks for the connection manager when it first needs one. The registry
		// maps http to port 80, https to 443 and rtsp to 554 over plain sockets, and
		// SingleClientConnManager serves one connection at a time.
		try {
			SchemeRegistry schemeRegistry = new SchemeRegistry();
			schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
			schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
			schemeRegistry.register(new Scheme(RTSP_PROTOCOL, new PlainSocketFactory(), RTSP_PORT));

			return new SingleClientConnManager(getParams(), schemeRegistry);
		} catch (Exception e) {
			// Any failure here is rethrown as an unchecked AssertionError.
			throw new AssertionError(e);
		}
	}

	public void releaseResources() {
		// Each request reads these lists, so this call belongs after the last request on this
		// client.
		this.parameters = null;
		this.headers = null;
		this.listener = null;
	}

	private HttpRequestBase getRequest(String url) throws NoSuchAlgorithmException, UnsupportedEncodingException{

		HttpRequestBase result;

		if (isPost) {
			HttpPost post = new HttpPost(url);
			result = post;

			// A POST with no parameters is sent without a body. Parameters are form-encoded as
			// UTF-8.
			if (parameters.size() > 0) {
				post.setEntity(new UrlEncodedFormEntity(parameters, HTTP.UTF_8));
			}
		} else {
			result = new HttpGet(url);
		}

		return result;
	}

	private void updateListener(long current, long length) {
		if (this.listener != null) {
			listener.onProgressChanged(current, length);
		}
	}

	private void writeHttpRequestToOutputStream(String url, OutputStream os) throws NoSuchAlgorithmException, UnsupportedEncodingException, IOException {
		HttpRequestBase httpRequest = getRequest(url);
	
		//add any headers to the http request
		httpRequest = setHeaders(httpRequest, headers);
		
		//execute Http Request
		HttpResponse response = execute(httpRequest);
		HttpEntity httpEntity = response.getEntity();

		//create inputStream
		InputStream io = httpEntity.getContent();
		
		//create buffer
		byte[] buffer = new byte[BUFFER_SIZE];
		
		long bytesBuffered = 0;
		// getContentLength is negative when the server gives no length, and that value is passed
		// to the listener as the length.
		long totalBytesToBuffer = httpEntity.getContentLength();
		
		try{
			//an error status answers no content
			int status = response.getStatusLine().getStatusCode();
			// The status is checked after the content stream is opened, so the finally block still
			// closes the stream when an HttpResponseException is thrown for status 400 and above.
			if(status >= 400){
				throw new HttpResponseException(status, response.getStatusLine().getReasonPhrase());
			}
			
			int bytesRead;
			while((bytesRead = io.read(buffer)) > 0){
				// The flag is checked after a read, so the chunk just read is dropped and the
				// output keeps only earlier chunks.
				if(isCanceled){
					break;
				}
				
				os.write(buffer, 0, bytesRead);
				os.flush();
				bytesBuffered += bytesRead;
				updateListener(bytesBuffered, totalBytesToBuffer);
			}
		}finally{
			io.close();
		}
	}
	
	public interface SimpleHttpClientListener {
		public void onProgressChanged(long current, long length);
	}
}
