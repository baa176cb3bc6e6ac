/*
 * Connects URL models to the image loader. Each load builds a UrlDataFetcher that uses the
 * factory's shared request queue and its own HTTP stack, and the URL string serves as the cache
 * key.
 */
package app.ui;

import android.content.Context;

import java.net.URL;

public class UrlLoader implements ModelLoader<URL> 
{
    private final RequestQueue requestQueue;

    public UrlLoader(RequestQueue requestQueue) 
    {
        this.requestQueue = requestQueue;
    }

    @Override
    public DataFetcher buildLoadData(URL model, int width, int height) 
    {
        return new UrlDataFetcher(requestQueue, model.toString(), createHttpStack());
    }

    @Override
    public String getCacheKey(URL model) 
    {
        return model.toString();
    }
    
    /**
     * Called once per fetcher; subclasses can override it to supply another stack.
     */
    protected HttpStack createHttpStack() 
    {
        return new HurlStack();
    }

    public static class Factory implements ModelLoaderFactory<URL> 
    {
        private RequestQueue requestQueue;

        /**
         * Created on the first build and reused for every loader this factory makes; the check is
         * not synchronized.
         */
        protected RequestQueue getRequestQueue(Context context) 
        {
            if (requestQueue == null) 
            {
               requestQueue = Volley.newRequestQueue(context);
            }
            return requestQueue;
        }

        @Override
        public ModelLoader<URL> build(Context context, MultiModelLoaderFactory factories) 
        {
            return new UrlLoader(getRequestQueue(context));
        }

        @Override
        public Class<? extends ModelLoader<URL>> getModelClass() 
        {
            return UrlLoader.class;
        }
    }
}
