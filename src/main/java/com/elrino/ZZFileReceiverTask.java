/*
 * Posts the receiver's recvfile onto the UI thread through ctx, which onCreate must already have
 * set.
 */
package com.elrino;

class ZZFileReceiverTask implements Runnable 
{
	final ZZFileReceiver receiver;
	
	ZZFileReceiverTask(ZZFileReceiver receiver) {
		this.receiver = receiver;
	}
	
	@Override
	public void run() {
		
		receiver.ctx.runOnUiThread(new Runnable()
		{
			@Override
			public void run() {
				receiver.recvfile();
			}
		});
	}
}
