package com.lanmetra.util.http;

/**
 * What an AsyncHttpDownloader reports. A download to a file ends in Handle(), one to memory in
 * Handle(byte[]).
 */
public abstract class AsyncHttpDownloaderCallback {
	public abstract void Handle(byte[] data);

	public abstract void HandleException(Exception exception);

	public void Handle() {
	}

	public void HandleProgressChanged(long current, long length) {
	}

	public void HandleCancelComplete() {
	}
}
