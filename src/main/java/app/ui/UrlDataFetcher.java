/*
 * Fetches a URL's bytes through a request queue and hands them to a DataCallback. loadData
 * enqueues a StreamRequest: its parse step delivers the body as a stream, and its error listener
 * reports failures. cancel stops the request that was added last and forgets it.
 */
package app.ui;

import java.io.ByteArrayInputStream;

public class UrlDataFetcher implements DataFetcher 
{
    private final HttpStack httpStack;
    private final RequestQueue queue;
    private final String url;
    private Request2<Void> request = null;

    public UrlDataFetcher(RequestQueue queue, String url, HttpStack stack) 
    {
        this.queue = queue;
        this.url = url;  
        this.httpStack = stack;
    }

    @Override
    public void loadData(DataCallback callback) 
    {
        request = new StreamRequest(url, callback);
        request.setHttpStack(httpStack);
       	// The request returned by the queue is kept, so that cancel acts on the queued instance.
       	request = queue.add(request);
    }

    @Override
    public void cancel() 
    {
        if (request != null) 
        {
            request.cancel();
            request = null;
        }
    }

   
    static class StreamRequest extends Request2<Void> 
    {
        private final DataCallback callback;

        @SuppressWarnings("unchecked")
		public StreamRequest(String url, DataCallback callback) 
        {
            super(0, url, new ListenerAdapter(callback));
            this.callback = callback;
        }

        @Override
        protected Response2<Void> parseNetworkResponse(NetworkResponse response) 
        {
            // The data reaches the callback here, during parsing, with the whole body held in
            // memory; deliverResponse therefore has nothing left to do.
            callback.onDataReady(new ByteArrayInputStream(response.data));
            return Response2.success(null, getCacheEntry());
        }

        @Override
        protected void deliverResponse(Void response) 
        {
            
        }
    }

}
