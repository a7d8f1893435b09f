/*
 * Loads images from URLs into ImageViews, or raw bytes into byte-array lists, one download at a
 * time. Each request becomes a RemoteBitmap in a FIFO queue; loadNext takes the head only while
 * _isBusy is false, serves it from the in-memory URL-to-bytes cache when it can, or else starts an
 * AsyncHttpDownloader. The downloader's success callback runs imageDownloaded, which optionally
 * scales, caches and delivers the bytes, clears _isBusy and calls loadNext again. A newer request
 * for the same ImageView replaces an older one, including one already downloading, so a reused
 * view ends up showing only its latest image.
 */
package com.lanmetra.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.util.Log;
import android.widget.ImageView;

import com.lanmetra.util.http.AsyncHttpDownloader;
import com.lanmetra.util.http.AsyncHttpDownloaderCallback;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public class ImageLoader {
    
    private static final boolean HIDE_RESULTS = false;

    /**
     * Called after a bitmap has been set on the view, from cache or download; never called for
     * list-only requests or failed downloads.
     */
    public interface ImageLoadDelegate {
    	public void imageLoadComplete(ImageView imageView);
    }
        
    /**
     * Holds only URLs queued with cache=true; each value is the bytes as delivered, the scaled
     * version when scaling ran.
     */
    private HashMap<String, byte[]> _urlToBitmapDataHash = new HashMap<String, byte[]>();
    private Queue<RemoteBitmap> _queue = new LinkedList<RemoteBitmap>();
    /**
     * True from the moment loadNext starts a download until that download's callback resets it;
     * while it is true, new requests only wait in the queue.
     */
    private boolean _isBusy = false;
    /**
     * The entry whose download is in flight; removeDuplicateFromQueue clears its image so the
     * result no longer reaches that view.
     */
    private RemoteBitmap _downloading;
        
    public void load(ImageView image, String url, boolean cache) {
    	load(image, url, cache, false, null);
    }

    public void load(ImageView image, String url, boolean cache, ImageLoadDelegate delegate) {
    	load(image, url, cache, false, delegate);
    }

    public void load(ImageView image, String url, boolean cache, boolean scale) {
    	load(image, url, cache, scale, null);
    }
    
    /**
     * A null view or URL is logged and ignored. On a cache hit the bitmap is decoded and set at
     * once, after first dropping any queued request for the same view so it can't overwrite this
     * image later; otherwise the request is queued.
     */
    public void load(ImageView image, String url, boolean cache, boolean scale, ImageLoadDelegate delegate) {
    	if(image == null) { Log.e("ImageLoader","ImageView is null"); }
    	else if(url == null) { LogUtil.d("ImageLoader","Image url is null"); }
    	else if(cachedBitmapDataForUrl(url) != null) {
        	// HIDE_RESULTS is false, so every cache hit takes this branch.
        	if(!HIDE_RESULTS && (image != null)) {
        		LogUtil.d("ImageLoader","Cached " + url);
        		removeDuplicateFromQueue(image, url);
        		byte[] data = cachedBitmapDataForUrl(url);
    	    	Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
    	    	setImageBitmapAndNotifyDelegate(image, bitmap, delegate);
            }
        }
        else {
            queue(image, url, cache, scale, delegate);
        }
    }

    public void load(ImageView image, String url) {
    	load(image, url, null);
    }

    public void load(ImageView image, String url, ImageLoadDelegate delegate) {
    	load(image, url, false, delegate);
    }
    
    public void load(List<byte[]> collection, String url, boolean cache) {
		load(collection, url, cache, null);
	}
    
    /**
     * On a cache hit the cached array itself is added and no delegate is called; a null collection
     * makes the hit do nothing.
     */
    public void load(List<byte[]> collection, String url, boolean cache, ImageLoadDelegate delegate) {
    	if(cachedBitmapDataForUrl(url) != null) {
    		if(collection != null) {
    			collection.add(cachedBitmapDataForUrl(url));
    		}
    	}
    	else {
    		queue(collection, url, cache, delegate);
    	}
	}
    
    public void load(List<byte[]> collection, String url) {
		load(collection, url, null);
	}
    
    public void load(List<byte[]> collection, String url, ImageLoadDelegate delegate) {
		load(collection, url, false, delegate);
	}
    
    public void loadImmediately(ImageView imageView, String url, boolean cache, ImageLoadDelegate delegate) {
		loadImmediately(imageView, url, cache, false, delegate);
	}
    
    public void loadImmediately(ImageView imageView, String url, boolean cache, boolean scale, ImageLoadDelegate delegate) {
    	queueImmediately(imageView, url, cache, scale, delegate);
	}

    public void queue(ImageView image, String url, boolean cache, boolean scale) {
    	queue(image, url, cache, scale, null);
    }
    
    public void queue(ImageView image, String url, boolean cache, boolean scale, ImageLoadDelegate delegate) {
        removeDuplicateFromQueue(image, url);
        _queue.add(new RemoteBitmap(image, url, cache, scale, delegate));	
        loadNext();
    }
    
    /**
     * Puts the request at the head of the queue so it is the next to start; a download already
     * running is not interrupted.
     */
    public void queueImmediately(ImageView image, String url, boolean cache, boolean scale, ImageLoadDelegate delegate) {
        removeDuplicateFromQueue(image, url);
        ((LinkedList<RemoteBitmap>) _queue).add(0, new RemoteBitmap(image, url, cache, scale, delegate));	
        loadNext();
    }
    
    public void queue(List<byte[]> collection, String url, boolean cache) {
    	queue(collection, url, cache, null);
    }
    
    public void queue(List<byte[]> collection, String url, boolean cache, ImageLoadDelegate delegate) {
    	removeDuplicateFromQueue(collection, url);
        _queue.add(new RemoteBitmap(collection, url, cache, delegate));	
        loadNext();
    }

    private void setImageBitmapAndNotifyDelegate(ImageView imageView, Bitmap bitmap, ImageLoadDelegate delegate) {
    	imageView.setImageBitmap(bitmap);
    	notifyDelegateOfImageLoadComplete(delegate, imageView);
	}

	private void notifyDelegateOfImageLoadComplete(ImageLoadDelegate delegate, ImageView imageView) {
		if(null != delegate) {
    		delegate.imageLoadComplete(imageView);
    	}
	}
	
    /**
     * With a receiver, unbinds the in-flight download from it and removes and releases the first
     * queued entry for that receiver; with a null receiver, removes the first queued entry with
     * the same URL instead. Returns whether a queued entry was removed.
     */
    private boolean removeDuplicateFromQueue(Object obj, String url) {
    	Iterator<RemoteBitmap> iter = _queue.iterator();
    	boolean foundDuplicate = false;
        if(obj != null) {
            // a download already under way for this view no longer fills it
            if((_downloading != null) && obj.equals(_downloading.image)) {
            	_downloading.image = null;
            }
            while(iter.hasNext()) {
            	RemoteBitmap next = iter.next();
            	if((next.image != null) && (next.image.equals(obj))) {
            		// Removing one entry is enough for views, because every view request first
            		// drops the earlier one, so the queue holds at most one entry per view.
            		iter.remove();
            		next.releaseResources();
            		foundDuplicate = true;
            		break;
            	}
            }
        }
        else if(url != null) {
        	 while(iter.hasNext()) {
             	RemoteBitmap next = iter.next();
             	if(next.url.equals(url)) {
             		iter.remove();
             		foundDuplicate = true;
             		break;
             	}
             }
        }
		return foundDuplicate;
	}

	/**
	 * Pending requests are dropped without releaseResources; a download already running still
	 * completes and delivers.
	 */
	public void clearQueue() {
        _queue.clear();
        _queue = new LinkedList<RemoteBitmap>();
	}
	
	public void removeItemFromCache(String stringUrl) {
		_urlToBitmapDataHash.remove(stringUrl);
	}
	
	/**
	 * Later requests for URLs cached before this call will download again.
	 */
	public void clearCache() {
		Log.i("ImageLoader", "Cache was emptied");
		_urlToBitmapDataHash.clear();
	    _urlToBitmapDataHash = new HashMap<String, byte[]>();
	}

    public void cancel() {
        clearQueue();
    }

    /**
     * Starts at most one download. Entries with no URL or with a cached URL are finished at once
     * and the method recurses, so a run of such entries is drained in a single call; a real
     * download leaves _isBusy true until its callback.
     */
    private void loadNext()
    {
    	Iterator<RemoteBitmap> iter = _queue.iterator();
        if (!_isBusy && iter.hasNext()) {
            _isBusy = true;

            RemoteBitmap next = iter.next();
            iter.remove();
            String stringUrl = next.url;            

            if (stringUrl == null) {
            	Log.e("ImageLoader", "No image URL to load");
                next.releaseResources();
                _isBusy = false;
                loadNext();
            }
            else if(cachedBitmapDataForUrl(stringUrl) != null) {
                // Even an entry queued with cache=false is served from bytes cached by an earlier
                // request for the same URL.
                next.setReceiverBitmap(cachedBitmapDataForUrl(stringUrl));
                next.releaseResources();
                _isBusy = false;
                loadNext();
            }
            else {
	        	downloadImage(next);
            }
        }
    }

	/**
	 * Recording the entry as _downloading lets a newer request for the same view detach it while
	 * the download runs.
	 */
	private void downloadImage(RemoteBitmap remoteBitmap) {
		final ImageLoader loader = this;
		_downloading = remoteBitmap;

		AsyncHttpDownloader httpDownloader = new AsyncHttpDownloader(new AsyncHttpDownloaderCallback() {

			@Override
			public void Handle(byte[] bytes) {
				Log.d("Lanmetra ImageLoader", "Image Loaded: "+remoteBitmap.url);
				loader.imageDownloaded(bytes, remoteBitmap);
				// Released only after imageDownloaded has used its fields; by then loadNext may
				// already have started the next download.
				remoteBitmap.releaseResources();
			}

			@Override
			public void HandleException(Exception exception) {
				Log.e("Lanmetra ImageLoader","Error loading "+remoteBitmap.url+": "+exception.toString());
				exception.printStackTrace();
				remoteBitmap.releaseResources();
				// A failed download delivers nothing and calls no delegate; the queue moves on so
				// one bad URL doesn't stall the rest.
				_isBusy = false;
				loadNext();
			}});
		httpDownloader.execute(remoteBitmap.url);
	}

	/**
	 * Scaling runs only when requested and the view has been laid out with a positive width;
	 * otherwise the downloaded bytes pass through unchanged.
	 */
	private void imageDownloaded(byte[] result, RemoteBitmap remoteBitmap) {
		//scale if necessary
		if(remoteBitmap.shouldScale && (remoteBitmap.image != null) && (remoteBitmap.image.getWidth() > 0)) {
			// If the bytes don't decode, bitmap is null and the unscaled bytes are kept.
			Bitmap bitmap = BitmapFactory.decodeByteArray(result, 0, result.length);
			if(bitmap != null) {
				bitmap = scaleBitmap(remoteBitmap.image.getWidth(), bitmap);
				// The re-encoded scaled bytes replace the download, so the cache and any list
				// receive the scaled version.
				result = ImageUtil.getDataFromBitmap(bitmap);
				bitmap.recycle();
			}
		}
		//Assume we get a proper 200 response code
		remoteBitmap.bitmapData = result;
        if (remoteBitmap.shouldCache) {
            _urlToBitmapDataHash.put(remoteBitmap.url, remoteBitmap.bitmapData);
        }

        // If the view was detached during the download, only a list receiver, if any, gets the
        // bytes, though the cache entry is still stored.
        remoteBitmap.setReceiverBitmap();

        // Reset the _isBusy flag now we're finished and check for another image in the queue.
        _isBusy = false;
        loadNext();
	}

    /**
     * Returns null for a URL that was never cached or has been removed.
     */
    private byte[] get(String stringUrl)
    {
        if (_urlToBitmapDataHash.containsKey(stringUrl)) {
            return _urlToBitmapDataHash.get(stringUrl);
        }

        return null;
    }

    private byte[] cachedBitmapDataForUrl(String stringUrl)
    {
        return get(stringUrl);
    }
    
    /**
     * Scales to the given width keeping the aspect ratio, up or down. Example: a 400x300 bitmap
     * with width 200 gives scaleWidth 0.5, widthResc 2.0, newHeight 150 and scaleHeight 0.5, so
     * the result is 200x150; newHeight is truncated to an int.
     */
    private Bitmap scaleBitmap(int width, Bitmap bm) {

    	int tmpW = bm.getWidth();
    	int tmpH = bm.getHeight();

    	// calculate the scale
    	float scaleWidth = ((float) width) / tmpW;

    	float widthResc = ((float) bm.getWidth()) / width;

    	int newHeight = (int) (tmpH / widthResc);

    	float scaleHeight = ((float) newHeight) / tmpH;

    	// create a matrix for the manipulation
    	Matrix matrix = new Matrix();
    	// resize the bitmap
    	matrix.postScale(scaleWidth, scaleHeight);

    	// recreate the new Bitmap
    	return Bitmap.createBitmap(bm, 0, 0, tmpW, tmpH, matrix, true);

    }
    
    /**
     * Non-static so it can call the loader's setImageBitmapAndNotifyDelegate; each constructor
     * sets either image or collection, never both.
     */
    private class RemoteBitmap
    {
        public ImageView image;
        public List<byte[]> collection;
        public String url;
        public byte[] bitmapData;
        public boolean shouldCache;
        public boolean shouldScale;
        private ImageLoadDelegate delegate;

        public RemoteBitmap(ImageView image, String url, boolean shouldCache, boolean shouldScale, ImageLoadDelegate delegate) {
            this.image = image;
            this.url = url;
            // Starts as an empty array, which decodes to a null bitmap.
            this.bitmapData = new byte[0];
            this.shouldCache = shouldCache;
            this.shouldScale = shouldScale;
            this.delegate = delegate;
        }

        public RemoteBitmap(List<byte[]> collection, String url, boolean shouldCache, ImageLoadDelegate delegate) {
            this.collection = collection;
            this.url = url;
            this.bitmapData = new byte[0];
            this.shouldCache = shouldCache;
            this.shouldScale = false;
            this.delegate = delegate;
        }

        public void setReceiverBitmap() {
            setReceiverBitmap(bitmapData);
        }

        /**
         * A list receives the raw bytes; a view receives the decoded bitmap, which is null when
         * the bytes can't be decoded.
         */
        public void setReceiverBitmap(byte[] bitmapData) {
        	if(collection != null) {
        		collection.add(bitmapData);
        	}
        	setImageBitmap(BitmapFactory.decodeByteArray(bitmapData, 0, bitmapData.length));
        }

        public void setImageBitmap(Bitmap incomingBitmap) {
            if (image != null) {
                setImageBitmapAndNotifyDelegate(image, incomingBitmap, delegate);
            }
        }

        /**
         * Clears every reference so a late callback on this entry sets nothing and the view and
         * list can be collected; only the two flags keep their values.
         */
        public void releaseResources() {
            image = null;
            collection = null;
            url = null;
            bitmapData = null;
            delegate = null;
        }
    }
}
