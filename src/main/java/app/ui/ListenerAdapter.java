/*
 * Passes a failed network response's error to the data callback as a load failure.
 */
package app.ui;

class ListenerAdapter implements ResponseListener 
{
    private final DataCallback callback;

    ListenerAdapter(DataCallback callback) 
    {
        this.callback = callback;
    }

    @Override
    public void onErrorResponse(VolleyError error) 
    {
        callback.onLoadFailed(error);
    }
}
