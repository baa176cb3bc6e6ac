/*
 * Runs one request as a guarded task. It moves the dispatcher queue into the target queue, builds
 * a request from the app info that carries the target queue, and sends it to the URL.
 */
package app.ui;

import java.net.URL;

final class FetchTask extends ProtectedTask
{
	private DataQueue target;
	private DataQueue dispatcher;
	private AppInfo appInfo;
	private URL url;
	private ResponseCallback callback;
	private RequestFactory loader;
	
	FetchTask(DataQueue thiz, DataQueue disp, AppInfo info, URL url, ResponseCallback c, RequestFactory l)
	{
		this.target = thiz;
		this.dispatcher = disp;
		this.appInfo = info;
		this.url = url;
		this.callback = c;
		this.loader = l;
	}
	
	public final void execute()
	{
		// Runs before the request is built, so the queue passed to withData already includes the
		// transfer.
		dispatcher.transferTo(target);
		Request cr;
		cr = loader.create(appInfo);
		cr = cr.withData(target);
		Endpoint tsk = new Endpoint(url);
		// Calls run() directly instead of starting a thread, so the send happens inside this
		// execute.
		new RequestSender(cr, tsk, true, callback).run();
		
		return;
	}
}
